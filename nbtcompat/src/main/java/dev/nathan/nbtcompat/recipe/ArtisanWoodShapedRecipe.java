/*
 * An Artisan Worktables recipe whose only stored state is an endpoint id. Each override looks up
 * the registered wood pattern for that id through WoodRecipePatterns.require and takes its answer
 * from that pattern, so the table type, tools, grid, keys and result item are not read from the
 * superclass arguments. Matching checks the pattern's artisan spec (enabled flag, table id, tier
 * range and tool slots) and then runs WoodPatternMatcher over the grid. resolveOutput runs the
 * matcher again to learn which wood filled the pattern and stamps that wood onto the result. It
 * also adds a chipped kind, and for the bookshelf endpoint a dye. The serializer writes only the
 * endpoint id, in both the JSON and the network form.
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
import dev.nathan.nbtcompat.registry.ModDataComponents;
import dev.nathan.nbtcompat.wood.ChippedPlanksKinds;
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

/**
 * AWT recipe that looks up its registered shaped wood pattern by endpoint id at match/craft time.
 */
public class ArtisanWoodShapedRecipe extends ArtisanRecipe {
    /**
     * Key into WoodRecipePatterns and the only value that is serialized, so every other part of
     * the recipe must be recoverable from it.
     */
    private final ResourceLocation endpointId;

    public ArtisanWoodShapedRecipe(ResourceLocation endpointId) {
        // The superclass gets placeholders: an empty table type, empty lists and maps, and a
        // single empty output. The overrides below supply the real values from the wood pattern.
        super("", false, List.of(), Map.of(), List.of(), List.of(), Optional.empty(),
                List.of(), true, false, List.of(new WeightedOutput(ItemStack.EMPTY, 1)), List.of(), RecipeLimits.DEFAULT);
        this.endpointId = endpointId;
    }

    public ResourceLocation endpointId() {
        return endpointId;
    }

    /**
     * Looked up on every call rather than cached, so each method reflects whatever pattern is
     * registered for the endpoint at that moment.
     */
    private WoodRecipePattern woodPattern() {
        return WoodRecipePatterns.require(endpointId);
    }

    private ArtisanSpec artisan() {
        return woodPattern().artisan();
    }

    @Override
    public String tableType() {
        return artisan().tableId();
    }

    @Override
    public List<ToolRequirement> tools() {
        // Keeps the spec's tool order and maps each entry's ingredient and damage into an AWT
        // ToolRequirement.
        return toAwtTools(artisan().tools());
    }

    @Override
    public List<String> pattern() {
        return Arrays.asList(woodPattern().pattern());
    }

    @Override
    public Map<Character, Ingredient> key() {
        // Uses each key's display ingredient, so this map is for showing the recipe; matches and
        // resolveOutput go through WoodPatternMatcher instead of these Ingredients.
        Map<Character, Ingredient> keys = new HashMap<>();
        for (var entry : woodPattern().keys().entrySet()) {
            keys.put(entry.getKey(), entry.getValue().displayIngredient());
        }
        return keys;
    }

    @Override
    public int patternWidth() {
        return woodPattern().width();
    }

    @Override
    public int patternHeight() {
        return woodPattern().height();
    }

    @Override
    public List<WeightedOutput> outputs() {
        // No grid is available here, so the preview is stamped with WoodInfo.DEFAULT_ID; the real
        // wood is set in resolveOutput.
        ItemStack out = new ItemStack(woodPattern().resultItem());
        out.set(ModDataComponents.WOOD.get(), WoodInfo.DEFAULT_ID);
        return List.of(new WeightedOutput(out, 1));
    }

    @Override
    public boolean matches(ArtisanRecipeInput input, Level level) {
        // Checks run in this order: disabled spec, wrong table, tier outside the inclusive
        // minimumTier..maximumTier range, tool mismatch, and last the grid scan. With bounds 1 and
        // 3, tier 3 passes and tier 4 fails.
        ArtisanSpec artisan = artisan();
        if (!artisan.enabled()) {
            return false;
        }
        if (!input.tableType().equals(artisan.tableId())) {
            return false;
        }
        if (input.tierId() < minimumTier() || input.tierId() > maximumTier()) {
            return false;
        }
        if (!matchesTools(input, artisan)) {
            return false;
        }
        // Only a non-null result matters here; the match is discarded and computed again in
        // resolveOutput.
        return WoodPatternMatcher.find(woodPattern(), input::getGridItem,
                input.width(), input.height()) != null;
    }

