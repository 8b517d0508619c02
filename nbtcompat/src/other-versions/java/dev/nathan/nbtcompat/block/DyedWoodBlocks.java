package dev.nathan.nbtcompat.block;

import dev.nathan.nbtcompat.registry.ModDataComponents;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

import org.jetbrains.annotations.Nullable;

/** Shared stamp/clone/drop logic for the dyed blocks, carrying wood, dye and door style. */
public final class DyedWoodBlocks {

    private DyedWoodBlocks() {}

    /** Applies the item's {@code wood}, {@code dye} and {@code door_style} components to the placed dyed
     *  block entity silently, then syncs once so they land as a single update. */
    public static void stampFromItem(Level level, BlockPos pos, ItemStack stack) {
        // If pos holds no dyed block entity, nothing is stamped or synced.
        if (level.getBlockEntity(pos) instanceof DyedWoodBlockEntity be) {
            ResourceLocation wood = stack.get(ModDataComponents.WOOD.get());
            ResourceLocation dye = stack.get(ModDataComponents.DYE.get());
            // Only components present on the item overwrite; missing ones keep the entity's
            // defaults.
            if (wood != null) be.setWoodIdSilent(wood);
            if (dye != null) be.setDyeIdSilent(dye);
            String doorStyle = stack.get(ModDataComponents.DOOR_STYLE.get());
            // A present but empty style is applied as-is, which resets to the normal door.
            if (doorStyle != null) be.setDoorStyleSilent(doorStyle);
            // One sync after all three silent setters, so clients never see a half-stamped
            // variant.
            be.syncToClient();
        }
    }

    /** Pick-block / creative middle-click: the block with its current wood + dye + door style baked in. */
    public static ItemStack cloneStack(Block block, LevelReader level, BlockPos pos) {
        ItemStack stack = new ItemStack(block);
        if (level.getBlockEntity(pos) instanceof DyedWoodBlockEntity be) {
            // Wood and dye are always written, defaults included. The style is written only when
            // non-empty, so plain-door items carry no style component.
            stack.set(ModDataComponents.WOOD.get(), be.getWoodId());
            stack.set(ModDataComponents.DYE.get(), be.getDyeId());
            String doorStyle = be.getDoorStyle();
            if (doorStyle != null && !doorStyle.isEmpty()) {
                stack.set(ModDataComponents.DOOR_STYLE.get(), doorStyle);
            }
        }
        return stack;
    }

    /** Loot: the block item with wood + dye + door style (so breaking + replacing carries the variant). */
    public static List<ItemStack> drops(Block block, LootParams.Builder params) {
        ItemStack stack = new ItemStack(block);
        // Without a dyed block entity in the loot context, the drop is the bare block item.
        if (params.getOptionalParameter(LootContextParams.BLOCK_ENTITY) instanceof DyedWoodBlockEntity be) {
            stack.set(ModDataComponents.WOOD.get(), be.getWoodId());
            stack.set(ModDataComponents.DYE.get(), be.getDyeId());
            String doorStyle = be.getDoorStyle();
            if (doorStyle != null && !doorStyle.isEmpty()) {
                stack.set(ModDataComponents.DOOR_STYLE.get(), doorStyle);
            }
        }
        // An immutable single-element list; callers must not add to it.
        return List.of(stack);
    }

    /** Copies the variant ({@code wood} + {@code dye} + {@code door_style}) from one stack onto another. */
    public static void copyIdentity(@Nullable ItemStack from, ItemStack into) {
        // Either stack being empty, or from being null, makes this a no-op.
        if (from == null || from.isEmpty() || into.isEmpty()) return;
        ResourceLocation wood = from.get(ModDataComponents.WOOD.get());
        ResourceLocation dye = from.get(ModDataComponents.DYE.get());
        // Values already on into are kept when from lacks the component; nothing is cleared.
        if (wood != null) into.set(ModDataComponents.WOOD.get(), wood);
        if (dye != null) into.set(ModDataComponents.DYE.get(), dye);
        String doorStyle = from.get(ModDataComponents.DOOR_STYLE.get());
        if (doorStyle != null && !doorStyle.isEmpty()) into.set(ModDataComponents.DOOR_STYLE.get(), doorStyle);
    }

    /** Sets a door style onto the item; {@link #stampFromItem} applies it to the placed block entity. */
    public static void stampDoorStyle(ItemStack stack, String doorStyle) {
        // A null or empty style leaves the item untouched; this cannot clear an existing style.
        if (!stack.isEmpty() && doorStyle != null && !doorStyle.isEmpty()) {
            stack.set(ModDataComponents.DOOR_STYLE.get(), doorStyle);
        }
    }
}
