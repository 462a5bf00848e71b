// Stand-in for Minecraft's client main: the client game's loop after the mods started (host program; not the real game).
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Main {
	private static final Logger LOGGER = LoggerFactory.getLogger("Minecraft");

	private Main() {
	}

	/**
	 * Opens the title screen, then runs the commands read from standard input, one a line:
	 * {@code tick [n]} runs n client ticks (1 if n is left out), {@code quit} stops. The end of the
	 * input stops the game too.
	 */
	public static void run(String[] args) {
		Minecraft mc = Minecraft.getInstance();
		mc.setScreen(new TitleScreen());
		LOGGER.info("Client game stand-in running");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		try {
			String line;
			while (mc.isRunning() && (line = in.readLine()) != null) {
				String[] words = line.trim().split("\\s+");
				switch (words[0]) {
					case "" -> {
					}
					case "tick" -> tick(mc, words);
					case "quit" -> mc.stop();
					default -> LOGGER.warn("Unknown command: {}", line.trim());
				}
			}
		} catch (IOException e) {
			LOGGER.error("Reading commands failed", e);
		}
		mc.stop();
		LOGGER.info("Client game stand-in stopped");
	}

	private static void tick(Minecraft mc, String[] words) {
		int n;
		try {
			n = words.length > 1 ? Integer.parseInt(words[1]) : 1;
		} catch (NumberFormatException e) {
			LOGGER.warn("tick: not a number: {}", words[1]);
			return;
		}
		for (int i = 0; i < n && mc.isRunning(); i++) {
			mc.runTick();
		}
	}
}
