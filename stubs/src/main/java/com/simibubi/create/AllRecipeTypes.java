// Stand-in for Create's AllRecipeTypes: the Create recipe kinds this mod uses, each with its type and its serializer,
// registered as create:<name> when Create loads.
package com.simibubi.create;

import com.simibubi.create.content.kinetics.crusher.CrushingRecipe;
import com.simibubi.create.content.kinetics.deployer.ManualApplicationRecipe;
import com.simibubi.create.content.kinetics.millstone.MillingRecipe;
import com.simibubi.create.content.processing.recipe.ProcessingRecipe;
import java.util.Locale;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Lists three of Create's recipe kinds; Create's own enum has many more, such as pressing and
 * mixing.
 */
public enum AllRecipeTypes {
    ITEM_APPLICATION(ManualApplicationRecipe::new),
    MILLING(MillingRecipe::new),
    CRUSHING(CrushingRecipe::new);

    private final RecipeType<?> type;
    private final RecipeSerializer<?> serializer;

    AllRecipeTypes(ProcessingRecipe.Factory<?> factory) {
        this.type = RecipeType.simple(ResourceLocation.fromNamespaceAndPath("create", name().toLowerCase(Locale.ROOT)));
        this.serializer = new ProcessingRecipe.Serializer<>(factory);
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, R extends Recipe<I>> RecipeType<R> getType() {
        return (RecipeType<R>) type;
    }

    public RecipeSerializer<?> getSerializer() {
        return serializer;
    }

    // The types and serializers go into the game's registries under create:<name> when the registries fill.
    public static void register(IEventBus modEventBus) {
        DeferredRegister<RecipeType<?>> types = DeferredRegister.create(Registries.RECIPE_TYPE, "create");
        DeferredRegister<RecipeSerializer<?>> serializers = DeferredRegister.create(Registries.RECIPE_SERIALIZER, "create");
        for (AllRecipeTypes kind : values()) {
            types.register(kind.name().toLowerCase(Locale.ROOT), () -> kind.type);
            serializers.register(kind.name().toLowerCase(Locale.ROOT), () -> kind.serializer);
        }
        types.register(modEventBus);
        serializers.register(modEventBus);
    }
}
