// Stand-in for DataFixerUpper's MapCodec: a named field of a record, required or with a default.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

public class MapCodec<A> {
    private final String name;
    private final Codec<A> codec;
    private final A defaultValue;
    private final boolean optional;

    MapCodec(String name, Codec<A> codec, A defaultValue, boolean optional) {
        this.name = name; this.codec = codec; this.defaultValue = defaultValue; this.optional = optional;
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }

    public void encode(A value, JsonObject into) {
        // Always writes the field; DataFixerUpper's optional field leaves it out when the value
        // equals its default.
        into.add(name, codec.encode(value));
    }

    public A decode(JsonObject from) {
        JsonElement element = from.get(name);
        if (element != null) return codec.decode(element);
        if (optional) return defaultValue;
        throw new IllegalStateException("No key " + name + " in " + from);
    }
}
