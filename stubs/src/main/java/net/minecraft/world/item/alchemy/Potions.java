// Stand-in for Minecraft's Potions: the vanilla potions this mod names, registered in the potion registry.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Potions {
    public static final Holder<Potion> WATER = register("water", new Potion("water"));

    private Potions() {
    }

    private static Holder<Potion> register(String name, Potion potion) {
        return Holder.direct(Registry.register(BuiltInRegistries.POTION, ResourceLocation.withDefaultNamespace(name), potion));
    }
}
