// Stand-in for Fabric Loader's DedicatedServerModInitializer (host type; not the real loader).
package net.fabricmc.api;

public interface DedicatedServerModInitializer {
	void onInitializeServer();
}
