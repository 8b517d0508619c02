package dev.nathan.nbtcompat.artisan;

import dev.nathan.nbtcompat.NbtCompatMod;
import dev.nathan.nbtcompat.recipe.ArtisanDyedPlanksRecipe;
import dev.nathan.nbtcompat.recipe.ArtisanDyedWoodShapedRecipe;
import dev.nathan.nbtcompat.recipe.ArtisanWoodShapedRecipe;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Soft-dependency layer for Artisan Worktables. It is reached only via
 * reflection, and only when the Artisan mod is loaded. It registers
 * nbtcompat's Artisan recipe serializers.
 */
public final class ArtisanCompat {
    /** Registry for the Artisan recipe serializers. */
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, NbtCompatMod.MOD_ID);

    /** Wood variant shaped recipes for Artisan. */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<ArtisanWoodShapedRecipe>>
            ARTISAN_WOOD_SHAPED = RECIPE_SERIALIZERS.register(
                    "artisan_wood_shaped",
                    ArtisanWoodShapedRecipe.Serializer::new);

    /** Dyed planks recipes for Artisan. */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<ArtisanDyedPlanksRecipe>>
            ARTISAN_DYED_PLANKS = RECIPE_SERIALIZERS.register(
                    "artisan_dyed_planks",
                    ArtisanDyedPlanksRecipe.Serializer::new);

    /** Dyed wood variant shaped recipes for Artisan. */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<ArtisanDyedWoodShapedRecipe>>
            ARTISAN_DYED_WOOD_SHAPED = RECIPE_SERIALIZERS.register(
                    "artisan_dyed_wood_shaped",
                    ArtisanDyedWoodShapedRecipe.Serializer::new);

    /**
     * Static holder; never instantiated.
     */
    private ArtisanCompat() {
    }

    /** Called by {@link dev.nathan.nbtcompat.NbtCompatMod} when Artisan is present. */
    public static void register(IEventBus bus) {
        // Until this runs during mod construction, the holders above stay unbound, and calling
        // get() on them fails. The shown entry point calls this only when Artisan Worktables is
        // loaded.
        RECIPE_SERIALIZERS.register(bus);

        NbtCompatMod.LOGGER.info(
                "Artisan Worktables present — registered nbtcompat artisan recipe serializers");
    }
}
