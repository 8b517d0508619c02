// Stand-in for NeoForge's ChunkRenderTypeSet: the chunk render layers a block model draws in.
package net.neoforged.neoforge.client;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.client.renderer.RenderType;

public final class ChunkRenderTypeSet implements Iterable<RenderType> {
    private final List<RenderType> renderTypes;

    private ChunkRenderTypeSet(List<RenderType> renderTypes) {
        this.renderTypes = renderTypes;
    }

    public static ChunkRenderTypeSet of(RenderType... renderTypes) {
        // Keeps the first-seen argument order, while NeoForge's set iterates in chunk layer order.
        Set<RenderType> distinct = new LinkedHashSet<>(List.of(renderTypes));
        return new ChunkRenderTypeSet(List.copyOf(distinct));
    }

    public boolean contains(RenderType renderType) {
        return renderTypes.contains(renderType);
    }

    @Override
    public Iterator<RenderType> iterator() {
        return renderTypes.iterator();
    }

    @Override
    public String toString() {
        return "ChunkRenderTypeSet" + renderTypes;
    }
}
