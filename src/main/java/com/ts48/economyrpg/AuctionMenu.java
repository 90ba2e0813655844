/*
 * Shows auction listings in a six-row chest screen and handles clicks on it. openAuctionHouse
 * first expires old listings and returns their items, then takes either all listings or only the
 * player's own, sorts them newest first, filters them by search text and opens a new menu. The
 * constructor cuts one page of 36 from that list and lays it into slots 9 to 44, with navigation
 * in the top and bottom rows. clicked sends navigation slots to other screens and listing slots to
 * buy or cancel. Each action closes the screen and opens a new one, because each menu holds a
 * fixed snapshot of its page.
 */
package com.ts48.economyrpg;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

import org.jetbrains.annotations.NotNull;

public class AuctionMenu extends ChestMenu {
    private static final int ROWS = 6;
    private static final int SLOTS = ROWS * 9;
    /**
     * Slots 9 through 44 cover rows two to five, which is 36 slots and matches ITEMS_PER_PAGE.
     */
    private static final int ITEM_START = 9;
    private static final int ITEM_END = 44;
    private static final int ITEMS_PER_PAGE = 36;

    // Fixed slot indices
    private static final int SLOT_BALANCE    = 0;
    private static final int SLOT_TITLE      = 4;
    /**
     * The bottom row, slots 45 to 53, holds the buttons.
     */
    private static final int SLOT_PREV       = 45;
    private static final int SLOT_NEXT       = 53;
    private static final int SLOT_SEARCH_TIP = 49;
    private static final int SLOT_MAIN_MENU  = 46;
    private static final int SLOT_MY_LISTINGS = 47;
    private static final int SLOT_EXIT       = 52;

    private final SimpleContainer auctionInventory;
    /**
     * Entry i is shown in slot ITEM_START + i, and clicked uses the same mapping to find which
     * listing was clicked.
     */
    private final List<AuctionData.Auction> pageAuctions;
    private final ServerPlayer player;
    /**
     * In selling mode only the player's own listings are shown and a click cancels the listing
     * instead of buying it.
     */
    private final boolean isSellingMode;
    private final String searchText;
    private final int currentPage;
    private final int totalPages;

    public AuctionMenu(int id, Inventory inv, List<AuctionData.Auction> filteredAuctions, boolean isSellingMode, String searchText, int page) {
        super(MenuType.GENERIC_9x6, id, inv, new SimpleContainer(SLOTS), ROWS);
        // The cast assumes the menu is built on the server, where the owning player is a
        // ServerPlayer.
        this.player = (ServerPlayer) inv.player;
        this.isSellingMode = isSellingMode;
        this.searchText = searchText;

        this.auctionInventory = (SimpleContainer) getContainer();

        int totalItems = filteredAuctions.size();
        // With 37 listings this gives ceil(37 / 36) = 2 pages. With none it gives max(1, 0) = 1,
        // so an empty market still has a page.
        this.totalPages = Math.max(1, (int) Math.ceil(totalItems / (double) ITEMS_PER_PAGE));
        // Clamps the requested page into range: page 5 of 2 becomes 1, and −1 becomes 0.
        this.currentPage = Math.max(0, Math.min(page, totalPages - 1));

        int start = currentPage * ITEMS_PER_PAGE;
        int end = Math.min(start + ITEMS_PER_PAGE, totalItems);
        // A subList view of the filtered list. For page 1 of 37 items, start = 36 and end = 37, so
        // one item shows; an empty list gives start = end = 0.
        this.pageAuctions = filteredAuctions.subList(start, end);

        buildMenu();
    }

