/*
 * Holds a rotatable pillar whose block entity keeps a wood id and an optional nailed-surface
 * string, and carries both between item stack and placed block. On placement, setPlacedBy copies
 * the WOOD and NAILED_SURFACE data components from the stack into the block entity.
 * getCloneItemStack and getDrops do the reverse, building a fresh stack and writing the nailed
 * surface only when it is non-empty. When no matching block entity is found, both return a plain
 * stack with no components.
 */
package dev.nathan.nbtcompat.block;

import com.mojang.serialization.MapCodec;

import dev.nathan.nbtcompat.registry.ModDataComponents;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.HitResult;

import org.jetbrains.annotations.Nullable;

public class VariantWoodPillarBlock extends RotatedPillarBlock implements EntityBlock {
    public static final MapCodec<VariantWoodPillarBlock> CODEC = simpleCodec(VariantWoodPillarBlock::new);

    public VariantWoodPillarBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Y is the default axis, so a state created without a placement context stands upright.
        registerDefaultState(defaultBlockState().setValue(AXIS, Direction.Axis.Y));
    }

    @Override
    public MapCodec<? extends RotatedPillarBlock> codec() {
        return CODEC;
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // Renders through the baked block model, with model data supplied by the block entity.
        return RenderShape.MODEL;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new VariantWoodPillarBlockEntity(pos, state);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext context) {
        // The axis follows the clicked face. Clicking the top of a block gives Y, and clicking its
        // east face gives X, so the pillar lies along that face's normal.
        return defaultBlockState().setValue(AXIS, context.getClickedFace().getAxis());
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state,
                            @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof VariantWoodBlockEntity wb) {
            // A stack without the WOOD component leaves the block entity's existing wood id
            // unchanged.
            ResourceLocation wood = stack.get(ModDataComponents.WOOD.get());
            if (wood != null) {
                wb.setWoodId(wood);
            }
            if (wb instanceof VariantWoodPillarBlockEntity pillar) {
                String nailed = stack.get(ModDataComponents.NAILED_SURFACE.get());
                // A missing component is stored as the empty string, which the block entity treats
                // as no nailed surface.
                pillar.setNailedSurface(nailed != null ? nailed : "");
            }
        }
    }

    @Override
    public ItemStack getCloneItemStack(BlockState state, HitResult target,
                                       LevelReader level, BlockPos pos, Player player) {
        ItemStack stack = new ItemStack(this);
        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof VariantWoodBlockEntity wb) {
            stack.set(ModDataComponents.WOOD.get(), wb.getWoodId());
            if (wb instanceof VariantWoodPillarBlockEntity pillar) {
                String nailed = pillar.getNailedSurface();
                // An empty surface is left off the stack, so an unnailed pillar yields a stack
                // without NAILED_SURFACE, the same form setPlacedBy reads back as empty.
                if (!nailed.isEmpty()) {
                    stack.set(ModDataComponents.NAILED_SURFACE.get(), nailed);
                }
            }
        }
        return stack;
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        ItemStack stack = new ItemStack(this);
        // The block entity is optional in loot params. When it is absent or of another type, the
        // drop is a plain stack carrying no wood id.
        BlockEntity be = params.getOptionalParameter(LootContextParams.BLOCK_ENTITY);
        if (be instanceof VariantWoodBlockEntity wb) {
            stack.set(ModDataComponents.WOOD.get(), wb.getWoodId());
            if (wb instanceof VariantWoodPillarBlockEntity pillar) {
                String nailed = pillar.getNailedSurface();
                if (!nailed.isEmpty()) {
                    stack.set(ModDataComponents.NAILED_SURFACE.get(), nailed);
                }
            }
        }
        // Drops are exactly one stack built here, not a list taken from a loot table.
        return List.of(stack);
    }
}
