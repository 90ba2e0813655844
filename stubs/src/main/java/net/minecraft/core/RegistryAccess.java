// Stand-in for Minecraft's RegistryAccess: the server's data-driven registries; the mod looks up only enchantments.
package net.minecraft.core;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.enchantment.Enchantment;

public final class RegistryAccess {
    private final Registry<Enchantment> enchantments = new Registry<>("enchantments.txt", f -> new Enchantment());

    @SuppressWarnings("unchecked")
    public <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        if (!key.equals(Registries.ENCHANTMENT)) throw new IllegalStateException("Missing registry: " + key);
        return (Registry<E>) enchantments;
    }
}
