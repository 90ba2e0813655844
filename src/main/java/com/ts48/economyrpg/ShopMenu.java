/*
 * Builds a shared price table of buyable items and shows it as a paged six-row chest menu. In this
 * menu, clicks spend the player's balance on items instead of moving stacks. reloadDatabase fills
 * the table from hard-coded prices, enchanted books and registry spears, then applies the Config
 * price overrides, sell overrides and hidden keys, in that order. The static openers create a
 * ShopMenu for a category or a search result list, the constructor splits that list into pages of
 * 44, and buildMenu lays out the items above a navigation row. Clicks either reopen another menu
 * through the openers and other menu classes, or call handleBuy, which charges EconomyData and
 * rebuilds the display.
 */
package com.ts48.economyrpg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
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
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.enchantment.Enchantment;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Paginated chest shop: buy prices are wealth-tax adjusted, shift+click buys a full stack (x64 for most items),
 * and the bottom row holds balance, navigation, search and auction house buttons.
 */
public class ShopMenu extends ChestMenu {

    // Item categories — shop tab functionality (kept as constants)
    public static final String CATEGORY_WEAPONS = "weapons";
    /**
     * Each category string is also the last segment of an item's shop key, as in
     * minecraft:stone_pickaxe:tools, and getItemsByCategory compares against it exactly.
     */
    public static final String CATEGORY_TOOLS = "tools";
    public static final String CATEGORY_ARMOR = "armor";
    public static final String CATEGORY_FOOD = "food";
    public static final String CATEGORY_BLOCKS = "blocks";
    public static final String CATEGORY_ENCHANTMENTS = "enchantments";
    public static final String CATEGORY_MATERIALS = "materials";
    public static final String CATEGORY_VALUABLES = "valuables";
    public static final String CATEGORY_OTHER = "other";

    /**
     * ROWS sets both the container size and ChestMenu's row count, so both must agree with
     * MenuType.GENERIC_9x6.
     */
    private static final int ROWS = 6;
    private static final int SLOTS = ROWS * 9; // 54

    // Slot layout (fixed, does not change)
    private static final int ITEM_START = 0;
    /**
     * Slots 0 to 43 show items and slots 45 to 53 hold the controls; slot 44 only ever receives
     * filler from buildMenu.
     */
    private static final int ITEM_END = 43;
    private static final int ITEMS_PER_PAGE = 44; // 0-43 content slots
    /**
     * buildMenu places its buttons and clicked dispatches on these same constants, so moving a
     * button only means changing its number here.
     */
    private static final int SLOT_BALANCE = 45;
    private static final int SLOT_PREV = 46;
    private static final int SLOT_SEARCH = 47;
    private static final int SLOT_MY_LISTINGS = 48;
    private static final int SLOT_PAGE = 49;
    private static final int SLOT_AH = 50;
    private static final int SLOT_MAIN_MENU = 51;
    private static final int SLOT_NEXT = 52;
    private static final int SLOT_BACK = 53;

    // Shop entries, built from the built-in list plus Config.SHOP_PRICE_OVERRIDES,
    // Config.SHOP_SELL_PRICE_OVERRIDES and Config.SHOP_HIDDEN_ITEMS.
    private static Map<String, ShopItem> database = new LinkedHashMap<>();

    static {
        // Running at class load means the first reference to ShopMenu already builds the table,
        // and that build reads the enchantment registry through
        // ServerLifecycleHooks.getCurrentServer(), so the class must first be touched while a
        // server is running.
        reloadDatabase(); // build immediately at class load
    }

    /**
     * Builds the whole table in a local map and copies it into database only at the end, after
     * clearing; the shared map stays empty until that final putAll. Later steps settle conflicts:
     * addAllSpears never replaces a key already set, Config price overrides replace built-in
     * entries, sell overrides apply on top of those, and hidden keys are removed last, so a hidden
     * key stays out even when an override added it.
     */
    public static void reloadDatabase() {
        database.clear();
        Map<String, ShopItem> db = new LinkedHashMap<>();
        // 1. Built-in entries
        addEnchantedBooks(db);
        // applyOverrides runs before addAllSpears, so any spear key it places keeps that entry,
        // because addAllSpears only fills absent keys.
        applyOverrides(db);
        addAllSpears(db);

        // 2. Apply and register price overrides (covers existing + new/custom items)
        for (Map.Entry<String, Double> entry : Config.SHOP_PRICE_OVERRIDES.entrySet()) {
            String           key      = entry.getKey();
            Double           newPrice = entry.getValue();
            ShopItem existing = db.get(key);
            if (existing != null) {
                db.put(key, new ShopItem(existing.stack.copy(), newPrice, existing.category));
                System.out.println("[EconomyRPG] Updated price for " + key + " -> $" + newPrice);
            } else {
                // For an unknown key, the first two segments form the item id and the third is the
                // category: mymod:ruby:materials gives item mymod:ruby under materials, and
                // a:b:c:d still uses only a, b and c. Missing enchant: keys are only warned about,
                // since this branch can build only a plain stack with no enchantment or level.
                String[] parts = key.split(":");
                if (parts.length >= 3 && !key.startsWith("enchant:")) {
                    String itemId = parts[0] + ":" + parts[1];
                    String category   = parts[2];
                    // Identifier.parse throws on characters it does not accept, and the catch
                    // turns that into a warning instead of aborting the whole reload.
                    try {
                        Item item = BuiltInRegistries.ITEM
                            .getOptional(Identifier.parse(itemId)).orElse(null);
                        // A missing item and air are both rejected, so a newly created entry
                        // always has a real item stack.
                        if (item != null && item != Items.AIR) {
                            // New entries get a one-item stack with no components and a sell price
                            // derived from the default percent.
                            ItemStack stack = new ItemStack(item);
                            db.put(key, new ShopItem(stack, newPrice, category));
                            System.out.println("[EconomyRPG] Added new item " + key + " to shop -> $" + newPrice);
                        } else {
                            System.out.println("[EconomyRPG] Warning: Item '" + itemId + "' not found in game registry.");
                        }
                    } catch (Exception e) {
                        System.out.println("[EconomyRPG] Warning: Invalid item ID format '" + itemId + "'");
                    }
                } else if (key.startsWith("enchant:")) {
                    System.out.println("[EconomyRPG] Warning: Enchantment override key '" + key + "' not found.");
                } else {
                    System.out.println("[EconomyRPG] Warning: Invalid shop price override key format: '" + key + "'");
                }
            }
        }
        // 3. Apply sell-price overrides on top
        for (Map.Entry<String, Double> entry : Config.SHOP_SELL_PRICE_OVERRIDES.entrySet()) {
            String           key        = entry.getKey();
            Double           customSell = entry.getValue();
            ShopItem existing = db.get(key);
            if (existing != null) {
                db.put(key, new ShopItem(existing.stack.copy(), existing.price, customSell, existing.category));
            }
        }

        // 4. Strip hidden items
        Config.SHOP_HIDDEN_ITEMS.forEach(db::remove);

        // database is a LinkedHashMap, so category pages and search results list items in the
        // order the build steps added them. Hidden items were matched against full keys, so hiding
        // minecraft:stone:blocks leaves any other key for the same item in place.
        database.putAll(db);
    }

    /**
     * Every read path goes through this read-only view, so callers of the public methods cannot
     * add or remove entries; only reloadDatabase writes to database.
     */
    private static Map<String, ShopItem> db() {
        return Collections.unmodifiableMap(database);
    }

    // ShopItem record
    public static class ShopItem {
        /**
         * One shop entry: the template stack that purchases copy, the base buy price before any
         * tax, a stored sell price and the category string. The fields are final, so changing a
         * price means replacing the entry, as every reload step does.
         */
        public final ItemStack stack;
        public final double    price;
        public final double    sellPrice;
        public final String    category;

        /**
         * Derives the sell price from Config at construction time, so a changed percent only takes
         * effect after the next reload.
         */
        public ShopItem(ItemStack stack, double price, String category) {
            this.stack     = stack;
            this.price     = price;
            // The multiply by 100, round, divide by 100 step keeps two decimals: price 650.0 with
            // a percent of 0.5 gives 325.0, and 0.5 with 0.35 gives 0.18 after rounding 17.5 up.
            this.sellPrice = Math.round(price * Config.DEFAULT_SELL_PERCENT * 100.0) / 100.0;
            this.category  = category;
        }

