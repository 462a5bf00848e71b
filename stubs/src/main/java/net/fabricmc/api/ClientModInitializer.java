// Stand-in for Fabric Loader's ClientModInitializer (host type; not the real loader).
package net.fabricmc.api;

public interface ClientModInitializer {
	void onInitializeClient();
}
