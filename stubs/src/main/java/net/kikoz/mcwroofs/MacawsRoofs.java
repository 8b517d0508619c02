// Stand-in for Macaw's Roofs: its dyed gutter bases and middles and its striped awnings, the items this mod converts
// into its own, registered under mcwroofs: when the game starts, before the mods are constructed.
package net.kikoz.mcwroofs;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;

public final class MacawsRoofs {
    public static final String ID = "mcwroofs";

    private MacawsRoofs() {
    }

    public static void register() {
        for (DyeColor color : DyeColor.values()) {
            item("gutter_base_" + color.getName());
            item("gutter_middle_" + color.getName());
            item(color.getName() + "_striped_awning");
        }
    }

    private static void item(String name) {
        Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath(ID, name), new Item(new Item.Properties()));
    }
}