        /**
         * Used when a sell price is given explicitly, as in the sell-override step; no rounding is
         * applied to the value.
         */
        public ShopItem(ItemStack stack, double price, double sellPrice, String category) {
            this.stack     = stack;
            this.price     = price;
            this.sellPrice = sellPrice;
            this.category  = category;
        }
    }

    // Fields
    private final SimpleContainer    shopInventory;
    /**
     * The viewer this menu was built for. Pricing, purchases and navigation all act on this
     * player, not on the player argument passed to clicked.
     */
    private final ServerPlayer player;
    /**
     * Holds either one category's entries or a fixed search result list. Paging indexes straight
     * into it, so it has to stay unchanged while the menu is open.
     */
    private final List<ShopItem>     items;
    /**
     * Holds the category used to filter items, or the marker "search" for result menus.
     */
    private final String             category;
    /**
     * Only the search constructors set this. Together with category "search", it makes the page
     * buttons reopen search results instead of a category.
     */
    private final String             searchQuery;
    /**
     * Zero-based, and the constructors clamp it into 0 to totalPages-1.
     */
    private final int                currentPage;
    private final int                totalPages;

    // Category constructor
    public ShopMenu(int id, Inventory inv, String category, int page) {
        // Creates a fresh 54-slot container that only this menu uses. buildMenu fills it with
        // display stacks, and it never holds the player's own items.
        super(MenuType.GENERIC_9x6, id, inv, new SimpleContainer(SLOTS), ROWS);
        // Because of this cast, the constructors only work on the server side, where inv.player is
        // a ServerPlayer.
        this.player      = (ServerPlayer) inv.player;
        this.category    = category;
        this.searchQuery = null;
        this.shopInventory = (SimpleContainer) this.getContainer();
        this.items         = getItemsByCategory(category);
        // The page count rounds up and is at least 1: 100 items give ceil(100/44) = 3 pages, and
        // an empty list still gets one page so the empty notice has somewhere to show.
        this.totalPages    = Math.max(1, (int) Math.ceil((double) items.size() / ITEMS_PER_PAGE));
        // A page past the end lands on the last page and a negative page on the first: requesting
        // page 5 when there are 3 pages gives 2.
        this.currentPage   = Math.max(0, Math.min(page, this.totalPages - 1));
        // buildMenu reads items, totalPages and currentPage, so this call must stay after they are
        // assigned.
        buildMenu();
    }

    // Search constructor (explicit result list)
    public ShopMenu(int id, Inventory inv, List<ShopItem> searchResults, String query) {
        // Search results always open on the first page through this overload.
        this(id, inv, searchResults, query, 0);
    }

    public ShopMenu(int id, Inventory inv, List<ShopItem> searchResults, String query, int page) {
        super(MenuType.GENERIC_9x6, id, inv, new SimpleContainer(SLOTS), ROWS);
        this.player      = (ServerPlayer) inv.player;
        // The fixed category "search" never matches a shop key's category. It only serves as the
        // marker that clicked checks when paging.
        this.category    = "search";
        this.searchQuery = query;
        this.shopInventory = (SimpleContainer) this.getContainer();
        // The list is used as given; paging a search goes through openSearchResults, which runs
        // searchItems again.
        this.items         = searchResults;
        this.totalPages    = Math.max(1, (int) Math.ceil((double) items.size() / ITEMS_PER_PAGE));
        this.currentPage   = Math.max(0, Math.min(page, this.totalPages - 1));
        buildMenu();
    }

    // Helper — build a multi-line tooltip
    private static ItemLore lore(String... lines) {
        // Each argument becomes one tooltip line as a literal component, in order. Formatting
        // codes inside the strings are kept as they are for the client to render.
        List<Component> loreList = new ArrayList<>();
        for (String line : lines) {
            loreList.add(Component.literal(line));
        }
        return new ItemLore(loreList);
    }

    // Menu builder
    private void buildMenu() {
        // Fill entire inventory with black filler
        for (int i = 0; i < SLOTS; i++) {
            // Every slot starts as filler. Content slots past the last item, slot 44 and any arrow
            // not shown therefore keep a blank pane instead of leftover stacks from a previous
            // build.
            shopInventory.setItem(i, createFiller());
        }

        // ── Balance display ───────────────────────────────────────────────────
        EconomyData eco = EconomyData.get(player.level().getServer().overworld());
        // The balance is read from the overworld's economy data on each build, so after a purchase
        // the rebuild shows the new balance and prices.
        double playerBalance = eco.getBalance(player.getUUID());
        double taxMultiplier = PricingUtil.getTaxMultiplier(playerBalance);

        //  Item pages → slots 0–43
        int start = currentPage * ITEMS_PER_PAGE;
        // Selects this page's slice of items: with 100 items, page 1 covers indices 44 to 87 in
        // slots 0 to 43, and page 2 covers 88 to 99 in slots 0 to 11.
        int end   = Math.min(start + ITEMS_PER_PAGE, items.size());

        for (int i = start; i < end; i++) {
            ShopItem si      = items.get(i);
            // The display stack is a copy, so the name and lore set below never reach the template
            // stack that purchases copy.
            ItemStack display = si.stack.copy();

            // Inflation-adjusted prices
            double single = Math.round(si.price * taxMultiplier * 100.0) / 100.0;
            // The single price is the base price times the tax multiplier, rounded to cents. The
            // stack price is that rounded single price times the max stack size: base 2.0 with a
            // multiplier of 1.1 gives 2.20 each and 140.80 for 64. The actual charge is computed
            // separately in handleBuy through PricingUtil.getDynamicPrice.
            int    stackSize = si.stack.getMaxStackSize();
            double bulk      = Math.round(single * stackSize * 100.0) / 100.0;

            // Sell price — use the live /sell price so it always matches what players get paid
            String itemId     = BuiltInRegistries.ITEM.getKey(si.stack.getItem()).toString();
            // The sell line takes its value from EconomyCommands.resolveSellPrice, looked up by
            // registry id, rather than from the entry's sellPrice field. A result of zero or less
            // hides the sell line.
            double sellPrice  = EconomyCommands.resolveSellPrice(itemId);

            // Rename — clean name only, no price in name
            display.set(DataComponents.CUSTOM_NAME,
                    Component.literal("§f" + si.stack.getHoverName().getString()));

            // Multi-line lore: build list then convert
            List<String> loreLines = new ArrayList<>();
            // Lore uses Minecraft section-sign formatting codes. The stack size shown here is the
            // same count that a shift-click buys.
            loreLines.add("§7Buy  §f(x1)  §e$" + String.format("%.2f", single));
            loreLines.add("§7Buy  §f(x" + stackSize + ") §e$" + String.format("%.2f", bulk));
            if (sellPrice > 0) {
                loreLines.add("§7Sell §f(x1)  §6$" + String.format("%.2f", sellPrice) + " §8(/sell hand)");
            }
            loreLines.add("§8———————————————");
            loreLines.add("§aLeft-click §7to buy §f1");
            loreLines.add("§6Shift-click §7to buy §f" + stackSize);

            // lore takes varargs, so the list is turned into an array first.
            display.set(DataComponents.LORE, lore(loreLines.toArray(new String[0])));

            // Item i goes into slot i - start, so every page fills from slot 0.
            shopInventory.setItem(i - start, display);
        }

        // Empty page notice
        if (items.isEmpty()) {
            // With an empty list the loop above placed nothing, so this barrier takes slot 0. With
            // any items, the page clamp makes sure slot 0 already holds an item.
            ItemStack empty = new ItemStack(Items.BARRIER);
            empty.set(DataComponents.CUSTOM_NAME, Component.literal("§cNo items found."));
            shopInventory.setItem(0, empty);
        }

        // Balance
        ItemStack balStack = new ItemStack(Items.GOLD_INGOT);
        balStack.set(DataComponents.CUSTOM_NAME,
                Component.literal("§6💰 Your Balance"));
        // Shows the balance without tax, next to PricingUtil's tax label for that balance.
        balStack.set(DataComponents.LORE, lore(
                "§e$" + String.format("%.2f", playerBalance),
                "§7Wealth tax: " + PricingUtil.getTaxLabel(playerBalance),
                "§8Prices rise with your balance"
        ));
        shopInventory.setItem(SLOT_BALANCE, balStack);

        //  Previous page
        if (currentPage > 0) {
            // The arrow only appears when a previous page exists. On the first page slot 46 keeps
            // filler, and clicked ignores that slot there too.
            ItemStack prev = new ItemStack(Items.ARROW);
            prev.set(DataComponents.CUSTOM_NAME, Component.literal("§6◀ Previous Page"));
            shopInventory.setItem(SLOT_PREV, prev);
        } else {
            shopInventory.setItem(SLOT_PREV, createFiller());
        }

        //  Search
        ItemStack searchBtn = new ItemStack(Items.COMPASS);
        searchBtn.set(DataComponents.CUSTOM_NAME, Component.literal("§e🔍 Search Shop"));
        searchBtn.set(DataComponents.LORE, lore("§7Click to open search"));
        shopInventory.setItem(SLOT_SEARCH, searchBtn);

        // ── Page indicator ────────────────────────────────────────────────────
        ItemStack pageIndicator = new ItemStack(Items.PAPER);
        // Shown one-based: currentPage 0 of 3 pages reads Page 1 / 3.
        pageIndicator.set(DataComponents.CUSTOM_NAME,
                Component.literal("§ePage " + (currentPage + 1) + " / " + totalPages));
        shopInventory.setItem(SLOT_PAGE, pageIndicator);

        //  My Listings
        ItemStack myListingsBtn = new ItemStack(Items.CHEST);
        myListingsBtn.set(DataComponents.CUSTOM_NAME, Component.literal("§d📦 My AH Listings"));
        myListingsBtn.set(DataComponents.LORE, lore("§7View & cancel your listings"));
        shopInventory.setItem(SLOT_MY_LISTINGS, myListingsBtn);

        //  Auction House
        ItemStack ahBtn = new ItemStack(Items.GOLD_BLOCK);
        ahBtn.set(DataComponents.CUSTOM_NAME, Component.literal("§6🏦 Auction House"));
        ahBtn.set(DataComponents.LORE, lore("§7Buy & sell with players"));
        shopInventory.setItem(SLOT_AH, ahBtn);

        //  Main Menu
        ItemStack mainMenuBtn = new ItemStack(Items.NETHER_STAR);
        mainMenuBtn.set(DataComponents.CUSTOM_NAME, Component.literal("§b⌂ Main Menu"));
        shopInventory.setItem(SLOT_MAIN_MENU, mainMenuBtn);

        //  Next page
        if (currentPage < totalPages - 1) {
            // Same rule as the previous arrow: on the last page slot 52 shows filler, and clicks
            // there do nothing.
            ItemStack next = new ItemStack(Items.ARROW);
            next.set(DataComponents.CUSTOM_NAME, Component.literal("§6Next Page ▶"));
            shopInventory.setItem(SLOT_NEXT, next);
        } else {
            shopInventory.setItem(SLOT_NEXT, createFiller());
        }

        //  Back to categories
        ItemStack back = new ItemStack(Items.BARRIER);
        // The back button is also a barrier; clicked tells it apart from the empty notice by slot,
        // since the notice sits in slot 0.
        back.set(DataComponents.CUSTOM_NAME, Component.literal("§c◀ Back to Categories"));
        shopInventory.setItem(SLOT_BACK, back);
    }

