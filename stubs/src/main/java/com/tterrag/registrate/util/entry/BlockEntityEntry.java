// Stand-in for Registrate's BlockEntityEntry: a block entity type holder that registers its type, valid on the given
// blocks, on first use.
package com.tterrag.registrate.util.entry;

import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.registries.DeferredHolder;

public class BlockEntityEntry<T extends BlockEntity> extends DeferredHolder<BlockEntityType<?>, BlockEntityType<T>> {
    private final Factory<T> factory;
    private final List<? extends Supplier<? extends Block>> validBlocks;

    public BlockEntityEntry(ResourceLocation id, Factory<T> factory, List<? extends Supplier<? extends Block>> validBlocks) {
        super(ResourceKey.create(Registries.BLOCK_ENTITY_TYPE, id));
        this.factory = factory;
        this.validBlocks = validBlocks;
    }

    /**
     * Registers the type on the first get() call, unlike Registrate, which registers its entries
     * during NeoForge's registry event.
     */
    @Override
    public synchronized BlockEntityType<T> get() {
        if (!isBound()) {
            Block[] blocks = validBlocks.stream().map(Supplier::get).toArray(Block[]::new);
            Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, getId(),
                    BlockEntityType.Builder.<T>of((pos, state) -> factory.create(get(), pos, state), blocks).build(null));
        }
        return super.get();
    }

    @FunctionalInterface
    public interface Factory<T extends BlockEntity> {
        T create(BlockEntityType<T> type, BlockPos pos, BlockState state);
    }
}
