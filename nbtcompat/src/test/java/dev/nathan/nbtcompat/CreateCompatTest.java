/*
 * Exercises the mod's Create integration on a booted server overworld: wood-and-metal casings are
 * placed, picked, broken, saved, loaded, crafted and used to encase shafts and cogwheels. Stacks
 * are stamped with WOOD and, optionally, METAL. identity reads the same pair back from a stack,
 * from this mod's casing block entity, or from a Create encased block entity through the
 * EncasedKineticAccess accessors, so every check compares a two-element list. All tests share one
 * level, each at its own block positions, so placements from different tests never overlap.
 */
package dev.nathan.nbtcompat;

import static dev.nathan.nbtcompat.StartTest.nbt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.AllBlockEntityTypes;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.decoration.encasing.EncasingRegistry;
import dev.nathan.nbtcompat.block.CasingWoodBlockEntity;
import dev.nathan.nbtcompat.client.WoodModelData;
import dev.nathan.nbtcompat.create.EncasedKineticAccess;
import dev.nathan.nbtcompat.registry.ModBlocks;
import dev.nathan.nbtcompat.registry.ModDataComponents;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.StandInLoader;

/** Create compat on the booted mod, with the mod's mixins applied to the Create and Minecraft classes by the host. */
class CreateCompatTest {
    /**
     * Vanilla wood and metal ids used as stamps; the loops below also use the wood to choose each
     * run's x position.
     */
    static final ResourceLocation SPRUCE = ResourceLocation.withDefaultNamespace("spruce");
    static final ResourceLocation BIRCH = ResourceLocation.withDefaultNamespace("birch");
    static final ResourceLocation IRON = ResourceLocation.withDefaultNamespace("iron");
    static final ResourceLocation GOLD = ResourceLocation.withDefaultNamespace("gold");
    static ServerLevel level;

    @BeforeAll
    static void boot() throws Exception {
        level = StandInLoader.boot(Dist.CLIENT).server().overworld();
    }

    /**
     * A null metal leaves METAL unset, as for a Create casing whose metal follows from its own
     * block.
     */
    static ItemStack stamped(ItemLike item, ResourceLocation wood, ResourceLocation metal) {
        ItemStack stack = new ItemStack(item);
        stack.set(ModDataComponents.WOOD.get(), wood);
        if (metal != null) stack.set(ModDataComponents.METAL.get(), metal);
        return stack;
    }

    /**
     * A fresh player in the shared level, holding the stack in the main hand, acts as the user for
     * placing and item use.
     */
    static Player holding(ItemStack stack) {
        Player player = new Player(level);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return player;
    }

