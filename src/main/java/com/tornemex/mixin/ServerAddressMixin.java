package com.tornemex.mixin;

import net.minecraft.client.multiplayer.resolver.ServerAddress;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Redirige les hôtes locaux du client vers {@code 127.0.0.1} côté client,
 * en gardant le port saisi (25565 par défaut).
 */
@Mixin(ServerAddress.class)
public class ServerAddressMixin {

	@Inject(
		method = "parseString",
		at = @At("HEAD"),
		cancellable = true
	)
	private static void nova$remapLocalNovaHost(String input, CallbackInfoReturnable<ServerAddress> cir) {
		if (input == null || input.isBlank()) return;
		String trimmed = input.trim();
		String host = trimmed;
		int port = 25565;

		// Input starting with a bracket is not split, so the whole string is the host and the port
		// stays 25565.
		if (!trimmed.startsWith("[")) {
			int colon = trimmed.lastIndexOf(':');
			// colon > 0 ignores a leading colon. Example: "play.nova:25570" gives host "play.nova"
			// and port 25570, and a port that fails to parse gives 25565.
			if (colon > 0) {
				host = trimmed.substring(0, colon);
				try {
					port = Integer.parseInt(trimmed.substring(colon + 1).trim());
				} catch (NumberFormatException ignored) {
					port = 25565;
				}
			}
		}

		// The suffix match ignores case.
		String lower = host.toLowerCase();
		// With no match, no return value is set and vanilla parses the original input.
		if (lower.endsWith(".nova") || lower.endsWith(".stellar.example")) {
			cir.setReturnValue(new ServerAddress("127.0.0.1", port));
		}
	}
}
