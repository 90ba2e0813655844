package com.ts48.economyrpg;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Holds all anti-cheat state in static maps keyed by player, boss or player pair. The maps are
 * concurrent because the cleanup task prunes some of them from its own thread while the game
 * thread reads and writes them.
 */
public final class AntiCheat {
    private AntiCheat() {}

    // ── Sell command cooldown ─────────────────────────
    private static final Map<UUID, Long> lastSellTime = new ConcurrentHashMap<>();

    /** Returns true if sell should be BLOCKED (still on cooldown). */
    public static boolean isSellOnCooldown(ServerPlayer player) {
        long now      = System.currentTimeMillis();
        // A player with no recorded sale defaults to time 0, so the elapsed time is huge and the
        // first sale is never blocked.
        long last     = lastSellTime.getOrDefault(player.getUUID(), 0L);
        // For example, a cooldown of 5000 ms with a sale 1200 ms ago leaves 3800 ms, which is
        // shown as "3.8s".
        long remaining = Config.SELL_COMMAND_COOLDOWN_MS - (now - last);
        // This check never records anything, so the cooldown only starts when recordSell is
        // called.
        if (remaining > 0) {
            player.displayClientMessage(Component.literal(
                    "§c⏱ Sell cooldown: §e" + remaining / 1000.0 + "s §cremaining."), false);
            return true;
        }
        return false;
    }

    public static void recordSell(UUID playerUUID) {
        lastSellTime.put(playerUUID, System.currentTimeMillis());
    }

    // ── Job payout rate + minimum interval gate ───────
    // Tracks the last payout time per player
    private static final Map<UUID, Long> lastJobPayoutTime = new ConcurrentHashMap<>();

    // Per-player payout counter for the current minute window
    private static final Map<UUID, int[]> payoutsThisMinute = new ConcurrentHashMap<>(); // [count]
    private static final Map<UUID, Long>  minuteWindowStart = new ConcurrentHashMap<>();

    /** Returns true if this player should NOT receive a job payout right now. */
    public static boolean isJobPayoutBlocked(ServerPlayer player) {
        UUID uuid = player.getUUID();
        long now  = System.currentTimeMillis();

        // ── Minimum interval check ────────────────────
        long lastPayout = lastJobPayoutTime.getOrDefault(uuid, 0L);
        // This check runs before the rate check, and a call blocked here changes no state.
        if (now - lastPayout < Config.JOB_PAYOUT_MIN_INTERVAL_MS) return true;

        // ── Per-minute rate check ─────────────────────
        long windowStart = minuteWindowStart.getOrDefault(uuid, now);
        // The default array is not stored unless the payout passes both checks.
        int[] count      = payoutsThisMinute.getOrDefault(uuid, new int[]{0});

        // Roll over the minute window
        if (now - windowStart > 60_000L) {
            windowStart = now;
            count = new int[]{0};
            minuteWindowStart.put(uuid, windowStart);
        }

        // A payout blocked by the per-minute limit neither bumps the counter nor moves the
        // last-payout time.
        if (count[0] >= Config.MAX_JOB_PAYOUTS_PER_MINUTE) return true;

        // Passed all checks — record this payout
        count[0]++;
        // All three maps are written only on a granted payout, so the interval and the count both
        // measure granted payouts.
        payoutsThisMinute.put(uuid, count);
        minuteWindowStart.put(uuid, windowStart);
        lastJobPayoutTime.put(uuid, now);
        return false;
    }

    // ── PvP kill-farm cooldown ────────────────────────
    // Key format: "killerUUID:victimUUID" → last reward timestamp
    private static final Map<String, Long> pvpPairLastReward = new ConcurrentHashMap<>();

    /** Returns true if this PvP kill should NOT be rewarded (farming detected). */
    public static boolean isPvpFarm(ServerPlayer killer, ServerPlayer victim) {
        // The key is ordered, so A killing B and B killing A have separate cooldowns.
        String key  = killer.getUUID() + ":" + victim.getUUID();
        long   now  = System.currentTimeMillis();
        long   last = pvpPairLastReward.getOrDefault(key, 0L);
        // Integer division truncates the seconds, so 2999 ms remaining is shown as "2s".
        long   remaining = Config.PVP_REWARD_COOLDOWN_MS - (now - last);
        if (remaining > 0) {
            killer.sendSystemMessage(Component.literal(
                    "§c⚠ Kill-farm detected! Wait §e" + (remaining / 1000) +
                            "s §cbefore rewarded again for §f" + victim.getScoreboardName() + "§c."));
            return true;
        }
        // The time is stored only when a reward is granted, so repeated blocked kills do not
        // extend the cooldown.
        pvpPairLastReward.put(key, now);
        return false;
    }

