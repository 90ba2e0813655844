/*
 * Feeds world events (joins, leaves, respawns, block breaks and placements, mob and player kills)
 * to a server where Alice and Bob start with $100, and checks the payouts and messages. Job pay is
 * limited by a minimum gap between one player's payouts, which pause() waits out, and by a
 * per-minute cap. PvP rewards have a floor, a ceiling and a guard against one killer farming one
 * victim. A boss pays the last hunter who hit it, whoever lands the kill.
 */
package com.ts48.economyrpg;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WorldEventsTest {
    @TempDir Path dir;
    TestServer server;

    @BeforeEach void start() throws Exception {
        server = new TestServer(dir);
        server.run("join Alice", "join Bob");
    }

    @AfterEach void stop() { server.close(); }

    /** Job pay has a minimum interval between two payouts to one player. */
    private static void pause() throws InterruptedException { Thread.sleep(220); }

    // ── one test a job ──

    @Test void joinWelcomesWithTheStartingBalanceAndTheSidebar() {
        String shown = server.run("join Carol");
        assertTrue(shown.contains("[Carol] ║  EconomyRPG - Welcome!  ║") && shown.contains("[Carol] 💰 Balance: $100.0  ⚒ Job: Unemployed"), shown);
        assertTrue(shown.contains("[sidebar] economy_bal: Carol = 100"), shown);
        // Carol is known by name after her first join, so a lower-case offline payment still finds
        // her.
        assertTrue(server.run("leave Carol", "Alice /payoffline carol 1").contains("Sent $1.00 to Carol"));
    }

    @Test void leaveDropsAntiCheatStateAndRespawnRefreshesTheSidebar() {
        server.run("give Alice minecraft:diamond", "Alice /sell hand", "give Alice minecraft:diamond");
        assertTrue(server.run("Alice /sell hand").contains("Sell cooldown"));
        assertTrue(server.run("leave Alice", "join Alice", "Alice /sell hand").contains("Selling 1x Diamond"));
        // Leaving cleared the sell cooldown, so both diamonds sold: 100 + 180 + 180 = 460, shown
        // again on the sidebar after the respawn.
        assertTrue(server.run("Alice respawn").contains("[sidebar] economy_bal: Alice = 460"));
    }

    @Test void blockJobsArePaidForBreakingAndPlacing() {
        server.run("join Carol", "join Dave", "Alice /setjob miner", "Bob /setjob lumberjack", "Carol /setjob farmer", "Dave /setjob builder");
        assertTrue(server.run("Alice break minecraft:diamond_ore").contains("economy_bal: Alice = 120"));
        assertTrue(server.run("Bob break minecraft:cherry_log", "Bob /bal").contains("Balance: $102.50"));
        assertTrue(server.run("Carol break minecraft:melon", "Carol /bal").contains("Balance: $102.00"));
        // Pay per block depends on the job: $20 for diamond ore, $2.50 for a cherry log, $2.00 for
        // a melon and $0.05 for placing stone.
        assertTrue(server.run("Dave place minecraft:stone", "Dave /bal").contains("Balance: $100.05"));
    }

    @Test void huntersArePaidForMobsAndBosses() throws Exception {
        server.run("Bob /setjob hunter");
        assertTrue(server.run("Bob kill minecraft:zombie").contains("[Bob] ⚔ Mob kill! +$4.00 (zombie)"));
        pause();
        assertTrue(server.run("spawn minecraft:ender_dragon").contains("mob 1: minecraft:ender_dragon"));
        server.run("Bob hit 1");
        // Alice lands the kill on mob 1, but the reward goes to Bob as the hunter who hit the
        // dragon.
        assertTrue(server.run("Alice kill 1").contains("[Bob] ⚔ Boss kill! +$600.00 (ender_dragon)"));
        assertTrue(server.run("Bob /history").contains("Killed ender_dragon +$600.00"));
    }

    @Test void pvpRewardsTheKillerAndGuardsAgainstFarming() {
        String shown = server.run("Alice kill Bob");
        assertTrue(shown.contains("[Alice] ⚔ Eliminated Bob — earned $40.00") && shown.contains("[Bob] 💀 Killed by Alice — lost $20.00"), shown);
        assertTrue(server.run("Alice kill Bob").contains("Kill-farm detected! Wait "));
        // Only the first kill paid: 100 + 40 = 140.
        assertTrue(server.run("Alice /bal").contains("Balance: $140.00"));
    }

    // ── rules the jobs rest on ──

    @Test void levelMultipliesPayAfterTheXpThreshold() throws Exception {
        server.close();
        // The file is keyed by this UUID so the saved data belongs to the player who joins as
        // Alice.
        UUID alice = UUID.nameUUIDFromBytes("OfflinePlayer:Alice".getBytes(StandardCharsets.UTF_8));
        Files.writeString(server.file("world/data/economyrpg_data.json"), "{\"balances\": {\"" + alice + "\": 100.0}, \"jobs\": {\""
                + alice + "\": \"Miner\"}, \"names\": {}, \"jobXP\": {\"" + alice + "\": {\"Miner\": 100}}}");
        server.restart();
        // With 100 XP Alice is level 1, and diamond ore pays $21 instead of the $20 paid at level
        // 0.
        assertTrue(server.run("join Alice", "Alice break minecraft:diamond_ore", "Alice /bal").contains("Balance: $121.00"));
    }

    @Test void jobPayWaitsTheMinimumIntervalAndStopsAtThePerMinuteCap() throws Exception {
        server.setConfig("max_job_payouts_per_minute", "2");
        server.run("/eco reload", "Alice /setjob miner", "Alice break minecraft:coal_ore", "Alice break minecraft:coal_ore");
        // The two breaks came back to back, so only the first paid its $2 and the second fell
        // inside the minimum interval.
        assertTrue(server.run("Alice /bal").contains("Balance: $102.00"));
        pause();
        server.run("Alice break minecraft:coal_ore");
        pause();
        // The third break is the second payout this minute; the fourth is refused by the cap of 2,
        // so the balance stays at 104.
        assertTrue(server.run("Alice break minecraft:coal_ore", "Alice /bal").contains("Balance: $104.00"));
    }

    @Test void aBossPaysTheLastHunterWhoHitItWhoeverKillsIt() {
        server.run("join Carol", "Alice /setjob hunter", "Bob /setjob hunter", "spawn minecraft:warden", "Alice hit 1", "Bob hit 1", "Carol hit 1");
        String shown = server.run("kill 1");
        // Carol hit last but is no hunter, so the reward goes to Bob, the last hunter to hit, and
        // Alice gets nothing.
        assertTrue(shown.contains("[Bob] ⚔ Boss kill! +$500.00 (warden)") && !shown.contains("[Alice]"), shown);
        // Alice is a hunter but never hit the dragon, and Carol hit it without the hunter job, so
        // nobody is paid.
        assertFalse(server.run("spawn minecraft:ender_dragon", "Carol hit 2", "Alice kill 2").contains("Boss kill!"));
    }

    @Test void noPayForOtherJobsOrUnknownBlocks() throws Exception {
        server.run("Alice /setjob miner", "Bob kill minecraft:zombie", "Bob place minecraft:stone", "Alice break minecraft:oak_log");
        pause();
        server.run("Alice break minecraft:dirt", "Alice place minecraft:stone");
        // A log, dirt and a placed stone pay a miner nothing, and Bob has no job at all; the pause
        // keeps the dirt break clear of the payout interval.
        assertTrue(server.run("Alice /bal").contains("Balance: $100.00"));
        assertTrue(server.run("Bob /bal").contains("Balance: $100.00"));
    }

    @Test void pvpRewardIsClampedAndTheLossFollowsItsRules() throws Exception {
        server.run("join Carol", "join Dave", "/eco set Bob 100000", "/eco set Carol 0", "/eco set Dave 10");
        // Against Bob's $100000 the reward stops at $150, and Bob loses $75.
        assertTrue(server.run("Alice kill Bob").contains("earned $150.00"));
        assertTrue(server.run("Bob /bal").contains("Balance: $99925.00"));
        assertTrue(server.run("Alice kill Carol").contains("earned $30.00"));
        assertTrue(server.run("Alice kill Dave").contains("lost $10.00"));
        server.setConfig("min_kill_reward", "50.0");
        server.setConfig("pvp_victim_loss_percent", "0.01");
        server.run("/eco reload");
        String shown = server.run("Bob kill Carol");
        // With the new minimum, killing Carol pays $50, and Carol, at $0, loses nothing.
        assertTrue(shown.contains("earned $50.00") && shown.contains("lost $0.00"), shown);
        assertTrue(server.run("Bob kill Alice").contains("lost $1.00"));
        server.setConfig("pvp_victim_loss_same_as_reward", "true");
        assertTrue(server.run("/eco reload", "Carol kill Alice").contains("lost $61.00"));
    }

    @Test void huntersEarnThePvpBonus() {
        server.run("Alice /setjob hunter");
        // A hunter earns $60 for the same kill that pays $40 to a player without that job.
        assertTrue(server.run("Alice kill Bob").contains("earned $60.00"));
    }

    @Test void theKillFarmGuardLastsItsCooldownOnly() throws Exception {
        server.setConfig("pvp_farm_cooldown_seconds", "0.1");
        server.run("/eco reload", "Alice kill Bob");
        // The guard holds for one killer and victim in one direction, so Bob may kill Alice
        // straight away.
        assertTrue(server.run("Bob kill Alice").contains("earned $"));
        assertTrue(server.run("Alice kill Bob").contains("Kill-farm detected!"));
        Thread.sleep(150);
        assertTrue(server.run("Alice kill Bob").contains("[Alice] ⚔ Eliminated Bob"));
    }

    @Test void aPlayersOwnDeathPaysNoJob() {
        server.run("Bob /setjob hunter");
        String shown = server.run("kill Bob", "Bob kill Bob", "Bob kill Alice");
        assertFalse(shown.contains("Mob kill!"), shown);
        // 160 is 100 plus the $60 hunter reward for killing Alice, so Bob's own deaths paid no job
        // reward and cost him nothing.
        assertTrue(server.run("Bob /bal").contains("Balance: $160.00"));
    }
}
