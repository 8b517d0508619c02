// Stand-in for Registrate's BlockEntry: a block holder that registers its block (and block item) on first use.
package com.tterrag.registrate.util.entry;

import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.registries.DeferredHolder;

public class BlockEntry<T extends Block> extends DeferredHolder<Block, T> {
    private final Supplier<? extends T> factory;
    private final boolean withItem;

    public BlockEntry(ResourceLocation id, Supplier<? extends T> factory, boolean withItem) {
        super(ResourceKey.create(Registries.BLOCK, id));
        this.factory = factory;
        this.withItem = withItem;
    }

    /**
     * Registers the block, and a plain block item if asked, on the first get() call, unlike
     * Registrate, which registers during NeoForge's registry event.
     */
    @Override
    public synchronized T get() {
        if (!isBound()) {
            T block = Registry.register(BuiltInRegistries.BLOCK, getId(), factory.get());
            if (withItem && !BuiltInRegistries.ITEM.containsKey(getId())) {
                BlockItem item = new BlockItem(block, new Item.Properties());
                Registry.register(BuiltInRegistries.ITEM, getId(), item);
            }
        }
        return super.get();
    }
}
