// Stand-in for Minecraft's User, the signed-in account (host type; not the real game).
package net.minecraft.client;

public class User {
	/**
	 * Only a name here; the game's User also holds an id and an access token.
	 */
	private final String name;

	public User(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
