/*
 * Registers the player and admin chat commands for the economy: balance, leaderboard, payments,
 * jobs, selling, history, shop, auction house and the op-only eco tools. Each handler resolves the
 * calling player, loads the shared EconomyData from the server's overworld, changes it, and then
 * refreshes the balance scoreboard through PlayerEventHandler. Payments of PAY_CONFIRM_THRESHOLD
 * or more take two runs of the same command, with the first run's target and amount held by
 * AntiCheat until the second run. Selling goes through resolveSellPrice, which checks the shop
 * catalogue before the configured price map. The shop and auction commands only validate input and
 * then open the menus in ShopMenu, CategoryMenu, SearchAnvilMenu and AuctionMenu.
 */
package com.ts48.economyrpg;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Holds no instance state; everything is static and is wired up once through register with the
 * server's Brigadier dispatcher.
 */
public class EconomyCommands {

    /**
     * The comparison is inclusive, so a payment of exactly 1000.00 already needs confirmation,
     * while 999.99 goes through on the first run.
     */
    public static final double PAY_CONFIRM_THRESHOLD = 1000.0;
    /**
     * The canonical spellings used both for tab completion and for what setjob stores.
     * "Unemployed" is not in this list, so a player can never pick it through setjob.
     */
    private static final List<String> VALID_JOBS = List.of("Miner","Lumberjack","Farmer","Hunter","Builder");

