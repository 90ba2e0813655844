/*
 * Builds a server-side admin GUI for the economy config out of vanilla chest and anvil menus. Each
 * chest screen (main panel, section list, add-item form, category picker, delete confirmation,
 * hidden-item browser) fills its slots with named item stacks once in its constructor. It then
 * overrides clicked to treat slot numbers as buttons and never calls super.clicked, so no stack
 * can be moved. Anonymous AnvilMenu subclasses act as text prompts: a named paper goes into input
 * slot 0, and a click on result slot 2 reads the typed name and reopens the calling screen with
 * it. Screens share nothing but Config; the item ID, category, prices, filter and page travel as
 * constructor arguments through MenuProvider openers. Edits write the static Config fields and
 * maps, then call ConfigLoader.save, often ConfigLoader.load, and ShopMenu.reloadDatabase.
 */
package com.ts48.economyrpg;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Admin panel: in-game config editor built from chest and anvil menus.
 */
public class AdminPanelMenu {

    // ─── helpers ────────────────────────────────────────────────────────────

    private static ItemLore lore(String... lines) {
        // Each string argument becomes one literal lore line, in argument order; the § formatting
        // codes inside the strings are passed through as typed, so colour travels inside the text
        // itself.
        List<Component> loreList = new ArrayList<>();
        for (String line : lines) loreList.add(Component.literal(line));
        return new ItemLore(loreList);
    }

    // ─── Main Menu ───────────────────────────────────────────────────────────

    public static class MainMenu extends ChestMenu {
        /**
         * Backing container, taken back from the ChestMenu after the super call so build can write
         * the buttons into it; player is the viewer all buttons act for.
         */
        private final SimpleContainer inventory;
        private final ServerPlayer player;

        /**
         * Slot indices in the 9-wide, 6-row grid, counted row by row from 0: slot 10 is row 1
         * column 1, and 49 is the middle of the bottom row. clicked switches on these same
         * constants, so moving a button only means changing its constant.
         */
        private static final int SLOT_SETTINGS = 10;
        private static final int SLOT_SHOP_PRICES = 14;
        private static final int SLOT_SELL_PRICES = 16;
        private static final int SLOT_MINER_PAYOUTS = 20;
        private static final int SLOT_LUMBERJACK_PAYOUTS = 22;
        private static final int SLOT_FARMER_PAYOUTS = 24;
        private static final int SLOT_HUNTER_PAYOUTS = 28;
        private static final int SLOT_HIDDEN_ITEMS = 30;
        private static final int SLOT_RELOAD = 40;
        private static final int SLOT_ADD_ITEM = 42;
        private static final int SLOT_BACK = 49;

        /**
         * Uses the 9x6 generic chest type with a fresh 54-slot container. The cast to ServerPlayer
         * relies on the menu being built on the server, which is where ServerPlayer.openMenu in
         * openMainMenu creates it.
         */
        public MainMenu(int id, Inventory inv) {
            super(MenuType.GENERIC_9x6, id, inv, new SimpleContainer(54), 6);
            this.player = (ServerPlayer) inv.player;
            this.inventory = (SimpleContainer) this.getContainer();
            build();
        }

        /**
         * Paints all 54 slots with a blank-named gray pane first, then overwrites the button
         * slots; copy() gives each slot its own stack instead of one shared instance.
         */
        private void build() {
            ItemStack filler = new ItemStack(Items.GRAY_STAINED_GLASS_PANE);
            filler.set(DataComponents.CUSTOM_NAME, Component.literal(" "));
            for (int i = 0; i < 54; i++)
                inventory.setItem(i, filler.copy());

            addButton(SLOT_SETTINGS, Items.COMMAND_BLOCK,
                    "§6⚙ Settings", "Edit general settings");
            addButton(SLOT_SHOP_PRICES, Items.CHEST,
                    "§a🛒 Shop Price Overrides", "Override individual shop item prices");
            addButton(SLOT_SELL_PRICES, Items.GOLD_NUGGET,
                    "§e💰 Sell Price Overrides", "Set custom sell prices, or reset to auto %");
            addButton(SLOT_MINER_PAYOUTS, Items.DIAMOND_PICKAXE,
                    "§7⛏ Miner Payouts", "Money per block broken as Miner");
            addButton(SLOT_LUMBERJACK_PAYOUTS, Items.IRON_AXE,
                    "§6🪓 Lumberjack Payouts", "Money per log broken as Lumberjack");
            addButton(SLOT_FARMER_PAYOUTS, Items.WHEAT,
                    "§a🌾 Farmer Payouts", "Money per crop harvested as Farmer");
            addButton(SLOT_HUNTER_PAYOUTS, Items.BOW,
                    "§c🏹 Hunter Payouts", "Money per mob killed as Hunter");

            // Hidden items browser
            int hiddenCount = Config.SHOP_HIDDEN_ITEMS.size();
            ItemStack hiddenBtn = new ItemStack(Items.SPYGLASS);
            hiddenBtn.set(DataComponents.CUSTOM_NAME,
                    Component.literal("§7👁 Hidden Shop Items"));
            // The count is read from Config.SHOP_HIDDEN_ITEMS only while building: with three
            // hidden keys the lore reads '3 item(s) hidden', with none it shows the 'No items
            // currently hidden' line. It is not refreshed while the panel stays open.
            hiddenBtn.set(DataComponents.LORE, lore(
                    hiddenCount == 0 ? "§7No items currently hidden" : "§e" + hiddenCount + " item(s) hidden",
                    "§7Click to view & restore hidden items"));
            inventory.setItem(SLOT_HIDDEN_ITEMS, hiddenBtn);

            // Add new item button
            ItemStack addBtn = new ItemStack(Items.EMERALD);
            addBtn.set(DataComponents.CUSTOM_NAME, Component.literal("§a➕ Add New Item to Shop"));
            addBtn.set(DataComponents.LORE, lore(
                    "§7Add any item to the shop", "§7Choose category and price", "§7Works with any Minecraft item"));
            inventory.setItem(SLOT_ADD_ITEM, addBtn);

            // Reload config button
            ItemStack reload = new ItemStack(Items.NETHER_STAR);
            reload.set(DataComponents.CUSTOM_NAME, Component.literal("§b🔄 Reload Config"));
            reload.set(DataComponents.LORE, lore("§7Reload config from file"));
            inventory.setItem(SLOT_RELOAD, reload);

            // Close
            ItemStack back = new ItemStack(Items.BARRIER);
            back.set(DataComponents.CUSTOM_NAME, Component.literal("§c✖ Close"));
            inventory.setItem(SLOT_BACK, back);
        }

        /**
         * Shared layout for the seven section buttons: the given icon item, a literal name, and
         * the description as a single gray lore line.
         */
        private void addButton(int slot, Item icon, String name, String desc) {
            ItemStack btn = new ItemStack(icon);
            btn.set(DataComponents.CUSTOM_NAME, Component.literal(name));
            btn.set(DataComponents.LORE, lore("§7" + desc));
            inventory.setItem(slot, btn);
        }

        /**
         * Every button except Reload and Close closes the panel and opens another screen. Clicks
         * on filler panes, unmapped slots, the player's own inventory or outside the window match
         * no case and do nothing.
         */
        @Override
        public void clicked(int slotId, int button, @NotNull ClickType clickType, @NotNull Player p) {
            switch (slotId) {
                case SLOT_SETTINGS -> {
                    player.closeContainer();
                    // Sections always start unfiltered on page 0. Each section string has to match
                    // a case in SectionMenu.getEntriesForSection; an unknown string opens an empty
                    // list.
                    openSection(player, "settings", null, 0);
                }
                case SLOT_SHOP_PRICES -> {
                    player.closeContainer();
                    openSection(player, "shop_prices", null, 0);
                }
                case SLOT_SELL_PRICES -> {
                    player.closeContainer();
                    openSection(player, "shop_sell_prices", null, 0);
                }
                case SLOT_MINER_PAYOUTS -> {
                    player.closeContainer();
                    openSection(player, "miner_payouts", null, 0);
                }
                case SLOT_LUMBERJACK_PAYOUTS -> {
                    player.closeContainer();
                    openSection(player, "lumberjack_payouts", null, 0);
                }
                case SLOT_FARMER_PAYOUTS -> {
                    player.closeContainer();
                    openSection(player, "farmer_payouts", null, 0);
                }
                case SLOT_HUNTER_PAYOUTS -> {
                    player.closeContainer();
                    openSection(player, "hunter_mob_payouts", null, 0);
                }
                case SLOT_HIDDEN_ITEMS -> {
                    player.closeContainer();
                    openHiddenItemsMenu(player, 0);
                }
                case SLOT_RELOAD -> {
                    // Reload keeps the panel open and runs ConfigLoader.load, then
                    // ShopMenu.reloadDatabase, in that order, before the chat confirmation.
                    ConfigLoader.load();
                    ShopMenu.reloadDatabase();
                    player.displayClientMessage(Component.literal("§aConfig reloaded!"), false);
                }
                case SLOT_ADD_ITEM -> {
                    player.closeContainer();
                    // Opens the blank add form through the one-argument overload, which supplies
                    // the default ID, category and prices.
                    openAddItemMenu(player);
                }
                case SLOT_BACK -> player.closeContainer();
            }
        }
    }

    // ─── Add Item Menu ────────────────────────────────────────────────────────
    // Form for a new shop item: set the item ID, category, buy and sell price,
    // then confirm.

    public static class AddItemMenu extends ChestMenu {

