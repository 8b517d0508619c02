/*
 * Declares the mod's block entity types in a deferred register. Each type's supplier runs only
 * when that register fires, and it links an entity constructor to the blocks it may attach to.
 * Those blocks are either a single ModBlocks holder or a list from a ModBlocks helper turned into
 * an array. The casing type instead scans the block registry for Create casing blocks at that
 * moment, and falls back to a single air entry when Create is absent or none are found.
 */
package dev.nathan.nbtcompat.registry;

import com.simibubi.create.content.decoration.encasing.CasingBlock;

import dev.nathan.nbtcompat.NbtCompatMod;
import dev.nathan.nbtcompat.block.CasingWoodBlockEntity;
import dev.nathan.nbtcompat.block.DyedWoodBlockEntity;
import dev.nathan.nbtcompat.block.VariantBookshelfBlockEntity;
import dev.nathan.nbtcompat.block.VariantChippedPlanksBlockEntity;
import dev.nathan.nbtcompat.block.VariantCraftingTableBlockEntity;
import dev.nathan.nbtcompat.block.VariantRoofBlockEntity;
import dev.nathan.nbtcompat.block.VariantRoofTileBlockEntity;
import dev.nathan.nbtcompat.block.VariantStoneBlockEntity;
import dev.nathan.nbtcompat.block.VariantWoodPillarBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {
    /**
     * Every type below is registered under the "nbtcompat" namespace.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "nbtcompat");

    /**
     * build(null) supplies no data-fixer type for the block entity.
     */
    public static final DeferredHolder<BlockEntityType<?>,
            BlockEntityType<VariantCraftingTableBlockEntity>> CRAFTING_TABLE =
            BLOCK_ENTITIES.register("crafting_table", () ->
                    BlockEntityType.Builder.of(VariantCraftingTableBlockEntity::new,
                            ModBlocks.CRAFTING_TABLE.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>,
            BlockEntityType<VariantBookshelfBlockEntity>> BOOKSHELF =
            BLOCK_ENTITIES.register("bookshelf", () ->
                    BlockEntityType.Builder.of(VariantBookshelfBlockEntity::new,
                            ModBlocks.BOOKSHELF.get()).build(null));

    /**
     * The helper list is read inside the supplier, so the blocks it names must already be
     * registered by the time block entity types are.
     */
    public static final DeferredHolder<BlockEntityType<?>,
            BlockEntityType<VariantWoodPillarBlockEntity>> WOOD_PILLAR =
            BLOCK_ENTITIES.register("wood_pillar", () ->
                    BlockEntityType.Builder.of(VariantWoodPillarBlockEntity::new,
                            ModBlocks.woodPillarBlocks().toArray(Block[]::new)).build(null));

    public static final DeferredHolder<BlockEntityType<?>,
            BlockEntityType<VariantChippedPlanksBlockEntity>> CHIPPED_PLANKS =
            BLOCK_ENTITIES.register("chipped_planks", () ->
                    BlockEntityType.Builder.of(VariantChippedPlanksBlockEntity::new,
                            ModBlocks.CHIPPED_PLANKS.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>,
            BlockEntityType<DyedWoodBlockEntity>> DYED_WOOD =
            BLOCK_ENTITIES.register("dyed_wood", () ->
                    BlockEntityType.Builder.of(DyedWoodBlockEntity::new,
                            ModBlocks.dyedWoodBlocks().toArray(Block[]::new)).build(null));

    public static final DeferredHolder<BlockEntityType<?>,
            BlockEntityType<VariantStoneBlockEntity>> STONE_VARIANT =
            BLOCK_ENTITIES.register("stone_variant", () ->
                    BlockEntityType.Builder.of(VariantStoneBlockEntity::new,
                            ModBlocks.stoneVariantBlocks().toArray(Block[]::new)).build(null));

    public static final DeferredHolder<BlockEntityType<?>,
            BlockEntityType<VariantRoofBlockEntity>> ROOF_VARIANT =
            BLOCK_ENTITIES.register("roof_variant", () ->
                    BlockEntityType.Builder.of(VariantRoofBlockEntity::new,
                            ModBlocks.roofBlocks().toArray(Block[]::new)).build(null));

    public static final DeferredHolder<BlockEntityType<?>,
            BlockEntityType<VariantRoofTileBlockEntity>> ROOF_TILE =
            BLOCK_ENTITIES.register("roof_tile", () ->
                    BlockEntityType.Builder.of(VariantRoofTileBlockEntity::new,
                            ModBlocks.roofTileBlocks().toArray(Block[]::new)).build(null));

    public static final DeferredHolder<BlockEntityType<?>,
            BlockEntityType<CasingWoodBlockEntity>> CASING =
            BLOCK_ENTITIES.register("casing", () -> {
                // The casing blocks are collected while the supplier runs, not when the class
                // loads, so blocks registered by other mods before then are included.
                Block[] valid = collectCasingBlocks();
                return BlockEntityType.Builder.of(CasingWoodBlockEntity::new, valid).build(null);
            });

    /**
     * Only static holders live here, so the class is never instantiated.
     */
    private ModBlockEntities() {}

    private static Block[] collectCasingBlocks() {
        // This check runs before any CasingBlock test, so the Create class is only reached when
        // Create is loaded.
        if (!ModList.get().isLoaded("create")) {
            NbtCompatMod.LOGGER.warn("Create not loaded — casing BE has no valid blocks");
            // The fallback is a one-element array holding air rather than an empty array.
            return new Block[]{Blocks.AIR};
        }
        List<Block> blocks = new ArrayList<>();
        // All blocks registered so far are scanned, and those whose class extends Create's
        // CasingBlock are kept.
        for (Block block : BuiltInRegistries.BLOCK) {
            if (block instanceof CasingBlock) {
                blocks.add(block);
            }
        }
        if (blocks.isEmpty()) {
            NbtCompatMod.LOGGER.warn("No CasingBlocks found during BE registration");
            // The same air fallback applies when Create is loaded but no casing blocks were found.
            return new Block[]{Blocks.AIR};
        }
        // The count logged here is the number of blocks the casing entity type accepts.
        NbtCompatMod.LOGGER.info("Casing wood BE valid for {} block(s)", blocks.size());
        return blocks.toArray(Block[]::new);
    }
}
