/*
 * Keeps per-player economy state, keyed by UUID, as world saved data: balances, jobs, last-seen
 * names, transaction logs, job XP, items waiting to be handed back and last job-change times. The
 * TYPE codec turns UUID keys into strings and back, and a save without one of the optional maps
 * loads with that map empty. Every mutator calls setDirty so the game writes the change out.
 * Balance changes also mark the leaderboard cache stale. Callers reach the single instance through
 * get, which loads it from the level's data storage or creates it.
 */
package com.ts48.economyrpg;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class EconomyData extends SavedData {

    /**
     * The codec's apply hands the seven decoded maps to the seven-argument constructor in group
     * order, so a field added here must take the same position in that constructor's parameters.
     */
    public static final SavedDataType<EconomyData> TYPE = new SavedDataType<>(
        "economyrpg_data",
        EconomyData::new,
        RecordCodecBuilder.create(instance ->
            instance.group(
                Codec.unboundedMap(Codec.STRING.xmap(UUID::fromString, UUID::toString), Codec.DOUBLE)
                        .fieldOf("balances").forGetter(data -> data.balances),
                Codec.unboundedMap(Codec.STRING.xmap(UUID::fromString, UUID::toString), Codec.STRING)
                        .fieldOf("jobs").forGetter(data -> data.jobs),
                Codec.unboundedMap(Codec.STRING.xmap(UUID::fromString, UUID::toString), Codec.STRING)
                        .fieldOf("names").forGetter(data -> data.playerNames),
                Codec.unboundedMap(Codec.STRING.xmap(UUID::fromString, UUID::toString), TransactionLog.Entry.CODEC.listOf())
                        .optionalFieldOf("logs", new HashMap<>())
                        .forGetter(data -> data.logs),
                Codec.unboundedMap(Codec.STRING.xmap(UUID::fromString, UUID::toString),
                                   Codec.unboundedMap(Codec.STRING, Codec.INT))
                        .optionalFieldOf("jobXP", new HashMap<>())
                        .forGetter(data -> data.jobXP),
                // Items waiting to be handed back to players
                Codec.unboundedMap(Codec.STRING.xmap(UUID::fromString, UUID::toString), ItemStack.CODEC.listOf())
                        .optionalFieldOf("pendingReturns", new HashMap<>())
                        .forGetter(data -> data.pendingReturns),
                // Per-player last job change timestamp — keeps the cooldown alive across restarts
                Codec.unboundedMap(Codec.STRING.xmap(UUID::fromString, UUID::toString), Codec.LONG)
                        .optionalFieldOf("lastJobChange", new HashMap<>())
                        .forGetter(data -> data.lastJobChange)
            ).apply(instance, EconomyData::new)
        ),
        null
    );

    private final Map<UUID, Double>  balances;
    private final Map<UUID, String>  jobs;
    private final Map<UUID, String>  playerNames;
    private final Map<UUID, List<TransactionLog.Entry>> logs;
    private final Map<UUID, Map<String, Integer>>        jobXP;
    private final Map<UUID, List<ItemStack>> pendingReturns;
    private final Map<UUID, Long> lastJobChange; // Epoch millis of each player's last job change

    // --- Leaderboard cache ---
    private List<Map.Entry<UUID, Double>> cachedTop = null;
    /**
     * topDirty and lastSortTime together throttle how often getTopBalances re-sorts every balance.
     */
    private boolean topDirty = true;
    private long lastSortTime = 0;
    private static final long SORT_COOLDOWN_MS = 30_000;

    public EconomyData() {
        this.balances      = new HashMap<>();
        this.jobs          = new HashMap<>();
        this.playerNames   = new HashMap<>();
        this.logs          = new HashMap<>();
        this.jobXP         = new HashMap<>();
        this.pendingReturns = new HashMap<>();
        this.lastJobChange  = new HashMap<>();
    }

    /**
     * Each map is rebuilt as a new HashMap, and each inner list or map as a new ArrayList or
     * HashMap, so later put, add and remove calls act on mutable copies whatever collections the
     * codec supplied.
     */
    public EconomyData(Map<UUID, Double> balances, Map<UUID, String> jobs,
                       Map<UUID, String> playerNames,
                       Map<UUID, List<TransactionLog.Entry>> logs,
                       Map<UUID, Map<String, Integer>> jobXP,
                       Map<UUID, List<ItemStack>> pendingReturns,
                       Map<UUID, Long> lastJobChange) {
        this.balances       = new HashMap<>(balances);
        this.jobs           = new HashMap<>(jobs);
        this.playerNames    = new HashMap<>(playerNames);
        this.logs           = logs.entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, e -> new ArrayList<>(e.getValue())));
        this.jobXP          = jobXP.entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, e -> new HashMap<>(e.getValue())));
        this.pendingReturns = pendingReturns.entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, e -> new ArrayList<>(e.getValue())));
        this.lastJobChange  = new HashMap<>(lastJobChange);
    }

    // --- Balance ---

    public double getBalance(UUID uuid) {
        // An unknown player reports STARTING_BALANCE without any entry being stored, which is why
        // hasBalance is needed to tell a new player apart.
        return balances.getOrDefault(uuid, Config.STARTING_BALANCE);
    }

    public boolean hasBalance(UUID uuid) {
        return balances.containsKey(uuid);
    }

    public void setBalance(UUID uuid, double amount) {
        // Negative amounts are clamped, so setBalance(u, -5) stores 0.
        balances.put(uuid, Math.max(0, amount));
        topDirty = true;
        setDirty();
    }

    public void addMoney(UUID uuid, double amount) {
        // Because prev comes from getBalance, a first deposit for an unknown player builds on the
        // starting balance: with STARTING_BALANCE 100, addMoney(u, 50) stores 150.
        double prev = getBalance(uuid);
        balances.put(uuid, prev + amount);
        topDirty = true;
        setDirty();
    }

    public boolean removeMoney(UUID uuid, double amount) {
        double current = getBalance(uuid);
        // When funds are short, false is returned and nothing changes; an amount equal to the
        // balance is allowed and leaves exactly 0.
        if (current < amount) return false;
        balances.put(uuid, current - amount);
        topDirty = true;
        setDirty();
        return true;
    }

    // --- Job ---

    public String getJob(UUID uuid) {
        return jobs.getOrDefault(uuid, "Unemployed");
    }

    public void setJob(UUID uuid, String job) {
        jobs.put(uuid, job);
        // Every job assignment restamps the time, which restarts the job-change cooldown;
        // setLastJobChange can overwrite this stamp afterwards.
        lastJobChange.put(uuid, System.currentTimeMillis());
        setDirty();
    }

    // --- Job Change Cooldown ---

    public long getLastJobChange(UUID uuid) {
        // 0 stands for never having changed job, so any elapsed-time check against the current
        // time passes.
        return lastJobChange.getOrDefault(uuid, 0L);
    }

    public void setLastJobChange(UUID uuid, long time) {
        lastJobChange.put(uuid, time);
        setDirty();
    }

    // --- Player Names ---

    public void setPlayerName(UUID uuid, String name) {
        playerNames.put(uuid, name);
        setDirty();
    }

    public String getPlayerName(UUID uuid) {
        // With no recorded name, the first 8 characters of the UUID string are shown instead.
        return playerNames.getOrDefault(uuid, uuid.toString().substring(0, 8));
    }

    /**
     * Returns all known players (UUID + last-seen name).
     */
    public Map<UUID, String> getPlayerNames() {
        return Collections.unmodifiableMap(playerNames);
    }

    // --- Job XP ---

    public int getJobXP(UUID player, String job) {
        // Returns 0 for an unknown player or job without creating any map entries.
        return jobXP.getOrDefault(player, new HashMap<>()).getOrDefault(job, 0);
    }

    public void addJobXP(UUID player, String job, int xp) {
        Map<String, Integer> playerXP = jobXP.computeIfAbsent(player, k -> new HashMap<>());
        playerXP.put(job, playerXP.getOrDefault(job, 0) + xp);
        setDirty();
    }

    /**
     * Each level costs LEVEL_UP_INCREMENT more XP than the one before. With LEVEL_UP_BASE 100,
     * LEVEL_UP_INCREMENT 50 and 260 XP, the loop first passes 100 (level 1), then 250 (level 2),
     * then stops because 450 would be needed, so it returns 2.
     */
    public int getJobLevel(UUID player, String job) {
        int xp = getJobXP(player, job);
        int level = 0;
        int needed = Config.LEVEL_UP_BASE;
        int accumulated = 0;
        while (xp >= accumulated + needed) {
            accumulated += needed;
            level++;
            needed += Config.LEVEL_UP_INCREMENT;
        }
        return level;
    }

    // --- Leaderboard (Cached & Throttled) ---

    public List<Map.Entry<UUID, Double>> getTopBalances(int limit) {
        long now = System.currentTimeMillis();
        // Re-sort only when balances changed and the cooldown has passed (or nothing is cached yet)
        if (topDirty && (now - lastSortTime > SORT_COOLDOWN_MS || cachedTop == null)) {
            cachedTop = balances.entrySet().stream()
                    .sorted((a, b) -> Double.compare(b.getValue(), a.getValue()))
                    .toList();
            topDirty = false;
            lastSortTime = now;
        }
        // The whole sorted list is cached, and each call trims it to at most limit entries.
        return cachedTop == null ? List.of() : cachedTop.stream().limit(limit).toList();
    }

    // --- Transaction Log ---

    public void addLog(UUID uuid, String description, double amount) {
        List<TransactionLog.Entry> list = logs.computeIfAbsent(uuid, k -> new ArrayList<>());
        list.add(new TransactionLog.Entry(System.currentTimeMillis(), description, amount));
        // Each player's log is capped at 20 entries by dropping the oldest one.
        if (list.size() > 20) list.remove(0);
        setDirty();
    }

    public List<TransactionLog.Entry> getLog(UUID uuid) {
        // Returns a read-only view, or an empty list for a player with no history.
        return Collections.unmodifiableList(logs.getOrDefault(uuid, List.of()));
    }

    // --- Pending Item Returns ---

    public void addPendingReturn(UUID player, ItemStack item) {
        // A copy is stored, so later changes to the caller's stack do not alter the queued item.
        pendingReturns.computeIfAbsent(player, k -> new ArrayList<>()).add(item.copy());
        setDirty();
    }

    public List<ItemStack> getPendingReturns(UUID player) {
        // Returns the stored list itself rather than a copy, or an immutable empty list when
        // nothing is queued.
        return pendingReturns.getOrDefault(player, List.of());
    }

    public void clearPendingReturns(UUID player) {
        pendingReturns.remove(player);
        setDirty();
    }

    // --- Static Getter ---

    public static EconomyData get(ServerLevel level) {
        // Loads the data through TYPE's codec when it exists, and otherwise builds an empty
        // instance with the no-argument constructor.
        return level.getDataStorage().computeIfAbsent(TYPE);
    }
}
