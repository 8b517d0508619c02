package dev.nathan.nbtcompat.item;

import dev.nathan.nbtcompat.block.RoofStamp;
import dev.nathan.nbtcompat.block.VariantRoofBlockEntity;
import dev.nathan.nbtcompat.block.VariantRoofTileBlockEntity;
import dev.nathan.nbtcompat.dye.DyeIndex;
import dev.nathan.nbtcompat.dye.DyeInfo;
import dev.nathan.nbtcompat.registry.ModDataComponents;
import dev.nathan.nbtcompat.stone.StoneIndex;
import dev.nathan.nbtcompat.stone.StoneInfo;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Item form of the shared roof block. Display name depends on variant:
 *
 *   stone-tinted tile:   "cobbled_" lang key with the stone name
 *   other tile stacks:   item lang key with the dye name (default dye if unset)
 *   any other variant:   item lang key with the source block name
 */
public class NbtRoofItem extends BlockItem {

    public NbtRoofItem(Block block, Properties props) {
        super(block, props);
    }

    @Override
    public Component getName(ItemStack stack) {
        // Checked before isTileStack so that a stack matching both tests gets the "cobbled_" key
        // and the stone name, not the dye name.
        if (RoofStamp.isStoneTintedTile(stack)) {
            StoneInfo stone = StoneIndex.getOrDefault(stack.get(ModDataComponents.STONE.get()));
            return Component.translatable(cobbleItemLangKey(), stone.displayName());
        }

        String langKey = itemLangKey();
        if (RoofStamp.isTileStack(stack)) {
            ResourceLocation dyeId = stack.get(ModDataComponents.DYE.get());
            // Unset dye falls back to the tile default, matching what NbtRoofTileItem stamps on
            // crafted stacks.
            DyeInfo dye = DyeIndex.getOrDefault(dyeId != null ? dyeId : VariantRoofTileBlockEntity.DEFAULT_DYE);
            return Component.translatable(langKey, dye.displayName());
        }

        ResourceLocation sourceId = stack.get(ModDataComponents.SOURCE.get());
        return Component.translatable(langKey, sourceDisplayName(sourceId));
    }

    private String itemLangKey() {
        // For an item registered as nbtcompat:roof this gives "item.nbtcompat.roof".
        ResourceLocation loc = BuiltInRegistries.ITEM.getKey(this);
        return "item." + loc.getNamespace() + "." + loc.getPath();
    }

    private String cobbleItemLangKey() {
        ResourceLocation loc = BuiltInRegistries.ITEM.getKey(this);
        // Same id with the path prefixed, e.g. "item.nbtcompat.cobbled_roof".
        return "item." + loc.getNamespace() + ".cobbled_" + loc.getPath();
    }

    /**
     * Resolve a source-block id to a display name. Falls back to a humanised
     * registry path (e.g. "stone_bricks" → "Stone Bricks") when the id
     * resolves to no block or to air.
     */
    private static Component sourceDisplayName(ResourceLocation id) {
        // Uncrafted stacks carry no SOURCE, so they are named after the same default that
        // onCraftedBy stamps.
        if (id == null) id = VariantRoofBlockEntity.DEFAULT_SOURCE;
        Block src = BuiltInRegistries.BLOCK.get(id);
        // The block registry hands back air for ids it does not know, so the air test is what
        // catches unresolved ids.
        if (src != null && src != Blocks.AIR) {
            return Component.translatable(src.getDescriptionId());
        }
        String path = id.getPath().replace('_', ' ');
        StringBuilder sb = new StringBuilder(path.length());
        boolean capNext = true;
        // Only the first letter of each word is upper-cased and the rest is left as it is. Doubled
        // underscores keep both spaces, so "a__b" becomes "A  B".
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (c == ' ') { sb.append(c); capNext = true; }
            else if (capNext) { sb.append(Character.toUpperCase(c)); capNext = false; }
            else sb.append(c);
        }
        return Component.literal(sb.toString());
    }

    /** Sets a default SOURCE if absent. */
    @Override
    public void onCraftedBy(ItemStack stack, Level level, Player player) {
        // Stamped before delegating so the stack already carries SOURCE when the base handling
        // runs. Stacks that are never crafted skip this, so getName handles a missing SOURCE on
        // its own.
        if (!stack.has(ModDataComponents.SOURCE.get())) {
            stack.set(ModDataComponents.SOURCE.get(), VariantRoofBlockEntity.DEFAULT_SOURCE);
        }
        super.onCraftedBy(stack, level, player);
    }
}
