// Stand-in for Minecraft's Holder: a registry entry held together with its key.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    /** The entry's id, e.g. `minecraft:sharpness`. */
    String getRegisteredName();

    record Reference<T>(ResourceKey<T> key, T value) implements Holder<T> {
        @Override public String getRegisteredName() { return key.identifier().toString(); }
    }
}
