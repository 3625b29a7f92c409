// Stand-in for Fabric API's AttachmentTarget: data attached to a game object, which the stand-in's chunks hold directly.
package net.fabricmc.fabric.api.attachment.v1;

import org.jetbrains.annotations.Nullable;

public interface AttachmentTarget {
    @Nullable
    <A> A getAttached(AttachmentType<A> type);

    <A> A getAttachedOrCreate(AttachmentType<A> type);

    @Nullable
    <A> A setAttached(AttachmentType<A> type, @Nullable A value);

    default boolean hasAttached(AttachmentType<?> type) {
        return getAttached(type) != null;
    }
}