    private void buildMenu() {
        // Fill with gray panes first
        for (int i = 0; i < SLOTS; i++) {
            // Filler goes into every slot first; the steps below overwrite only the slots they
            // use, so any slot left alone shows a pane.
            auctionInventory.setItem(i, createFiller());
        }

        // Balance (slot 0)
        EconomyData data = EconomyData.get(player.level().getServer().overworld());
        double balance = data.getBalance(player.getUUID());
        ItemStack balStack = new ItemStack(Items.GOLD_INGOT);
        balStack.set(DataComponents.CUSTOM_NAME,
                Component.literal("§6💰 Balance: §e$" + String.format("%.2f", balance)));
        auctionInventory.setItem(SLOT_BALANCE, balStack);

        // Title (slot 4)
        String titleStr = isSellingMode ? "§d§lMy Listings" : "§6§lAuction House";
        ItemStack titleStack = new ItemStack(Items.GOLD_BLOCK);
        titleStack.set(DataComponents.CUSTOM_NAME,
                Component.literal(titleStr + " §7(Page " + (currentPage + 1) + "/" + totalPages + ")"));
        auctionInventory.setItem(SLOT_TITLE, titleStack);

        // Surrounding row 1 (slots 1-8) — gray panes except center
        for (int i = 1; i < 9; i++) {
            if (i != 4) auctionInventory.setItem(i, createFiller());
        }

        // Auction item slots
        for (int i = 0; i < pageAuctions.size(); i++) {
            AuctionData.Auction auction = pageAuctions.get(i);
            // The displayed item is a copy, so the name and lore added here never reach the stored
            // listing.
            ItemStack display = auction.item.copy();
            // The name comes from the item type's default instance, so a custom name on the listed
            // stack is not shown.
            String cleanName  = auction.item.getItem().getDefaultInstance().getHoverName().getString();
            String priceLabel = "§ePrice: §6$" + String.format("%.2f", auction.price);
            String sellerLabel = "§7Seller: §f" + auction.sellerName;
            String actionLabel = isSellingMode ? "§c[Click] Cancel & Reclaim" : "§a[Click] Buy Now";
            display.set(DataComponents.CUSTOM_NAME, Component.literal(cleanName));
            display.set(DataComponents.LORE, new ItemLore(List.of(
                    Component.literal(priceLabel), Component.literal(sellerLabel), Component.literal(actionLabel))));
            auctionInventory.setItem(ITEM_START + i, display);
        }

        // Prev page
        if (currentPage > 0) {
            ItemStack prev = new ItemStack(Items.ARROW);
            prev.set(DataComponents.CUSTOM_NAME, Component.literal("§6◀ Previous Page"));
            auctionInventory.setItem(SLOT_PREV, prev);
        }

        // Search tip (slot 49)
        ItemStack searchTip = new ItemStack(Items.COMPASS);
        searchTip.set(DataComponents.CUSTOM_NAME, Component.literal("§e🔍 Search Auctions\n§7Click to open search!"));
        auctionInventory.setItem(SLOT_SEARCH_TIP, searchTip);

        // Main Menu button (slot 46)
        ItemStack mainMenuBtn = new ItemStack(Items.NETHER_STAR);
        mainMenuBtn.set(DataComponents.CUSTOM_NAME, Component.literal("§b⌂ Main Menu"));
        auctionInventory.setItem(SLOT_MAIN_MENU, mainMenuBtn);

        // My Listings (slot 47)
        ItemStack myListingsBtn = new ItemStack(Items.CHEST);
        myListingsBtn.set(DataComponents.CUSTOM_NAME, Component.literal("§d📦 My Listings\n§7View & cancel your listings"));
        auctionInventory.setItem(SLOT_MY_LISTINGS, myListingsBtn);

        // Exit (slot 52)
        ItemStack exitBtn = new ItemStack(Items.BARRIER);
        exitBtn.set(DataComponents.CUSTOM_NAME, Component.literal("§c✖ Exit"));
        auctionInventory.setItem(SLOT_EXIT, exitBtn);

        // Next page
        if (currentPage < totalPages - 1) {
            ItemStack next = new ItemStack(Items.ARROW);
            next.set(DataComponents.CUSTOM_NAME, Component.literal("§6Next Page ▶"));
            auctionInventory.setItem(SLOT_NEXT, next);
        }

        // Empty state
        if (pageAuctions.isEmpty()) {
            ItemStack empty = new ItemStack(Items.BARRIER);
            empty.set(DataComponents.CUSTOM_NAME, Component.literal(
                    isSellingMode
                            ? "§cYou have no active listings.\n§7Use §f/ah sell <price> §7to list an item."
                            : "§cNo auctions available right now."
            ));
            // The empty-state barrier sits in the first item slot, but pageAuctions is empty, so
            // clicked ignores it.
            auctionInventory.setItem(ITEM_START, empty);
        }
    }

