/*
 * Adds wood stamping to Create's manual item application during a single right-click. Just before
 * the clicked block is destroyed, one hook records its state in a thread-local; just after the
 * result block is placed, a second hook reads and clears that record and, on a server level,
 * passes the old state, position and a copy of the held stack to CasingWood.stampAfterApplication.
 * A third hook runs on the return of the recipe-matching lambda and turns a match into a non-match
 * when the recipe is the generic casing application and the held item is a dedicated casing
 * material.
 */
package dev.nathan.nbtcompat.mixin;

import com.simibubi.create.content.kinetics.deployer.ItemApplicationRecipe;
import com.simibubi.create.content.kinetics.deployer.ManualApplicationRecipe;

import dev.nathan.nbtcompat.create.CasingWood;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hooks Create's manual item application: captures the block state before it is destroyed and,
 * after the result block is set, stamps wood data onto it. Also stops the generic casing
 * recipe from matching when the held item is a dedicated casing material.
 */
@Mixin(ManualApplicationRecipe.class)
public abstract class ManualApplicationRecipeMixin {

    /**
     * Carries the pre-destroy state from the capture hook to the stamp hook within one call on one
     * thread; it is removed as soon as it is read.
     */
    @Unique private static final ThreadLocal<BlockState> nbtcompat$previous = new ThreadLocal<>();

    @Inject(
            method = "manualApplicationRecipesApplyInWorld",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;destroyBlock(Lnet/minecraft/core/BlockPos;Z)Z", shift = At.Shift.BEFORE)
    )
    private static void nbtcompat$capturePrevious(PlayerInteractEvent.RightClickBlock event, CallbackInfo ci) {
        // The state must be read before destroyBlock runs, because afterwards that position no
        // longer holds the original block.
        nbtcompat$previous.set(event.getLevel().getBlockState(event.getPos()));
    }

    @Inject(
            method = "manualApplicationRecipesApplyInWorld",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;setBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;I)Z", shift = At.Shift.AFTER)
    )
    private static void nbtcompat$stampWood(PlayerInteractEvent.RightClickBlock event, CallbackInfo ci) {
        BlockState prev = nbtcompat$previous.get();
        nbtcompat$previous.remove();
        // Null when nothing was captured on this thread, in which case nothing is stamped.
        if (prev == null) return;
        Level level = event.getLevel();
        // An immutable position and a copied stack keep the values passed on fixed, even if the
        // event's mutable position or its held stack change after this point.
        BlockPos pos = event.getPos().immutable();
        ItemStack heldAtEvent = event.getItemStack().copy();
        if (level instanceof ServerLevel serverLevel) {
            CasingWood.stampAfterApplication(serverLevel, pos, prev, heldAtEvent);
        }
    }

    /**
     * Makes the generic casing application recipe not match when the held item is a dedicated
     * casing material.
     */
    @Inject(
            method = "lambda$manualApplicationRecipesApplyInWorld$0",
            at = @At(value = "RETURN"),
            cancellable = true
    )
    private static void nbtcompat$skipGenericIfDedicatedCasing(
            BlockState state,
            ItemStack held,
            RecipeHolder<?> holder,
            CallbackInfoReturnable<Boolean> cir) {
        // Only recipes that already matched are considered; a false or null result is left
        // unchanged.
        if (!Boolean.TRUE.equals(cir.getReturnValue())) return;
        if (!(holder.value() instanceof ItemApplicationRecipe apply)) return;
        if (!CasingWood.isGenericCasingApplication(apply)) return;
        if (CasingWood.isDedicatedCasingMaterial(held)) {
            cir.setReturnValue(false);
        }
    }
}
