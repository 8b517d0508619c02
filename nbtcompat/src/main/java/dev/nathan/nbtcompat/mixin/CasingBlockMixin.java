/*
 * Gives Create's casing block a block entity that carries a wood identity. Every casing gets a
 * CasingWoodBlockEntity. Placement copies the wood from the item stack through CasingWood, and
 * pick-block and drops rebuild an item from that block entity. On the client, a neighbor change
 * asks the block entity to refresh its model data. If the loot context has no
 * VariantWoodBlockEntity, the drop is a plain casing item tagged with the default wood id.
 */
package dev.nathan.nbtcompat.mixin;

import com.simibubi.create.content.decoration.encasing.CasingBlock;

import dev.nathan.nbtcompat.block.CasingWoodBlockEntity;
import dev.nathan.nbtcompat.block.VariantWoodBlockEntity;
import dev.nathan.nbtcompat.create.CasingWood;
import dev.nathan.nbtcompat.registry.ModDataComponents;
import dev.nathan.nbtcompat.wood.WoodInfo;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.HitResult;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;

@Mixin(CasingBlock.class)
public abstract class CasingBlockMixin extends Block implements EntityBlock {

    public CasingBlockMixin(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Every casing position gets the same block entity type, whatever the block state is.
        return new CasingWoodBlockEntity(pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state,
            @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Runs after the vanilla placement logic, so stampOnPlace reads the wood from the stack
        // that was just placed.
        CasingWood.stampOnPlace(level, pos, stack);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {
        super.neighborChanged(state, level, pos, block, fromPos, isMoving);
        // The server does nothing extra here. Only the client block entity is asked to recompute
        // its model data.
        if (level.isClientSide) {
            BlockEntity be = level.getBlockEntity(pos);
            if (be != null) be.requestModelDataUpdate();
        }
    }

    @Override
    public ItemStack getCloneItemStack(BlockState state, HitResult target, LevelReader level, BlockPos pos, Player player) {
        // The hit target and player are ignored. The picked stack is built from the block entity,
        // so it carries the placed block's wood rather than a bare item.
        return CasingWood.stackFromBlockEntity(this, level.getBlockEntity(pos));
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder builder) {
        BlockEntity be = builder.getOptionalParameter(LootContextParams.BLOCK_ENTITY);
        // This is also false when the loot context has no block entity parameter at all, and that
        // case takes the fallback below.
        if (be instanceof VariantWoodBlockEntity) {
            return List.of(CasingWood.stackFromBlockEntity(this, be));
        }
        ItemStack fallback = new ItemStack(this);
        // For example, a casing broken without its block entity still drops one casing stack, with
        // WOOD set to WoodInfo.DEFAULT_ID instead of no component.
        fallback.set(ModDataComponents.WOOD.get(), WoodInfo.DEFAULT_ID);
        return List.of(fallback);
    }
}
