/*
 * Defines an artisan worktable recipe for a dyed wood shape whose table, tools, layout and result
 * are read from the DyedWoodRecipePattern under its endpoint id. The recipe holds only that id and
 * looks the pattern up again in each accessor. A grid matches once the table, tier range and
 * positional tools pass and DyedWoodPatternMatcher finds the pattern with a dyed stamp item. The
 * crafted output then takes its identity from that stamp through DyedWoodBlocks.copyIdentity,
 * while preview methods use the default wood and dye ids.
 */
package dev.nathan.nbtcompat.recipe;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.nathan.artisanworktables.recipe.ArtisanRecipe;
import dev.nathan.artisanworktables.recipe.ArtisanRecipeInput;
import dev.nathan.artisanworktables.recipe.RecipeLimits;
import dev.nathan.artisanworktables.recipe.ToolRequirement;
import dev.nathan.artisanworktables.recipe.WeightedOutput;
import dev.nathan.nbtcompat.artisan.ArtisanCompat;
import dev.nathan.nbtcompat.block.DyedWoodBlocks;
import dev.nathan.nbtcompat.dye.DyeInfo;
import dev.nathan.nbtcompat.registry.ModDataComponents;
import dev.nathan.nbtcompat.wood.WoodInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

public class ArtisanDyedWoodShapedRecipe extends ArtisanRecipe {

    /**
     * The only state; it picks the pattern and is the sole value written by the codecs.
     */
    private final ResourceLocation endpointId;

    public ArtisanDyedWoodShapedRecipe(ResourceLocation endpointId) {
        // The superclass gets placeholders (blank table, no pattern, one empty output); the
        // overrides below derive table, tools, pattern, key, size and outputs from the pattern.
        super("", false, List.of(), Map.of(), List.of(), List.of(), Optional.empty(),
                List.of(), true, false, List.of(new WeightedOutput(ItemStack.EMPTY, 1)),
                List.of(), RecipeLimits.DEFAULT);
        this.endpointId = endpointId;
    }

    public ResourceLocation endpointId() {
        return endpointId;
    }

    private DyedWoodRecipePattern dyedPattern() {
        // Not cached: each call asks DyedWoodRecipePatterns for the pattern under endpointId.
        return DyedWoodRecipePatterns.require(endpointId);
    }

    private ArtisanSpec artisan() {
        return dyedPattern().artisan();
    }

    @Override
    public String tableType() {
        return artisan().tableId();
    }

    @Override
    public List<ToolRequirement> tools() {
        return toAwtTools(artisan().tools());
    }

    @Override
    public List<String> pattern() {
        // Gives a fixed-size list view over the pattern's rows, new on each call.
        return Arrays.asList(dyedPattern().pattern());
    }

    @Override
    public Map<Character, Ingredient> key() {
        // A fresh map from each pattern character to its display ingredient; the worktable shows
        // these, while matching uses DyedWoodPatternMatcher.
        Map<Character, Ingredient> result = new HashMap<>();
        for (var entry : dyedPattern().keys().entrySet()) {
            result.put(entry.getKey(), entry.getValue().displayIngredient());
        }
        return result;
    }

    @Override
    public int patternWidth() {
        return dyedPattern().width();
    }

    @Override
    public int patternHeight() {
        return dyedPattern().height();
    }

    @Override
    public List<WeightedOutput> outputs() {
        DyedWoodRecipePattern pattern = dyedPattern();
        ItemStack output = new ItemStack(pattern.resultItem(), pattern.resultCount());
        // Preview output with the default wood and dye ids; resolveOutput replaces them with the
        // stamp's identity.
        output.set(ModDataComponents.WOOD.get(), WoodInfo.DEFAULT_ID);
        output.set(ModDataComponents.DYE.get(), DyeInfo.DEFAULT_ID);
        return List.of(new WeightedOutput(output, 1));
    }

