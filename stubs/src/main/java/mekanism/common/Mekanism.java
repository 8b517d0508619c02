// Stand-in for Mekanism's mod class: what Mekanism sets up when the game constructs it (the crushing recipe kind).
package mekanism.common;

import mekanism.api.recipes.basic.BasicCrushingRecipe;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(Mekanism.MODID)
public class Mekanism {
    public static final String MODID = "mekanism";

    public Mekanism(IEventBus modEventBus) {
        DeferredRegister<RecipeSerializer<?>> serializers = DeferredRegister.create(Registries.RECIPE_SERIALIZER, MODID);
        serializers.register("crushing", () -> BasicCrushingRecipe.SERIALIZER);
        serializers.register(modEventBus);
    }
}
