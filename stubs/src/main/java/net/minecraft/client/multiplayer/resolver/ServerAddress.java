// Stand-in for Minecraft's ServerAddress (host type; not the real game): a host and port parsed from "host[:port]".
package net.minecraft.client.multiplayer.resolver;

public class ServerAddress {
	private static final int DEFAULT_PORT = 25565;

	private final String host;
	private final int port;

	public ServerAddress(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	/** "host", "host:port" or "[ipv6]:port"; the port defaults to 25565. */
	public static ServerAddress parseString(String input) {
		String text = input == null ? "" : input.trim();
		String host = text;
		int port = DEFAULT_PORT;
		if (text.startsWith("[")) {
			int close = text.indexOf(']');
			if (close > 0) {
				host = text.substring(1, close);
				String rest = text.substring(close + 1);
				if (rest.startsWith(":")) port = parsePort(rest.substring(1));
			}
		} else {
			int colon = text.indexOf(':');
			if (colon >= 0 && colon == text.lastIndexOf(':')) {
				host = text.substring(0, colon);
				port = parsePort(text.substring(colon + 1));
			}
		}
		return new ServerAddress(host, port);
	}

	/**
	 * A bad or out-of-range port falls back to 25565 here, where the game's parser treats such
	 * input as an invalid address.
	 */
	private static int parsePort(String text) {
		try {
			int port = Integer.parseInt(text.trim());
			return port > 0 && port <= 65535 ? port : DEFAULT_PORT;
		} catch (NumberFormatException e) {
			return DEFAULT_PORT;
		}
	}
}
