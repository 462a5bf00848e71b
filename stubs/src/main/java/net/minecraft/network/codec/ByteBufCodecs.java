// Stand-in for Minecraft's ByteBufCodecs (host type; not the real game).
package net.minecraft.network.codec;

import net.minecraft.network.FriendlyByteBuf;

public final class ByteBufCodecs {
	private static final int MAX_STRING_LENGTH = 32767;

	/** UTF-8 string (varint byte length, then the bytes), at most 32767 chars. */
	public static final StreamCodec<FriendlyByteBuf, String> STRING_UTF8 = StreamCodec.of(
			(buf, value) -> buf.writeUtf(value, MAX_STRING_LENGTH),
			buf -> buf.readUtf(MAX_STRING_LENGTH));

	private ByteBufCodecs() {
	}

	/** Byte array (varint length, then the bytes); longer arrays than maxLength are rejected both ways. */
	public static StreamCodec<FriendlyByteBuf, byte[]> byteArray(int maxLength) {
		return StreamCodec.of(
				(buf, bytes) -> {
					if (bytes.length > maxLength) {
						throw new IllegalArgumentException("Byte array is " + bytes.length + " bytes, max " + maxLength);
					}
					buf.writeByteArray(bytes);
				},
				buf -> buf.readByteArray(maxLength));
	}
}
