// Stand-in for Minecraft's mouse button event (host type; not the real game): GUI coordinates and the button (0 left, 1 right).
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
