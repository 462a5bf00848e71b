/*
 * Holds the mod id and the one logger that the other classes write to.
 */
package com.tornemex;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NovaConstants {
	public static final String MOD_ID = "nova-client";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	private NovaConstants() {
	}
}
