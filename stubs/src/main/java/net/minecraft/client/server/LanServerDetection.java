// Stand-in for Minecraft's LAN game detection (host type; not the real game): real detection comes in a later issue.
package net.minecraft.client.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import net.minecraft.client.multiplayer.ServerData;

public final class LanServerDetection {
	private LanServerDetection() {
	}

	/** LAN games found so far, as ServerData of type LAN (name = the game's message, ip = its address). */
	public static class LanServerList {
		private final List<ServerData> servers = new ArrayList<>();
		private boolean dirty;

		public LanServerList() {
		}

		public synchronized List<ServerData> getServers() {
			return List.copyOf(servers);
		}

		/** The servers if they changed since the last call, else null. */
		public synchronized List<ServerData> takeDirtyServers() {
			if (!dirty) return null;
			dirty = false;
			return List.copyOf(servers);
		}
	}

	/** A daemon thread that, for now, only waits until it is interrupted. */
	public static class LanServerDetector extends Thread {
		private final LanServerList serverList;

		public LanServerDetector(LanServerList serverList) throws IOException {
			super("LanServerDetector");
			this.serverList = serverList;
			setDaemon(true);
		}

		@Override
		public void run() {
			while (!isInterrupted()) {
				LockSupport.park(this);
			}
		}
	}
}
