// Stand-in for Fabric Loader's ModMetadata (host type; not the real loader).
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

/**
 * Fabric Loader's ModMetadata has many more methods.
 */
public interface ModMetadata {
	String getId();

	Version getVersion();
}
