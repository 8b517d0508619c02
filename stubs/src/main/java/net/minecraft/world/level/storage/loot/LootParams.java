// Stand-in for Minecraft's LootParams: the parameters of a loot roll; its Builder is what blocks compute their drops from.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;
import org.jetbrains.annotations.Nullable;

public class LootParams {
    private final ServerLevel level;

    private LootParams(ServerLevel level) {
        this.level = level;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public static class Builder {
        private final ServerLevel level;
        private final Map<LootContextParam<?>, Object> params = new HashMap<>();

        public Builder(ServerLevel level) {
            this.level = level;
        }

        public <T> Builder withParameter(LootContextParam<T> parameter, T value) {
            params.put(parameter, value);
            return this;
        }

        public <T> Builder withOptionalParameter(LootContextParam<T> parameter, @Nullable T value) {
            if (value == null) params.remove(parameter);
            else params.put(parameter, value);
            return this;
        }

        @SuppressWarnings("unchecked")
        public <T> T getParameter(LootContextParam<T> parameter) {
            T value = (T) params.get(parameter);
            if (value == null) throw new IllegalArgumentException("No parameter " + parameter);
            return value;
        }

        @SuppressWarnings("unchecked")
        @Nullable
        public <T> T getOptionalParameter(LootContextParam<T> parameter) {
            return (T) params.get(parameter);
        }

        /**
         * Keeps only the level, and the collected parameters and the set are ignored, whereas
         * Minecraft throws when a parameter the set requires is missing.
         */
        public LootParams create(LootContextParamSet contextParamSet) {
            return new LootParams(level);
        }
    }
}
