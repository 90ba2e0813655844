// Stand-in for DataFixerUpper's RecordCodecBuilder: a record codec built from its fields' getters and a constructor.
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.function.Function;

public class RecordCodecBuilder<O, F> {
    private final MapCodec<F> field;
    private final Function<O, F> getter;
    private final List<RecordCodecBuilder<O, ?>> fields;
    private final Function<Object[], O> constructor;

    public RecordCodecBuilder(MapCodec<F> field, Function<O, F> getter) {
        this(field, getter, null, null);
    }

    private RecordCodecBuilder(MapCodec<F> field, Function<O, F> getter,
                               List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> constructor) {
        this.field = field;
        this.getter = getter;
        this.fields = fields;
        this.constructor = constructor;
    }

    public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> record = builder.apply(new Instance<>());
        return Codec.of(value -> {
            JsonObject object = new JsonObject();
            record.fields.forEach(f -> f.encodeField(value, object));
            return object;
        }, json -> {
            JsonObject object = json.getAsJsonObject();
            return record.constructor.apply(record.fields.stream().map(f -> f.field.decode(object)).toArray());
        });
    }

    private void encodeField(O value, JsonObject into) {
        field.encode(getter.apply(value), into);
    }

    public interface F3<A, B, C, R> { R apply(A a, B b, C c); }
    public interface F6<A, B, C, D, E, G, R> { R apply(A a, B b, C c, D d, E e, G g); }
    public interface F7<A, B, C, D, E, G, H, R> { R apply(A a, B b, C c, D d, E e, G g, H h); }

    @SuppressWarnings("unchecked")
    public static class Instance<O> {
        /**
         * Only groups of three, six or seven fields exist here; DataFixerUpper's Instance offers
         * group for one up to sixteen fields.
         */
        public <A, B, C> P<O, F3<A, B, C, O>> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c) {
            return new P<>(List.of(a, b, c), f -> v -> f.apply((A) v[0], (B) v[1], (C) v[2]));
        }

        public <A, B, C, D, E, G> P<O, F6<A, B, C, D, E, G, O>> group(
                RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c,
                RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e, RecordCodecBuilder<O, G> g) {
            return new P<>(List.of(a, b, c, d, e, g), f -> v -> f.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4], (G) v[5]));
        }

        public <A, B, C, D, E, G, H> P<O, F7<A, B, C, D, E, G, H, O>> group(
                RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c,
                RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e, RecordCodecBuilder<O, G> g,
                RecordCodecBuilder<O, H> h) {
            return new P<>(List.of(a, b, c, d, e, g, h),
                    f -> v -> f.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4], (G) v[5], (H) v[6]));
        }
    }

    /** The grouped fields, waiting for the constructor. */
    public static class P<O, FN> {
        private final List<RecordCodecBuilder<O, ?>> fields;
        private final Function<FN, Function<Object[], O>> spread;

        P(List<RecordCodecBuilder<O, ?>> fields, Function<FN, Function<Object[], O>> spread) {
            this.fields = fields;
            this.spread = spread;
        }

        public RecordCodecBuilder<O, O> apply(Instance<O> instance, FN constructor) {
            return new RecordCodecBuilder<>(null, null, fields, spread.apply(constructor));
        }
    }
}
