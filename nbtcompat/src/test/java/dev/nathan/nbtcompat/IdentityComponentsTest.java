/*
 * Checks the mod's identity data components. A wood stamped on a crafting-table stack survives a
 * copy and leaves the dye unset, and a dye stamp reads back as its namespaced id. The wood
 * component is registered under the mod's namespace. The save codec round-trips a valid id and
 * rejects an invalid one, and the network stream codec returns values in the order they were
 * written.
 */
package dev.nathan.nbtcompat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonPrimitive;
import dev.nathan.nbtcompat.dye.DyeInfo;
import dev.nathan.nbtcompat.registry.ModDataComponents;
import dev.nathan.nbtcompat.wood.WoodInfo;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class IdentityComponentsTest {
    private static final ResourceLocation SPRUCE = ResourceLocation.withDefaultNamespace("spruce");

    @BeforeAll
    static void boot() throws Exception {
        // The booted registries must exist before any test reads a component type, so the boot
        // runs once before all of them.
        StartTest.boot();
    }

    @Test
    void stampedStackCarriesTheIdentity() {
        Item table = new Item(new Item.Properties());
        ItemStack stack = new WoodInfo(SPRUCE, new Block(BlockBehaviour.Properties.of()), "Spruce").createCraftingTable(table);
        // Reading through copy() shows that the stamped wood is carried over to a copied stack.
        assertEquals(SPRUCE, stack.copy().get(ModDataComponents.WOOD.get()));
        assertNull(stack.get(ModDataComponents.DYE.get()));
        ItemStack dyed = new DyeInfo(ResourceLocation.withDefaultNamespace("red"), table, "Red", 0xB02E26).stamped(table);
        assertEquals("minecraft:red", dyed.get(ModDataComponents.DYE.get()).toString());
        assertEquals(ResourceLocation.fromNamespaceAndPath("nbtcompat", "wood"),
                BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(ModDataComponents.WOOD.get()));
    }

    @Test
    void componentsSaveAndSyncTheirValues() {
        DataComponentType<ResourceLocation> wood = ModDataComponents.WOOD.get();
        assertEquals(SPRUCE, wood.codec().decode(wood.codec().encode(SPRUCE).getOrThrow()).getOrThrow());
        // "Not An Id" holds spaces and capitals, which a resource location path does not allow, so
        // decoding must report an error result instead of a value.
        assertTrue(wood.codec().decode(new JsonPrimitive("Not An Id")).isError());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        wood.streamCodec().encode(buf, SPRUCE);
        ModDataComponents.DOOR_STYLE.get().streamCodec().encode(buf, "barred");
        // Two values share one buffer, so they must be decoded in the same order they were
        // encoded: wood first, then the door style.
        assertEquals(SPRUCE, wood.streamCodec().decode(buf));
        assertEquals("barred", ModDataComponents.DOOR_STYLE.get().streamCodec().decode(buf));
    }
}
