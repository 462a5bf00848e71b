/*
 * Keeps a 14 by 22 grid of particles in player-local space, with current and previous positions,
 * so velocity is their difference. Each tick derives a smoothed wind value from the player's speed
 * and facing. It moves every unpinned particle toward a waving rest pose shaped by that wind, then
 * runs twelve constraint passes, each ending by re-pinning the top row and clamping to a box.
 * Callers read positions through x, y and z; reset rebuilds the flat hanging pose.
 */
package com.tornemex.cosmetics;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Verlet particle cloth for the cape, driven by the player's movement.
 * The top row is pinned to the shoulders.
 */
public final class CapePhysicsSimulator {
	public static final int COLS = 14;
	public static final int ROWS = 22;

	private static final float CAPE_H = 0.6f;
	/** Half-width of the cape. */
	private static final float HALF_W = 0.28f;

	/**
	 * Neighbour spacing is 0.56 / 13 ≈ 0.0431 across and 0.6 / 21 ≈ 0.0286 down, so a relaxed grid
	 * spans the full cape.
	 */
	private static final float SEG_W = (HALF_W * 2f) / (COLS - 1);
	private static final float SEG_H = CAPE_H / (ROWS - 1);
	/**
	 * Rest length of the shear links between diagonal neighbours, about sqrt(0.0431² + 0.0286²) ≈
	 * 0.0517.
	 */
	private static final float DIAG = Mth.sqrt(SEG_W * SEG_W + SEG_H * SEG_H);
	/**
	 * Base z offset of the cloth, 0.15; clamp never lets an unpinned particle sit closer than
	 * this.
	 */
	private static final float BODY = 0.05f + 0.1f;

	private static final int SOLVE = 12;

	private final float[] px = new float[COLS * ROWS];
	private final float[] py = new float[COLS * ROWS];
	private final float[] pz = new float[COLS * ROWS];
	private final float[] ox = new float[COLS * ROWS];
	private final float[] oy = new float[COLS * ROWS];
	private final float[] oz = new float[COLS * ROWS];
	private final boolean[] pin = new boolean[COLS * ROWS];

	private boolean ready;
	private float windS;
	private float waveT;

	/**
	 * Row-major layout: (c, r) maps to c + r * 14, so row 0 occupies indices 0 to 13, and clamp
	 * recovers the row as k / COLS.
	 */
	private static int index(int c, int r) {
		return c + r * COLS;
	}

	public void reset() {
		ready = false;
		windS = 0f;
		waveT = 0f;
		for (int r = 0; r < ROWS; r++) {
			for (int c = 0; c < COLS; c++) {
				int k = index(c, r);
				float x = Mth.lerp(c / (float) (COLS - 1), -HALF_W, HALF_W);
				float rowT = r / (float) (ROWS - 1);
				px[k] = x;
				py[k] = -SEG_H * r;
				// Lower rows start slightly further out, up to 0.05 extra at the bottom row.
				pz[k] = BODY + rowT * 0.05f;
				// Old positions match current ones, so the first tick starts with zero velocity.
				ox[k] = px[k];
				oy[k] = py[k];
				oz[k] = pz[k];
				// Only row 0 is pinned; integration and clamp skip it, and pinTop rewrites it in
				// every solver pass.
				pin[k] = r == 0;
			}
		}
		ready = true;
	}

