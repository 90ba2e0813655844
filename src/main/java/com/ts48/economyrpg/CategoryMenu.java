/*
 * Builds a read-only 6-row chest screen that acts as the shop's category picker. Each menu gets
 * its own 54-slot container. The constructor fills every slot with gray panes, then places a
 * balance-and-job display and twelve clickable buttons over the panes. clicked maps the clicked
 * slot index to an action: close this screen, then open a category page, the search screen or the
 * main menu. openCategoryMenu is the entry point. It and clicked both check Config.SHOP_ENABLED,
 * so turning the shop off also blocks clicks in a menu that is already open.
 */
package com.ts48.economyrpg;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CategoryMenu extends ChestMenu {
    private final SimpleContainer inventory;
    private final ServerPlayer player;

    // Layout - slots
    private static final int SLOT_BALANCE    = 4;
    /**
     * Slot index is row * 9 + column, both counted from 0. The nine categories form a 3x3 grid at
     * columns 2, 4 and 6 of rows 2 to 4 (20 = 2*9+2, 42 = 4*9+6). The bottom row (45 to 53) holds
     * main menu at the left end, search in the middle and exit at the right end.
     */
    private static final int SLOT_WEAPONS    = 20;
    private static final int SLOT_TOOLS      = 22;
    private static final int SLOT_ARMOR      = 24;
    private static final int SLOT_FOOD       = 29;
    private static final int SLOT_BLOCKS     = 31;
    private static final int SLOT_ENCHANTS   = 33;
    private static final int SLOT_MATERIALS  = 38;
    private static final int SLOT_VALUABLES  = 40;
    private static final int SLOT_OTHER      = 42;
    private static final int SLOT_SEARCH     = 49;
    private static final int SLOT_MAIN_MENU  = 45;
    private static final int SLOT_EXIT       = 53;

    public CategoryMenu(int id, Inventory inv) {
        // GENERIC_9x6 with 6 rows needs exactly 9*6 = 54 slots, which matches the new container's
        // size.
        super(MenuType.GENERIC_9x6, id, inv, new SimpleContainer(54), 6);
        this.player = (ServerPlayer) inv.player;
        // getContainer returns the container handed to super, so this cast to SimpleContainer
        // always holds.
        this.inventory = (SimpleContainer) getContainer();
        // Must run after both fields are set, because buildMenu reads player and inventory.
        buildMenu();
    }

    private void buildMenu() {
        ItemStack filler = new ItemStack(Items.GRAY_STAINED_GLASS_PANE);
        filler.set(DataComponents.CUSTOM_NAME, Component.literal(" "));
        // Each slot gets its own copy so no two slots share one ItemStack instance. The setItem
        // calls that follow overwrite the panes in the button slots.
        for (int i = 0; i < 54; i++) inventory.setItem(i, filler.copy());

        // Balance and job are read once, when the menu is built, so the display does not update
        // while the screen stays open.
        EconomyData data = EconomyData.get(player.level().getServer().overworld());
        double bal = data.getBalance(player.getUUID());
        String job = data.getJob(player.getUUID());

        ItemStack balStack = new ItemStack(Items.GOLD_INGOT);
        // Balance is printed with two decimals, e.g. 1234.5 shows as "$1234.50". The three parts
        // are joined with "\n" into a single custom name.
        balStack.set(DataComponents.CUSTOM_NAME, Component.literal("§6§lShop Categories\n§7Balance: §e$"
                + String.format("%.2f", bal) + "\n§7Job: §b" + job));
        inventory.setItem(SLOT_BALANCE, balStack);

        addButton(SLOT_WEAPONS,   Items.DIAMOND_SWORD,      "§c⚔ Weapons",    "Swords, Bows, Spear, Trident, Mace");
        addButton(SLOT_TOOLS,     Items.DIAMOND_PICKAXE,    "§e🛠 Tools",     "Pickaxes, Shovels, Hoes, Shears");
        addButton(SLOT_ARMOR,     Items.DIAMOND_CHESTPLATE, "§b🛡 Armor",     "Helmets, Chestplates, Leggings, Boots");
        addButton(SLOT_FOOD,      Items.COOKED_BEEF,        "§a🍗 Food",      "All edible items & ingredients");
        addButton(SLOT_BLOCKS,    Items.STONE,              "§8🧱 Blocks",     "Building blocks, logs, glass, wool...");
        addButton(SLOT_ENCHANTS,  Items.ENCHANTED_BOOK,     "§d✨ Enchantments","Max-level enchanted books");
        addButton(SLOT_MATERIALS, Items.IRON_INGOT,         "§7📦 Materials",  "Ingots, ores, mob drops, dusts...");
        addButton(SLOT_VALUABLES, Items.DIAMOND,            "§b💎 Valuables",  "Rare & high-value items");
        addButton(SLOT_OTHER,     Items.BOOK,               "§f📚 Other",      "Miscellaneous items");

        // Search button
        ItemStack searchBtn = new ItemStack(Items.COMPASS);
        searchBtn.set(DataComponents.CUSTOM_NAME, Component.literal("§6🔍 Search Shop\n§7Click to open search!"));
        inventory.setItem(SLOT_SEARCH, searchBtn);

        // Main Menu button
        ItemStack mainMenuBtn = new ItemStack(Items.NETHER_STAR);
        mainMenuBtn.set(DataComponents.CUSTOM_NAME, Component.literal("§b⌂ Main Menu"));
        inventory.setItem(SLOT_MAIN_MENU, mainMenuBtn);

        // Exit button
        ItemStack exitBtn = new ItemStack(Items.BARRIER);
        exitBtn.set(DataComponents.CUSTOM_NAME, Component.literal("§c✖ Exit"));
        inventory.setItem(SLOT_EXIT, exitBtn);
    }

    /**
     * Puts the icon in the slot with one custom name: the colored title, the description in dark
     * gray, then a green "Click to browse" prompt. This replaces the filler pane in that slot.
     */
    private void addButton(int slot, Item icon, String name, String description) {
        ItemStack btn = new ItemStack(icon);
        btn.set(DataComponents.CUSTOM_NAME, Component.literal(name + "\n§8" + description + "\n§aClick to browse"));
        inventory.setItem(slot, btn);
    }

    /**
     * super.clicked is never called, so items can't be picked up, moved or shift-clicked out of
     * this menu. The click type and button are ignored: any kind of click on a button slot
     * triggers its action.
     */
    @Override
    public void clicked(int slotId, int button, @NotNull ClickType clickType, @NotNull Player p) {
        // Checked on every click, not only on open, so a shop disabled while this screen is open
        // stops further navigation.
        if (!Config.SHOP_ENABLED) {
            player.displayClientMessage(Component.literal("§cThe shop is currently disabled by the server admin."), false);
            return;
        }
        // Slots that match no case fall to default and do nothing. This covers the filler panes,
        // the balance slot and the player-inventory slots (index 54 and up).
        switch (slotId) {
            // The current screen is closed before the next one opens. Each category page opens
            // with the lowercase key shown and 0 as the third argument.
            case SLOT_WEAPONS   -> { player.closeContainer(); ShopMenu.openShopWithCategory(player, "weapons", 0); }
            case SLOT_TOOLS     -> { player.closeContainer(); ShopMenu.openShopWithCategory(player, "tools", 0); }
            case SLOT_ARMOR     -> { player.closeContainer(); ShopMenu.openShopWithCategory(player, "armor", 0); }
            case SLOT_FOOD      -> { player.closeContainer(); ShopMenu.openShopWithCategory(player, "food", 0); }
            case SLOT_BLOCKS    -> { player.closeContainer(); ShopMenu.openShopWithCategory(player, "blocks", 0); }
            case SLOT_ENCHANTS  -> { player.closeContainer(); ShopMenu.openShopWithCategory(player, "enchantments", 0); }
            case SLOT_MATERIALS -> { player.closeContainer(); ShopMenu.openShopWithCategory(player, "materials", 0); }
            case SLOT_VALUABLES -> { player.closeContainer(); ShopMenu.openShopWithCategory(player, "valuables", 0); }
            case SLOT_OTHER     -> { player.closeContainer(); ShopMenu.openShopWithCategory(player, "other", 0); }
            case SLOT_MAIN_MENU -> { player.closeContainer(); MenuHandler.openMainMenu(player); }
            case SLOT_SEARCH    -> {
                player.closeContainer();
                SearchAnvilMenu.openSearch(player, SearchAnvilMenu.SearchMode.SHOP);
            }
            case SLOT_EXIT      -> player.closeContainer();
            default -> { }
        }
    }

    /**
     * Call this to show the menu; it is the server-side entry point. When the shop is disabled,
     * the player only gets a chat message and no screen opens.
     */
    public static void openCategoryMenu(ServerPlayer player) {
        if (!Config.SHOP_ENABLED) {
            player.displayClientMessage(Component.literal("§cThe shop is currently disabled."), false);
            return;
        }
        // openMenu calls createMenu with a fresh window id and the player's inventory.
        // getDisplayName supplies the screen title.
        player.openMenu(new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return Component.literal("§6§l🛒 Shop Categories");
            }

            @Override
            public @Nullable AbstractContainerMenu createMenu(int id, Inventory i, Player p) {
                return new CategoryMenu(id, i);
            }
        });
    }
}
