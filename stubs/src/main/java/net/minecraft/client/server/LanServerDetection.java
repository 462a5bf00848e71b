// Stand-in for Minecraft's LAN game detection (host type; not the real game): a thread hearing LAN game
// announcements ("[MOTD]message[/MOTD][AD]port[/AD]") sent to 127.0.0.1 UDP port 4445.
package net.minecraft.client.server;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.multiplayer.ServerData;

public final class LanServerDetection {
	private static final int PORT = 4445;
	private static final Pattern ANNOUNCEMENT = Pattern.compile("\\[MOTD](.*)\\[/MOTD]\\[AD](\\d+)\\[/AD]");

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

		synchronized void addServer(String motd, String ip) {
			if (servers.stream().noneMatch(s -> s.ip.equals(ip))) {
				servers.add(new ServerData(motd, ip, ServerData.Type.LAN));
				dirty = true;
			}
		}
	}

	/** A daemon thread that adds each announced game to the list until it is interrupted. */
	public static class LanServerDetector extends Thread {
		private final LanServerList serverList;
		private final DatagramSocket socket = new DatagramSocket(null);

		public LanServerDetector(LanServerList serverList) throws IOException {
			super("LanServerDetector");
			this.serverList = serverList;
			setDaemon(true);
			socket.setReuseAddress(true);
			// Listens on the loopback address only, so announcements from other machines never
			// arrive; the game's detector joins the LAN multicast group on this port instead.
			socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
		}

		@Override
		public void interrupt() {
			super.interrupt();
			socket.close();
		}

		@Override
		public void run() {
			byte[] buf = new byte[1024];
			while (!isInterrupted()) {
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				try {
					socket.receive(packet);
				} catch (IOException e) {
					return;
				}
				Matcher m = ANNOUNCEMENT.matcher(new String(buf, 0, packet.getLength(), StandardCharsets.UTF_8));
				if (m.find()) serverList.addServer(m.group(1), packet.getAddress().getHostAddress() + ":" + m.group(2));
			}
		}
	}
}
