/*
 * A crafting table block whose wood identity is stored in a VariantCraftingTableBlockEntity.
 * Placement copies the WOOD data component from the item to the block entity, and pick-block and
 * drops copy it back onto a new stack. Using the block opens a VariantCraftingMenu bound to this
 * block's level and position instead of the vanilla menu.
 */
package dev.nathan.nbtcompat.block;

import com.mojang.serialization.MapCodec;

import dev.nathan.nbtcompat.registry.ModDataComponents;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.CraftingTableBlock;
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
 * A crafting table of any wood: vanilla crafting on use, through {@link VariantCraftingMenu}
 * (the vanilla menu would only stay open next to a minecraft:crafting_table); the wood lives in
 * its {@link VariantCraftingTableBlockEntity}.
 */
public class VariantCraftingTableBlock extends CraftingTableBlock implements EntityBlock {
    /**
     * Needs only the block properties, so every instance shares one codec.
     */
    public static final MapCodec<VariantCraftingTableBlock> CODEC = simpleCodec(VariantCraftingTableBlock::new);
    /**
     * Same translation key as the vanilla crafting table, so the screen shows the usual title.
     */
    private static final Component CONTAINER_TITLE = Component.translatable("container.crafting");

    public VariantCraftingTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<? extends CraftingTableBlock> codec() {
        return CODEC;
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each table gets its own block entity to hold its wood.
        return new VariantCraftingTableBlockEntity(pos, state);
    }

    @Override
    protected MenuProvider getMenuProvider(BlockState state, Level level, BlockPos pos) {
        // A new provider is built on each open; the menu receives this block and a level access
        // for pos, in place of the vanilla menu that the class note says would close away from a
        // vanilla table.
        return new SimpleMenuProvider((containerId, inventory, player) -> new VariantCraftingMenu(
                containerId, inventory, ContainerLevelAccess.create(level, pos), this), CONTAINER_TITLE);
    }

    /** Wood is only overwritten when the stack carries one. */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Null when the stack has no WOOD component, and then the block entity keeps whatever wood
        // it already holds.
        ResourceLocation wood = stack.get(ModDataComponents.WOOD.get());
        if (wood != null && level.getBlockEntity(pos) instanceof VariantCraftingTableBlockEntity be) {
            // A silent set followed by one explicit sync sends the new wood to clients in a single
            // update.
            be.setWoodIdSilent(wood);
            be.syncToClient();
        }
    }

    @Override
    public ItemStack getCloneItemStack(BlockState state, HitResult target, LevelReader level, BlockPos pos, Player player) {
        // Starts as a plain stack and gains a WOOD component only if the block entity is found.
        ItemStack stack = new ItemStack(this);
        if (level.getBlockEntity(pos) instanceof VariantCraftingTableBlockEntity be) {
            // The wood is copied even when it is the block entity's default, so the picked stack
            // names a wood whenever the block entity exists.
            stack.set(ModDataComponents.WOOD.get(), be.getWoodId());
        }
        return stack;
    }

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        ItemStack stack = new ItemStack(this);
        // The BLOCK_ENTITY loot parameter is optional; when it is absent, the table drops without
        // a WOOD component.
        if (params.getOptionalParameter(LootContextParams.BLOCK_ENTITY) instanceof VariantCraftingTableBlockEntity be) {
            stack.set(ModDataComponents.WOOD.get(), be.getWoodId());
        }
        // Always exactly one table, whatever tool is used, since the loot table is not consulted.
        return List.of(stack);
    }
}
