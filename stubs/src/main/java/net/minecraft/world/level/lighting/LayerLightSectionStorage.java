// Stand-in for Minecraft's LayerLightSectionStorage: one layer's stored light, a nibble per block, by section.
package net.minecraft.world.level.lighting;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.chunk.LightChunkGetter;

public abstract class LayerLightSectionStorage<M> {
    private final LightChunkGetter chunkSource;
    private final Map<Long, byte[]> sections = new HashMap<>();

    protected LayerLightSectionStorage(LightChunkGetter chunkSource) {
        this.chunkSource = chunkSource;
    }

    /** Whether the section's chunk is loaded, so light is kept for it. */
    protected boolean lightOnInSection(long sectionPos) {
        return this.chunkSource.getChunkForLighting(SectionPos.x(sectionPos), SectionPos.z(sectionPos)) != null;
    }

    int getStoredLevel(long packedPos) {
        byte[] section = this.sections.get(SectionPos.blockToSection(packedPos));
        return section == null ? 0 : section[index(packedPos)];
    }

    void setStoredLevel(long packedPos, int level) {
        // Each block takes a whole byte of a 4096-byte section; the game's DataLayer packs two
        // nibbles per byte into 2048 bytes.
        byte[] section = this.sections.computeIfAbsent(SectionPos.blockToSection(packedPos), k -> new byte[4096]);
        section[index(packedPos)] = (byte) level;
    }

    private static int index(long packedPos) {
        return (BlockPos.getY(packedPos) & 15) << 8 | (BlockPos.getZ(packedPos) & 15) << 4 | BlockPos.getX(packedPos) & 15;
    }
}
