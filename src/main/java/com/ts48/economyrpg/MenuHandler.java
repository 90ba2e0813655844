/*
 * Builds the server-side chest screens for the economy features: a main hub, a search chooser, a
 * job picker, a leaderboard, a help page, a sale confirmation and sale results. Each screen is a
 * ChestMenu subclass that fills its container with named display stacks in build() and overrides
 * clicked() to turn slot indices into actions. Static helpers wrap each screen in a MenuProvider
 * and pass it to ServerPlayer.openMenu. Click handlers close the current container before opening
 * the next screen. Selling and job changes read and write balances, jobs and logs through
 * EconomyData taken from the overworld, check AntiCheat sell cooldowns, and refresh the balance
 * scoreboard afterwards.
 */
package com.ts48.economyrpg;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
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

/**
 * Holds no per-player state of its own. Every screen is rebuilt from EconomyData each time it
 * opens, so the balance, job and rankings it shows are a snapshot taken at opening time and do not
 * update while the screen stays open.
 */
public class MenuHandler {

    /**
     * Main menu slot indices in the 9-wide, 6-row grid, where index = row * 9 + column, counting
     * from zero. For example 22 is row 2, column 4, and 49 is the centre of the bottom row. The
     * admin button at 48 has no constant and is matched as a literal in MainMenu.
     */
    private static final int SLOT_SHOP = 22;
    private static final int SLOT_AUCTION = 24;
    private static final int SLOT_JOB = 30;
    private static final int SLOT_SELL_HAND = 31;
    private static final int SLOT_SELL_ALL = 32;
    private static final int SLOT_TOP = 40;
    private static final int SLOT_SEARCH = 41;
    private static final int SLOT_HELP = 42;
    private static final int SLOT_CLOSE = 49;

    // ─── Main Menu ───────────────────────────────────────────────

