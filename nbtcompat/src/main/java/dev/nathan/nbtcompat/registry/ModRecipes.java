/*
 * Registers the mod's custom recipe serializers in nbtcompat, one registry id for each recipe type
 * that recipe data can name. Each entry passes a Serializer constructor as the supplier, so a new
 * serializer object is created when the recipe serializer register fires. The serializers cover
 * wood, dyed wood, stone, chipped stone, roof, gutter and awning recipes. How those recipes match
 * and craft is defined in the recipe classes, not here.
 */
package dev.nathan.nbtcompat.registry;

import dev.nathan.nbtcompat.recipe.ChippedStoneCuttingRecipe;
import dev.nathan.nbtcompat.recipe.ConvertAwningRecipe;
import dev.nathan.nbtcompat.recipe.ConvertGutterRecipe;
import dev.nathan.nbtcompat.recipe.DyedAwningRecipe;
import dev.nathan.nbtcompat.recipe.DyedGutterRecipe;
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
     * wood_shaped and wood_crafting_table both use WoodShapedRecipe's serializer, but they are two
     * separate ids, each holding its own instance. A recipe file may name either one, and code
     * that compares serializers must check against the matching holder.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<WoodShapedRecipe>> WOOD_SHAPED =
        RECIPE_SERIALIZERS.register("wood_shaped", WoodShapedRecipe.Serializer::new);

    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<WoodShapedRecipe>> WOOD_CRAFTING_TABLE =
        RECIPE_SERIALIZERS.register("wood_crafting_table", WoodShapedRecipe.Serializer::new);

    /**
     * A holder resolves to its serializer only after the register has fired, so calls to get()
     * must come after registration.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<DyedPlanksRecipe>> DYED_PLANKS =
        RECIPE_SERIALIZERS.register("dyed_planks", DyedPlanksRecipe.Serializer::new);

    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<DyedWoodShapedRecipe>> DYED_WOOD_SHAPED =
        RECIPE_SERIALIZERS.register("dyed_wood_shaped", DyedWoodShapedRecipe.Serializer::new);

    /**
     * Stone recipes use three serializers, for smelting, shaped crafting and chipped stonecutting,
     * each under its own id.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<StoneSmeltingRecipe>> STONE_SMELTING =
        RECIPE_SERIALIZERS.register("stone_smelting", StoneSmeltingRecipe.Serializer::new);

    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<StoneShapedRecipe>> STONE_SHAPED =
        RECIPE_SERIALIZERS.register("stone_shaped", StoneShapedRecipe.Serializer::new);

    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<ChippedStoneCuttingRecipe>> CHIPPED_STONE_CUTTING =
        RECIPE_SERIALIZERS.register("chipped_stone_cutting", ChippedStoneCuttingRecipe.Serializer::new);

    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<RoofShapedRecipe>> ROOF_SHAPED =
        RECIPE_SERIALIZERS.register("roof_shaped", RoofShapedRecipe.Serializer::new);

    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<DyedRoofTileRecipe>> DYED_ROOF_TILE =
        RECIPE_SERIALIZERS.register("dyed_roof_tile", DyedRoofTileRecipe.Serializer::new);

    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<RoofStonecuttingRecipe>> ROOF_STONECUTTING =
        RECIPE_SERIALIZERS.register("roof_stonecutting", RoofStonecuttingRecipe.Serializer::new);

    /**
     * Gutters and awnings each get a dyed serializer and a convert serializer, registered as
     * separate ids so a recipe file selects its behaviour through its type.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<DyedGutterRecipe>> DYED_GUTTER =
        RECIPE_SERIALIZERS.register("dyed_gutter", DyedGutterRecipe.Serializer::new);

    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<ConvertGutterRecipe>> CONVERT_GUTTER =
        RECIPE_SERIALIZERS.register("convert_gutter", ConvertGutterRecipe.Serializer::new);

    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<DyedAwningRecipe>> DYED_AWNING =
        RECIPE_SERIALIZERS.register("dyed_awning", DyedAwningRecipe.Serializer::new);

    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<ConvertAwningRecipe>> CONVERT_AWNING =
        RECIPE_SERIALIZERS.register("convert_awning", ConvertAwningRecipe.Serializer::new);

    private ModRecipes() {}
}
