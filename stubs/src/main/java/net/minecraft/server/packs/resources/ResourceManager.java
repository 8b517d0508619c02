// Stand-in for Minecraft's ResourceManager: looks up the files of the loaded resource packs by id.
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    Optional<Resource> getResource(ResourceLocation location);

    // Every pack's copy of the file, from the bottom pack to the top one.
    List<Resource> getResourceStack(ResourceLocation location);

    // The files below a folder (in every namespace) whose id passes the filter; the top pack's copy of each.
    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);
}
