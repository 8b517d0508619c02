/*
 * A worldgen feature that reads the block at its origin, looks it up in StoneIndex and, only for
 * stones flagged by needsNbtGravel, carves a rough ball of radius 1 or 2 out of that same stone.
 * Each replaced cell becomes stone_gravel, and its block entity is stamped with the stone's id so
 * the gravel carries that stone's identity. It returns true only if at least one block changed,
 * and false when nothing was placed.
 */
package dev.nathan.nbtcompat.worldgen;

import com.mojang.serialization.Codec;

import dev.nathan.nbtcompat.block.VariantStoneBlockEntity;
import dev.nathan.nbtcompat.registry.ModBlocks;
import dev.nathan.nbtcompat.stone.StoneIndex;
import dev.nathan.nbtcompat.stone.StoneInfo;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Replaces a small blob of an indexed stone that has no gravel of its own with
 * nbtcompat:stone_gravel stamped with that stone, the way vanilla gravel blobs sit in stone.
 */
public class StoneGravelPatchFeature extends Feature<NoneFeatureConfiguration> {

    public StoneGravelPatchFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        BlockPos origin = context.origin();
        RandomSource random = context.random();
        // Only the origin block decides the stone. Unindexed blocks and stones whose
        // needsNbtGravel is false return false before anything is touched.
        Block stoneBlock = level.getBlockState(origin).getBlock();
        StoneInfo stone = StoneIndex.fromStoneBlock(stoneBlock).orElse(null);
        if (stone == null || !stone.needsNbtGravel()) {
            return false;
        }
        BlockState gravel = ModBlocks.STONE_GRAVEL.get().defaultBlockState();
        // nextInt(2) gives 0 or 1, so the radius is 1 or 2. With radius 2 the loops span a 5x5x5
        // cube, but the squared-distance test keeps only cells with dx²+dy²+dz² ≤ 4. For example,
        // (2,0,0) stays and (1,1,2), at 6, is skipped.
        int radius = 1 + random.nextInt(2);
        boolean placed = false;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (dx * dx + dy * dy + dz * dz > radius * radius) continue;
                    BlockPos pos = origin.offset(dx, dy, dz);
                    // Only the same stone is replaced, so the patch never eats into other blocks.
                    if (!level.getBlockState(pos).is(stoneBlock)) continue;
                    // Flag UPDATE_CLIENTS sends the change to clients without neighbour updates.
                    // The block entity is looked up only after setBlock, because it exists only
                    // once the gravel state is in place.
                    level.setBlock(pos, gravel, Block.UPDATE_CLIENTS);
                    if (level.getBlockEntity(pos) instanceof VariantStoneBlockEntity be) {
                        be.setStoneIdSilent(stone.id());
                    }
                    placed = true;
                }
            }
        }
        return placed;
    }
}
