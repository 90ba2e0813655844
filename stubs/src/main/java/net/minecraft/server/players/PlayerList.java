// Stand-in for Minecraft's PlayerList: the online players and the operators.
package net.minecraft.server.players;

import net.minecraft.server.level.ServerPlayer;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PlayerList {
    private final Map<UUID, ServerPlayer> players = new LinkedHashMap<>();
    private final Set<UUID> ops = new HashSet<>();

    public ServerPlayer getPlayer(UUID uuid) { return players.get(uuid); }

    public ServerPlayer getPlayerByName(String name) {
        return players.values().stream().filter(p -> p.getScoreboardName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public boolean isOp(NameAndId player) { return ops.contains(player.id()); }
    /**
     * Only records the UUID; Minecraft's op also writes an ops-list entry with a permission level.
     */
    public void op(NameAndId player) { ops.add(player.id()); }
    public void add(ServerPlayer player) { players.put(player.getUUID(), player); }
    public void remove(ServerPlayer player) { players.remove(player.getUUID()); }
}
