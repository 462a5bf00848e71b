/*
 * Rewrites the screen passed to setScreen before vanilla uses it. Vanilla pause, title,
 * multiplayer and world-select screens are swapped for Nova replacements, and for the last two the
 * parent screen is carried over. Separately, every attack start is counted for CPS tracking.
 */
package com.tornemex.mixin;

import com.tornemex.features.KeyTracker;
import com.tornemex.ui.NovaMultiplayerScreen;
import com.tornemex.ui.NovaPauseScreen;
import com.tornemex.ui.NovaSelectWorldScreen;
import com.tornemex.ui.NovaTitleScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import java.lang.reflect.Field;

@Mixin(Minecraft.class)
public class MinecraftMixin {

    @ModifyVariable(
            method = "setScreen",
            at = @At("HEAD"),
            argsOnly = true)
    private Screen nova$redirectScreen(Screen screen) {

        // The Nova exclusion lets a Nova screen that is also a PauseScreen pass through, so it is
        // not replaced again on its own setScreen.
        if (screen instanceof PauseScreen
                && !(screen instanceof NovaPauseScreen)) {
            // A new screen is built with no arguments, and nothing is carried over from the
            // incoming one.
            return new NovaPauseScreen();
        }

        if (screen instanceof TitleScreen
                && !(screen instanceof NovaTitleScreen)) {
            return new NovaTitleScreen();
        }

        if (screen instanceof JoinMultiplayerScreen
                && !(screen instanceof NovaMultiplayerScreen)) {
            Screen parent = null;
            // The private parent field is read by its name. If it is missing or unreadable, the
            // code falls back to a fresh NovaTitleScreen, so the replacement always has a back
            // target.
            try {
                Field f = JoinMultiplayerScreen.class
                        .getDeclaredField("lastScreen");
                f.setAccessible(true);
                parent = (Screen) f.get(screen);
            } catch (ReflectiveOperationException ignored) {
                parent = new NovaTitleScreen();
            }
            // A null parent also falls back to the title screen.
            if (parent == null) parent = new NovaTitleScreen();
            return new NovaMultiplayerScreen(parent);
        }

        // The world-select branch applies the same parent lookup and fallbacks as the multiplayer
        // branch.
        if (screen instanceof SelectWorldScreen) {
            Screen parent = null;
            try {
                Field f = SelectWorldScreen.class.getDeclaredField("lastScreen");
                f.setAccessible(true);
                parent = (Screen) f.get(screen);
            } catch (ReflectiveOperationException ignored) {
                parent = new NovaTitleScreen();
            }
            if (parent == null) parent = new NovaTitleScreen();
            return new NovaSelectWorldScreen(parent);
        }

        // Any other screen, including null, passes through unchanged.
        return screen;
    }

    @Inject(method = "startAttack", at = @At("HEAD"))
    private void nova$trackCps(CallbackInfoReturnable<Boolean> cir) {
        // Registered at HEAD, before vanilla resolves the attack, so every attack start is
        // counted, including misses.
        KeyTracker.registerClick();
    }
}
