// Stand-in for Minecraft's Entity: a UUID, a type and the level it is in.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

import java.util.UUID;

public class Entity {
    private final EntityType<?> type;
    private final UUID uuid;
    private final Level level;

    public Entity(EntityType<?> type, UUID uuid, Level level) {
        this.type = type;
        this.uuid = uuid;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }
    public UUID getUUID() { return uuid; }
    public Level level() { return level; }
    public String getScoreboardName() { return uuid.toString(); }
}
