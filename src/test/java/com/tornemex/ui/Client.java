package com.tornemex.ui;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.impl.launch.NovaLauncher;

/**
 * Starts the client as run.sh does (the stand-in loader, the mod's entrypoint, the title screen), keeps its
 * command loop waiting on an open standard input, and runs command lines through the loop's own
 * {@code Main.runCommand}. Host and mod objects live in the loader's class loader, so they are reached by reflection.
 */
final class Client {
	private static ClassLoader loader;

	private Client() {
	}

	static void start(Path gameDir) throws Exception {
		System.setProperty("nova.gameDir", gameDir.toString());
		System.setProperty("nova.modrinthApi", "http://127.0.0.1:9");
		System.setProperty("nova.cosmeticsApi", "http://127.0.0.1:9");
		System.setIn(new PipedInputStream(new PipedOutputStream()));
		loader = NovaLauncher.bootstrap("client");
		Thread loop = new Thread(() -> {
			try {
				NovaLauncher.launch("client", new String[0]);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}, "client-loop");
		loop.setDaemon(true);
		loop.start();
		for (int i = 0; i < 1500 && (get(mc(), "screen") == null); i++) {
			Thread.sleep(20);
		}
	}

	/** Runs command lines as typed into the client. */
	static void run(String... lines) throws Exception {
		for (String line : lines) {
			call("net.minecraft.client.main.Main", "runCommand", line);
		}
	}

	static Object mc() throws Exception {
		return call("net.minecraft.client.Minecraft", "getInstance");
	}

	static Object screen() throws Exception {
		return get(mc(), "screen");
	}

	static String screenName() throws Exception {
		Object screen = screen();
		return screen == null ? null : screen.getClass().getSimpleName();
	}

	/** Opens a new screen of that class (constructor of that arity) through Minecraft.setScreen. */
	static void open(String type, Object... args) throws Exception {
		for (Constructor<?> c : Class.forName(type, true, loader).getConstructors()) {
			if (c.getParameterCount() == args.length) {
				call(mc(), "setScreen", c.newInstance(args));
				return;
			}
		}
		throw new NoSuchMethodException(type);
	}

	/** Clicks the middle of the open screen's widget with that label. */
	static void press(String label) throws Exception {
		for (Object w : (List<?>) call(screen(), "children")) {
			if (label.equals(call(call(w, "getMessage"), "getString"))) {
				int x = (int) call(w, "getX") + (int) call(w, "getWidth") / 2;
				int y = (int) call(w, "getY") + (int) call(w, "getHeight") / 2;
				run("click " + x + " " + y);
				return;
			}
		}
		throw new AssertionError("No widget '" + label + "' on " + screenName());
	}

	/** Calls the method of that name and arity on an object, or a static one when {@code target} is a class name. */
	static Object call(Object target, String name, Object... args) throws Exception {
		boolean isStatic = target instanceof String;
		for (Class<?> c = isStatic ? Class.forName((String) target, true, loader) : target.getClass(); c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterCount() == args.length && Modifier.isStatic(m.getModifiers()) == isStatic) {
					m.setAccessible(true);
					try {
						return m.invoke(isStatic ? null : target, args);
					} catch (InvocationTargetException e) {
						throw e.getCause() instanceof Exception x ? x : e;
					}
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** Reads a field of an object, or a static one when {@code target} is a class name. */
	static Object get(Object target, String name) throws Exception {
		return field(target, name).get(target instanceof String ? null : target);
	}

	static void set(Object target, String name, Object value) throws Exception {
		field(target, name).set(target instanceof String ? null : target, value);
	}

	private static Field field(Object target, String name) throws Exception {
		for (Class<?> c = target instanceof String s ? Class.forName(s, true, loader) : target.getClass(); c != null; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getName().equals(name)) {
					f.setAccessible(true);
					return f;
				}
			}
		}
		throw new NoSuchFieldException(name);
	}
}
