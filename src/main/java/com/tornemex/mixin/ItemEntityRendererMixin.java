/*
 * Splits item physics over the renderer's two phases, with the render state as the only thing the
 * two hooks share. At the end of extractRenderState a pose is computed into the object reached
 * through ItemPhysicsAccess, or cleared when the feature is off. At the start of bobAndSpin an
 * active pose is applied and the vanilla method is cancelled.
 */
package com.tornemex.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.tornemex.features.FeatureConfig;
import com.tornemex.features.ItemPhysics;
import com.tornemex.features.ItemPhysicsAccess;

import net.minecraft.client.renderer.entity.ItemEntityRenderer;
import net.minecraft.client.renderer.entity.state.ItemEntityRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.item.ItemEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Item physics: the pose is computed when the render state is extracted and replaces the vanilla bob and spin when drawn.
 */
@Mixin(ItemEntityRenderer.class)
public class ItemEntityRendererMixin {

	/**
	 * TAIL, so the state already holds the ageInTicks and bobOffset that vanilla extraction filled
	 * in.
	 */
	@Inject(method = "extractRenderState", at = @At("TAIL"))
	private void nova$computePhysics(ItemEntity entity, ItemEntityRenderState state, float partialTick, CallbackInfo ci) {
		ItemPhysics.Pose pose = ((ItemPhysicsAccess) state).nova$getPhysicsPose();
		if (FeatureConfig.itemPhysics) {
			// 0.25 : half the height of the drawn item, so it rests on the ground.
			ItemPhysics.compute(pose, entity, state.ageInTicks, state.bobOffset, 0.25f);
		} else {
			// Cleared so that a pose computed while the feature was on is not applied after it is
			// turned off.
			pose.clear();
		}
	}

	@Inject(method = "bobAndSpin", at = @At("HEAD"), cancellable = true)
	private void nova$applyPhysics(ItemEntityRenderState state, PoseStack poseStack, CallbackInfo ci) {
		ItemPhysics.Pose pose = ((ItemPhysicsAccess) state).nova$getPhysicsPose();
		// An inactive pose leaves vanilla bob and spin untouched.
		if (!pose.active) return;
		poseStack.translate(0, pose.lift, 0);
		// JOML post-multiplies, so the item is rolled about Z first, then pitched about X, then
		// yawed about Y, all after the lift; pitch and roll are stored in degrees, and yaw arrives
		// already in radians.
		poseStack.last().pose().rotateY(ItemPhysics.yawRadians(pose)).rotateX(pose.pitch * Mth.DEG_TO_RAD)
				.rotateZ(pose.roll * Mth.DEG_TO_RAD);
		// Cancelling skips the vanilla bob and spin, so the two motions don't stack.
		ci.cancel();
	}
}
