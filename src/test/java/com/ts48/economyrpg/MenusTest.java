/*
 * Works the chest menus, anvil text inputs and admin panel on a fresh server where Alice and Bob
 * have joined with $100 each. Menus are driven by slot number: "click N" presses slot N of the
 * menu the player has open, optionally with "shift" or "right", and "type" fills an anvil, whose
 * slot 2 then confirms. Each run call returns only the lines printed since the previous call.
 * Operator screens need "op" first, and config edits made on disk take effect only after a reload.
 */
package com.ts48.economyrpg;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MenusTest {
    @TempDir Path dir;
    TestServer server;

    @BeforeEach void start() throws Exception {
        server = new TestServer(dir);
        server.run("join Alice", "join Bob");
    }

    @AfterEach void stop() { server.close(); }

    // ── one test a job ──

    @Test void jobMenuAndTheMainMenusJobButton() {
        assertTrue(server.run("Alice /jobmenu").contains("10: minecraft:diamond_pickaxe x1 Miner / ⛏ Mine ores for money"));
        assertTrue(server.run("Alice click 10").contains("You are now a Miner! Start earning by doing your job."));
        // Slot 30 of the main menu leads to the same job menu.
        assertTrue(server.run("Bob /menu", "Bob click 30").contains("[Bob] menu \"⚒ Choose Your Job\""));
    }

    @Test void shopCategoriesAndBuyOne() {
        assertTrue(server.run("Alice /shop").contains("22: minecraft:diamond_pickaxe x1 🛠 Tools"));
        // Slot 22 of the categories menu opens Tools, where the Wooden Hoe sits at slot 19 for
        // $30.
        assertTrue(server.run("Alice click 22").contains("19: minecraft:wooden_hoe x1 Wooden Hoe | Buy  (x1)  $30.00"));
        String shown = server.run("Alice click 19");
        // 100 - 30 = 70, shown both in chat and as the sidebar score.
        assertTrue(shown.contains("Bought 1x Wooden Hoe for $30.00") && shown.contains("economy_bal: Alice = 70"), shown);
        assertTrue(server.run("Alice inv").contains("inv 0: minecraft:wooden_hoe x1"));
        assertTrue(server.run("Alice /shop food").contains("menu \"🍗 Food\""));
        server.run("/eco give Alice 9000", "Alice /shop enchantments", "Alice click 39");
        // The $9000 grant covers the Sharpness V book at slot 39; it lands in slot 1 because the
        // hoe holds slot 0, and it carries sharpness level 5 as its enchantment.
        assertTrue(server.run("Alice inv").contains("inv 1: minecraft:enchanted_book x1 Sharpness V {minecraft:sharpness 5}"));
    }

    @Test void shopSearchByAnvilAndByKeyword() {
        assertTrue(server.run("Alice /shop search").contains("menu \"🔍 Search Shop\""));
        // The typed text shows in the anvil's output slot 2, and clicking it runs the search.
        assertTrue(server.run("Alice type sword").contains("2: minecraft:paper x1 sword"));
        String shown = server.run("Alice click 2");
        assertTrue(shown.contains("menu \"🔍 sword\"") && shown.contains("4: minecraft:wooden_sword x1 Wooden Sword"), shown);
        assertTrue(server.run("Alice click 4").contains("Bought 1x Wooden Sword for $40.00"));
        // A multi-word keyword given on the command line searches the same way without the anvil.
        assertTrue(server.run("Bob /shop search wooden sword").contains("0: minecraft:wooden_sword"));
        assertTrue(server.run("Bob /shop search zzz").contains("No items found for: zzz"));
    }

    @Test void auctionBrowseAndBuy() {
        server.run("give Alice minecraft:diamond_sword", "Alice /ah sell 500", "/eco give Bob 1000");
        assertTrue(server.run("Bob /ah").contains("9: minecraft:diamond_sword x1 Diamond Sword | Price: $500.00 / Seller: Alice / [Click] Buy Now"));
        String shown = server.run("Bob click 9");
        assertTrue(shown.contains("[Bob] ✅ Bought Diamond Sword from Alice for $500.00"), shown);
        assertTrue(shown.contains("[Alice] 💰 Bob bought your Diamond Sword for $500.00"), shown);
        // Bob had 100 + 1000 and paid 500, Alice had 100 and received the full 500, so both end at
        // $600.
        assertTrue(shown.contains("economy_bal: Alice = 600") && shown.contains("economy_bal: Bob = 600"), shown);
        assertTrue(server.run("Bob inv").contains("minecraft:diamond_sword x1"));
    }

    @Test void auctionSearch() throws Exception {
        server.run("give Alice minecraft:diamond_sword", "Alice /ah sell 500");
        assertTrue(server.run("Bob /ah search sword").contains("9: minecraft:diamond_sword"));
        assertTrue(server.run("Bob /ah search pickaxe").contains("No auctions available right now."));
        assertTrue(server.run("Bob /ah search", "Bob type diamond", "Bob click 2").contains("9: minecraft:diamond_sword"));
        server.setConfig("max_auction_listings", "40");
        server.run("/eco reload", "give Alice minecraft:diamond", "Alice /ah sell 5");
        // Together with the diamond and the sword listed first, these 36 swords make 38 listings,
        // 37 of them swords, under the cap of 40.
        for (int i = 0; i < 36; i++) server.run("give Alice minecraft:diamond_sword", "Alice /ah sell 500");
        server.run("Bob /ah search sword");
        String next = server.run("Bob click 53");
        // Slot 53 moves to the second page of results, which keeps the search title and still
        // leaves out the non-matching diamond listing.
        assertTrue(next.contains("menu \"Search: sword\"") && next.contains("(Page 2/2)") && !next.contains("minecraft:diamond x1"), next);
    }

    @Test void myListingsCancelToReclaim() {
        server.run("give Alice minecraft:diamond_sword", "Alice /ah sell 500");
        assertTrue(server.run("Bob /ah my").contains("You have no active listings."));
        assertTrue(server.run("Alice /myah").contains("9: minecraft:diamond_sword x1 Diamond Sword | Price: $500.00 / Seller: Alice / [Click] Cancel & Reclaim"));
        assertTrue(server.run("Alice click 9").contains("Canceled listing: Diamond Sword"));
        assertTrue(server.run("Alice inv").contains("inv 0: minecraft:diamond_sword x1 Diamond Sword"));
    }

    @Test void mainMenuButtons() {
        String menu = server.run("Alice /menu");
        assertTrue(menu.contains("22: minecraft:chest x1 🛒 Shop") && !menu.contains("Admin Panel"), menu);
        assertTrue(server.run("Alice click 24").contains("menu \"Auction House\""));
        // /openmenu opens the same main menu, and slot 40 leads to a ranking with the richest
        // player at the top.
        assertTrue(server.run("Alice /openmenu", "Alice click 40").contains("10: minecraft:golden_helmet x1 🥇 #1 "));
        assertTrue(server.run("Alice click 18", "Alice click 42").contains("10: minecraft:emerald x1 💰 Economy"));
        server.run("give Alice minecraft:diamond_helmet 1 39");
        // The sell-all reached through slots 27 and 32 finds nothing to sell, the diamond helmet
        // given with the extra 39 included.
        assertTrue(server.run("Alice click 27", "Alice click 32").contains("Nothing sellable was found"));
        server.run("give Bob minecraft:diamond 2", "Bob /menu");
        // Slot 31 first shows a confirmation with the total, 2 × 180 = 360.
        assertTrue(server.run("Bob click 31").contains("Sell 2x Diamond / for $360.00"));
        // Slot 11 of that confirmation completes the sale: 100 + 360 = 460.
        assertTrue(server.run("Bob click 11").contains("Sold 2x Diamond / Earned: $360.00 / New Balance: $460.00"));
        assertTrue(server.run("Bob click 11", "Bob click 22").contains("menu \"🛒 Shop Categories\""));
        assertTrue(server.run("op Alice", "Alice /menu", "Alice click 48").contains("menu \"EconomyRPG Admin Panel\""));
        server.run("Alice /menu", "Alice click 49");
        // After slot 49 Alice has no menu open, so a further click reports that.
        assertTrue(server.run("Alice click 22").contains("has no menu open"));
    }

    @Test void adminPanelEditsSettingsIntoTheConfigFile() throws Exception {
        assertTrue(server.run("Alice /ecoadmin").contains("[Alice] Unknown or incomplete command"));
        server.run("op Alice", "Alice /ecoadmin");
        // Slot 10 opens the settings page with job_change_cost at slot 3 and its default of 250.
        assertTrue(server.run("Alice click 10").contains("3: minecraft:paper x1 job_change_cost | Value: 250.00"));
        assertTrue(server.run("Alice click 3").contains("0: minecraft:paper x1 250.0"));
        // The anvil opens prefilled with the current value; typing 300 and confirming with slot 2
        // stores it.
        assertTrue(server.run("Alice type 300", "Alice click 2").contains("job_change_cost | Value: 300.00"));
        assertTrue(server.run("Alice click 13").contains("shop_enabled set to false"));
        String config = Files.readString(server.file("config/economyrpg.toml"));
        // Both panel edits are written into the config file, not only held in memory.
        assertTrue(config.contains("job_change_cost = 300.0") && config.contains("shop_enabled = false"), config);
    }

    @Test void adminPanelSectionsSearchAndAddItem() throws Exception {
        server.run("op Alice", "Alice /ecoadmin", "Alice click 20", "Alice click 44", "Alice type diamond");
        String found = server.run("Alice click 2");
        // The result list holds only ids containing the typed text, so coal_ore is filtered out.
        assertTrue(found.contains("0: minecraft:paper x1 minecraft:deepslate_diamond_ore") && !found.contains("coal_ore"), found);
        server.run("Alice click 1", "Alice type 30", "Alice click 2");
        // Slot 1 of the results is edited to 30 through another anvil, and the file then holds
        // that price for diamond ore.
        assertTrue(Files.readString(server.file("config/economyrpg.toml")).contains("minecraft:diamond_ore = 30.0"));
        server.run("Alice /ecoadmin", "Alice click 16", "Alice click 44", "Alice type diamond_sword", "Alice click 2");
        assertTrue(server.run("Alice click 0", "Alice type 500", "Alice click 2").contains("minecraft:diamond_sword:weapons | Value: 500.00 (custom)"));
        // A right-click drops the custom price and returns the item to its automatic sell price.
        assertTrue(server.run("Alice click 0 right").contains("reset to auto sell price"));
        server.run("Alice /ecoadmin", "Alice click 42", "Alice click 10", "Alice type minecraft:glass", "Alice click 2");
        server.run("Alice click 13", "Alice click 13", "Alice click 16", "Alice type 7", "Alice click 2");
        // The two clicks on slot 13 leave the category at blocks, and slot 16 set the price to 7
        // before slot 22 confirms.
        assertTrue(server.run("Alice click 22").contains("Added minecraft:glass → blocks for $7.00"));
        assertTrue(Files.readString(server.file("config/economyrpg.toml")).contains("minecraft:glass:blocks = 7.0"));
        for (String section : new String[] {"22", "24", "28"}) {
            // Slots 22, 24 and 28 of the admin panel each open a page of editable values.
            assertTrue(server.run("Alice /ecoadmin", "Alice click " + section).contains("| Value: "));
        }
    }

    // ── rules the menus rest on ──

    @Test void buyWithTooLittleMoneyIsRefused() {
        server.run("Alice /shop tools");
        // The tools page starts at slot 0 with an item costing $3500, far above Alice's $100, and
        // the next check shows nothing was taken.
        assertTrue(server.run("Alice click 0").contains("Need $3500.00 — you have $100.00"));
        assertTrue(server.run("Alice /bal").contains("Balance: $100.00"));
    }

    @Test void shiftClickBuysAFullStackAtTheWealthTaxedPrice() {
        server.run("/eco set Alice 10200", "Alice /shop food");
        // 64 beef for $1440 is $22.50 each, bought at $10200, the balance where
        // PricingAndLevelsTest expects a 1.5 wealth multiplier.
        assertTrue(server.run("Alice click 2 shift").contains("Bought 64x Cooked Beef for $1440.00"));
        String shown = server.run("Alice /shop tools", "Alice click 19 shift");
        // A shift-click on a hoe still buys only one, and no message about dropped items appears.
        assertTrue(shown.contains("Bought 1x Wooden Hoe for $") && !shown.contains("dropped"), shown);
    }

    @Test void disabledShopRefuses() throws Exception {
        server.run("Alice /shop");
        server.setConfig("shop_enabled", "false");
        server.run("/eco reload");
        // The categories menu was opened before the change, so the disabled check also runs at
        // click time.
        assertTrue(server.run("Alice click 22").contains("The shop is currently disabled by the server admin."));
        assertTrue(server.run("Alice /shop tools").contains("The shop is currently disabled."));
        assertTrue(server.run("Alice /menu", "Alice click 22").contains("disabled by the server admin"));
    }

    @Test void pageArrowsOnlyWithinThePages() {
        String first = server.run("Alice /shop blocks");
        assertTrue(first.contains("49: minecraft:paper x1 Page 1 / ") && first.contains("52: minecraft:arrow x1 Next Page ▶"), first);
        // The first page has no previous arrow, so slot 46 does nothing and prints nothing.
        assertTrue(server.run("Alice click 46").isEmpty());
        String second = server.run("Alice click 52");
        assertTrue(second.contains("Page 2 / ") && second.contains("46: minecraft:arrow x1 ◀ Previous Page"), second);
        assertTrue(server.run("Alice /shop tools").contains("Page 1 / 1"));
        assertTrue(server.run("Alice click 52").isEmpty());
    }

    @Test void anAuctionIsBoughtOnceOnly() {
        server.run("give Alice minecraft:diamond_sword", "Alice /ah sell 50", "join Carol", "Bob /ah", "Carol /ah", "Bob click 9");
        // Carol's view was opened before Bob bought the listing, so her click reaches a listing
        // that is already gone, and the next check shows no money was taken.
        assertTrue(server.run("Carol click 9").contains("This listing is no longer available."));
        assertTrue(server.run("Carol /bal").contains("Balance: $100.00"));
    }

    @Test void onlyYourOwnListingsCanBeCancelled() {
        server.run("give Alice minecraft:diamond_sword", "Alice /ah sell 50", "Bob /ah");
        // Slot 47 in Bob's auction view must not reach Alice's listing, which stays active
        // afterwards.
        assertFalse(server.run("Bob click 47").contains("diamond_sword"));
        assertTrue(server.run("Alice /myah").contains("diamond_sword"));
    }

    @Test void aBadNumberInAnAnvilEditReopensTheEdit() {
        server.run("op Alice", "Alice /ecoadmin", "Alice click 10", "Alice click 3", "Alice type lots");
        String shown = server.run("Alice click 2");
        // A value that is not a number reopens the same edit anvil rather than closing it.
        assertTrue(shown.contains("Invalid number!") && shown.contains("menu \"Edit job_change_cost\""), shown);
    }

    @Test void anUnknownItemIdCannotBeAdded() {
        server.run("op Alice", "Alice /ecoadmin", "Alice click 42", "Alice click 10", "Alice type minecraft:unobtainium");
        // The add-item preview at slot 4 flags an id unknown to the game, and confirming at slot
        // 22 is refused.
        assertTrue(server.run("Alice click 2").contains("4: minecraft:barrier x1 ✘ Item not found"));
        assertTrue(server.run("Alice click 22").contains("Item 'minecraft:unobtainium' not found in game!"));
    }

    @Test void deleteThenRestoreAShopItem() {
        server.run("op Alice", "Alice /ecoadmin", "Alice click 14", "Alice click 44", "Alice type wooden_hoe", "Alice click 2");
        // A right-click in the shop-items search asks to confirm a deletion, which slot 11 then
        // performs.
        assertTrue(server.run("Alice click 0 right").contains("Delete from shop? | minecraft:wooden_hoe:tools"));
        assertTrue(server.run("Alice click 11").contains("Removed minecraft:wooden_hoe:tools from the shop."));
        assertFalse(server.run("Bob /shop tools").contains("wooden_hoe"));
        // Slot 30 of the admin panel lists removed shop items, where slot 0 restores the hoe.
        server.run("Alice /ecoadmin", "Alice click 30");
        assertTrue(server.run("Alice click 0").contains("Restored minecraft:wooden_hoe:tools to the shop."));
        assertTrue(server.run("Bob /shop tools").contains("wooden_hoe"));
    }

    @Test void searchChoiceMenu() {
        assertTrue(server.run("Alice /menu", "Alice click 41").contains("2: minecraft:chest x1 🛒 Search Shop / Search for items to buy"));
        assertTrue(server.run("Alice click 2").contains("menu \"🔍 Search Shop\""));
        assertTrue(server.run("Alice /menu", "Alice click 41", "Alice click 6").contains("menu \"🔍 Search Auctions\""));
        server.run("Alice /menu", "Alice click 41", "Alice click 4");
        // Slot 4 of the choice menu leaves Alice with no menu open.
        assertTrue(server.run("Alice click 2").contains("has no menu open"));
    }

    @Test void searchResultsMoveBetweenPages() {
        // The single letter a matches enough items to fill more than one page.
        String first = server.run("Alice /shop search a");
        assertTrue(first.contains("49: minecraft:paper x1 Page 1 / ") && first.contains("52: minecraft:arrow"), first);
        assertTrue(server.run("Alice click 52").contains("49: minecraft:paper x1 Page 2 / "));
        assertTrue(server.run("Alice click 46").contains("49: minecraft:paper x1 Page 1 / "));
    }

    @Test void adminReloadTakesNewShopPricesFromTheFile() throws Exception {
        assertTrue(server.run("Alice /shop tools").contains("Wooden Hoe | Buy  (x1)  $30.00"));
        Path config = server.file("config/economyrpg.toml");
        // The override is inserted right under the [shop_prices] header, so after slot 40's reload
        // it is read as a shop price.
        Files.writeString(config, Files.readString(config).replace("[shop_prices]", "[shop_prices]\nminecraft:wooden_hoe:tools = 12.0"));
        server.run("op Alice", "Alice /ecoadmin");
        assertTrue(server.run("Alice click 40").contains("Config reloaded!"));
        assertTrue(server.run("Alice /shop tools").contains("Wooden Hoe | Buy  (x1)  $12.00"));
    }
}
