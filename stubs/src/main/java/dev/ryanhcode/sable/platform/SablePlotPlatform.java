// Stand-in for Sable's SablePlotPlatform (its Fabric side): writes the loader's attachments of a plot chunk into a tag.
package dev.ryanhcode.sable.platform;

import com.mojang.serialization.Codec;

import java.util.Map;

import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.world.level.chunk.LevelChunk;

public class SablePlotPlatform {
    public static final SablePlotPlatform INSTANCE = new SablePlotPlatform();

    @SuppressWarnings("unchecked")
    public void writeChunkAttachments(CompoundTag tag, RegistryAccess registries, LevelChunk chunk) {
        for (Map.Entry<AttachmentType<?>, Object> entry : chunk.getAttachments().entrySet()) {
            Codec<Object> codec = (Codec<Object>) entry.getKey().persistenceCodec();
            if (codec != null) codec.encodeStart(NbtOps.INSTANCE, entry.getValue()).result().ifPresent(saved -> tag.put(entry.getKey().identifier().toString(), saved));
        }
    }
}
