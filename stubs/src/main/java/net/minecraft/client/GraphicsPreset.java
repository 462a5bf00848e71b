// Stand-in for Minecraft's GraphicsPreset option values (host type; not the real game).
package net.minecraft.client;

public enum GraphicsPreset {
	FAST("fast"),
	FANCY("fancy"),
	FABULOUS("fabulous"),
	CUSTOM("custom");

	private final String serializedName;

	GraphicsPreset(String serializedName) {
		this.serializedName = serializedName;
	}

	public String getSerializedName() {
		return serializedName;
	}
}
