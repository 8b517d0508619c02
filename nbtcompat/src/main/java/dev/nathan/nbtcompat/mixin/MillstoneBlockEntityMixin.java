/*
 * Brackets Create's millstone process call in three steps. The start injection begins a
 * StoneProcessing session with the stack in input slot 0. The redirect passes each rolled result
 * list through StoneProcessing.remapResults. The return injection ends the session. begin and end
 * take no handle, so the captured input is held inside StoneProcessing between these calls, and
 * the redirect depends on running between them.
 */
package dev.nathan.nbtcompat.mixin;

import com.simibubi.create.content.kinetics.millstone.MillingRecipe;
import com.simibubi.create.content.kinetics.millstone.MillstoneBlockEntity;

import dev.nathan.nbtcompat.stone.StoneProcessing;

import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Remaps millstone outputs according to the input in slot 0. The input is
 * captured for the duration of {@code process} so {@link StoneProcessing}
 * can rewrite the rolled results.
 */
@Mixin(MillstoneBlockEntity.class)
public abstract class MillstoneBlockEntityMixin {

    /**
     * The millstone's own input inventory, read at the start of process before the recipe consumes
     * anything.
     */
    @Shadow(remap = false) public ItemStackHandler inputInv;

    @Inject(method = "process", at = @At("HEAD"))
    private void nbtcompat$captureMillInput(CallbackInfo ci) {
        ItemStack input = inputInv.getStackInSlot(0);
        // An empty slot skips begin, but end is still called at the return.
        if (!input.isEmpty()) StoneProcessing.begin(input);
    }

    /**
     * Fires at every return point of process, including early returns.
     */
    @Inject(method = "process", at = @At("RETURN"))
    private void nbtcompat$clearMillInput(CallbackInfo ci) {
        StoneProcessing.end();
    }

    @Redirect(
            method = "process",
            at = @At(value = "INVOKE",
                    target = "Lcom/simibubi/create/content/kinetics/millstone/MillingRecipe;rollResults(Lnet/minecraft/util/RandomSource;)Ljava/util/List;"),
            remap = false)
    private List<ItemStack> nbtcompat$remapMillResults(MillingRecipe recipe, RandomSource random) {
        // remapResults returns nothing, so it changes this list in place, and the same list object
        // goes back to the millstone.
        List<ItemStack> results = recipe.rollResults(random);
        StoneProcessing.remapResults(results);
        return results;
    }
}
