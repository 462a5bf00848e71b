/*
 * Test harness that loads the client or server through NovaLauncher.bootstrap, keeps that class
 * loader in a static field and reaches game and mod classes by name through it with reflection.
 * boot must run before type, or before call, get or set with a class name; object targets use
 * their own class. startClient runs the full client loop on a background thread, inGame runs a
 * test driver inside the game's loader, and until ticks the client from such a driver.
 */
package com.tornemex;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import net.fabricmc.loader.impl.launch.NovaLauncher;
import net.minecraft.client.Minecraft;

/**
 * Drives the game from the tests. Host and mod types are reached through the stand-in loader's class loader, where
 * the mixins are applied (the test's own class path holds untransformed copies of the same classes).
 */
public final class Game {
	/**
	 * Set by boot; while it is null, type() asks the bootstrap class loader, which does not see
	 * game classes.
	 */
	private static ClassLoader loader;

	private Game() {
	}

	public static ClassLoader boot(String side) throws Exception {
		return loader = NovaLauncher.bootstrap(side);
	}

	public static Class<?> type(String name) throws ClassNotFoundException {
		return Class.forName(name, true, loader);
	}

	/**
	 * Starts the client as run.sh does (the stand-in loader, the mod's entrypoint, the title screen), its command
	 * loop on a daemon thread waiting on an open standard input, and waits (30 s at most) for the first screen.
	 */
	public static void startClient(Path gameDir) throws Exception {
		System.setProperty("nova.gameDir", gameDir.toString());
		// The pipe's writer is never written to or closed, so reads block and the command loop
		// keeps waiting.
		System.setIn(new PipedInputStream(new PipedOutputStream()));
		boot("client");
		Thread loop = new Thread(() -> {
			try {
				NovaLauncher.launch("client", new String[0]);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}, "client-loop");
		// Daemon, so the blocked loop does not keep the JVM alive after the tests.
		loop.setDaemon(true);
		loop.start();
		// 1500 polls of 20 ms make the 30 s limit; on timeout the method returns without failing,
		// so callers must check the screen themselves.
		for (int i = 0; i < 1500 && get(call("net.minecraft.client.Minecraft", "getInstance"), "screen") == null; i++) {
			Thread.sleep(20);
		}
	}

	/** Runs the static method of the driver class as loaded by the stand-in loader, so it sees the host and the mod as the game does. */
	public static Object inGame(Class<?> driver, String method, Object... args) throws Exception {
		// Loads the driver class again by name through the game's loader and runs the first method
		// matching name and argument count statically, so overloads of one arity are not told
		// apart.
		for (Method m : Class.forName(driver.getName(), true, NovaLauncher.bootstrap("client")).getDeclaredMethods()) {
			if (m.getName().equals(method) && m.getParameterCount() == args.length) {
				return invoke(m, null, args);
			}
		}
		throw new NoSuchMethodException(driver.getName() + "." + method);
	}

	/** In the game: runs client ticks until the condition holds, 10 s at most; true if it held. */
	public static boolean until(BooleanSupplier done) throws InterruptedException {
		// 10_000_000_000 ns is 10 s; the condition is checked before each tick and once more after
		// the deadline.
		for (long end = System.nanoTime() + 10_000_000_000L; System.nanoTime() < end; Thread.sleep(5)) {
			if (done.getAsBoolean()) return true;
			// Minecraft resolves through the loader that loaded this class, so until is meant to
			// run from a driver started by inGame.
			Minecraft.getInstance().runTick();
		}
		return done.getAsBoolean();
	}

	/** Calls the method of that name and arity on an object, or a static one when {@code target} is a class name. */
	public static Object call(Object target, String name, Object... args) throws Exception {
		// A String target is always read as a class name, so methods of a String instance cannot
		// be called this way.
		Class<?> owner = target instanceof String s ? type(s) : target.getClass();
		for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterCount() == args.length
						&& Modifier.isStatic(m.getModifiers()) == target instanceof String) {
					return invoke(m, target instanceof String ? null : target, args);
				}
			}
		}
		throw new NoSuchMethodException(owner.getName() + "." + name);
	}

	/** Reads a field of an object, or a static one when {@code target} is a class name. */
	public static Object get(Object target, String name) throws Exception {
		return field(target, name).get(target instanceof String ? null : target);
	}

	/** Writes a field of an object, or a static one when {@code target} is a class name. */
	public static void set(Object target, String name, Object value) throws Exception {
		field(target, name).set(target instanceof String ? null : target, value);
	}

	private static Field field(Object target, String name) throws Exception {
		Class<?> owner = target instanceof String s ? type(s) : target.getClass();
		// Walks from the class up through its superclasses, so inherited private fields are found,
		// and lifts access checks on the field it returns.
		for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException ignored) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(owner.getName() + "." + name);
	}

	/** Invokes the method, throwing what it threw rather than the reflective wrapper. */
	private static Object invoke(Method method, Object target, Object[] args) throws Exception {
		method.setAccessible(true);
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			// Errors and exceptions thrown by the method propagate as themselves; any other
			// throwable stays wrapped.
			if (e.getCause() instanceof Error error) throw error;
			throw e.getCause() instanceof Exception exception ? exception : e;
		}
	}
}
