/*
 * Mod entry point that wires server lifecycle, command setup and, on clients only, the menu key.
 * The constructor subscribes this instance to the game event bus, so its @SubscribeEvent methods
 * load config and start the AntiCheat cleanup when a server starts, shut AntiCheat down when it
 * stops, and register commands. Client listeners are added only in the client distribution,
 * keeping client-only classes away from dedicated servers. Pressing the menu key runs the /menu
 * command, which this class registers and which opens the same main menu as /openmenu.
 */
package com.ts48.economyrpg;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

@Mod("economyrpg")
public class ModMain {

    public ModMain(IEventBus modEventBus) {
        // Registers the instance rather than the class, so the non-static @SubscribeEvent methods
        // below receive events.
        NeoForge.EVENT_BUS.register(this);

        // client init
        if (FMLEnvironment.getDist() == Dist.CLIENT) {
            // Key mappings go on the mod bus and the tick listener goes on the game bus, matching
            // where each event is posted.
            modEventBus.addListener(this::onRegisterKeyMappings);
            NeoForge.EVENT_BUS.addListener(this::onClientTick);
        }
    }

    // keybind mapping (client)
    private void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        KeybindHandler.register(event);
    }

    // keybind M opens the main menu (client)
    private void onClientTick(ClientTickEvent.Post event) {
        // consumeClick returns true once per queued press, so the loop sends one /menu per press,
        // including several presses within a single tick.
        while (KeybindHandler.OPEN_MENU_KEY.consumeClick()) {
            // Going through a server command means the menu is opened server side, by the menu
            // command registered below.
            Minecraft.getInstance().player.connection.sendCommand("menu");
        }
    }

    // config load and anticheat cleanup task
    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        // Config is loaded before the cleanup task starts, on every server start, including each
        // single-player world load.
        ConfigLoader.load();
        AntiCheat.startCleanupTask();
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        AntiCheat.shutdown();
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // EconomyCommands registers first; the commands below are added to the same dispatcher
        // afterwards.
        EconomyCommands.register(event.getDispatcher());

        // /ehelp and /help both show the help text; errors registering /help are ignored
        event.getDispatcher().register(Commands.literal("ehelp").executes(ctx -> {
            // getPlayerOrException throws when the source is not a player, such as the console, so
            // Brigadier reports a failure instead of running sendHelp; returning 1 reports one
            // success.
            ServerPlayer p = ctx.getSource().getPlayerOrException();
            sendHelp(p); return 1;
        }));

        // Any exception from registering /help is swallowed so the commands after it still get
        // registered; /ehelp above stays available either way.
        try { 
            event.getDispatcher().register(Commands.literal("help").executes(ctx -> {
                ServerPlayer p = ctx.getSource().getPlayerOrException();
                sendHelp(p); return 1;
            }));
        } catch (Exception e) {}

        // /openmenu
        event.getDispatcher().register(Commands.literal("openmenu").executes(ctx -> {
            MenuHandler.openMainMenu(ctx.getSource().getPlayerOrException());
            return 1;
        }));

        // /openmenu alias
        event.getDispatcher().register(Commands.literal("menu").executes(ctx -> {
            MenuHandler.openMainMenu(ctx.getSource().getPlayerOrException());
            return 1;
        }));

        // /jobmenu
        event.getDispatcher().register(Commands.literal("jobmenu").executes(ctx -> {
            MenuHandler.openJobMenu(ctx.getSource().getPlayerOrException());
            return 1;
        }));

        // ops only
        event.getDispatcher().register(Commands.literal("ecoadmin")
                .requires(src -> {
                    // Only player sources pass, and only if the player list marks them as
                    // operator; the console and command blocks have no player entity and are
                    // refused, and Brigadier hides the command from anyone failing this check.
                    Entity entity = src.getEntity();
                    if (entity instanceof ServerPlayer sp) {
                        return src.getServer().getPlayerList().isOp(new NameAndId(sp.getUUID(), sp.getScoreboardName()));
                    }
                    return false;
                })
                .executes(ctx -> {
                    // Opens AdminPanelMenu rather than MenuHandler; executes runs only after the
                    // requires check above has passed.
                    AdminPanelMenu.openMainMenu(ctx.getSource().getPlayerOrException());
                    return 1;
                }));
    }

    /**
     * Sends fixed text line by line to one player; the admin section comes last and is shown to
     * everyone, whether or not the player is an operator.
     */
    private static void sendHelp(ServerPlayer player) {
        player.sendSystemMessage(Component.literal("\u00a76\u00a7l\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
        player.sendSystemMessage(Component.literal("§6§l║       §e§lEconomyRPG Commands         §6§l║"));
        player.sendSystemMessage(Component.literal("\u00a76\u00a7l\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
        
        // The cooldown and guard figures in these lines are literal text, not read from any
        // setting.
        player.sendSystemMessage(Component.literal("§e/balance §f(/bal) §7— Check your balance"));
        player.sendSystemMessage(Component.literal("§e/pay <player> <amount> §7— Send money"));
        player.sendSystemMessage(Component.literal("§e/payoffline <player> <amount> §7— Send money offline"));
        player.sendSystemMessage(Component.literal("§e/baltop §7— Top 10 richest players"));
        
        player.sendSystemMessage(Component.literal("§6§l— Jobs —"));
        player.sendSystemMessage(Component.literal("§e/job §7— View current job"));
        player.sendSystemMessage(Component.literal("§e/setjob <job> §7— Change job (command)"));
        player.sendSystemMessage(Component.literal("§e/jobmenu §7— Change job (GUI)"));
        // The job names listed here are literal text as well.
        player.sendSystemMessage(Component.literal("§7  Jobs: Miner, Lumberjack, Farmer, Hunter, Builder"));
        
        player.sendSystemMessage(Component.literal("§6§l— Shop —"));
        player.sendSystemMessage(Component.literal("§e/shop §7— Browse shop categories (GUI)"));
        player.sendSystemMessage(Component.literal("§e/shop search <item> §7— Search shop"));
        player.sendSystemMessage(Component.literal("§e/sell hand §7— Sell held item §c(3s cooldown)"));
        player.sendSystemMessage(Component.literal("§e/sell all §7— Sell all sellable items §c(3s cooldown)"));
        
        player.sendSystemMessage(Component.literal("§6§l— Auction House —"));
        player.sendSystemMessage(Component.literal("§e/ah §7— Open auction house (GUI)"));
        player.sendSystemMessage(Component.literal("§e/ah sell <price> §7— List held item"));
        player.sendSystemMessage(Component.literal("§e/ah search <keyword> §7— Search auctions"));
        player.sendSystemMessage(Component.literal("§e/myah §f(/ah my) §7— Manage your listings"));
        
        player.sendSystemMessage(Component.literal("§6§l— GUI —"));
        player.sendSystemMessage(Component.literal("§e/openmenu §f(/menu) §7— Main menu"));
        
        player.sendSystemMessage(Component.literal("§6§l— AntiCheat —"));
        player.sendSystemMessage(Component.literal("§7Sell cooldown: §e3s §7| PvP farm guard: §e10s/pair"));
        player.sendSystemMessage(Component.literal("§7💰 Your balance is always on the right sidebar!"));
        
        player.sendSystemMessage(Component.literal("\u00a76\u00a7l\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));

        player.sendSystemMessage(Component.literal("§6§l— Admin —"));
        player.sendSystemMessage(Component.literal("§e/ecoadmin §7— Open admin config panel (OP only)"));
    }
}
