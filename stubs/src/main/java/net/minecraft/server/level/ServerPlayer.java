// Stand-in for Minecraft's ServerPlayer: messages, menus and drops, shown on the stand-in server's console.
package net.minecraft.server.level;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import java.util.OptionalInt;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private Component menuTitle;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, String name) {
        super(server.overworld(), name);
        this.server = server;
    }

    public void sendSystemMessage(Component message) { server.tell(getScoreboardName(), message.getString()); }

    @Override public void displayClientMessage(Component message, boolean overlay) { sendSystemMessage(message); }

    @Override
    public void drop(ItemStack stack, boolean includeThrowerName) {
        server.show("[" + getScoreboardName() + "] dropped " + BuiltInRegistries.ITEM.getKey(stack.getItem()) + " x" + stack.getCount());
    }

    /** Closes the open menu, builds the new one through the provider and shows it. */
    public OptionalInt openMenu(MenuProvider provider) {
        if (containerMenu != null) closeContainer();
        int id = ++containerCounter;
        AbstractContainerMenu menu = provider.createMenu(id, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        menuTitle = provider.getDisplayName();
        showMenu();
        return OptionalInt.of(id);
    }

    /** Shows the open menu: its title, then each slot holding something other than a filler. */
    public void showMenu() {
        server.show("[" + getScoreboardName() + "] menu \"" + MinecraftServer.plain(menuTitle.getString()) + "\"");
        for (int slot = 0; slot < containerMenu.getItems().size(); slot++) {
            String line = MinecraftServer.describe(containerMenu.getItems().get(slot));
            if (line != null) server.show("  " + slot + ": " + line);
        }
    }
}
