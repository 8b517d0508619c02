// Stand-in for Minecraft's LootTable: pools of item entries, each pool rolled its number of times, one entry a roll
// (conditions and functions are not simulated).
package net.minecraft.world.level.storage.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of());
    public static final Codec<LootTable> DIRECT_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Pool.CODEC.listOf().optionalFieldOf("pools", List.of()).forGetter((LootTable table) -> table.pools))
            .apply(instance, LootTable::new));

    private final List<Pool> pools;

    private LootTable(List<Pool> pools) {
        this.pools = pools;
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params) {
        ObjectArrayList<ItemStack> items = new ObjectArrayList<>();
        RandomSource random = params.getLevel().getRandom();
        for (Pool pool : pools) {
            // Truncates rolls, so 2.7 gives 2 rolls here, where Minecraft rounds the number to 3.
            for (int roll = 0; roll < (int) pool.rolls(); roll++) {
                // Picks uniformly and ignores entry weights, and an empty entry list makes nextInt
                // throw, where Minecraft adds nothing.
                items.add(new ItemStack(pool.entries().get(random.nextInt(pool.entries().size()))));
            }
        }
        return items;
    }

    private record Pool(float rolls, List<Item> entries) {
        static final Codec<Item> ITEM_ENTRY = RecordCodecBuilder.create(instance -> instance.group(
                Codec.STRING.comapFlatMap(type -> type.equals("minecraft:item") ? DataResult.success(type)
                        : DataResult.error(() -> "Unsupported loot entry type " + type), type -> type)
                        .fieldOf("type").forGetter((Item item) -> "minecraft:item"),
                BuiltInRegistries.ITEM.byNameCodec().fieldOf("name").forGetter((Item item) -> item))
                .apply(instance, (type, item) -> item));
        static final Codec<Pool> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.FLOAT.fieldOf("rolls").forGetter(Pool::rolls),
                ITEM_ENTRY.listOf().fieldOf("entries").forGetter(Pool::entries))
                .apply(instance, Pool::new));
    }
}
