/*
 * Launches the client as a separate JVM on the current java.home and class path, writes a
 * newline-separated command script to its standard input and returns everything it printed, so the
 * world tests can read state blocks and inspect files in the game directory. JOIN, BACK and
 * toggle() are script fragments that click at set screen coordinates, so they depend on where
 * those screens place their buttons. run() prepares the config directory and then calls launch();
 * states() parses the returned output.
 */
package com.tornemex.features;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.fabricmc.loader.impl.launch.NovaLauncher;

/** Runs the client through the stand-in loader, in its own JVM, on a command script (shared by the world tests). */
public final class WorldRun {
	/** From the title screen: SINGLEPLAYER, then Create New World. */
	public static final String JOIN = "tick 2\nclick 70 150\ntick 2\nclick 352 432\ntick 3\n";

	private WorldRun() {
	}

	/** From the mods screen back to the game: its X to the pause menu, then Back to Game. */
	public static final String BACK = "click 810 40\ntick\nclick 427 141\ntick\n";

	/** Flips a feature as a user does: the mods screen (RSHIFT), its search, the card's toggle, back to the game. */
	public static String toggle(String feature) {
		// The click after the search lands where the first card sits, so the search text must
		// bring the wanted feature's card to that spot.
		return "key rshift\ntick\nclick 765 85\ntype " + feature + "\ntick 10\nclick 117 224\n" + BACK;
	}

	/** Writes the welcome flag and the config files (name, content pairs), then runs the script. */
	public static String run(Path dir, String script, String... config) throws Exception {
		Files.createDirectories(dir.resolve("config"));
		// The welcome flag is always written so the welcome screen cannot take the clicks in JOIN.
		Files.writeString(dir.resolve("config/nova-client-welcome-shown"), "true");
		// config alternates file name and content; an odd count makes the last name's content
		// lookup throw.
		for (int i = 0; i < config.length; i += 2) {
			Files.writeString(dir.resolve("config").resolve(config[i]), config[i + 1]);
		}
		return launch(dir, script);
	}

	public static String launch(Path dir, String script) throws Exception {
		Process client = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-Djava.awt.headless=true", "-Dnova.gameDir=" + dir, "-cp", System.getProperty("java.class.path"),
				NovaLauncher.class.getName(), "client").redirectErrorStream(true).start();
		// quit ends every script so the client exits, and closing the stream marks the end of
		// input.
		client.getOutputStream().write((script + "quit\n").getBytes(StandardCharsets.UTF_8));
		client.getOutputStream().close();
		// Reading all output before waitFor keeps the client from stalling on a full output pipe;
		// stderr is merged into it by redirectErrorStream.
		String out = new String(client.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// A client still running after 60 s fails the test.
		assertTrue(client.waitFor(60, TimeUnit.SECONDS));
		return out;
	}

	/** The blocks the state command printed, each as name → value. */
	public static List<Map<String, String>> states(String out) {
		List<Map<String, String>> states = new ArrayList<>();
		for (String line : out.split("\n")) {
			// A line reading state: opens a new block; each following line indented by two spaces
			// holds name: value and goes into the latest block, while lines before the first
			// state: are ignored.
			if (line.equals("state:")) states.add(new LinkedHashMap<>());
			else if (line.startsWith("  ") && !states.isEmpty()) {
				// A line indented like this but without ": " gives -1 here and makes substring
				// throw.
				int colon = line.indexOf(": ");
				states.get(states.size() - 1).put(line.substring(2, colon), line.substring(colon + 2));
			}
		}
		return states;
	}
}
