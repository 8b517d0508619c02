/*
 * Registers one block entity type per family of the mod's variant blocks in the nbtcompat
 * namespace, each binding a block entity constructor to the blocks allowed to hold it. Every entry
 * is a supplier handed to a DeferredRegister, so nothing is built until that register fires for
 * block entity types. At that point the suppliers read blocks from ModBlocks, which must already
 * be registered. Most types take one block or one list from ModBlocks; the gutter type joins two
 * lists, and the casing type scans the block registry through collectCasingBlocks.
 */
package dev.nathan.nbtcompat.registry;

import com.simibubi.create.content.decoration.encasing.CasingBlock;

import dev.nathan.nbtcompat.NbtCompatMod;
import dev.nathan.nbtcompat.block.CasingWoodBlockEntity;
import dev.nathan.nbtcompat.block.DyedWoodBlockEntity;
import dev.nathan.nbtcompat.block.VariantBookshelfBlockEntity;
import dev.nathan.nbtcompat.block.VariantChippedPlanksBlockEntity;
import dev.nathan.nbtcompat.block.VariantCraftingTableBlockEntity;
import dev.nathan.nbtcompat.block.VariantGutterBlockEntity;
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
     * A DeferredRegister creates nothing when the class loads; each supplier below runs only once
     * the register is attached to an event bus and the block entity type registry event fires.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
        DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "nbtcompat");

    /**
     * Bound to a single block; build(null) passes no data-fixer type, and every entry in this
     * class does the same.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<VariantCraftingTableBlockEntity>>
            CRAFTING_TABLE =
            BLOCK_ENTITIES.register("crafting_table",
                () -> BlockEntityType.Builder.of(VariantCraftingTableBlockEntity::new,
                    ModBlocks.CRAFTING_TABLE.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<VariantBookshelfBlockEntity>>
            BOOKSHELF =
            BLOCK_ENTITIES.register("bookshelf",
                () -> BlockEntityType.Builder.of(VariantBookshelfBlockEntity::new,
                    ModBlocks.BOOKSHELF.get()).build(null));

    /**
     * toArray turns the list from ModBlocks into the varargs of valid blocks, so the type accepts
     * exactly the blocks in that list when the supplier runs.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<VariantWoodPillarBlockEntity>>
            WOOD_PILLAR =
            BLOCK_ENTITIES.register("wood_pillar",
                () -> BlockEntityType.Builder.of(VariantWoodPillarBlockEntity::new,
                    ModBlocks.woodPillarBlocks().toArray(Block[]::new)).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<VariantChippedPlanksBlockEntity>>
            CHIPPED_PLANKS =
            BLOCK_ENTITIES.register("chipped_planks",
                () -> BlockEntityType.Builder.of(VariantChippedPlanksBlockEntity::new,
                    ModBlocks.CHIPPED_PLANKS.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DyedWoodBlockEntity>>
            DYED_WOOD =
            BLOCK_ENTITIES.register("dyed_wood",
                () -> BlockEntityType.Builder.of(DyedWoodBlockEntity::new,
                    ModBlocks.dyedWoodBlocks().toArray(Block[]::new)).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<VariantStoneBlockEntity>>
            STONE_VARIANT =
            BLOCK_ENTITIES.register("stone_variant",
                () -> BlockEntityType.Builder.of(VariantStoneBlockEntity::new,
                    ModBlocks.stoneVariantBlocks().toArray(Block[]::new)).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<VariantRoofBlockEntity>>
            ROOF_VARIANT =
            BLOCK_ENTITIES.register("roof_variant",
                () -> BlockEntityType.Builder.of(VariantRoofBlockEntity::new,
                    ModBlocks.roofBlocks().toArray(Block[]::new)).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<VariantRoofTileBlockEntity>>
            ROOF_TILE =
            BLOCK_ENTITIES.register("roof_tile",
                () -> BlockEntityType.Builder.of(VariantRoofTileBlockEntity::new,
                    ModBlocks.roofTileBlocks().toArray(Block[]::new)).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<VariantGutterBlockEntity>>
            GUTTER =
            BLOCK_ENTITIES.register("gutter",
                () -> {
                    // Gutter and awning blocks share the gutter block entity. Copying into a new
                    // ArrayList means addAll changes only the copy, not the list gutterBlocks
                    // returns. Example: 3 gutter blocks and 2 awning blocks give a type valid for
                    // 5 blocks, gutters first.
                    List<Block> blocks =
                        new ArrayList<>(ModBlocks.gutterBlocks());
                    blocks.addAll(ModBlocks.awningBlocks());
                    return BlockEntityType.Builder.of(VariantGutterBlockEntity::new,
                        blocks.toArray(Block[]::new)).build(null);
                });

    /**
     * Valid blocks come from a scan of the block registry at registration time rather than from a
     * list in ModBlocks.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CasingWoodBlockEntity>>
            CASING =
            BLOCK_ENTITIES.register("casing",
                () -> BlockEntityType.Builder.of(CasingWoodBlockEntity::new,
                    collectCasingBlocks()).build(null));

    private ModBlockEntities() {}

    /** Every registered Create casing block; air when Create is absent or none are found. */
    private static Block[] collectCasingBlocks() {
        // The Create check comes first, so the loop that tests against Create's CasingBlock is
        // never reached when Create is not loaded.
        if (!ModList.get().isLoaded("create")) {
            NbtCompatMod.LOGGER.warn(
                "Create not loaded \u2014 casing BE has no valid blocks");
            return new Block[]{Blocks.AIR};
        }
        List<Block> blocks = new ArrayList<>();
        for (Block b : BuiltInRegistries.BLOCK) {
            if (b instanceof CasingBlock) blocks.add(b);
        }
        if (blocks.isEmpty()) {
            NbtCompatMod.LOGGER.warn(
                "No CasingBlocks found during BE registration");
            return new Block[]{Blocks.AIR};
        }
        NbtCompatMod.LOGGER.info(
            "Casing wood BE valid for {} block(s)", blocks.size());
        return blocks.toArray(Block[]::new);
    }
}