    /**
     * Every command node is built and registered here in one pass. Handlers return 1 on success
     * and 0 on refusal, which is the result Brigadier reports for the command.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {

        LiteralArgumentBuilder<CommandSourceStack> balanceNode = Commands.literal("balance")
            .executes(ctx -> {
                // getPlayerOrException makes the command fail for console or command-block
                // sources, so the handlers below can assume a real player.
                ServerPlayer player = ctx.getSource().getPlayerOrException();
                // The economy state is always read from the overworld, whichever dimension the
                // player is in, so every command shares one data set.
                EconomyData data = EconomyData.get(player.level().getServer().overworld());
                double bal = data.getBalance(player.getUUID());
                String job = data.getJob(player.getUUID());
                // Refreshes the scoreboard display as a side effect, so running /balance also
                // corrects a sidebar that drifted out of date.
                PlayerEventHandler.updateBalanceScoreboard(player);
                ctx.getSource().sendSuccess(() ->
                    Component.literal("§6💰 Balance: §e$" + String.format("%.2f", bal)
                        + " §7| §6⚒ Job: §e" + job), false);
                return 1;
            });
        dispatcher.register(balanceNode);
        // The alias copies the executor as well as redirecting, because a Brigadier redirect on
        // its own only forwards to the target's child nodes and a bare "/bal" would not run
        // anything.
        dispatcher.register(Commands.literal("bal").executes(balanceNode.getCommand()).redirect(dispatcher.getRoot().getChild("balance")));

        dispatcher.register(Commands.literal("baltop")
            .executes(context -> {
                ServerPlayer player = context.getSource().getPlayerOrException();
                EconomyData data = EconomyData.get(player.level().getServer().overworld());
                // Asks for at most ten entries. A server with fewer funded players prints a
                // shorter list, and the header still says Top 10.
                List<Map.Entry<UUID, Double>> top = data.getTopBalances(10);
                context.getSource().sendSuccess(() ->
                    Component.literal("§6§l━━━ Top 10 Richest Players ━━━"), false);
                for (int i = 0; i < top.size(); i++) {
                    Map.Entry<UUID, Double> entry = top.get(i);
                    // Names come from EconomyData's stored name map rather than from online
                    // players, so offline players still appear in the leaderboard.
                    String name = data.getPlayerName(entry.getKey());
                    double bal = entry.getValue();
                    // Ranks 0 to 2 get coloured medals and the rest fall back to a numbered label.
                    // For example, index 3 becomes "#4" because of the i + 1.
                    String medal = switch (i) {
                        case 0 -> "§6🥇"; case 1 -> "§7🥈"; case 2 -> "§c🥉"; default -> "§7#" + (i + 1);
                    };
                    context.getSource().sendSuccess(() ->
                        Component.literal(medal + " §f" + name + " §7- §a$" + String.format("%.2f", bal)), false);
                }
                return 1;
            }));

        // /pay only accepts an online player through the entity selector. Offline targets go
        // through /payoffline, which resolves the name itself.
        dispatcher.register(Commands.literal("pay")
            .then(Commands.argument("player", EntityArgument.player())
                .then(Commands.argument("amount", DoubleArgumentType.doubleArg(0.01))
                    .executes(context -> {
                        ServerPlayer sender = context.getSource().getPlayerOrException();
                        ServerPlayer target = EntityArgument.getPlayer(context, "player");
                        double amount = DoubleArgumentType.getDouble(context, "amount");
                        // Self-payment is rejected by UUID before anything else, so no pending
                        // confirmation is ever created for the sender themself.
                        if (sender.getUUID().equals(target.getUUID())) {
                            context.getSource().sendFailure(Component.literal("§cYou cannot pay yourself!"));
                            return 0;
                        }
                        EconomyData data = EconomyData.get(sender.level().getServer().overworld());
                        // Large payments are split into two runs. The first run stores the intent,
                        // and a second identical run consumes it and pays.
                        if (amount >= PAY_CONFIRM_THRESHOLD) {
                            if (AntiCheat.hasPendingPay(sender.getUUID())) {
                                // consumePendingPay removes the stored intent. A null result is
                                // treated as an expired confirmation even though hasPendingPay
                                // just returned true, so the expiry window is enforced inside
                                // AntiCheat rather than here.
                                long[] pending = AntiCheat.consumePendingPay(sender.getUUID());
                                if (pending == null) {
                                    context.getSource().sendFailure(Component.literal("§cConfirmation expired. Run the command again."));
                                    return 0;
                                }
                                // The pending array packs the target UUID as its two 64-bit halves
                                // in slots 0 and 1, and the amount's raw double bits in slot 2.
                                // The decode here must stay in step with how setPendingPay encodes
                                // it.
                                UUID pendingTarget = new UUID(pending[0], pending[1]);
                                double pendingAmt  = Double.longBitsToDouble(pending[2]);
                                // The second run must name the same target and an amount within
                                // 0.001 of the stored one. For example, 1500 then 1500.0004
                                // passes, but 1500 then 1501 clears the pending entry and forces a
                                // fresh first run.
                                if (!pendingTarget.equals(target.getUUID()) || Math.abs(pendingAmt - amount) > 0.001) {
                                    AntiCheat.clearPendingPay(sender.getUUID());
                                    context.getSource().sendFailure(Component.literal("§cConfirmation mismatch — please run the command again."));
                                    return 0;
                                }
                                // Pays the stored amount rather than the retyped one, so the tiny
                                // tolerance difference never changes what is moved.
                                return executePay(sender, target, pendingAmt, data, context.getSource());
                            } else {
                                // Stores the target and amount for the sender only. A sender has
                                // one pending slot, so a new large payment to someone else
                                // replaces nothing here until the mismatch branch clears it.
                                AntiCheat.setPendingPay(sender.getUUID(), target.getUUID(), amount);
                                context.getSource().sendSuccess(() ->
                                    Component.literal("§e⚠ You are about to pay §f" + target.getScoreboardName()
                                        + " §e$" + String.format("%.2f", amount)
                                        + "§e. Run §f/pay " + target.getScoreboardName() + " " + String.format("%.2f", amount)
                                        + " §eagain within 30s to confirm."), false);
                                return 1;
                            }
                        }
                        // Amounts under the threshold skip the confirmation state entirely and are
                        // paid at once.
                        return executePay(sender, target, amount, data, context.getSource());
                    })
                )
            )
        );

        // Same flow as /pay, but the target is looked up by a single-word name in EconomyData's
        // stored names, so players who are not online can be paid.
        dispatcher.register(Commands.literal("payoffline")
            .then(Commands.argument("player", StringArgumentType.word())
                .then(Commands.argument("amount", DoubleArgumentType.doubleArg(0.01))
                    .executes(context -> {
                        ServerPlayer sender = context.getSource().getPlayerOrException();
                        String targetName = StringArgumentType.getString(context, "player");
                        double amount = DoubleArgumentType.getDouble(context, "amount");
                        EconomyData data = EconomyData.get(sender.level().getServer().overworld());
                        UUID targetUUID = null;
                        // A linear, case-insensitive scan over every known player. If two stored
                        // names differ only by case, whichever the map yields first wins.
                        for (Map.Entry<UUID, String> entry : data.getPlayerNames().entrySet()) {
                            if (entry.getValue().equalsIgnoreCase(targetName)) { targetUUID = entry.getKey(); break; }
                        }
                        if (targetUUID == null) {
                            context.getSource().sendFailure(Component.literal("§cPlayer not found."));
                            return 0;
                        }
                        // The self-check here has to compare UUIDs after the lookup, because the
                        // name typed might be the sender's own stored name in a different case.
                        if (targetUUID.equals(sender.getUUID())) {
                            context.getSource().sendFailure(Component.literal("§cYou cannot pay yourself!"));
                            return 0;
                        }
                        if (amount >= PAY_CONFIRM_THRESHOLD) {
                            if (AntiCheat.hasPendingPay(sender.getUUID())) {
                                long[] pending = AntiCheat.consumePendingPay(sender.getUUID());
                                if (pending == null) {
                                    context.getSource().sendFailure(Component.literal("§cConfirmation expired. Run the command again."));
                                    return 0;
                                }
                                UUID pendingTarget = new UUID(pending[0], pending[1]);
                                double pendingAmt  = Double.longBitsToDouble(pending[2]);
                                // Compares against the resolved UUID rather than the typed name,
                                // so "/payoffline steve" and "/payoffline Steve" confirm each
                                // other.
                                if (!pendingTarget.equals(targetUUID) || Math.abs(pendingAmt - amount) > 0.001) {
                                    AntiCheat.clearPendingPay(sender.getUUID());
                                    context.getSource().sendFailure(Component.literal("§cConfirmation mismatch — please run the command again."));
                                    return 0;
                                }
                                // Uses the UUID overload of executePay, which does not need the
                                // target to be online.
                                return executePay(sender, targetUUID, pendingAmt, data, context.getSource());
                            } else {
                                AntiCheat.setPendingPay(sender.getUUID(), targetUUID, amount);
                                context.getSource().sendSuccess(() ->
                                    Component.literal("§e⚠ You are about to pay offline §f" + targetName
                                        + " §e$" + String.format("%.2f", amount)
                                        + "§e. Run §f/payoffline " + targetName + " " + String.format("%.2f", amount)
                                        + " §eagain within 30s to confirm."), false);
                                return 1;
                            }
                        }
                        // Small offline payments go straight through without confirmation,
                        // matching /pay.
                        return executePay(sender, targetUUID, amount, data, context.getSource());
                    })
                )
            )
        );

        dispatcher.register(Commands.literal("job")
            .executes(context -> {
                ServerPlayer player = context.getSource().getPlayerOrException();
                EconomyData data = EconomyData.get(player.level().getServer().overworld());
                String job = data.getJob(player.getUUID());
                // Level and XP are looked up for the current job only. Values earned in other jobs
                // are neither shown nor cleared by this command.
                int level = data.getJobLevel(player.getUUID(), job);
                int xp = data.getJobXP(player.getUUID(), job);
                context.getSource().sendSuccess(() ->
                    Component.literal("§6⚒ Current Job: §e" + job + " §7(Level " + level + ")\n"
                        + "§7XP: " + xp + "\n§7Change with §f/setjob <job> §7or §f/jobmenu"), false);
                return 1;
            }));

        // Changing job runs these checks in order: a valid name, not the same job, a cooldown for
        // non-ops, then a fee unless the player is Unemployed. The job is written only after all
        // of them pass.
        dispatcher.register(Commands.literal("setjob")
            .then(Commands.argument("job", StringArgumentType.word())
                .suggests((context, builder) -> {
                    // Suggestions are offered from VALID_JOBS without filtering by what has been
                    // typed; Brigadier's client narrows them.
                    VALID_JOBS.forEach(builder::suggest);
                    return builder.buildFuture();
                })
                .executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    String jobArg = StringArgumentType.getString(context, "job");
                    // Matching is case-insensitive, but the canonical entry from VALID_JOBS is
                    // what gets stored. For example, "miner" becomes "Miner".
                    String matched = VALID_JOBS.stream().filter(j -> j.equalsIgnoreCase(jobArg)).findFirst().orElse(null);
                    if (matched == null) {
                        context.getSource().sendFailure(Component.literal("§cInvalid job! Available: §e" + String.join("§7, §e", VALID_JOBS)));
                        return 0;
                    }
                    EconomyData data = EconomyData.get(player.level().getServer().overworld());
                    String currentJob = data.getJob(player.getUUID());
                    // A repeat of the current job is refused before any cooldown or fee is
                    // applied.
                    if (currentJob.equalsIgnoreCase(matched)) {
                        context.getSource().sendFailure(Component.literal("§cYou are already a §e" + matched + "§c!"));
                        return 0;
                    }
                    // Ops are detected through the server's player list by UUID and name. They
                    // skip only the cooldown; the fee below still applies to them.
                    boolean isAdmin = player.level().getServer().getPlayerList()
                        .isOp(new NameAndId(player.getUUID(), player.getScoreboardName()));
                    if (!isAdmin) {
                        long lastChange = data.getLastJobChange(player.getUUID());
                        long now = System.currentTimeMillis();
                        // Time left is the cooldown minus the time since the last recorded change.
                        // For example, a 10-minute cooldown with 7m55s elapsed leaves 125000 ms,
                        // which prints as 2m 5s.
                        long remaining = Config.JOB_CHANGE_COOLDOWN_MS - (now - lastChange);
                        if (remaining > 0) {
                            long minutes = remaining / 60000;
                            long seconds = (remaining % 60000) / 1000;
                            context.getSource().sendFailure(Component.literal(
                                "§c⏱ You must wait §e" + minutes + "m " + seconds + "s §cbefore changing jobs again!"));
                            return 0;
                        }
                    }
                    // Leaving "Unemployed" is free, so a first job costs nothing. Every later
                    // switch is charged.
                    if (!currentJob.equals("Unemployed")) {
                        // removeMoney reporting false leaves the balance and the job untouched, so
                        // a player who cannot pay keeps the current job.
                        if (!data.removeMoney(player.getUUID(), Config.JOB_CHANGE_COST)) {
                            context.getSource().sendFailure(Component.literal(
                                "§cNeed §e$" + Config.JOB_CHANGE_COST + " §cto change jobs! Balance: §e$"
                                    + String.format("%.2f", data.getBalance(player.getUUID()))));
                            return 0;
                        }
                        // The fee is logged as a negative amount so it reads as a debit in
                        // /history.
                        data.addLog(player.getUUID(), "Job change to " + matched, -Config.JOB_CHANGE_COST);
                        PlayerEventHandler.updateBalanceScoreboard(player);
                    }
                    // Runs only after every check and the fee have passed, so a refused change
                    // never alters the stored job.
                    data.setJob(player.getUUID(), matched);
                    context.getSource().sendSuccess(() ->
                        Component.literal("§a✅ You are now a §e" + matched + "§a!"), false);
                    return 1;
                })
            )
        );

        // The two sell variants share resolveSellPrice and the AntiCheat sell cooldown, and both
        // record the sell afterwards so the cooldown restarts.
        dispatcher.register(Commands.literal("sell")
            .then(Commands.literal("hand")
                .executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    // A sell on cooldown returns 0 and no message is sent from this handler.
                    if (AntiCheat.isSellOnCooldown(player)) return 0;
                    ItemStack handItem = player.getMainHandItem();
                    if (handItem.isEmpty()) {
                        context.getSource().sendFailure(Component.literal("§cHold an item in your hand to sell it!"));
                        return 0;
                    }
                    // The price lookup key is the registry ID string of the item type, so renamed
                    // items sell at their base item's price.
                    String itemId = BuiltInRegistries.ITEM.getKey(handItem.getItem()).toString();
                    String itemName = handItem.getHoverName().getString();
                    int amount = handItem.getCount();
                    double priceEach = resolveSellPrice(itemId);
                    // Zero and negative prices both count as unsellable, which also covers the -1
                    // that resolveSellPrice returns for unknown items.
                    if (priceEach <= 0) {
                        context.getSource().sendFailure(Component.literal("§c" + itemName + " §ccannot be sold here."));
                        return 0;
                    }
                    // Rounds the total to cents. For example, 3 items at 0.125 give 0.375, then
                    // 37.5, then 38 after Math.round, so the player gets 0.38.
                    double total = Math.round(priceEach * amount * 100.0) / 100.0;
                    context.getSource().sendSuccess(() ->
                        Component.literal("§6💸 Selling §e" + amount + "x §f" + itemName + " §6— §e$" + String.format("%.2f", priceEach) + " §6each → §a$" + String.format("%.2f", total)), false);
                    EconomyData data = EconomyData.get(player.level().getServer().overworld());
                    // The whole stack is credited and then emptied; there is no partial-sell path.
                    data.addMoney(player.getUUID(), total);
                    data.addLog(player.getUUID(), "Sold " + amount + "x " + itemName, total);
                    // Setting the count to zero empties the held stack in place. This comes after
                    // the money is added, and nothing else runs in between.
                    handItem.setCount(0);
                    AntiCheat.recordSell(player.getUUID());
                    PlayerEventHandler.updateBalanceScoreboard(player);
                    return 1;
                })
            )
            .then(Commands.literal("all")
                .executes(context -> {
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    if (AntiCheat.isSellOnCooldown(player)) return 0;
                    EconomyData data = EconomyData.get(player.level().getServer().overworld());
                    double totalEarned = 0;
                    int itemsSold = 0;
                    // Walks the inventory by slot index up to Inventory.INVENTORY_SIZE, skipping
                    // empty slots and items with no positive price.
                    for (int i = 0; i < Inventory.INVENTORY_SIZE; i++) {
                        ItemStack stack = player.getInventory().getItem(i);
                        if (stack.isEmpty()) continue;
                        String itemId = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
                        double priceEach = resolveSellPrice(itemId);
                        if (priceEach <= 0) continue;
                        // Unrounded per-stack totals are accumulated here, and rounding happens
                        // once at the end, so cents are not lost stack by stack.
                        totalEarned += priceEach * stack.getCount();
                        itemsSold += stack.getCount();
                        // Each sellable stack is emptied as soon as it is counted, so the
                        // inventory changes before the money is credited below.
                        stack.setCount(0);
                    }
                    // If nothing was sellable, no stack was touched, so returning here leaves the
                    // inventory exactly as it was.
                    if (itemsSold == 0) {
                        context.getSource().sendFailure(Component.literal("§cNo sellable items found in your inventory!"));
                        return 0;
                    }
                    double finalTotal = Math.round(totalEarned * 100.0) / 100.0;
                    data.addMoney(player.getUUID(), finalTotal);
                    data.addLog(player.getUUID(), "Sold all (" + itemsSold + " items)", finalTotal);
                    AntiCheat.recordSell(player.getUUID());
                    // A final copy of the count is needed because the lambda below cannot capture
                    // the loop-mutated itemsSold.
                    int finalCount = itemsSold;
                    context.getSource().sendSuccess(() ->
                        Component.literal("§a💸 Sold §e" + finalCount + " §aitems for §e$" + String.format("%.2f", finalTotal)), false);
                    PlayerEventHandler.updateBalanceScoreboard(player);
                    return 1;
                })
            )
        );

        dispatcher.register(Commands.literal("history")
            .executes(context -> {
                ServerPlayer player = context.getSource().getPlayerOrException();
                EconomyData data = EconomyData.get(player.level().getServer().overworld());
                // The list comes from EconomyData as is; this command only reads it.
                List<TransactionLog.Entry> entries = data.getLog(player.getUUID());
                context.getSource().sendSuccess(() -> Component.literal("§6§l━━━ Transaction History ━━━"), false);
                if (entries.isEmpty()) {
                    context.getSource().sendSuccess(() -> Component.literal("§7No transactions yet."), false);
                    return 1;
                }
                // Iterates from the last index to the first, so the most recently appended entry
                // is printed first.
                for (int i = entries.size() - 1; i >= 0; i--) {
                    TransactionLog.Entry e = entries.get(i);
                    context.getSource().sendSuccess(() -> Component.literal(e.format()), false);
                }
                return 1;
            }));

        // Every shop route, including each category literal below, first checks
        // Config.SHOP_ENABLED, so disabling the shop blocks all of them. The category literals
        // pass their own name as the category key to openCategory.
        dispatcher.register(Commands.literal("shop")
            .executes(ctx -> {
                if (!Config.SHOP_ENABLED) { ctx.getSource().sendFailure(Component.literal("§cThe shop is currently disabled by the server admin.")); return 0; }
                CategoryMenu.openCategoryMenu(ctx.getSource().getPlayerOrException());
                return 1;
            })
            .then(Commands.literal("search")
                .executes(ctx -> {
                    if (!Config.SHOP_ENABLED) { ctx.getSource().sendFailure(Component.literal("§cThe shop is currently disabled.")); return 0; }
                    // With no keyword, an anvil-style input screen is opened in SHOP mode so the
                    // player can type the search there.
                    SearchAnvilMenu.openSearch(ctx.getSource().getPlayerOrException(), SearchAnvilMenu.SearchMode.SHOP);
                    return 1;
                })
                .then(Commands.argument("keyword", StringArgumentType.greedyString())
                    .executes(ctx -> {
                        if (!Config.SHOP_ENABLED) { ctx.getSource().sendFailure(Component.literal("§cThe shop is currently disabled.")); return 0; }
                        ServerPlayer p = ctx.getSource().getPlayerOrException();
                        String keyword = StringArgumentType.getString(ctx, "keyword");
                        List<ShopMenu.ShopItem> results = ShopMenu.searchItems(keyword);
                        // An empty result is reported in chat instead of opening an empty menu.
                        if (results.isEmpty()) { ctx.getSource().sendFailure(Component.literal("§cNo items found for: §e" + keyword)); return 0; }
                        // The anonymous MenuProvider captures the already computed results and
                        // keyword, so the menu shows this search's results without searching again
                        // when it is created.
                        p.openMenu(new MenuProvider() {
                            @Override public Component getDisplayName() { return Component.literal("§6§l🔍 Search: " + keyword); }
                            @Nullable @Override public AbstractContainerMenu createMenu(int id, Inventory inv, Player pl) {
                                return new ShopMenu(id, inv, results, keyword);
                            }
                        });
                        return 1;
                    }))
            )
            .then(Commands.literal("weapons")  .executes(ctx -> { if (!Config.SHOP_ENABLED) { ctx.getSource().sendFailure(Component.literal("§cThe shop is currently disabled.")); return 0; } return openCategory(ctx.getSource().getPlayerOrException(), "weapons"); }))
            .then(Commands.literal("tools")    .executes(ctx -> { if (!Config.SHOP_ENABLED) { ctx.getSource().sendFailure(Component.literal("§cThe shop is currently disabled.")); return 0; } return openCategory(ctx.getSource().getPlayerOrException(), "tools"); }))
            .then(Commands.literal("armor")    .executes(ctx -> { if (!Config.SHOP_ENABLED) { ctx.getSource().sendFailure(Component.literal("§cThe shop is currently disabled.")); return 0; } return openCategory(ctx.getSource().getPlayerOrException(), "armor"); }))
            .then(Commands.literal("food")     .executes(ctx -> { if (!Config.SHOP_ENABLED) { ctx.getSource().sendFailure(Component.literal("§cThe shop is currently disabled.")); return 0; } return openCategory(ctx.getSource().getPlayerOrException(), "food"); }))
            .then(Commands.literal("blocks")   .executes(ctx -> { if (!Config.SHOP_ENABLED) { ctx.getSource().sendFailure(Component.literal("§cThe shop is currently disabled.")); return 0; } return openCategory(ctx.getSource().getPlayerOrException(), "blocks"); }))
            .then(Commands.literal("enchantments").executes(ctx -> { if (!Config.SHOP_ENABLED) { ctx.getSource().sendFailure(Component.literal("§cThe shop is currently disabled.")); return 0; } return openCategory(ctx.getSource().getPlayerOrException(), "enchantments"); }))
            .then(Commands.literal("materials").executes(ctx -> { if (!Config.SHOP_ENABLED) { ctx.getSource().sendFailure(Component.literal("§cThe shop is currently disabled.")); return 0; } return openCategory(ctx.getSource().getPlayerOrException(), "materials"); }))
            .then(Commands.literal("valuables").executes(ctx -> { if (!Config.SHOP_ENABLED) { ctx.getSource().sendFailure(Component.literal("§cThe shop is currently disabled.")); return 0; } return openCategory(ctx.getSource().getPlayerOrException(), "valuables"); }))
            .then(Commands.literal("other")    .executes(ctx -> { if (!Config.SHOP_ENABLED) { ctx.getSource().sendFailure(Component.literal("§cThe shop is currently disabled.")); return 0; } return openCategory(ctx.getSource().getPlayerOrException(), "other"); }))
        );

        // The auction house has no SHOP_ENABLED gate, so it stays available when the shop is
        // switched off.
        dispatcher.register(Commands.literal("ah")
            .executes(ctx -> {
                AuctionMenu.openAuctionHouse(ctx.getSource().getPlayerOrException(), false, null, 0);
                return 1;
            })
            .then(Commands.literal("search")
                .executes(ctx -> {
                    SearchAnvilMenu.openSearch(ctx.getSource().getPlayerOrException(), SearchAnvilMenu.SearchMode.AUCTION);
                    return 1;
                })
                .then(Commands.argument("keyword", StringArgumentType.greedyString())
                    .executes(ctx -> {
                        ServerPlayer p = ctx.getSource().getPlayerOrException();
                        String kw = StringArgumentType.getString(ctx, "keyword");
                        // Passes the typed keyword where the root /ah command passes null, with
                        // the other arguments unchanged.
                        AuctionMenu.openAuctionHouse(p, false, kw, 0);
                        return 1;
                    }))
            )
            .then(Commands.literal("sell")
                .then(Commands.argument("price", DoubleArgumentType.doubleArg(1.0))
                    .executes(ctx -> {
                        ServerPlayer p = ctx.getSource().getPlayerOrException();
                        double price = DoubleArgumentType.getDouble(ctx, "price");
                        ItemStack hand = p.getMainHandItem();
                        if (hand.isEmpty()) { ctx.getSource().sendFailure(Component.literal("§cHold an item to list it!")); return 0; }
                        AuctionData ad = AuctionData.get(p.level().getServer().overworld());
                        // The listing cap is counted per seller, and a seller at or above
                        // Config.MAX_AUCTION_LISTINGS is refused before anything changes.
                        int active = ad.getActiveAuctionCount(p.getUUID());
                        if (active >= Config.MAX_AUCTION_LISTINGS) {
                            ctx.getSource().sendFailure(Component.literal("§cYou have reached the maximum of " + Config.MAX_AUCTION_LISTINGS + " listings."));
                            return 0;
                        }
                        // The auction gets a fresh random ID and the current time. The item is a
                        // copy of the held stack, which must be made before the stack is emptied
                        // below so the listing keeps the real item and count.
                        AuctionData.Auction auction = new AuctionData.Auction(
                            UUID.randomUUID(), p.getUUID(), p.getScoreboardName(),
                            hand.copy(), price, System.currentTimeMillis());
                        ad.addAuction(auction);
                        // Emptying the hand after the listing is stored moves the item into the
                        // auction rather than duplicating it.
                        hand.setCount(0);
                        ctx.getSource().sendSuccess(() -> Component.literal(
                            "§a✅ Listed §e" + auction.item.getHoverName().getString() + " §afor §e$" + String.format("%.2f", price)
                                + "§a. Use §f/myah §ato manage listings."), false);
                        return 1;
                    }))
            )
            .then(Commands.literal("my").executes(ctx -> { AuctionMenu.openMyAuctions(ctx.getSource().getPlayerOrException()); return 1; }))
        );

        // A top-level shortcut that opens the same screen as "/ah my".
        dispatcher.register(Commands.literal("myah")
            .executes(ctx -> {
                AuctionMenu.openMyAuctions(ctx.getSource().getPlayerOrException());
                return 1;
            })
        );

        // The permission check runs per source. A player must be an op in the server's player
        // list, while a non-player source such as the console is allowed whenever a server is
        // present. give, take and set accept any amount from 0 upward. take refuses rather than
        // going negative when removeMoney fails. set and reset overwrite the balance without
        // adding a log entry. Their success messages pass true, so they are also sent to other ops
        // and the server log.
        dispatcher.register(Commands.literal("eco")
            .requires(src -> { Entity entity = src.getEntity(); if (entity instanceof ServerPlayer sp) return src.getServer().getPlayerList().isOp(new NameAndId(sp.getUUID(), sp.getScoreboardName())); return src.getServer() != null; })
            .then(Commands.literal("give").then(Commands.argument("player", EntityArgument.player()).then(Commands.argument("amount", DoubleArgumentType.doubleArg(0)).executes(context -> { ServerPlayer target = EntityArgument.getPlayer(context, "player"); double amount = DoubleArgumentType.getDouble(context, "amount"); EconomyData data = EconomyData.get(target.level().getServer().overworld()); data.addMoney(target.getUUID(), amount); data.addLog(target.getUUID(), "Admin grant", amount); context.getSource().sendSuccess(() -> Component.literal("§aGave §e$" + amount + " §ato §f" + target.getScoreboardName()), true); target.sendSystemMessage(Component.literal("§a[Admin] Received §e$" + amount)); PlayerEventHandler.updateBalanceScoreboard(target); return 1; }))))
            .then(Commands.literal("take").then(Commands.argument("player", EntityArgument.player()).then(Commands.argument("amount", DoubleArgumentType.doubleArg(0)).executes(context -> { ServerPlayer target = EntityArgument.getPlayer(context, "player"); double amount = DoubleArgumentType.getDouble(context, "amount"); EconomyData data = EconomyData.get(target.level().getServer().overworld()); if (!data.removeMoney(target.getUUID(), amount)) { context.getSource().sendFailure(Component.literal("§c" + target.getScoreboardName() + " only has §e$" + String.format("%.2f", data.getBalance(target.getUUID())))); return 0; } data.addLog(target.getUUID(), "Admin deduction", -amount); context.getSource().sendSuccess(() -> Component.literal("§cTook §e$" + amount + " §cfrom §f" + target.getScoreboardName()), true); PlayerEventHandler.updateBalanceScoreboard(target); return 1; }))))
            .then(Commands.literal("set").then(Commands.argument("player", EntityArgument.player()).then(Commands.argument("amount", DoubleArgumentType.doubleArg(0)).executes(context -> { ServerPlayer target = EntityArgument.getPlayer(context, "player"); double amount = DoubleArgumentType.getDouble(context, "amount"); EconomyData data = EconomyData.get(target.level().getServer().overworld()); data.setBalance(target.getUUID(), amount); context.getSource().sendSuccess(() -> Component.literal("§eSet §f" + target.getScoreboardName() + "§e's balance to §a$" + amount), true); PlayerEventHandler.updateBalanceScoreboard(target); return 1; })))) 
            .then(Commands.literal("reset").then(Commands.argument("player", EntityArgument.player()).executes(context -> { ServerPlayer target = EntityArgument.getPlayer(context, "player"); EconomyData data = EconomyData.get(target.level().getServer().overworld()); data.setBalance(target.getUUID(), Config.STARTING_BALANCE); context.getSource().sendSuccess(() -> Component.literal("§eReset §f" + target.getScoreboardName() + "§e's balance to §a$" + Config.STARTING_BALANCE), true); PlayerEventHandler.updateBalanceScoreboard(target); return 1; })))
            .then(Commands.literal("reload").executes(context -> {
                // The config is reloaded before the shop database, so the shop reload runs after
                // config values are refreshed.
                ConfigLoader.load();
                ShopMenu.reloadDatabase();
                context.getSource().sendSuccess(() -> Component.literal("§a[EconomyRPG] Config reloaded successfully."), true);
                return 1;
            }))
        );
    }

    /**
     * Sender-to-online-player transfer. The debit happens first, and the target is only credited
     * if removeMoney succeeded, so a failed debit moves nothing.
     */
    private static int executePay(ServerPlayer sender, ServerPlayer target, double amount, EconomyData data, CommandSourceStack source) {
        if (!data.removeMoney(sender.getUUID(), amount)) {
            source.sendFailure(Component.literal("§cInsufficient balance! You only have §e$" + String.format("%.2f", data.getBalance(sender.getUUID()))));
            return 0;
        }
        // The exact amount is credited, while the log and messages use the cent-rounded value. For
        // example, 7.126 is moved, but 712.6 rounds to 713 and 7.13 is logged.
        data.addMoney(target.getUUID(), amount);
        double rounded = Math.round(amount * 100.0) / 100.0;
        data.addLog(sender.getUUID(), "Paid " + target.getScoreboardName(), -rounded);
        data.addLog(target.getUUID(), "Received from " + sender.getScoreboardName(), rounded);
        source.sendSuccess(() -> Component.literal("§a✅ Sent §e$" + String.format("%.2f", rounded) + " §ato §f" + target.getScoreboardName()), false);
        target.sendSystemMessage(Component.literal("§a💸 Received §e$" + String.format("%.2f", rounded) + " §afrom §f" + sender.getScoreboardName()));
        // Both scoreboards are refreshed because both balances changed.
        PlayerEventHandler.updateBalanceScoreboard(sender);
        PlayerEventHandler.updateBalanceScoreboard(target);
        return 1;
    }

