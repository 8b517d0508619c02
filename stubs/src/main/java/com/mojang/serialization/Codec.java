// Stand-in for Mojang DataFixerUpper's Codec, reduced to one format: Gson's JsonElement (what data packs are read from).
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public interface Codec<A> {
    DataResult<A> decode(JsonElement json);

    DataResult<JsonElement> encode(A value);

    Codec<String> STRING = of(
            json -> json != null && json.isJsonPrimitive() && json.getAsJsonPrimitive().isString()
                    ? DataResult.success(json.getAsString()) : DataResult.error(() -> "Not a string: " + json),
            value -> DataResult.success(new JsonPrimitive(value)));

    static <A> Codec<A> of(Function<JsonElement, DataResult<A>> decoder, Function<A, DataResult<JsonElement>> encoder) {
        return new Codec<>() {
            @Override
            public DataResult<A> decode(JsonElement json) {
                return decoder.apply(json);
            }

            @Override
            public DataResult<JsonElement> encode(A value) {
                return encoder.apply(value);
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of(json -> decode(json).map(to), value -> encode(from.apply(value)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, DataResult<S>> to, Function<? super S, ? extends A> from) {
        return of(json -> decode(json).flatMap(to), value -> encode(from.apply(value)));
    }

    default Codec<List<A>> listOf() {
        return of(json -> {
            if (json == null || !json.isJsonArray()) return DataResult.error(() -> "Not a list: " + json);
            List<A> out = new ArrayList<>();
            for (JsonElement element : json.getAsJsonArray()) {
                DataResult<A> one = decode(element);
                if (one.isError()) return DataResult.error(() -> one.errorMessage().orElseThrow());
                out.add(one.getOrThrow());
            }
            return DataResult.success(List.copyOf(out));
        }, values -> {
            JsonArray array = new JsonArray();
            for (A value : values) {
                DataResult<JsonElement> one = encode(value);
                if (one.isError()) return one;
                array.add(one.getOrThrow());
            }
            return DataResult.success(array);
        });
    }
}
