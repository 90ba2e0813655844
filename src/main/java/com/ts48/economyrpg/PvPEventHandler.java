package com.ts48.economyrpg;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/**
 * Awards money for PvP kills. Reward is PVP_BASE_REWARD plus a percentage of the victim's balance.
 */
@EventBusSubscriber(modid = "economyrpg")
public class PvPEventHandler {

    /**
     * Only deaths of a player caused by another player pay out. For projectiles the source's
     * causing entity is the shooter, so ranged kills count too.
     */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;
        if (!(event.getSource().getEntity() instanceof ServerPlayer killer)) return;
        if (killer == victim) return; // ignore self-inflicted

        // Anti-cheat check
        if (AntiCheat.isPvpFarm(killer, victim)) return;

        // Handle kill reward
        handlePvPKill(killer, victim);
    }

    private static void handlePvPKill(ServerPlayer killer, ServerPlayer victim) {
        // Balances are always read from the overworld's data, whichever dimension the kill
        // happened in.
        ServerLevel overworld = killer.level().getServer().overworld();
        EconomyData data = EconomyData.get(overworld);

        double victimBalance = data.getBalance(victim.getUUID());

        // Base reward: fixed PVP_BASE_REWARD
        // Plus a percentage of victim's money (VICTIM_MONEY_PERCENT)
        double reward = Config.PVP_BASE_REWARD + victimBalance * Config.VICTIM_MONEY_PERCENT;

        // Clamped before the Hunter bonus, so a Hunter can exceed MAX_KILL_REWARD. If
        // MIN_KILL_REWARD is above MAX_KILL_REWARD, the max call runs last and MIN wins.
        reward = Math.min(reward, Config.MAX_KILL_REWARD);
        reward = Math.max(reward, Config.MIN_KILL_REWARD);

        // Bonus for Hunter job
        if (data.getJob(killer.getUUID()).equals("Hunter")) {
            reward *= Config.HUNTER_PVP_BONUS;
        }

        // Round reward to 2 decimals
        reward = Math.round(reward * 100.0) / 100.0;

        // Victim loss: the reward itself or a percentage of it, at least 1.0 and at most their balance
        double rawLoss = Config.PVP_VICTIM_LOSS_SAME_AS_REWARD
                ? reward
                : (reward * Config.PVP_VICTIM_LOSS_PERCENT);
        // The 1.0 floor gives way to the balance cap. With a balance of 0.4 the loss is 0.4, and
        // with a balance of 0 the loss is 0.
        double victimLoss = Math.min(victimBalance, Math.max(1.0, rawLoss));

        // Round victim loss to 2 decimals
        victimLoss = Math.round(victimLoss * 100.0) / 100.0;

        // Apply transfers
        data.addMoney(killer.getUUID(), reward);
        // The reward is not taken from the victim's loss. With a reward of 50 and a loss percent
        // of 0.5, the killer gains 50 and the victim loses 25.
        data.removeMoney(victim.getUUID(), victimLoss);
        PlayerEventHandler.updateBalanceScoreboard(killer);
        PlayerEventHandler.updateBalanceScoreboard(victim);

        // Notifications
        killer.sendSystemMessage(Component.literal(
                "§a⚔ Eliminated §f" + victim.getScoreboardName() +
                        " §a— earned §e$" + String.format("%.2f", reward)));
        victim.sendSystemMessage(Component.literal(
                "§c💀 Killed by §f" + killer.getScoreboardName() +
                        " §c— lost §e$" + String.format("%.2f", victimLoss)));
    }
}
