package com.tornemex.services;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import net.fabricmc.loader.impl.launch.NovaLauncher;
import net.minecraft.client.Minecraft;

/**
 * Starts the client as run.sh does (entrypoints, then the title screen; "quit" ends the command loop) and runs
 * static methods of a driver class as loaded by the stand-in loader, where the mod's mixins are applied.
 */
final class InGame {
	private InGame() {
	}

	static void start(Path gameDir) throws Exception {
		System.setProperty("nova.gameDir", gameDir.toString());
		System.setIn(new ByteArrayInputStream("quit\n".getBytes(StandardCharsets.UTF_8)));
		NovaLauncher.launch("client", new String[0]);
	}

	static Object call(Class<?> driver, String name, Object... args) throws Exception {
		for (Method m : Class.forName(driver.getName(), true, NovaLauncher.bootstrap("client")).getDeclaredMethods()) {
			if (!m.getName().equals(name) || m.getParameterCount() != args.length) continue;
			m.setAccessible(true);
			try {
				return m.invoke(null, args);
			} catch (InvocationTargetException e) {
				if (e.getCause() instanceof Error err) throw err;
				throw (Exception) e.getCause();
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** In the game: runs client ticks until the condition holds, 10 s at most; true if it held. */
	static boolean until(BooleanSupplier done) throws InterruptedException {
		for (long end = System.nanoTime() + 10_000_000_000L; System.nanoTime() < end; Thread.sleep(5)) {
			if (done.getAsBoolean()) return true;
			Minecraft.getInstance().runTick();
		}
		return done.getAsBoolean();
	}
}
