/*
 * Turns the vanilla anvil screen into a text prompt. A paper is put in input slot 0, named either
 * blank or with the current value, and the player types over that name. Taking the output from
 * slot 2 reads the trimmed name and, depending on which constructor built the menu, either runs a
 * shop or auction search, or parses a number and writes it to a config section and key, then
 * saves, reloads and runs the completion callback. The static openSearch and openEdit open the
 * menu through a MenuProvider. In both modes slots 0 and 1 keep normal anvil handling and any
 * other click closes the prompt.
 */
package com.ts48.economyrpg;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.NotNull;

public class SearchAnvilMenu extends AnvilMenu {

    public enum SearchMode { SHOP, AUCTION }
    private final ServerPlayer player;
    private final SearchMode mode;
    /**
     * Chooses the branch in clicked; in search mode the edit fields stay null or zero and
     * onComplete is null, while in edit mode mode is null.
     */
    private final boolean isEditMode;
    private final String editSection;
    private final String editKey;
    private final double editCurrentValue;
    private final Runnable onComplete;

    /**
     * Search mode (Shop / Auction search).
     */
    public SearchAnvilMenu(int containerId, Inventory playerInventory, SearchMode mode) {
        // No block position backs this anvil, so ContainerLevelAccess.NULL is passed instead of a
        // world location.
        super(containerId, playerInventory, ContainerLevelAccess.NULL);
        // The cast requires a server-side player; openSearch and openEdit supply one through
        // openMenu.
        this.player = (ServerPlayer) playerInventory.player;
        this.mode = mode;
        this.isEditMode = false;
        this.editSection = null;
        this.editKey = null;
        this.editCurrentValue = 0;
        this.onComplete = null;

        ItemStack paper = new ItemStack(Items.PAPER);
        // An empty custom name makes the rename field start blank instead of showing the item's
        // default name.
        paper.set(DataComponents.CUSTOM_NAME, Component.literal(""));
        this.inputSlots.setItem(0, paper);
        this.broadcastChanges();
    }

    /**
     * Config edit mode — player types new value.
     */
    public SearchAnvilMenu(int containerId, Inventory playerInventory,
                           String section, String key, double currentValue, Runnable onComplete) {
        super(containerId, playerInventory, ContainerLevelAccess.NULL);
        this.player = (ServerPlayer) playerInventory.player;
        this.mode = null;
        this.isEditMode = true;
        this.editSection = section;
        this.editKey = key;
        this.editCurrentValue = currentValue;
        this.onComplete = onComplete;

        // Pre-fill the input paper's name with the current value
        ItemStack paper = new ItemStack(Items.PAPER);
        // String.valueOf on a double keeps a decimal part, so a value of 100 shows as "100.0" and
        // 0.05 as "0.05".
        paper.set(DataComponents.CUSTOM_NAME, Component.literal(String.valueOf(currentValue)));
        this.inputSlots.setItem(0, paper);
        this.broadcastChanges();
    }

