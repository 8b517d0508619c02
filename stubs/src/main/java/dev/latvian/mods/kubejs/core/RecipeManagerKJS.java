// Stand-in for KubeJS's RecipeManagerKJS: the interface KubeJS adds to the game's recipe manager.
package dev.latvian.mods.kubejs.core;

public interface RecipeManagerKJS {
}
