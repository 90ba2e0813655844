// Stand-in for Minecraft's AnvilMenu: two input slots and a result slot (2) that carries the typed name.
package net.minecraft.world.inventory;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import java.util.List;

public class AnvilMenu extends AbstractContainerMenu {
    protected final Container inputSlots = new SimpleContainer(2);
    protected final Container resultSlots = new SimpleContainer(1);

    public AnvilMenu(int containerId, Inventory playerInventory, ContainerLevelAccess access) {
        super(MenuType.ANVIL, containerId, playerInventory.player);
    }

    /** Typed text: a copy of the input, renamed to it, goes into the result. */
    public boolean setItemName(String name) {
        ItemStack input = inputSlots.getItem(0);
        ItemStack result = input.copy();
        // Blank names are still set here; the game clears the custom name.
        if (!result.isEmpty()) result.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        resultSlots.setItem(0, result);
        broadcastChanges();
        return true;
    }

    @Override
    public List<ItemStack> getItems() {
        return List.of(inputSlots.getItem(0), inputSlots.getItem(1), resultSlots.getItem(0));
    }
}
