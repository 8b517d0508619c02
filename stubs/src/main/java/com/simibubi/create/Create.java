// Stand-in for Create's mod class: what Create sets up when the game constructs it (its recipe kinds, its in-world
// item application).
package com.simibubi.create;

import com.simibubi.create.content.kinetics.deployer.ManualApplicationRecipe;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

@Mod(Create.ID)
public class Create {
    public static final String ID = "create";

    public Create(IEventBus modEventBus) {
        AllRecipeTypes.register(modEventBus);
        NeoForge.EVENT_BUS.addListener(ManualApplicationRecipe::manualApplicationRecipesApplyInWorld);
    }
}
