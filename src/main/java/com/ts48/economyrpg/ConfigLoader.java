package com.ts48.economyrpg;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.neoforged.fml.loading.FMLPaths;

/**
 * Loads and saves EconomyRPG settings from a human-readable TOML file.
 *
 * File location: <mc>/config/economyrpg.toml
 *
 * The file is created automatically on first launch with the current values.
 * Admins can then edit it to change prices, job payouts and rewards
 * without touching Java code.
 *
 * The format is a simple subset of TOML:
 *   - Section headers: [section_name]
 *   - Key-value lines: key = value
 *   - Comment lines:   lines starting with a hash sign are ignored
 */
public class ConfigLoader {

    private static final String FILE_NAME = "economyrpg.toml";

    // ─── Load ───────────────────────────────────────────────────────────────

    /** Reads the file into Config fields, or writes it if it does not exist yet. */
    public static void load() {
        Path dir = FMLPaths.CONFIGDIR.get();
        Path file = dir.resolve(FILE_NAME);
        if (!Files.exists(file)) {
            writeDefaults(file);
            return;
        }
        try {
            parseAndApply(file);
        } catch (Exception e) {
            System.err.println("[EconomyRPG] Failed to load config — using defaults. Error: " + e.getMessage());
        }
    }

    private static void parseAndApply(Path file) throws IOException {
        List<String> lines = Files.readAllLines(file);
        // Once the file is read, clear the live maps so that keys removed from
        // the file do not persist in memory.
        Config.SHOP_PRICE_OVERRIDES.clear();
        Config.SHOP_SELL_PRICE_OVERRIDES.clear();
        Config.SHOP_HIDDEN_ITEMS.clear();
        Config.HUNTER_MOB_PAYOUTS.clear();
        Config.JOB_BLOCK_PAYOUTS.get("Miner").clear();
        Config.JOB_BLOCK_PAYOUTS.get("Lumberjack").clear();
        Config.JOB_BLOCK_PAYOUTS.get("Farmer").clear();

        String section = "";
        for (String raw : lines) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("[") && line.endsWith("]")) {
                section = line.substring(1, line.length() - 1).trim();
                continue;
            }
            int eq = line.indexOf('=');
            if (eq < 0) continue;
            String key   = line.substring(0, eq).trim();
            String value = line.substring(eq + 1).trim();
            try { applyValue(section, key, value); }
            catch (Exception e) {
                System.err.println("[EconomyRPG] Config parse warning — skipping '" + key + "': " + e.getMessage());
            }
        }
    }

    private static void applyValue(String section, String key, String value) {
        switch (section) {
            case "settings" -> {
                switch (key) {
                    case "starting_balance" -> Config.STARTING_BALANCE = Double.parseDouble(value);
                    case "job_change_cost" -> Config.JOB_CHANGE_COST = Double.parseDouble(value);
                    case "hunter_pvp_bonus" -> Config.HUNTER_PVP_BONUS = Double.parseDouble(value);
                    case "builder_place_payout" -> Config.BUILDER_PLACE_PAYOUT = Double.parseDouble(value);
                    case "min_kill_reward" -> Config.MIN_KILL_REWARD = Double.parseDouble(value);
                    case "max_kill_reward" -> Config.MAX_KILL_REWARD = Double.parseDouble(value);
                    case "victim_money_percent" -> Config.VICTIM_MONEY_PERCENT = Double.parseDouble(value);
                    case "sell_cooldown_seconds" -> Config.SELL_COMMAND_COOLDOWN_MS = (long)(Double.parseDouble(value) * 1000);
                    case "pvp_farm_cooldown_seconds" -> Config.PVP_REWARD_COOLDOWN_MS = (long)(Double.parseDouble(value) * 1000);
                    case "max_job_payouts_per_minute" -> Config.MAX_JOB_PAYOUTS_PER_MINUTE = (int) Double.parseDouble(value);
                    case "shop_enabled" -> Config.SHOP_ENABLED = Boolean.parseBoolean(value);
                    case "max_auction_listings" -> Config.MAX_AUCTION_LISTINGS = (int) Double.parseDouble(value);
                    case "default_sell_price_percent" -> Config.DEFAULT_SELL_PERCENT = Double.parseDouble(value);
                    case "wealth_tax_enabled" -> Config.WEALTH_TAX_ENABLED = Boolean.parseBoolean(value);
                    case "pvp_base_reward" -> Config.PVP_BASE_REWARD = Double.parseDouble(value);
                    case "pvp_victim_loss_same_as_reward" -> Config.PVP_VICTIM_LOSS_SAME_AS_REWARD = Boolean.parseBoolean(value);
                    case "pvp_victim_loss_percent" -> Config.PVP_VICTIM_LOSS_PERCENT = Double.parseDouble(value);
                }
            }
            // Job payouts are read into the live JOB_BLOCK_PAYOUTS map.
            case "miner_payouts" ->
                Config.JOB_BLOCK_PAYOUTS.get("Miner").put(key, Double.parseDouble(value));
            case "lumberjack_payouts" ->
                Config.JOB_BLOCK_PAYOUTS.get("Lumberjack").put(key, Double.parseDouble(value));
            case "farmer_payouts" ->
                Config.JOB_BLOCK_PAYOUTS.get("Farmer").put(key, Double.parseDouble(value));
            // Hunter mob payouts
            case "hunter_mob_payouts" ->
                Config.HUNTER_MOB_PAYOUTS.put(key, Double.parseDouble(value));
            // Shop price overrides — key is item key, value is new buy price
            case "shop_prices" ->
                Config.SHOP_PRICE_OVERRIDES.put(key, Double.parseDouble(value));
            // Shop sell price overrides — key is item key, value is new sell price
            case "shop_sell_prices" ->
                Config.SHOP_SELL_PRICE_OVERRIDES.put(key, Double.parseDouble(value));
            // Shop hidden items — key is item key, value is true (hide) or false (show)
            case "shop_hidden" -> {
                if (Boolean.parseBoolean(value)) {
                    Config.SHOP_HIDDEN_ITEMS.add(key);
                }
            }
        }
    }

    // ─── Save (write current values to file) ────────────────────────────────

    /** Writes current Config values back to the TOML file. */
    public static void save() {
        Path dir  = FMLPaths.CONFIGDIR.get();
        Path file = dir.resolve(FILE_NAME);
        try {
            if (writeDefaults(file)) // just overwrite with current values
                System.out.println("[EconomyRPG] Config saved.");
        } catch (Exception e) {
            System.err.println("[EconomyRPG] Failed to save config: " + e.getMessage());
        }
    }

    // ─── File generation ────────────────────────────────────────────────────

    /** Answers whether the file was written. */
    private static boolean writeDefaults(Path file) {
        try {
            Files.createDirectories(file.getParent());
        } catch (IOException e) {
            System.err.println("[EconomyRPG] Could not create config directory: " + e.getMessage());
            return false;
        }

        try (PrintWriter w = new PrintWriter(Files.newBufferedWriter(file))) {
            w.println("# EconomyRPG Configuration");
            w.println("# Edit this file to change prices and settings.");
            w.println("# Changes take effect on the NEXT server start, or use /ecoadmin to reload.");
            w.println("# Do NOT change the section headers [like_this] or key names.");
            w.println();

            // ── Settings ────────────────────────────────────────────────────
            w.println("[settings]");
            w.println("# Starting balance for new players");
            w.println("starting_balance = "                     + Config.STARTING_BALANCE);
            w.println("# Cost to change jobs");
            w.println("job_change_cost = "                      + Config.JOB_CHANGE_COST);
            w.println("# Hunter PvP kill reward multiplier (1.5 = +50%)");
            w.println("hunter_pvp_bonus = "                     + Config.HUNTER_PVP_BONUS);
            w.println("# Money earned per block placed as Builder");
            w.println("builder_place_payout = "                 + Config.BUILDER_PLACE_PAYOUT);
            w.println("# PvP kill reward range ($)");
            w.println("min_kill_reward = "                      + Config.MIN_KILL_REWARD);
            w.println("max_kill_reward = "                      + Config.MAX_KILL_REWARD);
            w.println("# Percent of victim's balance added to kill reward (0.10 = 10%)");
            w.println("victim_money_percent = "                 + Config.VICTIM_MONEY_PERCENT);
            w.println("# /sell cooldown in seconds");
            w.println("sell_cooldown_seconds = "                + (Config.SELL_COMMAND_COOLDOWN_MS / 1000.0));
            w.println("# PvP farm guard cooldown in seconds");
            w.println("pvp_farm_cooldown_seconds = "            + (Config.PVP_REWARD_COOLDOWN_MS / 1000.0));
            w.println("# Max job payouts per minute (anti-autoclicker cap)");
            w.println("max_job_payouts_per_minute = "           + Config.MAX_JOB_PAYOUTS_PER_MINUTE);
            w.println("# Enable or disable the /shop command and shop GUI (true/false)");
            w.println("shop_enabled = "                         + Config.SHOP_ENABLED);
            w.println("# Max auctions a player can list at once");
            w.println("max_auction_listings = "                 + Config.MAX_AUCTION_LISTINGS);
            w.println("# Default sell price as a fraction of buy price, used for any shop item");
            w.println("# that doesn't have a custom sell price set (0.40 = 40%)");
            w.println("default_sell_price_percent = "           + Config.DEFAULT_SELL_PERCENT);
            w.println("# Enable/disable the wealth tax that raises shop prices for rich players (true/false)");
            w.println("wealth_tax_enabled = "                   + Config.WEALTH_TAX_ENABLED);
            w.println("# Flat base amount added to every PvP kill reward (before victim_money_percent)");
            w.println("pvp_base_reward = "                      + Config.PVP_BASE_REWARD);
            w.println("# If true, the victim loses exactly the same amount the killer earns.");
            w.println("# If false, the victim only loses pvp_victim_loss_percent of that reward.");
            w.println("pvp_victim_loss_same_as_reward = "       + Config.PVP_VICTIM_LOSS_SAME_AS_REWARD);
            w.println("# Percent of the kill reward the victim loses, when pvp_victim_loss_same_as_reward is false (0.5 = 50%)");
            w.println("pvp_victim_loss_percent = "              + Config.PVP_VICTIM_LOSS_PERCENT);
            w.println();

            // ── Miner payouts ────────────────────────────────────────────────
            w.println("[miner_payouts]");
            writePriceMap(w, Config.JOB_BLOCK_PAYOUTS.get("Miner"));
            w.println();

            // ── Lumberjack payouts ───────────────────────────────────────────
            w.println("[lumberjack_payouts]");
            writePriceMap(w, Config.JOB_BLOCK_PAYOUTS.get("Lumberjack"));
            w.println();

            // ── Farmer payouts ───────────────────────────────────────────────
            w.println("[farmer_payouts]");
            writePriceMap(w, Config.JOB_BLOCK_PAYOUTS.get("Farmer"));
            w.println();

            // ── Hunter mob payouts ───────────────────────────────────────────
            w.println("[hunter_mob_payouts]");
            writePriceMap(w, Config.HUNTER_MOB_PAYOUTS);
            w.println();

            // ── Shop price overrides ─────────────────────────────────────────
            // Written out as a comment block explaining the format —
            // actual overrides are written below the comment if any exist.
            w.println("[shop_prices]");
            w.println("# Override prices for individual shop items.");
            w.println("# Format: item_key = new_price");
            w.println("# For normal items: use 'minecraft:diamond_sword:weapons'");
            w.println("# For enchanted books: use 'enchant:Sharpness:5'");
            w.println("# Example: minecraft:diamond_sword:weapons = 5000.0");
            w.println("#          enchant:Sharpness:5 = 4000.0");
            w.println("# Leave commented out to use the default prices.");
            writePriceMap(w, Config.SHOP_PRICE_OVERRIDES);
            w.println();

            // ── Shop sell price overrides ────────────────────────────────────
            w.println("[shop_sell_prices]");
            w.println("# Override the /sell price for individual shop items.");
            w.println("# Default sell price is 40% of the buy price.");
            writePriceMap(w, Config.SHOP_SELL_PRICE_OVERRIDES);
            w.println();

            // ── Hidden shop items ────────────────────────────────────────────
            w.println("[shop_hidden]");
            w.println("# Items hidden from the shop by an admin. Do not edit manually.");
            Config.SHOP_HIDDEN_ITEMS.stream().sorted().forEach(key ->
                w.println(key + " = true"));
            w.println();

            System.out.println("[EconomyRPG] Config written to: " + file);
            return true;
        } catch (IOException e) {
            System.err.println("[EconomyRPG] Failed to write config: " + e.getMessage());
            return false;
        }
    }

    private static void writePriceMap(PrintWriter w, Map<String, Double> map) {
        if (map == null) return;
        map.entrySet().stream()
            .sorted(Map.Entry.comparingByKey())
            .forEach(e -> w.println(e.getKey() + " = " + e.getValue()));
    }
}
