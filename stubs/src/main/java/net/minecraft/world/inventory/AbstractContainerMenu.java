// Stand-in for Minecraft's AbstractContainerMenu: a menu's slots and its clicks.
package net.minecraft.world.inventory;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import java.util.List;

public abstract class AbstractContainerMenu {
    public final int containerId;
    private final Player owner;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId, Player owner) {
        this.containerId = containerId;
        this.owner = owner;
    }

    /** Every slot of the menu, in order. */
    public abstract List<ItemStack> getItems();

    /**
     * Empty here; in the game a click moves items.
     */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
    }

    /** Shows the menu again when it is the one its player has open. */
    public void broadcastChanges() {
        if (owner instanceof ServerPlayer player && player.containerMenu == this) player.showMenu();
    }
}
