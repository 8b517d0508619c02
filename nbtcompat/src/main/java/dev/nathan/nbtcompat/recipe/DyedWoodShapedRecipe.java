/*
 * Implements a shaped crafting recipe whose shape, keys, result item and count are looked up from
 * DyedWoodRecipePatterns by endpoint id on every call instead of being stored in the recipe.
 * Replacing a pattern in that registry therefore changes how an already loaded recipe matches and
 * what it yields. Both matches and assemble run DyedWoodPatternMatcher over the grid and need a
 * match that carries a dyed stamp. assemble copies that stamp's identity onto a fresh result and
 * adds the door style, while getResultItem fills in default wood and dye ids for display. The
 * nested Serializer keeps only the category, endpoint id and style, both in data files and on the
 * network.
 */
package dev.nathan.nbtcompat.recipe;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.nathan.nbtcompat.block.DyedWoodBlocks;
import dev.nathan.nbtcompat.dye.DyeInfo;
import dev.nathan.nbtcompat.registry.ModDataComponents;
import dev.nathan.nbtcompat.registry.ModRecipes;
import dev.nathan.nbtcompat.wood.WoodInfo;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * Shaped crafting recipe for dyed wood blocks and doors. The endpoint id selects the
 * {@link DyedWoodRecipePattern} that supplies the shape, keys and result count.
 *
 * <p>Matching requires at least one dyed stamp. The crafted output copies the identity of the
 * matched dyed stamp and receives this recipe's door style.</p>
 */
public class DyedWoodShapedRecipe implements CraftingRecipe {

    private final CraftingBookCategory category;
    private final ResourceLocation endpointId;
    private final String style; // door overlay, "" when none

    public DyedWoodShapedRecipe(final CraftingBookCategory category,
                                final ResourceLocation endpointId) {
        this(category, endpointId, "");
    }

    public DyedWoodShapedRecipe(final CraftingBookCategory category,
                                final ResourceLocation endpointId,
                                final String style) {
        this.category = category;
        this.endpointId = endpointId;
        // Null becomes "", so both codecs, which encode style as a plain string, always have a
        // value to write.
        this.style = style == null ? "" : style;
    }

    public ResourceLocation endpointId() {
        return endpointId;
    }

    public String style() {
        return style;
    }

    /**
     * Looked up on every call rather than held in a field, so a newly set pattern takes effect at
     * once. An unknown endpoint throws IllegalStateException from here.
     */
    private DyedWoodRecipePattern pattern() {
        return DyedWoodRecipePatterns.require(endpointId);
    }

    public CraftingBookCategory category() {
        return category;
    }

    @Override
    public boolean matches(final CraftingInput input, final Level level) {
        // A pattern with crafting disabled never matches, however the grid is filled.
        if (!pattern().craftingEnabled()) return false;
        final DyedWoodPatternMatcher.Match match = findMatch(input);
        // A shape match without a dyed stamp is rejected, because assemble would have no identity
        // to copy.
        return match != null && match.hasDyedStamp();
    }

    @Override
    public ItemStack assemble(final CraftingInput input, final HolderLookup.Provider registries) {
        // Matching is run again here rather than relying on an earlier matches call; when it fails
        // the result is an empty stack.
        final DyedWoodPatternMatcher.Match match = findMatch(input);
        if (match == null || !match.hasDyedStamp()) {
            return ItemStack.EMPTY;
        }
        final DyedWoodRecipePattern pattern = pattern();
        final ItemStack result = new ItemStack(pattern.resultItem(), pattern.resultCount());
        // The result first takes wood and dye identity from the matched stamp, then receives this
        // recipe's style.
        DyedWoodBlocks.copyIdentity(match.dyedStamp(), result);
        DyedWoodBlocks.stampDoorStyle(result, style);
        return result;
    }

    @Override
    public boolean canCraftInDimensions(final int width, final int height) {
        final DyedWoodRecipePattern pattern = pattern();
        // For example, a pattern 3 wide and 3 high is rejected for the 2×2 inventory grid but
        // accepted for a 3×3 table.
        return width >= pattern.width() && height >= pattern.height();
    }

    @Override
    public ItemStack getResultItem(final HolderLookup.Provider registries) {
        final DyedWoodRecipePattern pattern = pattern();
        final ItemStack result = new ItemStack(pattern.resultItem(), pattern.resultCount());
        // No input grid exists here, so the preview carries the default wood and dye ids instead
        // of a crafted identity.
        result.set(ModDataComponents.WOOD.get(), WoodInfo.DEFAULT_ID);
        result.set(ModDataComponents.DYE.get(), DyeInfo.DEFAULT_ID);
        DyedWoodBlocks.stampDoorStyle(result, style);
        return result;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        return pattern().displayIngredients();
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.DYED_WOOD_SHAPED.get();
    }

    private DyedWoodPatternMatcher.Match findMatch(final CraftingInput input) {
        // Hands the matcher the grid as a slot accessor together with its width and height.
        return DyedWoodPatternMatcher.find(pattern(), input::getItem, input.width(), input.height());
    }

    /** Serializes the recipe's category, endpoint id and style. */
    public static class Serializer implements RecipeSerializer<DyedWoodShapedRecipe> {

        /**
         * category defaults to BUILDING and style to "" when absent; endpoint is required.
         */
        public static final MapCodec<DyedWoodShapedRecipe> CODEC = RecordCodecBuilder.mapCodec(instance ->
            instance.group(
                CraftingBookCategory.CODEC
                    .optionalFieldOf("category", CraftingBookCategory.BUILDING)
                    .forGetter(DyedWoodShapedRecipe::category),
                ResourceLocation.CODEC
                    .fieldOf("endpoint")
                    .forGetter(DyedWoodShapedRecipe::endpointId),
                Codec.STRING
                    .optionalFieldOf("style", "")
                    .forGetter(DyedWoodShapedRecipe::style)
            ).apply(instance, DyedWoodShapedRecipe::new));

        /**
         * The writer and reader must keep the same field order: category, endpoint, then style.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, DyedWoodShapedRecipe> STREAM_CODEC = StreamCodec.of(
            (buf, recipe) -> {
                buf.writeEnum(recipe.category());
                buf.writeResourceLocation(recipe.endpointId());
                ByteBufCodecs.STRING_UTF8.encode(buf, recipe.style());
            },
            buf -> new DyedWoodShapedRecipe(
                buf.readEnum(CraftingBookCategory.class),
                buf.readResourceLocation(),
                ByteBufCodecs.STRING_UTF8.decode(buf)
            )
        );

        @Override
        public MapCodec<DyedWoodShapedRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, DyedWoodShapedRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
