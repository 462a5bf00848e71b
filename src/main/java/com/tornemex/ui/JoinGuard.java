/*
 * Throttles join attempts with two static timers: a lockout deadline set by lockoutFor and a
 * five-second cooldown since the last accepted attempt. tryBeginJoin refuses while either is
 * active, showing the remaining wait as an overlay message; reset clears both.
 */
package com.tornemex.ui;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class JoinGuard {

    private static long lastJoinAttemptMs;
    private static long lockoutUntilMs;
    private static final long COOLDOWN_MS = 5_000L;

    private JoinGuard() {}

    public static void lockoutFor(long ms) {
        long until = System.currentTimeMillis() + Math.max(0, ms);
        // Only a later deadline replaces the stored one, so a shorter lockout never cuts an active
        // one short.
        if (until > lockoutUntilMs) lockoutUntilMs = until;
    }

    public static boolean tryBeginJoin() {
        long now = System.currentTimeMillis();
        if (now < lockoutUntilMs) {
            // Rounds up: 1500 ms left shows (1500+999)/1000 = 2s.
            long left = (lockoutUntilMs - now + 999) / 1000;
            toast("Wait " + left + "s — server still thinks you're online");
            return false;
        }
        if (now - lastJoinAttemptMs < COOLDOWN_MS) {
            long left = (COOLDOWN_MS - (now - lastJoinAttemptMs) + 999) / 1000;
            toast("Wait " + left + "s — already joining (avoids “already online”)");
            return false;
        }
        lastJoinAttemptMs = now;
        return true;
    }

    private static void toast(String msg) {
        Minecraft mc = Minecraft.getInstance();
        if (mc != null && mc.gui != null) {
            mc.gui.setOverlayMessage(Component.literal(msg), false);
        }
    }

    public static void reset() {
        lastJoinAttemptMs = 0;
        lockoutUntilMs = 0;
    }
}
