/*
 * Declares one accessor that lets implementing objects hand out their ItemPhysics pose.
 */
package com.tornemex.features;

public interface ItemPhysicsAccess {
    ItemPhysics.Pose nova$getPhysicsPose();
}
