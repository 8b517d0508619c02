// Stand-in for Minecraft's BuiltInRegistries: the game's static registries, themselves listed in REGISTRY.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.feature.Feature;

public final class BuiltInRegistries {
    public static final MappedRegistry<Registry<?>> REGISTRY =
            new MappedRegistry<>(ResourceKey.createRegistryKey(Registry.ROOT_REGISTRY_NAME));
    private static final ResourceLocation AIR = ResourceLocation.withDefaultNamespace("air");

    // Created, and so listed in REGISTRY, in the order the loader fires RegisterEvent for them.
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = create(Registries.DATA_COMPONENT_TYPE, null);
    public static final Registry<Block> BLOCK = create(Registries.BLOCK, AIR);
    public static final Registry<Item> ITEM = create(Registries.ITEM, AIR);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = create(Registries.BLOCK_ENTITY_TYPE, null);
    public static final Registry<Potion> POTION = create(Registries.POTION, null);
    public static final Registry<Feature<?>> FEATURE = create(Registries.FEATURE, null);
    public static final Registry<RecipeType<?>> RECIPE_TYPE = create(Registries.RECIPE_TYPE, null);
    public static final Registry<RecipeSerializer<?>> RECIPE_SERIALIZER = create(Registries.RECIPE_SERIALIZER, null);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = create(Registries.CREATIVE_MODE_TAB, null);

    private BuiltInRegistries() {
    }

    /**
     * Registers the registry empty; the game's also records a bootstrap that later fills it with
     * the vanilla entries.
     */
    private static <T> Registry<T> create(ResourceKey<Registry<T>> key, ResourceLocation defaultKey) {
        MappedRegistry<T> registry = new MappedRegistry<>(key, defaultKey);
        REGISTRY.register(key.location(), registry);
        return registry;
    }
}
