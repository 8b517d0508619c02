package dev.nathan.nbtcompat.stone;

import dev.nathan.nbtcompat.registry.ModDataComponents;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

/**
 * One stone family, with the already existing cobble, gravel and sand blocks where there are any.
 */
public record StoneInfo(
        ResourceLocation id,
        Block stone,
        String displayName,
        @Nullable Block existingCobble,
        @Nullable Block existingGravel,
        @Nullable Block existingSand) {

    /** The default stone id, {@code minecraft:stone}. */
    public static final ResourceLocation DEFAULT_ID = ResourceLocation.withDefaultNamespace("stone");

    /** The stone block's registry id. */
    public ResourceLocation stoneId() {
        // This is the block's registry key and can differ from id, which is the value stamped on
        // stacks.
        return BuiltInRegistries.BLOCK.getKey(stone);
    }

    /** True when there is no existing cobble block for this stone. */
    public boolean needsNbtCobble() {
        return this.existingCobble == null;
    }

    public boolean needsNbtGravel() {
        return this.existingGravel == null;
    }

    public boolean needsNbtSand() {
        return this.existingSand == null;
    }

    /** A fresh stack of {@code item} stamped with this stone's id. */
    public ItemStack stamped(Item item) {
        ItemStack stack = new ItemStack(item);
        // Stamps id, not stoneId(), so stacks carry the family id the index was built with.
        stack.set(ModDataComponents.STONE.get(), this.id);
        return stack;
    }

    /**
     * Null when the stone has no cobble block of its own. needsNbtCobble() is then true.
     */
    @Nullable
    public Block existingCobble() {
        return this.existingCobble;
    }

    @Nullable
    public Block existingGravel() {
        return this.existingGravel;
    }

    @Nullable
    public Block existingSand() {
        return this.existingSand;
    }
}
