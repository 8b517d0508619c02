// Stand-in for Minecraft's LootContextParamSets: the parameter set of a broken block's loot.
package net.minecraft.world.level.storage.loot.parameters;

public final class LootContextParamSets {
    public static final LootContextParamSet BLOCK = new LootContextParamSet();

    private LootContextParamSets() {
    }
}
