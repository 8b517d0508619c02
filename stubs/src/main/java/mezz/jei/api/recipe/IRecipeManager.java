// Stand-in for JEI's IRecipeManager: the runtime's recipes by type, which can be looked up, hidden and added to.
package mezz.jei.api.recipe;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public interface IRecipeManager {
    <R> IRecipeLookup<R> createRecipeLookup(RecipeType<R> recipeType);

    <T> void hideRecipes(RecipeType<T> recipeType, Collection<T> recipes);

    <T> void addRecipes(RecipeType<T> recipeType, List<T> recipes);

    Optional<RecipeType<?>> getRecipeType(ResourceLocation recipeUid);
}
