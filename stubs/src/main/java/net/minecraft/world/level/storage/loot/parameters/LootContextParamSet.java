// Stand-in for Minecraft's LootContextParamSet: names the kind of loot roll a set of parameters is for.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParamSet {
}
