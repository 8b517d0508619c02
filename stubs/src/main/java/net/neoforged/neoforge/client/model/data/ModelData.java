// Stand-in for NeoForge's ModelData: an immutable map of model properties to values, handed to a model when it is drawn.
package net.neoforged.neoforge.client.model.data;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

public final class ModelData {
    public static final ModelData EMPTY = new ModelData(Map.of());

    private final Map<ModelProperty<?>, Object> properties;

    private ModelData(Map<ModelProperty<?>, Object> properties) {
        this.properties = properties;
    }

    public static Builder builder() {
        return new Builder(Map.of());
    }

    public Builder derive() {
        return new Builder(properties);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(ModelProperty<T> property) {
        return (T) properties.get(property);
    }

    @Override
    public String toString() {
        return "ModelData" + properties;
    }

    public static final class Builder {
        private final Map<ModelProperty<?>, Object> properties = new IdentityHashMap<>();

        private Builder(Map<ModelProperty<?>, Object> initial) {
            properties.putAll(initial);
        }

        public <T> Builder with(ModelProperty<T> property, T value) {
            // Stores any value, while NeoForge's builder first checks it against the property's
            // predicate and throws on a rejected one.
            properties.put(property, value);
            return this;
        }

        public ModelData build() {
            return new ModelData(Collections.unmodifiableMap(new IdentityHashMap<>(properties)));
        }
    }
}
