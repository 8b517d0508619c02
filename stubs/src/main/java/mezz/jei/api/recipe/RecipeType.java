// Stand-in for JEI's RecipeType: a recipe category's id and the class of its recipes; equal when both are.
package mezz.jei.api.recipe;

import java.util.Objects;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;

public final class RecipeType<T> {
    private final ResourceLocation uid;
    private final Class<? extends T> recipeClass;

    public RecipeType(ResourceLocation uid, Class<? extends T> recipeClass) {
        this.uid = uid;
        this.recipeClass = recipeClass;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <R extends Recipe<?>> RecipeType<RecipeHolder<R>> createFromVanilla(
            net.minecraft.world.item.crafting.RecipeType<R> vanillaRecipeType) {
        return new RecipeType<>(BuiltInRegistries.RECIPE_TYPE.getKey(vanillaRecipeType), (Class) RecipeHolder.class);
    }

    /**
     * Unlike JEI's RecipeType, which also offers getRecipeClass(), this stub exposes only the uid.
     */
    public ResourceLocation getUid() {
        return uid;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RecipeType<?> other && uid.equals(other.uid) && recipeClass == other.recipeClass;
    }

    @Override
    public int hashCode() {
        return Objects.hash(uid, recipeClass);
    }

    @Override
    public String toString() {
        return "RecipeType[" + uid + ":" + recipeClass.getName() + "]";
    }
}
