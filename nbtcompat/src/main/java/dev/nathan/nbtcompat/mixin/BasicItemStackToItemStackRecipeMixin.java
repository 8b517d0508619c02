package dev.nathan.nbtcompat.mixin;

import dev.nathan.nbtcompat.stone.StoneProcessing;

import mekanism.api.recipes.basic.BasicItemStackToItemStackRecipe;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets {@link StoneProcessing#remapSingle} replace the output of Mekanism's
 * single-output item recipes; when it returns null the original output is kept.
 */
@Mixin(BasicItemStackToItemStackRecipe.class)
public abstract class BasicItemStackToItemStackRecipeMixin {

    /**
     * Injected at RETURN so remapSingle receives both the input and the output the recipe already
     * computed for it.
     */
    @Inject(method = "getOutput", at = @At("RETURN"), cancellable = true)
    private void nbtcompat$remapCrushOutput(ItemStack input, CallbackInfoReturnable<ItemStack> cir) {
        ItemStack remapped = StoneProcessing.remapSingle(input, cir.getReturnValue());
        if (remapped != null) {
            cir.setReturnValue(remapped);
        }
    }
}
