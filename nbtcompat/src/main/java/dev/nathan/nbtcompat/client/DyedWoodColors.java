/*
 * Supplies block and item tint colours for the dyed wood, bookshelf, roof, gutter and awning
 * blocks. register adds two listeners to the given bus, and when the colour-handler events fire
 * they attach blockTint and itemTint to a fixed set of blocks and their items. Both tint functions
 * colour only tint layer 0. They take an RGB from the placed block entity or from the stack's data
 * components. Otherwise they return opaque white, which leaves a multiply-tinted texture
 * unchanged. Every colour returned has its alpha forced to 0xFF by opaqueRgb.
 */
package dev.nathan.nbtcompat.client;

import dev.nathan.nbtcompat.block.DyedWoodBlockEntity;
import dev.nathan.nbtcompat.block.RoofStamp;
import dev.nathan.nbtcompat.block.VariantBookshelfBlockEntity;
import dev.nathan.nbtcompat.block.VariantGutterBlockEntity;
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
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;

import org.jetbrains.annotations.Nullable;

public final class DyedWoodColors {
	private DyedWoodColors() {
	}

	/**
	 * Must be given the bus on which RegisterColorHandlersEvent is posted, and called before those
	 * events fire, or nothing here gets tinted.
	 */
	public static void register(IEventBus bus) {
		bus.addListener(DyedWoodColors::onBlockColors);
		bus.addListener(DyedWoodColors::onItemColors);
	}

