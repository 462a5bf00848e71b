// Stand-in for Mojang's GameProfile, a player's id and name (host type; not the real game).
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
}
