/*
 * Pays players money and job XP for job actions: breaking configured blocks, placing any block as
 * a Builder, and killing configured mobs as a Hunter. Each payout reads the player's job and job
 * level from the overworld's EconomyData, scales a configured base by 1 + level ×
 * LEVEL_MULTIPLIER_PER_LEVEL, credits money and XP, then refreshes the balance sidebar. Bosses
 * take two steps: damage events remember the last Hunter to hit each boss, and the death event
 * pays that Hunter rather than the killer. AntiCheat can veto any payout and is told of boss hits
 * and boss deaths.
 */
package com.ts48.economyrpg;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

@EventBusSubscriber(modid = "economyrpg")
public class JobEventHandler {

    /**
     * Compared against the full namespaced registry string, so the damage and death handlers treat
     * exactly these two entity types as bosses.
     */
    private static final Set<String> BOSS_IDS = Set.of("minecraft:ender_dragon", "minecraft:warden");

    // boss uuid -> uuid of the Hunter who last hit it
    private static final Map<UUID, UUID> lastBossHunterHit = new ConcurrentHashMap<>();

    @SubscribeEvent
    public static void onBossDamage(LivingDamageEvent.Post event) {
        // post (not pre) -> only record hits that actually connect
        LivingEntity entity = event.getEntity();
        // Builds a namespaced id such as minecraft:warden, the same form used in BOSS_IDS and in
        // the config payout maps.
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString();
        
        if (!BOSS_IDS.contains(entityId)) return;
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;

        // Every handler in this class reads EconomyData from the overworld, whichever dimension
        // the player is in, so they all share one store.
        EconomyData data = EconomyData.get(level.getServer().overworld());
        if (!data.getJob(player.getUUID()).equals("Hunter")) return;

        // A later Hunter hit overwrites the earlier entry, so only the most recent Hunter is paid;
        // hits from players with other jobs leave the entry unchanged.
        lastBossHunterHit.put(entity.getUUID(), player.getUUID());
        AntiCheat.recordBossHit(entity.getUUID());
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;

        if (AntiCheat.isJobPayoutBlocked(player)) return;

        EconomyData data = EconomyData.get(level.getServer().overworld());
        String job = data.getJob(player.getUUID());
        
        // A job with no entry or an empty map earns nothing from breaking; an unlisted block falls
        // back to 0.0 and also returns early, so it gives no XP either.
        Map<String, Double> payouts = Config.JOB_BLOCK_PAYOUTS.get(job);
        if (payouts == null || payouts.isEmpty()) return;

        Block broken = event.getState().getBlock();
        String blockId = BuiltInRegistries.BLOCK.getKey(broken).toString();
        double payout = payouts.getOrDefault(blockId, 0.0);
        
        if (payout <= 0) return;
        
        int jobLevel = data.getJobLevel(player.getUUID(), job);
        // Example: at level 4 with a per-level value of 0.05 the multiplier is 1.2, so a 10.0
        // payout becomes 12.0; unlike kill payouts, this amount is credited without rounding.
        double multiplier = 1.0 + (jobLevel * Config.LEVEL_MULTIPLIER_PER_LEVEL);
        double finalPayout = payout * multiplier;

        data.addMoney(player.getUUID(), finalPayout);
        data.addJobXP(player.getUUID(), job, Config.XP_PER_ACTION);
        PlayerEventHandler.updateBalanceScoreboard(player);
    }

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;

        EconomyData data = EconomyData.get(level.getServer().overworld());
        String job = data.getJob(player.getUUID());
        
        // Only Builders are paid, a flat BUILDER_PLACE_PAYOUT for every block type, scaled by
        // level the same way as breaking.
        if (!job.equals("Builder")) return;
        if (AntiCheat.isJobPayoutBlocked(player)) return;

        int jobLevel = data.getJobLevel(player.getUUID(), job);
        double multiplier = 1.0 + (jobLevel * Config.LEVEL_MULTIPLIER_PER_LEVEL);
        double finalPayout = Config.BUILDER_PLACE_PAYOUT * multiplier;

