/*
 * A full roof-tile block whose dye lives in a VariantRoofTileBlockEntity. RoofTileStamp stamps the
 * dye on placement, builds the pick-block stack and builds the drops, so the dye moves from item
 * to block entity and back to item. No facing or other state property is declared, so the default
 * state is the only state.
 */
package dev.nathan.nbtcompat.block;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.HitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Full roof tile block: the full-block form of {@link NbtRoofTileSlabBlock}, whose
 * {@link VariantRoofTileBlockEntity} carries the dye stamped from the placed item.
 */
public class NbtRoofTileBlock extends Block implements EntityBlock {
    /**
     * Needs only the block properties, so all instances share one codec.
     */
    public static final MapCodec<NbtRoofTileBlock> CODEC = simpleCodec(NbtRoofTileBlock::new);

    public NbtRoofTileBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each placed tile gets its own block entity, which holds DEFAULT_DYE until a dye is
        // stamped or loaded.
        return new VariantRoofTileBlockEntity(pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Runs after super and copies the placed item's dye onto the block entity at pos.
        RoofTileStamp.stampFromItem(level, pos, stack);
    }

    @Override
    public ItemStack getCloneItemStack(BlockState state, HitResult target, LevelReader level, BlockPos pos, Player player) {
        return RoofTileStamp.cloneStack(this, level, pos);
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        // Bypasses the loot table, so the dropped items are exactly what RoofTileStamp builds from
        // this block and the loot parameters.
        return RoofTileStamp.drops(this, params);
    }
}
