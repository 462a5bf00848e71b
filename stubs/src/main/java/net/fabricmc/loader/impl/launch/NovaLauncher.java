// Stand-in for the Fabric Loader's launcher (host program; not the real loader): reads fabric.mod.json,
// bootstraps real Mixin, loads the host stand-ins and the mod through a transforming class loader, calls the
// mod's entrypoint for the side, then runs the host stand-in's client game or dedicated server.
package net.fabricmc.loader.impl.launch;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class NovaLauncher {
	private static HostClassLoader gameLoader;

	private NovaLauncher() {
	}

	/** {@code client} or {@code server}; the rest of the arguments go to the host's main loop. */
	public static void main(String[] args) throws Throwable {
		String side = args.length > 0 ? args[0] : "client";
		String[] rest = args.length > 1 ? java.util.Arrays.copyOfRange(args, 1, args.length) : new String[0];
		try {
			launch(side, rest);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	public static void launch(String side, String[] args) throws Exception {
		ClassLoader loader = bootstrap(side);
		for (JsonObject mod : readMods(loader)) {
			JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
			// Only the side's entrypoints run; Fabric Loader also runs the main entrypoints first.
			JsonArray list = entrypoints == null ? null : entrypoints.getAsJsonArray(side);
			if (list == null) continue;
			for (JsonElement entry : list) {
				// Each entry must be a plain class name here; Fabric Loader also accepts objects
				// with an adapter and method or field references.
				Object initializer = Class.forName(entry.getAsString(), true, loader).getDeclaredConstructor().newInstance();
				String method = side.equals("client") ? "onInitializeClient" : "onInitializeServer";
				initializer.getClass().getMethod(method).invoke(initializer);
			}
		}
		String host = side.equals("client") ? "net.minecraft.client.main.Main" : "net.minecraft.server.dedicated.DedicatedServer";
		Class.forName(host, true, loader).getMethod("run", String[].class).invoke(null, (Object) args);
	}

	/** Sets up the run directory, Mixin and the game class loader once per JVM, and returns the loader. */
	public static synchronized ClassLoader bootstrap(String side) throws Exception {
		if (gameLoader != null) return gameLoader;
		Path gameDir = Paths.get(System.getProperty("nova.gameDir", System.getProperty("user.dir"))).toAbsolutePath();
		Files.createDirectories(gameDir.resolve("config"));
		System.setProperty("nova.gameDir", gameDir.toString());

		List<URL> urls = new ArrayList<>();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			if (!entry.isEmpty()) urls.add(Paths.get(entry).toUri().toURL());
		}
		gameLoader = new HostClassLoader(urls.toArray(new URL[0]), NovaLauncher.class.getClassLoader());
		Thread.currentThread().setContextClassLoader(gameLoader);

		MixinBootstrap.init();
		MixinEnvironment.getDefaultEnvironment().setSide(side.equals("client")
				? MixinEnvironment.Side.CLIENT : MixinEnvironment.Side.SERVER);
		for (JsonObject mod : readMods(gameLoader)) {
			JsonArray mixins = mod.getAsJsonArray("mixins");
			if (mixins == null) continue;
			for (JsonElement config : mixins) {
				// An object's environment key is ignored here, so the config applies on both
				// sides, unlike Fabric Loader.
				Mixins.addConfiguration(config.isJsonObject()
						? config.getAsJsonObject().get("config").getAsString() : config.getAsString());
			}
		}
		HostMixinService service = HostMixinService.instance();
		service.enterDefaultPhase();
		gameLoader.setTransformer(service.transformer());
		return gameLoader;
	}

	static HostClassLoader gameLoader() {
		return gameLoader;
	}

	private static List<JsonObject> readMods(ClassLoader loader) throws Exception {
		List<JsonObject> mods = new ArrayList<>();
		Enumeration<URL> found = loader.getResources("fabric.mod.json");
		while (found.hasMoreElements()) {
			try (Reader in = new InputStreamReader(found.nextElement().openStream(), StandardCharsets.UTF_8)) {
				mods.add(JsonParser.parseReader(in).getAsJsonObject());
			}
		}
		return mods;
	}
}
