// Stand-in for Create's AbstractSimpleShaftBlock: the base of the shaft and the cogwheels; using a casing on one encases it.
package com.simibubi.create.content.kinetics.simpleRelays;

import com.simibubi.create.content.decoration.encasing.EncasableBlock;
import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public abstract class AbstractSimpleShaftBlock extends RotatedPillarKineticBlock implements EncasableBlock {
    protected AbstractSimpleShaftBlock(Properties properties) {
        super(properties);
    }

    /**
     * Tries encasing on every use, even when sneaking; Create's shaft skips this for sneaking
     * players and for those who may not build.
     */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hitResult) {
        return tryEncase(state, level, pos, stack, player, hand, hitResult);
    }
}
