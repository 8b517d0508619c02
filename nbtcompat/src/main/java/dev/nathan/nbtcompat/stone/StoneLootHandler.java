/*
 * Handles block drop events. It looks up the broken block in StoneIndex and needs a known stone
 * with no existing cobble block, a server level and a tool without silk touch. When all of these
 * hold, it swaps every drop for one stamped cobble stack.
 */
package dev.nathan.nbtcompat.stone;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.neoforged.neoforge.event.level.BlockDropsEvent;

/**
 * Replaces the drops of a known stone block that has no existing cobble with the stone's
 * stamped cobble result, unless the tool has silk touch.
 */
public final class StoneLootHandler {

    private StoneLootHandler() {
    }

    /**
     * The stone lookup runs first, so unrelated blocks return before any level or enchantment
     * work.
     */
    public static void onBlockDrops(BlockDropsEvent event) {
        Optional<StoneInfo> info = StoneIndex.fromStoneBlock(event.getState().getBlock());
        if (info.isEmpty() || !info.get().needsNbtCobble()) {
            return;
        }
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (hasSilkTouch(level, event.getTool())) {
            return; // silk touch keeps the normal drops
        }
        ItemStack drop = StoneIndex.cobbleResult(info.get());
        BlockPos pos = event.getPos();
        // Clearing first makes the cobble result the only drop.
        event.getDrops().clear();
        // The 0.5 offsets center the item in the block, e.g. pos (10, 64, -3) spawns at (10.5,
        // 64.5, -2.5).
        event.getDrops().add(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, drop));
    }

    private static boolean hasSilkTouch(ServerLevel level, ItemStack tool) {
        if (tool.isEmpty()) {
            return false;
        }
        // If the enchantment registry or its silk touch entry can't be found, this counts as no
        // silk touch, so the drops are still replaced.
        return level.registryAccess().lookup(Registries.ENCHANTMENT)
                .flatMap(registry -> registry.get(Enchantments.SILK_TOUCH))
                .map(silkTouch -> EnchantmentHelper.getItemEnchantmentLevel(silkTouch, tool) > 0)
                .orElse(false);
    }
}
