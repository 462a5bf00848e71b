/*
 * Checks the rules behind the in-world features by setting static config fields directly and
 * reading the static results: FPS-boost levels and the boost curve, crosshair presets and colour,
 * item physics poses, fog distances, the auto-GG delay and chat mention highlighting. The tests
 * share static state in FeatureConfig, FpsBoostRuntime, FpsBoostConfig and CrosshairConfig, so
 * each test sets every flag it depends on before calling the code it checks. The fog test alone
 * loads classes through the class loader from NovaLauncher.bootstrap, so it reaches their fields
 * and methods by reflection on the classes that loader returns.
 */
package com.tornemex.features;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.impl.launch.NovaLauncher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the in-world jobs rest on. */
class FeatureRulesTest {
	@TempDir
	static Path dir;

	@BeforeAll
	static void gameDir() {
		// Runs once before any test, pointing the nova.gameDir property at the class's temporary
		// directory; it must be static because the @TempDir field it reads is static.
		System.setProperty("nova.gameDir", dir.toString());
	}

	@Test
	void fpsBoostLevelsAndCurve() {
		// applyFromBoost only applies levels while fpsBoost is on; at 50 it gives an entity
		// distance of 57, a 0.46 particle skip chance, simplified items, tight fog ending at 114
		// blocks and an entityAnimSkip of 3.
		FeatureConfig.fpsBoost = true;
		FpsBoostRuntime.applyFromBoost(50);
		assertEquals(List.of(57.0, 0.46f, true, true, 114.0f, 3), List.of(FpsBoostRuntime.entityMaxDist,
				FpsBoostRuntime.particleSkipChance, FpsBoostRuntime.simplifyItems, FpsBoostRuntime.tightFog,
				FpsBoostRuntime.fogEndBlocks, FpsBoostRuntime.entityAnimSkip));
		FpsBoostRuntime.applyFromBoost(95);
		assertEquals(List.of(16.0, 0.9f, 2, true), List.of(FpsBoostRuntime.entityMaxDist, FpsBoostRuntime.particleSkipChance,
				FpsBoostRuntime.entityAnimSkip, FpsBoostRuntime.lightenNovaHud));
		// With the flag off, the same boost of 95 leaves the runtime inactive and puts back an
		// entity distance of 128 and a fog end of 220.
		FeatureConfig.fpsBoost = false;
		FpsBoostRuntime.applyFromBoost(95);
		assertEquals(List.of(false, 128.0, 220f), List.of(FpsBoostRuntime.active, FpsBoostRuntime.entityMaxDist, FpsBoostRuntime.fogEndBlocks));

		// Checked before the mode becomes CUSTOM: an input of 10 gives a boost of 62.
		assertEquals(62, FpsBoostConfig.targetBoost(10));
		FpsBoostConfig.mode = FpsBoostConfig.Mode.CUSTOM;
		// The points are added unsorted and two share x = 40. Below the lowest x the boost is that
		// point's 100; 30 lies halfway from (20,100) to (40,40), giving 70; exactly 40 gives 40;
		// 50 is interpolated from (40,60) to (60,0), giving 30; past the last point, 200 gives its
		// 0.
		FpsBoostConfig.customCurve.clear();
		FpsBoostConfig.customCurve.addAll(List.of(new FpsBoostConfig.CurvePoint(60, 0), new FpsBoostConfig.CurvePoint(20, 100),
				new FpsBoostConfig.CurvePoint(40, 40), new FpsBoostConfig.CurvePoint(40, 60)));
		assertEquals(List.of(100, 70, 40, 30, 0), List.of(FpsBoostConfig.targetBoost(5), FpsBoostConfig.targetBoost(30),
				FpsBoostConfig.targetBoost(40), FpsBoostConfig.targetBoost(50), FpsBoostConfig.targetBoost(200)));
	}

