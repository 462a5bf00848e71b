// Stand-in for Minecraft's CommonComponents (host type; not the real game).
package net.minecraft.network.chat;

/**
 * Only five of Minecraft's common texts.
 */
public final class CommonComponents {
	public static final Component GUI_CANCEL = Component.translatable("gui.cancel");
	public static final Component GUI_DONE = Component.translatable("gui.done");
	public static final Component GUI_YES = Component.translatable("gui.yes");
	public static final Component GUI_NO = Component.translatable("gui.no");
	public static final Component GUI_BACK = Component.translatable("gui.back");

	private CommonComponents() {
	}
}
