// Stand-in for Fabric Loader's ModContainer (host type; not the real loader).
package net.fabricmc.loader.api;

import net.fabricmc.loader.api.metadata.ModMetadata;

/**
 * Fabric Loader's ModContainer has many more methods.
 */
public interface ModContainer {
	ModMetadata getMetadata();
}
