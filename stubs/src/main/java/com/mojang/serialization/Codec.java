// Stand-in for Mojang DataFixerUpper's Codec, reduced to one format: Gson's JsonElement (what data packs are read from).
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

public interface Codec<A> {
    DataResult<A> decode(JsonElement json);

    DataResult<JsonElement> encode(A value);

    Codec<String> STRING = of(
            json -> json != null && json.isJsonPrimitive() && json.getAsJsonPrimitive().isString()
                    ? DataResult.success(json.getAsString()) : DataResult.error(() -> "Not a string: " + json),
            value -> DataResult.success(new JsonPrimitive(value)));

    Codec<Integer> INT = of(
            json -> isNumber(json) ? DataResult.success(json.getAsNumber().intValue()) : DataResult.error(() -> "Not a number: " + json),
            value -> DataResult.success(new JsonPrimitive(value)));

    Codec<Float> FLOAT = of(
            json -> isNumber(json) ? DataResult.success(json.getAsNumber().floatValue()) : DataResult.error(() -> "Not a number: " + json),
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

    private static boolean isNumber(JsonElement json) {
        return json != null && json.isJsonPrimitive() && json.getAsJsonPrimitive().isNumber();
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> elementCodec) {
        return of(json -> {
            if (json == null || !json.isJsonObject()) return DataResult.error(() -> "Not a map: " + json);
            Map<K, V> out = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                DataResult<K> key = keyCodec.decode(new JsonPrimitive(entry.getKey()));
                if (key.isError()) return DataResult.error(() -> "Bad key " + entry.getKey() + ": " + key.errorMessage().orElseThrow());
                DataResult<V> value = elementCodec.decode(entry.getValue());
                // Fails on the first bad entry and keeps none of the decoded ones, whereas
                // DataFixerUpper's map codec still returns the good entries as a partial result
                // beside the error.
                if (value.isError()) return DataResult.error(() -> entry.getKey() + ": " + value.errorMessage().orElseThrow());
                out.put(key.getOrThrow(), value.getOrThrow());
            }
            return DataResult.success(Collections.unmodifiableMap(out));
        }, map -> {
            JsonObject object = new JsonObject();
            for (Map.Entry<K, V> entry : map.entrySet()) {
                DataResult<JsonElement> key = keyCodec.encode(entry.getKey());
                if (key.isError()) return key;
                JsonElement keyJson = key.getOrThrow();
                if (!keyJson.isJsonPrimitive() || !keyJson.getAsJsonPrimitive().isString()) {
                    return DataResult.error(() -> "Map key is not a string: " + keyJson);
                }
                DataResult<JsonElement> value = elementCodec.encode(entry.getValue());
                if (value.isError()) return value;
                object.add(keyJson.getAsString(), value.getOrThrow());
            }
            return DataResult.success(object);
        });
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.of(object -> {
            JsonElement json = object.get(name);
            if (json == null || json.isJsonNull()) return DataResult.error(() -> "No key " + name + " in " + object);
            return decode(json).mapError(message -> name + ": " + message);
        }, (value, object) -> encode(value).map(json -> {
            object.add(name, json);
            return object;
        }));
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return MapCodec.of(object -> {
            JsonElement json = object.get(name);
            if (json == null || json.isJsonNull()) return DataResult.success(defaultValue);
            return decode(json).mapError(message -> name + ": " + message);
        }, (value, object) -> {
            if (Objects.equals(value, defaultValue)) return DataResult.success(object);
            return encode(value).map(json -> {
                object.add(name, json);
                return object;
            });
        });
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
                // Fails on the first bad element and drops those already decoded, whereas
                // DataFixerUpper's list codec keeps the good elements as a partial result beside
                // the error.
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
