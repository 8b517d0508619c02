/*
 * Declares the mod's recipe serializers in one deferred register in the nbtcompat namespace. Each
 * field pairs a registry id with a serializer factory for one recipe class. The register has to be
 * attached to the mod event bus before any of the holders resolve.
 */
package dev.nathan.nbtcompat.registry;

import dev.nathan.nbtcompat.recipe.ChippedStoneCuttingRecipe;
import dev.nathan.nbtcompat.recipe.DyedPlanksRecipe;
import dev.nathan.nbtcompat.recipe.DyedRoofTileRecipe;
import dev.nathan.nbtcompat.recipe.DyedWoodShapedRecipe;
import dev.nathan.nbtcompat.recipe.RoofShapedRecipe;
import dev.nathan.nbtcompat.recipe.RoofStonecuttingRecipe;
import dev.nathan.nbtcompat.recipe.StoneShapedRecipe;
import dev.nathan.nbtcompat.recipe.StoneSmeltingRecipe;
import dev.nathan.nbtcompat.recipe.WoodShapedRecipe;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModRecipes {

    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "nbtcompat");

    /**
     * Each register call passes a constructor reference, so the serializer is built when the
     * register fires, not when this class loads.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<WoodShapedRecipe>> WOOD_SHAPED =
            RECIPE_SERIALIZERS.register("wood_shaped", WoodShapedRecipe.Serializer::new);

    /**
     * Uses the same serializer class as WOOD_SHAPED, but as a separate instance under its own id,
     * so recipes of either id are read by the same code.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<WoodShapedRecipe>> WOOD_CRAFTING_TABLE =
            RECIPE_SERIALIZERS.register("wood_crafting_table", WoodShapedRecipe.Serializer::new);

    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<DyedPlanksRecipe>> DYED_PLANKS =
            RECIPE_SERIALIZERS.register("dyed_planks", DyedPlanksRecipe.Serializer::new);

    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<DyedWoodShapedRecipe>> DYED_WOOD_SHAPED =
            RECIPE_SERIALIZERS.register("dyed_wood_shaped", DyedWoodShapedRecipe.Serializer::new);

    /**
     * Stone recipes have separate serializers for smelting, shaped crafting and chipped
     * stonecutting, each bound to its own recipe class.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<StoneSmeltingRecipe>> STONE_SMELTING =
            RECIPE_SERIALIZERS.register("stone_smelting", StoneSmeltingRecipe.Serializer::new);

    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<StoneShapedRecipe>> STONE_SHAPED =
            RECIPE_SERIALIZERS.register("stone_shaped", StoneShapedRecipe.Serializer::new);

    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<ChippedStoneCuttingRecipe>> CHIPPED_STONE_CUTTING =
            RECIPE_SERIALIZERS.register("chipped_stone_cutting", ChippedStoneCuttingRecipe.Serializer::new);

    /**
     * Three roof-related serializers, for shaped crafting, dyed tiles and stonecutting, each with
     * its own recipe class.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<RoofShapedRecipe>> ROOF_SHAPED =
            RECIPE_SERIALIZERS.register("roof_shaped", RoofShapedRecipe.Serializer::new);
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<DyedRoofTileRecipe>> DYED_ROOF_TILE =
            RECIPE_SERIALIZERS.register("dyed_roof_tile", DyedRoofTileRecipe.Serializer::new);
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<RoofStonecuttingRecipe>> ROOF_STONECUTTING =
            RECIPE_SERIALIZERS.register("roof_stonecutting", RoofStonecuttingRecipe.Serializer::new);

    /**
     * Private constructor, since only the static holders are used.
     */
    private ModRecipes() {
    }
}