    /**
     * Aims at the centre of the top face of pos, as a click from above would.
     */
    static BlockHitResult hit(BlockPos pos) {
        return new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5), Direction.UP, pos, false);
    }

    /**
     * Any block entity that isn't this mod's casing is cast to the accessor, so passing an
     * unrelated one throws ClassCastException.
     */
    static List<ResourceLocation> identity(BlockEntity be) {
        if (be instanceof CasingWoodBlockEntity casing) return List.of(casing.getWoodId(), casing.getMetalId());
        EncasedKineticAccess kinetic = (EncasedKineticAccess) be;
        return List.of(kinetic.nbtcompat$getWood(), kinetic.nbtcompat$getMetal());
    }

    static List<ResourceLocation> identity(ItemStack stack) {
        // List.of rejects nulls, so a stack missing either stamp makes this throw rather than
        // return a list.
        return List.of(stack.get(ModDataComponents.WOOD.get()), stack.get(ModDataComponents.METAL.get()));
    }

    @Test
    void commonSetupAddsEncasedVariantsAndTheirBlockEntityTypes() {
        // Each Create shaft and large cogwheel must list exactly the mod's encased block as its
        // variant. The isValid checks show Create's encased block entity types accept the mod's
        // encased block states.
        assertEquals(List.of(ModBlocks.ENCASED_SHAFT.get()), EncasingRegistry.getVariants(AllBlocks.SHAFT.get()));
        assertEquals(List.of(ModBlocks.ENCASED_LARGE_COGWHEEL.get()), EncasingRegistry.getVariants(AllBlocks.LARGE_COGWHEEL.get()));
        assertTrue(AllBlockEntityTypes.ENCASED_SHAFT.get().isValid(ModBlocks.ENCASED_SHAFT.get().defaultBlockState()));
        assertTrue(AllBlockEntityTypes.ENCASED_COGWHEEL.get().isValid(ModBlocks.ENCASED_COGWHEEL.get().defaultBlockState()));
    }

    @Test
    void placedCasingKeepsWoodAndMetalInDropAndPickBlock() {
        // Two runs with different pairs, at x 10 and 12, so a fixed default can't pass both.
        // List.of(pair) spreads the array into a two-element list matching identity.
        for (ResourceLocation[] pair : new ResourceLocation[][] {{SPRUCE, IRON}, {BIRCH, GOLD}}) {
            BlockPos pos = new BlockPos(pair[0] == SPRUCE ? 10 : 12, 64, 0);
            ItemStack stack = stamped(ModBlocks.CASING_ITEM.get(), pair[0], pair[1]);
            ((BlockItem) stack.getItem()).place(new BlockPlaceContext(level, holding(stack), InteractionHand.MAIN_HAND, stack, hit(pos)));
            Block casing = level.getBlockState(pos).getBlock();
            assertEquals(List.of(pair), identity(level.getBlockEntity(pos)));
            // Pick block must carry the same pair. destroyBlock with drops then spawns an item
            // entity, and the first one inside the block's own 1x1x1 box is checked.
            assertEquals(List.of(pair), identity(casing.getCloneItemStack(level.getBlockState(pos), hit(pos), level, pos, null)));
            level.destroyBlock(pos, true);
            List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class,
                    new AABB(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1));
            assertEquals(List.of(pair), identity(drops.getFirst().getItem()));
        }
    }

    @Test
    void casingOnAShaftOrCogwheelEncasesItWithTheCasingsWoodAndMetal() {
        BlockPos shaft = new BlockPos(20, 64, 0);
        level.setBlock(shaft, AllBlocks.SHAFT.get().defaultBlockState(), 3);
        ItemStack generic = stamped(ModBlocks.CASING_ITEM.get(), SPRUCE, GOLD);
        // Using a stamped generic casing on a plain Create shaft must succeed, turn it into the
        // mod's encased shaft with both stamps, and expose the wood in the block entity's model
        // data.
        ItemInteractionResult result = level.getBlockState(shaft).useItemOn(generic, level, holding(generic), InteractionHand.MAIN_HAND, hit(shaft));
        assertEquals(ItemInteractionResult.SUCCESS, result);
        assertEquals(ModBlocks.ENCASED_SHAFT.get(), level.getBlockState(shaft).getBlock());
        assertEquals(List.of(SPRUCE, GOLD), identity(level.getBlockEntity(shaft)));
        assertEquals(SPRUCE, level.getBlockEntity(shaft).getModelData().get(WoodModelData.WOOD));

        // A wood-stamped Create casing encases into this mod's variant, its metal taken from the casing's id.
        BlockPos cog = new BlockPos(22, 64, 0);
        level.setBlock(cog, AllBlocks.COGWHEEL.get().defaultBlockState(), 3);
        ItemStack andesite = stamped(AllBlocks.ANDESITE_CASING.get(), BIRCH, null);
        level.getBlockState(cog).useItemOn(andesite, level, holding(andesite), InteractionHand.MAIN_HAND, hit(cog));
        assertEquals(ModBlocks.ENCASED_COGWHEEL.get(), level.getBlockState(cog).getBlock());
        assertEquals(List.of(BIRCH, ResourceLocation.fromNamespaceAndPath("create", "andesite")), identity(level.getBlockEntity(cog)));
    }

    @Test
    void encasedStampIsSavedAndLoaded() {
        BlockPos pos = new BlockPos(24, 64, 0);
        // Stamps are set through the accessor, saved without metadata, and loaded into a freshly
        // created Create block entity. The tag keeps the wood under "Wood" as the full id string.
        level.setBlock(pos, ModBlocks.ENCASED_SHAFT.get().defaultBlockState(), 3);
        ((EncasedKineticAccess) level.getBlockEntity(pos)).nbtcompat$setWood(BIRCH);
        ((EncasedKineticAccess) level.getBlockEntity(pos)).nbtcompat$setMetal(IRON);
        CompoundTag tag = level.getBlockEntity(pos).saveWithoutMetadata(level.registryAccess());
        assertEquals("minecraft:birch", tag.getString("Wood"));
        BlockEntity loaded = AllBlockEntityTypes.ENCASED_SHAFT.get().create(pos, level.getBlockState(pos));
        loaded.loadWithComponents(tag, level.registryAccess());
        assertEquals(List.of(BIRCH, IRON), identity(loaded));
    }

    @Test
    void createCasingNameIsPrefixedWithTheWood() {
        // A wood stamp on a Create casing wraps its usual name in the wood_prefixed key, with the
        // wood's display name first. An unstamped casing keeps the plain translatable name.
        ItemStack stamped = stamped(AllBlocks.ANDESITE_CASING.get(), SPRUCE, null);
        Component plain = Component.translatable("block.create.andesite_casing");
        assertEquals(Component.translatable("item.nbtcompat.wood_prefixed", "Spruce", plain), stamped.getHoverName());
        assertEquals(plain, new ItemStack(AllBlocks.ANDESITE_CASING.get()).getHoverName());
    }

    @Test
    void applyingAnIngotToAStrippedLogMakesACasingOfThatWoodAndMetal() {
        // Each run pairs a stripped log with an ingot. Posting the right-click event straight to
        // the NeoForge bus reaches the mod's handler without a real click, and the handler must
        // turn the log into the mod's casing stamped with that wood and metal.
        for (Object[] run : new Object[][] {{Blocks.STRIPPED_SPRUCE_LOG, Items.IRON_INGOT, SPRUCE, IRON},
                {Blocks.STRIPPED_BIRCH_LOG, Items.GOLD_INGOT, BIRCH, GOLD}}) {
            BlockPos pos = new BlockPos(run[2] == SPRUCE ? 30 : 32, 64, 0);
            level.setBlock(pos, ((Block) run[0]).defaultBlockState(), 3);
            Player player = holding(new ItemStack((ItemLike) run[1]));
            NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos, hit(pos)));
            assertEquals(ModBlocks.CASING.get(), level.getBlockState(pos).getBlock());
            assertEquals(List.of(run[2], run[3]), identity(level.getBlockEntity(pos)));
        }
    }

    @Test
    void assembledItemApplicationIsStampedFromItsInputs() {
        // The cast is unchecked because the manager yields a general recipe. assemble gets a 2x1
        // grid with the stripped log first and the ingot second.
        @SuppressWarnings("unchecked")
        Recipe<CraftingInput> recipe = (Recipe<CraftingInput>) level.getRecipeManager().byKey(nbt("item_application/casing")).orElseThrow().value();
        ItemStack out = recipe.assemble(CraftingInput.of(2, 1,
                List.of(new ItemStack(Blocks.STRIPPED_BIRCH_LOG), new ItemStack(Items.GOLD_INGOT))), level.registryAccess());
        assertInstanceOf(BlockItem.class, out.getItem());
        // The output must be a block item whose wood and metal come from the inputs, birch and
        // gold here.
        assertEquals(List.of(BIRCH, GOLD), identity(out));
    }
}
