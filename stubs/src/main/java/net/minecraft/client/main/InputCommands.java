// Stand-in for the keyboard, mouse and screen of Minecraft's client (a device; not the real game): the input
// and frame commands of the client game's command loop.
package net.minecraft.client.main;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

import org.lwjgl.glfw.GLFW;

final class InputCommands {
	/** Frames drawn (each on a cleared black image) for one saved frame, so the screens' fade-ins settle. */
	private static final int FRAMES = 10;
	/** The mouse position in GUI pixels. */
	private static double mouseX;
	private static double mouseY;
	/** Whether the last move was made with no screen open. */
	private static boolean grabbed;

	private InputCommands() {
	}

	/**
	 * {@code frame FILE.png} (relative to the game directory), {@code key NAME}, {@code down NAME}, {@code up NAME},
	 * {@code click X Y [button]}, {@code move X Y}, {@code drag X Y} (the left button from the mouse position to
	 * X Y), {@code scroll X Y AMOUNT}, {@code type TEXT}.
	 */
	static void register(Map<String, Main.Command> commands) {
		commands.put("frame", (mc, w) -> frame(mc, w[1]));
		commands.put("key", (mc, w) -> {
			key(mc, code(w[1]), true);
			key(mc, code(w[1]), false);
		});
		commands.put("down", (mc, w) -> key(mc, code(w[1]), true));
		commands.put("up", (mc, w) -> key(mc, code(w[1]), false));
		commands.put("click", (mc, w) -> {
			move(mc, w);
			int button = w.length > 3 ? Integer.parseInt(w[3]) : 0;
			button(mc, button, true);
			button(mc, button, false);
		});
		commands.put("move", (mc, w) -> move(mc, w));
		commands.put("drag", (mc, w) -> {
			button(mc, 0, true);
			double fromX = mouseX;
			double fromY = mouseY;
			move(mc, w);
			if (mc.screen != null) mc.screen.mouseDragged(new MouseButtonEvent(mouseX, mouseY, 0), mouseX - fromX, mouseY - fromY);
			button(mc, 0, false);
		});
		commands.put("scroll", (mc, w) -> {
			move(mc, w);
			if (mc.screen != null) mc.screen.mouseScrolled(mouseX, mouseY, 0, Double.parseDouble(w[3]));
		});
		commands.put("type", (mc, w) -> {
			for (char c : String.join(" ", Arrays.copyOfRange(w, 1, w.length)).toCharArray()) {
				if (mc.screen != null) mc.screen.charTyped(c);
			}
		});
	}

	private static void frame(Minecraft mc, String file) throws Exception {
		Window window = mc.getWindow();
		GuiGraphicsExtractor graphics = null;
		for (int i = 0; i < FRAMES; i++) {
			graphics = new GuiGraphicsExtractor(window.getGuiScaledWidth(), window.getGuiScaledHeight());
			graphics.fill(0, 0, window.getGuiScaledWidth(), window.getGuiScaledHeight(), 0xFF000000);
			mc.renderFrame(graphics, (int) mouseX, (int) mouseY, 1f);
		}
		Path path = FabricLoader.getInstance().getGameDir().resolve(file);
		if (path.getParent() != null) Files.createDirectories(path.getParent());
		ImageIO.write(graphics.image(), "png", path.toFile());
	}

	private static int code(String name) {
		int code = InputConstants.keyCode(name);
		if (code < 0) throw new IllegalArgumentException("Unknown key: " + name);
		return code;
	}

	/**
	 * A key goes down or up: to the open screen, else Escape pauses the world, else to the key mappings bound to
	 * it; GLFW holds it either way.
	 */
	private static void key(Minecraft mc, int code, boolean down) {
		GLFW.setKey(code, down);
		if (mc.screen != null) {
			// A key release never reaches the screen here, unlike Minecraft's keyboard handler,
			// which passes it to the screen's keyReleased.
			if (down) mc.screen.keyPressed(new KeyEvent(code, 0, 0));
			return;
		}
		if (down && code == GLFW.GLFW_KEY_ESCAPE && mc.level != null) {
			mc.setScreen(new PauseScreen(true));
			return;
		}
		for (KeyMapping mapping : KeyMapping.forKey(code)) {
			if (down) mapping.click();
			mapping.setDown(down);
		}
	}

	/** A button goes down or up at the mouse: to the open screen, else a left press attacks. */
	private static void button(Minecraft mc, int button, boolean down) {
		GLFW.setMouseButton(button, down);
		MouseButtonEvent event = new MouseButtonEvent(mouseX, mouseY, button);
		if (mc.screen != null) {
			// A press always comes with doubled false here, unlike Minecraft's mouse handler,
			// which sets it for two quick presses.
			if (down) mc.screen.mouseClicked(event, false);
			else mc.screen.mouseReleased(event);
		} else if (down && button == 0) {
			mc.startAttack();
		}
	}

	/**
	 * The mouse moves to X Y. With no screen open that turns the player, except on the first move after a screen
	 * closed, which only places the mouse (the game grabs it then).
	 */
	private static void move(Minecraft mc, String[] w) {
		double x = Double.parseDouble(w[1]);
		double y = Double.parseDouble(w[2]);
		if (grabbed) mc.turnPlayer(x - mouseX, y - mouseY);
		grabbed = mc.screen == null;
		mouseX = x;
		mouseY = y;
	}
}
