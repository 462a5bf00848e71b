// Stand-in for Minecraft's key input event (host type; not the real game): a GLFW key code with scancode and modifiers.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
}
