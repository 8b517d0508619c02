// Stand-in for Artisan Worktables' ArtisanRecipe: a worktable recipe for one table type and tier range, with tools.
package dev.nathan.artisanworktables.recipe;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;

public abstract class ArtisanRecipe implements Recipe<ArtisanRecipeInput> {
    private static final RecipeType<ArtisanRecipe> TYPE =
            RecipeType.simple(ResourceLocation.fromNamespaceAndPath("artisanworktables", "artisan"));

    private final String tableType;
    private final List<String> pattern;
    private final Map<Character, Ingredient> key;
    private final List<ToolRequirement> tools;
    private final List<WeightedOutput> outputs;
    private final RecipeLimits limits;

    // The shapeless ingredients, fluid, secondary ingredients and their flags and the extra outputs are taken as the
    // table's recipes carry them; nothing here reads them.
    protected ArtisanRecipe(String tableType, boolean shapeless, List<String> pattern, Map<Character, Ingredient> key,
                            List<Ingredient> ingredients, List<ToolRequirement> tools, Optional<Ingredient> fluid,
                            List<Ingredient> secondaryIngredients, boolean mirrored, boolean consumeSecondary,
                            List<WeightedOutput> outputs, List<WeightedOutput> extraOutputs, RecipeLimits limits) {
        this.tableType = tableType;
        this.pattern = List.copyOf(pattern);
        this.key = Map.copyOf(key);
        this.tools = List.copyOf(tools);
        this.outputs = List.copyOf(outputs);
        this.limits = limits;
    }

    public String tableType() {
        return tableType;
    }

    public List<ToolRequirement> tools() {
        return tools;
    }

    public List<String> pattern() {
        return pattern;
    }

    public Map<Character, Ingredient> key() {
        return key;
    }

    public int patternWidth() {
        return pattern.stream().mapToInt(String::length).max().orElse(0);
    }

    public int patternHeight() {
        return pattern.size();
    }

    public List<WeightedOutput> outputs() {
        return outputs;
    }

    public int minimumTier() {
        return limits.minimumTier();
    }

    public int maximumTier() {
        return limits.maximumTier();
    }

    /** The stack the table hands out for this grid. */
    public abstract ItemStack resolveOutput(ArtisanRecipeInput input, RandomSource random, HolderLookup.Provider registries);

    @Override
    public ItemStack assemble(ArtisanRecipeInput input, HolderLookup.Provider registries) {
        return resolveOutput(input, RandomSource.create(), registries);
    }

    @Override
    public RecipeType<?> getType() {
        return TYPE;
    }
}
