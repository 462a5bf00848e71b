/*
 * Mixin accessor interface that exposes private fields and methods of JoinMultiplayerScreen.
 * Callers cast a screen to it to read or replace its server list, buttons, LAN detection state and
 * callbacks. Each annotation names the vanilla member by string, and a name with no match in the
 * target makes the mixin fail when it is applied.
 */
package com.tornemex.mixin;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerList;
import net.minecraft.client.multiplayer.ServerStatusPinger;
import net.minecraft.client.server.LanServerDetection;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(JoinMultiplayerScreen.class)
public interface JoinMultiplayerAccessor {
	/**
	 * Read-only access to the screen to go back to; MinecraftMixin reads the same field through
	 * reflection instead.
	 */
	@Accessor("lastScreen") Screen nova$getLastScreen();

	@Accessor("servers") ServerList nova$getServers();
	/**
	 * The setter replaces the list object the screen uses, and the old list is not touched here.
	 */
	@Accessor("servers") void nova$setServers(ServerList servers);

	@Accessor("selectButton") Button nova$getSelectButton();
	/**
	 * The setters in these button pairs let a caller put its own buttons into the fields that the
	 * screen's own methods update.
	 */
	@Accessor("selectButton") void nova$setSelectButton(Button button);

	@Accessor("editButton") Button nova$getEditButton();
	@Accessor("editButton") void nova$setEditButton(Button button);

	@Accessor("deleteButton") Button nova$getDeleteButton();
	@Accessor("deleteButton") void nova$setDeleteButton(Button button);

	@Accessor("editingServer") ServerData nova$getEditingServer();
	@Accessor("editingServer") void nova$setEditingServer(ServerData server);

	/**
	 * Getter only: the pinger is read but never swapped.
	 */
	@Accessor("pinger") ServerStatusPinger nova$getPinger();

	@Accessor("lanServerList") LanServerDetection.LanServerList nova$getLanServerList();
	/**
	 * The list and the detector are separate fields, so replacing one leaves the other as it is.
	 */
	@Accessor("lanServerList") void nova$setLanServerList(LanServerDetection.LanServerList list);

	@Accessor("lanServerDetector") LanServerDetection.LanServerDetector nova$getLanServerDetector();
	@Accessor("lanServerDetector") void nova$setLanServerDetector(LanServerDetection.LanServerDetector detector);

	/**
	 * The invokers call the screen's private methods directly on the cast instance.
	 */
	@Invoker("refreshServerList") void nova$refreshServerList();
	/**
	 * Each callback takes the confirmed flag that a confirm or edit screen would pass back.
	 */
	@Invoker("deleteCallback") void nova$deleteCallback(boolean confirmed);
	@Invoker("editServerCallback") void nova$editServerCallback(boolean confirmed);
	@Invoker("addServerCallback") void nova$addServerCallback(boolean confirmed);
	@Invoker("directJoinCallback") void nova$directJoinCallback(boolean confirmed);
}
