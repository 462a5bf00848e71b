/*
 * Hooks two incoming-packet handlers. The chat message argument of handleChat is replaced with the
 * result of ChatFeatures.maybeHighlight before the method body runs, and each
 * handlePlayerCombatKill call notifies ChatFeatures.onPlayerDeath first.
 */
package com.tornemex.mixin;

import com.tornemex.features.ChatFeatures;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Chat: mentions are highlighted before a line is shown; auto GG starts when the local player dies.
 */
@Mixin(ClientPacketListener.class)
public class ClientPacketListenerMixin {

	/**
	 * HEAD with argsOnly rewrites the Component argument itself, so everything after it in
	 * handleChat sees the returned value.
	 */
	@ModifyVariable(method = "handleChat", at = @At("HEAD"), argsOnly = true)
	private Component nova$highlightMentions(Component message) {
		return ChatFeatures.maybeHighlight(message);
	}

	/**
	 * Not cancellable: vanilla handling carries on after the notification.
	 */
	@Inject(method = "handlePlayerCombatKill", at = @At("HEAD"))
	private void nova$autoGg(Component message, CallbackInfo ci) {
		ChatFeatures.onPlayerDeath();
	}
}
