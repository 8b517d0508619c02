package dev.nathan.nbtcompat.client;

import dev.nathan.nbtcompat.block.DyedWoodBlockEntity;
import dev.nathan.nbtcompat.block.RoofStamp;
import dev.nathan.nbtcompat.block.VariantBookshelfBlockEntity;
import dev.nathan.nbtcompat.block.VariantRoofBlockEntity;
import dev.nathan.nbtcompat.block.VariantRoofTileBlockEntity;
import dev.nathan.nbtcompat.dye.DyeIndex;
import dev.nathan.nbtcompat.registry.ModBlocks;
import dev.nathan.nbtcompat.registry.ModDataComponents;
import dev.nathan.nbtcompat.stone.StoneInfo;
import dev.nathan.nbtcompat.wood.ChippedDoorStyles;
import dev.nathan.nbtcompat.wood.WoodInfo;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Registers block and item colour handlers that tint the grayscale dyed wood, bookshelf and roof
 * textures at draw time.
 *
 * <p>Placed blocks read their colour from their block entity; items read it from their data components.
 *
 * <p>Only tint index 0 is coloured; every other index renders white.
 */
public final class DyedWoodColors {

    private DyedWoodColors() {}

    /**
     * Adds the block and item colour listeners to the given event bus.
     */
    public static void register(IEventBus bus) {
        bus.addListener(DyedWoodColors::onBlockColors);
        bus.addListener(DyedWoodColors::onItemColors);
    }

    /**
     * Registers the block colour handler for every block that renders a tinted texture.
     */
    private static void onBlockColors(RegisterColorHandlersEvent.Block event) {
        event.register(
                DyedWoodColors::blockTint,
                ModBlocks.DYED_PLANKS.get(),
                ModBlocks.DYED_STAIRS.get(),
                ModBlocks.DYED_SLAB.get(),
                ModBlocks.DYED_FENCE.get(),
                ModBlocks.DYED_FENCE_GATE.get(),
                ModBlocks.DYED_DOOR.get(),
                ModBlocks.DYED_TRAPDOOR.get(),
                ModBlocks.DYED_PRESSURE_PLATE.get(),
                ModBlocks.DYED_BUTTON.get(),
                ModBlocks.BOOKSHELF.get(),
                ModBlocks.ROOF_BLOCK.get(),
                ModBlocks.ROOF_SLAB.get(),
                ModBlocks.ROOF.get(),
                ModBlocks.LOWER_ROOF.get(),
                ModBlocks.STEEP_ROOF.get(),
                ModBlocks.UPPER_LOWER_ROOF.get(),
                ModBlocks.UPPER_STEEP_ROOF.get(),
                ModBlocks.TOP_ROOF.get(),
                ModBlocks.ATTIC_ROOF.get());
    }

    /**
     * Registers the item colour handler — same blocks, but reads dye from item components instead of
     * the block entity.
     */
    private static void onItemColors(RegisterColorHandlersEvent.Item event) {
        event.register(
                DyedWoodColors::itemTint,
                ModBlocks.DYED_PLANKS_ITEM.get(),
                ModBlocks.DYED_STAIRS_ITEM.get(),
                ModBlocks.DYED_SLAB_ITEM.get(),
                ModBlocks.DYED_FENCE_ITEM.get(),
                ModBlocks.DYED_FENCE_GATE_ITEM.get(),
                ModBlocks.DYED_DOOR_ITEM.get(),
                ModBlocks.DYED_TRAPDOOR_ITEM.get(),
                ModBlocks.DYED_PRESSURE_PLATE_ITEM.get(),
                ModBlocks.DYED_BUTTON_ITEM.get(),
                ModBlocks.BOOKSHELF_ITEM.get(),
                ModBlocks.ROOF_BLOCK_ITEM.get(),
                ModBlocks.ROOF_SLAB_ITEM.get(),
                ModBlocks.ROOF_ITEM.get(),
                ModBlocks.LOWER_ROOF_ITEM.get(),
                ModBlocks.STEEP_ROOF_ITEM.get(),
                ModBlocks.UPPER_LOWER_ROOF_ITEM.get(),
                ModBlocks.UPPER_STEEP_ROOF_ITEM.get(),
                ModBlocks.TOP_ROOF_ITEM.get(),
                ModBlocks.ATTIC_ROOF_ITEM.get());
    }