        private final SimpleContainer inventory;
        private final ServerPlayer player;
        /**
         * The whole form state lives in these final fields. Every edit opens a new AddItemMenu
         * with one value changed, so no field is ever reassigned after construction.
         */
        private final String itemId;
        private final String selectedCategory;
        private final double price;       // buy price
        /**
         * Any value >= 0, including 0, counts as a custom sell price; build, clicked and the
         * confirm step all use the same sellPrice >= 0 test, and anything negative means auto.
         */
        private final double sellPrice;   // sell price, -1 = auto

        /**
         * Array order sets the picker layout: CategoryPickerMenu puts CATEGORIES[i] in slot 9 + i,
         * so these nine names exactly fill the second row, slots 9 to 17.
         */
        static final String[] CATEGORIES = { "weapons", "tools", "armor", "food", "blocks", "enchantments",
                "materials", "valuables", "other" };

        /**
         * Icon per category. Map.of rejects duplicate keys when the class loads, and every lookup
         * goes through getOrDefault with BOOK, so a category missing here still gets an icon.
         */
        static final Map<String, Item> CATEGORY_ICONS = Map.of(
                "weapons", Items.DIAMOND_SWORD,
                "tools", Items.DIAMOND_PICKAXE,
                "armor", Items.DIAMOND_CHESTPLATE,
                "food", Items.COOKED_BEEF,
                "blocks", Items.STONE,
                "enchantments", Items.ENCHANTED_BOOK,
                "materials", Items.IRON_INGOT,
                "valuables", Items.DIAMOND,
                "other", Items.BOOK);

        /**
         * Form slots in the 54-slot grid: preview at the top centre, the four field buttons and
         * the confirm and cancel buttons in rows 1 and 2, back at the bottom centre.
         */
        private static final int SLOT_PREVIEW = 4;
        private static final int SLOT_ITEM_ID = 10;
        private static final int SLOT_CATEGORY = 13;
        private static final int SLOT_PRICE = 16;
        private static final int SLOT_SELL_PRICE = 19;
        private static final int SLOT_CONFIRM = 22;
        private static final int SLOT_CANCEL = 24;
        private static final int SLOT_BACK = 49;

        /**
         * Null ID becomes empty and null category becomes 'blocks', so build and clicked can call
         * isEmpty and toUpperCase without null checks. price and sellPrice are stored as given;
         * the price prompt refuses values <= 0 before they reach here.
         */
        public AddItemMenu(int id, Inventory inv, String itemId, String category, double price, double sellPrice) {
            super(MenuType.GENERIC_9x6, id, inv, new SimpleContainer(54), 6);
            this.player = (ServerPlayer) inv.player;
            this.inventory = (SimpleContainer) this.getContainer();
            this.itemId = itemId == null ? "" : itemId;
            this.selectedCategory = category != null ? category : "blocks";
            this.price = price;
            this.sellPrice = sellPrice;
            build();
        }