    /**
     * Same transfer for a target known only by UUID; the name shown comes from EconomyData's
     * stored names.
     */
    private static int executePay(ServerPlayer sender, UUID targetUUID, double amount, EconomyData data, CommandSourceStack source) {
        if (!data.removeMoney(sender.getUUID(), amount)) {
            source.sendFailure(Component.literal("§cInsufficient balance! You only have §e$" + String.format("%.2f", data.getBalance(sender.getUUID()))));
            return 0;
        }
        data.addMoney(targetUUID, amount);
        double rounded = Math.round(amount * 100.0) / 100.0;
        String targetName = data.getPlayerName(targetUUID);
        data.addLog(sender.getUUID(), "Paid " + targetName, -rounded);
        data.addLog(targetUUID, "Received from " + sender.getScoreboardName(), rounded);
        source.sendSuccess(() -> Component.literal("§a✅ Sent §e$" + String.format("%.2f", rounded) + " §ato §f" + targetName), false);
        // Looks the target up among online players. A null result means they are offline, so the
        // message and scoreboard refresh are skipped; the credit and log above already happened
        // either way.
        ServerPlayer targetOnline = sender.level().getServer().getPlayerList().getPlayer(targetUUID);
        if (targetOnline != null) {
            targetOnline.sendSystemMessage(Component.literal("§a💸 Received §e$" + String.format("%.2f", rounded) + " §afrom §f" + sender.getScoreboardName()));
            PlayerEventHandler.updateBalanceScoreboard(targetOnline);
        }
        PlayerEventHandler.updateBalanceScoreboard(sender);
        return 1;
    }

    /**
     * Resolves the sell price for an item ID.
     * Firstly check ID matching base shop item, secondly check ITEM_PRICES map.
     */
    public static double resolveSellPrice(String itemId) {
        // A shop catalogue entry always wins. If its sellPrice is 0, the ITEM_PRICES map is never
        // consulted and callers treat the item as unsellable.
        ShopMenu.ShopItem shopItem = ShopMenu.getItemById(itemId);
        if (shopItem != null) return shopItem.sellPrice;
        Double explicit = Config.ITEM_PRICES.get(itemId);
        if (explicit != null) return explicit;
        // -1 marks an item that appears in neither source; callers reject any result of 0 or
        // below.
        return -1;
    }

    /**
     * Always returns 1, so category routes report success once the shop screen has been asked to
     * open at page 0.
     */
    private static int openCategory(ServerPlayer player, String cat) {
        ShopMenu.openShopWithCategory(player, cat, 0);
        return 1;
    }
}
