package dev.nathan.nbtcompat.item;

import dev.nathan.nbtcompat.block.VariantRoofTileBlockEntity;
import dev.nathan.nbtcompat.dye.DyeIndex;
import dev.nathan.nbtcompat.dye.DyeInfo;
import dev.nathan.nbtcompat.registry.ModDataComponents;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * Item form of the variant roof tile block. Each instance carries its own
 * translation key, filled with the dye's display name (default dye if unset).
 */
public class NbtRoofTileItem extends BlockItem {

    private final String nameKey;

    public NbtRoofTileItem(Block block, Properties props, String nameKey) {
        super(block, props);
        this.nameKey = nameKey;
    }

    @Override
    public Component getName(ItemStack stack) {
        ResourceLocation dyeId = stack.get(ModDataComponents.DYE.get());
        // Substituting DEFAULT_DYE here keeps uncrafted stacks named the same as crafted ones,
        // which onCraftedBy stamps with that dye.
        DyeInfo dye = DyeIndex.getOrDefault(dyeId != null ? dyeId : VariantRoofTileBlockEntity.DEFAULT_DYE);
        return Component.translatable(nameKey, dye.displayName());
    }

    /** Sets the default dye if absent. */
    @Override
    public void onCraftedBy(ItemStack stack, Level level, Player player) {
        // An existing dye is kept, so a stack that already carries a dye keeps it. The default is
        // written before the base handling runs.
        if (!stack.has(ModDataComponents.DYE.get())) {
            stack.set(ModDataComponents.DYE.get(), VariantRoofTileBlockEntity.DEFAULT_DYE);
        }
        super.onCraftedBy(stack, level, player);
    }
}