    @Override
    public void clicked(int slotId, int button,
                        @NotNull ClickType clickType,
                        @NotNull Player p) {
        if (isEditMode) {
            // Slot 2 is the anvil output, whose name holds the text the player typed.
            if (slotId == 2) {
                ItemStack result = this.resultSlots.getItem(0);
                String input = result.isEmpty() ? "" :
                        result.getHoverName().getString().trim();
                player.closeContainer();
                // Blank input counts as a cancel: nothing is changed, but the callback still runs
                // so the caller regains control.
                if (input.isEmpty()) {
                    if (onComplete != null) onComplete.run();
                    return;
                }
                try {
                    // Anything Double.parseDouble rejects, such as "abc" or "1,5", falls into the
                    // catch below without touching the config.
                    double newValue = Double.parseDouble(input);
                    // Apply the new value and persist the config
                    AdminPanelMenu.SectionMenu.applyValueStatic(editSection, editKey, newValue);
                    // Saving and then loading makes the running config values match what was just
                    // written to disk.
                    ConfigLoader.save();
                    ConfigLoader.load();
                    if (onComplete != null) onComplete.run();
                } catch (NumberFormatException e) {
                    player.displayClientMessage(
                            Component.literal("§cInvalid number!"), false);
                    // Re-open the edit menu
                    player.openMenu(new MenuProvider() {
                        @Override
                        public Component getDisplayName() {
                            return Component.literal("§6Edit " + editKey);
                        }
                        @Override
                        public AbstractContainerMenu createMenu(int id,
                                                                Inventory inv, Player pl) {
                            return new SearchAnvilMenu(id, inv, editSection, editKey,
                                    editCurrentValue, onComplete);
                        }
                    });
                }
                return;
            }
            if (slotId == 0 || slotId == 1) {
                super.clicked(slotId, button, clickType, p);
                return;
            }
            // Any other slot → cancel and restore
            player.closeContainer();
            // onComplete runs on cancel as well as after a save, so the caller's menu comes back
            // either way; only a parse failure skips it.
            if (onComplete != null) onComplete.run();
            return;
        }

        // ── Search mode ──
        if (slotId == 2) {
            ItemStack result = this.resultSlots.getItem(0);
            String query = result.isEmpty() ? "" :
                    result.getHoverName().getString().trim();
            player.closeContainer();
            // An empty search just closes the prompt, with no message and no reopen.
            if (query.isEmpty()) return;

            if (mode == SearchMode.SHOP) {
                List<ShopMenu.ShopItem> results = ShopMenu.searchItems(query);
                if (results.isEmpty()) {
                    player.displayClientMessage(
                            Component.literal("§cNo items found for: §e" + query), false);
                    // With no matches, a fresh blank search prompt reopens so the player can try
                    // another term.
                    openSearch(player, mode);
                    return;
                }
                // The results and query are captured by the provider and handed to ShopMenu, so
                // the search runs once, before the menu opens.
                player.openMenu(new MenuProvider() {
                    @Override
                    public Component getDisplayName() {
                        return Component.literal("§6§l🔍 " + query);
                    }
                    @Override
                    public AbstractContainerMenu createMenu(int id,
                                                            Inventory inv, Player pl) {
                        return new ShopMenu(id, inv, results, query);
                    }
                });
            } else {
                // Unlike the shop branch, there is no empty-result check here; the query goes
                // straight to AuctionMenu.openAuctionHouse.
                AuctionMenu.openAuctionHouse(player, false, query, 0);
            }
            return;
        }

        if (slotId == 0 || slotId == 1) {
            super.clicked(slotId, button, clickType, p);
            return;
        }

        // In search mode any other click, such as one in the player's inventory, closes the prompt
        // without searching.
        player.closeContainer();
    }

    /**
     * The mode picks both the title and which search the output slot runs.
     */
    public static void openSearch(ServerPlayer player, SearchMode mode) {
        String title = mode == SearchMode.SHOP ?
                "§6🔍 Search Shop" : "§6🔍 Search Auctions";
        player.openMenu(new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return Component.literal(title);
            }
            @Override
            public AbstractContainerMenu createMenu(int id,
                                                    Inventory inv, Player p) {
                return new SearchAnvilMenu(id, inv, mode);
            }
        });
    }

    /**
     * onComplete runs after a successful save, a blank input or a cancel click, but not after an
     * unparseable number, which reopens this editor instead.
     */
    public static void openEdit(ServerPlayer player, String section, String key,
                                double currentValue, Runnable onComplete) {
        player.openMenu(new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return Component.literal("§6Edit " + key);
            }
            @Override
            public AbstractContainerMenu createMenu(int id,
                                                    Inventory inv, Player p) {
                return new SearchAnvilMenu(id, inv, section, key, currentValue, onComplete);
            }
        });
    }
}
