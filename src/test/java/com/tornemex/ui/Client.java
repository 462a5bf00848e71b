/*
 * Starts the client with both service properties pointing at a closed local port, then works it
 * only through reflection. run passes each line to Main.runCommand; mc and screen read the live
 * Minecraft and its open screen. open builds a screen and sets it, and press turns a widget label
 * into a "click x y" command at that widget's centre.
 */
package com.tornemex.ui;

import java.lang.reflect.Constructor;
import java.nio.file.Path;
import java.util.List;

import com.tornemex.Game;

/**
 * Starts the client (see {@link Game#startClient}) with the outside services at a closed local port, and runs command
 * lines through the loop's own {@code Main.runCommand}. Host and mod objects live in the loader's class loader, so
 * they are reached by reflection ({@link Game#call}, {@link Game#get}).
 */
final class Client {
	private Client() {
	}

	static void start(Path gameDir) throws Exception {
		// These are set before startClient, so the client starts with them in place.
		System.setProperty("nova.modrinthApi", "http://127.0.0.1:9");
		System.setProperty("nova.cosmeticsApi", "http://127.0.0.1:9");
		Game.startClient(gameDir);
	}

	/** Runs command lines as typed into the client. */
	static void run(String... lines) throws Exception {
		for (String line : lines) {
			Game.call("net.minecraft.client.main.Main", "runCommand", line);
		}
	}

	static Object mc() throws Exception {
		return Game.call("net.minecraft.client.Minecraft", "getInstance");
	}

	static Object screen() throws Exception {
		return Game.get(mc(), "screen");
	}

	static String screenName() throws Exception {
		Object screen = screen();
		return screen == null ? null : screen.getClass().getSimpleName();
	}

	/** Opens a new screen of that class (constructor of that arity) through Minecraft.setScreen. */
	static void open(String type, Object... args) throws Exception {
		// The first public constructor with a matching arity is used. When several constructors
		// share that arity, the one picked depends on getConstructors order.
		for (Constructor<?> c : Game.type(type).getConstructors()) {
			if (c.getParameterCount() == args.length) {
				Game.call(mc(), "setScreen", c.newInstance(args));
				return;
			}
		}
		throw new NoSuchMethodException(type);
	}

	/** Clicks the middle of the open screen's widget with that label. */
	static void press(String label) throws Exception {
		for (Object w : (List<?>) Game.call(screen(), "children")) {
			if (label.equals(Game.call(Game.call(w, "getMessage"), "getString"))) {
				// The centre uses integer halves; for example, a widget at x 100 with width 51 is
				// clicked at 125.
				int x = (int) Game.call(w, "getX") + (int) Game.call(w, "getWidth") / 2;
				int y = (int) Game.call(w, "getY") + (int) Game.call(w, "getHeight") / 2;
				run("click " + x + " " + y);
				return;
			}
		}
		// The failure names the screen that was open, so a wrong navigation step is visible.
		throw new AssertionError("No widget '" + label + "' on " + screenName());
	}
}
