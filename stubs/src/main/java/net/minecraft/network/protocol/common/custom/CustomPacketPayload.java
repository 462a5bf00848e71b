// Stand-in for Minecraft's CustomPacketPayload (host type; not the real game).
package net.minecraft.network.protocol.common.custom;

import java.util.Objects;

import net.minecraft.resources.Identifier;

public interface CustomPacketPayload {
	Type<? extends CustomPacketPayload> type();

	record Type<T extends CustomPacketPayload>(Identifier id) {
		public Type {
			Objects.requireNonNull(id, "id");
		}
	}
}
