// Stand-in for Mojang's LogUtils (host type; not the real game).
package com.mojang.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LogUtils {
	private static final StackWalker WALKER = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

	private LogUtils() {
	}

	/** A logger named after the calling class. */
	public static Logger getLogger() {
		return LoggerFactory.getLogger(WALKER.getCallerClass());
	}
}
