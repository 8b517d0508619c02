package dev.nathan.nbtcompat.item;

import dev.nathan.nbtcompat.dye.DyeIndex;
import dev.nathan.nbtcompat.dye.DyeInfo;
import dev.nathan.nbtcompat.registry.ModDataComponents;
import dev.nathan.nbtcompat.wood.WoodIndex;
import dev.nathan.nbtcompat.wood.WoodInfo;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * Item form of the wood furniture blocks. The item's lang key is filled with
 * the wood name, plus the dye name under the "_dyed" key when a dye is set.
 */
public class VariantFurnitureItem extends BlockItem {

    public VariantFurnitureItem(Block block, Properties props) {
        super(block, props);
    }

    @Override
    public Component getName(ItemStack stack) {
        WoodInfo wood = WoodIndex.getOrDefault(stack.get(ModDataComponents.WOOD.get()));
        ResourceLocation dyeId = stack.get(ModDataComponents.DYE.get());
        String langKey = itemLangKey();
        // Nailed logs: stem and iron-nailed woods use the iron-nailed keys;
        // other woods get their own key only for the smooth surface.
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(this);
        // Matched on the registry path alone, so the namespace does not matter.
        if (itemId != null && "nailed_log".equals(itemId.getPath())) {
            String surface = stack.get(ModDataComponents.NAILED_SURFACE.get());
            // Any value other than "smooth", including a missing one, counts as the plain surface.
            boolean smooth = surface != null && "smooth".equals(surface);
            // These returns come before the dye check, so a dye on an iron-nailed log never
            // appears in its name. A plain-surface log of another wood falls through to the
            // generic keys below.
            if (WoodIndex.isStemWood(wood) || WoodIndex.wantsIronNailed(wood)
                    || WoodIndex.wantsIronNailedSmooth(wood)) {
                return smooth
                        ? Component.translatable("item.nbtcompat.iron_nailed_smooth_log", wood.displayName())
                        : Component.translatable("item.nbtcompat.iron_nailed_log", wood.displayName());
            }
            if (smooth) {
                return Component.translatable("item.nbtcompat.nailed_smooth_log", wood.displayName());
            }
        }
        if (dyeId != null) {
            DyeInfo dye = DyeIndex.getOrDefault(dyeId);
            // For "item.nbtcompat.chair" the key is "item.nbtcompat.chair_dyed". Wood comes first
            // and dye second here, the reverse of the dyed wood and door items.
            return Component.translatable(langKey + "_dyed", wood.displayName(), dye.displayName());
        }
        return Component.translatable(langKey, wood.displayName());
    }

    private String itemLangKey() {
        ResourceLocation loc = BuiltInRegistries.ITEM.getKey(this);
        return "item." + loc.getNamespace() + "." + loc.getPath();
    }

    /** Sets a default wood component if absent. */
    @Override
    public void onCraftedBy(ItemStack stack, Level level, Player player) {
        // No dye is stamped here, so crafted furniture stays undyed and is named with the plain
        // key.
        if (!stack.has(ModDataComponents.WOOD.get())) {
            stack.set(ModDataComponents.WOOD.get(), WoodInfo.DEFAULT_ID);
        }
        super.onCraftedBy(stack, level, player);
    }
}
