package com.tornemex.features;

import java.util.List;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;

/**
 * Appends extra inspection info to item tooltips.
 *
 * <p>Every section is tiny and clearly labeled, gated behind the single {@code itemTooltips}
 * toggle. The callback never throws - a tooltip feature must not be able to break item hovering.
 */
public final class ItemTooltipFeatures {

    private ItemTooltipFeatures() {}

    public static void register() {
        // Runs for every tooltip build. The toggle and empty-stack checks come first so disabled
        // or empty hovers add nothing, not even the header.
        ItemTooltipCallback.EVENT.register((stack, context, type, lines) -> {
            if (!FeatureConfig.itemTooltips) return;
            if (stack == null || stack.isEmpty()) return;
            try {
                append(stack, lines);
            } catch (Throwable ignored) {
                // Never let a tooltip break the game.
            }
        });
    }

    /**
     * Appends a blank spacer and a header, then each section. The risky lookups have their own try
     * so one failure drops only that line.
     */
    private static void append(ItemStack stack, List<Component> lines) {
        lines.add(Component.empty());
        lines.add(Component.literal("Horizon").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));

        // Registry id.
        try {
            Identifier key = BuiltInRegistries.ITEM.getKey(stack.getItem());
            if (key != null) {
                lines.add(Component.literal("ID: " + key).withStyle(ChatFormatting.DARK_GRAY));
            }
        } catch (Throwable ignored) {}

        // Stack count for stackables.
        int max = stack.getMaxStackSize();
        // Non-stackable items have a max of 1, so the line is shown only when the count can vary.
        if (max > 1) {
            lines.add(Component.literal("Stack: " + stack.getCount() + " / " + max).withStyle(ChatFormatting.GRAY));
        }

        // Remaining durability for damageable items - quick read of how worn something is.
        if (stack.isDamageableItem()) {
            int maxDmg = stack.getMaxDamage();
            int dmg = stack.getDamageValue();
            // Clamped at 0 so a damage value above the maximum never shows a negative remainder.
            int left = Math.max(0, maxDmg - dmg);
            // A zero maximum would divide by zero, so it reads as 0%. Example: 1561 max with 1000
            // damage leaves 561, and 56100/1561 rounds to 36%, which is yellow.
            int pct = maxDmg > 0 ? (int) Math.round(100.0 * left / maxDmg) : 0;
            ChatFormatting col = pct > 50 ? ChatFormatting.GREEN : pct > 20 ? ChatFormatting.YELLOW : ChatFormatting.RED;
            lines.add(Component.literal("Durability: " + left + " / " + maxDmg + " (" + pct + "%)").withStyle(col));
        }

        // Food info (saturation/nutrition) for edibles.
        try {
            FoodProperties food = stack.get(DataComponents.FOOD);
            if (food != null) {
                lines.add(Component.literal("Food: " + food.nutrition() + " hunger").withStyle(ChatFormatting.YELLOW));
                // Saturation is a float, so it is formatted to one decimal.
                lines.add(Component.literal(String.format("Saturation: %.1f", food.saturation())).withStyle(ChatFormatting.GOLD));
            }
        } catch (Throwable ignored) {}

        // Enchantability value.
        try {
            var enc = stack.get(DataComponents.ENCHANTABLE);
            if (enc != null) {
                lines.add(Component.literal("Enchantable value: " + enc.value()).withStyle(ChatFormatting.AQUA));
            }
        } catch (Throwable ignored) {}

        // Damage resistance hint.
        try {
            if (stack.get(DataComponents.DAMAGE_RESISTANT) != null) {
                lines.add(Component.literal("Damage resistant").withStyle(ChatFormatting.BLUE));
            }
        } catch (Throwable ignored) {}
    }
}
