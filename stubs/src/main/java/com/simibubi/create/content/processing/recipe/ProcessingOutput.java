// Stand-in for Create's ProcessingOutput: one output of a processing recipe and the chance it is rolled;
// JSON {"id", "count", "chance"}.
package com.simibubi.create.content.processing.recipe;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

public class ProcessingOutput {
    static final Codec<ProcessingOutput> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BuiltInRegistries.ITEM.byNameCodec().fieldOf("id").forGetter(output -> output.stack.getItem()),
            Codec.INT.optionalFieldOf("count", 1).forGetter(output -> output.stack.getCount()),
            Codec.FLOAT.optionalFieldOf("chance", 1f).forGetter(output -> output.chance)
    ).apply(instance, (item, count, chance) -> new ProcessingOutput(new ItemStack(item, count), chance)));

    private final ItemStack stack;
    private final float chance;

    public ProcessingOutput(ItemStack stack, float chance) {
        this.stack = stack;
        this.chance = chance;
    }

    public ItemStack getStack() {
        return stack;
    }

    // A copy of the stack when the roll falls within the chance, else an empty stack.
    public ItemStack rollOutput(RandomSource random) {
        return chance >= 1 || random.nextFloat() < chance ? stack.copy() : ItemStack.EMPTY;
    }
}