    /**
     * Tools are compared by position, so required tool i must accept input tool i. Input tools
     * beyond the required count are ignored: with two required and three given, slots 0 and 1 are
     * tested and slot 2 is not.
     */
    private static boolean matchesTools(ArtisanRecipeInput input, ArtisanSpec artisan) {
        List<ArtisanToolRequirement> required = artisan.tools();
        if (required.size() > input.tools().size()) {
            return false;
        }
        for (int i = 0; i < required.size(); i++) {
            ItemStack tool = i < input.tools().size() ? input.tools().get(i) : ItemStack.EMPTY;
            if (!required.get(i).ingredient().test(tool)) {
                return false;
            }
        }
        return true;
    }

    private static List<ToolRequirement> toAwtTools(List<ArtisanToolRequirement> tools) {
        return tools.stream()
                .map(tool -> new ToolRequirement(tool.ingredient(), tool.damage()))
                .toList();
    }

    @Override
    public ItemStack resolveOutput(ArtisanRecipeInput input, RandomSource random, HolderLookup.Provider registries) {
        // The grid is scanned again to find which wood was used; if it no longer matches, EMPTY is
        // returned.
        WoodPatternMatcher.Match match = WoodPatternMatcher.find(woodPattern(), input::getGridItem,
                input.width(), input.height());
        if (match == null) {
            return ItemStack.EMPTY;
        }
        ItemStack out = new ItemStack(woodPattern().resultItem());
        out.set(ModDataComponents.WOOD.get(), match.wood().id());
        // The kind comes from the endpoint path; when it is null the chipped-kind component is
        // left unset.
        String kind = ChippedPlanksKinds.kindFromEndpointPath(endpointId.getPath());
        if (kind != null) {
            out.set(ModDataComponents.CHIPPED_KIND.get(), kind);
        }
        // Slots are scanned in index order, so the lowest-index dyed item wins: with dyed items in
        // slots 4 and 7, slot 4's dye is copied.
        if (endpointId.equals(WoodRecipePatterns.BOOKSHELF)) {
            // carry the first dye found in the grid onto the result
            for (int i = 0; i < input.width() * input.height(); i++) {
                var dye = input.getGridItem(i).get(ModDataComponents.DYE.get());
                if (dye != null) {
                    out.set(ModDataComponents.DYE.get(), dye);
                    break;
                }
            }
        }
        return out;
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        WoodRecipePattern pattern = woodPattern();
        // The grid must be at least as wide and as tall as the pattern: a 3x2 pattern fits a 3x3
        // grid but not a 2x3 one.
        return width >= pattern.width() && height >= pattern.height();
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        // Unlike outputs(), this preview also carries the chipped kind derived from the endpoint
        // path.
        ItemStack out = new ItemStack(woodPattern().resultItem());
        out.set(ModDataComponents.WOOD.get(), WoodInfo.DEFAULT_ID);
        String kind = ChippedPlanksKinds.kindFromEndpointPath(endpointId.getPath());
        if (kind != null) {
            out.set(ModDataComponents.CHIPPED_KIND.get(), kind);
        }
        return out;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        return woodPattern().displayIngredients();
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ArtisanCompat.ARTISAN_WOOD_SHAPED.get();
    }

    public static class Serializer implements RecipeSerializer<ArtisanWoodShapedRecipe> {
        /**
         * The JSON form is a single "endpoint" field holding the resource location.
         */
        public static final MapCodec<ArtisanWoodShapedRecipe> CODEC = RecordCodecBuilder.mapCodec(
                instance -> instance.group(
                        ResourceLocation.CODEC.fieldOf("endpoint").forGetter(ArtisanWoodShapedRecipe::endpointId)
                ).apply(instance, ArtisanWoodShapedRecipe::new)
        );

        /**
         * Only the id crosses the network, so any side that calls the accessors must have a
         * pattern registered for that id.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ArtisanWoodShapedRecipe> STREAM_CODEC = StreamCodec.of(
                (buf, recipe) -> buf.writeResourceLocation(recipe.endpointId()),
                buf -> new ArtisanWoodShapedRecipe(buf.readResourceLocation())
        );

        @Override
        public MapCodec<ArtisanWoodShapedRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, ArtisanWoodShapedRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