	private static void onBlockColors(RegisterColorHandlersEvent.Block event) {
		// A block missing from this list gets no tint at all; keep it in step with the item list
		// in onItemColors.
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
				ModBlocks.ATTIC_ROOF.get(),
				ModBlocks.RAIN_GUTTER.get(),
				ModBlocks.GUTTER_DOWNSPOUT.get(),
				ModBlocks.STRIPED_AWNING.get());
	}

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
				ModBlocks.ATTIC_ROOF_ITEM.get(),
				ModBlocks.RAIN_GUTTER_ITEM.get(),
				ModBlocks.GUTTER_DOWNSPOUT_ITEM.get(),
				ModBlocks.STRIPED_AWNING_ITEM.get());
	}

	/**
	 * The level and position can be null when there is no world context, and then the result is
	 * white. The block-entity type checks run in order and the first branch that returns wins. A
	 * bookshelf with no dye, or a gutter whose dye has its own sprite, falls through the later
	 * non-matching checks to white.
	 */
	private static int blockTint(BlockState state, @Nullable BlockAndTintGetter level, @Nullable BlockPos pos, int tintIndex) {
		if (tintIndex != 0) {
			return opaqueWhite();
		}
		if (level != null && pos != null) {
			var be = level.getBlockEntity(pos);
			if (be instanceof DyedWoodBlockEntity wood) {
				// Only the door block with a recognised door style takes the wood's colour; every
				// other dyed-wood block, including an unstyled door, takes its dye colour.
				if (isStyledDoor(state, wood.getDoorStyle())) {
					return opaqueRgb(StyledWoodColors.tintRgb(wood.getWoodId()));
				}
				return opaqueRgb(DyeIndex.getOrDefault(wood.getDyeId()).rgb());
			}
			if (be instanceof VariantBookshelfBlockEntity shelf) {
				ResourceLocation dyeId = shelf.getDyeId();
				if (dyeId != null) {
					return opaqueRgb(DyeIndex.getOrDefault(dyeId).rgb());
				}
			}
			if (be instanceof VariantRoofTileBlockEntity tile) {
				return opaqueRgb(DyeIndex.getOrDefault(tile.getDyeId()).rgb());
			}
			if (be instanceof VariantGutterBlockEntity gutter) {
				ResourceLocation dyeId = gutter.getDyeId();
				if (dyeId != null) {
					boolean awning = state.is(ModBlocks.STRIPED_AWNING.get());
					// When a dedicated sprite exists for this dye, the texture already carries the
					// colour, so the block is left white instead of being tinted twice.
					boolean fullAtlas = awning
							? AwningRemappingModel.macawWool(dyeId) != null
							: GutterRemappingModel.macawGutterSprite(dyeId) != null;
					if (!fullAtlas) {
						int rgb = DyeIndex.getOrDefault(dyeId).rgb();
						if (awning) {
							// The awning colour goes through the same MultiplyTintSampling
							// adjustment as in itemTint, so held and placed awnings match.
							rgb = MultiplyTintSampling.forMultiply(rgb, 220.0F);
						}
						return opaqueRgb(rgb);
					}
				}
			}
			if (be instanceof VariantRoofBlockEntity roof) {
				// Stone tint takes precedence over dye tint, and a roof that is neither keeps
				// white.
				if (roof.isStoneTinted()) {
					return opaqueRgb(StoneColors.tintRgb(roof.getStoneId()));
				}
				if (roof.isDyeTinted()) {
					return opaqueRgb(DyeIndex.getOrDefault(roof.getDyeId()).rgb());
				}
			}
		}
		return opaqueWhite();
	}

	/**
	 * Mirrors blockTint but reads data components. Missing wood, stone or roof dye components fall
	 * back to their default ids. A gutter or awning with no dye, or with a dye that has its own
	 * sprite, stays white.
	 */
	private static int itemTint(ItemStack stack, int tintIndex) {
		if (tintIndex != 0) {
			return opaqueWhite();
		}
		if (stack.is(ModBlocks.DYED_DOOR_ITEM.get())
				&& ChippedDoorStyles.isStyle(stack.get(ModDataComponents.DOOR_STYLE.get()))) {
			ResourceLocation wood = stack.get(ModDataComponents.WOOD.get());
			return opaqueRgb(StyledWoodColors.tintRgb(wood != null ? wood : WoodInfo.DEFAULT_ID));
		}
		if (RoofStamp.isStoneTintedTile(stack)) {
			ResourceLocation stone = stack.get(ModDataComponents.STONE.get());
			return opaqueRgb(StoneColors.tintRgb(stone != null ? stone : StoneInfo.DEFAULT_ID));
		}
		if (RoofStamp.isDyeTintedStack(stack)) {
			ResourceLocation dyeId = stack.get(ModDataComponents.DYE.get());
			return opaqueRgb(DyeIndex.getOrDefault(dyeId != null ? dyeId : VariantRoofTileBlockEntity.DEFAULT_DYE).rgb());
		}
		if (stack.is(ModBlocks.RAIN_GUTTER_ITEM.get()) || stack.is(ModBlocks.GUTTER_DOWNSPOUT_ITEM.get())) {
			ResourceLocation dyeId = stack.get(ModDataComponents.DYE.get());
			if (dyeId != null && GutterRemappingModel.macawGutterSprite(dyeId) == null) {
				return opaqueRgb(DyeIndex.getOrDefault(dyeId).rgb());
			}
		}
		if (stack.is(ModBlocks.STRIPED_AWNING_ITEM.get())) {
			ResourceLocation dyeId = stack.get(ModDataComponents.DYE.get());
			if (dyeId != null && AwningRemappingModel.macawWool(dyeId) == null) {
				return opaqueRgb(MultiplyTintSampling.forMultiply(
						DyeIndex.getOrDefault(dyeId).rgb(),
						220.0F));
			}
		}
		return opaqueWhite();
	}

	/**
	 * A style value on any block other than the dyed door is ignored.
	 */
	private static boolean isStyledDoor(BlockState state, String doorStyle) {
		return state.is(ModBlocks.DYED_DOOR.get()) && ChippedDoorStyles.isStyle(doorStyle);
	}

	private static int opaqueWhite() {
		return 0xFFFFFFFF;
	}

	/**
	 * Replaces the alpha byte whatever it was, e.g. 0x00AA3311 or 0x7FAA3311 both become
	 * 0xFFAA3311.
	 */
	private static int opaqueRgb(int argb) {
		return 0xFF000000 | (argb & 0x00FFFFFF);
	}
}
