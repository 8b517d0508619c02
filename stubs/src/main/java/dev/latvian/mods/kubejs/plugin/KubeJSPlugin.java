// Stand-in for KubeJS's KubeJSPlugin: the hooks a plugin overrides; each does nothing unless overridden.
package dev.latvian.mods.kubejs.plugin;

import com.google.gson.JsonElement;
import dev.latvian.mods.kubejs.core.RecipeManagerKJS;
import dev.latvian.mods.kubejs.event.EventGroupRegistry;
import dev.latvian.mods.kubejs.recipe.RecipesKubeEvent;
import dev.latvian.mods.kubejs.script.BindingRegistry;
import dev.latvian.mods.kubejs.script.ScriptManager;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public interface KubeJSPlugin {
    default void registerEvents(EventGroupRegistry registry) {
    }

    default void registerBindings(BindingRegistry bindings) {
    }

    default void afterScriptsLoaded(ScriptManager manager) {
    }

    default void beforeRecipeLoading(RecipesKubeEvent event, RecipeManagerKJS manager, Map<ResourceLocation, JsonElement> recipeJsons) {
    }
}