        /**
         * Looks the ID up in the item registry. Identifier.parse throws on malformed text such as
         * spaces or uppercase letters; that, a blank ID, an unregistered ID and AIR all give null.
         * An ID with no namespace, such as 'glass', parses into the default minecraft namespace.
         */
        private Item resolveItem() {
            if (itemId == null || itemId.isBlank())
                return null;
            try {
                Item found = BuiltInRegistries.ITEM
                        .getOptional(Identifier.parse(itemId))
                        .orElse(null);
                return (found != null && found != Items.AIR) ? found : null;
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Rebuilds the whole form from the fields on every open; nothing is patched in place
         * afterwards.
         */
        private void build() {
            // Filler
            ItemStack filler = new ItemStack(Items.GRAY_STAINED_GLASS_PANE);
            filler.set(DataComponents.CUSTOM_NAME, Component.literal(" "));
            for (int i = 0; i < 54; i++)
                inventory.setItem(i, filler.copy());

            // Resolved once for the preview only; the confirm step resolves the ID again before
            // writing anything.
            Item resolved = resolveItem();

            // --- Preview / validation icon ---
            if (itemId.isEmpty()) {
                ItemStack preview = new ItemStack(Items.EMERALD);
                preview.set(DataComponents.CUSTOM_NAME, Component.literal("§a§l➕ Add New Shop Item"));
                preview.set(DataComponents.LORE, lore("§7Fill in the fields below,", "§7then confirm to add it"));
                inventory.setItem(SLOT_PREVIEW, preview);
            } else if (resolved != null) {
                ItemStack preview = new ItemStack(resolved);
                preview.set(DataComponents.CUSTOM_NAME, Component.literal("§a✔ Valid item"));
                preview.set(DataComponents.LORE, lore(
                        "§f" + itemId,
                        "§7Will be added to §e" + selectedCategory));
                inventory.setItem(SLOT_PREVIEW, preview);
            } else {
                ItemStack preview = new ItemStack(Items.BARRIER);
                preview.set(DataComponents.CUSTOM_NAME, Component.literal("§c✘ Item not found"));
                preview.set(DataComponents.LORE, lore(
                        "§f" + itemId,
                        "§cCheck the spelling, e.g. minecraft:glass"));
                inventory.setItem(SLOT_PREVIEW, preview);
            }

            // --- Item ID button ---
            ItemStack idStack = new ItemStack(Items.PAPER);
            // The title shows the ID in green once one is set; the lore examples are fixed text
            // and do not depend on the current value.
            idStack.set(DataComponents.CUSTOM_NAME,
                    Component.literal("§e📝 Item ID: " + (itemId.isEmpty() ? "§7Click to set" : "§a" + itemId)));
            idStack.set(DataComponents.LORE, lore(
                    "§7Example: §fminecraft:glass",
                    "§7Or: §fminecraft:diamond_sword",
                    "§7§lClick to edit"));
            inventory.setItem(SLOT_ITEM_ID, idStack);

            // --- Category picker button ---
            ItemStack catStack = new ItemStack(CATEGORY_ICONS.getOrDefault(selectedCategory, Items.BOOK));
            // The category is upper-cased for the title only; the stored value, and so the config
            // key built on confirm, keeps the form it came in with.
            catStack.set(DataComponents.CUSTOM_NAME, Component.literal("§6📂 Category: §f" + selectedCategory.toUpperCase()));
            catStack.set(DataComponents.LORE, lore(
                    "§7Will be added to §f" + selectedCategory,
                    "§7§lClick to choose a category"));
            inventory.setItem(SLOT_CATEGORY, catStack);

            // --- Price button ---
            ItemStack priceStack = new ItemStack(Items.GOLD_INGOT);
            // %.2f renders 1.0 as $1.00; only the label is rounded, the stored double keeps its
            // full precision.
            priceStack.set(DataComponents.CUSTOM_NAME,
                    Component.literal("§6💰 Buy Price: §e$" + String.format("%.2f", price)));
            priceStack.set(DataComponents.LORE, lore("§7Click to change price"));
            inventory.setItem(SLOT_PRICE, priceStack);

            // --- Sell price button ---
            double autoSell = Math.round(price * Config.DEFAULT_SELL_PERCENT * 100.0) / 100.0;
            // autoSell above rounds price × DEFAULT_SELL_PERCENT to cents: with price 10 and a
            // percent of 0.35 it is round(350.0) / 100 = 3.5, shown as $3.50. It is only displayed
            // and never stored.
            ItemStack sellStack = new ItemStack(Items.GOLD_NUGGET);
            // The custom branch offers the right-click reset; the percent is printed with %.0f
            // after multiplying by 100, so 0.35 shows as 35%.
            if (sellPrice >= 0) {
                sellStack.set(DataComponents.CUSTOM_NAME,
                        Component.literal("§e💰 Sell Price: §e$" + String.format("%.2f", sellPrice) + " §7(custom)"));
                sellStack.set(DataComponents.LORE, lore(
                        "§7Left-click to change",
                        "§cRight-click §7to reset to auto (§e" + String.format("%.0f", Config.DEFAULT_SELL_PERCENT * 100) + "%§7)"));
            } else {
                sellStack.set(DataComponents.CUSTOM_NAME,
                        Component.literal("§e💰 Sell Price: §7Auto (§e$" + String.format("%.2f", autoSell) + "§7)"));
                sellStack.set(DataComponents.LORE, lore(
                        "§7= §e" + String.format("%.0f", Config.DEFAULT_SELL_PERCENT * 100) + "%§7 of buy price",
                        "§7§lClick to set a custom sell price"));
            }
            inventory.setItem(SLOT_SELL_PRICE, sellStack);

            // --- Confirm button ---
            ItemStack confirm = new ItemStack(Items.LIME_WOOL);
            // The lore tells the admin the form stays open for the next item, which matches the
            // confirm step reopening a blank form in the same category.
            confirm.set(DataComponents.CUSTOM_NAME, Component.literal("§a✅ Add Item to Shop"));
            confirm.set(DataComponents.LORE, lore(
                    "§7Add this item to §f" + selectedCategory,
                    "§7Then add the next one right away —",
                    "§7switch category anytime with the button above"));
            inventory.setItem(SLOT_CONFIRM, confirm);

            // --- Cancel / Done button ---
            ItemStack cancel = new ItemStack(Items.RED_WOOL);
            // Cancel and Back share one branch in clicked; both discard the form and return to the
            // main panel.
            cancel.set(DataComponents.CUSTOM_NAME, Component.literal("§c✖ Done / Cancel"));
            cancel.set(DataComponents.LORE, lore(
                    "§7Discard this entry and", "§7return to the Admin Panel"));
            inventory.setItem(SLOT_CANCEL, cancel);

            // --- Back ---
            ItemStack back = new ItemStack(Items.BARRIER);
            back.set(DataComponents.CUSTOM_NAME, Component.literal("§c◀ Back"));
            inventory.setItem(SLOT_BACK, back);
        }

        /**
         * Each field button closes the form and opens an editor that receives the full current
         * state and reopens the form with it, so values set earlier survive any edit.
         */
        @Override
        public void clicked(int slotId, int button, @NotNull ClickType clickType, @NotNull Player p) {
            // Edit item ID
            if (slotId == SLOT_ITEM_ID) {
                player.closeContainer();
                openItemIdInput(player, itemId, selectedCategory, price, sellPrice);
                return;
            }

            // Pick category
            if (slotId == SLOT_CATEGORY) {
                player.closeContainer();
                openCategoryPicker(player, itemId, selectedCategory, price, sellPrice);
                return;
            }

            // Edit price
            if (slotId == SLOT_PRICE) {
                player.closeContainer();
                openPriceInput(player, itemId, selectedCategory, price, sellPrice);
                return;
            }

            // Edit sell price
            if (slotId == SLOT_SELL_PRICE) {
                player.closeContainer();
                // PICKUP with button 1 is a right-click. The reset only applies while a custom
                // price exists; a right-click while already on auto falls through to the input
                // prompt like a left-click.
                if (clickType == ClickType.PICKUP && button == 1 && sellPrice >= 0) {
                    // right-click: reset to auto
                    openAddItemMenu(player, itemId, selectedCategory, price, -1.0);
                } else {
                    openSellPriceInput(player, itemId, selectedCategory, price, sellPrice);
                }
                return;
            }

            // Confirm
            if (slotId == SLOT_CONFIRM) {
                // Confirm checks run in order: empty ID first, then the registry lookup, and each
                // failure only sends a chat message and leaves the form open.
                if (itemId.isEmpty()) {
                    player.displayClientMessage(Component.literal("§cPlease enter an Item ID first!"), false);
                    return;
                }
                Item found = resolveItem();
                if (found == null) {
                    player.displayClientMessage(Component.literal("§cItem '" + itemId + "' not found in game!"),
                            false);
                    return;
                }

                // The override key joins ID and category, so 'minecraft:glass' in 'blocks' becomes
                // 'minecraft:glass:blocks', and the same item in two categories makes two separate
                // keys. HiddenItemsMenu cuts at the last colon to get the ID back.
                String key = itemId + ":" + selectedCategory;
                // Read before the put so the chat message can tell a new key ('Added') from one
                // that already had a buy price ('Updated').
                boolean wasUpdate = Config.SHOP_PRICE_OVERRIDES.containsKey(key);
                Config.SHOP_PRICE_OVERRIDES.put(key, price);
                // Store or remove custom sell price override
                if (sellPrice >= 0)
                    Config.SHOP_SELL_PRICE_OVERRIDES.put(key, sellPrice);
                else
                    Config.SHOP_SELL_PRICE_OVERRIDES.remove(key);
                // Order here is: both override maps updated, then ConfigLoader.save, then
                // ConfigLoader.load, and ShopMenu.reloadDatabase last.
                ConfigLoader.save();
                ConfigLoader.load();

                ShopMenu.reloadDatabase();
                String verb = wasUpdate ? "§a✅ Updated" : "§a✅ Added";
                // With DEFAULT_SELL_PERCENT at 0.35 and auto sell, the chat line ends '(sell: auto
                // 35%)'; a custom 2.5 shows '(sell: $2.50)'.
                String sellInfo = sellPrice >= 0
                        ? " §7(sell: §6$" + String.format("%.2f", sellPrice) + "§7)"
                        : " §7(sell: auto " + String.format("%.0f", Config.DEFAULT_SELL_PERCENT * 100) + "%)";
                player.displayClientMessage(
                        Component.literal(verb + " §f" + itemId + " §a→ §e" + selectedCategory
                                + " §afor §6$" + String.format("%.2f", price) + sellInfo),
                        false);
                // Reopen with blank form so the next item can be added immediately
                player.closeContainer();
                // The next form keeps the category and buy price but clears the ID and resets the
                // sell price to auto.
                openAddItemMenu(player, "", selectedCategory, price, -1.0);
                return;
            }

            // Cancel / Done / Back
            if (slotId == SLOT_CANCEL || slotId == SLOT_BACK) {
                // Done, Cancel and Back all drop the form state without writing anything to
                // Config.
                player.closeContainer();
                openMainMenu(player);
                return;
            }

            // Any other slot, such as filler, the preview or the player's inventory, closes the
            // form without reopening anything, so its unsaved values are lost.
            player.closeContainer();
        }
    }

    // ─── Category Picker Menu ────────────────────────────────────────────────
    // Shows the 9 category buttons in slots 9-17 (second row).

    public static class CategoryPickerMenu extends ChestMenu {

        /**
         * Holds the add form's values only to hand them back unchanged; the picker itself edits
         * nothing but the category.
         */
        private final SimpleContainer inventory;
        private final ServerPlayer player;
        private final String itemId;
        private final String currentCategory;
        private final double price;
        private final double sellPrice;

        private static final int CATEGORY_ROW_START = 9; // second row of the menu
        private static final int SLOT_BACK = 49;

        /**
         * Values arrive from AddItemMenu already normalised, so no null defaults are applied here.
         */
        public CategoryPickerMenu(int id, Inventory inv, String itemId, String currentCategory,
                double price, double sellPrice) {
            super(MenuType.GENERIC_9x6, id, inv, new SimpleContainer(54), 6);
            this.player = (ServerPlayer) inv.player;
            this.inventory = (SimpleContainer) this.getContainer();
            this.itemId = itemId;
            this.currentCategory = currentCategory;
            this.price = price;
            this.sellPrice = sellPrice;
            build();
        }

        /**
         * Same gray-pane fill as the other screens, then a compass title in slot 4 and the
         * category row below it.
         */
        private void build() {
            ItemStack filler = new ItemStack(Items.GRAY_STAINED_GLASS_PANE);
            filler.set(DataComponents.CUSTOM_NAME, Component.literal(" "));
            for (int i = 0; i < 54; i++)
                inventory.setItem(i, filler.copy());

            // Title label in slot 4
            ItemStack title = new ItemStack(Items.COMPASS);
            title.set(DataComponents.CUSTOM_NAME, Component.literal("§6§l📂 Choose a Category"));
            title.set(DataComponents.LORE, lore(
                    "§7Click a category to select it",
                    "§7Currently: §e" + currentCategory));
            inventory.setItem(4, title);

            // 9 category buttons in row 2 (slots 9-17)
            for (int i = 0; i < AddItemMenu.CATEGORIES.length; i++) {
                String cat = AddItemMenu.CATEGORIES[i];
                // The current choice is found by exact string equality and gets a green check mark
                // and 'Currently selected' lore instead of the select hint.
                boolean selected = cat.equals(currentCategory);
                ItemStack btn = new ItemStack(AddItemMenu.CATEGORY_ICONS.getOrDefault(cat, Items.BOOK));
                btn.set(DataComponents.CUSTOM_NAME, Component
                        .literal((selected ? "§a✔ " : "§e") + cat.toUpperCase()));
                btn.set(DataComponents.LORE, lore(
                        selected ? "§7§lCurrently selected" : "§7Click to select this category"));
                inventory.setItem(CATEGORY_ROW_START + i, btn);
            }

            // Back button
            ItemStack back = new ItemStack(Items.BARRIER);
            back.set(DataComponents.CUSTOM_NAME, Component.literal("§c◀ Back without changing"));
            inventory.setItem(SLOT_BACK, back);
        }

        @Override
        public void clicked(int slotId, int button, @NotNull ClickType clickType, @NotNull Player p) {
            // Maps the slot back to an array index: slot 13 gives idx 4, which is 'blocks'. Slot 8
            // gives -1 and slot 18 gives 9, both outside the array, as are player-inventory slots
            // and the outside-click id -999.
            int idx = slotId - CATEGORY_ROW_START;
            if (idx >= 0 && idx < AddItemMenu.CATEGORIES.length) {
                String chosen = AddItemMenu.CATEGORIES[idx];
                player.closeContainer();
                openAddItemMenu(player, itemId, chosen, price, sellPrice);
            } else if (slotId == SLOT_BACK) {
                player.closeContainer();
                // Back reopens the form with the category it had when the picker opened.
                openAddItemMenu(player, itemId, currentCategory, price, sellPrice);
            } else {
                // Filler, the title and other slots close the picker without reopening the form,
                // which drops its values.
                player.closeContainer();
            }
        }
    }

    /**
     * Wraps the picker in a MenuProvider; openMenu supplies the container id and inventory, and
     * the captured arguments flow straight into the constructor.
     */
    private static void openCategoryPicker(ServerPlayer player, String itemId,
            String currentCategory, double price, double sellPrice) {
        player.openMenu(new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return Component.literal("§6§l📂 Choose a Category");
            }

            @Override
            public AbstractContainerMenu createMenu(int id, Inventory inv,
                    Player p) {
                return new CategoryPickerMenu(id, inv, itemId, currentCategory, price, sellPrice);
            }
        });
    }

    // ─── Anvil “type your item ID” screen ────────────────────────────────────

