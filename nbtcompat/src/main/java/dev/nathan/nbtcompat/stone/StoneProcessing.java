package dev.nathan.nbtcompat.stone;

import dev.nathan.nbtcompat.registry.ModBlocks;
import dev.nathan.nbtcompat.registry.ModDataComponents;

import java.util.List;
import java.util.Optional;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

/**
 * Carries stone identity from a processed input to its results. The input is remembered per
 * thread between {@link #begin} and {@link #end}, and {@link #remapResults} rewrites
 * stone-neutral gravel/sand/cobble results to match that input's stone.
 */
public final class StoneProcessing {

    /**
     * Thread-local, so threads processing items at the same time never see each other's input.
     */
    private static final ThreadLocal<ItemStack> PENDING_INPUT = new ThreadLocal<>();

    private StoneProcessing() {
    }

    /**
     * Remembers a single-item copy of the input for the following {@link #remapResults} calls.
     */
    public static void begin(ItemStack inputStack) {
        // Stores a one-item copy, so later count changes on the caller's stack do not affect it.
        PENDING_INPUT.set(inputStack.isEmpty() ? ItemStack.EMPTY : inputStack.copyWithCount(1));
    }

    /**
     * Clears the pending input so it can't leak into later calls.
     */
    public static void end() {
        // Needed on pooled threads. Without it, a stale input would remap results of unrelated
        // later calls.
        PENDING_INPUT.remove();
    }

    /**
     * Replaces results in place with their stone-specific variants for the pending input.
     */
    public static void remapResults(List<ItemStack> results) {
        ItemStack input = PENDING_INPUT.get();
        if (input == null || input.isEmpty() || results == null || results.isEmpty()) {
            return;
        }
        // A null from remapSingle leaves that slot as it was.
        for (int index = 0; index < results.size(); index++) {
            ItemStack result = results.get(index);
            ItemStack remapped = remapSingle(input, result);
            if (remapped != null) {
                results.set(index, remapped);
            }
        }
    }

    /**
     * Resolves what {@code result} should become for {@code input}. Returns {@code null} when
     * {@code result} should be left untouched.
     */
    @Nullable
    public static ItemStack remapSingle(ItemStack input, ItemStack result) {
        if (result == null || result.isEmpty()) {
            return null;
        }
        // Cobble to gravel is checked before gravel to sand. An input that is both follows the
        // cobble rule.
        Optional<StoneInfo> cobbleInput = StoneIndex.fromCobbleStack(input);
        if (cobbleInput.isPresent() && isGravelLike(result)) {
            ItemStack gravel = StoneIndex.gravelResult(cobbleInput.get());
            // Keeps the original quantity, e.g. 2 plain gravel become 2 of this stone's gravel.
            gravel.setCount(result.getCount());
            return gravel;
        }
        Optional<StoneInfo> gravelInput = StoneIndex.fromGravelStack(input);
        if (gravelInput.isPresent() && isSandLike(result)) {
            ItemStack sand = StoneIndex.sandResult(gravelInput.get());
            sand.setCount(result.getCount());
            return sand;
        }
        // an unstamped mod gravel/sand/cobble result gets the input's stone
        if (result.is(ModBlocks.STONE_GRAVEL_ITEM.get())
                || result.is(ModBlocks.STONE_SAND_ITEM.get())
                || result.is(ModBlocks.COBBLED_STONE_ITEM.get())) {
            // The cobble origin wins over the gravel origin when both are present.
            Optional<StoneInfo> origin = cobbleInput.or(() -> gravelInput);
            // A result that is already stamped keeps its own stone.
            if (origin.isPresent() && result.get(ModDataComponents.STONE.get()) == null) {
                // Copies before stamping, so the caller's result stack is not changed.
                ItemStack stamped = result.copy();
                stamped.set(ModDataComponents.STONE.get(), origin.get().id());
                return stamped;
            }
        }
        return null;
    }

    private static boolean isGravelLike(ItemStack stack) {
        return stack.is(Items.GRAVEL) || stack.is(ModBlocks.STONE_GRAVEL_ITEM.get());
    }

    private static boolean isSandLike(ItemStack stack) {
        return stack.is(Items.SAND) || stack.is(Items.RED_SAND) || stack.is(ModBlocks.STONE_SAND_ITEM.get());
    }
}
