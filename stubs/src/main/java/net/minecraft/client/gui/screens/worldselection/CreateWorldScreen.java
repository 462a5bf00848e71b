// Stand-in for Minecraft's world creation (host type; not the real game): creates a new world and joins it.
package net.minecraft.client.gui.screens.worldselection;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;

public final class CreateWorldScreen {
	private CreateWorldScreen() {
	}

	/**
	 * Creates {@code saves/New World/} (or {@code New World (n)} if taken) with its {@code datapacks/} folder,
	 * starts its integrated server and joins it; onClosed (run when creation is cancelled) is not called.
	 */
	public static void openFresh(Minecraft minecraft, Runnable onClosed) {
		// No creation screen opens here, unlike Minecraft's openFresh, which lets the user choose
		// the world's settings first.
		Path saves = FabricLoader.getInstance().getGameDir().resolve("saves");
		String name = "New World";
		for (int i = 1; Files.exists(saves.resolve(name)); i++) {
			name = "New World (" + i + ")";
		}
		try {
			Files.createDirectories(saves.resolve(name).resolve("datapacks"));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		minecraft.startSingleplayer(new IntegratedServer(saves.resolve(name), name));
	}
}