	@Test
	void crosshairPresetsLightTheirCells() {
		List<String> counts = new ArrayList<>();
		for (CrosshairConfig.Preset preset : CrosshairConfig.Preset.values()) {
			CrosshairConfig.applyPreset(preset);
			int lit = 0;
			for (boolean[] row : CrosshairConfig.pixels) {
				for (boolean on : row) lit += on ? 1 : 0;
			}
			// The + suffix records whether cell [7][7] is lit, so the expected string also pins
			// that cell for every preset.
			counts.add(preset + "=" + lit + (CrosshairConfig.pixels[7][7] ? "+" : ""));
		}
		// CUSTOM keeps the last shape; a painted cell (in the grid) makes the preset CUSTOM.
		assertEquals("[CROSS=20, DOT=1+, CIRCLE=41+, PLUS_DOT=17+, T_SHAPE=18+, DIAMOND=21+, ARROW=12+, BOX=33+, CROSS_GAP=20, "
				+ "SMALL_CROSS=13+, CUSTOM=13+]", counts.toString());
		CrosshairConfig.applyPreset(CrosshairConfig.Preset.DOT);
		// Painting cells after a preset is applied is what turns the preset into CUSTOM.
		CrosshairConfig.setPixel(0, 0, true);
		CrosshairConfig.setPixel(15, 0, true);
		assertEquals(CrosshairConfig.Preset.CUSTOM, CrosshairConfig.preset);
		// resolveColor adds full alpha to the stored colour, so 0x00123456 comes back as
		// 0xFF123456 while hitColor is off; with hitColor on this test gets 0xFFFF6B6B instead.
		CrosshairConfig.color = 0x00123456;
		FeatureConfig.hitColor = false;
		assertEquals(0xFF123456, CrosshairConfig.resolveColor());
		FeatureConfig.hitColor = true;
		assertEquals(0xFFFF6B6B, CrosshairConfig.resolveColor());
	}

	@Test
	void itemPhysicsRestsSlidesTumblesAndFloats() {
		ItemPhysics.Pose pose = new ItemPhysics.Pose();
		ItemEntity item = new ItemEntity(UUID.randomUUID(), new ItemStack(Items.STONE, 1));
		item.setOnGround(true);
		// Resting on the ground the item lies at pitch 90 with a lift of 0.1075, a yaw within [0,
		// 360) and a roll within 7 either way.
		ItemPhysics.compute(pose, item, 10f, 1f, 0.25f);
		float restYaw = pose.yaw;
		assertEquals(List.of(true, true, 90f, 0.1075f), List.of(pose.active, pose.onGround, pose.pitch, pose.lift));
		assertTrue(restYaw >= 0 && restYaw < 360 && Math.abs(pose.roll) <= 7);
		// Sliding at 0.1 along z keeps the pitch at 90, turns the yaw on by 22.5 from its resting
		// value and raises the lift to 0.13.
		item.setDeltaMovement(new Vec3(0, 0, 0.1));
		ItemPhysics.compute(pose, item, 10f, 1f, 0.25f);
		assertEquals(List.of(90f, restYaw + 22.5f, 0.13f), List.of(pose.pitch, pose.yaw, pose.lift));

		item.setOnGround(false);
		item.setDeltaMovement(Vec3.ZERO);
		// In the air the pitch turns by 14 × 1.05 per step with no motion, and by 62 × 1.05 when
		// falling at -2.
		assertEquals(14f * 1.05f, pitchPerTick(pose, item), 1e-3);
		item.setDeltaMovement(new Vec3(0, -2, 0));
		assertEquals(62f * 1.05f, pitchPerTick(pose, item), 1e-3);
		// In water it never counts as grounded, and turns at 35%.
		item.setPos(0, 8, 0);
		item.setOnGround(true);
		// Moving through a level whose every block is water makes the item count as in water.
		item.move(new ClientLevel(0, 16, (x, y, z) -> Blocks.WATER.defaultBlockState()));
		item.setDeltaMovement(Vec3.ZERO);
		assertEquals(14f * 1.05f * 0.35f, pitchPerTick(pose, item), 1e-3);
		// The water lift stays within 0.041 of 0.25 + 0.08.
		assertTrue(!pose.onGround && pose.lift > 0.25f + 0.08f - 0.041f && pose.lift < 0.25f + 0.08f + 0.041f);
	}

	/**
	 * Returns the pitch change between a third argument of 0 and one of 1 with everything else
	 * unchanged, which is how much the current state turns the item per step.
	 */
	private static float pitchPerTick(ItemPhysics.Pose pose, ItemEntity item) {
		ItemPhysics.compute(pose, item, 0f, 1f, 0.25f);
		float before = pose.pitch;
		ItemPhysics.compute(pose, item, 1f, 1f, 0.25f);
		return pose.pitch - before;
	}

