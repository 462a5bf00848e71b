/*
 * Computes a per-frame render pose for a dropped item, writing degrees and a vertical lift into a
 * caller-owned, reusable Pose. compute chooses one of three cases: lying still on the ground,
 * sliding on the ground, or tumbling in air or water. The choice is driven by ground contact and
 * motion speed. yawRadians converts the stored yaw for rotation calls that take radians.
 */
package com.tornemex.features;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.Vec3;

public final class ItemPhysics {
    private ItemPhysics() {
    }

    public static final class Pose {
        public boolean active;
        public boolean onGround;
        public float lift;
        public float pitch;
        public float yaw;
        public float roll;

        /**
         * Resets every field so a reused Pose reads as inactive until compute fills it again.
         */
        public void clear() {
            active = false;
            onGround = false;
            lift = 0f;
            roll = 0f;
            yaw = 0f;
            pitch = 0f;
        }
    }

    public static void compute(Pose out, ItemEntity entity, float ageInTicks, float bobOffset, float modelLift) {
        out.active = true;
        // An item in water never counts as grounded, so submerged items take the tumbling branch.
        out.onGround = entity.onGround() && !entity.isInWater();
        // per-item pseudo-random seeds in [0, 1) derived from the bob offset
        float seed0 = frac(bobOffset * 0.3183099f);
        // Each seed uses a different multiplier and offset, so one bobOffset gives three
        // unrelated-looking values.
        float seed1 = frac(bobOffset * 1.6180339f + 0.17f);
        float seed2 = frac(bobOffset * 2.3999631f + 0.41f);

        Vec3 motion = entity.getDeltaMovement();
        float horiz = (float) Math.sqrt(motion.x * motion.x + motion.z * motion.z);
        // Speed adds the horizontal magnitude to the absolute vertical motion. For motion (0.01,
        // 0, 0.01), speed is about 0.014, which is below 0.02, so the item counts as still.
        float speed = horiz + Math.abs((float) motion.y);
        boolean moving = speed > 0.02f;

        if (out.onGround && !moving) {
            // A pitch of 90 lays the item flat. The seed gives each item its own fixed heading,
            // and roll stays within ±7 degrees.
            out.pitch = 90f;
            out.yaw = seed0 * 360f;
            out.roll = (seed1 - 0.5f) * 14f;
            out.lift = modelLift * 0.35f + 0.02f;
        } else if (out.onGround) {
            out.pitch = 90f;
            // The travel heading, converted from radians to degrees, is blended in at a quarter
            // weight.
            out.yaw = seed0 * 360f + (float) (Math.atan2(motion.z, motion.x) * 57.2957763671875) * 0.25f;
            out.roll = (seed1 - 0.5f) * 10f;
            out.lift = modelLift * 0.40f + 0.03f;
        } else {
            // The spin rate ranges from 14 to 62 degrees per tick. A speed of 0.5 gives
            // 14+27.5=41.5.
            float tumble = 14f + Mth.clamp(speed * 55f, 0f, 48f);
            // These angles grow with age and are not wrapped to 360.
            out.yaw = ageInTicks * (tumble * 0.85f) + seed0 * 360f;
            out.pitch = ageInTicks * (tumble * 1.05f) + seed1 * 180f;
            out.roll = ageInTicks * (tumble * 0.65f) + seed2 * 90f;
            float fallBob = Mth.sin(ageInTicks * 0.12f + bobOffset) * 0.03f;
            out.lift = modelLift + 0.06f + fallBob;
            if (entity.isInWater()) {
                // The 0.35 damping scales the seed offsets too. In water, lift is replaced by a
                // slower, taller bob.
                out.yaw *= 0.35f;
                out.pitch *= 0.35f;
                out.roll *= 0.35f;
                out.lift = modelLift + 0.08f + Mth.sin(ageInTicks * 0.08f + bobOffset) * 0.04f;
            }
        }
    }

    public static float yawRadians(Pose pose) {
        return pose.yaw * Mth.DEG_TO_RAD;
    }

    /**
     * Returns a value in [0, 1) even for negative input; for example, frac(-0.25) is 0.75.
     */
    private static float frac(float v) {
        return v - Mth.floor(v);
    }
}
