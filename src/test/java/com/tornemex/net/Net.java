/*
 * Starts the game's programs for the multiplayer tests and watches their output. start forks a
 * java process that uses this JVM's class path and the closed-port service properties. It feeds
 * the process its standard input, then copies the process's combined output into a caller-owned
 * StringBuffer on a daemon thread. await polls that same buffer for expected text. client instead
 * starts the client inside this JVM, after copying the same properties into system properties, and
 * blocks until the title screen shows.
 */
package com.tornemex.net;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.tornemex.Game;

import net.fabricmc.loader.impl.launch.NovaLauncher;

/**
 * Starts the game's programs for the multiplayer tests: other processes (the server, a second client), and this
 * JVM's client as run.sh starts it. Test code meant to run in that client is called through {@link Game#inGame}.
 */
final class Net {
	/** The outside services point at a closed local port. */
	private static final List<String> LOCAL = List.of("-Dnova.cosmeticsApi=http://127.0.0.1:9", "-Dnova.modrinthApi=http://127.0.0.1:9");

	private Net() {
	}

	/** Starts {@code NovaLauncher side} in its own game dir with these commands on standard input (left open). */
	static Process start(String side, Path gameDir, StringBuffer log, String input, String... options) throws IOException {
		// The child uses the java binary of this test JVM. Options must come before -cp and the
		// main class, because anything after the class name is passed to the program as an
		// argument, here the side.
		List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-Dnova.gameDir=" + gameDir));
		command.addAll(LOCAL);
		command.addAll(List.of(options));
		command.addAll(List.of("-cp", System.getProperty("java.class.path"), NovaLauncher.class.getName(), side));
		// Standard error is merged into standard output, so the one pump thread sees both streams
		// in their real order.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		process.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
		process.getOutputStream().flush();
		Thread pump = new Thread(() -> {
			try {
				process.getInputStream().transferTo(new OutputStream() {
					@Override
					public void write(int b) {
						// Each byte becomes one char, so only single-byte text reads back
						// unchanged. StringBuffer is synchronized, so await can read while this
						// thread appends.
						log.append((char) b);
					}
				});
			} catch (IOException ignored) {
				// the process ended
			}
		});
		// The pump is a daemon so that, while blocked on a live child, it never keeps the test JVM
		// from exiting.
		pump.setDaemon(true);
		pump.start();
		return process;
	}

	/** Waits (15 s at most) until the log holds the text. */
	static String await(StringBuffer log, String text) throws InterruptedException {
		for (int i = 0; i < 1500 && !log.toString().contains(text); i++) Thread.sleep(10);
		// The check after the loop catches text that arrived during the last sleep, and on failure
		// it shows the whole log.
		if (!log.toString().contains(text)) throw new AssertionError("No '" + text + "' in:\n" + log);
		return log.toString();
	}

	/** Starts this JVM's client as that user (see {@link Game#startClient}) and waits for the title screen. */
	static void client(Path gameDir, String user) throws Exception {
		System.setProperty("nova.user", user);
		// Each "-Dkey=value" option is split at its first '=', after dropping "-D". For example,
		// "-Da=b" sets property a to b.
		for (String option : LOCAL) System.setProperty(option.substring(2, option.indexOf('=')), option.substring(option.indexOf('=') + 1));
		Game.startClient(gameDir);
		Game.inGame(MultiplayerTest.class, "awaitTitle");
	}
}
