/*
 * Hooks Create's tryEncase at its start and at its return. At the start, a wood-stamped Create
 * casing held against a block that has an NBT encased variant is handled entirely here, and the
 * original method is cancelled. If either check fails, Create's own encasing runs unchanged. At
 * the return, a successful client-side encase with a generic casing item that is not wood-stamped
 * schedules the same client-side stamp using the held item.
 */
package dev.nathan.nbtcompat.mixin;

import com.simibubi.create.content.decoration.encasing.EncasableBlock;
import com.simibubi.create.content.decoration.encasing.EncasedBlock;

import dev.nathan.nbtcompat.client.MinecraftClientRemesh;
import dev.nathan.nbtcompat.create.CasingWood;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EncasableBlock.class)
public interface EncasableBlockMixin {

    /**
     * Cancellable, so setting a return value below skips Create's tryEncase entirely.
     */
    @Inject(method = "tryEncase", at = @At("HEAD"), cancellable = true)
    default void nbtcompat$redirectWoodStampedCreateCasing(BlockState state, Level level, BlockPos pos,
                                                            ItemStack heldItem, Player player, InteractionHand hand,
                                                            BlockHitResult ray,
                                                            CallbackInfoReturnable<ItemInteractionResult> cir) {
        if (!CasingWood.isWoodStampedCreateCasing(heldItem)) return;

        // If no encased variant is found, or it is not an EncasedBlock, the method falls through
        // and Create's original tryEncase runs with the unchanged held item.
        Block encased = CasingWood.nbtEncasedVariant(state.getBlock());
        if (encased instanceof EncasedBlock encasedBlock) {
            // handleEncasing is given this derived stack, not the held one.
            ItemStack virgin = CasingWood.heldForEncasedStamp(heldItem);
            // The client never calls handleEncasing. It only schedules the remesh and reports
            // SUCCESS, and the server performs the actual encasing.
            if (level.isClientSide) {
                MinecraftClientRemesh.scheduleEncasedStamp(level, pos, virgin);
                cir.setReturnValue(ItemInteractionResult.SUCCESS);
                return;
            }
            encasedBlock.handleEncasing(state, level, pos, virgin, player, hand, ray);
            ((EncasableBlock) (Object) this).playEncaseSound(level, pos);
            cir.setReturnValue(ItemInteractionResult.SUCCESS);
            return;
        }
    }

    /**
     * Not cancellable, so this only observes the result Create produced.
     */
    @Inject(method = "tryEncase", at = @At("RETURN"))
    default void nbtcompat$clientStampEncased(BlockState state, Level level, BlockPos pos,
                                               ItemStack heldItem, Player player, InteractionHand hand,
                                               BlockHitResult ray,
                                               CallbackInfoReturnable<ItemInteractionResult> cir) {
        if (!level.isClientSide) return;
        // Encase attempts that fail or pass leave the client mesh alone.
        if (cir.getReturnValue() != ItemInteractionResult.SUCCESS) return;
        // Wood-stamped casings are skipped here whether or not the start injection handled them.
        if (CasingWood.isWoodStampedCreateCasing(heldItem)) return;
        if (!CasingWood.isGenericCasingItem(heldItem)) return;

        MinecraftClientRemesh.scheduleEncasedStamp(level, pos, heldItem);
    }
}
