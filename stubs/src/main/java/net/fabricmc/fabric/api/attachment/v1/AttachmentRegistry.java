// Stand-in for Fabric API's AttachmentRegistry: builds attachment types and keeps them by id, so chunk saves can find them.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public final class AttachmentRegistry {
    private static final Map<ResourceLocation, AttachmentType<?>> TYPES = new ConcurrentHashMap<>();

    private AttachmentRegistry() {
    }

    public static <A> Builder<A> builder() {
        return new Builder<>();
    }

    /** Every registered type, as the chunk saver reads them. */
    public static Map<ResourceLocation, AttachmentType<?>> all() {
        return Map.copyOf(TYPES);
    }

    public static final class Builder<A> {
        @Nullable
        private Codec<A> codec;
        @Nullable
        private Supplier<A> initializer;

        private Builder() {
        }

        public Builder<A> persistent(Codec<A> codec) {
            this.codec = codec;
            return this;
        }

        public Builder<A> initializer(Supplier<A> initializer) {
            this.initializer = initializer;
            return this;
        }

        /**
         * The built type keeps only the id, codec and initializer; Fabric API's builder also takes
         * options such as copying on entity death, which this stub lacks.
         */
        public AttachmentType<A> buildAndRegister(ResourceLocation id) {
            record Type<A>(ResourceLocation identifier, @Nullable Codec<A> persistenceCodec, @Nullable Supplier<A> initializer) implements AttachmentType<A> {
            }
            Type<A> type = new Type<>(id, this.codec, this.initializer);
            if (TYPES.putIfAbsent(id, type) != null) throw new IllegalArgumentException("Attachment type " + id + " is already registered");
            return type;
        }
    }
}