	public void tick(Player player) {
		if (!ready) {
			reset();
		}

		float yaw = player.getYRot() * Mth.DEG_TO_RAD;
		float lx = -Mth.sin(yaw);
		float lz = Mth.cos(yaw);
		Vec3 vel = player.getDeltaMovement();
		float horiz = (float) Math.sqrt(vel.x * vel.x + vel.z * vel.z);
		float forward = (float) (vel.x * lx + vel.z * lz);
		boolean sprint = player.isSprinting();

		// Example: walking straight ahead at 0.1 per tick gives 0.1 * 2.4 + 0.1 = 0.34. Sprinting
		// raises that to 0.34 * 1.2 + 0.2 = 0.608, and being airborne then scales it by 0.8.
		// Backward motion counts only through horiz.
		float windT = Mth.clamp(Math.max(0f, forward) * 2.4f + horiz * 1.0f, 0f, 1f);
		if (sprint) {
			windT = Mth.clamp(windT * 1.2f + 0.2f, 0f, 1f);
		}
		if (!player.onGround()) {
			windT *= 0.8f;
		}
		// windS moves 20% of the way toward the target each tick, so gusts build and fade over
		// several ticks; the wave phase advances faster in stronger wind.
		windS += (windT - windS) * 0.2f;
		waveT += 0.2f + windS * 0.55f;

		float step = Mth.sin(player.walkAnimation.position() * 0.6662f) * player.walkAnimation.speed();

		for (int r = 0; r < ROWS; r++) {
			float rowT = r / (float) (ROWS - 1);
			// lag rises from 0 at the top row to 1 at the bottom, so lift, waves and flare mostly
			// affect the lower cape.
			float lag = (float) Math.pow(rowT, 1.4);

			for (int c = 0; c < COLS; c++) {
				int k = index(c, r);
				if (pin[k]) {
					continue;
				}

				float colT = c / (float) (COLS - 1);
				float edge = Mth.abs(colT - 0.5f) * 2f;

				// Verlet velocity with 9% damping, taken before the old position is overwritten
				// with the current one.
				float vx = (px[k] - ox[k]) * 0.91f;
				float vy = (py[k] - oy[k]) * 0.91f;
				float vz = (pz[k] - oz[k]) * 0.91f;
				ox[k] = px[k];
				oy[k] = py[k];
				oz[k] = pz[k];

				// At full wind the bottom row's rest height drops to 40% of its hanging length,
				// lifting the cape, while restZ pushes it away from the body.
				float hang = 1f - windS * 0.6f * lag;
				float restY = -SEG_H * r * hang;
				float restZ = BODY + windS * (0.2f + lag * 0.95f) + edge * windS * lag * 0.08f;

				float wave1 = Mth.sin(waveT + rowT * 4.0f + colT * 2.2f);
				float wave2 = Mth.sin(waveT * 1.65f + rowT * 6.2f - colT * 2.5f);
				float wave3 = Mth.sin(waveT * 0.5f + rowT * 2.1f);
				float amp = (0.12f + windS * 0.9f) * lag;
				float side = wave1 * amp * 0.05f + wave2 * amp * edge * 0.035f + step * windS * lag * edge * 0.03f;
				float depth = wave1 * amp * 0.1f + wave3 * amp * 0.05f + Math.abs(step) * windS * lag * 0.04f;

				// Spring toward the rest pose: each tick adds 12% to 19% of the remaining gap to
				// the velocity, depending on wind.
				float pull = 0.12f + windS * 0.07f;
				float restX = Mth.lerp(colT, -HALF_W, HALF_W) + side;
				vx += (restX - px[k]) * pull;
				vy += (restY - py[k]) * pull;
				vz += (restZ + depth - pz[k]) * pull;

				// Gravity weakens as the wind rises, down to 35% of its still-air pull at full
				// wind.
				vy -= (1f - windS * 0.65f) * 0.012f;
				float drag = 0.96f - windS * 0.04f;
				vx *= drag;
				vy *= drag;
				vz *= drag;

				px[k] += vx;
				py[k] += vy;
				pz[k] += vz;
			}
		}

		// Each pass applies horizontal links, then vertical links, both diagonals, and two-row
		// bend links, each softer than the last. Re-pinning and clamping close every pass, so the
		// next pass starts from a fixed top row inside the bounds.
		for (int n = 0; n < SOLVE; n++) {
			for (int r = 0; r < ROWS; r++) {
				for (int c = 0; c < COLS - 1; c++) {
					constrain(index(c, r), index(c + 1, r), SEG_W, 0.93f);
				}
			}
			for (int r = 0; r < ROWS - 1; r++) {
				for (int c = 0; c < COLS; c++) {
					constrain(index(c, r), index(c, r + 1), SEG_H, 0.88f);
				}
			}
			for (int r = 0; r < ROWS - 1; r++) {
				for (int c = 0; c < COLS - 1; c++) {
					constrain(index(c, r), index(c + 1, r + 1), DIAG, 0.36f);
					constrain(index(c + 1, r), index(c, r + 1), DIAG, 0.36f);
				}
			}
			for (int r = 0; r < ROWS - 2; r++) {
				for (int c = 0; c < COLS; c++) {
					constrain(index(c, r), index(c, r + 2), SEG_H * 2f, 0.15f);
				}
			}
			pinTop();
			clamp();
		}
	}

