package dev.nathan.nbtcompat.block;

import com.mojang.serialization.MapCodec;

import dev.nathan.nbtcompat.registry.ModDataComponents;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.HitResult;

import org.jetbrains.annotations.Nullable;

/**
 * A full cube block with a {@link VariantStoneBlockEntity} carrying the stone variant.
 * The stamp transfer between item and block entity is shared with the slab, stairs and
 * wall forms via {@link Stamp}.
 */
public class VariantCobbledStoneBlock extends Block implements EntityBlock {

    /**
     * simpleCodec rebuilds the block from its Properties alone. The stone variant is not part of
     * the codec; it lives in the block entity.
     */
    public static final MapCodec<VariantCobbledStoneBlock> CODEC =
            simpleCodec(VariantCobbledStoneBlock::new);

    public VariantCobbledStoneBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // MODEL renders the block through its baked model, which reads the stone id from the block
        // entity's model data.
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each placed block gets its own block entity, holding the default stone until stamped or
        // loaded.
        return new VariantStoneBlockEntity(pos, state);
    }

    // ---- stamp transfer (shared with the elements via {@link Stamp}) -----------------------

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state,
                            @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Runs after super, so the block entity already exists at pos. An item without the STONE
        // component leaves the default stone in place.
        Stamp.stampFromItem(level, pos, stack);
    }

    /**
     * Pick-block keeps the stone variant - the clone item carries the stamp.
     */
    @Override
    public ItemStack getCloneItemStack(BlockState state, HitResult target, LevelReader level,
                                       BlockPos pos, Player player) {
        return Stamp.cloneStack(this, level, pos);
    }

    /** Drops keep the stone variant: return the stamped item as the drop. */
    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        return Stamp.drops(this, params);
    }

    /**
     * The shared stamp transfer: place (item component -> block entity) and pick/drop
     * (block entity -> item component). The full block and its slab, stairs and wall forms
     * call these from their {@code setPlacedBy}/getCloneItemStack/drops.
     */
    public static final class Stamp {
        /**
         * Only static helpers; never instantiated.
         */
        private Stamp() {}

        public static void stampFromItem(Level level, BlockPos pos, ItemStack stack) {
            ResourceLocation id = stack.get(ModDataComponents.STONE.get());
            // Nothing changes when the item has no STONE component or the block at pos has no
            // variant stone block entity.
            if (id != null && level.getBlockEntity(pos) instanceof VariantStoneBlockEntity be) {
                be.setStoneId(id);
            }
        }

        public static ItemStack cloneStack(Block self, LevelReader level, BlockPos pos) {
            ItemStack stack = new ItemStack(self);
            // Without a variant block entity at pos, the clone is a plain item with no STONE
            // component.
            if (level.getBlockEntity(pos) instanceof VariantStoneBlockEntity be) {
                stack.set(ModDataComponents.STONE.get(), be.getStoneId());
            }
            return stack;
        }

        public static List<ItemStack> drops(Block self, LootParams.Builder params) {
            ItemStack stack = new ItemStack(self);
            // The block entity comes from the loot context. When the context has none, the drop is
            // one plain, unstamped item. The loot table is bypassed entirely.
            if (params.getOptionalParameter(LootContextParams.BLOCK_ENTITY)
                    instanceof VariantStoneBlockEntity be) {
                stack.set(ModDataComponents.STONE.get(), be.getStoneId());
            }
            // Always exactly one stack of count 1. The list is immutable, so a caller that wants a
            // different count copies the stack.
            return List.of(stack);
        }
    }
}