    public static void openMainMenu(ServerPlayer player) {
        // openMenu asks this provider for the title and then calls createMenu with the container
        // id it assigns. Each open helper below follows this same pattern with a different screen
        // class.
        player.openMenu(new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return Component.literal("§8§l⚙ EconomyRPG Menu");
            }

            @Nullable
            @Override
            public AbstractContainerMenu createMenu(int id, Inventory inv, Player p) {
                return new MainMenu(id, inv);
            }
        });
    }

    /**
     * Reached from the compass button in the main menu. It shows a one-row choice between
     * searching the shop and searching the auction house.
     */
    public static void openSearchChoiceMenu(ServerPlayer player) {
        player.openMenu(new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return Component.literal("§6§l🔍 Search Options");
            }

            @Nullable
            @Override
            public AbstractContainerMenu createMenu(int id, Inventory inv, Player p) {
                return new SearchChoiceMenu(id, inv);
            }
        });
    }

    /**
     * One-row chooser whose only actions are slots 2 and 6. Every other click, including the
     * barrier at slot 4, simply closes the screen.
     */
    public static class SearchChoiceMenu extends ChestMenu {
        private final SimpleContainer inventory;
        private final ServerPlayer player;

        public SearchChoiceMenu(int id, Inventory inv) {
            // A container size of 9 matches the single row of GENERIC_9x1 and the row count of 1
            // given to ChestMenu. The cast of inv.player assumes the menu is built on the server,
            // as the provider above does, because the client builds its own plain ChestMenu from
            // the generic menu type.
            super(MenuType.GENERIC_9x1, id, inv, new SimpleContainer(9), 1);
            this.player = (ServerPlayer) inv.player;
            this.inventory = (SimpleContainer) getContainer();
            build();
        }

        private void build() {
            ItemStack pane = new ItemStack(Items.GRAY_STAINED_GLASS_PANE);
            pane.set(DataComponents.CUSTOM_NAME, Component.literal(" "));
            // Each slot gets its own copy, so no two slots share one ItemStack instance. Later
            // setItem calls then overwrite single slots without touching the others.
            for (int i = 0; i < 9; i++) inventory.setItem(i, pane.copy());

            ItemStack shopItem = new ItemStack(Items.CHEST);
            shopItem.set(DataComponents.CUSTOM_NAME, Component.literal("§a🛒 Search Shop\n§7Search for items to buy"));
            inventory.setItem(2, shopItem);

            ItemStack ahItem = new ItemStack(Items.GOLD_BLOCK);
            ahItem.set(DataComponents.CUSTOM_NAME, Component.literal("§6🏦 Search Auction House\n§7Search player listings"));
            inventory.setItem(6, ahItem);

            ItemStack cancelItem = new ItemStack(Items.BARRIER);
            cancelItem.set(DataComponents.CUSTOM_NAME, Component.literal("§c✖ Cancel"));
            inventory.setItem(4, cancelItem);
        }

        @Override
        public void clicked(int slotId, int button, @NotNull ClickType clickType, @NotNull Player clicker) {
            // The screen is closed first on every click, whether on a filler pane, the cancel
            // barrier or the player's own inventory slots. Because super.clicked is not called,
            // stacks in this menu can never be picked up or moved.
            player.closeContainer();
            switch (slotId) {
                case 2 -> SearchAnvilMenu.openSearch(player, SearchAnvilMenu.SearchMode.SHOP);
                case 6 -> SearchAnvilMenu.openSearch(player, SearchAnvilMenu.SearchMode.AUCTION);
            }
        }
    }

    /**
     * Hub screen of 54 slots. Filler panes cover every slot, then the info and action buttons
     * overwrite the slot positions named by the constants. The admin button is added only for
     * operators.
     */
    public static class MainMenu extends ChestMenu {
        private final SimpleContainer inventory;
        private final ServerPlayer player;
        private final boolean isAdmin;

        public MainMenu(int id, Inventory inv) {
            // 54 slots = 6 rows × 9 columns, matching GENERIC_9x6 and the row count of 6 given to
            // ChestMenu.
            super(MenuType.GENERIC_9x6, id, inv, new SimpleContainer(54), 6);
            this.player = (ServerPlayer) inv.player;
            this.inventory = (SimpleContainer) getContainer();
            // Operator status is checked once, at construction. Both the drawing of the slot 48
            // button and the click check at slot 48 use this cached flag.
            this.isAdmin = player.level().getServer().getPlayerList()
                    .isOp(new NameAndId(player.getUUID(), player.getScoreboardName()));
            build();
        }

        private void build() {
            ItemStack pane = new ItemStack(Items.GRAY_STAINED_GLASS_PANE);
            pane.set(DataComponents.CUSTOM_NAME, Component.literal(" "));
            // Panes fill all 54 slots first. The buttons below overwrite selected slots, so any
            // slot not given a button stays a blank pane.
            for (int i = 0; i < 54; i++) inventory.setItem(i, pane.copy());

            // Balance and job are read once here. The head, balance and job buttons therefore show
            // values from opening time.
            EconomyData data = EconomyData.get(player.level().getServer().overworld());
            double bal = data.getBalance(player.getUUID());
            String job = data.getJob(player.getUUID());

            // Slot 4: Player info head
            ItemStack head = new ItemStack(Items.PLAYER_HEAD);
            head.set(DataComponents.CUSTOM_NAME, Component.literal(
                    "§e§l" + player.getScoreboardName() + "\n§7Job: §b" + job));
            inventory.setItem(4, head);

            // Slot 20: Balance
            ItemStack balanceItem = new ItemStack(Items.EMERALD);
            // The tax label shown under the balance is derived from that same balance snapshot.
            String taxTier = PricingUtil.getTaxLabel(bal);
            balanceItem.set(DataComponents.CUSTOM_NAME, Component.literal(
                    "§6💰 Balance\n§e$" + String.format("%.2f", bal) + "\n§7Wealth Tax: " + taxTier + "\n§7/pay <player> <amount>"));
            inventory.setItem(20, balanceItem);

            // SLOT_SHOP = 22: Shop
            ItemStack shopItem = new ItemStack(Items.CHEST);
            shopItem.set(DataComponents.CUSTOM_NAME, Component.literal("§a🛒 Shop\n§7Browse & buy items\n§aClick to open"));
            inventory.setItem(SLOT_SHOP, shopItem);

            // SLOT_AUCTION = 24: Auction House
            ItemStack ahItem = new ItemStack(Items.GOLD_BLOCK);
            ahItem.set(DataComponents.CUSTOM_NAME, Component.literal("§6🏦 Auction House\n§7Buy & sell with players\n§aClick to open"));
            inventory.setItem(SLOT_AUCTION, ahItem);

            // SLOT_JOB = 30: Change Job
            ItemStack jobItem = new ItemStack(Items.BOOK);
            // Config.JOB_CHANGE_COST is concatenated as a raw number, without the two-decimal
            // formatting used for the balance.
            jobItem.set(DataComponents.CUSTOM_NAME, Component.literal(
                    "§b⚒ Change Job\n§7Current: §e" + job + "\n§7Cost: §e$" + Config.JOB_CHANGE_COST + "\n§aClick to open"));
            inventory.setItem(SLOT_JOB, jobItem);

            // SLOT_SELL_HAND = 31: Sell Hand
            ItemStack sellHand = new ItemStack(Items.IRON_NUGGET);
            sellHand.set(DataComponents.CUSTOM_NAME, Component.literal("§a💰 Sell Held Item\n§7Sell the item in your\n§7main hand\n§aClick to sell"));
            inventory.setItem(SLOT_SELL_HAND, sellHand);

            // SLOT_SELL_ALL = 32: Sell All
            ItemStack sellAll = new ItemStack(Items.GOLD_NUGGET);
            sellAll.set(DataComponents.CUSTOM_NAME, Component.literal("§a💸 Sell All Items\n§7Sell everything sellable\n§7in your inventory\n§aClick to sell"));
            inventory.setItem(SLOT_SELL_ALL, sellAll);

            // Slot 40: Leaderboard
            ItemStack topItem = new ItemStack(Items.GOLDEN_HELMET);
            topItem.set(DataComponents.CUSTOM_NAME, Component.literal("§6🏆 Top Players\n§7View richest players\n§aClick to open"));
            inventory.setItem(SLOT_TOP, topItem);

            // SLOT_SEARCH = 41: Unified Search
            ItemStack searchItem = new ItemStack(Items.COMPASS);
            searchItem.set(DataComponents.CUSTOM_NAME, Component.literal("§e🔍 Search Items\n§7Click to choose search type\n§aShop / Auction House"));
            inventory.setItem(SLOT_SEARCH, searchItem);

            // SLOT_HELP = 42: Help
            ItemStack helpItem = new ItemStack(Items.PAPER);
            helpItem.set(DataComponents.CUSTOM_NAME, Component.literal("§e❓ Help & Commands\n§7View command list\n§aClick to open"));
            inventory.setItem(SLOT_HELP, helpItem);

            // Slot 48: Admin Panel (OP only)
            if (isAdmin) {
                // Non-operators keep a blank filler pane at slot 48. That is why the click handler
                // checks isAdmin again.
                ItemStack adminItem = new ItemStack(Items.COMMAND_BLOCK);
                adminItem.set(DataComponents.CUSTOM_NAME, Component.literal("§6⚙ Admin Panel\n§7Edit config & prices\n§aClick to open"));
                inventory.setItem(48, adminItem);
            }

            // SLOT_CLOSE = 49: Close
            ItemStack closeItem = new ItemStack(Items.BARRIER);
            closeItem.set(DataComponents.CUSTOM_NAME, Component.literal("§c✖ Close Menu"));
            inventory.setItem(SLOT_CLOSE, closeItem);
        }

        @Override
        public void clicked(int slotId, int button, @NotNull ClickType clickType, @NotNull Player clicker) {
            // Indices not listed here do nothing and leave the menu open. This covers filler
            // panes, the balance and head slots, and player inventory slots numbered 54 and up.
            switch (slotId) {
                case SLOT_CLOSE -> player.closeContainer();
                case SLOT_SHOP -> {
                    // When the shop is disabled, the message is sent and the method returns before
                    // closing, so the main menu stays on screen.
                    if (!Config.SHOP_ENABLED) {
                        player.displayClientMessage(Component.literal("§cThe shop is currently disabled by the server admin."), false);
                        return;
                    }
                    player.closeContainer();
                    CategoryMenu.openCategoryMenu(player);
                }
                case SLOT_AUCTION -> {
                    player.closeContainer();
                    AuctionMenu.openAuctionHouse(player, false, null, 0);
                }
                case SLOT_JOB -> {
                    player.closeContainer();
                    openJobMenu(player);
                }
                // The two sell buttons do not close the menu here. The sell helpers close it
                // themselves once they open a result or confirm screen, so a sell blocked by
                // cooldown leaves the main menu open.
                case SLOT_SELL_HAND -> sellHandItemGui(player);
                case SLOT_SELL_ALL -> sellAllItemsGui(player);
                case SLOT_TOP -> {
                    player.closeContainer();
                    openTopPlayersMenu(player);
                }
                case SLOT_SEARCH -> {
                    player.closeContainer();
                    openSearchChoiceMenu(player);
                }
                case SLOT_HELP -> {
                    player.closeContainer();
                    openHelpMenu(player);
                }
                case 48 -> {
                    // Slot 48 holds a plain pane for non-operators. This check stops them from
                    // reaching the admin panel by clicking that slot.
                    if (isAdmin) {
                        player.closeContainer();
                        AdminPanelMenu.openMainMenu(player);
                    }
                }
            }
        }
    }

    // ─── Top Players Menu ────────────────────────────────────────

    public static class TopPlayersMenu extends ChestMenu {
        private final SimpleContainer inventory;
        private final ServerPlayer player;

        /**
         * Three-row leaderboard holding up to seven entries in the middle row, plus back and close
         * buttons in the bottom corners.
         */
        public TopPlayersMenu(int id, Inventory inv) {
            super(MenuType.GENERIC_9x3, id, inv, new SimpleContainer(27), 3);
            this.player = (ServerPlayer) inv.player;
            this.inventory = (SimpleContainer) getContainer();
            build();
        }

        private void build() {
            ItemStack pane = new ItemStack(Items.GRAY_STAINED_GLASS_PANE);
            pane.set(DataComponents.CUSTOM_NAME, Component.literal(" "));
            for (int i = 0; i < 27; i++) inventory.setItem(i, pane.copy());

            EconomyData data = EconomyData.get(player.level().getServer().overworld());
            // At most seven entries are requested. If fewer come back, the remaining middle-row
            // slots keep their panes.
            List<Map.Entry<UUID, Double>> top = data.getTopBalances(7);

            // Slots 10–16 are the seven slots of the middle row, leaving a pane at each end. The
            // medals array runs parallel to slots, so index i picks both the position and the
            // icon: gold, iron and chainmail helmets for the top three, then heads.
            int[] slots = {10, 11, 12, 13, 14, 15, 16};
            Item[] medals = {Items.GOLDEN_HELMET, Items.IRON_HELMET, Items.CHAINMAIL_HELMET,
                    Items.PLAYER_HEAD, Items.PLAYER_HEAD, Items.PLAYER_HEAD, Items.PLAYER_HEAD};

            // The loop is bounded by both lists. With three entries, i runs over 0, 1 and 2,
            // filling slots 10, 11 and 12 only.
            for (int i = 0; i < top.size() && i < slots.length; i++) {
                Map.Entry<UUID, Double> entry = top.get(i);
                String name = data.getPlayerName(entry.getKey());
                // Index 0 is shown as rank 1. The first three ranks get medal labels, and from
                // index 3 onward the label is "#" plus i + 1, for example "#4".
                String rank = switch (i) {
                    case 0 -> "§6🥇 #1";
                    case 1 -> "§7🥈 #2";
                    case 2 -> "§c🥉 #3";
                    default -> "§7#" + (i + 1);
                };
                ItemStack icon = new ItemStack(medals[i]);
                icon.set(DataComponents.CUSTOM_NAME, Component.literal(
                        rank + " §f" + name + "\n§a$" + String.format("%.2f", entry.getValue())));
                inventory.setItem(slots[i], icon);
            }

            ItemStack backItem = new ItemStack(Items.NETHER_STAR);
            backItem.set(DataComponents.CUSTOM_NAME, Component.literal("§b⌂ Back to Main Menu"));
            inventory.setItem(18, backItem);

            ItemStack closeItem = new ItemStack(Items.BARRIER);
            closeItem.set(DataComponents.CUSTOM_NAME, Component.literal("§c✖ Close"));
            inventory.setItem(26, closeItem);
        }

        @Override
        public void clicked(int slotId, int button, @NotNull ClickType clickType, @NotNull Player clicker) {
            switch (slotId) {
                // Slot 18 is the bottom-left corner of the 3-row grid and slot 26 the
                // bottom-right. All other clicks are ignored.
                case 18 -> {
                    player.closeContainer();
                    openMainMenu(player);
                }
                case 26 -> player.closeContainer();
            }
        }
    }

    // ─── Help Menu ───────────────────────────────────────────────

    public static class HelpMenu extends ChestMenu {
        private final SimpleContainer inventory;
        private final ServerPlayer player;
        private final boolean isAdmin;

        /**
         * 36 slots = 4 rows × 9 columns, matching GENERIC_9x4. Operator status is cached the same
         * way as in MainMenu and only decides whether the admin tile is drawn.
         */
        public HelpMenu(int id, Inventory inv) {
            super(MenuType.GENERIC_9x4, id, inv, new SimpleContainer(36), 4);
            this.player = (ServerPlayer) inv.player;
            this.inventory = (SimpleContainer) getContainer();
            this.isAdmin = player.level().getServer().getPlayerList()
                    .isOp(new NameAndId(player.getUUID(), player.getScoreboardName()));
            build();
        }

        private void build() {
            ItemStack pane = new ItemStack(Items.GRAY_STAINED_GLASS_PANE);
            pane.set(DataComponents.CUSTOM_NAME, Component.literal(" "));
            for (int i = 0; i < 36; i++) inventory.setItem(i, pane.copy());

            // Economy commands
            addInfo(10, Items.EMERALD, "§6💰 Economy",
                    "§e/balance §f(/bal)\n§e/pay <player> <amt>\n§e/baltop");
            // Info tiles fill slots 10–16 of the second row and 20–21 of the third row. Slot 22 is
            // reserved for the operator-only tile. The text is display only, and clicking a tile
            // does nothing.
            addInfo(11, Items.BOOK, "§b⚒ Jobs",
                    "§e/job §7— view job\n§e/setjob <job>\n§e/jobmenu §7(GUI)\n§7Miner, Lumberjack,\n§7Farmer, Hunter, Builder");
            addInfo(12, Items.CHEST, "§a🛒 Shop",
                    "§e/shop §7(GUI)\n§e/shop search <item>\n§e/sell hand\n§e/sell all\n§7Or use Main Menu");
            addInfo(13, Items.GOLD_BLOCK, "§6🏦 Auction House",
                    "§e/ah §7(GUI)\n§e/ah sell <price>\n§e/ah search <keyword>\n§e/myah §f(/ah my)");
            addInfo(14, Items.IRON_SWORD, "§c⚔ PvP",
                    "§7Kill players to earn money\n§7based on their balance.\n§710s cooldown per victim.\n§7Hunters get a bonus!");
            addInfo(15, Items.DIAMOND_PICKAXE, "§e⛏ Job Income",
                    "§7Miner: mine ores\n§7Lumberjack: chop logs\n§7Farmer: harvest crops\n§7Hunter: kill mobs\n§7Builder: place blocks");
            addInfo(16, Items.GOLDEN_HELMET, "§6🏆 Leaderboards",
                    "§e/baltop §7or use\n§7Main Menu → Top Players");
            addInfo(20, Items.NETHER_STAR, "§b⌂ Navigation",
                    "§e/menu §f(/openmenu)\n§7Opens the main GUI\n§7for everything!");
            addInfo(21, Items.SHIELD, "§c🛡 AntiCheat",
                    "§7Sell cooldown: §e3s\n§7Job payout rate-limited\n§7PvP farm: §e10s pair CD");

            if (isAdmin) {
                addInfo(22, Items.COMMAND_BLOCK, "§6⚙ Admin",
                        "§e/ecoadmin §7— Open admin config panel\n§7Edit config, prices & payouts");
            }

            // Back button
            ItemStack backItem = new ItemStack(Items.NETHER_STAR);
            backItem.set(DataComponents.CUSTOM_NAME, Component.literal("§b⌂ Back to Main Menu"));
            // Back sits at 27, the bottom-left corner, and close at 35, the bottom-right. These
            // are the only two slots the click handler reacts to.
            inventory.setItem(27, backItem);

            // Close
            ItemStack closeItem = new ItemStack(Items.BARRIER);
            closeItem.set(DataComponents.CUSTOM_NAME, Component.literal("§c✖ Close"));
            inventory.setItem(35, closeItem);
        }

        /**
         * Prefixes every body line with the gray code. For example, the body "a\nb" becomes title
         * + "\n§7a\n§7b". Lines that already start with another color code, such as "§e/balance",
         * still show that color because the later code takes effect.
         */
        private void addInfo(int slot, Item icon, String title, String body) {
            ItemStack item = new ItemStack(icon);
            item.set(DataComponents.CUSTOM_NAME, Component.literal(title + "\n§7" + body.replace("\n", "\n§7")));
            inventory.setItem(slot, item);
        }

        @Override
        public void clicked(int slotId, int button, @NotNull ClickType clickType, @NotNull Player clicker) {
            switch (slotId) {
                case 27 -> {
                    player.closeContainer();
                    openMainMenu(player);
                }
                case 35 -> player.closeContainer();
            }
        }
    }

    // ─── Job Menu ────────────────────────────────────────────────

    public static class JobMenu extends ChestMenu {
        private final SimpleContainer inventory;
        private final ServerPlayer player;

        /**
         * Three-row job picker. The five job buttons sit in slots 10–14, cost and balance info at
         * 22, back at 18 and close at 26.
         */
        public JobMenu(int id, Inventory inv) {
            super(MenuType.GENERIC_9x3, id, inv, new SimpleContainer(27), 3);
            this.player = (ServerPlayer) inv.player;
            this.inventory = (SimpleContainer) getContainer();
            build();
        }

        private void build() {
            ItemStack pane = new ItemStack(Items.GRAY_STAINED_GLASS_PANE);
            pane.set(DataComponents.CUSTOM_NAME, Component.literal(" "));
            for (int i = 0; i < 27; i++) inventory.setItem(i, pane.copy());

            // Current job and balance are read once at build time and used only for display.
            // changeJob reads them again when a choice is made.
            EconomyData data = EconomyData.get(player.level().getServer().overworld());
            String currentJob = data.getJob(player.getUUID());
            double bal = data.getBalance(player.getUUID());

            // The job names passed here must match the strings in the click switch and the values
            // stored by EconomyData. Otherwise the "Your Job" check and changeJob's same-job test
            // would not line up.
            addJobButton(10, Items.DIAMOND_PICKAXE, "Miner", "⛏ Mine ores for money", "Coal, Iron, Gold, Diamond...", currentJob);
            addJobButton(11, Items.IRON_AXE, "Lumberjack", "🪓 Chop trees for money", "All types of logs", currentJob);
            addJobButton(12, Items.WHEAT, "Farmer", "🌾 Harvest crops for money", "Wheat, Carrots, Potatoes...", currentJob);
            addJobButton(13, Items.BOW, "Hunter", "🏹 Kill mobs for money", "Bonus on PvP kills too!", currentJob);
            addJobButton(14, Items.BRICKS, "Builder", "🧱 Place blocks for money", "$" + Config.BUILDER_PLACE_PAYOUT + " per block", currentJob);

            // Cost info
            ItemStack infoItem = new ItemStack(Items.GOLD_INGOT);
            // Both the cost and the note that changing from Unemployed is free mirror the rules
            // applied in changeJob.
            infoItem.set(DataComponents.CUSTOM_NAME, Component.literal(
                    "§eJob Change Cost: §6$" + Config.JOB_CHANGE_COST +
                    "\n§7Your Balance: §e$" + String.format("%.2f", bal) +
                    "\n§aFree if you are Unemployed!"));
            inventory.setItem(22, infoItem);

            // Back button
            ItemStack backItem = new ItemStack(Items.NETHER_STAR);
            backItem.set(DataComponents.CUSTOM_NAME, Component.literal("§b⌂ Back to Main Menu"));
            inventory.setItem(18, backItem);

            // Close button
            ItemStack closeItem = new ItemStack(Items.BARRIER);
            closeItem.set(DataComponents.CUSTOM_NAME, Component.literal("§c✖ Close"));
            inventory.setItem(26, closeItem);
        }

        private void addJobButton(int slot, Item icon, String jobName, String line1, String line2, String currentJob) {
            ItemStack btn = new ItemStack(icon);
            // An exact string comparison marks the current job. Its button gets a check mark and
            // "(Your Job)" and drops the "Click to choose" line. Other buttons get yellow names
            // and that prompt.
            boolean isCurrent = jobName.equals(currentJob);
            btn.set(DataComponents.CUSTOM_NAME, Component.literal(
                    (isCurrent ? "§a✔ " : "§e") + jobName + (isCurrent ? " §7(Your Job)" : "") +
                    "\n§7" + line1 + "\n§8" + line2 + (isCurrent ? "" : "\n§aClick to choose this job")));
            inventory.setItem(slot, btn);
        }

        @Override
        public void clicked(int slotId, int button, @NotNull ClickType clickType, @NotNull Player clicker) {
            // Back and close are handled before the job lookup, so slots 18 and 26 never reach the
            // switch.
            if (slotId == 18) {
                player.closeContainer();
                openMainMenu(player);
                return;
            }
            if (slotId == 26) {
                player.closeContainer();
                return;
            }
            // Maps the five button slots to job names. Any other slot yields null, and the click
            // is ignored with the menu left open.
            String job = switch (slotId) {
                case 10 -> "Miner";
                case 11 -> "Lumberjack";
                case 12 -> "Farmer";
                case 13 -> "Hunter";
                case 14 -> "Builder";
                default -> null;
            };
            if (job != null) {
                // Clicking the current job still closes the menu and calls changeJob, which
                // replies that the player already has that job.
                player.closeContainer();
                changeJob(player, job);
            }
        }
    }

    // ─── Menu Open Helpers ───────────────────────────────────────

    public static void openJobMenu(ServerPlayer player) {
        // Opens the job picker. The main menu uses this helper after closing itself.
        player.openMenu(new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return Component.literal("§b§l⚒ Choose Your Job");
            }

            @Nullable
            @Override
            public AbstractContainerMenu createMenu(int id, Inventory inv, Player p) {
                return new JobMenu(id, inv);
            }
        });
    }

    /**
     * Opens the leaderboard screen with balances read at the moment it opens.
     */
    public static void openTopPlayersMenu(ServerPlayer player) {
        player.openMenu(new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return Component.literal("§6§l🏆 Top Players");
            }

            @Nullable
            @Override
            public AbstractContainerMenu createMenu(int id, Inventory inv, Player p) {
                return new TopPlayersMenu(id, inv);
            }
        });
    }

    /**
     * Opens the help page. The operator-only tile depends on the player's status when the menu is
     * constructed.
     */
    public static void openHelpMenu(ServerPlayer player) {
        player.openMenu(new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return Component.literal("§e§l❓ Help & Commands");
            }

            @Nullable
            @Override
            public AbstractContainerMenu createMenu(int id, Inventory inv, Player p) {
                return new HelpMenu(id, inv);
            }
        });
    }

    // ─── Sell Results Menu ──────────────────────────────────────

    public static class SellResultMenu extends ChestMenu {
        private final SimpleContainer inventory;
        private final ServerPlayer player;
        private final double totalEarned;
        private final int itemsSold;
        private final String itemName;
        private final String emptyMessage;

        /**
         * Used by "sell all". A null item name makes a successful result read "Sold N items", and
         * the default message appears when nothing was sold.
         */
        public SellResultMenu(int id, Inventory inv, double totalEarned, int itemsSold) {
            this(id, inv, totalEarned, itemsSold, null,
                    "§cNothing sellable was found\n§cin your inventory.");
        }

        /**
         * A non-null itemName switches the success text to "Sold Nx name". emptyMessage is shown
         * only when itemsSold is zero or less.
         */
        public SellResultMenu(int id, Inventory inv, double totalEarned, int itemsSold, String itemName, String emptyMessage) {
            super(MenuType.GENERIC_9x3, id, inv, new SimpleContainer(27), 3);
            this.player = (ServerPlayer) inv.player;
            this.inventory = (SimpleContainer) getContainer();
            this.totalEarned = totalEarned;
            this.itemsSold = itemsSold;
            this.itemName = itemName;
            this.emptyMessage = emptyMessage;
            build();
        }

        /**
         * The balance is read here, when the result screen opens. Callers add the money before
         * opening it, so "New Balance" already includes the sale.
         */
        private void build() {
            ItemStack pane = new ItemStack(Items.GRAY_STAINED_GLASS_PANE);
            pane.set(DataComponents.CUSTOM_NAME, Component.literal(" "));
            for (int i = 0; i < 27; i++) inventory.setItem(i, pane.copy());

            EconomyData data = EconomyData.get(player.level().getServer().overworld());
            double bal = data.getBalance(player.getUUID());

            // Whether anything was sold chooses both the icon (gold ingot or barrier) and the
            // text: sale summary or emptyMessage.
            ItemStack resultItem = new ItemStack(itemsSold > 0 ? Items.GOLD_INGOT : Items.BARRIER);
            if (itemsSold > 0) {
                String soldMsg = itemName != null
                        ? "§a💸 Sold §e" + itemsSold + "x §f" + itemName
                        : "§a💸 Sold §e" + itemsSold + " §aitems";
                resultItem.set(DataComponents.CUSTOM_NAME, Component.literal(
                        soldMsg + "\n§aEarned: §e$" + String.format("%.2f", totalEarned) +
                        "\n§7New Balance: §e$" + String.format("%.2f", bal)));
            } else {
                resultItem.set(DataComponents.CUSTOM_NAME, Component.literal(emptyMessage));
            }
            inventory.setItem(13, resultItem);

            ItemStack backItem = new ItemStack(Items.NETHER_STAR);
            backItem.set(DataComponents.CUSTOM_NAME, Component.literal("§b⌂ Back to Main Menu"));
            inventory.setItem(11, backItem);

            ItemStack closeItem = new ItemStack(Items.BARRIER);
            closeItem.set(DataComponents.CUSTOM_NAME, Component.literal("§c✖ Close"));
            inventory.setItem(15, closeItem);
        }

        @Override
        public void clicked(int slotId, int button, @NotNull ClickType clickType, @NotNull Player clicker) {
            switch (slotId) {
                // Slot 11 returns to the main menu and slot 15 closes. The result tile at 13 and
                // the panes do nothing.
                case 11 -> {
                    player.closeContainer();
                    openMainMenu(player);
                }
                case 15 -> player.closeContainer();
            }
        }
    }

    /**
     * Opens the results screen in its "sell all" form. The provider captures totalEarned and
     * itemsSold so that createMenu can pass them on.
     */
    private static void openSellResultMenu(ServerPlayer player, double totalEarned, int itemsSold) {
        player.openMenu(new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return Component.literal("§a§l💸 Sell Results");
            }

            @Nullable
            @Override
            public AbstractContainerMenu createMenu(int id, Inventory inv, Player p) {
                return new SellResultMenu(id, inv, totalEarned, itemsSold);
            }
        });
    }

    /**
     * Opens the results screen with an item name and a custom empty message. The held-item sale
     * flow uses this form for both its error and success screens.
     */
    private static void openSellResultMenu(ServerPlayer player, double totalEarned, int itemsSold,
            String itemName, String emptyMessage) {
        player.openMenu(new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return Component.literal("§a§l💸 Sell Results");
            }

            @Nullable
            @Override
            public AbstractContainerMenu createMenu(int id, Inventory inv, Player p) {
                return new SellResultMenu(id, inv, totalEarned, itemsSold, itemName, emptyMessage);
            }
        });
    }

    // ─── Sell Hand Item (GUI with confirmation) ────────────────

    private static void sellHandItemGui(ServerPlayer player) {
        // When the sell cooldown is active, the method returns without closing anything, so the
        // main menu stays open.
        if (AntiCheat.isSellOnCooldown(player)) return;

        // This is the live main-hand stack. It is only read here, and nothing is removed until the
        // player confirms.
        ItemStack handItem = player.getMainHandItem();

        // An empty hand closes the menu and shows the explanation as a zero-sale result screen.
        if (handItem.isEmpty()) {
            player.closeContainer();
            openSellResultMenu(player, 0, 0, null,
                    "§cYou are not holding anything!\n§7Hold an item in your main hand\n§7and try again.");
            return;
        }

        String itemId = BuiltInRegistries.ITEM.getKey(handItem.getItem()).toString();
        // A resolved price of zero or below counts as unsellable. It ends in a result screen
        // naming the item.
        double priceEach = EconomyCommands.resolveSellPrice(itemId);
        String itemDisplayName = handItem.getHoverName().getString();

        if (priceEach <= 0) {
            player.closeContainer();
            openSellResultMenu(player, 0, 0, null,
                    "§c" + itemDisplayName + "\n§ccannot be sold here.");
            return;
        }

        int amount = handItem.getCount();
        // Rounds the total to cents. For example, 0.333 each × 64 = 21.312 → 2131.2 → 2131 →
        // 21.31. This rounded total is the exact amount paid on confirm.
        double total = Math.round(priceEach * amount * 100.0) / 100.0;

        player.closeContainer();
        // A copy is passed so the confirm screen's display stack is separate from the live hand
        // stack. The item id and amount are kept so the hand can be checked again on confirm.
        openSellConfirmMenu(player, handItem.copy(), itemDisplayName, total, amount, itemId);
    }

    private static void openSellConfirmMenu(ServerPlayer player, ItemStack itemCopy, String displayName, double total, int amount, String itemId) {
        player.openMenu(new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return Component.literal("§6§l💸 Confirm Sale");
            }

            @Nullable
            @Override
            public AbstractContainerMenu createMenu(int id, Inventory inv, Player p) {
                // Captured values go to the constructor unchanged. The price is not looked up
                // again when the player confirms.
                return new SellConfirmMenu(id, inv, itemCopy, displayName, total, amount, itemId);
            }
        });
    }

    /**
     * Sale confirmation screen. It shows the item with its amount and total, a confirm button at
     * 11 and a cancel button at 15. The payment happens only in its confirm branch.
     */
    public static class SellConfirmMenu extends ChestMenu {
        private final SimpleContainer inventory;
        private final ServerPlayer player;
        private final String displayName;
        private final double total;
        private final int amount;
        private final String itemId;

        private static final int SLOT_ITEM = 13;
        private static final int SLOT_CONFIRM = 11;
        private static final int SLOT_CANCEL = 15;

        public SellConfirmMenu(int id, Inventory inv, ItemStack itemCopy, String displayName, double total, int amount, String itemId) {
            super(MenuType.GENERIC_9x3, id, inv, new SimpleContainer(27), 3);
            this.player = (ServerPlayer) inv.player;
            this.inventory = (SimpleContainer) getContainer();
            this.displayName = displayName;
            this.total = total;
            this.amount = amount;
            this.itemId = itemId;
            build(itemCopy);
        }

        private void build(ItemStack itemCopy) {
            ItemStack pane = new ItemStack(Items.GRAY_STAINED_GLASS_PANE);
            pane.set(DataComponents.CUSTOM_NAME, Component.literal(" "));
            for (int i = 0; i < 27; i++) inventory.setItem(i, pane.copy());

            // Copied again before the custom name is set, so renaming never touches the stack
            // passed in.
            ItemStack display = itemCopy.copy();
            display.set(DataComponents.CUSTOM_NAME, Component.literal(
                    "§f" + displayName + "\n§7Amount: §e" + amount + "\n§7Total: §a$" + String.format("%.2f", total)));
            inventory.setItem(SLOT_ITEM, display);

            ItemStack confirm = new ItemStack(Items.LIME_WOOL);
            confirm.set(DataComponents.CUSTOM_NAME, Component.literal(
                    "§a✅ Confirm Sale\n§7Sell §e" + amount + "x " + displayName + "\n§7for §a$" + String.format("%.2f", total)));
            inventory.setItem(SLOT_CONFIRM, confirm);

            ItemStack cancel = new ItemStack(Items.RED_WOOL);
            cancel.set(DataComponents.CUSTOM_NAME, Component.literal("§c✖ Cancel\n§7Keep your item"));
            inventory.setItem(SLOT_CANCEL, cancel);
        }

        @Override
        public void clicked(int slotId, int button, @NotNull ClickType clickType, @NotNull Player clicker) {
            if (slotId == SLOT_CONFIRM) {
                // The cooldown is checked again because time passes between opening this screen
                // and clicking confirm. A blocked confirm only closes the screen.
                if (AntiCheat.isSellOnCooldown(player)) {
                    player.closeContainer();
                    return;
                }

                ItemStack currentHand = player.getMainHandItem();
                String currentId = currentHand.isEmpty() ? "" :
                        BuiltInRegistries.ITEM.getKey(currentHand.getItem()).toString();

                // The player may have swapped or used the held item while the screen was open. The
                // sale goes ahead only if the hand still holds the same registry id, at least as
                // many as were priced. An empty hand is treated as a mismatch.
                if (!currentId.equals(itemId) || currentHand.getCount() < amount) {
                    player.closeContainer();
                    openSellResultMenu(player, 0, 0, null,
                            "§cItem changed since confirmation!\n§7Please try again.");
                    return;
                }

                EconomyData data = EconomyData.get(player.level().getServer().overworld());
                // Money and the log entry use the total fixed when the screen opened. The hand
                // then shrinks by exactly the confirmed amount, so any extra items gained since
                // stay in the hand. The cooldown is recorded and the scoreboard refreshed after
                // the balance changes.
                data.addMoney(player.getUUID(), total);
                data.addLog(player.getUUID(), "Sold " + amount + "x " + displayName, total);
                currentHand.shrink(amount);
                AntiCheat.recordSell(player.getUUID());
                PlayerEventHandler.updateBalanceScoreboard(player);

                player.closeContainer();
                // amount is at least 1 here, so the result screen takes its success branch and
                // this empty message is never shown.
                openSellResultMenu(player, total, amount, displayName, "");
            } else if (slotId == SLOT_CANCEL) {
                // Cancel goes back to the main menu without changing the hand or the balance.
                // Other slots do nothing.
                player.closeContainer();
                openMainMenu(player);
            }
        }
    }

    /**
     * Sells every stack with a positive price in the player's inventory, with no confirmation
     * step. Each stack's money is added as it is emptied, then one result screen summarizes the
     * sale.
     */
    private static void sellAllItemsGui(ServerPlayer player) {
        if (AntiCheat.isSellOnCooldown(player)) return;

        EconomyData data = EconomyData.get(player.level().getServer().overworld());
        double total = 0;
        int sold = 0;

        // Only indices below Inventory.INVENTORY_SIZE are scanned, which covers the hotbar and
        // main storage.
        for (int i = 0; i < Inventory.INVENTORY_SIZE; i++) {
            ItemStack itemStack = player.getInventory().getItem(i);
            if (itemStack.isEmpty()) continue;

            String itemId = BuiltInRegistries.ITEM.getKey(itemStack.getItem()).toString();

            double priceEach = EconomyCommands.resolveSellPrice(itemId);
            // Unsellable stacks are skipped and stay in the inventory untouched.
            if (priceEach <= 0) continue;

            int amount = itemStack.getCount();
            // Whole stacks are sold. The unrounded per-stack amount is what goes into the balance.
            double itemTotal = priceEach * amount;
            total += itemTotal;
            sold += amount;

            data.addMoney(player.getUUID(), itemTotal);
            // getItem returns the live stack, so setting its count to 0 empties that slot in
            // place.
            itemStack.setCount(0);
        }

        // The cooldown and scoreboard update happen only when at least one item was sold. A
        // fruitless sell-all neither starts the cooldown nor refreshes the scoreboard.
        if (sold > 0) {
            AntiCheat.recordSell(player.getUUID());
            PlayerEventHandler.updateBalanceScoreboard(player);
        }

        player.closeContainer();
        // Rounding here affects only the displayed total. For example, 0.125 × 3 = 0.375 shows as
        // 0.38, while the balance received the unrounded 0.375.
        openSellResultMenu(player, Math.round(total * 100.0) / 100.0, sold);
    }

    // ─── Change Job ──────────────────────────────────────────────

    private static void changeJob(ServerPlayer player, String newJob) {
        // getJob must return a non-null string here, because its result is dereferenced in the
        // equals checks below.
        EconomyData data = EconomyData.get(player.level().getServer().overworld());
        String current = data.getJob(player.getUUID());

        // Choosing the job already held is rejected first. No cooldown check or charge applies.
        if (current.equals(newJob)) {
            player.displayClientMessage(Component.literal("§cYou are already a §e" + newJob + "§c!"), false);
            return;
        }

        // Admins bypass cooldown
        boolean isAdmin = player.level().getServer().getPlayerList()
                .isOp(new NameAndId(player.getUUID(), player.getScoreboardName()));

        // Operators skip the cooldown block entirely but are still charged below.
        if (!isAdmin) {
            long lastChange = data.getLastJobChange(player.getUUID());
            long now = System.currentTimeMillis();
            // The remaining wait is split into minutes and seconds. For example, remaining =
            // 125000 ms gives 125000 / 60000 = 2 minutes and (125000 % 60000) / 1000 = 5 seconds,
            // shown as "2m 5s".
            long remaining = Config.JOB_CHANGE_COOLDOWN_MS - (now - lastChange);
            if (remaining > 0) {
                long minutes = remaining / 60000;
                long seconds = (remaining % 60000) / 1000;
                player.displayClientMessage(Component.literal(
                        "§c⏱ You must wait §e" + minutes + "m " + seconds + "s §cbefore changing jobs again!"), false);
                return;
            }
        }

        // Pay to change (unemployed = free)
        if (!current.equals("Unemployed") && !data.removeMoney(player.getUUID(), Config.JOB_CHANGE_COST)) {
            // Reached when the player is not Unemployed and removeMoney returned false. The job
            // stays as it was. When the current job is Unemployed, the && short-circuits and
            // removeMoney is never called, which makes that change free.
            player.displayClientMessage(Component.literal(
                    "§cNeed §e$" + Config.JOB_CHANGE_COST + " §cto change jobs! Balance: §e$" +
                    String.format("%.2f", data.getBalance(player.getUUID()))), false);
            return;
        }

        // The log records the cost as a negative amount, and only when a charge was taken.
        if (!current.equals("Unemployed")) {
            data.addLog(player.getUUID(), "Job change to " + newJob, -Config.JOB_CHANGE_COST);
        }

        // The new job is stored only after every check and charge has passed. The scoreboard
        // refresh follows so it can show the balance after the charge.
        data.setJob(player.getUUID(), newJob);
        player.displayClientMessage(Component.literal(
                "§a✅ You are now a §e" + newJob + "§a! Start earning by doing your job."), false);
        PlayerEventHandler.updateBalanceScoreboard(player);
    }
}
