// Stand-in for Minecraft's ItemEnchantments: enchantments with their levels, as an item stack component.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;

import java.util.Map;
import java.util.stream.Collectors;

public record ItemEnchantments(Map<Holder<Enchantment>, Integer> levels) {
    /** `minecraft:sharpness 5, …` */
    @Override public String toString() {
        return levels.entrySet().stream().map(e -> e.getKey().getRegisteredName() + " " + e.getValue()).collect(Collectors.joining(", "));
    }
}
