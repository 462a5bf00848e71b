/*
 * Gives every ItemEntityRenderState its own ItemPhysics.Pose and exposes it through
 * ItemPhysicsAccess, so code that casts a render state to that interface reaches the pose.
 */
package com.tornemex.mixin;

import com.tornemex.features.ItemPhysics;
import com.tornemex.features.ItemPhysicsAccess;

import net.minecraft.client.renderer.entity.state.ItemEntityRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(ItemEntityRenderState.class)
public class ItemEntityRenderStateMixin implements ItemPhysicsAccess {

    /**
     * The pose is created once per render state and, being final, is never replaced.
     */
    @Unique
    private final ItemPhysics.Pose nova$physics = new ItemPhysics.Pose();

    @Override
    public ItemPhysics.Pose nova$getPhysicsPose() {
        return nova$physics;
    }
}
