/*
 * Hooks assemble on Create's base processing recipe but acts only for ItemApplicationRecipe
 * instances. The injector is not cancellable. It changes components on the stack that assemble
 * already returned, which is the same object the caller receives.
 */
package dev.nathan.nbtcompat.mixin;

import com.simibubi.create.content.kinetics.deployer.ItemApplicationRecipe;
import com.simibubi.create.content.processing.recipe.ProcessingRecipe;

import dev.nathan.nbtcompat.create.CasingWood;
import dev.nathan.nbtcompat.metal.MetalIndex;
import dev.nathan.nbtcompat.metal.MetalInfo;
import dev.nathan.nbtcompat.registry.ModDataComponents;
import dev.nathan.nbtcompat.wood.WoodChildResolver;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Stamps {@link ModDataComponents#WOOD} / {@link ModDataComponents#METAL}
 * on casing outputs of {@link ItemApplicationRecipe}s.
 * <p>
 * Any casing item gets Wood inferred from input slot 0; generic casings
 * also get Metal from {@link MetalIndex#fromStack} on slot 1, defaulting to
 * {@link MetalInfo#DEFAULT_ID}.
 */
@Mixin(ProcessingRecipe.class)
public abstract class ProcessingRecipeMixin {

    @Inject(method = "assemble", at = @At("RETURN"))
    private void nbtcompat$stampAssemble(RecipeInput input,
                                          HolderLookup.Provider registries,
                                          CallbackInfoReturnable<ItemStack> cir) {
        // The mixin targets the base class, so every other processing recipe type exits here.
        if (!((Object) this instanceof ItemApplicationRecipe)) return;
        ItemStack out = cir.getReturnValue();
        // Null or empty results are left unchanged.
        if (out == null || out.isEmpty()) return;
        if (!CasingWood.isCasingItem(out)) return;
        // With an empty input there is no slot to read wood from.
        if (input.size() < 1) return;
        // If no wood can be inferred from slot 0, WOOD stays unset on the output.
        WoodChildResolver.inferWoodFromStack(input.getItem(0)).ifPresent(
                w -> out.set(ModDataComponents.WOOD.get(), w.id()));
        // With only one input slot, a generic casing gets wood but no METAL component at all, not
        // even the default.
        if (CasingWood.isGenericCasingItem(out) && input.size() >= 2) {
            // For example, a slot 1 item that MetalIndex does not recognise still yields METAL set
            // to MetalInfo.DEFAULT_ID.
            MetalIndex.fromStack(input.getItem(1)).ifPresentOrElse(
                    m -> out.set(ModDataComponents.METAL.get(), m.id()),
                    () -> out.set(ModDataComponents.METAL.get(), MetalInfo.DEFAULT_ID));
        }
    }
}
