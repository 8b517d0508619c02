/*
 * Wires this mod's encased shaft and cogwheel blocks into Create during common setup. register
 * hooks a listener on the mod event bus. The listener queues work that pairs each Create shaft or
 * cogwheel with the matching block from ModBlocks through EncasingRegistry, then widens the
 * valid-block set of Create's matching encased block entity types by reflection. The registry
 * pairings run before the reflective patch. A reflection failure is logged and the success log
 * line still follows.
 */
package dev.nathan.nbtcompat.create;

import com.simibubi.create.AllBlockEntityTypes;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.decoration.encasing.EncasingRegistry;
import com.simibubi.create.content.kinetics.simpleRelays.CogWheelBlock;
import com.simibubi.create.content.kinetics.simpleRelays.ShaftBlock;
import com.simibubi.create.content.kinetics.simpleRelays.encased.EncasedCogwheelBlock;
import com.simibubi.create.content.kinetics.simpleRelays.encased.EncasedShaftBlock;

import dev.nathan.nbtcompat.NbtCompatMod;
import dev.nathan.nbtcompat.registry.ModBlocks;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

/** Create Encased variants for nbtcompat shaft / cogwheels. */
public final class CreateCompat {

    private CreateCompat() {}

    /**
     * Must be called with the mod event bus before common setup fires, or the listener never runs.
     */
    public static void register(IEventBus modBus) {
        modBus.addListener(CreateCompat::onCommonSetup);
    }

    private static void onCommonSetup(FMLCommonSetupEvent event) {
        // enqueueWork runs the lambda on the main thread after the parallel setup phase, so every
        // registration below happens serially.
        event.enqueueWork(() -> {
            // The casts expect the deferred holders to yield these Create block classes; any other
            // type throws ClassCastException inside the queued work.
            EncasingRegistry.addVariant(
                    (ShaftBlock) AllBlocks.SHAFT.get(),
                    (EncasedShaftBlock) ModBlocks.ENCASED_SHAFT.get());
            EncasingRegistry.addVariant(
                    (CogWheelBlock) AllBlocks.COGWHEEL.get(),
                    (EncasedCogwheelBlock) ModBlocks.ENCASED_COGWHEEL.get());
            // The large cogwheel also maps to an EncasedCogwheelBlock, paired with its own large
            // encased block.
            EncasingRegistry.addVariant(
                    (CogWheelBlock) AllBlocks.LARGE_COGWHEEL.get(),
                    (EncasedCogwheelBlock) ModBlocks.ENCASED_LARGE_COGWHEEL.get());
            // Replace the validBlocks set so Create's encased block entities accept our encased blocks.
            patchEncasedBlockEntityTypes();
            NbtCompatMod.LOGGER.info("Registered nbtcompat casing encasing variants for shaft/cogs");
        });
    }

    /**
     * Raw BlockEntityType casts let the typed holders be passed to addValidBlocks without matching
     * generic parameters.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static void patchEncasedBlockEntityTypes() {
        try {
            addValidBlocks((BlockEntityType) AllBlockEntityTypes.ENCASED_SHAFT.get(),
                    List.of((Block) ModBlocks.ENCASED_SHAFT.get()));
            addValidBlocks((BlockEntityType) AllBlockEntityTypes.ENCASED_COGWHEEL.get(),
                    List.of((Block) ModBlocks.ENCASED_COGWHEEL.get()));
            addValidBlocks((BlockEntityType) AllBlockEntityTypes.ENCASED_LARGE_COGWHEEL.get(),
                    List.of((Block) ModBlocks.ENCASED_LARGE_COGWHEEL.get()));
        } catch (ReflectiveOperationException e) {
            // All three patches share one try, so a failure stops the remaining ones; it is logged
            // rather than rethrown so setup continues.
            NbtCompatMod.LOGGER.error("Failed patching Create encased BlockEntityTypes", e);
        }
    }

    /** Append {@code extra} blocks to the type's validBlocks by replacing it with a merged copy. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static void addValidBlocks(BlockEntityType<?> type, List<Block> extra)
            throws ReflectiveOperationException {
        // The field is looked up by exact name; if it is absent, NoSuchFieldException reaches the
        // caller's catch.
        Field f = BlockEntityType.class.getDeclaredField("validBlocks");
        f.setAccessible(true);
        Set existing = (Set) f.get(type);
        // Merging into a fresh HashSet leaves the existing set untouched whatever its
        // implementation, and duplicates collapse, so repeating the call adds nothing.
        Set merged = new HashSet(existing);
        merged.addAll(extra);
        // Swaps the field reference on this one type instance; code reading the field afterwards
        // sees the merged set.
        f.set(type, merged);
    }
}
