// Stand-in for Mojang DataFixerUpper's MapCodec: reads a value from the fields of a JSON object and writes it into one.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Unlike DataFixerUpper's MapCodec, which reads and writes through DynamicOps for any data format,
 * this stub only reads and writes fields of a Gson JsonObject.
 */
public abstract class MapCodec<A> {
    public abstract DataResult<A> decode(JsonObject object);

    public abstract DataResult<JsonObject> encode(A value, JsonObject prefix);

    public static <A> MapCodec<A> of(Function<JsonObject, DataResult<A>> decoder,
            BiFunction<A, JsonObject, DataResult<JsonObject>> encoder) {
        return new MapCodec<>() {
            @Override
            public DataResult<A> decode(JsonObject object) {
                return decoder.apply(object);
            }

            @Override
            public DataResult<JsonObject> encode(A value, JsonObject prefix) {
                return encoder.apply(value, prefix);
            }
        };
    }

    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return of(object -> DataResult.success(value.get()), (ignored, object) -> DataResult.success(object));
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    public Codec<A> codec() {
        return Codec.of(
                json -> json != null && json.isJsonObject() ? decode(json.getAsJsonObject()) : DataResult.error(() -> "Not a map: " + json),
                value -> encode(value, new JsonObject()).map(object -> (JsonElement) object));
    }
}
