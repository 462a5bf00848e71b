// Stand-in for Minecraft's client, the game's main object (host type; not the real game).
package net.minecraft.client;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.Window;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.player.Input;

public class Minecraft {
	private static Minecraft instance;

	public LocalPlayer player;
	public ClientLevel level;
	public Screen screen;
	public final Options options;
	public final Font font = new Font();
	public final Gui gui = new Gui();
	public final ParticleEngine particleEngine = new ParticleEngine();
	public final GameRenderer gameRenderer = new GameRenderer();
	private final Window window = new Window();
	private final TextureManager textureManager = new TextureManager();
	private final ResourceManager resourceManager = new ResourceManager();
	private final User user = new User(System.getProperty("nova.user", "Player"));
	private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
	private IntegratedServer singleplayerServer;
	private ClientPacketListener connection;
	private volatile boolean running = true;
	private int fps = 60;

	private Minecraft() {
		this.options = new Options();
	}

	public static synchronized Minecraft getInstance() {
		if (instance == null) instance = new Minecraft();
		return instance;
	}

	/** The client if it was created, else null. */
	public static synchronized Minecraft peekInstance() {
		return instance;
	}

	/**
	 * Opens the screen (null closes it) and lays it out at the window's GUI size. Opening one lets go of every key
	 * mapping; closing the last one grabs the mouse again, which sets the keyboard mappings from the keys held.
	 */
	public void setScreen(Screen screen) {
		// Here a null screen always just closes the open one; the game instead opens the title
		// screen when no level is loaded, and the death screen when the player is dead.
		if (screen == null && this.screen != null) KeyMapping.setAll();
		this.screen = screen;
		if (screen != null) {
			KeyMapping.releaseAll();
			screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
		}
	}

	/** Queues the task to run on the client thread at the next tick. */
	public void execute(Runnable task) {
		// The task is always queued for the next tick here, even when called on the client thread,
		// where the game's execute can run it at once.
		tasks.add(task);
	}

	/** One client tick: the queued tasks, the world's tick, the end-of-tick listeners, then the open screen's tick. */
	public void runTick() {
		// The single-player world's server (a thread of its own in the game) runs its queued tasks first.
		if (singleplayerServer != null) {
			singleplayerServer.tick();
		}
		Runnable task;
		while ((task = tasks.poll()) != null) {
			task.run();
		}
		if (level != null && player != null && !isPaused()) {
			tickWorld();
		}
		for (ClientTickEvents.EndTick listener : ClientTickEvents.END_CLIENT_TICK.listeners()) {
			listener.onEndTick(this);
		}
		if (screen != null) {
			screen.tick();
		}
	}

	/**
	 * The world's tick: F5 cycles the camera type, the movement keys held make the player's input, the player
	 * moves (unless dead), the level and its entities tick, then the game renderer.
	 */
	private void tickWorld() {
		while (options.keyTogglePerspective.consumeClick()) {
			CameraType[] types = CameraType.values();
			options.setCameraType(types[(options.getCameraType().ordinal() + 1) % types.length]);
		}
		player.input.keyPresses = new Input(options.keyUp.isDown(), options.keyDown.isDown(), options.keyLeft.isDown(),
				options.keyRight.isDown(), options.keyJump.isDown(), options.keyShift.isDown(), options.keySprint.isDown());
		if (!player.isDeadOrDying()) {
			player.aiStep(level);
		}
		level.tick();
		gameRenderer.tick();
	}

	/** Mouse movement by (dx, dy) GUI pixels while no screen is open turns the player. */
	public void turnPlayer(double dx, double dy) {
		if (player != null && screen == null) {
			player.turn(dx, dy);
		}
	}

