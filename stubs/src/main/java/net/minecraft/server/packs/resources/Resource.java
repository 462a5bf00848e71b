// Stand-in for Minecraft's Resource (host type; not the real game): a file found on the class path.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class Resource {
	private final URL url;

	Resource(URL url) {
		this.url = url;
	}

	public InputStream open() throws IOException {
		return url.openStream();
	}
}
