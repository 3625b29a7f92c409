// Stand-in for Fabric API's AttachmentType: an attachment's id, its initial value and, if persistent, the codec that saves it.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public interface AttachmentType<A> {
    ResourceLocation identifier();

    @Nullable
    Codec<A> persistenceCodec();

    @Nullable
    Supplier<A> initializer();

    default boolean isPersistent() {
        return persistenceCodec() != null;
    }
}
