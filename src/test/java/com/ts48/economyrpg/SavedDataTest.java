/*
 * Checks what survives a restart (balances, jobs, XP, history, cooldowns and auction listings) and
 * how expired listings go back to their sellers. Each test begins with Alice's diamond sword
 * listed for $500, and ageListingsAndRestart rewrites the saved listing times so they count as
 * expired on the next start.
 */
package com.ts48.economyrpg;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SavedDataTest {
    @TempDir Path dir;
    TestServer server;

    @BeforeEach void start() throws Exception {
        server = new TestServer(dir);
        server.run("join Alice", "join Bob", "give Alice minecraft:diamond_sword", "Alice /ah sell 500");
    }

    @AfterEach void stop() { server.close(); }

    /** Stops the server and dates every listing 8 days back in world/data/economyrpg_auctions.json. */
    private void ageListingsAndRestart() throws Exception {
        // The file is edited with no server running, and the restart then loads the edited
        // timestamps.
        server.close();
        Path file = server.file("world/data/economyrpg_auctions.json");
        // 8 × 24 × 60 × 60 × 1000 = 691,200,000 milliseconds, eight days before now.
        long old = System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000;
        // The pattern matches only "timestamp": followed by one space and digits, so every
        // timestamp in that form gets the old value.
        Files.writeString(file, Files.readString(file).replaceAll("\"timestamp\": \\d+", "\"timestamp\": " + old));
        server.restart();
    }

    // ── one test a job ──

    @Test void dataIsKeptAcrossRestarts() throws Exception {
        server.run("Alice /setjob miner", "/eco give Alice 50");
        server.restart();
        assertTrue(server.run("join Alice", "Alice /bal").contains("Balance: $150.00 | ⚒ Job: Miner"));
        assertTrue(server.run("Alice /history").contains("Admin grant +$50.00"));
        // The listing from setup still shows at slot 9 after the restart.
        assertTrue(server.run("Alice /myah").contains("9: minecraft:diamond_sword x1 Diamond Sword | Price: $500.00"));
    }

    @Test void anExpiredListingGoesBackToTheOfflineSellerAtTheNextJoin() throws Exception {
        ageListingsAndRestart();
        // The expired listing is no longer offered while its seller is offline.
        assertTrue(server.run("join Bob", "Bob /ah").contains("No auctions available right now."));
        // The extra restart shows the pending return is kept until Alice next joins.
        server.restart();
        String shown = server.run("join Alice", "Alice inv");
        assertTrue(shown.contains("[Alice] 📦 Your expired auction items have been returned."), shown);
        assertTrue(shown.contains("inv 0: minecraft:diamond_sword x1"), shown);
    }

    // ── rules the jobs rest on ──

    @Test void anExpiredListingGoesBackToAnOnlineSellerAtOnce() throws Exception {
        ageListingsAndRestart();
        // With Alice online, the return happens during these lines and she is told at once.
        String shown = server.run("join Alice", "join Bob", "Bob /ah", "Alice inv");
        assertTrue(shown.contains("[Alice] Your auction for Diamond Sword expired and has been returned to you."), shown);
        assertTrue(shown.contains("inv 0: minecraft:diamond_sword x1"), shown);
    }

    @Test void everyFieldReadsBackAfterARestart() throws Exception {
        server.run("/eco give Alice 1000", "Alice /setjob miner", "Alice break minecraft:coal_ore", "Alice /shop enchantments");
        assertTrue(server.run("Alice click 35").contains("Bought 1x Sharpness I"));
        server.run("Alice /ah sell 700");
        server.restart();
        server.run("join Alice");
        // 100 + 1000 + $2 for coal ore - $679.32 for the book = 422.68.
        assertTrue(server.run("Alice /bal").contains("Balance: $422.68 | ⚒ Job: Miner"));
        assertTrue(server.run("Alice /job").contains("XP: 1"));
        assertTrue(server.run("Alice /history").contains("Bought 1x Sharpness I $-679.32"));
        // The job-change cooldown from /setjob miner is restored too.
        assertTrue(server.run("Alice /setjob farmer").contains("before changing jobs again!"));
        assertTrue(server.run("Alice /baltop").contains("Alice - $422.68"));
        // The bought book, listed from Alice's hand, keeps its enchantment data after the restart.
        assertTrue(server.run("Alice /ah search sharpness").contains("9: minecraft:enchanted_book x1 Enchanted Book {minecraft:sharpness 1} | Price: $700.00"));
    }

    @Test void aFileWithoutTheOptionalFieldsLoadsWithDefaults() throws Exception {
        server.close();
        // Only balances, jobs and names are present, with history and job XP left out.
        Files.writeString(server.file("world/data/economyrpg_data.json"), "{\"balances\": {}, \"jobs\": {}, \"names\": {}}");
        server.restart();
        server.run("join Alice");
        assertTrue(server.run("Alice /history").contains("No transactions yet."));
        // The missing XP map reads as level 0.
        assertTrue(server.run("Alice /setjob miner", "Alice /job").contains("Current Job: Miner (Level 0)"));
    }
}
