// Stand-in for JEI's start on the client: finds the @JeiPlugin classes, calls their registration steps with one keeper
// of everything they register, then hands it to them as the runtime. Like JEI's own and the other mods' plugins, it
// first gives each recipe type registered in the game a category holding the game's recipes of that type.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.subtypes.ISubtypeInterpreter;
import mezz.jei.api.recipe.IRecipeLookup;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.extensions.vanilla.crafting.ICraftingCategoryExtension;
import mezz.jei.api.recipe.category.extensions.vanilla.crafting.IExtendableCraftingRecipeCategory;
import mezz.jei.api.registration.IExtraIngredientRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;
import mezz.jei.api.registration.IVanillaCategoryExtensionRegistration;
import mezz.jei.api.runtime.IJeiRuntime;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeManager;

public final class StandInJei implements ISubtypeRegistration, IExtraIngredientRegistration,
        IVanillaCategoryExtensionRegistration, IExtendableCraftingRecipeCategory, IRecipeRegistration, IJeiRuntime,
        IRecipeManager {
    private static StandInJei running;

    public final List<IModPlugin> plugins = new ArrayList<>();
    public final Map<Item, ISubtypeInterpreter<ItemStack>> subtypes = new LinkedHashMap<>();
    public final Map<IIngredientType<?>, List<Object>> extraIngredients = new LinkedHashMap<>();
    public final Map<Class<?>, ICraftingCategoryExtension<?>> craftingExtensions = new LinkedHashMap<>();
    public final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    public final Map<RecipeType<?>, Set<Object>> hidden = new LinkedHashMap<>();

    private StandInJei() {
    }

    /** The JEI that ran last. */
    public static StandInJei get() {
        return running;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static StandInJei start(RecipeManager gameRecipes) throws Exception {
        StandInJei jei = new StandInJei();
        for (net.minecraft.world.item.crafting.RecipeType type : BuiltInRegistries.RECIPE_TYPE) {
            jei.addRecipes(RecipeType.createFromVanilla(type), gameRecipes.getAllRecipesFor(type));
        }
        // If constructing a plugin class fails, this start stops with the exception, whereas JEI
        // logs that plugin and carries on without it.
        for (Class<?> pluginClass : StandInLoader.annotatedClasses(JeiPlugin.class)) {
            jei.plugins.add((IModPlugin) pluginClass.getConstructor().newInstance());
        }
        // Only these five steps are called here; JEI also calls registerCategories,
        // registerRecipeCatalysts and the other registration steps of IModPlugin. An exception
        // from a plugin's step stops this start, whereas JEI logs it and drops that plugin.
        for (IModPlugin plugin : jei.plugins) plugin.registerItemSubtypes(jei);
        for (IModPlugin plugin : jei.plugins) plugin.registerExtraIngredients(jei);
        for (IModPlugin plugin : jei.plugins) plugin.registerVanillaCategoryExtensions(jei);
        for (IModPlugin plugin : jei.plugins) plugin.registerRecipes(jei);
        for (IModPlugin plugin : jei.plugins) plugin.onRuntimeAvailable(jei);
        running = jei;
        return jei;
    }

    @Override
    public void registerSubtypeInterpreter(Item item, ISubtypeInterpreter<ItemStack> interpreter) {
        subtypes.put(item, interpreter);
    }

    @Override
    public <V> void addExtraIngredients(IIngredientType<V> ingredientType, Collection<V> extra) {
        extraIngredients.computeIfAbsent(ingredientType, type -> new ArrayList<>()).addAll(extra);
    }

    @Override
    public IExtendableCraftingRecipeCategory getCraftingCategory() {
        return this;
    }

    @Override
    public <R extends CraftingRecipe> void addExtension(Class<? extends R> recipeClass, ICraftingCategoryExtension<R> extension) {
        craftingExtensions.put(recipeClass, extension);
    }

    @Override
    public <T> void addRecipes(RecipeType<T> recipeType, List<T> added) {
        recipes.computeIfAbsent(recipeType, type -> new ArrayList<>()).addAll(added);
    }

    @Override
    public IRecipeManager getRecipeManager() {
        return this;
    }

    @Override
    public <R> IRecipeLookup<R> createRecipeLookup(RecipeType<R> recipeType) {
        return new Lookup<>(recipeType, false);
    }

    @Override
    public <T> void hideRecipes(RecipeType<T> recipeType, Collection<T> stale) {
        hidden.computeIfAbsent(recipeType, type -> new LinkedHashSet<>()).addAll(stale);
    }

    @Override
    public Optional<RecipeType<?>> getRecipeType(ResourceLocation recipeUid) {
        return recipes.keySet().stream().filter(type -> type.getUid().equals(recipeUid)).findFirst();
    }

    private final class Lookup<R> implements IRecipeLookup<R> {
        private final RecipeType<R> type;
        private final boolean includeHidden;

        private Lookup(RecipeType<R> type, boolean includeHidden) {
            this.type = type;
            this.includeHidden = includeHidden;
        }

        @Override
        public IRecipeLookup<R> includeHidden() {
            return new Lookup<>(type, true);
        }

        @Override
        @SuppressWarnings("unchecked")
        public Stream<R> get() {
            Set<Object> hiddenOfType = hidden.getOrDefault(type, Set.of());
            return recipes.getOrDefault(type, List.of()).stream()
                    .filter(recipe -> includeHidden || !hiddenOfType.contains(recipe))
                    .map(recipe -> (R) recipe);
        }
    }
}
