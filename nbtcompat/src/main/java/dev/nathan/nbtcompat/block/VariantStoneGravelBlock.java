package dev.nathan.nbtcompat.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The gravel of a stone family without gravel of its own: a full block whose
 * {@link VariantStoneBlockEntity} carries the stone, placed, picked and dropped through
 * {@link VariantCobbledStoneBlock.Stamp}. It does not fall, since a falling block would lose
 * its block entity and so its stone.
 */
public class VariantStoneGravelBlock extends VariantCobbledStoneBlock {
    public static final MapCodec<VariantStoneGravelBlock> CODEC = simpleCodec(VariantStoneGravelBlock::new);

    public VariantStoneGravelBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }
}
