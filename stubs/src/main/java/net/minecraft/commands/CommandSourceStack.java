// Stand-in for Minecraft's CommandSourceStack: who runs a command (a player, or the console with no entity).
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import java.util.function.Supplier;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) { sendFailure(message.get()); }

    public void sendFailure(Component message) {
        server.tell(player == null ? "server" : player.getScoreboardName(), message.getString());
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public Entity getEntity() { return player; }
    public MinecraftServer getServer() { return server; }
}
