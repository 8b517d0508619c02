// Stand-in for Minecraft's Ingredient (with NeoForge's custom ingredients): a test for items, listed or by tag.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.common.crafting.ICustomIngredient;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of());
    public static final Codec<Ingredient> CODEC = codec(true);
    public static final Codec<Ingredient> CODEC_NONEMPTY = codec(false);
    // Sends the items the ingredient currently stands for; the receiving side gets a plain item list.
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = StreamCodec.of((buffer, ingredient) -> {
        ItemStack[] items = ingredient.getItems();
        buffer.writeVarInt(items.length);
        // Only each item's id is written, so stack counts and components are dropped, where the
        // game sends the full stacks.
        for (ItemStack stack : items) buffer.writeResourceLocation(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }, buffer -> {
        int size = buffer.readVarInt();
        List<ItemStack> stacks = new ArrayList<>(size);
        for (int i = 0; i < size; i++) stacks.add(new ItemStack(BuiltInRegistries.ITEM.get(buffer.readResourceLocation())));
        return of(stacks.toArray(new ItemStack[0]));
    });

    private final List<Value> values;
    private final ICustomIngredient customIngredient;

    private Ingredient(List<Value> values) {
        this.values = List.copyOf(values);
        this.customIngredient = null;
    }

    public Ingredient(ICustomIngredient customIngredient) {
        this.values = List.of();
        this.customIngredient = customIngredient;
    }

    public static Ingredient of(ItemLike... items) {
        return of(Arrays.stream(items).map(ItemStack::new).toArray(ItemStack[]::new));
    }

    public static Ingredient of(ItemStack... stacks) {
        List<Value> values = new ArrayList<>();
        for (ItemStack stack : stacks) {
            if (!stack.isEmpty()) values.add(new ItemValue(stack));
        }
        return values.isEmpty() ? EMPTY : new Ingredient(values);
    }

    public static Ingredient of(TagKey<Item> tag) {
        return new Ingredient(List.of(new TagValue(tag)));
    }

    public ItemStack[] getItems() {
        if (customIngredient != null) return customIngredient.getItems().toArray(ItemStack[]::new);
        return values.stream().flatMap(Value::items).toArray(ItemStack[]::new);
    }

    @Override
    public boolean test(ItemStack stack) {
        if (stack == null) return false;
        if (customIngredient != null) return customIngredient.test(stack);
        if (values.isEmpty()) return stack.isEmpty();
        for (Value value : values) {
            if (value.test(stack)) return true;
        }
        return false;
    }

    public boolean isEmpty() {
        return customIngredient == null && values.isEmpty();
    }

    @Override
    public String toString() {
        return customIngredient != null ? "Ingredient{" + customIngredient + "}" : "Ingredient" + values;
    }

    private static Codec<Ingredient> codec(boolean allowEmpty) {
        return Codec.of(json -> {
            if (json == null || !json.isJsonArray()) return decodeValue(json).map(value -> new Ingredient(List.of(value)));
            List<Value> values = new ArrayList<>();
            for (JsonElement element : json.getAsJsonArray()) {
                DataResult<Value> value = decodeValue(element);
                if (value.isError()) return DataResult.error(() -> value.errorMessage().orElseThrow());
                values.add(value.getOrThrow());
            }
            if (values.isEmpty() && !allowEmpty) return DataResult.error(() -> "Item array cannot be empty, at least one item must be defined");
            return DataResult.success(values.isEmpty() ? EMPTY : new Ingredient(values));
        }, ingredient -> {
            List<JsonObject> entries = new ArrayList<>();
            // A custom ingredient is written out as the items it lists at that moment, so reading
            // it back gives plain item entries, where NeoForge writes it in its own form under its
            // type.
            if (ingredient.customIngredient != null) {
                for (ItemStack stack : ingredient.getItems()) entries.add(new ItemValue(stack).toJson());
            } else {
                for (Value value : ingredient.values) entries.add(value.toJson());
            }
            if (entries.isEmpty() && !allowEmpty) return DataResult.error(() -> "Item array cannot be empty, at least one item must be defined");
            if (entries.size() == 1) return DataResult.success(entries.getFirst());
            JsonArray array = new JsonArray();
            entries.forEach(array::add);
            return DataResult.success(array);
        });
    }

    private static DataResult<Value> decodeValue(JsonElement json) {
        if (json == null || !json.isJsonObject()) return DataResult.error(() -> "Not an ingredient entry: " + json);
        JsonObject object = json.getAsJsonObject();
        boolean hasItem = object.has("item");
        boolean hasTag = object.has("tag");
        if (hasItem && hasTag) return DataResult.error(() -> "An ingredient entry is either a tag or an item, not both: " + json);
        if (hasItem) {
            return BuiltInRegistries.ITEM.byNameCodec().decode(object.get("item"))
                    .mapError(message -> "item: " + message)
                    .flatMap(item -> item == Items.AIR
                            ? DataResult.error(() -> "Item must not be minecraft:air")
                            : DataResult.success(new ItemValue(new ItemStack(item))));
        }
        if (hasTag) {
            return ResourceLocation.CODEC.decode(object.get("tag"))
                    .mapError(message -> "tag: " + message)
                    .map(id -> new TagValue(TagKey.create(Registries.ITEM, id)));
        }
        // An entry that names a custom ingredient type instead of an item or tag fails here, where
        // NeoForge decodes it with that type's codec.
        return DataResult.error(() -> "An ingredient entry needs either a tag or an item: " + json);
    }

    private sealed interface Value permits ItemValue, TagValue {
        Stream<ItemStack> items();

        boolean test(ItemStack stack);

        JsonObject toJson();
    }

    private record ItemValue(ItemStack item) implements Value {
        @Override
        public Stream<ItemStack> items() {
            return Stream.of(item);
        }

        @Override
        public boolean test(ItemStack stack) {
            return stack.is(item.getItem());
        }

        @Override
        public JsonObject toJson() {
            JsonObject object = new JsonObject();
            object.add("item", new JsonPrimitive(BuiltInRegistries.ITEM.getKey(item.getItem()).toString()));
            return object;
        }
    }

    private record TagValue(TagKey<Item> tag) implements Value {
        // The tag's members are looked up when asked for, so tags bound after the ingredient was made are seen.
        @Override
        public Stream<ItemStack> items() {
            List<ItemStack> stacks = new ArrayList<>();
            for (Item item : BuiltInRegistries.ITEM) {
                ItemStack stack = new ItemStack(item);
                if (!stack.isEmpty() && stack.is(tag)) stacks.add(stack);
            }
            return stacks.stream();
        }

        @Override
        public boolean test(ItemStack stack) {
            return stack.is(tag);
        }

        @Override
        public JsonObject toJson() {
            JsonObject object = new JsonObject();
            object.add("tag", new JsonPrimitive(tag.location().toString()));
            return object;
        }
    }
}
