package dev.nathan.nbtcompat.block;

import dev.nathan.nbtcompat.registry.ModDataComponents;
import dev.nathan.nbtcompat.stone.StoneInfo;
import dev.nathan.nbtcompat.wood.WoodIndex;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

import org.jetbrains.annotations.Nullable;

/**
 * Utility for reading and writing roof state to/from ItemStack components and broadcasting
 * BlockEntity updates.
 */
public final class RoofStamp {
    private RoofStamp() {}

    /** Read source/dye/stone from the stack and write them (silently) to a BlockEntity. */
    public static void stampFromItem(Level level, BlockPos pos, ItemStack stack) {
        // Does nothing when the block entity at pos is not a variant roof.
        if (!(level.getBlockEntity(pos) instanceof VariantRoofBlockEntity roof)) return;
        ResourceLocation src = stack.get(ModDataComponents.SOURCE.get());
        // A stack without SOURCE keeps the entity's current source. Dye and stone are always
        // overwritten, so a missing component clears that tint.
        if (src != null) roof.setSourceSilent(src);
        roof.setDyeIdSilent(stack.get(ModDataComponents.DYE.get()));
        roof.setStoneIdSilent(stack.get(ModDataComponents.STONE.get()));
        // The silent setters only mark the entity changed, so this single sync sends all three
        // fields in one update.
        roof.syncToClient();
    }

    /** Build a stack and apply BlockEntity state to it. */
    public static ItemStack cloneStack(Block block, LevelReader level, BlockPos pos) {
        ItemStack stack = new ItemStack(block);
        if (level.getBlockEntity(pos) instanceof VariantRoofBlockEntity roof) {
            applyToStack(stack, roof);
        }
        return stack;
    }

    /** Build a drop stack and apply BlockEntity state to it. */
    public static java.util.List<ItemStack> drops(Block block, LootParams.Builder builder) {
        ItemStack stack = new ItemStack(block);
        BlockEntity be = builder.getOptionalParameter(LootContextParams.BLOCK_ENTITY);
        // BLOCK_ENTITY is optional in loot params; without it the drop is a plain stack with no
        // roof components.
        if (be instanceof VariantRoofBlockEntity roof) applyToStack(stack, roof);
        return java.util.List.of(stack);
    }

    /** Copy source/dye/stone components from a BlockEntity into a stack. */
    public static void applyToStack(ItemStack stack, VariantRoofBlockEntity roof) {
        stack.set(ModDataComponents.SOURCE.get(), roof.getSource());
        // Stone takes precedence over dye, as in the block entity, so the stack ends up with at
        // most one of the two tint components.
        if (roof.isStoneTinted()) {
            stack.set(ModDataComponents.STONE.get(), roof.getStoneId());
            stack.remove(ModDataComponents.DYE.get());
        } else if (roof.isDyeTinted()) {
            stack.set(ModDataComponents.DYE.get(), roof.getDyeId());
            stack.remove(ModDataComponents.STONE.get());
        } else {
            stack.remove(ModDataComponents.DYE.get());
            stack.remove(ModDataComponents.STONE.get());
        }
    }

    /** Write tile-mode source and a dye id (the default one if null) onto a stack, without stone. */
    public static void stampTile(ItemStack stack, @Nullable ResourceLocation dyeId) {
        stack.set(ModDataComponents.SOURCE.get(), VariantRoofBlockEntity.TILE_SOURCE);
        stack.set(ModDataComponents.DYE.get(), dyeId != null ? dyeId : VariantRoofTileBlockEntity.DEFAULT_DYE);
        stack.remove(ModDataComponents.STONE.get());
    }

    /** Write a dyed-wood roof into the stack: source = wood planks, dye id. */
    public static void stampDyedWood(ItemStack stack, @Nullable ResourceLocation woodPlanksId,
                                     @Nullable ResourceLocation dyeId) {
        stack.set(ModDataComponents.SOURCE.get(), woodPlanksId != null ? woodPlanksId :
                ResourceLocation.withDefaultNamespace("oak_planks"));
        stack.set(ModDataComponents.DYE.get(), dyeId != null ? dyeId : VariantRoofTileBlockEntity.DEFAULT_DYE);
        stack.remove(ModDataComponents.STONE.get());
    }

    /**
     * If <code>target</code> carries both WOOD and DYE components, write a dyed-wood roof
     * onto <code>roofStack</code> and return <code>true</code>.
     */
    public static boolean tryStampDyedWood(ItemStack roofStack, ItemStack target) {
        ResourceLocation dyeId = target.get(ModDataComponents.DYE.get());
        ResourceLocation woodId = target.get(ModDataComponents.WOOD.get());
        if (dyeId == null || woodId == null) return false;
        // The roof source is the planks block looked up for the wood id, not the wood id itself.
        stampDyedWood(roofStack, WoodIndex.getOrDefault(woodId).planksId(), dyeId);
        return true;
    }

    /** Write a stone-tinted tile onto a stack. */
    public static void stampStoneTintedTile(ItemStack stack, @Nullable ResourceLocation stoneId) {
        stack.set(ModDataComponents.SOURCE.get(), VariantRoofBlockEntity.COBBLE_SOURCE);
        stack.set(ModDataComponents.STONE.get(), stoneId != null ? stoneId : StoneInfo.DEFAULT_ID);
        stack.remove(ModDataComponents.DYE.get());
    }

    /** True if the stack is in tile mode. */
    public static boolean isTileStack(ItemStack stack) {
        return VariantRoofBlockEntity.TILE_SOURCE.equals(stack.get(ModDataComponents.SOURCE.get()));
    }

    /** True if the stack carries a DYE component but is not stone-tinted. */
    public static boolean isDyeTintedStack(ItemStack stack) {
        // A stack carrying DYE and also counting as a stone-tinted tile is treated as
        // stone-tinted, not dye-tinted.
        return stack.has(ModDataComponents.DYE.get()) && !isStoneTintedTile(stack);
    }

    /** True if the stack carries STONE and is a tile roof or has the cobblestone source. */
    public static boolean isStoneTintedTile(ItemStack stack) {
        // STONE alone is not enough: it counts only together with the tile source or the
        // cobblestone source.
        if (!stack.has(ModDataComponents.STONE.get())) return false;
        return isTileStack(stack)
                || VariantRoofBlockEntity.COBBLE_SOURCE.equals(stack.get(ModDataComponents.SOURCE.get()));
    }
}
