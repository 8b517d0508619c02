/*
 * Checks that stamped identity components decide item display names, and that a missing or unknown
 * identity falls back to the default. It also checks that every identity a placed block entity
 * holds is saved, reloaded and synced to a client unchanged. The name tests build stacks with
 * InPlay.stack. The sync test places each stack through an InPlay world and compares the saved tag
 * with the expected text. It then loads that tag into a fresh block entity and replays the
 * captured block-entity packets onto a separate client level.
 */
package dev.nathan.nbtcompat;

import static dev.nathan.nbtcompat.InPlay.mc;
import static dev.nathan.nbtcompat.InPlay.stack;
import static dev.nathan.nbtcompat.registry.ModDataComponents.CHIPPED_KIND;
import static dev.nathan.nbtcompat.registry.ModDataComponents.DOOR_STYLE;
import static dev.nathan.nbtcompat.registry.ModDataComponents.DYE;
import static dev.nathan.nbtcompat.registry.ModDataComponents.NAILED_SURFACE;
import static dev.nathan.nbtcompat.registry.ModDataComponents.SOURCE;
import static dev.nathan.nbtcompat.registry.ModDataComponents.STONE;
import static dev.nathan.nbtcompat.registry.ModDataComponents.WOOD;
import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.nathan.nbtcompat.block.RoofStamp;
import dev.nathan.nbtcompat.registry.ModBlocks;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import org.junit.jupiter.api.Test;
import standin.StandInLoader;

/** Item names are built from the identity through en_us.json; block entities save, load and sync every identity. */
class IdentityTest {
    /**
     * Turns the hover name component into plain text so it can be compared with string literals.
     */
    private static String name(ItemStack stack) {
        return stack.getHoverName().getString();
    }

    @Test
    void namesFollowTheStampedIdentity() throws Exception {
        StandInLoader.boot(Dist.CLIENT);
        assertEquals("Spruce Crafting Table", name(stack(ModBlocks.CRAFTING_TABLE_ITEM.get(), WOOD.get(), mc("spruce"))));
        // The dye comes before the wood in the name: blue plus birch gives "Blue Birch Bookshelf".
        assertEquals("Blue Birch Bookshelf", name(stack(ModBlocks.BOOKSHELF_ITEM.get(), WOOD.get(), mc("birch"), DYE.get(), mc("blue"))));
        assertEquals("Glass Birch Door", name(stack(ModBlocks.DYED_DOOR_ITEM.get(), WOOD.get(), mc("birch"), DOOR_STYLE.get(), "glass")));
        assertEquals("Cobbled Granite Wall", name(stack(ModBlocks.COBBLED_STONE_WALL_ITEM.get(), STONE.get(), mc("granite"))));
        // The source id path spruce_log is shown as the two words "Spruce Log" ahead of the roof
        // name.
        assertEquals("Spruce Log Roof", name(stack(ModBlocks.ROOF_ITEM.get(), SOURCE.get(), mc("spruce_log"))));
        ItemStack stoneTile = new ItemStack(ModBlocks.TOP_ROOF_ITEM.get());
        // The top roof is stamped through RoofStamp instead of a bare component set, and its name
        // carries the stone with the "Cobbled" prefix.
        RoofStamp.stampStoneTintedTile(stoneTile, mc("granite"));
        assertEquals("Cobbled Granite Top Roof", name(stoneTile));
        assertEquals("Blue Roof Slab", name(stack(ModBlocks.ROOF_SLAB_ITEM.get(), DYE.get(), mc("blue"))));
        // An item with no identity component keeps its plain name.
        assertEquals("Rain Gutter", name(new ItemStack(ModBlocks.RAIN_GUTTER_ITEM.get())));
    }

    @Test
    void aMissingOrUnknownIdentityIsNamedAfterTheDefault() throws Exception {
        StandInLoader.boot(Dist.CLIENT);
        // A null value removes the item's default wood, and the name still falls back to Oak.
        assertEquals("Oak Crafting Table", name(stack(ModBlocks.CRAFTING_TABLE_ITEM.get(), WOOD.get(), null)));
        // An unknown wood id names as Oak, and a removed dye names as White.
        assertEquals("White Oak Planks", name(stack(ModBlocks.DYED_PLANKS_ITEM.get(), WOOD.get(), mc("no_such_wood"), DYE.get(), null)));
        assertEquals("Oak Log Attic Roof", name(stack(ModBlocks.ATTIC_ROOF_ITEM.get(), SOURCE.get(), null)));
    }

