// Stand-in for Minecraft's LivingEntity: a mob or a player.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

import java.util.UUID;

public class LivingEntity extends Entity {
    public LivingEntity(EntityType<?> type, UUID uuid, Level level) { super(type, uuid, level); }
}
