/*
 * Records first-run state with a flag file in the Fabric config directory and defers opening the
 * welcome screen. scheduleWelcome arms a counter. tick, called with the client, counts only ticks
 * in which a player exists and no screen is open. After 21 such ticks it disarms and opens
 * NovaWelcomeScreen.
 */
package com.tornemex.ui;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

public class WelcomeState {
    private static final Path FLAG = FabricLoader.getInstance().getConfigDir()
            .resolve("nova-client-welcome-shown");
    private static int joinTicks = 0;
    private static boolean pendingWelcome = false;

    public static boolean shouldShowWelcome() {
        // Only the file's existence matters, not its contents.
        return !Files.exists(FLAG);
    }

    public static void markWelcomeShown() {
        try {
            // Write failures are ignored, so the welcome screen would show again on the next
            // launch.
            Files.writeString(FLAG, "true");
        } catch (IOException ignored) {
        }
    }

    public static void tick(Minecraft client) {
        if (!pendingWelcome || client.screen != null || client.player == null) return;

        joinTicks++;
        // The screen opens on the 21st counted tick; the counter is not reset on ticks that are
        // skipped.
        if (joinTicks > 20) {
            pendingWelcome = false;
            joinTicks = 0;
            client.setScreen(new NovaWelcomeScreen());
        }
    }

    public static void scheduleWelcome() {
        pendingWelcome = true;
        joinTicks = 0;
    }
}