    /**
     * Resolves the tint colour for a placed block from its block entity, or defaults to white.
     */
    private static int blockTint(
            BlockState state, @Nullable BlockAndTintGetter getter, @Nullable BlockPos pos, int tintIndex) {
        // Indices other than 0 come back white, so only quads marked with index 0 pick up a dye,
        // wood or stone colour.
        if (tintIndex != 0) return opaqueWhite();

        // With no level or position there is no block entity to read, so the block falls back to
        // white.
        if (getter == null || pos == null) return opaqueWhite();

        BlockEntity be = getter.getBlockEntity(pos);
        // Dyed wood blocks read dye and door style from the block entity.
        if (be instanceof DyedWoodBlockEntity dyedWood) {
            // A door with a recognised door style takes the wood colour, and its dye is ignored.
            if (isStyledDoor(state, dyedWood.getDoorStyle())) {
                return opaqueRgb(StyledWoodColors.tintRgb(dyedWood.getWoodId()));
            }
            return opaqueRgb(DyeIndex.getOrDefault(dyedWood.getDyeId()).rgb());
        }
        // A bookshelf whose dye id is null falls through to white rather than to the default dye.
        if (be instanceof VariantBookshelfBlockEntity bs && bs.getDyeId() != null) {
            return opaqueRgb(DyeIndex.getOrDefault(bs.getDyeId()).rgb());
        }
        // Variant roof tiles carry a single dye id.
        if (be instanceof VariantRoofTileBlockEntity rt) {
            return opaqueRgb(DyeIndex.getOrDefault(rt.getDyeId()).rgb());
        }
        // The stone tint is checked before tile mode. A roof that is neither stays white, which
        // leaves its source texture in its own colour.
        if (be instanceof VariantRoofBlockEntity br) {
            // Stone-tinted roofs are tinted with the stone's colour.
            if (br.isStoneTinted()) {
                return opaqueRgb(StoneColors.tintRgb(br.getStoneId()));
            }
            if (br.isTileMode()) {
                return opaqueRgb(DyeIndex.getOrDefault(br.getDyeId()).rgb());
            }
        }
        return opaqueWhite();
    }

    /**
     * Resolves the tint colour for a block item from its item components.
     */
    private static int itemTint(ItemStack stack, int tintIndex) {
        // Only tint index 0 is coloured, the same rule as the block handler.
        if (tintIndex != 0) return opaqueWhite();

        // The styled-door check runs first, so such a door shows its wood colour even when it
        // carries a dye. A missing wood component uses WoodInfo.DEFAULT_ID.
        if (stack.is(ModBlocks.DYED_DOOR_ITEM.get())
                && ChippedDoorStyles.isStyle(stack.get(ModDataComponents.DOOR_STYLE.get()))) {
            ResourceLocation wood = stack.get(ModDataComponents.WOOD.get());
            return opaqueRgb(StyledWoodColors.tintRgb(wood != null ? wood : WoodInfo.DEFAULT_ID));
        }
        // Stone tint is checked before the plain tile case, matching the block handler where stone
        // wins over tile mode.
        if (RoofStamp.isStoneTintedTile(stack)) {
            // Stone tiles use the stone tint, falling back to the default stone.
            ResourceLocation stone = stack.get(ModDataComponents.STONE.get());
            return opaqueRgb(StoneColors.tintRgb(stone != null ? stone : StoneInfo.DEFAULT_ID));
        }
        // A tile stack with no dye still gets the default roof tile dye, while other stacks
        // without one stay white.
        if (RoofStamp.isTileStack(stack)) {
            ResourceLocation initDye = stack.get(ModDataComponents.DYE.get());
            return opaqueRgb(DyeIndex.getOrDefault(initDye != null ? initDye : VariantRoofTileBlockEntity.DEFAULT_DYE).rgb());
        }
        ResourceLocation dye = stack.get(ModDataComponents.DYE.get());
        // A stack without a dye component renders untinted.
        if (dye == null) return opaqueWhite();
        return opaqueRgb(DyeIndex.getOrDefault(dye).rgb());
    }

    /**
     * Only the dyed door block honours a door style; a style value on any other block is ignored.
     */
    private static boolean isStyledDoor(BlockState state, String doorStyle) {
        return state.is(ModBlocks.DYED_DOOR.get()) && ChippedDoorStyles.isStyle(doorStyle);
    }

    private static int opaqueWhite() {
        return 0xFFFFFFFF;
    }

    /** Combines the dye's RGB24 colour with a fully-opaque alpha channel to produce an ARGB32 tint. */
    private static int opaqueRgb(int rgb) {
        // The top byte of the input is dropped. For example, 0x12345678 becomes 0xFF345678.
        return 0xFF000000 | (rgb & 0x00FFFFFF);
    }
}
