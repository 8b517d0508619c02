// Stand-in for Create's AllRecipeTypes: the Create recipe kinds this mod uses, each with its type and its serializer.
package com.simibubi.create;

import com.simibubi.create.content.kinetics.deployer.ManualApplicationRecipe;
import com.simibubi.create.content.kinetics.millstone.MillingRecipe;
import java.util.Locale;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public enum AllRecipeTypes {
    ITEM_APPLICATION(ManualApplicationRecipe.SERIALIZER),
    MILLING(MillingRecipe.SERIALIZER);

    private final RecipeType<?> type;
    private final RecipeSerializer<?> serializer;

    AllRecipeTypes(RecipeSerializer<?> serializer) {
        this.type = RecipeType.simple(ResourceLocation.fromNamespaceAndPath("create", name().toLowerCase(Locale.ROOT)));
        this.serializer = serializer;
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, R extends Recipe<I>> RecipeType<R> getType() {
        return (RecipeType<R>) type;
    }

    // The serializers go into the game's registry under create:<kind> when the registries fill.
    public static void register(IEventBus modEventBus) {
        DeferredRegister<RecipeSerializer<?>> serializers = DeferredRegister.create(Registries.RECIPE_SERIALIZER, "create");
        for (AllRecipeTypes kind : values()) serializers.register(kind.name().toLowerCase(Locale.ROOT), () -> kind.serializer);
        serializers.register(modEventBus);
    }
}
