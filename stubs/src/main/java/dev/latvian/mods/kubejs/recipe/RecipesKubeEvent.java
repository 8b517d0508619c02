// Stand-in for KubeJS's RecipesKubeEvent: posted as recipes load; the plugins see the data pack recipe JSONs first.
package dev.latvian.mods.kubejs.recipe;

import com.google.gson.JsonElement;
import dev.latvian.mods.kubejs.core.RecipeManagerKJS;
import dev.latvian.mods.kubejs.event.KubeEvent;
import dev.latvian.mods.kubejs.plugin.KubeJSPlugins;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class RecipesKubeEvent implements KubeEvent {
    public void post(RecipeManagerKJS recipeManager, Map<ResourceLocation, JsonElement> datapackRecipeMap) {
        KubeJSPlugins.forEachPlugin(plugin -> plugin.beforeRecipeLoading(this, recipeManager, datapackRecipeMap));
    }
}
