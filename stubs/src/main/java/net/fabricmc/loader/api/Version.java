// Stand-in for Fabric Loader's Version (host type; not the real loader).
package net.fabricmc.loader.api;

/**
 * Fabric Loader's Version is also Comparable.
 */
public interface Version {
	String getFriendlyString();
}
