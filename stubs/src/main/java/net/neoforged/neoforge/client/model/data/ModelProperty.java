// Stand-in for NeoForge's ModelProperty: a typed key into a block's model data.
package net.neoforged.neoforge.client.model.data;

public class ModelProperty<T> {
}
