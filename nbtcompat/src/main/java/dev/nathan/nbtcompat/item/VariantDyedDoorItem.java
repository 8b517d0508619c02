package dev.nathan.nbtcompat.item;

import dev.nathan.nbtcompat.dye.DyeIndex;
import dev.nathan.nbtcompat.dye.DyeInfo;
import dev.nathan.nbtcompat.registry.ModDataComponents;
import dev.nathan.nbtcompat.wood.ChippedDoorStyles;
import dev.nathan.nbtcompat.wood.WoodIndex;
import dev.nathan.nbtcompat.wood.WoodInfo;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DoubleHighBlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * Item form of the dyed door. A known door style gives the styled-door name
 * with the wood; otherwise the instance's translation key is filled with
 * the dye and wood display names.
 */
public class VariantDyedDoorItem extends DoubleHighBlockItem {

    private final String nameKey;

    public VariantDyedDoorItem(Block block, Properties props, String nameKey) {
        super(block, props);
        this.nameKey = nameKey;
    }

    @Override
    public Component getName(ItemStack stack) {
        ResourceLocation woodId = stack.get(ModDataComponents.WOOD.get());
        ResourceLocation dyeId  = stack.get(ModDataComponents.DYE.get());
        String style = stack.get(ModDataComponents.DOOR_STYLE.get());
        WoodInfo wood = WoodIndex.getOrDefault(woodId);
        DyeInfo dye = DyeIndex.getOrDefault(dyeId);

        // A style string that ChippedDoorStyles does not recognise falls through to the dye name
        // rather than failing.
        if (style != null && !style.isEmpty() && ChippedDoorStyles.isStyle(style)) {
            // The styled name shows no dye. Its arguments are the style name, then the wood name.
            return Component.translatable("item.nbtcompat.styled_door",
                    ChippedDoorStyles.displayName(style), wood.displayName());
        }

        // Dye name first, then wood name.
        return Component.translatable(nameKey, dye.displayName(), wood.displayName());
    }

    /** Sets default wood + dye if absent. */
    @Override
    public void onCraftedBy(ItemStack stack, Level level, Player player) {
        // Only wood and dye are stamped, never DOOR_STYLE. A freshly crafted door therefore always
        // takes the dye-named branch.
        if (!stack.has(ModDataComponents.WOOD.get())) {
            stack.set(ModDataComponents.WOOD.get(), WoodInfo.DEFAULT_ID);
        }
        if (!stack.has(ModDataComponents.DYE.get())) {
            stack.set(ModDataComponents.DYE.get(), DyeInfo.DEFAULT_ID);
        }
        super.onCraftedBy(stack, level, player);
    }
}
