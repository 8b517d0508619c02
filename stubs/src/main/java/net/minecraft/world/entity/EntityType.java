// Stand-in for Minecraft's EntityType: the kind of an entity (only named as a type here).
package net.minecraft.world.entity;

public class EntityType<T extends Entity> {
}
