package dev.nathan.nbtcompat.block;

import dev.nathan.nbtcompat.registry.ModDataComponents;

import java.util.List;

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
 * Shared place/clone/drop handling for blocks backed by a {@link DyedWoodBlockEntity}: the stamped
 * wood/dye/door-style identity is carried between the item's data components and the block entity.
 */
public final class DyedWoodBlocks {
    private DyedWoodBlocks() {
    }

    /** Fallback for {@link Block#setPlacedBy}: carry the stamped wood/dye/door from the item into the world. */
    public static void stampFromItem(Level level, BlockPos pos, ItemStack stack) {
        // Does nothing when the block entity at pos is missing or of another type.
        if (!(level.getBlockEntity(pos) instanceof DyedWoodBlockEntity be)) return;
        ResourceLocation wood = stack.get(ModDataComponents.WOOD.get());
        ResourceLocation dye = stack.get(ModDataComponents.DYE.get());
        // Only components present on the stack overwrite; absent ones leave the block entity's
        // current values.
        if (wood != null) be.setWoodIdSilent(wood);
        if (dye != null) be.setDyeIdSilent(dye);
        var doorStyle = stack.get(ModDataComponents.DOOR_STYLE.get());
        if (doorStyle != null) be.setDoorStyleSilent(doorStyle);
        // One sync after the three silent setters, so clients get a single update holding all
        // fields.
        be.syncToClient();
    }

    /** Clone/pick-block: the placed item, carrying the stamped identity. */
    public static ItemStack cloneStack(Block self, LevelReader level, BlockPos pos) {
        ItemStack stack = new ItemStack(self);
        // Without a matching block entity the result is a plain, unstamped item.
        if (level.getBlockEntity(pos) instanceof DyedWoodBlockEntity be) {
            stack.set(ModDataComponents.WOOD.get(), be.getWoodId());
            stack.set(ModDataComponents.DYE.get(), be.getDyeId());
            String doorStyle = be.getDoorStyle();
            // An empty style is left off the stack, so it matches an item that never had a style
            // stamped.
            if (doorStyle != null && !doorStyle.isEmpty())
                stack.set(ModDataComponents.DOOR_STYLE.get(), doorStyle);
        }
        return stack;
    }

    /** Loot drops: the placed item, carrying the stamped identity. */
    public static List<ItemStack> drops(Block self, LootParams.Builder params) {
        ItemStack stack = new ItemStack(self);
        // The block entity is optional in a loot context; without it the drop is a plain,
        // unstamped item.
        BlockEntity be = params.getOptionalParameter(LootContextParams.BLOCK_ENTITY);
        if (be instanceof DyedWoodBlockEntity dwbe) {
            stack.set(ModDataComponents.WOOD.get(), dwbe.getWoodId());
            stack.set(ModDataComponents.DYE.get(), dwbe.getDyeId());
            String doorStyle = dwbe.getDoorStyle();
            if (doorStyle != null && !doorStyle.isEmpty())
                stack.set(ModDataComponents.DOOR_STYLE.get(), doorStyle);
        }
        return List.of(stack);
    }

    /** Copy a stamped wood/dye/door style from {@code source} onto {@code target}. */
    public static void copyIdentity(@Nullable ItemStack source, ItemStack target) {
        // A null or empty source, or an empty target, copies nothing.
        if (source == null || source.isEmpty() || target.isEmpty()) return;
        ResourceLocation wood = source.get(ModDataComponents.WOOD.get());
        ResourceLocation dye = source.get(ModDataComponents.DYE.get());
        // Components absent on the source leave the target's existing values untouched.
        if (wood != null) target.set(ModDataComponents.WOOD.get(), wood);
        if (dye != null) target.set(ModDataComponents.DYE.get(), dye);
        var doorStyle = source.get(ModDataComponents.DOOR_STYLE.get());
        if (doorStyle != null && !doorStyle.isEmpty())
            target.set(ModDataComponents.DOOR_STYLE.get(), doorStyle);
    }

    /** Stamp the chosen door/trapdoor {@code style} onto an item stack (no-op for empty stacks). */
    public static void stampDoorStyle(ItemStack stack, String style) {
        // Null or empty styles are ignored, so the component only ever holds a non-empty style.
        if (stack.isEmpty() || style == null || style.isEmpty()) return;
        stack.set(ModDataComponents.DOOR_STYLE.get(), style);
    }
}
