// Stand-in for the events of Minecraft's world that a user cannot cause otherwise (host program; not the real
// game): the world commands of the client game's command loop.
package net.minecraft.client.main;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

final class WorldCommands {
	private WorldCommands() {
	}

	/**
	 * {@code state} (draws a frame and prints what it computed, with the opaque texts it drew and their colours),
	 * {@code attack}, {@code hurt [AMOUNT]},
	 * {@code die}, {@code chat NAME TEXT}, {@code tooltip ITEM}, {@code wait MS} (lets real time pass).
	 */
	static void register(Map<String, Main.Command> commands) {
		commands.put("state", (mc, w) -> state(mc));
		commands.put("attack", (mc, w) -> mc.startAttack());
		commands.put("hurt", (mc, w) -> mc.player.hurt(w.length > 1 ? Float.parseFloat(w[1]) : 1.0f));
		commands.put("die", (mc, w) -> mc.getConnection().handlePlayerCombatKill(
				Component.literal(mc.player.getGameProfile().name() + " died")));
		commands.put("chat", (mc, w) -> mc.getConnection().handleChat(
				Component.literal("<" + w[1] + "> " + String.join(" ", Arrays.copyOfRange(w, 2, w.length)))));
		commands.put("tooltip", (mc, w) -> {
			Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(w[1]));
			if (item == null) throw new IllegalArgumentException("Unknown item: " + w[1]);
			for (Component line : new ItemStack(item, 1).getTooltipLines(new Item.TooltipContext() {
			}, mc.player, TooltipFlag.NORMAL)) {
				System.out.println("tooltip: " + line.getString());
			}
		});
		commands.put("wait", (mc, w) -> Thread.sleep(Long.parseLong(w[1])));
	}

	private static void state(Minecraft mc) {
		if (mc.level == null || mc.player == null) {
			System.out.println("state: not in a world");
			return;
		}
		List<String> texts = new ArrayList<>();
		mc.renderFrame(new GuiGraphicsExtractor(mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight()) {
			@Override
			public void text(Font font, String text, int x, int y, int argb, boolean shadow) {
				if (text != null && argb >>> 24 == 0xFF) texts.add(String.format("%s #%06x", text, argb & 0xFFFFFF));
				super.text(font, text, x, y, argb, shadow);
			}
		}, 0, 0, 1.0f);
		StringBuilder out = new StringBuilder("state:\n");
		mc.gameRenderer.lastFrame().forEach((name, value) -> out.append("  ").append(name).append(": ").append(value).append('\n'));
		List<String> chat = mc.getConnection().chatLines().stream().map(WorldCommands::styled).toList();
		out.append("  texts: ").append(texts).append('\n');
		out.append("  chat: ").append(chat).append('\n');
		out.append("  sent chat: ").append(mc.getConnection().sentChat()).append('\n');
		Component overlay = mc.gui.overlayMessage();
		out.append("  overlay: ").append(overlay == null ? "none" : overlay.getString()).append('\n');
		out.append("  screen: ").append(mc.screen == null ? "none" : mc.screen.getClass().getSimpleName());
		System.out.println(out);
	}

	/** The text, with its colour and boldness when set. */
	private static String styled(Component line) {
		Style style = line.getStyle();
		String format = (style.getColor() == null ? "" : String.format("#%06x", style.getColor())) + (style.isBold() ? " bold" : "");
		return format.isEmpty() ? line.getString() : line.getString() + " [" + format.trim() + "]";
	}
}