    /**
     * The name is a single space, so hovering a filler pane shows a blank title.
     */
    private ItemStack createFiller() {
        ItemStack f = new ItemStack(Items.BLACK_STAINED_GLASS_PANE);
        f.set(DataComponents.CUSTOM_NAME, Component.literal(" "));
        return f;
    }

    // Click handling
    @Override
    public void clicked(int slotId, int button, @NotNull ClickType clickType, @NotNull Player clicker) {
        // Navigation bar
        if (slotId == SLOT_PREV && currentPage > 0) {
            // super.clicked is never called, so no click in this menu moves, picks up or swaps a
            // stack. The player's inventory slots, whose ids start after the 54 container slots,
            // fall through every check and do nothing. Each navigation closes the current
            // container before opening the next menu.
            player.closeContainer();
            // A search page keeps paging through the search results; any other menu reopens the
            // same category at the adjacent page.
            if (category.equals("search") && searchQuery != null) {
                openSearchResults(player, searchQuery, currentPage - 1);
            } else {
                openShopWithCategory(player, category, currentPage - 1);
            }
            return;
        }
        if (slotId == SLOT_NEXT && currentPage < totalPages - 1) {
            player.closeContainer();
            if (category.equals("search") && searchQuery != null) {
                openSearchResults(player, searchQuery, currentPage + 1);
            } else {
                openShopWithCategory(player, category, currentPage + 1);
            }
            return;
        }
        // The search button hands the player to SearchAnvilMenu in shop mode.
        if (slotId == SLOT_SEARCH) {
            player.closeContainer();
            SearchAnvilMenu.openSearch(player, SearchAnvilMenu.SearchMode.SHOP);
            return;
        }
        if (slotId == SLOT_MY_LISTINGS) {
            player.closeContainer();
            AuctionMenu.openMyAuctions(player);
            return;
        }
        if (slotId == SLOT_AH) {
            player.closeContainer();
            AuctionMenu.openAuctionHouse(player, false, null, 0);
            return;
        }
        if (slotId == SLOT_MAIN_MENU) {
            player.closeContainer();
            MenuHandler.openMainMenu(player);
            return;
        }
        if (slotId == SLOT_BACK) {
            player.closeContainer();
            CategoryMenu.openCategoryMenu(player);
            return;
        }

        // Content slots (0–43)
        if (slotId >= ITEM_START && slotId <= ITEM_END) {
            // Maps a slot back to a list position: on page 2, slot 5 is index 2*44+5 = 93. Filler
            // slots past the last item give an index at or beyond items.size(), so they are
            // ignored, as is the empty-notice barrier.
            int index = currentPage * ITEMS_PER_PAGE + slotId;
            if (index >= 0 && index < items.size()) {
                // Shift+click → buy a full stack
                boolean shiftHeld = (clickType == ClickType.QUICK_MOVE);
                // Only QUICK_MOVE, the shift-click type, buys a full max stack, e.g. 64
                // cobblestone or 1 sword. Every other click type, including right-click and
                // number-key swaps, buys one; the button argument is not consulted.
                handleBuy(items.get(index), shiftHeld ? items.get(index).stack.getMaxStackSize() : 1);
            }
        }
    }

    // Purchase logic
    private void handleBuy(ShopItem shopItem, int amount) {
        // Balance and price are read again at click time rather than taken from the lore built
        // earlier.
        EconomyData eco     = EconomyData.get(player.level().getServer().overworld());
        double balance = eco.getBalance(player.getUUID());

        // Inflation + tax adjusted price
        double unitPrice   = PricingUtil.getDynamicPrice(shopItem.price, player.getUUID(), eco);
        // The total is the unit price times the amount, rounded to cents once after multiplying: a
        // unit price of 2.2 for 64 items costs 140.80.
        double totalPrice  = Math.round(unitPrice * amount * 100.0) / 100.0;

        // A balance exactly equal to the total is enough. A shortfall only sends a message, and
        // balance and inventory stay unchanged.
        if (balance < totalPrice) {
            player.displayClientMessage(
                    Component.literal("§c❌ Need §e$" + String.format("%.2f", totalPrice)
                            + " §c— you have §e$" + String.format("%.2f", balance)), false);
            return;
        }

        // Deduct and give items
        eco.addLog(player.getUUID(), "Bought " + amount + "x " + shopItem.stack.getHoverName().getString(), -totalPrice);
        // The spend is logged as a negative amount before the balance is reduced.
        eco.removeMoney(player.getUUID(), totalPrice);

        // The purchase copies the template stack, which keeps components such as an enchanted
        // book's enchantment and custom name, then sets the count to the amount bought.
        ItemStack bought = shopItem.stack.copy();
        bought.setCount(amount);
        // When the inventory reports it could not take the stack, the stack is dropped at the
        // player so the paid-for items end up in the world.
        if (!player.getInventory().add(bought)) {
            player.drop(bought, false);
        }

        player.displayClientMessage(
                Component.literal("§a✅ Bought §e" + amount + "x §f"
                        + shopItem.stack.getHoverName().getString()
                        + " §afor §e$" + String.format("%.2f", totalPrice)), false);
        // Refreshes the balance scoreboard to match the new balance.
        PlayerEventHandler.updateBalanceScoreboard(player);

        // Rebuild to reflect the new balance / prices
        buildMenu();
        // buildMenu only changes container contents; broadcastChanges sends the changed slots to
        // the client, so the new balance and prices appear without reopening the menu.
        player.containerMenu.broadcastChanges();
    }

