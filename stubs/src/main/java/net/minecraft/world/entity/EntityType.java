// Stand-in for Minecraft's EntityType: a registry entry.
package net.minecraft.world.entity;

public class EntityType<T extends Entity> {
}
