// Stand-in for Minecraft's ItemEntityRenderer: draws a dropped item as one upright quad (host type; not the real game).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.state.ItemEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class ItemEntityRenderer {
	public void extractRenderState(ItemEntity entity, ItemEntityRenderState state, float partialTick) {
		// Takes the current position, where the game interpolates between the last and current
		// position by partialTick.
		state.x = entity.getX();
		state.y = entity.getY();
		state.z = entity.getZ();
		state.ageInTicks = entity.tickCount + partialTick;
		state.bobOffset = entity.bobOffs;
		state.item = BuiltInRegistries.ITEM.getKey(entity.getItem().getItem());
	}

	/** Draws the item's half-block quad, placed by {@link #bobAndSpin}, relative to the camera. */
	public void submit(ItemEntityRenderState state, PoseStack poseStack, MultiBufferSource buffers, Vec3 camera) {
		// Always one quad, where the game renders the item's model, with several copies for larger
		// stacks.
		poseStack.pushPose();
		poseStack.translate(state.x - camera.x, state.y - camera.y, state.z - camera.z);
		bobAndSpin(state, poseStack);
		Matrix4f pose = poseStack.last().pose();
		VertexConsumer consumer = buffers.getBuffer(RenderTypes.itemEntityTranslucentCull(state.item));
		consumer.addVertex(pose, -0.25f, -0.25f, 0f).setUv(0f, 1f).setNormal(0f, 0f, 1f);
		consumer.addVertex(pose, 0.25f, -0.25f, 0f).setUv(1f, 1f).setNormal(0f, 0f, 1f);
		consumer.addVertex(pose, 0.25f, 0.25f, 0f).setUv(1f, 0f).setNormal(0f, 0f, 1f);
		consumer.addVertex(pose, -0.25f, 0.25f, 0f).setUv(0f, 0f).setNormal(0f, 0f, 1f);
		pose.transformDirection(state.facing.set(0f, 0f, 1f)).normalize();
		poseStack.popPose();
	}

	/** The vanilla motion: the item floats a little over the ground, bobbing, and spins about the vertical. */
	protected void bobAndSpin(ItemEntityRenderState state, PoseStack poseStack) {
		poseStack.translate(0, 0.35 + Mth.sin(state.ageInTicks / 10.0f + state.bobOffset) * 0.1f, 0);
		poseStack.last().pose().rotateY(state.ageInTicks / 20.0f + state.bobOffset);
	}
}
