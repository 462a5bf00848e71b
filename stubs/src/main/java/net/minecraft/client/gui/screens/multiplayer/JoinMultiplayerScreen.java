// Stand-in for Minecraft's multiplayer server list screen (host type; not the real game): add, edit, delete and join saved servers.
package net.minecraft.client.gui.screens.multiplayer;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.DirectJoinServerScreen;
import net.minecraft.client.gui.screens.ManageServerScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.multiplayer.ClientHandshakePacketListenerImpl;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerList;
import net.minecraft.client.multiplayer.ServerStatusPinger;
import net.minecraft.client.server.LanServerDetection;
import net.minecraft.network.chat.Component;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JoinMultiplayerScreen extends Screen {
	private static final Logger LOGGER = LoggerFactory.getLogger(JoinMultiplayerScreen.class);

	private final ServerStatusPinger pinger = new ServerStatusPinger();
	private final Screen lastScreen;
	protected ServerSelectionList serverSelectionList;
	private ServerList servers;
	private Button editButton;
	private Button selectButton;
	private Button deleteButton;
	private ServerData editingServer;
	private LanServerDetection.LanServerList lanServerList;
	private LanServerDetection.LanServerDetector lanServerDetector;

	public JoinMultiplayerScreen(Screen lastScreen) {
		super(Component.literal("Play Multiplayer"));
		this.lastScreen = lastScreen;
	}

	@Override
	protected void init() {
		if (servers == null) {
			servers = new ServerList(minecraft);
			servers.load();
			lanServerList = new LanServerDetection.LanServerList();
			try {
				lanServerDetector = new LanServerDetection.LanServerDetector(lanServerList);
				lanServerDetector.start();
			} catch (Exception e) {
				LOGGER.warn("Unable to start LAN server detection: {}", e.getMessage());
			}
			serverSelectionList = new ServerSelectionList(this, minecraft, width, height - 96, 32, 36);
			serverSelectionList.updateOnlineServers(servers);
		} else {
			serverSelectionList.updateSizeAndPosition(width, height - 96, 0, 32);
		}
		addRenderableWidget(serverSelectionList);

		int row1 = height - 52;
		int row2 = height - 28;
		selectButton = addRenderableWidget(button(width / 2 - 166, row1, 110, "Join Server", b -> joinSelectedServer()));
		addRenderableWidget(button(width / 2 - 55, row1, 110, "Direct Connection", b -> {
			editingServer = new ServerData("Minecraft Server", "", ServerData.Type.OTHER);
			minecraft.setScreen(new DirectJoinServerScreen(this, this::directJoinCallback, editingServer));
		}));
		addRenderableWidget(button(width / 2 + 56, row1, 110, "Add Server", b -> {
			editingServer = new ServerData("Minecraft Server", "", ServerData.Type.OTHER);
			minecraft.setScreen(new ManageServerScreen(this, Component.literal("Add Server Info"), this::addServerCallback, editingServer));
		}));
		editButton = addRenderableWidget(button(width / 2 - 154, row2, 70, "Edit", b -> {
			if (serverSelectionList.getSelected() instanceof ServerSelectionList.OnlineServerEntry online) {
				ServerData current = online.getServerData();
				editingServer = new ServerData(current.name, current.ip, ServerData.Type.OTHER);
				editingServer.copyFrom(current);
				minecraft.setScreen(new ManageServerScreen(this, Component.literal("Edit Server Info"), this::editServerCallback, editingServer));
			}
		}));
		deleteButton = addRenderableWidget(button(width / 2 - 74, row2, 70, "Delete", b -> {
			if (serverSelectionList.getSelected() instanceof ServerSelectionList.OnlineServerEntry online) {
				minecraft.setScreen(new ConfirmScreen(this::deleteCallback,
						Component.literal("Are you sure you want to remove this server?"),
						Component.literal("'" + online.getServerData().name + "' will be lost forever! (A long time!)"),
						Component.literal("Delete"), Component.literal("Cancel")));
			}
		}));
		addRenderableWidget(button(width / 2 + 4, row2, 70, "Refresh", b -> refreshServerList()));
		addRenderableWidget(button(width / 2 + 80, row2, 75, "Back", b -> onClose()));
		onSelectedChange();
	}

	private static Button button(int x, int y, int width, String label, Button.OnPress onPress) {
		return new Button(x, y, width, 20, Component.literal(label), onPress, Button.DEFAULT_NARRATION);
	}

	@Override
	public void tick() {
		super.tick();
		List<ServerData> lanServers = lanServerList == null ? null : lanServerList.takeDirtyServers();
		if (lanServers != null) serverSelectionList.updateNetworkServers(lanServers);
		pinger.tick();
	}

	public ServerStatusPinger getPinger() {
		return pinger;
	}

	/** Connects to the server (see ClientHandshakePacketListenerImpl.connect). */
	public void join(ServerData server) {
		ClientHandshakePacketListenerImpl.connect(minecraft, server);
	}

	@Override
	public void onClose() {
		if (lanServerDetector != null) {
			lanServerDetector.interrupt();
			lanServerDetector = null;
		}
		pinger.removeAll();
		minecraft.setScreen(lastScreen);
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		if (super.keyPressed(event)) return true;
		if (event.key() == 294) {
			refreshServerList();
			return true;
		}
		if ((event.key() == 257 || event.key() == 335) && serverSelectionList != null && serverSelectionList.getSelected() != null) {
			joinSelectedServer();
			return true;
		}
		return false;
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
		super.extractBackground(graphics, mouseX, mouseY, delta);
		graphics.text(font, title, (width - font.width(title)) / 2, 15, 0xFFFFFFFF, true);
	}

	private void joinSelectedServer() {
		ServerSelectionList.Entry entry = serverSelectionList.getSelected();
		if (entry != null) entry.join();
	}

	public void onSelectedChange() {
		ServerSelectionList.Entry entry = serverSelectionList == null ? null : serverSelectionList.getSelected();
		boolean online = entry instanceof ServerSelectionList.OnlineServerEntry;
		if (selectButton != null) selectButton.active = entry != null;
		if (editButton != null) editButton.active = online;
		if (deleteButton != null) deleteButton.active = online;
	}

	private void refreshServerList() {
		minecraft.setScreen(new JoinMultiplayerScreen(lastScreen));
	}

	private void deleteCallback(boolean confirmed) {
		if (confirmed && serverSelectionList.getSelected() instanceof ServerSelectionList.OnlineServerEntry online) {
			servers.remove(online.getServerData());
			servers.save();
			serverSelectionList.setSelected(null);
			serverSelectionList.updateOnlineServers(servers);
		}
		minecraft.setScreen(this);
	}

	private void editServerCallback(boolean confirmed) {
		if (confirmed && serverSelectionList.getSelected() instanceof ServerSelectionList.OnlineServerEntry online) {
			online.getServerData().copyFrom(editingServer);
			servers.save();
			serverSelectionList.updateOnlineServers(servers);
		}
		minecraft.setScreen(this);
	}

	/**
	 * Minecraft first restores a hidden entry with the same address rather than adding a
	 * duplicate, while this stub always adds a new entry.
	 */
	private void addServerCallback(boolean confirmed) {
		if (confirmed) {
			servers.add(editingServer, false);
			servers.save();
			serverSelectionList.setSelected(null);
			serverSelectionList.updateOnlineServers(servers);
		}
		minecraft.setScreen(this);
	}

	/**
	 * Minecraft saves a direct join as a hidden server entry, or reuses a saved entry with the
	 * same address, before joining. Here editingServer is joined without being saved, after this
	 * screen is shown again.
	 */
	private void directJoinCallback(boolean confirmed) {
		minecraft.setScreen(this);
		if (confirmed) {
			join(editingServer);
		}
	}
}