        data.addMoney(player.getUUID(), finalPayout);
        data.addJobXP(player.getUUID(), job, Config.XP_PER_ACTION);
        PlayerEventHandler.updateBalanceScoreboard(player);
    }

    @SubscribeEvent
    public static void onMobKill(LivingDeathEvent event) {
        // player deaths pay nothing
        if (event.getEntity() instanceof ServerPlayer) return;

        LivingEntity deadEntity = event.getEntity();
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(deadEntity.getType()).toString();

        // boss case: pay the Hunter who last hit the boss, whoever landed the kill
        if (BOSS_IDS.contains(entityId)) {
            // remove reads and discards the entry in one step, so a boss pays at most once;
            // AntiCheat is cleared even when no Hunter ever hit it.
            UUID hunterUUID = lastBossHunterHit.remove(deadEntity.getUUID());
            AntiCheat.clearBossHit(deadEntity.getUUID());
            if (hunterUUID == null) return;

            if (!(deadEntity.level() instanceof ServerLevel level)) return;
            
            // The recorded Hunter must be online and still a Hunter when the boss dies; the
            // killing blow can come from anyone, or from no entity at all.
            ServerPlayer player = level.getServer().getPlayerList().getPlayer(hunterUUID);
            if (player == null) return;

            EconomyData data = EconomyData.get(level.getServer().overworld());
            if (!data.getJob(hunterUUID).equals("Hunter")) return;
            if (AntiCheat.isJobPayoutBlocked(player)) return;

            Double payout = Config.HUNTER_MOB_PAYOUTS.get(entityId);
            if (payout == null || payout <= 0) return;

            int jobLevel = data.getJobLevel(hunterUUID, "Hunter");
            double multiplier = 1.0 + (jobLevel * Config.LEVEL_MULTIPLIER_PER_LEVEL);
            // Rounds to cents, for example a raw 6.667 becomes 667 hundredths and then 6.67, so
            // the credited, logged and messaged amounts agree.
            double finalPayout = Math.round((payout * multiplier) * 100.0) / 100.0;

            data.addMoney(hunterUUID, finalPayout);
            data.addJobXP(hunterUUID, "Hunter", Config.XP_PER_ACTION);
            data.addLog(hunterUUID, "Killed " + entityId.replace("minecraft:", ""), finalPayout);
            PlayerEventHandler.updateBalanceScoreboard(player);

            player.sendSystemMessage(Component.literal("§6⚔ Boss kill! §e+" 
                    + String.format("$%.2f", finalPayout) + " §7(" + entityId.replace("minecraft:", "") + ")"));
            return;
        }

        // normal mob case
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;

        EconomyData data = EconomyData.get(level.getServer().overworld());
        String job = data.getJob(player.getUUID());
        
        if (!job.equals("Hunter")) return;
        if (AntiCheat.isJobPayoutBlocked(player)) return;

        Double payout = Config.HUNTER_MOB_PAYOUTS.get(entityId);
        if (payout == null || payout <= 0) return;
        
        int jobLevel = data.getJobLevel(player.getUUID(), job);
        double multiplier = 1.0 + (jobLevel * Config.LEVEL_MULTIPLIER_PER_LEVEL);
        double finalPayout = Math.round((payout * multiplier) * 100.0) / 100.0;

        data.addMoney(player.getUUID(), finalPayout);
        data.addJobXP(player.getUUID(), job, Config.XP_PER_ACTION);
        data.addLog(player.getUUID(), "Killed " + entityId.replace("minecraft:", ""), finalPayout);
        PlayerEventHandler.updateBalanceScoreboard(player);

        player.sendSystemMessage(Component.literal("§6⚔ Mob kill! §e+" 
                + String.format("$%.2f", finalPayout) + " §7(" + entityId.replace("minecraft:", "") + ")"));
    }
}
