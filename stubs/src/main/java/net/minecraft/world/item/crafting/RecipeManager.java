// Stand-in for Minecraft's RecipeManager: the loaded recipes, by id and by recipe type.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.mojang.serialization.DataResult;
import dev.latvian.mods.kubejs.core.RecipeManagerKJS;
import dev.latvian.mods.kubejs.recipe.RecipesKubeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RecipeManager implements RecipeManagerKJS {
    private static final Logger LOGGER = LogManager.getLogger();

    private final HolderLookup.Provider registries;
    private Map<RecipeType<?>, List<RecipeHolder<?>>> byType = Map.of();
    private Map<ResourceLocation, RecipeHolder<?>> byName = Map.of();

    public RecipeManager(HolderLookup.Provider registries) {
        this.registries = registries;
    }

    // The reload step: each recipe JSON (by its id) is decoded by the serializer its "type" names; recipes that fail are
    // logged and left out, and the rest replace the recipes held so far. KubeJS (mixed in here) sees the JSONs first.
    public void apply(Map<ResourceLocation, JsonElement> recipes, ResourceManager resourceManager, ProfilerFiller profiler) {
        new RecipesKubeEvent().post(this, recipes);
        List<RecipeHolder<?>> loaded = new ArrayList<>();
        for (Map.Entry<ResourceLocation, JsonElement> entry : recipes.entrySet()) {
            ResourceLocation id = entry.getKey();
            // No load conditions are checked before decoding, so a recipe that NeoForge would skip
            // for failing conditions is loaded here if it decodes.
            DataResult<Recipe<?>> recipe = decode(entry.getValue());
            if (recipe.isError()) {
                LOGGER.error("Parsing error loading recipe {}: {}", id, recipe.errorMessage().orElseThrow());
                continue;
            }
            loaded.add(new RecipeHolder<>(id, recipe.getOrThrow()));
        }
        replaceRecipes(loaded);
        LOGGER.info("Loaded {} recipes", byName.size());
    }

    private static DataResult<Recipe<?>> decode(JsonElement json) {
        if (json == null || !json.isJsonObject()) return DataResult.error(() -> "Not a JSON object: " + json);
        JsonElement type = json.getAsJsonObject().get("type");
        if (type == null) return DataResult.error(() -> "No key type in " + json);
        return BuiltInRegistries.RECIPE_SERIALIZER.byNameCodec().decode(type)
                .mapError(message -> "type: " + message)
                .flatMap(serializer -> serializer.codec().decode(json.getAsJsonObject()).map(recipe -> (Recipe<?>) recipe));
    }

    public void replaceRecipes(Iterable<RecipeHolder<?>> recipes) {
        Map<RecipeType<?>, List<RecipeHolder<?>>> types = new LinkedHashMap<>();
        Map<ResourceLocation, RecipeHolder<?>> names = new LinkedHashMap<>();
        for (RecipeHolder<?> holder : recipes) {
            if (names.putIfAbsent(holder.id(), holder) != null) throw new IllegalStateException("Duplicate recipe ignored with ID " + holder.id());
            types.computeIfAbsent(holder.value().getType(), type -> new ArrayList<>()).add(holder);
        }
        types.replaceAll((type, list) -> List.copyOf(list));
        this.byType = types;
        this.byName = names;
    }

    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        if (input.isEmpty()) return Optional.empty();
        for (RecipeHolder<T> holder : getAllRecipesFor(type)) {
            if (holder.value().matches(input, level)) return Optional.of(holder);
        }
        return Optional.empty();
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        return (List<RecipeHolder<T>>) (List<?>) byType.getOrDefault(type, List.of());
    }

    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) {
        return Optional.ofNullable(byName.get(id));
    }

    public Collection<RecipeHolder<?>> getRecipes() {
        return Collections.unmodifiableCollection(byName.values());
    }
}
