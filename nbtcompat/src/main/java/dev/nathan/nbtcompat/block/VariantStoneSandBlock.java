package dev.nathan.nbtcompat.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The sand of a stone family without sand of its own: a full block whose
 * {@link VariantStoneBlockEntity} carries the stone, placed, picked and dropped through
 * {@link VariantCobbledStoneBlock.Stamp}. It does not fall, since a falling block would lose
 * its block entity and so its stone.
 */
public class VariantStoneSandBlock extends VariantCobbledStoneBlock {
    public static final MapCodec<VariantStoneSandBlock> CODEC = simpleCodec(VariantStoneSandBlock::new);

    public VariantStoneSandBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }
}
