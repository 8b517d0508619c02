/*
 * A stonecutter recipe parameterized only by a chipped kind name. The superclass holds a stone
 * ingredient and a placeholder result, while matches and assemble do the real work. Both resolve
 * the input's stone, first from a chipped-kind stack and then from the block of its item. Both
 * then require StoneIndex to report that this stone needs the kind as an NBT chipped result, and
 * assemble asks StoneIndex for the concrete result stack. The serializer stores just the kind
 * string.
 */
package dev.nathan.nbtcompat.recipe;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.nathan.nbtcompat.registry.ModBlocks;
import dev.nathan.nbtcompat.registry.ModDataComponents;
import dev.nathan.nbtcompat.registry.ModRecipes;
import dev.nathan.nbtcompat.stone.ChippedStoneKinds;
import dev.nathan.nbtcompat.stone.StoneIndex;
import dev.nathan.nbtcompat.stone.StoneInfo;

import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.StonecutterRecipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Stonecutter recipe that turns a stone into one chipped kind.
 *
 * <p>The input is resolved from an already chipped stack first, then from the stone
 * block of its item ({@link Block#byItem}). Matching is restricted to plain kinds.</p>
 */
public class ChippedStoneCuttingRecipe extends StonecutterRecipe {
    /**
     * Any string is accepted and serialized, but matches returns false unless ChippedStoneKinds
     * reports it as plain.
     */
    private final String kind;

    public ChippedStoneCuttingRecipe(String kind) {
        // The stone ingredient and the placeholder are what the superclass holds; matches is
        // overridden and does not consult that ingredient.
        super("", Ingredient.of(Blocks.STONE), placeholderResult(kind));
        this.kind = kind;
    }

    private static ItemStack placeholderResult(String kind) {
        ItemStack stack = new ItemStack(ModBlocks.CHIPPED_STONE_ITEM.get());
        stack.set(ModDataComponents.STONE.get(), StoneInfo.DEFAULT_ID);
        stack.set(ModDataComponents.CHIPPED_KIND.get(),
                ChippedStoneKinds.isPlain(kind) ? kind : "stone_mini_tiles");
        return stack;
    }

    public String kind() {
        return kind;
    }

    @Override
    public boolean matches(SingleRecipeInput input, Level level) {
        if (!ChippedStoneKinds.isPlain(kind)) {
            return false;
        }
        // the resolved stone must need this kind as an NBT chipped result
        return resolveStone(input.item()).filter(stoneInfo -> StoneIndex.needsNbtChippedKind(stoneInfo, kind)).isPresent();
    }

    @Override
    public ItemStack assemble(SingleRecipeInput input, HolderLookup.Provider registries) {
        Optional<StoneInfo> stone = resolveStone(input.item());
        // The checks in matches are repeated here, so assemble returns EMPTY when the stone cannot
        // be resolved or does not need this kind.
        if (stone.isEmpty() || !StoneIndex.needsNbtChippedKind(stone.get(), kind)) {
            return ItemStack.EMPTY;
        }
        return StoneIndex.chippedKindResult(stone.get(), kind);
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return placeholderResult(kind);
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.CHIPPED_STONE_CUTTING.get();
    }

    private static Optional<StoneInfo> resolveStone(ItemStack stack) {
        // An already chipped stack resolves first. Otherwise Block.byItem maps the item to its
        // block, which is air for items that place no block, and the stone is looked up from that
        // block.
        Optional<StoneInfo> fromChipped = StoneIndex.fromChippedKindStack(stack);
        if (fromChipped.isPresent()) {
            return fromChipped;
        }
        return StoneIndex.fromStoneBlock(Block.byItem(stack.getItem()));
    }

    public static class Serializer implements RecipeSerializer<ChippedStoneCuttingRecipe> {
        public static final MapCodec<ChippedStoneCuttingRecipe> CODEC = RecordCodecBuilder.mapCodec(
                instance -> instance.group(
                        Codec.STRING.fieldOf("kind").forGetter(ChippedStoneCuttingRecipe::kind)
                ).apply(instance, ChippedStoneCuttingRecipe::new)
        );

        /**
         * The network form is the kind as a UTF-8 string, the same value as the JSON "kind" field.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ChippedStoneCuttingRecipe> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, ChippedStoneCuttingRecipe::kind,
                ChippedStoneCuttingRecipe::new
        );

        @Override
        public MapCodec<ChippedStoneCuttingRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, ChippedStoneCuttingRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
