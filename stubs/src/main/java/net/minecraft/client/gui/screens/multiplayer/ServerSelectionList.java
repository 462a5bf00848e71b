// Stand-in for Minecraft's server list widget (host type; not the real game): scrollable rows of saved servers, one selected.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerSelectionList extends AbstractWidget {
	private static final Logger LOGGER = LoggerFactory.getLogger(ServerSelectionList.class);
	private static final int ROW_WIDTH = 305;

	private final JoinMultiplayerScreen screen;
	private final Minecraft minecraft;
	private final int itemHeight;
	private final List<Entry> entries = new ArrayList<>();
	private Entry selected;
	private double scrollAmount;

	public ServerSelectionList(JoinMultiplayerScreen screen, Minecraft minecraft, int width, int height, int top, int itemHeight) {
		super(0, top, width, height, Component.empty());
		this.screen = screen;
		this.minecraft = minecraft;
		this.itemHeight = itemHeight;
	}

	public void updateOnlineServers(ServerList servers) {
		ServerData wasSelected = selected instanceof OnlineServerEntry online ? online.getServerData() : null;
		entries.clear();
		selected = null;
		for (int i = 0; i < servers.size(); i++) {
			OnlineServerEntry entry = new OnlineServerEntry(servers.get(i));
			entries.add(entry);
			if (entry.getServerData() == wasSelected) selected = entry;
		}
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

	public abstract static class Entry {
		public abstract void join();

		abstract void extractContent(GuiGraphicsExtractor graphics, Font font, int left, int top);
	}

	public class OnlineServerEntry extends Entry {
		private final ServerData serverData;

		OnlineServerEntry(ServerData serverData) {
			this.serverData = serverData;
		}

		public ServerData getServerData() {
			return serverData;
		}

		@Override
		public void join() {
			LOGGER.info("Joining {} ({}): joining a server comes in a later issue", serverData.name, serverData.ip);
		}

		@Override
		void extractContent(GuiGraphicsExtractor graphics, Font font, int left, int top) {
			graphics.text(font, serverData.name, left + 3, top + 1, 0xFFFFFFFF, false);
			graphics.text(font, serverData.ip, left + 3, top + 12, 0xFF808080, false);
		}
	}
}
