// Stand-in for the Fabric Loader's game class loader (host program): loads the host stand-ins and the mod
// child-first and passes every class's bytes through the Mixin transformer.
package net.fabricmc.loader.impl.launch;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

final class HostClassLoader extends URLClassLoader {
	private static final String[] PARENT_FIRST = {"java.", "javax.", "jdk.", "sun.", "org.spongepowered.",
			"org.objectweb.asm.", "org.slf4j.", "net.fabricmc.loader.impl.launch."};

	static {
		registerAsParallelCapable();
	}

	private IMixinTransformer transformer;

	HostClassLoader(URL[] urls, ClassLoader parent) {
		super("nova-game", urls, parent);
	}

	void setTransformer(IMixinTransformer transformer) {
		this.transformer = transformer;
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		for (String prefix : PARENT_FIRST) {
			if (name.startsWith(prefix)) return super.loadClass(name, resolve);
		}
		synchronized (getClassLoadingLock(name)) {
			Class<?> c = findLoadedClass(name);
			if (c == null) {
				byte[] bytes = rawBytes(name);
				if (bytes == null) return super.loadClass(name, resolve);
				if (transformer != null) bytes = transformer.transformClassBytes(name, name, bytes);
				c = defineClass(name, bytes, 0, bytes.length);
			}
			if (resolve) resolveClass(c);
			return c;
		}
	}

	/** Resources of the class path once each (the parent holds the same class path). */
	@Override
	public Enumeration<URL> getResources(String name) throws IOException {
		Enumeration<URL> own = findResources(name);
		return own.hasMoreElements() ? own : super.getResources(name);
	}

	/** The class's bytes as they are on the class path, before any transformation; null if absent. */
	byte[] rawBytes(String name) throws ClassNotFoundException {
		URL url = findResource(name.replace('.', '/') + ".class");
		if (url == null) return null;
		try (InputStream in = url.openStream()) {
			return in.readAllBytes();
		} catch (IOException e) {
			throw new ClassNotFoundException(name, e);
		}
	}
}
