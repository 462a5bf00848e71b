// Stand-in for Minecraft's server list widget (host type; not the real game): scrollable rows of saved servers and LAN games, one selected.
package net.minecraft.client.gui.screens.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerList;
import net.minecraft.network.chat.Component;

public class ServerSelectionList extends AbstractWidget {
	private static final int ROW_WIDTH = 305;

	private final JoinMultiplayerScreen screen;
	private final Minecraft minecraft;
	private final int itemHeight;
	private final List<Entry> entries = new ArrayList<>();
	private final List<Entry> onlineEntries = new ArrayList<>();
	private final List<Entry> lanEntries = new ArrayList<>();
	private Entry selected;
	private double scrollAmount;

	public ServerSelectionList(JoinMultiplayerScreen screen, Minecraft minecraft, int width, int height, int top, int itemHeight) {
		super(0, top, width, height, Component.empty());
		this.screen = screen;
		this.minecraft = minecraft;
		this.itemHeight = itemHeight;
	}

	public void updateOnlineServers(ServerList servers) {
		onlineEntries.clear();
		for (int i = 0; i < servers.size(); i++) {
			onlineEntries.add(new OnlineServerEntry(servers.get(i)));
		}
		refreshEntries();
	}

	/** The LAN games found, listed after the saved servers. */
	public void updateNetworkServers(List<ServerData> lanServers) {
		// LAN games arrive here as ServerData, unlike Minecraft's ServerSelectionList, whose
		// updateNetworkServers takes LanServer objects.
		lanEntries.clear();
		for (ServerData server : lanServers) {
			lanEntries.add(new NetworkServerEntry(server));
		}
		refreshEntries();
	}

	private void refreshEntries() {
		ServerData wasSelected = selected == null ? null : selected.serverData;
		entries.clear();
		entries.addAll(onlineEntries);
		entries.addAll(lanEntries);
		selected = entries.stream().filter(e -> e.serverData == wasSelected).findFirst().orElse(null);
		clampScroll();
	}

	public void updateSizeAndPosition(int width, int height, int x, int y) {
		setSize(width, height);
		setPosition(x, y);
		clampScroll();
	}

	public Entry getSelected() {
		return selected;
	}

	public void setSelected(Entry entry) {
		selected = entry;
		screen.onSelectedChange();
	}

	private void clampScroll() {
		double max = Math.max(0, entries.size() * itemHeight + 4 - height);
		scrollAmount = Math.max(0, Math.min(max, scrollAmount));
	}

	private int rowLeft() {
		return getX() + width / 2 - ROW_WIDTH / 2;
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
		if (event.button() != 0 || !isMouseOver(event.x(), event.y())) return false;
		int index = (int) Math.floor((event.y() - getY() - 4 + scrollAmount) / itemHeight);
		if (index >= 0 && index < entries.size() && event.x() >= rowLeft() && event.x() < rowLeft() + ROW_WIDTH) {
			Entry entry = entries.get(index);
			boolean again = entry == selected;
			setSelected(entry);
			if (doubled && again) entry.join();
		}
		return true;
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		scrollAmount -= scrollY * itemHeight / 2.0;
		clampScroll();
		return true;
	}

	@Override
	protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		Font font = minecraft.font;
		int left = rowLeft();
		graphics.enableScissor(getX(), getY(), getX() + width, getY() + height);
		for (int i = 0; i < entries.size(); i++) {
			int top = getY() + 4 + i * itemHeight - (int) scrollAmount;
			if (top + itemHeight < getY() || top > getY() + height) continue;
			Entry entry = entries.get(i);
			if (entry == selected) {
				graphics.fill(left - 2, top - 2, left + ROW_WIDTH + 2, top + itemHeight - 2, 0xFF808080);
				graphics.fill(left - 1, top - 1, left + ROW_WIDTH + 1, top + itemHeight - 3, 0xFF000000);
			}
			entry.extractContent(graphics, font, left, top);
		}
		graphics.disableScissor();
	}

	@Override
	protected void updateWidgetNarration(NarrationElementOutput output) {
		if (selected instanceof OnlineServerEntry online) output.add(Component.literal(online.getServerData().name));
	}

	public abstract class Entry {
		final ServerData serverData;

		Entry(ServerData serverData) {
			this.serverData = serverData;
		}

		public void join() {
			screen.join(serverData);
		}

		void extractContent(GuiGraphicsExtractor graphics, Font font, int left, int top) {
			graphics.text(font, serverData.name, left + 3, top + 1, 0xFFFFFFFF, false);
			graphics.text(font, serverData.ip, left + 3, top + 12, 0xFF808080, false);
		}
	}

	public class OnlineServerEntry extends Entry {
		private boolean pinged;

		OnlineServerEntry(ServerData serverData) {
			super(serverData);
		}

		public ServerData getServerData() {
			return serverData;
		}

		/** Also the pinged status and round trip, asked for on the first draw. */
		@Override
		void extractContent(GuiGraphicsExtractor graphics, Font font, int left, int top) {
			super.extractContent(graphics, font, left, top);
			if (!pinged) {
				pinged = true;
				screen.getPinger().pingServer(serverData);
			}
			Component status = serverData.status;
			String text = status == null ? "" : status.getString() + (serverData.ping > 0 ? "  " + serverData.ping + " ms" : "");
			graphics.text(font, text, left + ROW_WIDTH - 3 - font.width(text), top + 1, 0xFFA0A0A0, false);
		}
	}

	/** A LAN game found by the LAN detector. */
	public class NetworkServerEntry extends Entry {
		NetworkServerEntry(ServerData serverData) {
			super(serverData);
		}
	}
}
