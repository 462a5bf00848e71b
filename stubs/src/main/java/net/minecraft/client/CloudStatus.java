// Stand-in for Minecraft's CloudStatus option values (host type; not the real game).
package net.minecraft.client;

public enum CloudStatus {
	/**
	 * The game saves OFF as false and FANCY as true, so these saved names differ from the game's.
	 */
	OFF("off"),
	FAST("fast"),
	FANCY("fancy");

	private final String serializedName;

	CloudStatus(String serializedName) {
		this.serializedName = serializedName;
	}

	public String getSerializedName() {
		return serializedName;
	}
}
