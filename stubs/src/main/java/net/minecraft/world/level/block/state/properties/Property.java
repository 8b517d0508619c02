// Stand-in for Minecraft's Property: a named block state property with a fixed set of values.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.Objects;

/**
 * Lacks Minecraft's abstract getValue(String), so no property here can parse a value from its
 * serialized name.
 */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;

    protected Property(String name, Class<T> clazz) {
        this.name = name;
        this.clazz = clazz;
    }

    public String getName() {
        return name;
    }

    public abstract Collection<T> getPossibleValues();

    public abstract String getName(T value);

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof Property<?> other && getClass() == other.getClass() && name.equals(other.name)
                && clazz == other.clazz && getPossibleValues().equals(other.getPossibleValues());
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, clazz, getPossibleValues());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + name + ", clazz=" + clazz + ", values=" + getPossibleValues() + "}";
    }
}
