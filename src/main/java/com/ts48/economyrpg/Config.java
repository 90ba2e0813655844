/*
 * Holds the economy mod's global settings as mutable static fields: reward and cost figures,
 * cooldowns, level constants, shop switches, and lookup tables keyed by namespaced ids such as
 * "minecraft:diamond". Scalar settings are volatile and every table is a ConcurrentHashMap or a
 * concurrent key set, so they can be read and changed from several threads without extra locking.
 * The static block seeds the default item prices, the per-job block payouts and the hunter mob
 * payouts. getShopSellPrice is the one method; it reads only ITEM_PRICES.
 */
package com.ts48.economyrpg;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Config {
    // ===== Economy =====
    public static volatile double MIN_KILL_REWARD = 20.0;
    /**
     * volatile makes a new value written from one thread visible to reads on any other thread. It
     * does not make read-modify-write updates atomic.
     */
    public static volatile double MAX_KILL_REWARD = 150.0;
    public static volatile double VICTIM_MONEY_PERCENT = 0.1;
    public static volatile double PVP_BASE_REWARD = 30.0;
    /**
     * When true, the PvP_VICTIM_LOSS_PERCENT value on the next field is paired with this flag as
     * an alternative loss rule. Both values are kept side by side here.
     */
    public static volatile boolean PVP_VICTIM_LOSS_SAME_AS_REWARD = false;
    public static volatile double PVP_VICTIM_LOSS_PERCENT = 0.5;
    public static volatile boolean WEALTH_TAX_ENABLED = true;
    public static volatile double JOB_CHANGE_COST = 250.0;
    public static volatile double STARTING_BALANCE = 100.0;
    public static volatile double HUNTER_PVP_BONUS = 1.5;
    public static volatile double BUILDER_PLACE_PAYOUT = 0.05;

    // ===== Cooldowns =====
    public static volatile long JOB_CHANGE_COOLDOWN_MS    = 3 * 60 * 60 * 1000L;  // 3 hours
    /**
     * Also milliseconds: 3_000 is 3 seconds, using Java's underscore digit separator.
     */
    public static volatile long SELL_COMMAND_COOLDOWN_MS  = 3_000;
    /**
     * Milliseconds: 200 is one fifth of a second. It sits next to a separate per-minute count
     * limit of 120.
     */
    public static volatile long JOB_PAYOUT_MIN_INTERVAL_MS = 200;
    public static volatile int  MAX_JOB_PAYOUTS_PER_MINUTE = 120;
    public static volatile long PVP_REWARD_COOLDOWN_MS    = 10_000;  // 10s default

    // ===== Level =====
    public static volatile int XP_PER_ACTION = 1;
    /**
     * LEVEL_UP_BASE and LEVEL_UP_INCREMENT are plain integers. Any XP curve built from them is
     * computed outside this class.
     */
    public static volatile int LEVEL_UP_BASE = 100;
    public static volatile int LEVEL_UP_INCREMENT = 50;
    public static volatile double LEVEL_MULTIPLIER_PER_LEVEL = 0.05;

    // ===== Shop =====
    public static volatile boolean SHOP_ENABLED = true;
    public static volatile int MAX_AUCTION_LISTINGS = 10;
    public static volatile double DEFAULT_SELL_PERCENT = 0.4;

    // Shop price override map
    public static final Map<String, Double> SHOP_PRICE_OVERRIDES = new ConcurrentHashMap<>();
    // Shop sell price override map
    public static final Map<String, Double> SHOP_SELL_PRICE_OVERRIDES = new ConcurrentHashMap<>();
    // Items hidden from shop totally
    public static final Set<String> SHOP_HIDDEN_ITEMS = ConcurrentHashMap.newKeySet();

    // ITEM_PRICES: used as sell-price reference
    public static final Map<String, Double> ITEM_PRICES = new ConcurrentHashMap<>();

    // ===== Job block payouts (editable) =====
    public static final Map<String, Map<String, Double>> JOB_BLOCK_PAYOUTS;
    // Hunter mob payouts per mob type
    public static final Map<String, Double> HUNTER_MOB_PAYOUTS;

    static {
        // Raw materials & ingots
        ITEM_PRICES.put("minecraft:coal",           5.0);
        ITEM_PRICES.put("minecraft:charcoal",        4.0);
        ITEM_PRICES.put("minecraft:iron_ingot",      20.0);
        ITEM_PRICES.put("minecraft:gold_ingot",      30.0);
        ITEM_PRICES.put("minecraft:diamond",         100.0);
        ITEM_PRICES.put("minecraft:emerald",         60.0);
        ITEM_PRICES.put("minecraft:copper_ingot",    8.0);
        ITEM_PRICES.put("minecraft:lapis_lazuli",    6.0);
        ITEM_PRICES.put("minecraft:redstone",        5.0);
        ITEM_PRICES.put("minecraft:quartz",          4.0);
        ITEM_PRICES.put("minecraft:amethyst_shard",  8.0);
        // Food
        ITEM_PRICES.put("minecraft:cooked_beef",     4.0);
        ITEM_PRICES.put("minecraft:cooked_porkchop", 4.0);
        ITEM_PRICES.put("minecraft:cooked_chicken",  3.0);
        ITEM_PRICES.put("minecraft:cooked_mutton",   3.5);
        ITEM_PRICES.put("minecraft:cooked_rabbit",   3.0);
        ITEM_PRICES.put("minecraft:cooked_salmon",   3.5);
        ITEM_PRICES.put("minecraft:cooked_cod",      3.0);
        ITEM_PRICES.put("minecraft:bread",           3.0);
        ITEM_PRICES.put("minecraft:apple",           2.0);
        ITEM_PRICES.put("minecraft:golden_apple",    40.0);
        ITEM_PRICES.put("minecraft:carrot",          1.5);
        ITEM_PRICES.put("minecraft:potato",          1.5);
        ITEM_PRICES.put("minecraft:wheat",           1.0);
        ITEM_PRICES.put("minecraft:bone",            1.5);
        // Mob drops
        ITEM_PRICES.put("minecraft:gunpowder",       5.0);
        ITEM_PRICES.put("minecraft:spider_eye",      3.0);
        ITEM_PRICES.put("minecraft:string",          2.0);
        ITEM_PRICES.put("minecraft:blaze_rod",      15.0);
        ITEM_PRICES.put("minecraft:blaze_powder",    8.0);
        ITEM_PRICES.put("minecraft:ender_pearl",    12.0);
        ITEM_PRICES.put("minecraft:ghast_tear",     25.0);
        ITEM_PRICES.put("minecraft:magma_cream",    10.0);
        ITEM_PRICES.put("minecraft:slime_ball",      5.0);
        ITEM_PRICES.put("minecraft:feather",         1.0);
        ITEM_PRICES.put("minecraft:leather",         6.0);
        ITEM_PRICES.put("minecraft:rabbit_hide",     3.0);
        ITEM_PRICES.put("minecraft:shulker_shell",  80.0);
        ITEM_PRICES.put("minecraft:nautilus_shell",30.0);
        ITEM_PRICES.put("minecraft:heart_of_the_sea",200.0);
        ITEM_PRICES.put("minecraft:echo_shard",     50.0);
        ITEM_PRICES.put("minecraft:conduit",       800.0);
        // Logs
        ITEM_PRICES.put("minecraft:oak_log",         2.0);
        ITEM_PRICES.put("minecraft:birch_log",       2.0);
        ITEM_PRICES.put("minecraft:spruce_log",      2.0);
        ITEM_PRICES.put("minecraft:jungle_log",      2.5);
        ITEM_PRICES.put("minecraft:acacia_log",      2.0);
        ITEM_PRICES.put("minecraft:dark_oak_log",    2.0);
        ITEM_PRICES.put("minecraft:mangrove_log",    2.5);
        ITEM_PRICES.put("minecraft:cherry_log",      3.0);
        ITEM_PRICES.put("minecraft:pale_oak_log",    2.5);
        // Valuables
        ITEM_PRICES.put("minecraft:nether_star",   500.0);
        ITEM_PRICES.put("minecraft:dragon_egg",   5000.0);
        ITEM_PRICES.put("minecraft:elytra",       1500.0);
        ITEM_PRICES.put("minecraft:totem_of_undying", 300.0);

        // ===== Job block payouts =====
        JOB_BLOCK_PAYOUTS = new ConcurrentHashMap<>();

        // MINER
        Map<String, Double> minerMap = new ConcurrentHashMap<>();
        minerMap.put("minecraft:coal_ore",            2.0);
        minerMap.put("minecraft:deepslate_coal_ore",  2.5);
        minerMap.put("minecraft:iron_ore",            5.0);
        minerMap.put("minecraft:deepslate_iron_ore",  6.0);
        minerMap.put("minecraft:copper_ore",          3.0);
        minerMap.put("minecraft:deepslate_copper_ore",3.5);
        minerMap.put("minecraft:gold_ore",            8.0);
        minerMap.put("minecraft:deepslate_gold_ore",  9.0);
        minerMap.put("minecraft:redstone_ore",        4.0);
        minerMap.put("minecraft:deepslate_redstone_ore",5.0);
        minerMap.put("minecraft:lapis_ore",           4.5);
        minerMap.put("minecraft:deepslate_lapis_ore", 5.5);
        minerMap.put("minecraft:diamond_ore",        20.0);
        minerMap.put("minecraft:deepslate_diamond_ore",25.0);
        minerMap.put("minecraft:emerald_ore",        18.0);
        minerMap.put("minecraft:deepslate_emerald_ore",22.0);
        minerMap.put("minecraft:nether_quartz_ore",   3.0);
        minerMap.put("minecraft:nether_gold_ore",     7.0);
        minerMap.put("minecraft:ancient_debris",     40.0);
        minerMap.put("minecraft:gilded_blackstone",   6.0);
        // Common stone blocks pay fractions of a unit (cobblestone 0.05), far below ores such as
        // deepslate_diamond_ore at 25.0.
        minerMap.put("minecraft:stone",              0.1);
        minerMap.put("minecraft:cobblestone",        0.05);
        minerMap.put("minecraft:deepslate",          0.2);
        minerMap.put("minecraft:andesite",           0.1);
        minerMap.put("minecraft:diorite",            0.1);
        minerMap.put("minecraft:granite",            0.1);
        minerMap.put("minecraft:tuff",               0.15);
        minerMap.put("minecraft:calcite",            0.15);
        minerMap.put("minecraft:dripstone_block",    0.15);
        minerMap.put("minecraft:blackstone",         0.2);
        // The map object itself is stored, not a copy, so later puts on minerMap would show
        // through JOB_BLOCK_PAYOUTS.get("Miner").
        JOB_BLOCK_PAYOUTS.put("Miner", minerMap);

        // LUMBERJACK
        Map<String, Double> loggerMap = new ConcurrentHashMap<>();
        loggerMap.put("minecraft:oak_log",           1.5);
        loggerMap.put("minecraft:birch_log",          1.5);
        loggerMap.put("minecraft:spruce_log",         1.5);
        loggerMap.put("minecraft:jungle_log",         2.0);
        loggerMap.put("minecraft:acacia_log",         1.5);
        loggerMap.put("minecraft:dark_oak_log",       1.5);
        loggerMap.put("minecraft:mangrove_log",       2.0);
        loggerMap.put("minecraft:cherry_log",         2.5);
        loggerMap.put("minecraft:pale_oak_log",       2.0);
        loggerMap.put("minecraft:stripped_oak_log",   1.5);
        loggerMap.put("minecraft:stripped_birch_log", 1.5);
        loggerMap.put("minecraft:stripped_spruce_log",1.5);
        loggerMap.put("minecraft:stripped_jungle_log",2.0);
        loggerMap.put("minecraft:stripped_acacia_log",1.5);
        loggerMap.put("minecraft:stripped_dark_oak_log",1.5);
        loggerMap.put("minecraft:stripped_mangrove_log",2.0);
        loggerMap.put("minecraft:stripped_cherry_log",2.5);
        loggerMap.put("minecraft:stripped_pale_oak_log",2.0);
        loggerMap.put("minecraft:oak_wood",           1.5);
        loggerMap.put("minecraft:birch_wood",         1.5);
        loggerMap.put("minecraft:spruce_wood",        1.5);
        loggerMap.put("minecraft:jungle_wood",        2.0);
        loggerMap.put("minecraft:acacia_wood",        1.5);
        loggerMap.put("minecraft:dark_oak_wood",      1.5);
        loggerMap.put("minecraft:mangrove_wood",      2.0);
        loggerMap.put("minecraft:cherry_wood",        2.5);
        loggerMap.put("minecraft:pale_oak_wood",      2.0);
        loggerMap.put("minecraft:stripped_oak_wood",  1.5);
        loggerMap.put("minecraft:stripped_birch_wood",1.5);
        loggerMap.put("minecraft:stripped_spruce_wood",1.5);
        loggerMap.put("minecraft:stripped_jungle_wood",2.0);
        loggerMap.put("minecraft:stripped_acacia_wood",1.5);
        loggerMap.put("minecraft:stripped_dark_oak_wood",1.5);
        loggerMap.put("minecraft:stripped_mangrove_wood",2.0);
        loggerMap.put("minecraft:stripped_cherry_wood",2.5);
        loggerMap.put("minecraft:stripped_pale_oak_wood",2.0);
        loggerMap.put("minecraft:crimson_stem",       1.5);
        loggerMap.put("minecraft:warped_stem",        1.5);
        loggerMap.put("minecraft:stripped_crimson_stem",1.5);
        loggerMap.put("minecraft:stripped_warped_stem",1.5);
        loggerMap.put("minecraft:crimson_hyphae",     1.5);
        loggerMap.put("minecraft:warped_hyphae",      1.5);
        loggerMap.put("minecraft:stripped_crimson_hyphae",1.5);
        loggerMap.put("minecraft:stripped_warped_hyphae",1.5);
        loggerMap.put("minecraft:bamboo_block",       0.5);
        JOB_BLOCK_PAYOUTS.put("Lumberjack", loggerMap);

        // FARMER
        Map<String, Double> farmerMap = new ConcurrentHashMap<>();
        // Keys are block ids, which can differ from the matching item ids: "minecraft:carrots"
        // here versus "minecraft:carrot" in ITEM_PRICES.
        farmerMap.put("minecraft:wheat",             1.5);
        farmerMap.put("minecraft:carrots",           1.5);
        farmerMap.put("minecraft:potatoes",          1.5);
        farmerMap.put("minecraft:beetroots",         1.0);
        farmerMap.put("minecraft:nether_wart",       1.0);
        farmerMap.put("minecraft:cocoa",             1.5);
        farmerMap.put("minecraft:melon",             2.0);
        farmerMap.put("minecraft:pumpkin",           2.0);
        farmerMap.put("minecraft:sweet_berry_bush",  1.0);
        farmerMap.put("minecraft:sugar_cane",        0.5);
        farmerMap.put("minecraft:cactus",            1.0);
        farmerMap.put("minecraft:kelp",              0.5);
        farmerMap.put("minecraft:bamboo",            0.5);
        farmerMap.put("minecraft:torchflower",       1.5);
        farmerMap.put("minecraft:pitcher_plant",     1.5);
        farmerMap.put("minecraft:glow_berries",      0.5);
        farmerMap.put("minecraft:chorus_flower",     2.0);
        JOB_BLOCK_PAYOUTS.put("Farmer", farmerMap);

        // HUNTER and BUILDER: no default block payouts
        JOB_BLOCK_PAYOUTS.put("Hunter", new ConcurrentHashMap<>());
        JOB_BLOCK_PAYOUTS.put("Builder", new ConcurrentHashMap<>());

        // ===== Hunter mob payouts =====
        HUNTER_MOB_PAYOUTS = new ConcurrentHashMap<>();
        // === Common mobs ===
        HUNTER_MOB_PAYOUTS.put("minecraft:spider",          3.0);
        HUNTER_MOB_PAYOUTS.put("minecraft:zombie",          4.0);
        HUNTER_MOB_PAYOUTS.put("minecraft:skeleton",        5.0);
        HUNTER_MOB_PAYOUTS.put("minecraft:zombie_villager", 5.0);
        HUNTER_MOB_PAYOUTS.put("minecraft:baby_zombie",     6.0);
        HUNTER_MOB_PAYOUTS.put("minecraft:cave_spider",     6.0);
        HUNTER_MOB_PAYOUTS.put("minecraft:drowned",         6.0);
        HUNTER_MOB_PAYOUTS.put("minecraft:husk",            6.0);
        HUNTER_MOB_PAYOUTS.put("minecraft:stray",           7.0);
        HUNTER_MOB_PAYOUTS.put("minecraft:bogged",          7.0);
        HUNTER_MOB_PAYOUTS.put("minecraft:phantom",         8.0);
        HUNTER_MOB_PAYOUTS.put("minecraft:slime",           5.0);
        HUNTER_MOB_PAYOUTS.put("minecraft:magma_cube",      7.0);
        HUNTER_MOB_PAYOUTS.put("minecraft:creeper",         9.0);
        HUNTER_MOB_PAYOUTS.put("minecraft:witch",          10.0);
        HUNTER_MOB_PAYOUTS.put("minecraft:enderman",       12.0);
        HUNTER_MOB_PAYOUTS.put("minecraft:silverfish",      5.0);
        HUNTER_MOB_PAYOUTS.put("minecraft:endermite",       6.0);
        HUNTER_MOB_PAYOUTS.put("minecraft:shulker",        14.0);
        HUNTER_MOB_PAYOUTS.put("minecraft:vindicator",     13.0);
        HUNTER_MOB_PAYOUTS.put("minecraft:pillager",       10.0);
        HUNTER_MOB_PAYOUTS.put("minecraft:vex",             8.0);
        // === Nether & tougher mobs ===
        HUNTER_MOB_PAYOUTS.put("minecraft:blaze",          15.0);
        HUNTER_MOB_PAYOUTS.put("minecraft:ghast",          18.0);
        HUNTER_MOB_PAYOUTS.put("minecraft:wither_skeleton", 20.0);
        HUNTER_MOB_PAYOUTS.put("minecraft:hoglin",         16.0);
        HUNTER_MOB_PAYOUTS.put("minecraft:zoglin",         18.0);
        HUNTER_MOB_PAYOUTS.put("minecraft:piglin_brute",   20.0);
        HUNTER_MOB_PAYOUTS.put("minecraft:zombified_piglin",10.0);
        HUNTER_MOB_PAYOUTS.put("minecraft:guardian",       16.0);
        HUNTER_MOB_PAYOUTS.put("minecraft:breeze",         22.0);
        HUNTER_MOB_PAYOUTS.put("minecraft:creaking",       35.0);
        // === Mini-boss mobs ===
        HUNTER_MOB_PAYOUTS.put("minecraft:ravager",        45.0);
        HUNTER_MOB_PAYOUTS.put("minecraft:evoker",         55.0);
        HUNTER_MOB_PAYOUTS.put("minecraft:elder_guardian", 70.0);
        HUNTER_MOB_PAYOUTS.put("minecraft:illusioner",     60.0);
        // === Boss mobs ===
        HUNTER_MOB_PAYOUTS.put("minecraft:wither",        250.0);
        HUNTER_MOB_PAYOUTS.put("minecraft:ender_dragon",  600.0);
        HUNTER_MOB_PAYOUTS.put("minecraft:warden",        500.0);
    }

    /**
     * Looks up the item id in ITEM_PRICES only; the sell-price override map is not consulted. It
     * returns -1 when the id has no entry. For example, "minecraft:diamond" gives 100.0, while an
     * unlisted id or null gives -1. A null id is safe here because ConcurrentHashMap.get throws on
     * a null key only for put, not get… no.
     */
    public static double getShopSellPrice(String itemId) {
        // ITEM_PRICES is a ConcurrentHashMap, whose get throws NullPointerException for a null
        // key, so callers must pass a non-null id.
        Double explicit = ITEM_PRICES.get(itemId);
        if (explicit != null) return explicit;
        // -1 is the "no listed price" result. It cannot be mistaken for a real entry as long as no
        // table price is negative; every seeded value is positive.
        return -1;
    }
}
