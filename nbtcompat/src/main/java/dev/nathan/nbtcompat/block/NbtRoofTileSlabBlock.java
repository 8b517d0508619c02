package dev.nathan.nbtcompat.block;

import com.mojang.serialization.MapCodec;

import dev.nathan.nbtcompat.registry.ModDataComponents;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.HitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Roof tile slab: a {@link SlabBlock} whose {@link VariantRoofTileBlockEntity} carries the
 * per-block variant data, stamped from the placed item.
 */
public class NbtRoofTileSlabBlock extends SlabBlock implements EntityBlock {
    /**
     * Built by simpleCodec from the block properties alone; the variant data lives in the block
     * entity, not in the codec.
     */
    public static final MapCodec<NbtRoofTileSlabBlock> CODEC = simpleCodec(NbtRoofTileSlabBlock::new);

    /**
     * Slab halves and doubling come unchanged from SlabBlock.
     */
    public NbtRoofTileSlabBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<? extends SlabBlock> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // A double slab is still one block, so both halves share one block entity and one set of
        // variant data.
        return new VariantRoofTileBlockEntity(pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Stamped after the default slab placement handling, onto the block entity created for
        // this position.
        RoofTileStamp.stampFromItem(level, pos, stack);
    }

    @Override
    protected boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
        // The second half is stamped onto the shared block entity, so a slab of another dye does
        // not complete this one.
        ResourceLocation dye = context.getItemInHand().get(ModDataComponents.DYE.get());
        return super.canBeReplaced(state, context) && (dye == null || dye.equals(RoofTileStamp
                .cloneStack(this, context.getLevel(), context.getClickedPos()).get(ModDataComponents.DYE.get())));
    }

    /**
     * Pick-block stack, built by {@link RoofTileStamp} from the block entity at {@code pos}.
     */
    @Override
    public ItemStack getCloneItemStack(BlockState state, HitResult target, LevelReader level, BlockPos pos, Player player) {
        return RoofTileStamp.cloneStack(this, level, pos);
    }

    /**
     * Drops are built by {@link RoofTileStamp}.
     */
    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        return RoofTileStamp.drops(this, params);
    }
}
