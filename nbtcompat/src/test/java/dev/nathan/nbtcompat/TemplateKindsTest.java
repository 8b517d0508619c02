/*
 * Checks the string helpers for chipped planks, chipped stone and door styles without booting the
 * game. Unknown kinds must fall back to default template paths, endpoint paths must round-trip for
 * known kinds only, and display names must be built from a kind and a stone name.
 */
package dev.nathan.nbtcompat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import dev.nathan.nbtcompat.stone.ChippedStoneKinds;
import dev.nathan.nbtcompat.wood.ChippedDoorStyles;
import dev.nathan.nbtcompat.wood.ChippedPlanksKinds;
import org.junit.jupiter.api.Test;

class TemplateKindsTest {
    @Test
    void unknownKindsFallBackToTheDefaultTemplate() {
        assertEquals("block/vertical_planks_template", ChippedPlanksKinds.templatePath("no_such_planks"));
        // Known kinds map to their own oak texture names, whose word order differs from kind to
        // kind.
        assertEquals("oak_planks_mosaic", ChippedPlanksKinds.chippedOakTextureName("mosaic_planks"));
        assertEquals("crated_oak_planks", ChippedPlanksKinds.chippedOakTextureName("crated_planks"));
        assertEquals("block/door/barred_door_bottom_template", ChippedDoorStyles.bottomTemplatePath("nope"));
    }

    @Test
    void endpointPathsRoundTripOnlyForKnownKinds() {
        assertEquals("herringbone_planks",
                ChippedPlanksKinds.kindFromEndpointPath(ChippedPlanksKinds.endpointPath("herringbone_planks")));
        // A path for a kind that isn't known gives null.
        assertNull(ChippedPlanksKinds.kindFromEndpointPath("chipped_planks/foo"));
        assertEquals("Cut Blank Granite", ChippedStoneKinds.displayName("cut_blank_stone", "Granite"));
    }
}
