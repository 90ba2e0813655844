// Stand-in for Minecraft's ContainerLevelAccess: where a block menu sits (NULL for none).
package net.minecraft.world.inventory;

public interface ContainerLevelAccess {
    ContainerLevelAccess NULL = new ContainerLevelAccess() { };
}
