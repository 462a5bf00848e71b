/*
 * Holds eight optional cosmetic ids, turning blank, missing or literal "null" values into null and
 * trimming the rest, then reports which slots are set.
 */
package com.tornemex.cosmetics;

/** Cosmetic ids (null = none). */
public final class RemoteCosmetics {
    public final String cape;
    public final String wings;
    public final String hat;
    public final String gloves;
    public final String boots;
    public final String aura;
    public final String weapon;
    public final String particleTrail;

    public RemoteCosmetics(String cape, String wings, String hat, String gloves, String boots,
                           String aura, String weapon, String particleTrail) {
        this.cape = emptyToNull(cape);
        this.wings = emptyToNull(wings);
        this.hat = emptyToNull(hat);
        this.gloves = emptyToNull(gloves);
        this.boots = emptyToNull(boots);
        this.aura = emptyToNull(aura);
        this.weapon = emptyToNull(weapon);
        this.particleTrail = emptyToNull(particleTrail);
    }

    private static String emptyToNull(String s) {
        // The "null" check runs before trimming, so "NULL" becomes null while " null " stays as
        // "null", and " Red " becomes "Red".
        if (s == null || s.isBlank() || "null".equalsIgnoreCase(s)) return null;
        return s.trim();
    }

    public boolean hasCape() {
        return cape != null;
    }

    /**
     * Covers every slot except cape, so an instance with only a cape returns false here.
     */
    public boolean hasAnyNonCape() {
        return wings != null || hat != null || gloves != null || boots != null
                || aura != null || weapon != null || particleTrail != null;
    }
}
