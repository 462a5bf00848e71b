// Stand-in for Minecraft's Options, the client's settings (host type; not the real game).
package net.minecraft.client;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ParticleStatus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Options {
	private static final Logger LOGGER = LoggerFactory.getLogger("Options");
	// GLFW key and mouse button codes of the vanilla defaults.
	private static final int KEY_W = 87, KEY_A = 65, KEY_S = 83, KEY_D = 68, KEY_SPACE = 32;
	private static final int KEY_LEFT_SHIFT = 340, KEY_LEFT_CONTROL = 341, KEY_F5 = 294;
	private static final int MOUSE_LEFT = 0, MOUSE_RIGHT = 1;

	private static final KeyMapping.Category MOVEMENT = new KeyMapping.Category(Identifier.withDefaultNamespace("movement"));
	private static final KeyMapping.Category GAMEPLAY = new KeyMapping.Category(Identifier.withDefaultNamespace("gameplay"));
	private static final KeyMapping.Category MISC = new KeyMapping.Category(Identifier.withDefaultNamespace("misc"));

	public final KeyMapping keyUp = new KeyMapping("key.forward", InputConstants.Type.KEYSYM, KEY_W, MOVEMENT);
	public final KeyMapping keyLeft = new KeyMapping("key.left", InputConstants.Type.KEYSYM, KEY_A, MOVEMENT);
	public final KeyMapping keyDown = new KeyMapping("key.back", InputConstants.Type.KEYSYM, KEY_S, MOVEMENT);
	public final KeyMapping keyRight = new KeyMapping("key.right", InputConstants.Type.KEYSYM, KEY_D, MOVEMENT);
	public final KeyMapping keyJump = new KeyMapping("key.jump", InputConstants.Type.KEYSYM, KEY_SPACE, MOVEMENT);
	public final KeyMapping keyShift = new KeyMapping("key.sneak", InputConstants.Type.KEYSYM, KEY_LEFT_SHIFT, MOVEMENT);
	public final KeyMapping keySprint = new KeyMapping("key.sprint", InputConstants.Type.KEYSYM, KEY_LEFT_CONTROL, MOVEMENT);
	public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, MOUSE_LEFT, GAMEPLAY);
	public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, MOUSE_RIGHT, GAMEPLAY);
	public final KeyMapping keyTogglePerspective = new KeyMapping("key.togglePerspective", InputConstants.Type.KEYSYM, KEY_F5, MISC);
	private final KeyMapping[] vanillaKeyMappings = {keyAttack, keyUse, keyUp, keyLeft, keyDown, keyRight, keyJump,
			keyShift, keySprint, keyTogglePerspective};
	/** The vanilla mappings followed by the ones mods registered. */
	public KeyMapping[] keyMappings;

	public boolean hideGui;
	private CameraType cameraType = CameraType.FIRST_PERSON;

	private final OptionInstance<Integer> renderDistance = new OptionInstance<>("renderDistance", 12);
	private final OptionInstance<Integer> simulationDistance = new OptionInstance<>("simulationDistance", 12);
	private final OptionInstance<Double> entityDistanceScaling = new OptionInstance<>("entityDistanceScaling", 1.0);
	private final OptionInstance<GraphicsPreset> graphicsPreset = new OptionInstance<>("graphicsPreset", GraphicsPreset.FANCY);
	private final OptionInstance<CloudStatus> cloudStatus = new OptionInstance<>("renderClouds", CloudStatus.FANCY);
	private final OptionInstance<ParticleStatus> particles = new OptionInstance<>("particles", ParticleStatus.ALL);
	private final OptionInstance<Boolean> ambientOcclusion = new OptionInstance<>("ao", true);
	private final OptionInstance<Boolean> entityShadows = new OptionInstance<>("entityShadows", true);
	private final OptionInstance<Integer> biomeBlendRadius = new OptionInstance<>("biomeBlendRadius", 2);
	private final OptionInstance<Integer> mipmapLevels = new OptionInstance<>("mipmapLevels", 4);
	private final OptionInstance<Boolean> cutoutLeaves = new OptionInstance<>("cutoutLeaves", true);
	private final OptionInstance<Boolean> vignette = new OptionInstance<>("vignette", true);
	private final OptionInstance<Boolean> improvedTransparency = new OptionInstance<>("improvedTransparency", false);
	private final OptionInstance<Integer> weatherRadius = new OptionInstance<>("weatherRadius", 10);
	private final OptionInstance<Integer> cloudRange = new OptionInstance<>("cloudRange", 128);
	private final OptionInstance<Double> screenEffectScale = new OptionInstance<>("screenEffectScale", 1.0);
	private final OptionInstance<Boolean> bobView = new OptionInstance<>("bobView", true);
	private final OptionInstance<Double> chunkSectionFadeInTime = new OptionInstance<>("chunkSectionFadeInTime", 0.75);
	private final OptionInstance<Boolean> enableVsync = new OptionInstance<>("enableVsync", true);
	private final OptionInstance<Integer> framerateLimit = new OptionInstance<>("maxFps", 120);
	private final OptionInstance<Integer> fov = new OptionInstance<>("fov", 70);
	private final List<OptionInstance<?>> all = List.of(renderDistance, simulationDistance, entityDistanceScaling,
			graphicsPreset, cloudStatus, particles, ambientOcclusion, entityShadows, biomeBlendRadius, mipmapLevels,
			cutoutLeaves, vignette, improvedTransparency, weatherRadius, cloudRange, screenEffectScale, bobView,
			chunkSectionFadeInTime, enableVsync, framerateLimit, fov);

	public Options() {
		refreshKeyMappings();
		load();
	}

	/** Reads the keys kept in {@code options.txt} ({@code key_NAME:KEY} lines), then rebuilds the key table. */
	private void load() {
		Path file = FabricLoader.getInstance().getGameDir().resolve("options.txt");
		try {
			List<String> lines = Files.isRegularFile(file) ? Files.readAllLines(file, StandardCharsets.UTF_8) : List.of();
			// Only the key_ lines are read back here, so the other options that save writes return
			// to their defaults on the next start; the game reads them all back.
			for (KeyMapping km : keyMappings) {
				for (String line : lines) {
					if (line.startsWith("key_" + km.getName() + ":")) {
						km.setKey(InputConstants.getKey(line.substring(line.indexOf(':') + 1)));
					}
				}
			}
		} catch (IOException e) {
			LOGGER.error("Failed to load options from {}", file, e);
		}
		KeyMapping.resetMapping();
	}

	/** Rebuilds keyMappings from the vanilla mappings and the mods' registered ones. */
	public void refreshKeyMappings() {
		List<KeyMapping> list = new ArrayList<>(List.of(vanillaKeyMappings));
		for (KeyMapping km : KeyMappingHelper.registered()) list.add(km);
		keyMappings = list.toArray(new KeyMapping[0]);
	}

	public CameraType getCameraType() {
		return cameraType;
	}

	public void setCameraType(CameraType cameraType) {
		this.cameraType = cameraType;
	}

	public OptionInstance<Integer> renderDistance() {
		return renderDistance;
	}

	public OptionInstance<Integer> simulationDistance() {
		return simulationDistance;
	}

	public OptionInstance<Double> entityDistanceScaling() {
		return entityDistanceScaling;
	}

	public OptionInstance<GraphicsPreset> graphicsPreset() {
		return graphicsPreset;
	}

	public OptionInstance<CloudStatus> cloudStatus() {
		return cloudStatus;
	}

	public OptionInstance<ParticleStatus> particles() {
		return particles;
	}

	public OptionInstance<Boolean> ambientOcclusion() {
		return ambientOcclusion;
	}

	public OptionInstance<Boolean> entityShadows() {
		return entityShadows;
	}

	public OptionInstance<Integer> biomeBlendRadius() {
		return biomeBlendRadius;
	}

	public OptionInstance<Integer> mipmapLevels() {
		return mipmapLevels;
	}

	public OptionInstance<Boolean> cutoutLeaves() {
		return cutoutLeaves;
	}

	public OptionInstance<Boolean> vignette() {
		return vignette;
	}

	public OptionInstance<Boolean> improvedTransparency() {
		return improvedTransparency;
	}

	public OptionInstance<Integer> weatherRadius() {
		return weatherRadius;
	}

	public OptionInstance<Integer> cloudRange() {
		return cloudRange;
	}

	public OptionInstance<Double> screenEffectScale() {
		return screenEffectScale;
	}

	public OptionInstance<Boolean> bobView() {
		return bobView;
	}

	public OptionInstance<Double> chunkSectionFadeInTime() {
		return chunkSectionFadeInTime;
	}

	public OptionInstance<Boolean> enableVsync() {
		return enableVsync;
	}

	public OptionInstance<Integer> framerateLimit() {
		return framerateLimit;
	}

	public OptionInstance<Integer> fov() {
		return fov;
	}

	/**
	 * Sets the preset and the options it stands for: FAST turns the costly ones off, FANCY turns them
	 * on, FABULOUS adds improved transparency. CUSTOM keeps the options as they are.
	 */
	public void applyGraphicsPreset(GraphicsPreset preset) {
		graphicsPreset.set(preset);
		if (preset == GraphicsPreset.CUSTOM) return;
		boolean fancy = preset != GraphicsPreset.FAST;
		cloudStatus.set(fancy ? CloudStatus.FANCY : CloudStatus.FAST);
		ambientOcclusion.set(fancy);
		entityShadows.set(fancy);
		cutoutLeaves.set(fancy);
		improvedTransparency.set(preset == GraphicsPreset.FABULOUS);
		weatherRadius.set(fancy ? 10 : 5);
		biomeBlendRadius.set(fancy ? 2 : 0);
	}

	/** Writes {@code options.txt} in the game dir, one {@code key:value} a line, then each mapping's key. */
	public void save() {
		StringBuilder out = new StringBuilder();
		for (OptionInstance<?> option : all) {
			out.append(option.key()).append(':').append(text(option.get())).append('\n');
		}
		for (KeyMapping km : keyMappings) {
			out.append("key_").append(km.getName()).append(':').append(km.getKey().getName()).append('\n');
		}
		Path file = FabricLoader.getInstance().getGameDir().resolve("options.txt");
		try {
			Files.writeString(file, out, StandardCharsets.UTF_8);
		} catch (IOException e) {
			LOGGER.error("Failed to save options to {}", file, e);
		}
	}

	private static String text(Object value) {
		if (value instanceof CloudStatus c) return c.getSerializedName();
		if (value instanceof GraphicsPreset g) return g.getSerializedName();
		if (value instanceof Enum<?> e) return e.name().toLowerCase(Locale.ROOT);
		return String.valueOf(value);
	}
}
