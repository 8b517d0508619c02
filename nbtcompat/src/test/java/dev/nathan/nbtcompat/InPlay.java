package dev.nathan.nbtcompat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import standin.StandInLoader;

/** A fresh server world of the booted mod with a player who places, uses and breaks blocks as the game lets them. */
final class InPlay {
    private static final AABB EVERYWHERE = new AABB(-1e4, -1e4, -1e4, 1e4, 1e4, 1e4);
    static final ItemStack PICKAXE = new ItemStack(Items.IRON_PICKAXE);
    final ServerLevel level;
    final ServerPlayer player;

    InPlay() throws Exception {
        level = new ServerLevel(StandInLoader.boot(Dist.CLIENT).server());
        player = new ServerPlayer(level);
        level.addFreshEntity(player);
    }

    static ResourceLocation mc(String path) {
        return ResourceLocation.withDefaultNamespace(path);
    }

    static void assertDrops(List<ItemStack> drops, ItemStack expected) {
        assertEquals(1, drops.size(), drops::toString);
        assertTrue(ItemStack.matches(expected, drops.getFirst()), () -> expected + " != " + drops.getFirst());
    }

    /** A stack with the given component/value pairs set (a null value removes the item's default). */
    @SuppressWarnings("unchecked")
    static ItemStack stack(ItemLike item, Object... components) {
        ItemStack stack = new ItemStack(item);
        for (int i = 0; i < components.length; i += 2) stack.set((DataComponentType<Object>) components[i], components[i + 1]);
        return stack;
    }

    /** The player uses the held stack on a face of the block at {@code on}. */
    InteractionResult use(ItemStack held, BlockPos on, Direction face) {
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        Vec3 at = new Vec3(on.getX() + 0.5 + face.getStepX() * 0.5, on.getY() + 0.5 + face.getStepY() * 0.5,
                on.getZ() + 0.5 + face.getStepZ() * 0.5);
        return player.gameMode.useItemOn(player, level, held, InteractionHand.MAIN_HAND, new BlockHitResult(at, face, on, false));
    }

    /** Places the stack on top of a stone block below pos. */
    BlockPos place(ItemStack stack, BlockPos pos) {
        level.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        use(stack, pos.below(), Direction.UP);
        return pos;
    }

    /** The player breaks the block holding the tool; returns what it dropped. */
    List<ItemStack> breakWith(ItemStack tool, BlockPos pos) {
        List<ItemEntity> before = level.getEntitiesOfClass(ItemEntity.class, EVERYWHERE);
        player.setItemInHand(InteractionHand.MAIN_HAND, tool);
        player.gameMode.destroyBlock(pos);
        List<ItemStack> drops = new ArrayList<>();
        for (ItemEntity entity : level.getEntitiesOfClass(ItemEntity.class, EVERYWHERE)) {
            if (!before.contains(entity)) drops.add(entity.getItem());
        }
        return drops;
    }

    /** Pick-block on the block's top face. */
    ItemStack pick(BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.getBlock().getCloneItemStack(state, new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5),
                Direction.UP, pos, false), level, pos, player);
    }
}