    // ── Boss hit timestamps ───────────────────────────
    // Track boss last-damaged timestamps
    private static final Map<UUID, Long> bossLastHitTime = new ConcurrentHashMap<>();

    public static void recordBossHit(UUID bossUUID) {
        bossLastHitTime.put(bossUUID, System.currentTimeMillis());
    }

    /** Forgets the last-hit timestamp of the given boss. */
    public static void clearBossHit(UUID bossUUID) {
        bossLastHitTime.remove(bossUUID);
    }

    // ── /pay two-step confirmation ────────────────────
    // Format: senderUUID → {targetUUID, amount, expiryMillis}
    private static final Map<UUID, long[]> pendingPayConfirm =
            new ConcurrentHashMap<>(); // [targetMSB, targetLSB, amountBits, expiry]

    /** Store a pending /pay confirmation. */
    public static void setPendingPay(UUID sender, UUID target, double amount) {
        long expiry = System.currentTimeMillis() + 30_000L; // 30s to confirm
        // Array layout: the target UUID is split into its two halves, and the amount is stored as
        // raw double bits. Rebuild them with new UUID(data[0], data[1]) and
        // Double.longBitsToDouble(data[2]). A second call for the same sender replaces the first.
        pendingPayConfirm.put(sender, new long[]{
                target.getMostSignificantBits(),
                target.getLeastSignificantBits(),
                Double.doubleToLongBits(amount),
                expiry
        });
    }

    /**
     * As a side effect, this removes an expired entry.
     */
    public static boolean hasPendingPay(UUID sender) {
        long[] data = pendingPayConfirm.get(sender);
        if (data == null) return false;
        if (System.currentTimeMillis() > data[3]) {
            pendingPayConfirm.remove(sender);
            return false;
        }
        return true;
    }

    /** Consume and return the pending pay data. Returns null if expired/missing. */
    public static long[] consumePendingPay(UUID sender) {
        // Removal happens before the expiry check, so a request is consumed exactly once even when
        // it has expired. At the exact expiry millisecond it is still valid.
        long[] data = pendingPayConfirm.remove(sender);
        if (data == null) return null;
        if (System.currentTimeMillis() > data[3]) return null;
        return data;
    }

    public static void clearPendingPay(UUID sender) {
        pendingPayConfirm.remove(sender);
    }

    // ── Per-player cleanup ────────────────────────────
    public static void clearPlayer(UUID uuid) {
        lastSellTime.remove(uuid);
        lastJobPayoutTime.remove(uuid);
        payoutsThisMinute.remove(uuid);
        minuteWindowStart.remove(uuid);
        pendingPayConfirm.remove(uuid);
        // Clear PvP pair cooldowns involving this player
        String uuidStr = uuid.toString();
        // Matches this player on either side of the killer:victim key.
        pvpPairLastReward.entrySet().removeIf(e ->
                e.getKey().startsWith(uuidStr + ":") || e.getKey().endsWith(":" + uuidStr));
        // Clear boss hit timestamps for players (best effort)
        bossLastHitTime.entrySet().removeIf(e -> e.getKey().toString().equals(uuidStr));
    }

    // ── Periodic global map cleanup ───────────────────
    private static final ScheduledExecutorService CLEANUP_EXECUTOR =
            Executors.newSingleThreadScheduledExecutor();

    /**
     * Runs every 1 minute, pruning any entries that have expired.
     * Prevents unbounded map growth between logouts.
     */
    public static void startCleanupTask() {
        // The first run comes one minute after the start, then one runs every minute on the
        // executor thread. Only the PvP and boss maps are pruned here; the other maps shrink only
        // through clearPlayer.
        CLEANUP_EXECUTOR.scheduleAtFixedRate(() -> {
            long now = System.currentTimeMillis();

            // PvP pair cooldowns — prune entries older than the cooldown window
            pvpPairLastReward.entrySet().removeIf(e ->
                    now - e.getValue() >= Config.PVP_REWARD_COOLDOWN_MS);

            // Boss hit timestamps — prune after 5 minutes
            bossLastHitTime.entrySet().removeIf(e ->
                    now - e.getValue() > 5 * 60 * 1000L);

        }, 1, 1, TimeUnit.MINUTES);
    }

    /** Shutdown the cleanup thread. */
    public static void shutdown() {
        // After shutdownNow the executor rejects new tasks, so startCleanupTask cannot be called
        // again afterwards.
        CLEANUP_EXECUTOR.shutdownNow();
    }
}
