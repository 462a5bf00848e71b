/*
 * Exercises the server side of cape sync with the test acting as host: NovaServerMod is
 * initialised once, after which the serverbound payload registry and the connection event
 * listeners are used directly. The codec test round-trips a payload and builds an oversized one
 * byte by byte; the relay test joins players by hand, delivers payloads and checks which players
 * receive them. Each test gets a fresh MinecraftServer, while whatever startMod set up is shared
 * by all tests.
 */
package com.tornemex.net;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.tornemex.NovaServerMod;
import com.tornemex.cosmetics.CapeNetworking;
import com.tornemex.cosmetics.CapeNetworking.CapeSyncPayload;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The server side of cape sync (no mixins there), with this test as the host: players join, send and leave. */
class CapeServerRulesTest {
	private final MinecraftServer server = new MinecraftServer();

	@BeforeAll
	static void startMod() {
		new NovaServerMod().onInitializeServer();
	}

	@Test
	void capePayloadSurvivesItsCodecAndAnOversizedTextureIsRefused() {
		CapeSyncPayload sent = new CapeSyncPayload(UUID.randomUUID(), "gold", new byte[] {1, 2, 3});
		RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
		// Writing and reading through the registry's serverbound codec is the same path a received
		// packet takes.
		PayloadTypeRegistry.serverboundPlay().write(buf, sent);
		CapeSyncPayload received = (CapeSyncPayload) PayloadTypeRegistry.serverboundPlay().read(buf);
		assertEquals(sent.playerUuid(), received.playerUuid());
		assertEquals("gold", received.capeId());
		assertArrayEquals(sent.capeTexture(), received.capeTexture());

		// A texture over the limit is refused as the bytes arrive.
		RegistryFriendlyByteBuf big = new RegistryFriendlyByteBuf(Unpooled.buffer());
		// Written field by field in the order the codec reads them: payload id, player uuid, cape
		// id, then texture bytes one over MAX_CAPE_TEXTURE_BYTES.
		big.writeUtf(CapeSyncPayload.TYPE.id().toString(), 256);
		big.writeUUID(sent.playerUuid()).writeUtf("gold", 32767);
		big.writeByteArray(new byte[CapeNetworking.MAX_CAPE_TEXTURE_BYTES + 1]);
		// The read must fail with IllegalStateException on the texture's length.
		assertThrows(IllegalStateException.class, () -> PayloadTypeRegistry.serverboundPlay().read(big));
	}

	@Test
	void serverSendsACapeToEveryoneAndToLaterPlayersUntilItsPlayerLeaves() {
		List<CustomPacketPayload> toA = new ArrayList<>();
		List<CustomPacketPayload> toB = new ArrayList<>();
		ServerGamePacketListenerImpl a = join(toA);
		ServerGamePacketListenerImpl b = join(toB);
		CapeSyncPayload cape = new CapeSyncPayload(a.getPlayer().getUUID(), "gold", new byte[0]);
		ServerPlayNetworking.deliver(cape, a.getPlayer(), server);
		// What delivery sends is checked only after runTasks has run the server's queued tasks.
		server.runTasks();
		// The sender gets its own cape back as well as B.
		assertEquals(List.of(cape), toA);
		assertEquals(List.of(cape), toB);
		// B's uuid in a payload from A is not taken.
		ServerPlayNetworking.deliver(new CapeSyncPayload(b.getPlayer().getUUID(), "fake", new byte[0]), a.getPlayer(), server);
		server.runTasks();
		assertEquals(List.of(cape), toB);

		List<CustomPacketPayload> toLater = new ArrayList<>();
		join(toLater);
		// A player who joins later gets the cape already held, without any new delivery.
		assertEquals(List.of(cape), toLater);

		// A leave is reproduced by both removing the player from the list and firing the
		// DISCONNECT listeners.
		server.getPlayerList().remove(a.getPlayer());
		ServerPlayConnectionEvents.DISCONNECT.listeners().forEach(l -> l.onPlayDisconnect(a, server));
		List<CustomPacketPayload> afterLeaving = new ArrayList<>();
		join(afterLeaving);
		// Once A has left, a new player receives nothing.
		assertEquals(List.of(), afterLeaving);
	}

	private ServerGamePacketListenerImpl join(List<CustomPacketPayload> received) {
		// Names players P0, P1 and so on after the current player count.
		ServerPlayer player = new ServerPlayer(UUID.randomUUID(), "P" + server.getPlayerList().getPlayers().size());
		player.setPacketSink(received::add);
		// The player is in the player list before the JOIN listeners run, so those listeners see
		// it among the players.
		server.getPlayerList().add(player);
		ServerGamePacketListenerImpl handler = new ServerGamePacketListenerImpl(player, null);
		ServerPlayConnectionEvents.JOIN.listeners().forEach(l -> l.onPlayReady(handler, null, server));
		return handler;
	}
}
