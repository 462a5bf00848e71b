// Stand-in for Minecraft's client main: the client game's loop after the mods started (host program; not the real game).
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Main {
	static final Logger LOGGER = LoggerFactory.getLogger("Minecraft");
	private static final Map<String, Command> COMMANDS = new HashMap<>();

	/** One command of the device stand-in: the words of its line, the command's name first. */
	interface Command {
		void run(Minecraft mc, String[] words) throws Exception;
	}

	private Main() {
	}

	/**
	 * Opens the title screen, then runs the commands read from standard input, one a line:
	 * {@code tick [n]} runs n client ticks (1 if n is left out), {@code quit} stops, and the commands of
	 * {@link InputCommands} and {@link WorldCommands}. The end of the input stops the game too.
	 */
	public static void run(String[] args) {
		// The args array is ignored here, unlike Minecraft's Main, which parses its launch options
		// from it.
		Map<String, Command> commands = COMMANDS;
		commands.put("tick", (mc, words) -> {
			for (int i = 0, n = words.length > 1 ? Integer.parseInt(words[1]) : 1; i < n && mc.isRunning(); i++) {
				mc.runTick();
			}
		});
		commands.put("quit", (mc, words) -> mc.stop());
		InputCommands.register(commands);
		WorldCommands.register(commands);
		NetCommands.register(commands);

		Minecraft mc = Minecraft.getInstance();
		mc.setScreen(new TitleScreen());
		LOGGER.info("Client game stand-in running");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		try {
			String line;
			while (mc.isRunning() && (line = in.readLine()) != null) {
				try {
					runCommand(line);
				} catch (Exception e) {
					LOGGER.warn("Command failed: {}", line.trim(), e);
				}
			}
		} catch (IOException e) {
			LOGGER.error("Reading commands failed", e);
		}
		mc.stop();
		LOGGER.info("Client game stand-in stopped");
	}

	/** Runs one command line of the loop (comments and blank lines do nothing); tests drive the client through it. */
	public static void runCommand(String line) throws Exception {
		String[] words = line.trim().split("\\s+");
		if (words[0].isEmpty() || words[0].startsWith("#")) return;
		Command command = COMMANDS.get(words[0]);
		if (command == null) {
			LOGGER.warn("Unknown command: {}", line.trim());
		} else {
			command.run(Minecraft.getInstance(), words);
		}
	}
}
