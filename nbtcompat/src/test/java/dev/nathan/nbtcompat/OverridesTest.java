/*
 * Tests the wood, dye, stone and metal override registries, which hold static shared state, so
 * each test first clears the ones it uses. Adding twice under one id keeps only the last entry.
 * Removing an id drops its addition and records the id, and adding it again clears that record.
 * Names left null or blank are derived from the id path.
 */
package dev.nathan.nbtcompat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.nathan.nbtcompat.dye.DyeOverrides;
import dev.nathan.nbtcompat.metal.MetalOverrides;
import dev.nathan.nbtcompat.stone.StoneOverrides;
import dev.nathan.nbtcompat.wood.WoodOverrides;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import org.junit.jupiter.api.Test;

class OverridesTest {
    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("test", "dark_ash");

    @Test
    void woodLastCallWinsAndNameIsDerived() {
        // Cleared first because entries left by another test would break the size checks below.
        WoodOverrides.clear();
        Block first = new Block(BlockBehaviour.Properties.of());
        Block second = new Block(BlockBehaviour.Properties.of());
        WoodOverrides.add(ID, first, null);
        // A name of " " counts as no name, so it comes from the path dark_ash with each word
        // capitalised: "Dark Ash".
        WoodOverrides.add(ID, second, " ");
        assertEquals(1, WoodOverrides.additions().size());
        assertEquals(second, WoodOverrides.additions().getFirst().planks());
        assertEquals("Dark Ash", WoodOverrides.additions().getFirst().displayName());
        // Removing drops the addition and records the id in removals; adding the same id again
        // empties removals.
        WoodOverrides.remove(ID);
        assertTrue(WoodOverrides.additions().isEmpty());
        assertEquals(java.util.Set.of(ID), WoodOverrides.removals());
        WoodOverrides.add(ID, first, "Ash");
        assertTrue(WoodOverrides.removals().isEmpty());
        // A null id adds nothing, leaving the single entry added just before.
        WoodOverrides.add(null, first, "ignored");
        assertEquals(1, WoodOverrides.additions().size());
    }

    @Test
    void dyeNameIsDerivedAndColourMasked() {
        DyeOverrides.clear();
        // 0x7F112233 loses its top byte, leaving rgb 0x112233; its red byte 0x11 carries into
        // toInfo.
        DyeOverrides.add(ResourceLocation.fromNamespaceAndPath("test", "dark_red"), new Item(new Item.Properties()), 0x7F112233, null, null);
        DyeOverrides.Entry entry = DyeOverrides.additions().getFirst();
        assertEquals("Dark Red", entry.displayName());
        assertEquals(0x112233, entry.rgb());
        assertEquals(0x11, entry.toInfo().red());
    }

    @Test
    void stoneAndMetalRemovalCancelsAddition() {
        StoneOverrides.clear();
        MetalOverrides.clear();
        StoneOverrides.add(ID, new Block(BlockBehaviour.Properties.of()), null, null, null, null);
        // Null optional arguments still produce an entry, named from the path as for wood.
        MetalOverrides.add(ID, new Item(new Item.Properties()), null, null, null);
        assertEquals("Dark Ash", StoneOverrides.additions().getFirst().displayName());
        StoneOverrides.remove(ID);
        MetalOverrides.remove(ID);
        assertTrue(StoneOverrides.additions().isEmpty());
        assertTrue(MetalOverrides.additions().isEmpty());
        assertEquals(java.util.Set.of(ID), MetalOverrides.removals());
    }
}