    @Test
    void everyIdentitySurvivesSaveLoadAndReachesTheClient() throws Exception {
        InPlay world = new InPlay();
        List<ClientboundBlockEntityDataPacket> sent = new ArrayList<>();
        // The watcher's connection records every packet it sends; the cast expects only
        // block-entity data packets to go out in this test.
        ServerPlayer watcher = new ServerPlayer(world.level);
        watcher.connection = new ServerGamePacketListenerImpl(new Connection() {
            @Override
            public void send(Packet<?> packet) {
                sent.add((ClientboundBlockEntityDataPacket) packet);
            }
        }, watcher);
        world.level.addFreshEntity(watcher);
        // A separate level acts as the client; it gets the block only through setBlock and the
        // identity only through the replayed packets.
        Level client = new Level(true);

        // LinkedHashMap keeps the listed order. Each expected string lists its keys
        // alphabetically, for example DoorStyle, then Dye, then Wood.
        Map<ItemStack, String> saved = new LinkedHashMap<>();
        saved.put(stack(ModBlocks.BOOKSHELF_ITEM.get(), WOOD.get(), mc("birch"), DYE.get(), mc("blue")),
                "{Dye:\"minecraft:blue\",Wood:\"minecraft:birch\"}");
        saved.put(stack(ModBlocks.NAILED_LOG_ITEM.get(), WOOD.get(), mc("spruce"), NAILED_SURFACE.get(), "smooth"),
                "{NailedSurface:\"smooth\",Wood:\"minecraft:spruce\"}");
        saved.put(stack(ModBlocks.CHIPPED_PLANKS_ITEM.get(), WOOD.get(), mc("birch"), CHIPPED_KIND.get(), "boxed_planks"),
                "{ChippedKind:\"boxed_planks\",Wood:\"minecraft:birch\"}");
        saved.put(stack(ModBlocks.DYED_DOOR_ITEM.get(), WOOD.get(), mc("spruce"), DYE.get(), mc("red"), DOOR_STYLE.get(), "glass"),
                "{DoorStyle:\"glass\",Dye:\"minecraft:red\",Wood:\"minecraft:spruce\"}");
        saved.put(stack(ModBlocks.CHIPPED_STONE_ITEM.get(), STONE.get(), mc("diorite"), CHIPPED_KIND.get(), "carved_stone"),
                "{ChippedKind:\"carved_stone\",Stone:\"minecraft:diorite\"}");
        saved.put(stack(ModBlocks.STEEP_ROOF_ITEM.get(), SOURCE.get(), mc("bricks")), "{Source:\"minecraft:bricks\"}");
        saved.put(stack(ModBlocks.ROOF_BLOCK_ITEM.get(), DYE.get(), mc("blue")), "{Dye:\"minecraft:blue\"}");
        saved.put(stack(ModBlocks.RAIN_GUTTER_ITEM.get(), DYE.get(), mc("red")), "{Dye:\"minecraft:red\"}");

        // Each entry gets its own column 3 blocks apart: the eight stacks land at x = 3, 6, … 24,
        // each on its own stone base.
        int x = 0;
        for (Map.Entry<ItemStack, String> entry : saved.entrySet()) {
            // Packets from the previous placement are dropped so that only this block's packets
            // are replayed.
            sent.clear();
            BlockPos pos = world.place(entry.getKey(), new BlockPos(x += 3, 64, 0));
            BlockState state = world.level.getBlockState(pos);
            // saveWithoutMetadata leaves out the id and position keys, so the tag holds only the
            // identity fields that the expected text describes.
            CompoundTag tag = world.level.getBlockEntity(pos).saveWithoutMetadata(world.level.registryAccess());
            assertEquals(entry.getValue(), tag.toString());

            // A new block entity made by the same block and state loads the tag and must save back
            // an equal tag, which shows that load reads every key that save writes.
            BlockEntity loaded = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
            loaded.loadWithComponents(tag, world.level.registryAccess());
            assertEquals(tag, loaded.saveWithoutMetadata(world.level.registryAccess()));

            // The client must hold the block state before it can have a block entity to receive
            // the packet data.
            client.setBlock(pos, state, 2);
            BlockEntity onClient = client.getBlockEntity(pos);
            // Only packets for this position are applied, and they are passed with no connection.
            sent.stream().filter(packet -> packet.getPos().equals(pos))
                    .forEach(packet -> onClient.onDataPacket(null, packet, client.registryAccess()));
            // The supplier names the failing stack in the assertion message.
            assertEquals(tag, onClient.saveWithoutMetadata(client.registryAccess()), entry.getKey()::toString);
        }
    }
}