    private static void openItemIdInput(ServerPlayer player, String currentItemId,
            String currentCategory, double currentPrice, double currentSellPrice) {
        // Anvil used as a text box: a paper named with the current ID goes into input slot 0, so
        // the rename field starts with that text, and the result in slot 2 carries whatever was
        // typed.
        player.openMenu(new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return Component.literal("§6Enter Item ID");
            }

            @Override
            public AbstractContainerMenu createMenu(int id, Inventory inv,
                    Player p) {
                // ContainerLevelAccess.NULL ties the anvil to no block in the world.
                return new AnvilMenu(id, inv, ContainerLevelAccess.NULL) {
                    {
                        ItemStack paper = new ItemStack(Items.PAPER);
                        paper.set(DataComponents.CUSTOM_NAME,
                                Component.literal(currentItemId == null ? "" : currentItemId));
                        this.inputSlots.setItem(0, paper);
                        this.broadcastChanges();
                    }

                    @Override
                    public void clicked(int slotId, int button, @NotNull ClickType clickType,
                            @NotNull Player player) {
                        // Slot 2 is the anvil result. Its hover name is the typed text, trimmed
                        // and lowercased, so ' Minecraft:Glass ' becomes 'minecraft:glass'; an
                        // empty result slot yields an empty ID, which reopens the blank-form
                        // preview.
                        if (slotId == 2) {
                            ItemStack result = this.resultSlots.getItem(0);
                            String input = result.isEmpty() ? ""
                                    : result.getHoverName().getString().trim().toLowerCase();
                            player.closeContainer();
                            AdminPanelMenu.openAddItemMenu((ServerPlayer) player, input, currentCategory, currentPrice,
                                    currentSellPrice);
                        } else if (slotId == 0 || slotId == 1) {
                            // Input slots 0 and 1 keep normal anvil handling; only the result slot
                            // is taken over.
                            super.clicked(slotId, button, clickType, player);
                        } else {
                            // Any other slot, such as the player's inventory, cancels the prompt
                            // and reopens the form with the ID it had before.
                            player.closeContainer();
                            AdminPanelMenu.openAddItemMenu((ServerPlayer) player, currentItemId, currentCategory,
                                    currentPrice, currentSellPrice);
                        }
                    }
                };
            }
        });
    }

    // ─── Anvil “type the new price” screen ───────────────────────────────────

    private static void openPriceInput(ServerPlayer player, String itemId, String category,
            double currentPrice, double currentSellPrice) {
        // Same anvil-prompt pattern as the ID editor, but the text is parsed as the buy price.
        player.openMenu(new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return Component.literal("§6Enter Price");
            }

            @Override
            public AbstractContainerMenu createMenu(int id, Inventory inv,
                    Player p) {
                return new AnvilMenu(id, inv, ContainerLevelAccess.NULL) {
                    {
                        ItemStack paper = new ItemStack(Items.PAPER);
                        // String.valueOf pre-fills the field, so the default price appears as
                        // '1.0'.
                        paper.set(DataComponents.CUSTOM_NAME,
                                Component.literal(String.valueOf(currentPrice)));
                        this.inputSlots.setItem(0, paper);
                        this.broadcastChanges();
                    }

                    @Override
                    public void clicked(int slotId, int button, @NotNull ClickType clickType,
                            @NotNull Player player) {
                        if (slotId == 2) {
                            ItemStack result = this.resultSlots.getItem(0);
                            String input = result.isEmpty() ? ""
                                    : result.getHoverName().getString().trim();
                            player.closeContainer();
                            try {
                                // Parsing examples: '12.5' sets 12.5; '0' or '-3' parses but is
                                // refused with a message and the old price kept; 'abc' or an empty
                                // result throws NumberFormatException and also keeps the old
                                // price.
                                double newPrice = Double.parseDouble(input);
                                if (newPrice <= 0) {
                                    ((ServerPlayer) player)
                                            .displayClientMessage(Component.literal("§cPrice must be positive!"),
                                                    false);
                                    AdminPanelMenu.openAddItemMenu((ServerPlayer) player, itemId, category,
                                            currentPrice, currentSellPrice);
                                } else {
                                    AdminPanelMenu.openAddItemMenu((ServerPlayer) player, itemId, category, newPrice,
                                            currentSellPrice);
                                }
                            } catch (NumberFormatException e) {
                                ((ServerPlayer) player)
                                        .displayClientMessage(Component.literal("§cInvalid number!"), false);
                                AdminPanelMenu.openAddItemMenu((ServerPlayer) player, itemId, category, currentPrice,
                                        currentSellPrice);
                            }
                        } else if (slotId == 0 || slotId == 1) {
                            // Normal anvil handling for the input slots lets the text be typed and
                            // the paper moved.
                            super.clicked(slotId, button, clickType, player);
                        } else {
                            // Cancelling from any other slot leaves the price as it was.
                            player.closeContainer();
                            AdminPanelMenu.openAddItemMenu((ServerPlayer) player, itemId, category, currentPrice,
                                    currentSellPrice);
                        }
                    }
                };
            }
        });
    }

    // ─── Anvil “type the sell price” screen ──────────────────────────────────

    private static void openSellPriceInput(ServerPlayer player, String itemId, String category,
            double price, double currentSellPrice) {
        // Sell-price prompt; unlike the buy price, blank text is a valid answer meaning auto.
        player.openMenu(new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return Component.literal("§6Enter Sell Price (blank = auto)");
            }

            @Override
            public AbstractContainerMenu createMenu(int id, Inventory inv,
                    Player p) {
                return new AnvilMenu(id, inv, ContainerLevelAccess.NULL) {
                    {
                        ItemStack paper = new ItemStack(Items.PAPER);
                        // Auto (-1) pre-fills an empty name and a custom price pre-fills e.g.
                        // '2.5', matching the title hint that blank means auto.
                        paper.set(DataComponents.CUSTOM_NAME,
                                Component.literal(currentSellPrice >= 0 ? String.valueOf(currentSellPrice) : ""));
                        this.inputSlots.setItem(0, paper);
                        this.broadcastChanges();
                    }

                    @Override
                    public void clicked(int slotId, int button, @NotNull ClickType clickType,
                            @NotNull Player player) {
                        if (slotId == 2) {
                            ItemStack result = this.resultSlots.getItem(0);
                            String input = result.isEmpty() ? ""
                                    : result.getHoverName().getString().trim();
                            player.closeContainer();
                            // Empty text reopens the form with -1, meaning auto. Otherwise 0 is
                            // accepted as a custom price and only negative numbers are refused,
                            // with the previous sell price kept.
                            if (input.isEmpty()) {
                                // blank = reset to auto
                                AdminPanelMenu.openAddItemMenu((ServerPlayer) player, itemId, category, price, -1.0);
                            } else {
                                try {
                                    double newSell = Double.parseDouble(input);
                                    if (newSell < 0) {
                                        ((ServerPlayer) player)
                                                .displayClientMessage(
                                                        Component.literal("§cSell price can't be negative!"), false);
                                        AdminPanelMenu.openAddItemMenu((ServerPlayer) player, itemId, category, price,
                                                currentSellPrice);
                                    } else {
                                        AdminPanelMenu.openAddItemMenu((ServerPlayer) player, itemId, category, price,
                                                newSell);
                                    }
                                } catch (NumberFormatException e) {
                                    ((ServerPlayer) player)
                                            .displayClientMessage(Component.literal("§cInvalid number!"), false);
                                    AdminPanelMenu.openAddItemMenu((ServerPlayer) player, itemId, category, price,
                                            currentSellPrice);
                                }
                            }
                        } else if (slotId == 0 || slotId == 1) {
                            // Input slots behave as in a plain anvil; only the result slot and
                            // outside slots are intercepted.
                            super.clicked(slotId, button, clickType, player);
                        } else {
                            player.closeContainer();
                            // Any other slot cancels and keeps the sell price as it was.
                            AdminPanelMenu.openAddItemMenu((ServerPlayer) player, itemId, category, price,
                                    currentSellPrice);
                        }
                    }
                };
            }
        });
    }

    // ─── Section Menu ────────────────────────────────────────────────────────

    public static class SectionMenu extends ChestMenu {
        /**
         * State for one page of one config section; the section string selects both the entries
         * loaded and the write-back rules in applyValue.
         */
        private final SimpleContainer inventory;
        private final ServerPlayer player;
        private final String section;
        /**
         * allEntries is the full sorted list; filteredEntries is either that same list or a
         * filtered copy, and both paging and click indexes work on filteredEntries.
         */
        private final List<Map.Entry<String, Object>> allEntries;
        private final String searchFilter;
        private final List<Map.Entry<String, Object>> filteredEntries;
        private final int currentPage;
        private final int totalPages;

        /**
         * Entries fill slots 0-41, 42 per page. Search sits at 44 and clear at 43 in the fourth
         * row; the arrows sit at 45 and 53 and back at 49 in the bottom row.
         */
        private static final int ITEMS_PER_PAGE = 42;
        private static final int SLOT_PREV = 45;
        private static final int SLOT_NEXT = 53;
        private static final int SLOT_BACK = 49;
        private static final int SLOT_SEARCH = 44;
        private static final int SLOT_CLEAR_SEARCH = 43;

        public SectionMenu(int id, Inventory inv, String section, String filter, int page) {
            super(MenuType.GENERIC_9x6, id, inv, new SimpleContainer(54), 6);
            this.player = (ServerPlayer) inv.player;
            this.section = section;
            this.inventory = (SimpleContainer) this.getContainer();

            this.allEntries = getEntriesForSection(section);
            // The filter is trimmed and lowercased, and blank becomes null. Matching is a
            // case-insensitive substring test on the key, so 'DIA' keeps 'minecraft:diamond'.
            this.searchFilter = (filter == null || filter.trim().isEmpty()) ? null : filter.trim().toLowerCase();
            this.filteredEntries = searchFilter == null ? allEntries
                    : allEntries.stream()
                            .filter(e -> e.getKey().toLowerCase().contains(searchFilter))
                            .collect(Collectors.toList());

            // Page count: 100 matching entries give ceil(100 / 42) = 3 pages, and zero entries
            // still give 1, so page 0 always exists. The requested page is clamped, so page 7 of 3
            // opens page 2 and a negative page opens 0.
            this.totalPages = Math.max(1, (int) Math.ceil((double) filteredEntries.size() / ITEMS_PER_PAGE));
            this.currentPage = Math.max(0, Math.min(page, totalPages - 1));
            build();
        }

        /**
         * Builds a snapshot of key/value pairs: settings reads Config fields one by one, the shop
         * sections ask ShopMenu, and the payout sections copy a job's map. An unknown section
         * gives an empty list. Sorting by key at the end fixes display order, which the
         * index-based clicks rely on.
         */
        private List<Map.Entry<String, Object>> getEntriesForSection(String section) {
            var list = new ArrayList<Map.Entry<String, Object>>();
            switch (section) {
                case "settings" -> {
                    // Each settings key listed here needs a matching case in applyValue for edits
                    // to reach Config.
                    list.add(new AbstractMap.SimpleEntry<>("starting_balance", Config.STARTING_BALANCE));
                    list.add(new AbstractMap.SimpleEntry<>("job_change_cost", Config.JOB_CHANGE_COST));
                    list.add(new AbstractMap.SimpleEntry<>("hunter_pvp_bonus", Config.HUNTER_PVP_BONUS));
                    list.add(new AbstractMap.SimpleEntry<>("builder_place_payout", Config.BUILDER_PLACE_PAYOUT));
                    list.add(new AbstractMap.SimpleEntry<>("min_kill_reward", Config.MIN_KILL_REWARD));
                    list.add(new AbstractMap.SimpleEntry<>("max_kill_reward", Config.MAX_KILL_REWARD));
                    list.add(new AbstractMap.SimpleEntry<>("victim_money_percent", Config.VICTIM_MONEY_PERCENT));
                    // Cooldowns are kept in milliseconds but shown in seconds, so 5000 ms appears
                    // as 5.0; applyValue multiplies by 1000 on the way back.
                    list.add(new AbstractMap.SimpleEntry<>("sell_cooldown_seconds",
                            Config.SELL_COMMAND_COOLDOWN_MS / 1000.0));
                    list.add(new AbstractMap.SimpleEntry<>("pvp_farm_cooldown_seconds",
                            Config.PVP_REWARD_COOLDOWN_MS / 1000.0));
                    // Integer settings are widened to double so every non-boolean settings value
                    // is a Double, which clicked and applyValue cast to.
                    list.add(new AbstractMap.SimpleEntry<>("max_job_payouts_per_minute",
                            (double) Config.MAX_JOB_PAYOUTS_PER_MINUTE));
                    list.add(new AbstractMap.SimpleEntry<>("shop_enabled", Config.SHOP_ENABLED));
                    list.add(new AbstractMap.SimpleEntry<>("max_auction_listings",
                            (double) Config.MAX_AUCTION_LISTINGS));
                    list.add(new AbstractMap.SimpleEntry<>("default_sell_price_percent", Config.DEFAULT_SELL_PERCENT));
                    list.add(new AbstractMap.SimpleEntry<>("wealth_tax_enabled", Config.WEALTH_TAX_ENABLED));
                    list.add(new AbstractMap.SimpleEntry<>("pvp_base_reward",
                            Config.PVP_BASE_REWARD));
                    list.add(new AbstractMap.SimpleEntry<>("pvp_victim_loss_same_as_reward",
                            Config.PVP_VICTIM_LOSS_SAME_AS_REWARD));
                    list.add(new AbstractMap.SimpleEntry<>("pvp_victim_loss_percent",
                            Config.PVP_VICTIM_LOSS_PERCENT));
                }
                // Shows the override when one exists for the key, else the default from ShopMenu,
                // so each listed buy price is the one that applies.
                case "shop_prices" -> {
                    var allItems = ShopMenu.getAllShopItemPrices();
                    for (var entry : allItems.entrySet()) {
                        String key = entry.getKey();
                        double defaultPrice = entry.getValue();
                        double currentPrice = Config.SHOP_PRICE_OVERRIDES.getOrDefault(key, defaultPrice);
                        list.add(new AbstractMap.SimpleEntry<>(key, currentPrice));
                    }
                }
                case "shop_sell_prices" -> {
                    // Show all shop items with their current sell price
                    var allSellPrices = ShopMenu.getAllShopItemSellPrices();
                    for (var entry : allSellPrices.entrySet()) {
                        list.add(new AbstractMap.SimpleEntry<>(entry.getKey(), entry.getValue()));
                    }
                }
                case "miner_payouts" -> {
                    // These three cases need JOB_BLOCK_PAYOUTS to hold a map under the exact,
                    // case-sensitive job name.
                    for (var e : Config.JOB_BLOCK_PAYOUTS.get("Miner").entrySet())
                        list.add(new AbstractMap.SimpleEntry<>(e.getKey(), e.getValue()));
                }
                case "lumberjack_payouts" -> {
                    for (var e : Config.JOB_BLOCK_PAYOUTS.get("Lumberjack").entrySet())
                        list.add(new AbstractMap.SimpleEntry<>(e.getKey(), e.getValue()));
                }
                case "farmer_payouts" -> {
                    for (var e : Config.JOB_BLOCK_PAYOUTS.get("Farmer").entrySet())
                        list.add(new AbstractMap.SimpleEntry<>(e.getKey(), e.getValue()));
                }
                case "hunter_mob_payouts" -> {
                    for (var e : Config.HUNTER_MOB_PAYOUTS.entrySet())
                        list.add(new AbstractMap.SimpleEntry<>(e.getKey(), e.getValue()));
                }
            }
            // Keys are Strings, so comparingByKey sorts in natural string order; namespaced IDs
            // therefore group by namespace first.
            list.sort(Map.Entry.comparingByKey());
            return list;
        }

        /**
         * Page slice: page 1 covers entries 42 to 83, placed into slots 0-41 by subtracting start;
         * unused entry slots stay black filler.
         */
        private void build() {
            // Filler
            for (int i = 0; i < 54; i++)
                inventory.setItem(i, createFiller());

            int start = currentPage * ITEMS_PER_PAGE;
            int end = Math.min(start + ITEMS_PER_PAGE, filteredEntries.size());

            for (int i = start; i < end; i++) {
                var entry = filteredEntries.get(i);
                String key = entry.getKey();
                Object value = entry.getValue();
                ItemStack display;

                // Booleans are shown as lime or red wool so the current state is visible without
                // reading the lore.
                if (value instanceof Boolean) {
                    display = new ItemStack((Boolean) value ? Items.LIME_WOOL : Items.RED_WOOL);
                    display.set(DataComponents.CUSTOM_NAME, Component.literal("§f" + key));
                    display.set(DataComponents.LORE,
                            lore("§7Value: " + ((Boolean) value ? "§aTrue" : "§cFalse") + "\n§eClick to toggle"));
                } else {
                    display = new ItemStack(Items.PAPER);
                    // Doubles render with two decimals, so 0.35 stays '0.35' and 5 shows as
                    // '5.00'; any other type falls back to toString.
                    String strVal = value instanceof Double ? String.format("%.2f", (Double) value) : value.toString();
                    display.set(DataComponents.CUSTOM_NAME, Component.literal("§f" + key));
                    // The lore depends on the section and advertises the right-click actions that
                    // clicked implements for the two shop sections.
                    if (section.equals("shop_prices")) {
                        display.set(DataComponents.LORE,
                                lore("§7Value: §e" + strVal + "\n§eLeft-click to change\n§cRight-click to delete from shop"));
                    } else if (section.equals("shop_sell_prices")) {
                        // Custom versus auto is decided by whether the key is present in
                        // SHOP_SELL_PRICE_OVERRIDES, not by the value shown.
                        boolean isCustom = Config.SHOP_SELL_PRICE_OVERRIDES.containsKey(key);
                        String tag = isCustom ? " §7(custom)"
                                : " §7(auto " + String.format("%.0f", Config.DEFAULT_SELL_PERCENT * 100) + "%)";
                        display.set(DataComponents.LORE,
                                lore("§7Value: §e" + strVal + tag
                                        + "\n§eLeft-click to set a custom sell price\n§cRight-click to reset to auto"));
                    } else {
                        display.set(DataComponents.LORE, lore("§7Value: §e" + strVal + "\n§eClick to change"));
                    }
                }
                inventory.setItem(i - start, display);
            }

            // === Navigation bar ===
            ItemStack searchBtn = new ItemStack(Items.COMPASS);
            searchBtn.set(DataComponents.CUSTOM_NAME, Component.literal("§e🔍 Search"));
            searchBtn.set(DataComponents.LORE, lore("§7Click to search by key"));
            inventory.setItem(SLOT_SEARCH, searchBtn);

            // The clear button only appears while a filter is active; otherwise the slot is filler
            // and the click check that also tests searchFilter ignores it.
            if (searchFilter != null) {
                ItemStack clearBtn = new ItemStack(Items.BARRIER);
                clearBtn.set(DataComponents.CUSTOM_NAME, Component.literal("§c✖ Clear Search"));
                clearBtn.set(DataComponents.LORE, lore("§7Filter: " + searchFilter));
                inventory.setItem(SLOT_CLEAR_SEARCH, clearBtn);
            } else {
                inventory.setItem(SLOT_CLEAR_SEARCH, createFiller());
            }

            // Arrows only appear where a page exists in that direction; clicked repeats the same
            // bounds tests, so the filler in those slots does nothing.
            if (currentPage > 0) {
                ItemStack prev = new ItemStack(Items.ARROW);
                prev.set(DataComponents.CUSTOM_NAME, Component.literal("§6◀ Previous"));
                inventory.setItem(SLOT_PREV, prev);
            } else
                inventory.setItem(SLOT_PREV, createFiller());

            if (currentPage < totalPages - 1) {
                ItemStack next = new ItemStack(Items.ARROW);
                next.set(DataComponents.CUSTOM_NAME, Component.literal("§6Next ▶"));
                inventory.setItem(SLOT_NEXT, next);
            } else
                inventory.setItem(SLOT_NEXT, createFiller());

            ItemStack back = new ItemStack(Items.BARRIER);
            back.set(DataComponents.CUSTOM_NAME, Component.literal("§c◀ Back"));
            inventory.setItem(SLOT_BACK, back);
        }

        /**
         * Returns a fresh black pane on every call, so no two slots hold the same stack.
         */
        private ItemStack createFiller() {
            ItemStack f = new ItemStack(Items.BLACK_STAINED_GLASS_PANE);
            f.set(DataComponents.CUSTOM_NAME, Component.literal(" "));
            return f;
        }

        /**
         * Navigation and search buttons are tested first; whatever is left counts as an entry
         * click only if it lies in slots 0-41 and maps to an existing entry.
         */
        @Override
        public void clicked(int slotId, int button, @NotNull ClickType clickType, @NotNull Player p) {
            // Navigation
            if (slotId == SLOT_PREV && currentPage > 0) {
                player.closeContainer();
                openSection(player, section, searchFilter, currentPage - 1);
                return;
            }
            if (slotId == SLOT_NEXT && currentPage < totalPages - 1) {
                player.closeContainer();
                openSection(player, section, searchFilter, currentPage + 1);
                return;
            }
            if (slotId == SLOT_BACK) {
                player.closeContainer();
                openMainMenu(player);
                return;
            }

            // Search
            if (slotId == SLOT_SEARCH) {
                // Passes the current page and filter so cancelling the search prompt returns to
                // the same view.
                openSearchAnvil(player, section, currentPage, searchFilter);
                return;
            }
            if (slotId == SLOT_CLEAR_SEARCH && searchFilter != null) {
                player.closeContainer();
                // Clearing the filter always goes back to page 0, since the old page number refers
                // to the filtered list.
                openSection(player, section, null, 0);
                return;
            }

            // Edit entry (only the entry slots of the current page)
            int index = currentPage * ITEMS_PER_PAGE + slotId;
            // Index example: on page 1, slot 5 is entry 42 + 5 = 47. Empty slots past the last
            // entry, the filler rows, player-inventory slots and -999 all return here with no
            // effect.
            if (slotId < 0 || slotId >= ITEMS_PER_PAGE || index < 0 || index >= filteredEntries.size())
                return;

            var entry = filteredEntries.get(index);
            String key = entry.getKey();
            Object value = entry.getValue();

            // Right-click to delete from shop
            if (section.equals("shop_prices") && clickType == ClickType.PICKUP && button == 1) {
                // A right-click (PICKUP, button 1) on a shop price opens the delete confirmation
                // instead of the editor; the confirmation returns to this section, filter and
                // page.
                player.closeContainer();
                openDeleteConfirm(player, key, section, searchFilter, currentPage);
                return;
            }

            // Right-click to reset a sell price override to auto
            if (section.equals("shop_sell_prices") && clickType == ClickType.PICKUP && button == 1) {
                // The reset removes only the sell override, then saves and reloads the shop
                // database without a ConfigLoader.load before reopening the same page.
                Config.SHOP_SELL_PRICE_OVERRIDES.remove(key);
                ConfigLoader.save();
                ShopMenu.reloadDatabase();
                player.closeContainer();
                player.displayClientMessage(
                        Component.literal("§a✔ §f" + key + " §areset to auto sell price."), false);
                openSection(player, section, searchFilter, currentPage);
                return;
            }

            if (value instanceof Boolean) {
                // Booleans flip at once without a prompt, true becoming false and back. The new
                // value reaches Config through applyValue, then save and load run in that order.
                boolean newVal = !((Boolean) value);
                applyValue(section, key, newVal);
                ConfigLoader.save();
                ConfigLoader.load();
                // Reload shop DB unless one of these settings toggles changed
                if (!(section.equals("settings") && (key.equals("shop_enabled")
                        || key.equals("wealth_tax_enabled") || key.equals("pvp_victim_loss_same_as_reward")))) {
                    // The shop database reload is skipped for the three settings toggles named
                    // above and done for any other boolean key.
                    ShopMenu.reloadDatabase();
                }
                player.closeContainer();
                openSection(player, section, searchFilter, currentPage);
                // The confirmation is sent after the section is reopened, so it shows while the
                // refreshed page is open.
                player.displayClientMessage(Component.literal("§a" + key + " set to " + newVal), false);
            } else {
                // Non-boolean values are cast to Double; settings adds every number as a Double,
                // and the other sections' values go through the same cast.
                double current = (Double) value;
                // Editing a number is handed to SearchAnvilMenu.openEdit with the section, key and
                // current value plus a callback. The callback saves, loads, reloads the shop
                // database only for the price and payout sections and the default sell percent
                // setting, and reopens the same section, filter and page.
                SearchAnvilMenu.openEdit(player, section, key, current, () -> {
                    ConfigLoader.save();
                    ConfigLoader.load();
                    if (section.equals("shop_prices") || section.equals("shop_sell_prices") ||
                            section.equals("miner_payouts") || section.equals("lumberjack_payouts") ||
                            section.equals("farmer_payouts") || section.equals("hunter_mob_payouts") ||
                            (section.equals("settings") && key.equals("default_sell_price_percent"))) {
                        ShopMenu.reloadDatabase();
                    }
                    player.closeContainer();
                    openSection(player, section, searchFilter, currentPage);
                });
            }
        }

        /**
         * Writes one edited value into Config, chosen by section and then by key; unknown sections
         * or settings keys fall through with no effect. Seconds become milliseconds with
         * truncation, so 2.5 gives 2500 ms, and integer settings drop the fraction, so 7.9 gives
         * 7.
         */
        private static void applyValue(String section, String key, Object value) {
            switch (section) {
                case "settings" -> {
                    switch (key) {
                        case "starting_balance" -> Config.STARTING_BALANCE = (Double) value;
                        case "job_change_cost" -> Config.JOB_CHANGE_COST = (Double) value;
                        case "hunter_pvp_bonus" -> Config.HUNTER_PVP_BONUS = (Double) value;
                        case "builder_place_payout" -> Config.BUILDER_PLACE_PAYOUT = (Double) value;
                        case "min_kill_reward" -> Config.MIN_KILL_REWARD = (Double) value;
                        case "max_kill_reward" -> Config.MAX_KILL_REWARD = (Double) value;
                        case "victim_money_percent" -> Config.VICTIM_MONEY_PERCENT = (Double) value;
                        case "sell_cooldown_seconds" -> Config.SELL_COMMAND_COOLDOWN_MS = (long) ((Double) value * 1000);
                        case "pvp_farm_cooldown_seconds" ->
                            Config.PVP_REWARD_COOLDOWN_MS = (long) ((Double) value * 1000);
                        case "max_job_payouts_per_minute" -> Config.MAX_JOB_PAYOUTS_PER_MINUTE = ((Double) value).intValue();
                        case "shop_enabled" -> Config.SHOP_ENABLED = (Boolean) value;
                        case "max_auction_listings" -> Config.MAX_AUCTION_LISTINGS = ((Double) value).intValue();
                        case "default_sell_price_percent" -> Config.DEFAULT_SELL_PERCENT = (Double) value;
                        case "wealth_tax_enabled" -> Config.WEALTH_TAX_ENABLED = (Boolean) value;
                        case "pvp_base_reward" -> Config.PVP_BASE_REWARD = (Double) value;
                        case "pvp_victim_loss_same_as_reward" -> Config.PVP_VICTIM_LOSS_SAME_AS_REWARD = (Boolean) value;
                        case "pvp_victim_loss_percent" -> Config.PVP_VICTIM_LOSS_PERCENT = (Double) value;
                    }
                }
                // The two shop sections also call ShopMenu.reloadDatabase right here, on top of
                // any reload the caller does.
                case "shop_prices" -> {
                    Config.SHOP_PRICE_OVERRIDES.put(key, (Double) value);
                    ShopMenu.reloadDatabase();
                }
                case "shop_sell_prices" -> {
                    Config.SHOP_SELL_PRICE_OVERRIDES.put(key, (Double) value);
                    ShopMenu.reloadDatabase();
                }
                // Payout edits write into the same per-job maps that getEntriesForSection reads,
                // so the job name strings must match in both places.
                case "miner_payouts" -> Config.JOB_BLOCK_PAYOUTS.get("Miner").put(key, (Double) value);
                case "lumberjack_payouts" -> Config.JOB_BLOCK_PAYOUTS.get("Lumberjack").put(key, (Double) value);
                case "farmer_payouts" -> Config.JOB_BLOCK_PAYOUTS.get("Farmer").put(key, (Double) value);
                case "hunter_mob_payouts" -> Config.HUNTER_MOB_PAYOUTS.put(key, (Double) value);
            }
        }

        /**
         * Public pass-through so code outside this class can apply an edit with the same
         * per-section rules.
         */
        public static void applyValueStatic(String section, String key, Object value) {
            applyValue(section, key, value);
        }
    }

    // ─── Delete Confirm Menu (27-slot) ───────────────────────────────────────
    // Shown when a shop price item is right-clicked.
    // Slot 11 = green Confirm delete, slot 15 = red Cancel.

    public static class DeleteConfirmMenu extends ChestMenu {

        private final SimpleContainer inventory;
        private final ServerPlayer player;
        /**
         * itemKey is the shop price key being removed; the three return fields bring back the
         * exact section view the delete was started from.
         */
        private final String itemKey;
        private final String returnSection;
        private final String returnFilter;
        private final int returnPage;

        private static final int SLOT_TITLE = 4;
        private static final int SLOT_CONFIRM = 11;
        private static final int SLOT_CANCEL = 15;

        /**
         * Uses a three-row chest with a 27-slot container, unlike the six-row screens elsewhere.
         */
        public DeleteConfirmMenu(int id, Inventory inv, String itemKey,
                String returnSection, String returnFilter, int returnPage) {
            super(MenuType.GENERIC_9x3, id, inv, new SimpleContainer(27), 3);
            this.player = (ServerPlayer) inv.player;
            this.inventory = (SimpleContainer) this.getContainer();
            this.itemKey = itemKey;
            this.returnSection = returnSection;
            this.returnFilter = returnFilter;
            this.returnPage = returnPage;
            build();
        }

        /**
         * Fills all 27 slots with gray panes, then places the warning title in slot 4, confirm at
         * 11 and cancel at 15.
         */
        private void build() {
            ItemStack filler = new ItemStack(Items.GRAY_STAINED_GLASS_PANE);
            filler.set(DataComponents.CUSTOM_NAME, Component.literal(" "));
            for (int i = 0; i < 27; i++)
                inventory.setItem(i, filler.copy());

            // Title
            ItemStack title = new ItemStack(Items.BARRIER);
            title.set(DataComponents.CUSTOM_NAME,
                    Component.literal("§c§lDelete from shop?"));
            title.set(DataComponents.LORE, lore(
                    "§7" + itemKey,
                    "§cThis will hide the item from all players."));
            inventory.setItem(SLOT_TITLE, title);

            // Confirm — lime wool
            ItemStack confirm = new ItemStack(Items.LIME_WOOL);
            confirm.set(DataComponents.CUSTOM_NAME,
                    Component.literal("§a✔ Yes, delete it"));
            inventory.setItem(SLOT_CONFIRM, confirm);

            // Cancel — red wool
            ItemStack cancel = new ItemStack(Items.RED_WOOL);
            cancel.set(DataComponents.CUSTOM_NAME,
                    Component.literal("§c✖ Cancel"));
            inventory.setItem(SLOT_CANCEL, cancel);
        }

        @Override
        public void clicked(int slotId, int button, @NotNull ClickType clickType, @NotNull Player p) {
            if (slotId == SLOT_CONFIRM) {
                // Remove buy and sell price overrides
                Config.SHOP_PRICE_OVERRIDES.remove(itemKey);
                // Both the buy and sell overrides for the key go, so no stale price is left if the
                // item is restored later.
                Config.SHOP_SELL_PRICE_OVERRIDES.remove(itemKey);
                // Add to hidden set so default shop won't re-add it
                Config.SHOP_HIDDEN_ITEMS.add(itemKey);
                // After updating SHOP_HIDDEN_ITEMS the delete saves and reloads the shop database,
                // without a ConfigLoader.load in between.
                ConfigLoader.save();
                ShopMenu.reloadDatabase();
                player.closeContainer();
                player.displayClientMessage(
                        Component.literal("§a✔ Removed §f" + itemKey + " §afrom the shop."), false);
                // Reopens the section at the same filter and page; the SectionMenu constructor
                // clamps the page if it no longer exists.
                openSection(player, returnSection, returnFilter, returnPage);
            } else {
                // Cancel or any other slot — go back
                player.closeContainer();
                // Cancel, the title and every other slot all lead back without changing anything.
                openSection(player, returnSection, returnFilter, returnPage);
            }
        }
    }

    /**
     * Provider for the confirmation screen; the captured return values are passed through to
     * DeleteConfirmMenu untouched.
     */
    private static void openDeleteConfirm(ServerPlayer player, String itemKey,
            String returnSection, String returnFilter, int returnPage) {
        player.openMenu(new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return Component.literal("§c§lDelete item?");
            }

            @Nullable
            @Override
            public AbstractContainerMenu createMenu(int id, Inventory inv,
                    Player p) {
                return new DeleteConfirmMenu(id, inv, itemKey, returnSection, returnFilter, returnPage);
            }
        });
    }

    // ─── Search Anvil ────────────────────────────────────────────────────────

    private static void openSearchAnvil(ServerPlayer player, String section,
            int currentPage, String currentFilter) {
        // Anvil text prompt for a section filter; the paper in slot 0 starts named with the
        // current filter, or empty when there is none.
        player.openMenu(new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return Component.literal("§6Search " + section);
            }

            @Override
            public AbstractContainerMenu createMenu(int id, Inventory inv,
                    Player p) {
                return new AnvilMenu(id, inv, ContainerLevelAccess.NULL) {
                    {
                        ItemStack paper = new ItemStack(Items.PAPER);
                        paper.set(DataComponents.CUSTOM_NAME,
                                Component.literal(currentFilter == null ? "" : currentFilter));
                        this.inputSlots.setItem(0, paper);
                        this.broadcastChanges();
                    }

                    @Override
                    public void clicked(int slotId, int button, @NotNull ClickType clickType,
                            @NotNull Player player) {
                        if (slotId == 2) {
                            ItemStack result = this.resultSlots.getItem(0);
                            // The query is trimmed but not lowercased here, since SectionMenu
                            // lowercases it. Any new search, even for the same text, starts at
                            // page 0, and an empty query clears the filter.
                            String query = result.isEmpty() ? "" : result.getHoverName().getString().trim();
                            player.closeContainer();
                            if (query.isEmpty())
                                AdminPanelMenu.openSection((ServerPlayer) player, section, null, 0);
                            else
                                AdminPanelMenu.openSection((ServerPlayer) player, section, query, 0);
                        } else if (slotId == 0 || slotId == 1) {
                            super.clicked(slotId, button, clickType, player);
                        } else {
                            player.closeContainer();
                            // Cancelling returns to the section with the filter and page it had
                            // before the prompt.
                            AdminPanelMenu.openSection((ServerPlayer) player, section, currentFilter, currentPage);
                        }
                    }
                };
            }
        });
    }

    // ─── Hidden Items Menu ───────────────────────────────────────────────────
    // Shows all items that have been hidden via the delete button.
    // Click any item to restore it to the shop.

    public static class HiddenItemsMenu extends ChestMenu {

        private final SimpleContainer inventory;
        private final ServerPlayer player;
        /**
         * Sorted, filtered list of hidden keys; click indexes refer to positions in this list.
         */
        private final List<String> hiddenKeys;
        private final String searchFilter;
        private final int currentPage;
        private final int totalPages;

        /**
         * Unlike SectionMenu, entries use the top five rows; the bottom row holds prev 45, back
         * 46, clear 47, search 48, info 49 and next 53.
         */
        private static final int ITEMS_PER_PAGE = 45; // slots 0-44
        private static final int SLOT_PREV = 45;
        private static final int SLOT_CLEAR_SEARCH = 47;
        private static final int SLOT_SEARCH = 48;
        private static final int SLOT_INFO = 49;
        private static final int SLOT_NEXT = 53;
        private static final int SLOT_BACK = 46;

        public HiddenItemsMenu(int id, Inventory inv, String filter, int page) {
            super(MenuType.GENERIC_9x6, id, inv, new SimpleContainer(54), 6);
            this.player = (ServerPlayer) inv.player;
            this.inventory = (SimpleContainer) this.getContainer();

            // Same filter normalisation as SectionMenu: trimmed, lowercased, blank becomes null,
            // then a case-insensitive substring match.
            this.searchFilter = (filter == null || filter.trim().isEmpty()) ? null : filter.trim().toLowerCase();
            // Copies the hidden keys into a new list and sorts them in natural order, so positions
            // stay stable between rebuilds until a key is added or removed.
            List<String> all = new ArrayList<>(Config.SHOP_HIDDEN_ITEMS);
            all.sort(Comparator.naturalOrder());

            this.hiddenKeys = searchFilter == null ? all
                    : all.stream()
                            .filter(k -> k.toLowerCase().contains(searchFilter))
                            .collect(Collectors.toList());

            // Paging as in SectionMenu with 45 per page: 46 keys give 2 pages, the second holding
            // one key; an empty list still gives one page.
            this.totalPages = Math.max(1, (int) Math.ceil((double) hiddenKeys.size() / ITEMS_PER_PAGE));
            this.currentPage = Math.max(0, Math.min(page, totalPages - 1));
            build();
        }

        private void build() {
            ItemStack filler = new ItemStack(Items.GRAY_STAINED_GLASS_PANE);
            filler.set(DataComponents.CUSTOM_NAME, Component.literal(" "));
            for (int i = 0; i < 54; i++)
                inventory.setItem(i, filler.copy());

            int start = currentPage * ITEMS_PER_PAGE;
            int end = Math.min(start + ITEMS_PER_PAGE, hiddenKeys.size());

            for (int i = start; i < end; i++) {
                String key = hiddenKeys.get(i);
                ItemStack display;
                try {
                    // Turns a key back into a registry ID: 'minecraft:glass:blocks' is cut at the
                    // last colon to 'minecraft:glass'. Keys starting with 'enchant:' and keys with
                    // no colon are used whole, and an ID that fails to parse or is not a
                    // registered item shows a barrier.
                    String itemId = key.contains(":") && !key.startsWith("enchant:")
                            ? key.substring(0, key.lastIndexOf(':'))
                            : key;
                    Item found = BuiltInRegistries.ITEM.getOptional(Identifier.parse(itemId))
                            .orElse(null);
                    display = (found != null && found != Items.AIR)
                            ? new ItemStack(found)
                            : new ItemStack(Items.BARRIER);
                } catch (Exception e) {
                    display = new ItemStack(Items.BARRIER);
                }
                display.set(DataComponents.CUSTOM_NAME, Component.literal("§f" + key));
                display.set(DataComponents.LORE,
                        lore("§7This item is hidden from the shop.", "§aClick to restore it"));
                inventory.setItem(i - start, display);
            }

            // Empty state
            if (hiddenKeys.isEmpty()) {
                // The empty state goes in slot 22, the middle of the third row, with different
                // wording when a filter matched nothing.
                ItemStack none = new ItemStack(Items.LIME_WOOL);
                none.set(DataComponents.CUSTOM_NAME, Component.literal(
                        searchFilter != null ? "§cNo matches for: §e" + searchFilter
                                : "§a✔ No hidden items"));
                none.set(DataComponents.LORE, lore(
                        searchFilter != null ? "§7Try a different search term."
                                : "§7All shop items are currently visible."));
                inventory.setItem(22, none);
            }

            // Navigation bar
            ItemStack searchBtn = new ItemStack(Items.COMPASS);
            searchBtn.set(DataComponents.CUSTOM_NAME, Component.literal("§e🔍 Search"));
            searchBtn.set(DataComponents.LORE, lore("§7Click to search by key"));
            inventory.setItem(SLOT_SEARCH, searchBtn);

            // Without a filter slot 47 keeps its gray filler, and clicked ignores it because it
            // also checks searchFilter.
            if (searchFilter != null) {
                ItemStack clearBtn = new ItemStack(Items.BARRIER);
                clearBtn.set(DataComponents.CUSTOM_NAME, Component.literal("§c✖ Clear Search"));
                clearBtn.set(DataComponents.LORE, lore("§7Filter: " + searchFilter));
                inventory.setItem(SLOT_CLEAR_SEARCH, clearBtn);
            }

            // Info button
            ItemStack info = new ItemStack(Items.BOOK);
            // The info book shows the count after filtering and a 1-based page, e.g. 'Page 1/1'
            // when nothing is hidden.
            info.set(DataComponents.CUSTOM_NAME,
                    Component.literal("§e👁 Hidden Items §7(" + hiddenKeys.size() + " total)"));
            info.set(DataComponents.LORE, lore(
                    "§7Click any item to restore it",
                    "§7to the shop.",
                    searchFilter != null ? "§7Filter: §e" + searchFilter : "§7No filter active",
                    "§8Page " + (currentPage + 1) + "/" + totalPages));
            inventory.setItem(SLOT_INFO, info);

            // Back
            ItemStack back = new ItemStack(Items.NETHER_STAR);
            back.set(DataComponents.CUSTOM_NAME, Component.literal("§b◀ Back to Admin Panel"));
            inventory.setItem(SLOT_BACK, back);

            // Arrows appear only where a page exists; otherwise the filler stays and clicked's
            // bounds tests ignore the slot.
            if (currentPage > 0) {
                ItemStack prev = new ItemStack(Items.ARROW);
                prev.set(DataComponents.CUSTOM_NAME, Component.literal("§6◀ Previous Page"));
                inventory.setItem(SLOT_PREV, prev);
            }
            if (currentPage < totalPages - 1) {
                ItemStack next = new ItemStack(Items.ARROW);
                next.set(DataComponents.CUSTOM_NAME, Component.literal("§6Next Page ▶"));
                inventory.setItem(SLOT_NEXT, next);
            }
        }

        @Override
        public void clicked(int slotId, int button, @NotNull ClickType clickType, @NotNull Player p) {
            if (slotId == SLOT_BACK) {
                player.closeContainer();
                openMainMenu(player);
                return;
            }
            if (slotId == SLOT_PREV && currentPage > 0) {
                player.closeContainer();
                openHiddenItemsMenu(player, searchFilter, currentPage - 1);
                return;
            }
            if (slotId == SLOT_NEXT && currentPage < totalPages - 1) {
                player.closeContainer();
                openHiddenItemsMenu(player, searchFilter, currentPage + 1);
                return;
            }
            if (slotId == SLOT_SEARCH) {
                // Passes the current page and filter so cancelling the search returns to the same
                // view.
                openHiddenItemsSearchAnvil(player, currentPage, searchFilter);
                return;
            }
            if (slotId == SLOT_CLEAR_SEARCH && searchFilter != null) {
                player.closeContainer();
                openHiddenItemsMenu(player, null, 0);
                return;
            }

            // Click a hidden item to restore it (only the item slots of the current page)
            int index = currentPage * ITEMS_PER_PAGE + slotId;
            // Index mapping matches SectionMenu but with 45 per page: page 2, slot 0 is key 90.
            // Slots 45 and up, empty slots and outside clicks return here.
            if (slotId < 0 || slotId >= ITEMS_PER_PAGE || index < 0 || index >= hiddenKeys.size())
                return;

            String key = hiddenKeys.get(index);
            // Restoring only removes the key from SHOP_HIDDEN_ITEMS and saves; the overrides
            // removed by the delete are not recreated here.
            Config.SHOP_HIDDEN_ITEMS.remove(key);
            ConfigLoader.save();
            ShopMenu.reloadDatabase();
            player.displayClientMessage(
                    Component.literal("§a✔ Restored §f" + key + " §ato the shop."), false);
            // Reopen same page (now one fewer item)
            player.closeContainer();
            // Reopens the same page; if that was the only key on the last page, the constructor
            // clamps the page down by one.
            openHiddenItemsMenu(player, searchFilter, currentPage);
        }
    }

    /**
     * Same prompt pattern as openSearchAnvil, but it returns to the hidden-item browser.
     */
    private static void openHiddenItemsSearchAnvil(ServerPlayer player, int currentPage, String currentFilter) {
        player.openMenu(new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return Component.literal("§6Search Hidden Items");
            }

            @Override
            public AbstractContainerMenu createMenu(int id, Inventory inv,
                    Player p) {
                return new AnvilMenu(id, inv, ContainerLevelAccess.NULL) {
                    {
                        ItemStack paper = new ItemStack(Items.PAPER);
                        paper.set(DataComponents.CUSTOM_NAME,
                                Component.literal(currentFilter == null ? "" : currentFilter));
                        this.inputSlots.setItem(0, paper);
                        this.broadcastChanges();
                    }

                    @Override
                    public void clicked(int slotId, int button, @NotNull ClickType clickType,
                            @NotNull Player player) {
                        if (slotId == 2) {
                            ItemStack result = this.resultSlots.getItem(0);
                            // An empty query clears the filter; any query starts from page 0.
                            String query = result.isEmpty() ? "" : result.getHoverName().getString().trim();
                            player.closeContainer();
                            if (query.isEmpty())
                                AdminPanelMenu.openHiddenItemsMenu((ServerPlayer) player, null, 0);
                            else
                                AdminPanelMenu.openHiddenItemsMenu((ServerPlayer) player, query, 0);
                        } else if (slotId == 0 || slotId == 1) {
                            super.clicked(slotId, button, clickType, player);
                        } else {
                            player.closeContainer();
                            // Cancelling restores the filter and page that were open before the
                            // prompt.
                            AdminPanelMenu.openHiddenItemsMenu((ServerPlayer) player, currentFilter, currentPage);
                        }
                    }
                };
            }
        });
    }

    /** Public entry point to open the hidden items browser. */
    public static void openHiddenItemsMenu(ServerPlayer player, String filter, int page) {
        // Each call builds a new HiddenItemsMenu, so the list is re-read from
        // Config.SHOP_HIDDEN_ITEMS every time it opens.
        player.openMenu(new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return Component.literal("§7👁 Hidden Shop Items");
            }

            @Nullable
            @Override
            public AbstractContainerMenu createMenu(int id, Inventory inv,
                    Player p) {
                return new HiddenItemsMenu(id, inv, filter, page);
            }
        });
    }

    /**
     * Unfiltered browser at the given page; MainMenu uses it with page 0.
     */
    public static void openHiddenItemsMenu(ServerPlayer player, int page) {
        openHiddenItemsMenu(player, null, page);
    }

    // ─── Opener methods ──────────────────────────────────────────────────────

    public static void openMainMenu(ServerPlayer player) {
        // Entry point to the panel; a new MainMenu is built on each open, so the hidden-item count
        // in it is current at that moment.
        player.openMenu(new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return Component.literal("§6§lEconomyRPG Admin Panel");
            }

            @Nullable
            @Override
            public AbstractContainerMenu createMenu(int id, Inventory inv,
                    Player p) {
                return new MainMenu(id, inv);
            }
        });
    }

    public static void openSection(ServerPlayer player, String section, String filter, int page) {
        player.openMenu(new MenuProvider() {
            @Override
            public Component getDisplayName() {
                // The title comes from the section string: 'shop_sell_prices' becomes 'SHOP SELL
                // PRICES'.
                return Component.literal("§6§l" + section.replace('_', ' ').toUpperCase());
            }

            @Nullable
            @Override
            public AbstractContainerMenu createMenu(int id, Inventory inv,
                    Player p) {
                return new SectionMenu(id, inv, section, filter, page);
            }
        });
    }

    public static void openAddItemMenu(ServerPlayer player) {
        // Blank form defaults: empty ID, 'blocks' category, buy price 1.0 and auto sell price.
        openAddItemMenu(player, "", "blocks", 1.0, -1.0);
    }

    public static void openAddItemMenu(ServerPlayer player, String itemId, String category, double price,
            double sellPrice) {
        // Nulls become '' and 'blocks' before the provider captures them; the AddItemMenu
        // constructor applies the same defaults again.
        String id = itemId == null ? "" : itemId;
        String cat = category != null ? category : "blocks";
        player.openMenu(new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return Component.literal("§a➕ Add New Item");
            }

            @Nullable
            @Override
            public AbstractContainerMenu createMenu(int containerId, Inventory inv,
                    Player p) {
                return new AddItemMenu(containerId, inv, id, cat, price, sellPrice);
            }
        });
    }
}
