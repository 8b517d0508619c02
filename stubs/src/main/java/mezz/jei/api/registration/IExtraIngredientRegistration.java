// Stand-in for JEI's IExtraIngredientRegistration: where a plugin adds entries to the ingredient list.
package mezz.jei.api.registration;

import java.util.Collection;
import mezz.jei.api.ingredients.IIngredientType;

public interface IExtraIngredientRegistration {
    <V> void addExtraIngredients(IIngredientType<V> ingredientType, Collection<V> extraIngredients);
}
