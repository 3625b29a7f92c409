// Stand-in for NeoForge's ChunkRenderTypeSet: the chunk render types a model draws in, in their usual order.
package net.neoforged.neoforge.client;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.renderer.RenderType;

/**
 * Keeps only the given types that appear in RenderType.chunkBufferLayers(), in that list's order;
 * here any other render type is dropped without error.
 */
public final class ChunkRenderTypeSet implements Iterable<RenderType> {
    private final Set<RenderType> types;

    private ChunkRenderTypeSet(Set<RenderType> types) {
        this.types = types;
    }

    public static ChunkRenderTypeSet of(RenderType... types) {
        Set<RenderType> set = new LinkedHashSet<>();
        for (RenderType layer : RenderType.chunkBufferLayers()) {
            if (List.of(types).contains(layer)) set.add(layer);
        }
        return new ChunkRenderTypeSet(set);
    }

    public static ChunkRenderTypeSet all() {
        return of(RenderType.chunkBufferLayers().toArray(RenderType[]::new));
    }

    public static ChunkRenderTypeSet union(ChunkRenderTypeSet... sets) {
        Set<RenderType> all = new LinkedHashSet<>();
        for (ChunkRenderTypeSet set : sets) all.addAll(set.types);
        return of(all.toArray(RenderType[]::new));
    }

    public boolean isEmpty() {
        return this.types.isEmpty();
    }

    public boolean contains(RenderType type) {
        return this.types.contains(type);
    }

    @Override
    public Iterator<RenderType> iterator() {
        return this.types.iterator();
    }
}
