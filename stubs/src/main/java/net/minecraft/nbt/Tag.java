// Stand-in for Minecraft's Tag: one value of the game's NBT tree, identified by its type id.
package net.minecraft.nbt;

public interface Tag {
    int TAG_STRING = 8;
    int TAG_COMPOUND = 10;

    byte getId();

    Tag copy();

    String getAsString();
}
