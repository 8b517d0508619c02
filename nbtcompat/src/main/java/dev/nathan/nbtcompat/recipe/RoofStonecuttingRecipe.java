package dev.nathan.nbtcompat.recipe;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.nathan.nbtcompat.block.RoofStamp;
import dev.nathan.nbtcompat.block.VariantRoofBlockEntity;
import dev.nathan.nbtcompat.registry.ModBlocks;
import dev.nathan.nbtcompat.registry.ModDataComponents;
import dev.nathan.nbtcompat.registry.ModRecipes;
import dev.nathan.nbtcompat.stone.StoneIndex;
import dev.nathan.nbtcompat.stone.StoneInfo;

import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.StonecutterRecipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Stonecutting recipe that turns stone and brick-like inputs into roof items.
 *
 * <p>Qualifying inputs:
 * <ul>
 *   <li>NBT cobbled-stone shape items – stamped as a stone-tinted tile from {@link ModDataComponents#STONE}</li>
 *   <li>Cobble stacks known to {@link StoneIndex#fromCobbleStack} – their own block is the source</li>
 *   <li>Items mapped to a {@link StoneInfo} via {@link StoneIndex#fromStoneItem} – the stone id is the source</li>
 *   <li>Brick-like blocks – their own block is the source</li>
 * </ul>
 */
public class RoofStonecuttingRecipe extends StonecutterRecipe {
    private final Item resultItem;

    public RoofStonecuttingRecipe(Item resultItem) {
        // The ingredient is only a placeholder; actual matching is done in matches().
        super("", Ingredient.of(Blocks.STONE), placeholderResult(resultItem));
        this.resultItem = resultItem;
    }

    /**
     * This preview stack carries the default source, since the real output depends on the input.
     */
    private static ItemStack placeholderResult(Item resultItem) {
        ItemStack stack = new ItemStack(resultItem);
        stack.set(ModDataComponents.SOURCE.get(), VariantRoofBlockEntity.DEFAULT_SOURCE);
        return stack;
    }

    public Item resultItem() {
        return resultItem;
    }

    @Override
    public boolean matches(SingleRecipeInput input, Level level) {
        // Matching relies only on resolve, so the placeholder stone ingredient never decides which
        // inputs qualify.
        return resolve(input.item()).isPresent();
    }

    @Override
    public ItemStack assemble(SingleRecipeInput input, HolderLookup.Provider provider) {
        Optional<Resolved> resolved = resolve(input.item());
        if (resolved.isEmpty()) return ItemStack.EMPTY;

        // The output count is always one.
        ItemStack output = new ItemStack(this.resultItem);
        Resolved r = resolved.get();
        // Stone-tinted inputs are stamped by RoofStamp. Every other input gets only a source, and
        // any dye or stone tint is cleared.
        if (r.stoneTint().isPresent()) {
            RoofStamp.stampStoneTintedTile(output, r.stoneTint().get().id());
        } else {
            output.set(ModDataComponents.SOURCE.get(), r.source());
            // Only the source drives the result; drop any dye or stone tint.
            output.remove(ModDataComponents.DYE.get());
            output.remove(ModDataComponents.STONE.get());
        }
        return output;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider provider) {
        return placeholderResult(this.resultItem);
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.ROOF_STONECUTTING.get();
    }

    /** Resolves an input to a source block id or a stone tint, or empty if not a roof input. */
    private static Optional<Resolved> resolve(ItemStack input) {
        // The checks run in order and the first that applies wins. An NBT cobbled-stone item is
        // therefore always tinted and never reaches the source checks.
        if (input.isEmpty()) return Optional.empty();

        // 1) NBT cobbled-stone items are tinted by their stone.
        if (isNbtCobbledStone(input)) {
            StoneInfo stone = StoneIndex.getOrDefault(input.get(ModDataComponents.STONE.get()));
            return Optional.of(Resolved.stoneTint(stone));
        }

        // 2) Known cobble stacks use their own block as the source.
        if (StoneIndex.fromCobbleStack(input).isPresent()) {
            Block block = Block.byItem(input.getItem());
            ResourceLocation sourceId = BuiltInRegistries.BLOCK.getKey(block);
            // A cobble stack whose item places no block falls through to the later checks instead
            // of being rejected.
            if (block != Blocks.AIR && sourceId != null) {
                return Optional.of(Resolved.source(sourceId));
            }
        }

        // 3) Stone-role items use their stone id as the source.
        var stoneItem = StoneIndex.fromStoneItem(input);
        if (stoneItem.isPresent()) {
            return Optional.of(Resolved.source(stoneItem.get().stoneId()));
        }

        // As a last resort, any block item whose id path looks brick-like uses its own block as
        // the source.
        Block block = Block.byItem(input.getItem());
        if (block != Blocks.AIR && isBrickLike(BuiltInRegistries.BLOCK.getKey(block))) {
            return Optional.of(Resolved.source(BuiltInRegistries.BLOCK.getKey(block)));
        }

        return Optional.empty();
    }

    private static boolean isNbtCobbledStone(ItemStack stack) {
        for (Item shapeItem : ModBlocks.cobbledStoneShapeItems()) {
            if (stack.is(shapeItem)) return true;
        }
        return false;
    }

    private static boolean isBrickLike(ResourceLocation sourceId) {
        if (sourceId == null) return false;
        String path = sourceId.getPath();
        // Only the path is checked, in any namespace. For example, "stone_bricks" and
        // "nether_brick" qualify, but "brick_stairs" does not.
        return path.equals("bricks")
                || path.equals("brick")
                || path.endsWith("_bricks")
                || path.endsWith("_brick");
    }

    /** Resolved classification: either a source block id or a stone tint. */
    private record Resolved(ResourceLocation source, Optional<StoneInfo> stoneTint) {
        /**
         * Exactly one field is set: a source record has an empty tint, and a tint record has a
         * null source. assemble reads the source only when the tint is empty.
         */
        static Resolved source(ResourceLocation source) {
            return new Resolved(source, Optional.empty());
        }

        static Resolved stoneTint(StoneInfo stone) {
            return new Resolved(null, Optional.of(stone));
        }
    }

    public static class Serializer implements RecipeSerializer<RoofStonecuttingRecipe> {
        public static final MapCodec<RoofStonecuttingRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                BuiltInRegistries.ITEM.byNameCodec().fieldOf("result").forGetter(RoofStonecuttingRecipe::resultItem)
        ).apply(instance, RoofStonecuttingRecipe::new));

        public static final StreamCodec<RegistryFriendlyByteBuf, RoofStonecuttingRecipe> STREAM_CODEC = StreamCodec.of(
                (buffer, recipe) -> buffer.writeResourceLocation(BuiltInRegistries.ITEM.getKey(recipe.resultItem())),
                buffer -> new RoofStonecuttingRecipe(BuiltInRegistries.ITEM.get(buffer.readResourceLocation()))
        );

        @Override
        public MapCodec<RoofStonecuttingRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, RoofStonecuttingRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
