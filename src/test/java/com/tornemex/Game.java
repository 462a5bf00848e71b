package com.tornemex;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import net.fabricmc.loader.impl.launch.NovaLauncher;

/**
 * Reaches host and mod types through the stand-in loader's class loader, where the mixins are applied (the
 * test's own class path holds untransformed copies of the same classes).
 */
public final class Game {
	private static ClassLoader loader;

	private Game() {
	}

	public static ClassLoader boot(String side) throws Exception {
		return loader = NovaLauncher.bootstrap(side);
	}

	public static Class<?> type(String name) throws ClassNotFoundException {
		return Class.forName(name, true, loader);
	}

	/** Calls the method of that name and arity on an object, or a static one when {@code target} is a class name. */
	public static Object call(Object target, String name, Object... args) throws Exception {
		Class<?> owner = target instanceof String s ? type(s) : target.getClass();
		for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterCount() == args.length
						&& Modifier.isStatic(m.getModifiers()) == target instanceof String) {
					m.setAccessible(true);
					return m.invoke(target instanceof String ? null : target, args);
				}
			}
		}
		throw new NoSuchMethodException(owner.getName() + "." + name);
	}

	/** Reads a field of an object, or a static one when {@code target} is a class name. */
	public static Object get(Object target, String name) throws Exception {
		Class<?> owner = target instanceof String s ? type(s) : target.getClass();
		for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(target instanceof String ? null : target);
			} catch (NoSuchFieldException ignored) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(owner.getName() + "." + name);
	}
}