    private ItemStack createFiller() {
        ItemStack filler = new ItemStack(Items.GRAY_STAINED_GLASS_PANE);
        filler.set(DataComponents.CUSTOM_NAME, Component.literal(" "));
        return filler;
    }

    @Override
    public void clicked(int slotId, int button, @NotNull ClickType clickType, @NotNull Player p) {
        if (slotId == SLOT_PREV && currentPage > 0) {
            player.closeContainer();
            reopenSamePage(currentPage - 1);
            return;
        }
        if (slotId == SLOT_NEXT && currentPage < totalPages - 1) {
            player.closeContainer();
            reopenSamePage(currentPage + 1);
            return;
        }
        if (slotId == SLOT_MAIN_MENU) {
            player.closeContainer();
            MenuHandler.openMainMenu(player);
            return;
        }
        if (slotId == SLOT_EXIT) {
            player.closeContainer();
            return;
        }
        if (slotId == SLOT_SEARCH_TIP) {
            player.closeContainer();
            SearchAnvilMenu.openSearch(player, SearchAnvilMenu.SearchMode.AUCTION);
            return;
        }
        if (slotId == SLOT_MY_LISTINGS) {
            player.closeContainer();
            openMyAuctions(player);
            return;
        }

        // For example, slot 12 gives 3, the fourth listing on the page. Top-row slots give
        // negative values and are ignored.
        int relativeSlot = slotId - ITEM_START;
        if (relativeSlot < 0 || relativeSlot >= pageAuctions.size()) return;
        AuctionData.Auction auction = pageAuctions.get(relativeSlot);

        if (isSellingMode) {
            handleCancel(auction);
        } else {
            handleBuy(auction);
        }
    }

    private void handleBuy(AuctionData.Auction auction) {
        EconomyData eco = EconomyData.get(player.level().getServer().overworld());
        AuctionData ad  = AuctionData.get(player.level().getServer().overworld());
        double balance  = eco.getBalance(player.getUUID());
        String itemName = auction.item.getHoverName().getString();

        // Balance is checked before the listing is claimed, so a player who cannot pay leaves the
        // listing in place.
        if (balance < auction.price) {
            player.displayClientMessage(Component.literal(
                    "§c❌ Need §e$" + String.format("%.2f", auction.price) +
                            " §c— you have §e$" + String.format("%.2f", balance)), false);
            return;
        }

        // Remove first; only transact if removal succeeded so a listing can be bought only once
        if (!ad.removeAuction(auction.id)) {
            // The listing was removed after this menu was built, so a fresh first page is opened.
            player.displayClientMessage(Component.literal("§cThis listing is no longer available."), false);
            player.closeContainer();
            openAuctionHouse(player, false, null, 0);
            return;
        }

        eco.removeMoney(player.getUUID(), auction.price);
        // The seller is credited by UUID, so payment arrives even if the seller is offline.
        eco.addMoney(auction.seller, auction.price);

        ItemStack bought = auction.item.copy();
        // If the inventory has no room, the item is dropped at the buyer's position instead of
        // being lost.
        if (!player.getInventory().add(bought)) player.drop(bought, false);

        player.displayClientMessage(Component.literal(
                "§a✅ Bought §e" + itemName + " §afrom §f" + auction.sellerName +
                        " §afor §e$" + String.format("%.2f", auction.price)), false);

        PlayerEventHandler.updateBalanceScoreboard(player);

        // getPlayer returns null for an offline seller, who then gets only the balance change.
        ServerPlayer seller = player.level().getServer().getPlayerList().getPlayer(auction.seller);
        if (seller != null) {
            seller.sendSystemMessage(Component.literal(
                    "§a💰 §f" + player.getScoreboardName() + " §abought your §e" + itemName +
                            " §afor §e$" + String.format("%.2f", auction.price)));
            PlayerEventHandler.updateBalanceScoreboard(seller);
        }

        player.closeContainer();
        // Reopens the unfiltered first page, so any search text is dropped after a purchase.
        openAuctionHouse(player, false, null, 0);
    }

