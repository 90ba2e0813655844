// Stand-in for Minecraft's Player: a name, an inventory and the open menu.
package net.minecraft.world.entity.player;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    public AbstractContainerMenu containerMenu;

    protected Player(Level level, String name) {
        super(BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.withDefaultNamespace("player")),
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), level);
        this.name = name;
    }

    @Override public String getScoreboardName() { return name; }
    public Inventory getInventory() { return inventory; }
    /**
     * Always slot 0; Minecraft uses the selected hotbar slot.
     */
    public ItemStack getMainHandItem() { return inventory.getItem(0); }
    /**
     * Null here; Minecraft falls back to the inventory menu.
     */
    public void closeContainer() { containerMenu = null; }

    public abstract void displayClientMessage(Component message, boolean overlay);
    public abstract void drop(ItemStack stack, boolean includeThrowerName);
}
