// Stand-in for Minecraft's ReloadableServerRegistries: the data-pack contents reloaded with the server's resources
// (here the loot tables).
package net.minecraft.server;

import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

public final class ReloadableServerRegistries {
    private ReloadableServerRegistries() {
    }

    public static class Holder {
        private final Map<ResourceKey<LootTable>, LootTable> lootTables;

        public Holder(Map<ResourceKey<LootTable>, LootTable> lootTables) {
            this.lootTables = Map.copyOf(lootTables);
        }

        /** The loot table, or the empty one for an id no data pack defines. */
        public LootTable getLootTable(ResourceKey<LootTable> key) {
            return lootTables.getOrDefault(key, LootTable.EMPTY);
        }
    }
}
