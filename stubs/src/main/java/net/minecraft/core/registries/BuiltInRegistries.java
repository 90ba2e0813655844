// Stand-in for Minecraft's BuiltInRegistries: items, blocks and entity types of Minecraft 1.21.11.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>("items.txt",
            f -> new Item(f[0], f.length > 1 ? Integer.parseInt(f[1]) : 64));
    public static final Registry<Block> BLOCK = new Registry<>("blocks.txt", f -> new Block());
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>("entity_types.txt", f -> new EntityType<>());

    private BuiltInRegistries() {}
}
