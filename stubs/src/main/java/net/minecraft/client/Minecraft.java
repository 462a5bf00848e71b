// Stand-in for Minecraft's client, the game's main object (host type; not the real game).
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.blaze3d.platform.Window;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.packs.resources.ResourceManager;

public class Minecraft {
	private static Minecraft instance;

	public LocalPlayer player;
	public ClientLevel level;
	public Screen screen;
	public final Options options;
	public final Font font = new Font();
	public final Gui gui = new Gui();
	public final ParticleEngine particleEngine = new ParticleEngine();
	private final Window window = new Window();
	private final TextureManager textureManager = new TextureManager();
	private final ResourceManager resourceManager = new ResourceManager();
	private final User user = new User(System.getProperty("nova.user", "Player"));
	private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
	private IntegratedServer singleplayerServer;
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

	/** Opens the screen (null closes it) and lays it out at the window's GUI size. */
	public void setScreen(Screen screen) {
		this.screen = screen;
		if (screen != null) {
			screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
		}
	}

	/** Queues the task to run on the client thread at the next tick. */
	public void execute(Runnable task) {
		tasks.add(task);
	}

	/** One client tick: the queued tasks, the end-of-tick listeners, then the open screen's tick. */
	public void runTick() {
		Runnable task;
		while ((task = tasks.poll()) != null) {
			task.run();
		}
		for (ClientTickEvents.EndTick listener : ClientTickEvents.END_CLIENT_TICK.listeners()) {
			listener.onEndTick(this);
		}
		if (screen != null) {
			screen.tick();
		}
	}

	/** One frame: the HUD elements in registry order while in a world, then the open screen. */
	public void renderFrame(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		if (level != null && player != null && !options.hideGui) {
			for (HudElement element : HudElementRegistry.elements()) {
				element.render(graphics, DeltaTracker.ONE);
			}
		}
		if (screen != null) {
			screen.extractRenderState(graphics, mouseX, mouseY, delta);
		}
	}

	/** A left click in the world; false when there is no world to attack in. */
	public boolean startAttack() {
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
		return player == null ? null : player.connection;
	}

	public int getFps() {
		return fps;
	}

	/** The host reports the frames it drew in the last second. */
	public void setFps(int fps) {
		this.fps = fps;
	}

	/** A single-player game stands still while a pausing screen is open. */
	public boolean isPaused() {
		return hasSingleplayerServer() && screen != null && screen.isPauseScreen();
	}

	public void stop() {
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