	@Test
	void fogCustomizerOnlyPushesOutAndBoostFogOnlyPullsInAndWins() throws Exception {
		ClassLoader loader = NovaLauncher.bootstrap("client");
		Class<?> features = Class.forName(FeatureConfig.class.getName(), true, loader);
		Class<?> boost = Class.forName(FpsBoostRuntime.class.getName(), true, loader);
		Object renderer = Class.forName("net.minecraft.client.renderer.fog.FogRenderer", true, loader).getConstructor().newInstance();
		features.getField("fogCustomizer").setBoolean(null, true);
		// At 12 chunks the render distance is 192 blocks: the render-distance fog starts at 0.9 ×
		// 192 = 172.8, and the customizer moves its end out to 220 and the environmental fog out
		// to 64-256.
		assertEquals("64.0-256.0 172.8-220.0", fog(renderer, 12));
		// At 32 chunks, 512 blocks, the start is 0.9 × 512 = 460.8 and the end is not pushed past
		// 512.
		assertEquals("128.0-512.0 460.8-512.0", fog(renderer, 32));
		features.getField("fpsBoost").setBoolean(null, true);
		boost.getMethod("applyFromBoost", int.class).invoke(null, 30);
		// A boost of 30 leaves the fog as the customizer set it; only 62 pulls it in, to an end of
		// 98.2.
		assertEquals("64.0-256.0 172.8-220.0", fog(renderer, 12));
		boost.getMethod("applyFromBoost", int.class).invoke(null, 62);
		assertEquals("44.2-98.2 39.3-98.2", fog(renderer, 12));
		// At 2 chunks, 32 blocks, the boost's 98-block fog would lie beyond the render distance,
		// so the fog stays at 28.8-32.0.
		assertEquals("8.0-32.0 28.8-32.0", fog(renderer, 2));
	}

	/**
	 * Invokes each public setupFog with only the chunk count and a 0 float set, the rest null, and
	 * formats the last result's four distances to one decimal; if no such method exists, data
	 * stays null and the next line throws.
	 */
	private static String fog(Object renderer, int chunks) throws Exception {
		Object data = null;
		for (var m : renderer.getClass().getMethods()) {
			if (m.getName().equals("setupFog")) data = m.invoke(renderer, null, chunks, null, 0f, null);
		}
		Class<?> c = data.getClass();
		return String.format("%.1f-%.1f %.1f-%.1f", c.getField("environmentalStart").getFloat(data), c.getField("environmentalEnd").getFloat(data),
				c.getField("renderDistanceStart").getFloat(data), c.getField("renderDistanceEnd").getFloat(data));
	}

	@Test
	void autoGgIsSentOnceAtLeast400MsAfterADeath() throws Exception {
		Minecraft mc = Minecraft.getInstance();
		ClientPacketListener connection = new ClientPacketListener(new Connection());
		mc.player = new LocalPlayer(new GameProfile(UUID.randomUUID(), "Steve"), connection);
		FeatureConfig.autoGG = false;
		// A death while autoGG is off must leave nothing pending; the check comes after a second
		// death, so it pins that exactly one gg results, not two.
		ChatFeatures.onPlayerDeath();
		FeatureConfig.autoGG = true;
		ChatFeatures.tick(mc);
		ChatFeatures.onPlayerDeath();
		// A tick right after the death sends nothing, because the message waits at least 400 ms.
		ChatFeatures.tick(mc);
		assertEquals(List.of(), connection.sentChat());
		// Sleeps 420 ms to pass the 400 ms delay; the second tick after it checks that the message
		// is not sent again.
		Thread.sleep(420);
		ChatFeatures.tick(mc);
		ChatFeatures.tick(mc);
		assertEquals(List.of("gg"), connection.sentChat());
	}

	@Test
	void mentionsOfThePlayerOrAnAtWordAreHighlighted() {
		Minecraft.getInstance().player = new LocalPlayer(new GameProfile(UUID.randomUUID(), "Steve"), null);
		FeatureConfig.chatMentions = true;
		// The player's name is matched in any case and inside a longer word, as in steven?, and a
		// word starting with @ also counts; each line keeps its text and gets colour 0xA29BFE in
		// bold.
		for (String line : List.of("hi STEVE", "steven?", "ping @all", "@x")) {
			Component out = ChatFeatures.maybeHighlight(Component.literal(line));
			assertEquals(List.of(line, 0xA29BFE, true), List.of(out.getString(), out.getStyle().getColor(), out.getStyle().isBold()));
		}
		// A short part of the name or an @ ending a word matches nothing, and the same Component
		// instance comes back.
		Component plain = Component.literal("hello Ste, mail me at x@");
		assertSame(plain, ChatFeatures.maybeHighlight(plain));
		FeatureConfig.chatMentions = false;
		Component mention = Component.literal("hi Steve");
		assertSame(mention, ChatFeatures.maybeHighlight(mention));
	}
}