	public void simulate(Player player, float tickDelta) {
		tick(player);
	}

	/**
	 * Puts row 0 back on the shoulder line, with the edges bowed 0.02 further out. Matching the
	 * old positions to the current ones gives the row zero velocity.
	 */
	private void pinTop() {
		for (int c = 0; c < COLS; c++) {
			int k = index(c, 0);
			float x = Mth.lerp(c / (float) (COLS - 1), -HALF_W, HALF_W);
			float edge = Mth.abs(c / (float) (COLS - 1) - 0.5f) * 2f;
			px[k] = x;
			py[k] = 0;
			pz[k] = BODY + edge * 0.02f;
			ox[k] = px[k];
			oy[k] = py[k];
			oz[k] = pz[k];
		}
	}

	/**
	 * Bounds for unpinned particles: z from 0.15 plus up to 0.04 by row, to 1.3; y from -0.69 to
	 * 0.06; x within ±0.38.
	 */
	private void clamp() {
		for (int k = 0; k < COLS * ROWS; k++) {
			if (pin[k]) {
				continue;
			}
			int r = k / COLS;
			float rowT = r / (float) (ROWS - 1);
			float minZ = BODY + rowT * 0.04f;
			if (pz[k] < minZ) pz[k] = minZ;
			if (pz[k] > 1.3f) pz[k] = 1.3f;
			if (py[k] > 0.06f) py[k] = 0.06f;
			if (py[k] < -0.05f - CAPE_H - 0.04f) py[k] = -0.05f - CAPE_H - 0.04f;
			if (px[k] < -0.38f) px[k] = -0.38f;
			if (px[k] > 0.38f) px[k] = 0.38f;
		}
	}

	/**
	 * Moves the endpoints so their distance approaches rest by the fraction stiff. A pinned end
	 * stays put and the free end takes the whole correction; otherwise each end moves half.
	 * Example: dist 0.05, rest 0.04 and stiff 0.88 give diff 0.176, so each end moves 8.8% of the
	 * gap vector.
	 */
	private void constrain(int from, int to, float rest, float stiff) {
		if (pin[from] && pin[to]) {
			return;
		}
		float dx = px[to] - px[from];
		float dy = py[to] - py[from];
		float dz = pz[to] - pz[from];
		float dist = Mth.sqrt(dx * dx + dy * dy + dz * dz);
		// Coincident particles give no direction to push along, and dividing by dist would blow
		// up.
		if (dist < 1e-6f) {
			return;
		}
		float diff = (dist - rest) / dist * stiff;
		if (pin[from]) {
			px[to] -= dx * diff;
			py[to] -= dy * diff;
			pz[to] -= dz * diff;
		} else if (pin[to]) {
			px[from] += dx * diff;
			py[from] += dy * diff;
			pz[from] += dz * diff;
		} else {
			float h = diff * 0.5f;
			px[from] += dx * h;
			py[from] += dy * h;
			pz[from] += dz * h;
			px[to] -= dx * h;
			py[to] -= dy * h;
			pz[to] -= dz * h;
		}
	}

	public float x(int c, int r) {
		return px[index(c, r)];
	}

	public float y(int c, int r) {
		return py[index(c, r)];
	}

	public float z(int c, int r) {
		return pz[index(c, r)];
	}
}
