package dev.nathan.nbtcompat.mixin;

import com.google.gson.JsonElement;

import dev.nathan.nbtcompat.NbtCompatMod;
import dev.nathan.nbtcompat.chipped.ChippedLogWorkbench;
import dev.nathan.nbtcompat.chipped.ChippedPlanksWorkbench;
import dev.nathan.nbtcompat.chipped.ChippedStoneWorkbench;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.crafting.RecipeManager;
import net.neoforged.fml.ModList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * After the {@link RecipeManager} has applied the loaded recipes, adds the generated Chipped
 * log, planks and stone workbench recipes and, when Create is loaded, prefers dedicated casing
 * recipes over the generic one.
 */
@Mixin(RecipeManager.class)
public abstract class RecipeManagerMixin {

    /**
     * Runs at RETURN, on every recipe reload, so the loaded recipes are already in place before
     * the workbench recipes are added.
     */
    @Inject(
            method = "apply(Ljava/util/Map;Lnet/minecraft/server/packs/resources/ResourceManager;Lnet/minecraft/util/profiling/ProfilerFiller;)V",
            at = @At("RETURN")
    )
    private void nbtcompat$injectChippedWorkbenches(
            Map<ResourceLocation, JsonElement> preparations,
            ResourceManager resourceManager,
            ProfilerFiller profiler,
            CallbackInfo ci
    ) {
        RecipeManager self = (RecipeManager) (Object) this;
        ChippedLogWorkbench.inject(self);
        ChippedPlanksWorkbench.inject(self);
        ChippedStoneWorkbench.inject(self);
        // CasingWood is looked up by name, only when Create is loaded.
        if (ModList.get().isLoaded("create")) {
            try {
                // Looked up by name so this class holds no direct reference to CasingWood, whose
                // methods take Create types.
                Class<?> casingWood = Class.forName("dev.nathan.nbtcompat.create.CasingWood");
                casingWood.getMethod("preferDedicatedCasingRecipes", RecipeManager.class).invoke(null, self);
            } catch (ReflectiveOperationException e) {
                // On failure the warning is logged and the reload continues; the Chipped recipes
                // added above stay in place.
                NbtCompatMod.LOGGER.warn("Failed preferring dedicated casing recipes over nbtcompat:casing", e);
            }
        }
    }
}
