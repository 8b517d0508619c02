// Stand-in for Minecraft's StateDefinition: every combination of a block's property values, one state each.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;
import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S extends StateHolder<O, S>> {
    private static final Pattern NAME_PATTERN = Pattern.compile("^[a-z0-9_]+$");

    private final O owner;
    private final List<S> states;

    private StateDefinition(O owner, List<S> states) {
        this.owner = owner;
        this.states = List.copyOf(states);
    }

    public S any() {
        return states.get(0);
    }

    public List<S> getPossibleStates() {
        return states;
    }

    @Override
    public String toString() {
        return "StateDefinition{owner=" + owner + ", states=" + states.size() + "}";
    }

    @FunctionalInterface
    public interface Factory<O, S> {
        S create(O owner, Map<Property<?>, Comparable<?>> values);
    }

    public static class Builder<O, S extends StateHolder<O, S>> {
        private final O owner;
        private final Map<String, Property<?>> properties = new TreeMap<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> add(Property<?>... toAdd) {
            for (Property<?> property : toAdd) {
                validate(property);
                properties.put(property.getName(), property);
            }
            return this;
        }

        private <T extends Comparable<T>> void validate(Property<T> property) {
            String name = property.getName();
            if (!NAME_PATTERN.matcher(name).matches()) {
                throw new IllegalArgumentException(owner + " has invalidly named property: " + name);
            }
            if (property.getPossibleValues().size() <= 1) {
                throw new IllegalArgumentException(owner + " attempted use property " + name + " with <= 1 possible values");
            }
            for (T value : property.getPossibleValues()) {
                String valueName = property.getName(value);
                if (!NAME_PATTERN.matcher(valueName).matches()) {
                    throw new IllegalArgumentException(owner + " has property: " + name + " with invalidly named value: " + valueName);
                }
            }
            if (properties.containsKey(name)) {
                throw new IllegalArgumentException(owner + " has duplicate property: " + name);
            }
        }

        public StateDefinition<O, S> create(Factory<O, S> factory) {
            List<Map<Property<?>, Comparable<?>>> combinations = new ArrayList<>();
            combinations.add(new LinkedHashMap<>());
            for (Property<?> property : properties.values()) {
                List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
                for (Map<Property<?>, Comparable<?>> partial : combinations) {
                    for (Comparable<?> value : property.getPossibleValues()) {
                        Map<Property<?>, Comparable<?>> extended = new LinkedHashMap<>(partial);
                        extended.put(property, value);
                        next.add(extended);
                    }
                }
                combinations = next;
            }
            List<S> states = new ArrayList<>();
            Map<Map<Property<?>, Comparable<?>>, S> byValues = new HashMap<>();
            for (Map<Property<?>, Comparable<?>> values : combinations) {
                S state = factory.create(owner, values);
                states.add(state);
                byValues.put(new HashMap<>(values), state);
            }
            for (S state : states) state.populateNeighbours(byValues);
            return new StateDefinition<>(owner, states);
        }
    }
}
