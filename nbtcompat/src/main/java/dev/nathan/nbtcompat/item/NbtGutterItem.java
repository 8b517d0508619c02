package dev.nathan.nbtcompat.item;

import dev.nathan.nbtcompat.dye.DyeIndex;
import dev.nathan.nbtcompat.dye.DyeInfo;
import dev.nathan.nbtcompat.registry.ModDataComponents;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/**
 * Item form of the gutter block. Without a DYE component the name uses the
 * undyed key; otherwise the dyed key with the dye's display name.
 */
public class NbtGutterItem extends BlockItem {

    private final String undyedKey;
    private final String dyedKey;

    public NbtGutterItem(Block block, Properties props,
                         String undyedKey, String dyedKey) {
        super(block, props);
        this.undyedKey = undyedKey;
        this.dyedKey = dyedKey;
    }

    @Override
    public Component getName(ItemStack stack) {
        ResourceLocation dyeId = stack.get(ModDataComponents.DYE.get());
        // An absent DYE means the undyed item, not a default dye. This class stamps no dye when
        // crafted, so a stack without the component keeps the undyed key.
        if (dyeId == null) return Component.translatable(undyedKey);
        DyeInfo dye = DyeIndex.getOrDefault(dyeId);
        // The dyed key takes a single argument: the dye's display name.
        return Component.translatable(dyedKey, dye.displayName());
    }
}
