/*
 * Handles player session events and owns the balance sidebar. On login it records the player's
 * name, gives new players the starting balance, hands back expired auction items and greets them
 * with balance and job. Logout clears the player's AntiCheat state, and respawn, like every payout
 * elsewhere, calls updateBalanceScoreboard to show the current balance.
 */
package com.ts48.economyrpg;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@EventBusSubscriber(modid = "economyrpg")
public class PlayerEventHandler {

    private static final String OBJECTIVE_NAME = "economy_bal";

    @SubscribeEvent
    public static void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        EconomyData data = EconomyData.get(player.level().getServer().overworld());
        data.setPlayerName(player.getUUID(), player.getScoreboardName());
        
        // init new player
        if (!data.hasBalance(player.getUUID())) {
            data.setBalance(player.getUUID(), Config.STARTING_BALANCE);
        }

        // return expired auction items
        List<ItemStack> pending = data.getPendingReturns(player.getUUID());
        if (!pending.isEmpty()) {
            for (ItemStack item : pending) {
                // A copy goes into the inventory, and if add reports failure another copy is
                // dropped in the world at the player.
                if (!player.getInventory().add(item.copy())) {
                    player.drop(item.copy(), false);
                }
            }
            // Cleared after the loop, so the stored list is removed only once every item has been
            // handed over.
            data.clearPendingReturns(player.getUUID());
            player.sendSystemMessage(Component.literal("§a📦 Your expired auction items have been returned."));
        }

        double bal = data.getBalance(player.getUUID());
        String job = data.getJob(player.getUUID());
        
        player.sendSystemMessage(Component.literal("\u00a76\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
        player.sendSystemMessage(Component.literal("§6§l║  §e§lEconomyRPG §r§6§l- Welcome!  ║"));
        player.sendSystemMessage(Component.literal("\u00a76\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
        // Shown to one decimal here, while the sidebar shows a whole number.
        player.sendSystemMessage(Component.literal("§7💰 Balance: §a$" 
                + String.format("%.1f", bal) + "  §7⚒ Job: §b" + job));
        player.sendSystemMessage(Component.literal("§7Use §f/help §7or §f/menu §7for commands."));

        // dedicated sidebar objective
        updateBalanceScoreboard(player);
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) AntiCheat.clearPlayer(player.getUUID());
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            updateBalanceScoreboard(player);
        }
    }

    public static void updateBalanceScoreboard(ServerPlayer player) {
        EconomyData data = EconomyData.get(player.level().getServer().overworld());
        double balance = data.getBalance(player.getUUID());
        // Floored for the integer score: 1234.99 shows as 1234 and -0.5 as -1; balances beyond int
        // range clamp to Integer.MAX_VALUE or MIN_VALUE under Java's cast rules.
        int roundedBalance = (int) Math.floor(balance);
        
        Scoreboard scoreboard = player.level().getServer().getScoreboard();
        Objective objective = scoreboard.getObjective(OBJECTIVE_NAME);
        
        // Created lazily on first use and then reused; it lives on the server scoreboard, so one
        // objective holds every player's score.
        if (objective == null) {
            objective = scoreboard.addObjective(
                OBJECTIVE_NAME,
                ObjectiveCriteria.DUMMY, 
                Component.literal("§6§l💰 Balance ($)"),
                ObjectiveCriteria.RenderType.INTEGER,
                false,
                null
            );
        }

        // Reclaims the sidebar on each update if something else was put there, so this objective
        // replaces any other sidebar display.
        if (scoreboard.getDisplayObjective(DisplaySlot.SIDEBAR) != objective) {
            scoreboard.setDisplayObjective(DisplaySlot.SIDEBAR, objective);
        }
        
        scoreboard.getOrCreatePlayerScore(player, objective).set(roundedBalance);
    }
}
