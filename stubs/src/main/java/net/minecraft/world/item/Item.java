// Stand-in for Minecraft's Item: a registry entry with a stack size and a name.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

import java.util.Arrays;
import java.util.stream.Collectors;

public class Item {
    private final Component name;
    private final int maxStackSize;

    public Item(String path, int maxStackSize) {
        // A literal name built from the path, not Minecraft's translatable item name.
        this.name = Component.literal(Arrays.stream(path.split("_"))
                .map(w -> w.isEmpty() ? w : Character.toUpperCase(w.charAt(0)) + w.substring(1))
                .collect(Collectors.joining(" ")));
        this.maxStackSize = maxStackSize;
    }

    public Component getName() { return name; }
    public int getDefaultMaxStackSize() { return maxStackSize; }
    public ItemStack getDefaultInstance() { return new ItemStack(this); }
}