    @Override
    public boolean matches(ArtisanRecipeInput input, Level level) {
        ArtisanSpec spec = artisan();
        // A blank table id disables the recipe; the table type, the superclass's tier bounds and
        // the tools are checked before the grid scan.
        if (!spec.enabled()) return false;
        if (!input.tableType().equals(spec.tableId())) return false;
        if (input.tierId() < minimumTier() || input.tierId() > maximumTier()) return false;
        if (!matchesTools(input, spec)) return false;
        DyedWoodPatternMatcher.Match match = DyedWoodPatternMatcher.find(dyedPattern(), input::getGridItem, input.width(), input.height());
        // Here the match must contain a dyed stamp; a pattern hit without one does not count.
        return match != null && match.hasDyedStamp();
    }

    private static boolean matchesTools(ArtisanRecipeInput input, ArtisanSpec spec) {
        List<ArtisanToolRequirement> required = spec.tools();
        // Requirement i is tested against supplied tool i. Example: three required and two
        // supplied fails at once; surplus supplied tools are never tested.
        if (required.size() > input.tools().size()) return false;
        for (int i = 0; i < required.size(); i++) {
            ItemStack tool = i < input.tools().size() ? input.tools().get(i) : ItemStack.EMPTY;
            if (!required.get(i).ingredient().test(tool)) return false;
        }
        return true;
    }

    private static List<ToolRequirement> toAwtTools(List<ArtisanToolRequirement> tools) {
        // Maps each requirement onto the worktable library's ToolRequirement with the same
        // ingredient and damage.
        return tools.stream().map(tool -> new ToolRequirement(tool.ingredient(), tool.damage())).toList();
    }

    @Override
    public ItemStack resolveOutput(ArtisanRecipeInput input, RandomSource random, HolderLookup.Provider registries) {
        // Rescans the grid rather than trusting matches, returning an empty stack if no stamped
        // match is present now.
        DyedWoodPatternMatcher.Match match = DyedWoodPatternMatcher.find(dyedPattern(), input::getGridItem, input.width(), input.height());
        if (match == null || !match.hasDyedStamp()) return ItemStack.EMPTY;
        DyedWoodRecipePattern pattern = dyedPattern();
        ItemStack result = new ItemStack(pattern.resultItem(), pattern.resultCount());
        // Unlike the dyed planks recipe, no separate wood and dye ids are set; the result's
        // identity is copied from the matched stamp stack.
        DyedWoodBlocks.copyIdentity(match.dyedStamp(), result);
        return result;
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        DyedWoodRecipePattern pattern = dyedPattern();
        // Any grid at least as wide and tall as the pattern passes: a 3x3 pattern fits 3x3 or 4x5,
        // not 2x3.
        return width >= pattern.width() && height >= pattern.height();
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        DyedWoodRecipePattern pattern = dyedPattern();
        ItemStack stack = new ItemStack(pattern.resultItem(), pattern.resultCount());
        stack.set(ModDataComponents.WOOD.get(), WoodInfo.DEFAULT_ID);
        stack.set(ModDataComponents.DYE.get(), DyeInfo.DEFAULT_ID);
        return stack;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        return dyedPattern().displayIngredients();
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ArtisanCompat.ARTISAN_DYED_WOOD_SHAPED.get();
    }

    public static class Serializer implements RecipeSerializer<ArtisanDyedWoodShapedRecipe> {
        /**
         * "endpoint" is required here with no default, so a recipe JSON without it fails to
         * decode.
         */
        public static final MapCodec<ArtisanDyedWoodShapedRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                ResourceLocation.CODEC.fieldOf("endpoint").forGetter(ArtisanDyedWoodShapedRecipe::endpointId)
        ).apply(instance, ArtisanDyedWoodShapedRecipe::new));

        /**
         * Sends only the endpoint id, so the receiver needs a matching pattern registered under
         * that id.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ArtisanDyedWoodShapedRecipe> STREAM_CODEC = StreamCodec.of(
                (buf, recipe) -> buf.writeResourceLocation(recipe.endpointId()),
                buf -> new ArtisanDyedWoodShapedRecipe(buf.readResourceLocation())
        );

        @Override
        public MapCodec<ArtisanDyedWoodShapedRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, ArtisanDyedWoodShapedRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
