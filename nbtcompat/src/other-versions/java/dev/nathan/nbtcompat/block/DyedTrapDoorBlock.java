/*
 * A trapdoor that carries a wood, dye and door style through placing, picking and breaking.
 * Placing it creates a DyedWoodBlockEntity, and setPlacedBy copies the item's components onto that
 * entity through DyedWoodBlocks. Pick-block and drops rebuild an item from the entity, so the
 * variant survives being broken and placed again. Opening, closing and shapes are inherited
 * unchanged from TrapDoorBlock.
 */
package dev.nathan.nbtcompat.block;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.HitResult;

import org.jetbrains.annotations.Nullable;

/** A trapdoor with the parent's geometry and behaviour, whose block entity carries {wood, dye}. */
public class DyedTrapDoorBlock extends TrapDoorBlock implements EntityBlock {

    public DyedTrapDoorBlock(BlockBehaviour.Properties properties) {
        // The oak block set supplies the open and close sounds and the opening rules for every
        // wood and dye.
        super(BlockSetType.OAK, properties);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DyedWoodBlockEntity(pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity by, ItemStack stack) {
        // The parent runs first, and stampFromItem does nothing unless a DyedWoodBlockEntity
        // already sits at this position.
        super.setPlacedBy(level, pos, state, by, stack);
        DyedWoodBlocks.stampFromItem(level, pos, stack);
    }

    @Override
    public ItemStack getCloneItemStack(BlockState state, HitResult target, LevelReader level, BlockPos pos, Player player) {
        // The stack is always this block; components are added only when the entity is found.
        return DyedWoodBlocks.cloneStack(this, level, pos);
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        // Drops skip the loot table and always return exactly one item, plain if no block entity
        // is in the params.
        return DyedWoodBlocks.drops(this, params);
    }
}
