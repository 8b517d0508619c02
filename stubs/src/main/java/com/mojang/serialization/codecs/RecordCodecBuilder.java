// Stand-in for Mojang DataFixerUpper's RecordCodecBuilder: one field of a record (its getter and map codec), grouped into record codecs.
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.datafixers.Products;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, codec);
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> built = builder.apply(new Instance<>());
        return built.codec;
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        return mapCodec(builder).codec();
    }

    public static final class Instance<O> {
        private Instance() {
        }

        /**
         * Groups only one to five fields here; DataFixerUpper's Instance groups up to sixteen.
         */
        public <T1> Products.P1<O, T1> group(RecordCodecBuilder<O, T1> t1) {
            return new Products.P1<>(t1);
        }

        public <T1, T2> Products.P2<O, T1, T2> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2) {
            return new Products.P2<>(t1, t2);
        }

        public <T1, T2, T3> Products.P3<O, T1, T2, T3> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2,
                RecordCodecBuilder<O, T3> t3) {
            return new Products.P3<>(t1, t2, t3);
        }

        public <T1, T2, T3, T4> Products.P4<O, T1, T2, T3, T4> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2,
                RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4) {
            return new Products.P4<>(t1, t2, t3, t4);
        }

        public <T1, T2, T3, T4, T5> Products.P5<O, T1, T2, T3, T4, T5> group(RecordCodecBuilder<O, T1> t1, RecordCodecBuilder<O, T2> t2,
                RecordCodecBuilder<O, T3> t3, RecordCodecBuilder<O, T4> t4, RecordCodecBuilder<O, T5> t5) {
            return new Products.P5<>(t1, t2, t3, t4, t5);
        }

        // Joins the fields into one record codec: decoding reads every field in order and builds the record from their
        // values; encoding writes each field from its getter.
        public RecordCodecBuilder<O, O> combine(List<RecordCodecBuilder<O, ?>> fields, Function<List<Object>, O> factory) {
            List<RecordCodecBuilder<O, ?>> copy = List.copyOf(fields);
            return new RecordCodecBuilder<>(Function.identity(), MapCodec.of(object -> {
                List<Object> values = new ArrayList<>(copy.size());
                for (RecordCodecBuilder<O, ?> field : copy) {
                    DataResult<?> value = field.codec.decode(object);
                    // Stops at the first failing field and reports only its message, whereas
                    // DataFixerUpper's record codecs decode every field and join the messages of
                    // all that fail.
                    if (value.isError()) return DataResult.error(() -> value.errorMessage().orElseThrow());
                    values.add(value.getOrThrow());
                }
                return DataResult.success(factory.apply(values));
            }, (record, object) -> {
                for (RecordCodecBuilder<O, ?> field : copy) {
                    DataResult<JsonObject> written = encodeField(field, record, object);
                    if (written.isError()) return written;
                }
                return DataResult.success(object);
            }));
        }

        private static <O, F> DataResult<JsonObject> encodeField(RecordCodecBuilder<O, F> field, O record, JsonObject object) {
            return field.codec.encode(field.getter.apply(record), object);
        }
    }
}