    // Enchanted book generation
    private static void addEnchantedBooks(Map<String, ShopItem> db) {
        // Format: { name, maxLevel, basePrice }
        Object[][] enchantData = {
            // Armour / any item
            { "Unbreaking", 3, 650.0 }, { "Protection", 4, 650.0 }, { "Fire Protection", 4, 588.0 },
            { "Blast Protection", 4, 588.0 }, { "Projectile Protection", 4, 588.0 }, { "Respiration", 3, 600.0 },
            { "Aqua Affinity", 1, 1300.0 }, { "Thorns", 3, 867.0 }, { "Feather Falling", 4, 488.0 },
            { "Depth Strider", 3, 517.0 }, { "Frost Walker", 2, 975.0 },
            // Melee weapons
            { "Sharpness", 5, 650.0 }, { "Smite", 5, 520.0 }, { "Bane of Arthropods", 5, 470.0 },
            { "Knockback", 2, 650.0 }, { "Fire Aspect", 2, 975.0 }, { "Looting", 3, 950.0 },
            { "Sweeping Edge", 3, 783.0 },
            // Tools
            { "Efficiency", 5, 470.0 }, { "Silk Touch", 1, 2600.0 }, { "Fortune", 3, 1083.0 },
            // Bows
            { "Power", 5, 570.0 }, { "Punch", 2, 975.0 }, { "Flame", 1, 2350.0 }, { "Infinity", 1, 3250.0 },
            // Crossbows
            { "Quick Charge", 3, 650.0 }, { "Multishot", 1, 2350.0 }, { "Piercing", 4, 488.0 },
            // Tridents
            { "Loyalty", 3, 650.0 }, { "Channeling", 1, 2600.0 }, { "Impaling", 5, 470.0 }, { "Riptide", 3, 867.0 },
            // Fishing rod
            { "Luck of the Sea", 3, 650.0 }, { "Lure", 3, 650.0 },
            // Mace
            { "Density", 5, 700.0 }, { "Breach", 4, 600.0 }, { "Wind Burst", 3, 800.0 }
        };

        // Enchantments are data-driven, so they are looked up from the running server's registry
        // access rather than BuiltInRegistries; lookupOrThrow fails the reload if the registry is
        // absent.
        Registry<Enchantment> enchantments = ServerLifecycleHooks.getCurrentServer().registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT);
        for (Object[] data : enchantData) {
            // Rows are stored as Objects, so each field is cast back here; the Number casts accept
            // int and double literals alike.
            String name      = (String) data[0];
            int    maxLevel  = ((Number) data[1]).intValue();
            double basePrice = ((Number) data[2]).doubleValue();

            // Builds one book per level: Sharpness, with max level 5 and base 650.0, yields five
            // entries priced 650, 1300, 1950, 2600 and 3250.
            for (int level = 1; level <= maxLevel; level++) {
                double price = Math.round(basePrice * level * 100.0) / 100.0;
                // The display name is the table name plus a numeral from romanNumeral, for example
                // Fire Aspect II.
                String displayName = name + " " + romanNumeral(level);

                ItemStack book = new ItemStack(Items.ENCHANTED_BOOK);
                book.set(DataComponents.CUSTOM_NAME,
                        Component.literal("§d" + displayName));
                // The registry path is the table name lowercased with spaces turned into
                // underscores, in the minecraft namespace: Bane of Arthropods becomes
                // minecraft:bane_of_arthropods. getOrThrow throws when a name maps to no
                // registered enchantment, which aborts the whole build.
                book.enchant(enchantments.getOrThrow(ResourceKey.create(Registries.ENCHANTMENT,
                        Identifier.withDefaultNamespace(name.toLowerCase().replace(' ', '_')))), level);

                // Book keys are enchant:Name:level, e.g. enchant:Silk Touch:1, so each level is a
                // separate entry even though all levels share the enchanted_book item. Config
                // price overrides for books must use these keys.
                db.put("enchant:" + name + ":" + level, new ShopItem(book, price, CATEGORY_ENCHANTMENTS));
            }
        }
    }

    /**
     * Covers levels 1 to 5, the highest max level in the book table; any other level falls back to
     * its decimal digits.
     */
    private static String romanNumeral(int n) {
        return switch (n) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            case 5  -> "V";
            default -> String.valueOf(n);
        };
    }

    // Add every spear variant from the registry with a sensible default price.
    private static void addAllSpears(Map<String, ShopItem> db) {
        // Scans every registered item, modded ones included, and keeps any id that contains spear,
        // in any namespace and position.
        for (Item item : BuiltInRegistries.ITEM) {
            String id = BuiltInRegistries.ITEM.getKey(item).toString();
            if (!id.toLowerCase().contains("spear")) continue;
            if (isExcluded(id)) continue;

            // Price by material
            double price = 500.0;
            String lowerId = id.toLowerCase();
            // The first matching substring wins, in this order: an id containing both copper and
            // iron is priced as copper at 100.0, and an iron spear at 300.0.
            if      (lowerId.contains("wood") || lowerId.contains("wooden")) price = 40.0;
            else if (lowerId.contains("copper"))                              price = 100.0;
            else if (lowerId.contains("iron"))                               price = 300.0;
            else if (lowerId.contains("gold") || lowerId.contains("golden")) price = 250.0;
            else if (lowerId.contains("diamond"))                            price = 800.0;

            String key = id + ":" + CATEGORY_WEAPONS;
            // Only absent keys are added, so an entry already placed under id:weapons keeps its
            // price.
            if (!db.containsKey(key)) {
                db.put(key, new ShopItem(new ItemStack(item), price, CATEGORY_WEAPONS));
            }
        }
    }

    // Items that must never appear in the shop — spawn eggs, developer/OP items and more.
    private static boolean isExcluded(String id) {
        // Developer / OP items
        if (id.equals("minecraft:air"))                   return true;
        // Single vanilla items are checked by exact id, and families by substring: contains
        // netherite rejects every id with netherite in it, in any namespace, while equals only
        // matches that exact vanilla id.
        if (id.contains("command_block"))                 return true;
        if (id.contains("structure_void"))                return true;
        if (id.contains("structure_block"))               return true;
        if (id.contains("jigsaw"))                        return true;
        if (id.equals("minecraft:barrier"))               return true;
        if (id.contains("debug_stick"))                   return true;
        if (id.contains("knowledge_book"))                return true;
        // OP / creative-only blocks
        if (id.equals("minecraft:bedrock"))               return true;
        if (id.equals("minecraft:end_portal_frame"))      return true;
        if (id.equals("minecraft:reinforced_deepslate"))  return true;
        if (id.contains("light_block"))                   return true;
        // Late-game gear (netherite + smithing templates)
        if (id.contains("netherite"))                     return true;
        if (id.equals("minecraft:ancient_debris"))        return true;
        if (id.contains("smithing_template"))             return true;
        // Special items
        if (id.contains("bundle"))                        return true;
        if (id.equals("minecraft:written_book"))          return true;
        if (id.equals("minecraft:heart_of_the_sea"))      return true;
        if (id.contains("nautilus_shell"))                return true;
        // Trial chamber blocks and items
        if (id.equals("minecraft:trial_spawner"))         return true;
        if (id.equals("minecraft:vault"))                 return true;
        if (id.equals("minecraft:trial_key"))             return true;
        if (id.equals("minecraft:ominous_trial_key"))     return true;
        // Wind charges and mace (trial chamber loot)
        if (id.equals("minecraft:breeze_rod"))            return true;
        if (id.equals("minecraft:wind_charge"))           return true;
        if (id.equals("minecraft:mace"))                  return true;
        if (id.equals("minecraft:heavy_core"))            return true;
        // Armour trims from trial chambers (flow + bolt)
        if (id.equals("minecraft:flow_armor_trim_smithing_template")) return true;
        if (id.equals("minecraft:bolt_armor_trim_smithing_template")) return true;
        // Spawn eggs
        if (id.contains("spawn_egg"))                     return true;
        // Other excluded items
        if (id.equals("minecraft:suspicious_stew"))       return true;
        if (id.equals("minecraft:tipped_arrow"))          return true;
        if (id.equals("minecraft:experience_bottle"))     return true;
        if (id.equals("minecraft:ender_pearl"))           return true;
        if (id.equals("minecraft:ender_eye"))             return true;
        if (id.equals("minecraft:blaze_rod"))             return true;
        if (id.equals("minecraft:blaze_powder"))          return true;
        if (id.equals("minecraft:nether_wart"))           return true;
        if (id.equals("minecraft:beacon"))                return true;
        if (id.equals("minecraft:conduit"))               return true;
        // Anything not matched above may be listed. overrideId, override and addAllSpears all
        // consult this check, while the Config override step and addEnchantedBooks do not.
        return false;
    }

    // Override helpers

    /** Sets an exact price for an item id in the shop. No-op if the id isn't registered. */
    private static void overrideId(Map<String, ShopItem> db, String id, double price, String category) {
        // Exclusion is checked on the raw id first, so an excluded id never reaches the registry
        // lookup.
        if (isExcluded(id)) return;
        Item item = BuiltInRegistries.ITEM
            .getOptional(Identifier.parse(id)).orElse(null);
        // Ids that are not registered are skipped silently, so the family generators can try each
        // wood or colour name without checking that every block exists.
        if (item == null || item == Items.AIR) return;
        // The key adds the category, e.g. minecraft:stone:blocks. An existing entry under that key
        // is replaced, so the later call wins.
        db.put(id + ":" + category, new ShopItem(new ItemStack(item), price, category));
    }
    private static void overrideBlock(Map<String, ShopItem> db, String id, double price) {
        // Every call through here files the item under blocks.
        overrideId(db, id, price, CATEGORY_BLOCKS);
    }

    /** Sets an exact price for an item in the shop, overwriting any previous entry. */
    private static void override(Map<String, ShopItem> db, Item item, double price, String category) {
        // The id is read back from the registry to build the key; only the exclusion check can
        // skip an item passed in as an object.
        String id = BuiltInRegistries.ITEM.getKey(item).toString();
        if (isExcluded(id)) return;
        db.put(id + ":" + category, new ShopItem(new ItemStack(item), price, category));
    }

    // Apply overrides
    private static void applyOverrides(Map<String, ShopItem> db) {

        //  WEAPONS
        override(db, Items.DIAMOND_SWORD,    2200.0, CATEGORY_WEAPONS);
        // Prices here are base buy prices before the wealth tax. Their sell prices come from
        // Config.DEFAULT_SELL_PERCENT unless a sell override replaces them.
        override(db, Items.IRON_SWORD,           650.0, CATEGORY_WEAPONS);
        override(db, Items.GOLDEN_SWORD,         250.0, CATEGORY_WEAPONS);
        override(db, Items.STONE_SWORD,          120.0, CATEGORY_WEAPONS);
        override(db, Items.WOODEN_SWORD,          40.0, CATEGORY_WEAPONS);
        override(db, Items.TRIDENT,              7800.0, CATEGORY_WEAPONS);
        override(db, Items.BOW,                  400.0, CATEGORY_WEAPONS);
        override(db, Items.CROSSBOW,             800.0, CATEGORY_WEAPONS);
        // MACE — excluded via isExcluded()

        //  TOOLS
        override(db, Items.DIAMOND_PICKAXE,  3500.0, CATEGORY_TOOLS);
        override(db, Items.DIAMOND_AXE,          3200.0, CATEGORY_TOOLS);
        override(db, Items.DIAMOND_SHOVEL,       2550.0, CATEGORY_TOOLS);
        override(db, Items.DIAMOND_HOE,          2250.0, CATEGORY_TOOLS);
        override(db, Items.IRON_PICKAXE,          900.0, CATEGORY_TOOLS);
        override(db, Items.IRON_AXE,              800.0, CATEGORY_TOOLS);
        override(db, Items.IRON_SHOVEL,           600.0, CATEGORY_TOOLS);
        override(db, Items.IRON_HOE,              500.0, CATEGORY_TOOLS);
        override(db, Items.GOLDEN_PICKAXE,        300.0, CATEGORY_TOOLS);
        override(db, Items.GOLDEN_AXE,            280.0, CATEGORY_TOOLS);
        override(db, Items.GOLDEN_SHOVEL,         200.0, CATEGORY_TOOLS);
        override(db, Items.GOLDEN_HOE,            180.0, CATEGORY_TOOLS);
        override(db, Items.STONE_PICKAXE,          150.0, CATEGORY_TOOLS);
        override(db, Items.STONE_AXE,              130.0, CATEGORY_TOOLS);
        override(db, Items.STONE_SHOVEL,            90.0, CATEGORY_TOOLS);
        override(db, Items.STONE_HOE,               80.0, CATEGORY_TOOLS);
        override(db, Items.WOODEN_PICKAXE,          50.0, CATEGORY_TOOLS);
        override(db, Items.WOODEN_AXE,              45.0, CATEGORY_TOOLS);
        override(db, Items.WOODEN_SHOVEL,           35.0, CATEGORY_TOOLS);
        override(db, Items.WOODEN_HOE,              30.0, CATEGORY_TOOLS);
        override(db, Items.SHEARS,                  80.0, CATEGORY_TOOLS);
        override(db, Items.FISHING_ROD,             60.0, CATEGORY_TOOLS);
        override(db, Items.FLINT_AND_STEEL,         50.0, CATEGORY_TOOLS);
        override(db, Items.CARROT_ON_A_STICK,       40.0, CATEGORY_TOOLS);
        override(db, Items.WARPED_FUNGUS_ON_A_STICK,40.0, CATEGORY_TOOLS);
        override(db, Items.BRUSH,                   35.0, CATEGORY_TOOLS);

        //  ARMOR
        override(db, Items.DIAMOND_HELMET,        2550.0, CATEGORY_ARMOR);
        override(db, Items.DIAMOND_CHESTPLATE,    3500.0, CATEGORY_ARMOR);
        override(db, Items.DIAMOND_LEGGINGS,      3200.0, CATEGORY_ARMOR);
        override(db, Items.DIAMOND_BOOTS,         2550.0, CATEGORY_ARMOR);
        override(db, Items.IRON_HELMET,            800.0, CATEGORY_ARMOR);
        override(db, Items.IRON_CHESTPLATE,       1100.0, CATEGORY_ARMOR);
        override(db, Items.IRON_LEGGINGS,         1000.0, CATEGORY_ARMOR);
        override(db, Items.IRON_BOOTS,             800.0, CATEGORY_ARMOR);
        override(db, Items.GOLDEN_HELMET,          400.0, CATEGORY_ARMOR);
        override(db, Items.GOLDEN_CHESTPLATE,      550.0, CATEGORY_ARMOR);
        override(db, Items.GOLDEN_LEGGINGS,        500.0, CATEGORY_ARMOR);
        override(db, Items.GOLDEN_BOOTS,           400.0, CATEGORY_ARMOR);
        override(db, Items.CHAINMAIL_HELMET,       400.0, CATEGORY_ARMOR);
        override(db, Items.CHAINMAIL_CHESTPLATE,   550.0, CATEGORY_ARMOR);
        override(db, Items.CHAINMAIL_LEGGINGS,     500.0, CATEGORY_ARMOR);
        override(db, Items.CHAINMAIL_BOOTS,        400.0, CATEGORY_ARMOR);
        override(db, Items.LEATHER_HELMET,         150.0, CATEGORY_ARMOR);
        override(db, Items.LEATHER_CHESTPLATE,     200.0, CATEGORY_ARMOR);
        override(db, Items.LEATHER_LEGGINGS,       180.0, CATEGORY_ARMOR);
        override(db, Items.LEATHER_BOOTS,          150.0, CATEGORY_ARMOR);
        override(db, Items.TURTLE_HELMET,         1200.0, CATEGORY_ARMOR);
        override(db, Items.WOLF_ARMOR,            1500.0, CATEGORY_ARMOR);
        override(db, Items.IRON_HORSE_ARMOR,       600.0, CATEGORY_ARMOR);
        override(db, Items.GOLDEN_HORSE_ARMOR,     800.0, CATEGORY_ARMOR);
        override(db, Items.DIAMOND_HORSE_ARMOR,   2500.0, CATEGORY_ARMOR);
        // NETHERITE items — excluded entirely via isExcluded()
        override(db, Items.SHIELD,                 400.0, CATEGORY_ARMOR);

        //  FOOD
        override(db, Items.ENCHANTED_GOLDEN_APPLE, 6500.0, CATEGORY_FOOD);
        override(db, Items.GOLDEN_APPLE,           650.0, CATEGORY_FOOD);
        override(db, Items.COOKED_BEEF,             15.0, CATEGORY_FOOD);
        override(db, Items.COOKED_PORKCHOP,         14.0, CATEGORY_FOOD);
        override(db, Items.COOKED_CHICKEN,          12.0, CATEGORY_FOOD);
        override(db, Items.COOKED_MUTTON,           13.0, CATEGORY_FOOD);
        override(db, Items.COOKED_RABBIT,           12.0, CATEGORY_FOOD);
        override(db, Items.COOKED_COD,              10.0, CATEGORY_FOOD);
        override(db, Items.COOKED_SALMON,           11.0, CATEGORY_FOOD);
        override(db, Items.BREAD,                    6.0, CATEGORY_FOOD);
        override(db, Items.PUMPKIN_PIE,             10.0, CATEGORY_FOOD);
        override(db, Items.CAKE,                    30.0, CATEGORY_FOOD);
        override(db, Items.COOKIE,                   2.0, CATEGORY_FOOD);
        override(db, Items.MELON_SLICE,              3.0, CATEGORY_FOOD);
        override(db, Items.APPLE,                    4.0, CATEGORY_FOOD);
        override(db, Items.GLOW_BERRIES,             3.0, CATEGORY_FOOD);
        override(db, Items.SWEET_BERRIES,            3.0, CATEGORY_FOOD);
        override(db, Items.HONEY_BOTTLE,             15.0, CATEGORY_FOOD);
        override(db, Items.MUSHROOM_STEW,            12.0, CATEGORY_FOOD);
        override(db, Items.RABBIT_STEW,              20.0, CATEGORY_FOOD);
        override(db, Items.BEETROOT_SOUP,            8.0, CATEGORY_FOOD);
        override(db, Items.CARROT,                   3.0, CATEGORY_FOOD);
        override(db, Items.POTATO,                   3.0, CATEGORY_FOOD);
        override(db, Items.BAKED_POTATO,             5.0, CATEGORY_FOOD);
        override(db, Items.POISONOUS_POTATO,          1.0, CATEGORY_FOOD);
        override(db, Items.BEETROOT,                  2.0, CATEGORY_FOOD);
        override(db, Items.WHEAT,                     2.0, CATEGORY_FOOD);
        override(db, Items.EGG,                       2.0, CATEGORY_FOOD);
        override(db, Items.DRIED_KELP,               1.0, CATEGORY_FOOD);
        override(db, Items.BEEF,                     6.0, CATEGORY_FOOD);
        override(db, Items.PORKCHOP,                  5.0, CATEGORY_FOOD);
        override(db, Items.CHICKEN,                   4.0, CATEGORY_FOOD);
        override(db, Items.MUTTON,                    5.0, CATEGORY_FOOD);
        override(db, Items.RABBIT,                    5.0, CATEGORY_FOOD);
        override(db, Items.COD,                       4.0, CATEGORY_FOOD);
        override(db, Items.SALMON,                    5.0, CATEGORY_FOOD);
        override(db, Items.TROPICAL_FISH,             6.0, CATEGORY_FOOD);
        override(db, Items.PUFFERFISH,                8.0, CATEGORY_FOOD);

        //  BLOCKS
        overrideBlock(db, "minecraft:stone",                  2.0);
        // Blocks are given as id strings through overrideBlock, so an id missing from the registry
        // is skipped instead of failing the build.
        overrideBlock(db, "minecraft:cobblestone",            1.0);
        overrideBlock(db, "minecraft:stone_bricks",           4.0);
        overrideBlock(db, "minecraft:mossy_stone_bricks",     4.5);
        overrideBlock(db, "minecraft:cracked_stone_bricks",   3.5);
        overrideBlock(db, "minecraft:chiseled_stone_bricks",  6.0);
        overrideBlock(db, "minecraft:granite",                2.5);
        overrideBlock(db, "minecraft:polished_granite",       3.0);
        overrideBlock(db, "minecraft:diorite",                2.5);
        overrideBlock(db, "minecraft:polished_diorite",       3.0);
        overrideBlock(db, "minecraft:andesite",               2.5);
        overrideBlock(db, "minecraft:polished_andesite",      3.0);
        overrideBlock(db, "minecraft:deepslate",              3.0);
        overrideBlock(db, "minecraft:cobbled_deepslate",      2.0);
        overrideBlock(db, "minecraft:polished_deepslate",     4.0);
        overrideBlock(db, "minecraft:deepslate_bricks",       5.0);
        overrideBlock(db, "minecraft:cracked_deepslate_bricks",4.0);
        overrideBlock(db, "minecraft:deepslate_tiles",        6.0);
        overrideBlock(db, "minecraft:cracked_deepslate_tiles",5.0);
        overrideBlock(db, "minecraft:chiseled_deepslate",     7.0);
        overrideBlock(db, "minecraft:tuff",                   2.0);
        overrideBlock(db, "minecraft:polished_tuff",          3.0);
        overrideBlock(db, "minecraft:tuff_bricks",            4.0);
        overrideBlock(db, "minecraft:chiseled_tuff",          5.0);
        overrideBlock(db, "minecraft:calcite",                3.0);
        overrideBlock(db, "minecraft:dripstone_block",        2.5);
        overrideBlock(db, "minecraft:blackstone",             3.0);
        overrideBlock(db, "minecraft:polished_blackstone",    4.0);
        overrideBlock(db, "minecraft:polished_blackstone_bricks",5.0);
        overrideBlock(db, "minecraft:cracked_polished_blackstone_bricks",4.0);
        overrideBlock(db, "minecraft:chiseled_polished_blackstone",6.0);
        overrideBlock(db, "minecraft:gilded_blackstone",      8.0);
        overrideBlock(db, "minecraft:netherrack",             1.0);
        overrideBlock(db, "minecraft:nether_bricks",          4.0);
        overrideBlock(db, "minecraft:cracked_nether_bricks",  3.5);
        overrideBlock(db, "minecraft:chiseled_nether_bricks", 6.0);
        overrideBlock(db, "minecraft:red_nether_bricks",      4.0);
        overrideBlock(db, "minecraft:end_stone",              3.0);
        overrideBlock(db, "minecraft:end_stone_bricks",       4.5);
        overrideBlock(db, "minecraft:sandstone",              2.0);
        overrideBlock(db, "minecraft:chiseled_sandstone",     4.0);
        overrideBlock(db, "minecraft:smooth_sandstone",       3.0);
        overrideBlock(db, "minecraft:red_sandstone",          2.5);
        overrideBlock(db, "minecraft:chiseled_red_sandstone", 4.5);
        overrideBlock(db, "minecraft:smooth_red_sandstone",   3.5);
        overrideBlock(db, "minecraft:prismarine",             5.0);
        overrideBlock(db, "minecraft:prismarine_bricks",      7.0);
        overrideBlock(db, "minecraft:dark_prismarine",        6.0);
        overrideBlock(db, "minecraft:sea_lantern",            12.0);
        overrideBlock(db, "minecraft:obsidian",              15.0);
        overrideBlock(db, "minecraft:crying_obsidian",       25.0);
        overrideBlock(db, "minecraft:respawn_anchor",        80.0);
        overrideBlock(db, "minecraft:dirt",                  0.5);
        overrideBlock(db, "minecraft:grass_block",           1.0);
        overrideBlock(db, "minecraft:podzol",                1.5);
        overrideBlock(db, "minecraft:mycelium",              1.5);
        overrideBlock(db, "minecraft:sand",                  0.5);
        overrideBlock(db, "minecraft:red_sand",              0.5);
        overrideBlock(db, "minecraft:gravel",                0.5);
        overrideBlock(db, "minecraft:clay",                  1.0);
        overrideBlock(db, "minecraft:glass",                 2.0);
        overrideBlock(db, "minecraft:glass_pane",            1.0);

        // Wood family — planks, slab, stairs, fence, fence_gate, door,
        // trapdoor, button, pressure_plate (generated for every wood type)
        for (String wood : new String[]{
                "oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove", "cherry", "pale_oak"
        }) {
            // Each wood name expands to up to nine block ids, such as minecraft:cherry_fence_gate,
            // all filed under blocks.
            generateWoodBlocks(db, wood);
        }
        // Bamboo runs after the wood loop and uses its own list of ids.
        generateBambooBlocks(db); // bamboo has its own set (includes mosaic)

        // Coloured block families — one set per dye colour
        for (String colour : new String[]{
                "white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray", "light_gray",
                "cyan", "purple", "blue", "brown", "green", "red", "black"
        }) {
            // Sixteen colours times eight block kinds give up to 128 block entries, including
            // every coloured shulker box at 4500.0.
            generateColouredBlocks(db, colour);
        }

        // Utility blocks
        overrideBlock(db, "minecraft:bookshelf",             10.0);
        overrideBlock(db, "minecraft:chiseled_bookshelf",    12.0);
        overrideBlock(db, "minecraft:lectern",               8.0);
        overrideBlock(db, "minecraft:barrel",                4.0);
        overrideBlock(db, "minecraft:chest",                  4.0);
        overrideBlock(db, "minecraft:trapped_chest",         5.0);
        overrideBlock(db, "minecraft:ender_chest",          25.0);
        overrideBlock(db, "minecraft:crafting_table",        3.0);
        overrideBlock(db, "minecraft:furnace",               4.0);
        overrideBlock(db, "minecraft:smoker",                6.0);
        overrideBlock(db, "minecraft:blast_furnace",         8.0);
        overrideBlock(db, "minecraft:lantern",               5.0);
        overrideBlock(db, "minecraft:soul_lantern",          6.0);
        overrideBlock(db, "minecraft:torch",                 0.5);
        overrideBlock(db, "minecraft:soul_torch",            0.8);
        overrideBlock(db, "minecraft:redstone_lamp",         8.0);

        // Storage blocks (luxury tier)
        overrideBlock(db, "minecraft:coal_block",            80.0);
        overrideBlock(db, "minecraft:iron_block",            500.0);
        overrideBlock(db, "minecraft:gold_block",            800.0);
        overrideBlock(db, "minecraft:diamond_block",         2500.0);
        overrideBlock(db, "minecraft:emerald_block",         1200.0);
        overrideBlock(db, "minecraft:copper_block",           60.0);
        overrideBlock(db, "minecraft:redstone_block",        120.0);
        overrideBlock(db, "minecraft:lapis_block",           150.0);
        overrideBlock(db, "minecraft:quartz_block",           40.0);

        //  MATERIALS
        override(db, Items.DIAMOND,            450.0, CATEGORY_MATERIALS);
        override(db, Items.EMERALD,            190.0, CATEGORY_MATERIALS);
        override(db, Items.IRON_INGOT,         90.0, CATEGORY_MATERIALS);
        override(db, Items.GOLD_INGOT,         140.0, CATEGORY_MATERIALS);
        override(db, Items.COPPER_INGOT,       20.0, CATEGORY_MATERIALS);
        override(db, Items.COAL,               5.0, CATEGORY_MATERIALS);
        override(db, Items.CHARCOAL,           3.0, CATEGORY_MATERIALS);
        override(db, Items.LAPIS_LAZULI,       6.0, CATEGORY_MATERIALS);
        override(db, Items.REDSTONE,           2.0, CATEGORY_MATERIALS);
        override(db, Items.QUARTZ,             4.0, CATEGORY_MATERIALS);
        override(db, Items.AMETHYST_SHARD,     8.0, CATEGORY_MATERIALS);
        override(db, Items.IRON_NUGGET,        10.0, CATEGORY_MATERIALS);
        override(db, Items.GOLD_NUGGET,        15.0, CATEGORY_MATERIALS);
        override(db, Items.RAW_IRON,           20.0, CATEGORY_MATERIALS);
        override(db, Items.RAW_GOLD,           30.0, CATEGORY_MATERIALS);
        override(db, Items.RAW_COPPER,         8.0, CATEGORY_MATERIALS);
        override(db, Items.ECHO_SHARD,        1300.0, CATEGORY_MATERIALS);
        override(db, Items.SUGAR,              1.0, CATEGORY_MATERIALS);
        override(db, Items.BONE_MEAL,          1.0, CATEGORY_MATERIALS);
        override(db, Items.FLINT,              2.0, CATEGORY_MATERIALS);
        override(db, Items.BAMBOO,           0.5, CATEGORY_MATERIALS);
        override(db, Items.PAPER,              2.0, CATEGORY_MATERIALS);
        override(db, Items.BOOK,               10.0, CATEGORY_MATERIALS);
        override(db, Items.CLOCK,              80.0, CATEGORY_MATERIALS);
        override(db, Items.COMPASS,            60.0, CATEGORY_MATERIALS);
        override(db, Items.RECOVERY_COMPASS,   150.0, CATEGORY_MATERIALS);
        override(db, Items.NAME_TAG,           20.0, CATEGORY_MATERIALS);
        override(db, Items.SADDLE,             30.0, CATEGORY_MATERIALS);
        override(db, Items.LEAD,               10.0, CATEGORY_MATERIALS);
        // NETHERITE items — excluded entirely via isExcluded()

        //  VALUABLES
        override(db, Items.ELYTRA,                     9000.0, CATEGORY_VALUABLES);
        // The plain shulker box goes under valuables, while generateColouredBlocks files the
        // coloured ones under blocks, so they show on different category pages.
        override(db, Items.SHULKER_BOX,                4500.0, CATEGORY_VALUABLES);
        override(db, Items.END_CRYSTAL,                2000.0, CATEGORY_VALUABLES);
        override(db, Items.MUSIC_DISC_13,                150.0, CATEGORY_VALUABLES);
        override(db, Items.MUSIC_DISC_CAT,               150.0, CATEGORY_VALUABLES);
        override(db, Items.MUSIC_DISC_BLOCKS,            200.0, CATEGORY_VALUABLES);
        override(db, Items.MUSIC_DISC_CHIRP,             200.0, CATEGORY_VALUABLES);
        override(db, Items.MUSIC_DISC_FAR,               200.0, CATEGORY_VALUABLES);
        override(db, Items.MUSIC_DISC_MALL,              200.0, CATEGORY_VALUABLES);
        override(db, Items.MUSIC_DISC_MELLOHI,           200.0, CATEGORY_VALUABLES);
        override(db, Items.MUSIC_DISC_STAL,              200.0, CATEGORY_VALUABLES);
        override(db, Items.MUSIC_DISC_STRAD,             200.0, CATEGORY_VALUABLES);
        override(db, Items.MUSIC_DISC_WARD,              200.0, CATEGORY_VALUABLES);
        override(db, Items.MUSIC_DISC_11,                250.0, CATEGORY_VALUABLES);
        override(db, Items.MUSIC_DISC_WAIT,              250.0, CATEGORY_VALUABLES);
        override(db, Items.MUSIC_DISC_OTHERSIDE,         300.0, CATEGORY_VALUABLES);
        override(db, Items.MUSIC_DISC_RELIC,             300.0, CATEGORY_VALUABLES);
        override(db, Items.MUSIC_DISC_PIGSTEP,           350.0, CATEGORY_VALUABLES);
        override(db, Items.MUSIC_DISC_CREATOR,           400.0, CATEGORY_VALUABLES);
        override(db, Items.MUSIC_DISC_CREATOR_MUSIC_BOX, 400.0, CATEGORY_VALUABLES);
        override(db, Items.MUSIC_DISC_PRECIPICE,         400.0, CATEGORY_VALUABLES);

        //  OTHER
        override(db, Items.BUCKET,              20.0, CATEGORY_OTHER);
        override(db, Items.WATER_BUCKET,        30.0, CATEGORY_OTHER);
        override(db, Items.LAVA_BUCKET,         80.0, CATEGORY_OTHER);
        override(db, Items.POWDER_SNOW_BUCKET,  25.0, CATEGORY_OTHER);
        override(db, Items.MILK_BUCKET,         15.0, CATEGORY_OTHER);
        override(db, Items.COD_BUCKET,          10.0, CATEGORY_OTHER);
        override(db, Items.SALMON_BUCKET,       10.0, CATEGORY_OTHER);
        override(db, Items.TROPICAL_FISH_BUCKET,15.0, CATEGORY_OTHER);
        override(db, Items.PUFFERFISH_BUCKET,   20.0, CATEGORY_OTHER);
        override(db, Items.AXOLOTL_BUCKET,      30.0, CATEGORY_OTHER);
        override(db, Items.TADPOLE_BUCKET,      10.0, CATEGORY_OTHER);
        override(db, Items.WRITABLE_BOOK,       15.0, CATEGORY_OTHER);
        override(db, Items.MAP,                 20.0, CATEGORY_OTHER);
        override(db, Items.FILLED_MAP,          30.0, CATEGORY_OTHER);
        override(db, Items.PAINTING,            15.0, CATEGORY_OTHER);
        override(db, Items.ITEM_FRAME,          10.0, CATEGORY_OTHER);
        override(db, Items.GLOW_ITEM_FRAME,     20.0, CATEGORY_OTHER);
        override(db, Items.FLOWER_POT,          5.0, CATEGORY_OTHER);
        override(db, Items.ARMOR_STAND,         15.0, CATEGORY_OTHER);
        override(db, Items.BELL,                50.0, CATEGORY_OTHER);
        override(db, Items.SPYGLASS,            20.0, CATEGORY_OTHER);
        override(db, Items.GOAT_HORN,           25.0, CATEGORY_OTHER);
        override(db, Items.NETHER_BRICK,        4.0, CATEGORY_OTHER);
        override(db, Items.ARROW,                5.0, CATEGORY_OTHER);
        override(db, Items.SPECTRAL_ARROW,      15.0, CATEGORY_OTHER);
        override(db, Items.TIPPED_ARROW,         8.0, CATEGORY_OTHER);

    }

    // Block family generation helpers

    private static void generateWoodBlocks(Map<String, ShopItem> db, String wood) {
        // Builds ids as minecraft:<wood>_<kind>, so the wood name must match the vanilla prefix
        // exactly: dark_oak gives minecraft:dark_oak_planks.
        String base = "minecraft:" + wood;
        overrideBlock(db, base + "_planks",        1.0);
        overrideBlock(db, base + "_slab",          0.8);
        overrideBlock(db, base + "_stairs",        1.2);
        overrideBlock(db, base + "_fence",         1.0);
        overrideBlock(db, base + "_fence_gate",    1.5);
        overrideBlock(db, base + "_door",          2.0);
        overrideBlock(db, base + "_trapdoor",      1.5);
        overrideBlock(db, base + "_button",        0.5);
        overrideBlock(db, base + "_pressure_plate", 1.0);
    }

    /**
     * Uses the same prices as the wood kinds, plus bamboo_mosaic.
     */
    private static void generateBambooBlocks(Map<String, ShopItem> db) {
        overrideBlock(db, "minecraft:bamboo_planks",         1.0);
        overrideBlock(db, "minecraft:bamboo_mosaic",         2.0);
        overrideBlock(db, "minecraft:bamboo_slab",           0.8);
        overrideBlock(db, "minecraft:bamboo_stairs",         1.2);
        overrideBlock(db, "minecraft:bamboo_fence",          1.0);
        overrideBlock(db, "minecraft:bamboo_fence_gate",     1.5);
        overrideBlock(db, "minecraft:bamboo_door",           2.0);
        overrideBlock(db, "minecraft:bamboo_trapdoor",       1.5);
        overrideBlock(db, "minecraft:bamboo_button",         0.5);
        overrideBlock(db, "minecraft:bamboo_pressure_plate", 1.0);
    }

    /**
     * Prices are the same for every colour and only the id prefix changes: red gives
     * minecraft:red_concrete_powder at 1.5.
     */
    private static void generateColouredBlocks(Map<String, ShopItem> db, String colour) {
        overrideBlock(db, "minecraft:" + colour + "_wool",               2.0);
        overrideBlock(db, "minecraft:" + colour + "_terracotta",         1.5);
        overrideBlock(db, "minecraft:" + colour + "_concrete",           2.0);
        overrideBlock(db, "minecraft:" + colour + "_concrete_powder",    1.5);
        overrideBlock(db, "minecraft:" + colour + "_stained_glass",      2.0);
        overrideBlock(db, "minecraft:" + colour + "_stained_glass_pane", 1.0);
        overrideBlock(db, "minecraft:" + colour + "_carpet",             0.5);
        overrideBlock(db, "minecraft:" + colour + "_shulker_box",        4500.0);
    }

    //  Public API
    public static List<ShopItem> getItemsByCategory(String category) {
        // Filters the whole table on every call, in insertion order, and returns a new list. An
        // unknown category, including search, yields an empty list, which gives a one-page menu
        // with the empty notice.
        return db().values().stream()
                .filter(si -> si.category.equals(category))
                .collect(Collectors.toList());
    }

    /**
     * Matches the key prefix plus a colon, so minecraft:oak finds nothing in
     * minecraft:oak_planks:blocks while minecraft:oak_planks does. When several keys start with
     * that prefix, the first one added wins, so enchant:Sharpness returns the level 1 book.
     * Returns null when no key matches.
     */
    public static ShopItem getItemById(String itemId) {
        for (var entry : db().entrySet()) {
            if (entry.getKey().startsWith(itemId + ":")) {
                return entry.getValue();
            }
        }
        return null;
    }

    /** Full search — returns all matching items (not paginated). */
    public static List<ShopItem> searchItems(String query) {
        // A null or blank query returns an empty immutable list, which openSearchResults reports
        // as no results.
        if (query == null || query.isBlank()) return List.of();
        String lower = query.toLowerCase();
        // Matches a case-insensitive substring of either the display name or the registry id, so a
        // book can be found by its enchantment name, and every book also matches enchanted_book.
        return db().values().stream()
                .filter(si ->
                        si.stack.getHoverName().getString().toLowerCase().contains(lower) ||
                                BuiltInRegistries.ITEM.getKey(si.stack.getItem()).toString()
                                        .toLowerCase().contains(lower))
                .collect(Collectors.toList());
    }

    // Opener helpers
    public static void openShopWithCategory(ServerPlayer player, String category, int page) {
        // When the shop is disabled in Config no menu opens; the player only gets a message.
        if (!Config.SHOP_ENABLED) {
            player.displayClientMessage(Component.literal("§cThe shop is currently disabled."), false);
            return;
        }
        // openMenu calls createMenu with a new window id, so every open builds a fresh ShopMenu
        // with current prices and balance.
        player.openMenu(new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return Component.literal("§6§l" + categoryDisplayName(category));
            }

            @Nullable
            @Override
            public AbstractContainerMenu createMenu(int id, Inventory inv, Player viewer) {
                return new ShopMenu(id, inv, category, page);
            }
        });
    }

    public static void openSearchResults(ServerPlayer player, String query, int page) {
        if (!Config.SHOP_ENABLED) {
            player.displayClientMessage(Component.literal("§cThe shop is currently disabled."), false);
            return;
        }
        // The search runs once here, and the same result list goes to the menu, whose constructor
        // clamps the page into range.
        List<ShopItem> results = searchItems(query);
        // An empty result opens nothing, so a search menu always opens with at least one result.
        if (results.isEmpty()) {
            player.displayClientMessage(
                    Component.literal("§cNo items found for: §e" + query), false);
            return;
        }
        player.openMenu(new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return Component.literal("§6§l🔍 Search: " + query);
            }

            @Nullable
            @Override
            public AbstractContainerMenu createMenu(int id, Inventory inv, Player viewer) {
                return new ShopMenu(id, inv, results, query, page);
            }
        });
    }

    private static String categoryDisplayName(String cat) {
        // Unknown categories get the plain title Shop.
        return switch (cat) {
            case CATEGORY_WEAPONS      -> "⚔ Weapons";
            case CATEGORY_TOOLS        -> "🛠 Tools";
            case CATEGORY_ARMOR        -> "🛡 Armor";
            case CATEGORY_FOOD         -> "🍗 Food";
            case CATEGORY_BLOCKS       -> "🧱 Blocks";
            case CATEGORY_ENCHANTMENTS -> "✨ Enchantments";
            case CATEGORY_MATERIALS    -> "📦 Materials";
            case CATEGORY_VALUABLES    -> "💎 Valuables";
            case CATEGORY_OTHER        -> "📚 Other";
            default                    -> "Shop";
        };
    }

    // Returns every item currently stocked in the shop as shop key → buyPrice.
    public static Map<String, Double> getAllShopItemPrices() {
        // Returns a new map of base buy prices without the wealth tax, in table order; changing
        // the returned map does not affect the shop.
        Map<String, Double> result = new LinkedHashMap<>();
        for (var entry : db().entrySet()) {
            result.put(entry.getKey(), entry.getValue().price);
        }
        return result;
    }

    // Returns the sell prices as shop key → sellPrice.
    public static Map<String, Double> getAllShopItemSellPrices() {
        // Same as the buy-price map but with each entry's stored sellPrice, which is either
        // derived from DEFAULT_SELL_PERCENT or set by a sell override.
        Map<String, Double> result = new LinkedHashMap<>();
        for (var entry : db().entrySet()) {
            result.put(entry.getKey(), entry.getValue().sellPrice);
        }
        return result;
    }
}