    private void handleCancel(AuctionData.Auction auction) {
        // Ownership is checked again here even though selling mode lists only the player's own
        // listings.
        if (!auction.seller.equals(player.getUUID())) {
            player.displayClientMessage(Component.literal("§cThis is not your listing!"), false);
            return;
        }
        AuctionData ad = AuctionData.get(player.level().getServer().overworld());
        if (!ad.removeAuction(auction.id)) {
            player.displayClientMessage(Component.literal("§cThis listing is no longer available."), false);
            player.closeContainer();
            openMyAuctions(player);
            return;
        }

        ItemStack returned = auction.item.copy();
        if (!player.getInventory().add(returned)) player.drop(returned, false);

        player.displayClientMessage(Component.literal(
                "§a✅ Canceled listing: §e" + auction.item.getHoverName().getString()), false);
        player.closeContainer();
        openMyAuctions(player);
    }

    /**
     * Selling mode reopens without search text; browse mode keeps the current search on the new
     * page.
     */
    private void reopenSamePage(int newPage) {
        if (isSellingMode) {
            openAuctionHouse(player, true, null, newPage);
        } else {
            openAuctionHouse(player, false, searchText, newPage);
        }
    }

    public static void openAuctionHouse(ServerPlayer player, boolean sellingMode, String searchText, int page) {
        AuctionData ad = AuctionData.get(player.level().getServer().overworld());
        EconomyData eco = EconomyData.get(player.level().getServer().overworld());

        // Expiry runs each time any player opens the auction house. Online sellers get their items
        // back directly; offline sellers' items are queued through addPendingReturn.
        List<AuctionData.Auction> expired = ad.cleanExpiredAuctions(player.level().getServer().overworld());
        for (AuctionData.Auction a : expired) {
            ServerPlayer seller = player.level().getServer().getPlayerList().getPlayer(a.seller);
            if (seller != null) {
                ItemStack returned = a.item.copy();
                if (!seller.getInventory().add(returned)) seller.drop(returned, false);
                seller.sendSystemMessage(Component.literal(
                        "§6Your auction for §e" + a.item.getHoverName().getString() + " §6expired and has been returned to you."));
            } else {
                eco.addPendingReturn(a.seller, a.item);
            }
        }

        // The full list is copied into an ArrayList because getAllAuctions returns a read-only
        // view, and the sort below needs a list it can change.
        List<AuctionData.Auction> source = sellingMode
                ? ad.getAuctionsBySeller(player.getUUID())
                : new ArrayList<>(ad.getAllAuctions());

        // Sort newest first (data already returns sorted for seller-only path, but be consistent)
        source.sort(Comparator.comparingLong((AuctionData.Auction a) -> a.timestamp).reversed());

        List<AuctionData.Auction> filtered;
        // A case-insensitive substring match on the display name or the registry id, so "diamond"
        // matches an item whose id is minecraft:diamond_sword.
        if (searchText != null && !searchText.isBlank()) {
            String lower = searchText.toLowerCase();
            filtered = source.stream()
                    .filter(a -> a.item.getHoverName().getString().toLowerCase().contains(lower) ||
                            BuiltInRegistries.ITEM.getKey(a.item.getItem()).toString().toLowerCase().contains(lower))
                    .collect(Collectors.toList());
        } else {
            filtered = source;
        }

        String title = sellingMode ? "§d§lMy Listings"
                : (searchText != null && !searchText.isBlank() ? "§6§lSearch: " + searchText : "§6§lAuction House");

        // The filtered list is captured when the menu is created, so listings added or removed
        // later appear only after the screen is reopened.
        player.openMenu(new MenuProvider() {
            @Override public Component getDisplayName() { return Component.literal(title); }
            @Override public AbstractContainerMenu createMenu(int id, Inventory inv, Player p) {
                return new AuctionMenu(id, inv, filtered, sellingMode, searchText, page);
            }
        });
    }

    public static void openMyAuctions(ServerPlayer player) {
        openAuctionHouse(player, true, null, 0);
    }
}
