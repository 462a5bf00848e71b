/*
 * Sends "gg" to chat after the player dies, and restyles incoming chat lines that mention the
 * player. onPlayerDeath stamps the time and marks a message pending. tick sends it once, at least
 * 400 ms later, if autoGG is still on and a player exists. reset drops any pending message.
 * maybeHighlight returns its input unchanged unless mentions are enabled and the text has the
 * player's name (ignoring case) or any @word.
 */
package com.tornemex.features;

import java.util.Locale;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

public final class ChatFeatures {
	private ChatFeatures() {}

	private static final Pattern MENTION = Pattern.compile("@\\w+", Pattern.CASE_INSENSITIVE);
	private static long lastDeathMs;
	private static boolean pendingGg;

	public static void onPlayerDeath() {
		if (!FeatureConfig.autoGG) {
			return;
		}
		lastDeathMs = System.currentTimeMillis();
		pendingGg = true;
	}

	public static void tick(Minecraft client) {
		if (!FeatureConfig.autoGG || !pendingGg || client.player == null) {
			return;
		}
		// Example: a death at 1000 ms makes every tick before 1400 return here; the first tick at
		// or after 1400 sends once, because the flag is cleared before sending.
		if (System.currentTimeMillis() - lastDeathMs < 400) {
			return;
		}
		pendingGg = false;
		client.player.connection.sendChat("gg");
	}

	public static Component maybeHighlight(Component message) {
		if (!FeatureConfig.chatMentions || message == null) {
			return message;
		}
		Minecraft mc = Minecraft.getInstance();
		if (mc.player == null) {
			return message;
		}
		// Without a usable name the self check cannot run, so nothing is highlighted, @mentions
		// included.
		String name = mc.player.getGameProfile().name();
		if (name == null || name.isBlank()) {
			return message;
		}
		String plain = message.getString();
		String lower = plain.toLowerCase(Locale.ROOT);
		boolean mentionsSelf = lower.contains(name.toLowerCase(Locale.ROOT));
		boolean mentionsPing = MENTION.matcher(plain).find();
		if (!mentionsSelf && !mentionsPing) {
			return message;
		}
		// Rebuilding from plain text drops the message's original styling; the whole line becomes
		// bold in color 0xA29BFE.
		return Component.literal(plain).withStyle(Style.EMPTY.withColor(0xA29BFE).withBold(true));
	}

	public static void reset() {
		pendingGg = false;
		lastDeathMs = 0;
	}
}
