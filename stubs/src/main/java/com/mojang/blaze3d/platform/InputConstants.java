// Stand-in for Blaze3D's input constants (host type; not the real game): GLFW key codes and named input keys.
package com.mojang.blaze3d.platform;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public final class InputConstants {
	public static final int KEY_B = 66;
	public static final int KEY_C = 67;
	public static final int KEY_G = 71;
	public static final int KEY_H = 72;
	public static final int KEY_O = 79;
	public static final int KEY_P = 80;
	public static final int KEY_F6 = 295;
	public static final int KEY_LALT = 342;
	public static final int KEY_RSHIFT = 344;

	public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

	private InputConstants() {
	}

	public static Key getKey(KeyEvent event) {
		return Type.KEYSYM.getOrCreate(event.key());
	}

	/** The key of a name such as key.keyboard.m or key.mouse.left (as options.txt keeps it); UNKNOWN if none. */
	public static Key getKey(String name) {
		// An unknown name gives UNKNOWN in this stub, whereas the game's getKey throws
		// IllegalArgumentException.
		for (Type type : Type.values()) {
			for (int code = -1; code <= 348; code++) {
				if (type.getOrCreate(code).getName().equals(name)) return type.getOrCreate(code);
			}
		}
		return UNKNOWN;
	}

	/** Host side: the GLFW code of a key name such as ESCAPE, A, 0, F3, LEFT_SHIFT or RSHIFT; -1 if unknown. */
	public static int keyCode(String name) {
		String want = name.toLowerCase(Locale.ROOT).replace('_', '.').replace("ctrl", "control")
				.replaceFirst("^l(?=shift|alt|control)", "left.").replaceFirst("^r(?=shift|alt|control)", "right.");
		for (int code = 32; code <= 348; code++) {
			if (Key.keyboardName(code).equals(want)) return code;
		}
		return -1;
	}

	public enum Type {
		KEYSYM,
		MOUSE;

		private final Map<Integer, Key> keys = new ConcurrentHashMap<>();

		public Key getOrCreate(int value) {
			return keys.computeIfAbsent(value, v -> new Key(this, v));
		}
	}

	public static final class Key {
		private final Type type;
		private final int value;
		private final String name;

		private Key(Type type, int value) {
			this.type = type;
			this.value = value;
			this.name = type == Type.MOUSE ? "key.mouse." + mouseName(value) : "key.keyboard." + keyboardName(value);
		}

		public Type getType() {
			return type;
		}

		public int getValue() {
			return value;
		}

		public String getName() {
			return name;
		}

		/** The key as shown to the player, e.g. "H", "Right Shift", "Left Button", "Not Bound". */
		public Component getDisplayName() {
			// This stub builds display names as literal English text from the key name, whereas
			// the game gives translatable components for mouse buttons and for keys with no
			// printable glyph.
			if (type == Type.MOUSE) {
				return Component.literal(value > 2 ? "Button " + (value + 1) : capitalize(mouseName(value)) + " Button");
			}
			if (value == -1) return Component.translatable(name);
			if (isPrintable(value)) return Component.literal(String.valueOf((char) value));
			StringBuilder out = new StringBuilder();
			for (String word : keyboardName(value).split("\\.")) {
				if (out.length() > 0) out.append(' ');
				out.append(capitalize(word));
			}
			return Component.literal(out.toString());
		}

		private static String capitalize(String word) {
			return Character.toUpperCase(word.charAt(0)) + word.substring(1);
		}

		@Override
		public String toString() {
			return name;
		}

		private static boolean isPrintable(int code) {
			return code == 39 || (code >= 44 && code <= 57) || code == 59 || code == 61 || (code >= 65 && code <= 93) || code == 96;
		}

		private static String mouseName(int button) {
			return switch (button) {
				case 0 -> "left";
				case 1 -> "right";
				case 2 -> "middle";
				default -> String.valueOf(button + 1);
			};
		}

		private static String keyboardName(int code) {
			if ((code >= 48 && code <= 57) || (code >= 65 && code <= 90)) return String.valueOf((char) Character.toLowerCase(code));
			if (code >= 290 && code <= 314) return "f" + (code - 289);
			if (code >= 320 && code <= 329) return "keypad." + (code - 320);
			return switch (code) {
				case -1 -> "unknown";
				case 32 -> "space";
				case 39 -> "apostrophe";
				case 44 -> "comma";
				case 45 -> "minus";
				case 46 -> "period";
				case 47 -> "slash";
				case 59 -> "semicolon";
				case 61 -> "equal";
				case 91 -> "left.bracket";
				case 92 -> "backslash";
				case 93 -> "right.bracket";
				case 96 -> "grave.accent";
				case 256 -> "escape";
				case 257 -> "enter";
				case 258 -> "tab";
				case 259 -> "backspace";
				case 260 -> "insert";
				case 261 -> "delete";
				case 262 -> "right";
				case 263 -> "left";
				case 264 -> "down";
				case 265 -> "up";
				case 266 -> "page.up";
				case 267 -> "page.down";
				case 268 -> "home";
				case 269 -> "end";
				case 280 -> "caps.lock";
				case 281 -> "scroll.lock";
				case 282 -> "num.lock";
				case 283 -> "print.screen";
				case 284 -> "pause";
				case 330 -> "keypad.decimal";
				case 331 -> "keypad.divide";
				case 332 -> "keypad.multiply";
				case 333 -> "keypad.subtract";
				case 334 -> "keypad.add";
				case 335 -> "keypad.enter";
				case 336 -> "keypad.equal";
				case 340 -> "left.shift";
				case 341 -> "left.control";
				case 342 -> "left.alt";
				case 343 -> "left.win";
				case 344 -> "right.shift";
				case 345 -> "right.control";
				case 346 -> "right.alt";
				case 347 -> "right.win";
				case 348 -> "menu";
				default -> String.valueOf(code);
			};
		}
	}
}