	/**
	 * One frame: while in a world, the world (see GameRenderer.renderLevel) and the HUD elements in registry
	 * order, the chat's last 10 lines where the chat element sits; then the open screen.
	 */
	public void renderFrame(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		if (level != null && player != null) {
			gameRenderer.renderLevel(this);
		}
		if (level != null && player != null && !options.hideGui) {
			List<Identifier> ids = HudElementRegistry.ids();
			List<HudElement> elements = HudElementRegistry.elements();
			for (int i = 0; i < elements.size(); i++) {
				if (ids.get(i).equals(VanillaHudElements.CHAT) && connection != null) {
					List<Component> chat = connection.chatLines();
					for (int line = 0; line < Math.min(10, chat.size()); line++) {
						Component message = chat.get(chat.size() - 1 - line);
						Integer color = message.getStyle().getColor();
						graphics.text(font, message, 2, window.getGuiScaledHeight() - 48 - line * 9,
								0xFF000000 | (color == null ? 0xFFFFFF : color), true);
					}
				}
				elements.get(i).render(graphics, DeltaTracker.ONE);
			}
		}
		if (screen != null) {
			screen.extractRenderState(graphics, mouseX, mouseY, delta);
		}
	}

	/** A left click in the world; false when there is no world to attack in. */
	public boolean startAttack() {
		// Nothing is hit or swung here; the game's startAttack acts on what the crosshair targets.
		return level != null && player != null;
	}

	public Window getWindow() {
		return window;
	}

	public TextureManager getTextureManager() {
		return textureManager;
	}

	public ResourceManager getResourceManager() {
		return resourceManager;
	}

	public ClientPacketListener getConnection() {
		return connection;
	}

	/** Starts the single-player game of the server's world (the seed from the world's name) and joins it. */
	public void startSingleplayer(IntegratedServer server) {
		singleplayerServer = server;
		joinGeneratedWorld(server.getWorldData().getLevelName().hashCode(),
				new GameProfile(UUID.nameUUIDFromBytes(user.getName().getBytes(StandardCharsets.UTF_8)), user.getName()),
				new ClientPacketListener(new Connection()));
	}

	/** Joins a generated level of that seed: the player at its spawn, with a player-list entry of its own. */
	public void joinGeneratedWorld(long seed, GameProfile profile, ClientPacketListener connection) {
		ClientLevel newLevel = ClientLevel.generated(seed);
		LocalPlayer newPlayer = new LocalPlayer(profile, connection);
		BlockPos spawn = newLevel.getSharedSpawnPos();
		newPlayer.setPos(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
		connection.addPlayerInfo(new PlayerInfo(profile));
		enterWorld(newLevel, newPlayer, connection);
	}

	/** Joins the world: sets the level, player and connection, closes the screen and fires JOIN. */
	public void enterWorld(ClientLevel level, LocalPlayer player, ClientPacketListener connection) {
		this.level = level;
		this.player = player;
		this.connection = connection;
		if (!level.players().contains(player)) level.addEntity(player);
		setScreen(null);
		for (ClientPlayConnectionEvents.Join listener : ClientPlayConnectionEvents.JOIN.listeners()) {
			listener.onPlayReady(connection, ClientPlayNetworking::send, this);
		}
	}

	/** Leaves the world: fires DISCONNECT, clears the level, player, connection and server, opens the title screen. */
	public void disconnect() {
		for (ClientPlayConnectionEvents.Disconnect listener : ClientPlayConnectionEvents.DISCONNECT.listeners()) {
			listener.onPlayDisconnect(connection, this);
		}
		level = null;
		player = null;
		connection = null;
		singleplayerServer = null;
		setScreen(new TitleScreen());
	}

	public int getFps() {
		// Always 60 here; the game counts the frames drawn each second.
		return fps;
	}

	/** A single-player game stands still while a pausing screen is open. */
	public boolean isPaused() {
		return hasSingleplayerServer() && screen != null && screen.isPauseScreen();
	}

	/** Stops the game, leaving the world first (as Quit Game does in a single-player game). */
	public void stop() {
		if (level != null) disconnect();
		running = false;
	}

	public boolean isRunning() {
		return running;
	}

	public User getUser() {
		return user;
	}

	public boolean hasSingleplayerServer() {
		return singleplayerServer != null;
	}

	public IntegratedServer getSingleplayerServer() {
		return singleplayerServer;
	}

	/** Nothing is cached from the packs yet, so there is nothing to reload. */
	public CompletableFuture<Void> reloadResourcePacks() {
		return CompletableFuture.completedFuture(null);
	}
}
