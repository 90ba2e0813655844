/*
 * Drives each economy command through console lines on a fresh server where Alice and Bob have
 * joined with the default $100, then checks the text printed. The first group runs each command
 * once. The second checks the rules those commands depend on: payment confirmation, job-change
 * cost and cooldown, the order of price lookups, and config values read back from the edited file.
 * Config edits go through setConfig and take effect only after a restart or /eco reload.
 */
package com.ts48.economyrpg;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EconomyCommandsTest {
    @TempDir Path dir;
    TestServer server;

    @BeforeEach void start() throws Exception {
        server = new TestServer(dir);
        server.run("join Alice", "join Bob");
    }

    @AfterEach void stop() { server.close(); }

    // ── one test a job ──

    @Test void startWritesConfigAndLaterStartsReadIt() throws Exception {
        assertTrue(Files.readString(server.file("config/economyrpg.toml")).contains("starting_balance = 100.0"));
        server.setConfig("starting_balance", "250.0");
        server.restart();
        assertTrue(server.run("join Carol", "Carol /bal").contains("[Carol] 💰 Balance: $250.00 | ⚒ Job: Unemployed"));
        // a file saved as Latin-1 cannot be read: the defaults stay, job payouts included
        Files.write(server.file("config/economyrpg.toml"), new byte[] {'#', (byte) 0xE9, '\n'}, StandardOpenOption.APPEND);
        server.restart();
        // 120 is the default $100 start plus the $20 a miner earns for diamond ore, so the $250
        // starting balance set above no longer applies.
        assertTrue(server.run("join Dave", "Dave /setjob miner", "Dave break minecraft:diamond_ore").contains("economy_bal: Dave = 120"));
    }

    @Test void balance() {
        assertTrue(server.run("Alice /bal").contains("[Alice] 💰 Balance: $100.00 | ⚒ Job: Unemployed"));
        assertTrue(server.run("Alice /balance").contains("Balance: $100.00"));
    }

    @Test void baltopListsTheRicherFirst() {
        String shown = server.run("/eco give Bob 50", "Alice /baltop");
        // Bob holds $150 after the grant and Alice $100, so Bob's line must come first.
        assertTrue(shown.indexOf("Bob - $150.00") < shown.indexOf("Alice - $100.00"), shown);
    }

    @Test void payMovesMoneyAndRefusesBadPayments() {
        String shown = server.run("Alice /pay Bob 25");
        assertTrue(shown.contains("[Alice] ✅ Sent $25.00 to Bob") && shown.contains("[Bob] 💸 Received $25.00 from Alice"), shown);
        assertTrue(server.run("Alice /pay Alice 5").contains("You cannot pay yourself!"));
        // After sending $25 Alice holds $75, so $80 is more than she has.
        assertTrue(server.run("Alice /pay Bob 80").contains("Insufficient balance! You only have $75.00"));
        // The 0.01 lower bound on the amount argument rejects zero before the command runs.
        assertTrue(server.run("Alice /pay Bob 0").contains("Double must not be less than 0.01, found 0"));
    }

    @Test void payOfflineToAKnownPlayer() {
        server.run("leave Bob");
        // The name is given in lower case yet matches Bob, who is offline but has joined before; a
        // name never seen gives "Player not found.".
        assertTrue(server.run("Alice /payoffline bob 10").contains("Sent $10.00 to Bob"));
        assertTrue(server.run("Alice /payoffline nobody 10").contains("Player not found."));
        assertTrue(server.run("join Bob", "Bob /bal").contains("Balance: $110.00"));
    }

    @Test void setJobWithTabCompletion() {
        assertTrue(server.run("Alice tab /setjob").contains("[Alice] Miner, Lumberjack, Farmer, Hunter, Builder"));
        assertTrue(server.run("Alice /setjob miner").contains("You are now a Miner!"));
        assertTrue(server.run("Alice /job").contains("Current Job: Miner (Level 0)"));
        assertTrue(server.run("Alice /setjob banker").contains("Invalid job!"));
    }

    @Test void sellHandAndSellAll() {
        assertTrue(server.run("give Alice minecraft:diamond 3", "Alice /sell hand")
                .contains("Selling 3x Diamond — $180.00 each → $540.00"));
        // Alice sold a moment ago, so the sell cooldown refuses this sale.
        assertTrue(server.run("give Alice minecraft:coal 2", "Alice /sell all").contains("Sell cooldown"));
        // The count of 3 matches the two coal and the iron ingot; the two diamonds given with the
        // extra 40 are not among the items sold.
        assertTrue(server.run("give Bob minecraft:coal 2", "give Bob minecraft:iron_ingot", "give Bob minecraft:diamond 2 40", "Bob /sell all")
                .contains("Sold 3 items for $"));
        // The cooldown message comes before any unsellable message for bedrock, so the cooldown is
        // checked first.
        assertTrue(server.run("give Bob minecraft:bedrock", "Bob /sell hand").contains("Sell cooldown"));
    }

    @Test void historyListsSalesAndPayments() {
        String shown = server.run("Alice /pay Bob 5", "Bob /history");
        assertTrue(shown.contains("[Bob] just now Received from Alice +$5.00"), shown);
        // The payer's entry records the amount as negative, hence $-5.00.
        assertTrue(server.run("Alice /history").contains("Paid Bob $-5.00"));
    }

    @Test void auctionSellListsTheHeldItemUpToTheCap() throws Exception {
        assertTrue(server.run("give Alice minecraft:diamond_sword", "Alice /ah sell 500")
                .contains("Listed Diamond Sword for $500.00"));
        assertTrue(server.run("Alice /ah sell 500").contains("Hold an item to list it!"));
        server.setConfig("max_auction_listings", "1");
        // After the reload the cap is 1 and Alice already has the sword listed, so the stick is
        // refused.
        assertTrue(server.run("/eco reload", "give Alice minecraft:stick", "Alice /ah sell 5").contains("maximum of 1 listings"));
    }

    @Test void help() {
        assertTrue(server.run("Alice /help").contains("[Alice] /balance (/bal) — Check your balance"));
        assertTrue(server.run("Alice /ehelp").contains("/ecoadmin — Open admin config panel (OP only)"));
    }

    @Test void ecoForOperatorsAndTheConsoleOnly() {
        assertTrue(server.run("/eco give Bob 50").contains("[server] Gave $50.0 to Bob"));
        assertTrue(server.run("/eco take Bob 500").contains("Bob only has $150.00"));
        assertTrue(server.run("/eco set Bob 7", "Bob /bal").contains("Balance: $7.00"));
        assertTrue(server.run("/eco reset Bob", "Bob /bal").contains("Balance: $100.00"));
        // A non-operator gets the generic unknown-command reply, as if /eco were absent; after op
        // the same line works.
        assertTrue(server.run("Bob /eco give Bob 50").contains("[Bob] Unknown or incomplete command"));
        assertTrue(server.run("op Bob", "Bob /eco give Bob 50").contains("[Bob] Gave $50.0 to Bob"));
    }

    // ── rules the jobs rest on ──

    @Test void payFromAThousandAsksForTheSameRunAgain() {
        server.run("/eco set Alice 5000");
        // $1000 reaches the threshold, so the first run only asks for the same command again
        // within 30 seconds.
        assertTrue(server.run("Alice /pay Bob 1000").contains("again within 30s to confirm"));
        assertTrue(server.run("Alice /pay Bob 1000").contains("Sent $1000.00 to Bob"));
        server.run("Alice /pay Bob 1500");
        // 1500 opened a pending confirmation, 2000 does not match it, and neither payment goes
        // through: 5000 - 1000 leaves the $4000 checked next.
        assertTrue(server.run("Alice /pay Bob 2000").contains("Confirmation mismatch"));
        assertTrue(server.run("Alice /bal").contains("Balance: $4000.00"));
    }

    @Test void jobChangeCostsAfterTheFirstAndWaitsForTheCooldownUnlessOperator() {
        server.run("/eco set Alice 1000", "Alice /setjob miner");
        assertTrue(server.run("Alice /setjob farmer").contains("before changing jobs again!"));
        assertTrue(server.run("op Alice", "Alice /setjob farmer").contains("You are now a Farmer!"));
        // The operator skips the cooldown but still pays the $250 change cost: 1000 - 250 = 750.
        assertTrue(server.run("Alice /bal").contains("Balance: $750.00"));
        assertTrue(server.run("/eco set Alice 10", "Alice /setjob hunter").contains("Need $250.0 to change jobs!"));
        // With only $10 this still answers "already a Farmer", so the same-job check comes before
        // the cost check.
        assertTrue(server.run("Alice /setjob farmer").contains("You are already a Farmer!"));
    }

    @Test void sellPriceFromTheShopBeforeItemPrices() {
        assertTrue(server.run("give Alice minecraft:diamond", "Alice /sell hand").contains("$180.00 each"));
        assertTrue(server.run("give Bob minecraft:conduit", "Bob /sell hand").contains("$800.00 each"));
        // Carol is a new player with no sell cooldown, so the refusal is about bedrock itself.
        assertTrue(server.run("join Carol", "give Carol minecraft:bedrock", "Carol /sell hand").contains("Bedrock cannot be sold here."));
    }

    @Test void configValuesReadBackFromTheEditedFile() throws Exception {
        server.setConfig("job_change_cost", "300.0");
        server.setConfig("shop_enabled", "false");
        server.run("/eco reload", "op Alice", "/eco set Alice 1000", "Alice /setjob miner", "Alice /setjob farmer");
        // The cost read back is $300: 1000 - 300 = 700, with the cooldown skipped because Alice is
        // an operator.
        assertTrue(server.run("Alice /bal").contains("Balance: $700.00"));
        assertTrue(server.run("Alice /shop").contains("The shop is currently disabled"));
        // The old default line is gone, so the reload read the edited file and wrote no default
        // back over it.
        assertFalse(Files.readString(server.file("config/economyrpg.toml")).contains("job_change_cost = 250.0"));
    }
}
