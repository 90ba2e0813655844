// Stand-in for Minecraft's Registry: the ids of one kind of game object, read from the game's id list.
package net.minecraft.core;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

public class Registry<T> implements Iterable<T> {
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new IdentityHashMap<>();

    /** Each line of the resource is an id path, then optional fields handed to the factory. */
    public Registry(String resource, Function<String[], T> factory) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                Registry.class.getResourceAsStream("/" + resource), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.isBlank()) continue;
                String[] fields = line.trim().split(" ");
                T value = factory.apply(fields);
                Identifier id = Identifier.withDefaultNamespace(fields[0]);
                byId.put(id, value);
                byValue.put(value, id);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + resource, e);
        }
    }

    public Identifier getKey(T value) { return byValue.get(value); }
    public Optional<T> getOptional(Identifier id) { return Optional.ofNullable(byId.get(id)); }
    public T getValue(Identifier id) { return byId.get(id); }

    public Holder.Reference<T> getOrThrow(ResourceKey<T> key) {
        T value = byId.get(key.identifier());
        if (value == null) throw new IllegalStateException("Missing element " + key);
        return new Holder.Reference<>(key, value);
    }

    @Override public Iterator<T> iterator() { return byId.values().iterator(); }
}
