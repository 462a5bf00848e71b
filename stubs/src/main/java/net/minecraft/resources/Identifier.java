// Stand-in for Minecraft's Identifier (host type; not the real game).
package net.minecraft.resources;

/** A namespaced id, printed as "namespace:path". */
public final class Identifier {
	private static final String DEFAULT_NAMESPACE = "minecraft";

	private final String namespace;
	private final String path;

	private Identifier(String namespace, String path) {
		if (!isValid(namespace, false)) {
			// Invalid ids raise IllegalArgumentException, while the game raises its own exception
			// type here.
			throw new IllegalArgumentException("Invalid namespace in identifier: " + namespace + ":" + path);
		}
		if (!isValid(path, true)) {
			throw new IllegalArgumentException("Invalid path in identifier: " + namespace + ":" + path);
		}
		this.namespace = namespace;
		this.path = path;
	}

	public static Identifier fromNamespaceAndPath(String namespace, String path) {
		return new Identifier(namespace, path);
	}

	public static Identifier withDefaultNamespace(String path) {
		return new Identifier(DEFAULT_NAMESPACE, path);
	}

	/** "ns:path", or just "path" for the default namespace. */
	public static Identifier parse(String id) {
		int colon = id.indexOf(':');
		if (colon < 0) {
			return withDefaultNamespace(id);
		}
		String namespace = colon == 0 ? DEFAULT_NAMESPACE : id.substring(0, colon);
		return new Identifier(namespace, id.substring(colon + 1));
	}

	public String getPath() {
		return path;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Identifier other && namespace.equals(other.namespace) && path.equals(other.path);
	}

	@Override
	public int hashCode() {
		return 31 * namespace.hashCode() + path.hashCode();
	}

	@Override
	public String toString() {
		return namespace + ":" + path;
	}

	private static boolean isValid(String s, boolean allowSlash) {
		if (s == null || s.isEmpty()) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			boolean ok = (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_' || c == '-' || c == '.'
					|| (allowSlash && c == '/');
			if (!ok) {
				return false;
			}
		}
		return true;
	}
}
