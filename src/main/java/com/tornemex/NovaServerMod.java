/*
 * On a dedicated server, registers the cape payload codec first, then the server receiver that
 * remembers and relays capes.
 */
package com.tornemex;

import com.tornemex.cosmetics.CapeNetworking;
import com.tornemex.cosmetics.CapeNetworkingServer;

import net.fabricmc.api.DedicatedServerModInitializer;

public class NovaServerMod implements DedicatedServerModInitializer {

	@Override
	public void onInitializeServer() {
		CapeNetworking.registerPayloadTypes();
		CapeNetworkingServer.register();
		NovaConstants.LOGGER.info("Nova cape sync server active");
	}
}
