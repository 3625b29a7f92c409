/*
 * Resolves the outline, support, collision and bounding shapes of an overlay that sits inside a
 * host block cell, moving each shape by the overlay's offset within that cell. A recorded
 * Blocklogging entry for the position always takes precedence over computing the shape. Shapes are
 * otherwise computed inside an OverlayContext frame, so the state's own shape code sees the
 * overlay rather than the host block. When that code throws, when it would recurse, or when no
 * level or context is available, the helpers fall back to a context-free shape taken from an empty
 * world. Bounds and centre are built on the outline.
 */
package dev.zalvenex.offgrid.world;

import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2682;
import net.minecraft.class_3726;

import org.jetbrains.annotations.Nullable;

/**
 * Helpers for resolving the shapes of an {@link Overlay} within its host cell.
 *
 * @see Overlay
 */
public final class OverlayShapes {
    private OverlayShapes() {
    }

    /**
     * The outline of a bare state resolved against an empty world and moved by {@code offset}.
     */
    public static class_265 of(class_2680 state, class_243 offset) {
        // Queried at the origin of an empty world with an empty context, so no level data is read;
        // empty shapes are returned as is because moving them changes nothing.
        class_265 shape = state.method_26172(class_2682.field_12294, class_2338.field_10980, class_3726.method_16194());
        return shape.method_1110() ? shape : shape.method_1096(offset.field_1352, offset.field_1351, offset.field_1350);
    }

    /**
     * The outline of {@code overlay}.
     */
    public static class_265 of(class_1937 level, class_2338 host, Overlay overlay) {
        return of(level, host, overlay.getState(), overlay.getOffset(), overlay);
    }

    /**
     * The outline of {@code state} at {@code offset} in the host cell. Nested resolution falls back to the
     * scope-free outline so a shape lookup cannot recurse into itself.
     */
    public static class_265 of(class_1937 level, class_2338 host, class_2680 state, class_243 offset, @Nullable Overlay existing) {
        // A recorded outline for this state and offset is used directly and skips both the scope
        // check and the context frame.
        Blocklogging.Blocklog log = Blocklogging.at(level, host, state, offset);
        if (log != null) {
            return log.outline();
        }

        // A lookup already running inside another shape resolution takes the scope-free path,
        // which stops a state's shape code from re-entering this method without end.
        if (Scope.get(Scope.RESOLVING_SHAPE)) {
            return of(state, offset);
        }

        // With no real overlay, a throwaway one with id -1 gives the context frame an overlay to
        // expose for the duration of the call.
        Overlay probe = existing != null ? existing : new Overlay(-1, state, offset, null);
        // The flag is set only for the duration of the nested call, so any shape query the state
        // makes from inside takes the branch above.
        return Scope.with(Scope.RESOLVING_SHAPE, true, () ->
            OverlayContext.call(level, host, probe, () -> {
                try {
                    class_265 shape =
                        state.method_26172(level, host, class_3726.method_16194());
                    return shape.method_1110()
                        ? shape
                        : shape.method_1096(offset.field_1352, offset.field_1351, offset.field_1350);
                } catch (RuntimeException error) {
                    return of(state, offset);
                }
            })
        );
    }

    /**
     * The support shape of {@code overlay}, moved by its offset.
     */
    public static class_265 support(class_1937 level, class_2338 host, Overlay overlay) {
        // Unlike the outline, support is not guarded by the resolving scope and has no fallback
        // when the state's code throws.
        Blocklogging.Blocklog log = Blocklogging.at(level, host, overlay);
        if (log != null) {
            return log.support();
        }

        class_2680 state = overlay.getState();
        class_243 offset = overlay.getOffset();

        class_265 shape = OverlayContext.call(level, host, overlay, () -> state.method_26222(level, host));
        return shape.method_1110() ? shape : shape.method_1096(offset.field_1352, offset.field_1351, offset.field_1350);
    }

    /**
     * Recorded collision when present, otherwise the context-free collision; no context frame is
     * pushed here.
     */
    public static class_265 collision(class_1922 getter, class_2338 host, Overlay overlay) {
        Blocklogging.Blocklog log = Blocklogging.at(getter, host, overlay);
        return log != null ? log.collision() : collision(overlay);
    }

    /**
     * The collision of {@code overlay}'s state resolved against an empty world with an empty context,
     * moved by its offset.
     */
    public static class_265 collision(Overlay overlay) {
        class_243 offset = overlay.getOffset();

        // Same empty-world, empty-context query as the bare outline, but for the collision shape.
        class_265 shape = overlay.getState().method_26194(class_2682.field_12294, class_2338.field_10980, class_3726.method_16194());
        return shape.method_1110() ? shape : shape.method_1096(offset.field_1352, offset.field_1351, offset.field_1350);
    }

    public static class_265 collision(class_1922 getter, class_2338 host, Overlay overlay, class_3726 context) {
        Blocklogging.Blocklog log = Blocklogging.at(getter, host, overlay);
        if (log != null) {
            return log.collision();
        }

        // An empty context, or a getter that is not a full level, cannot drive an in-context
        // query, so both take the context-free collision.
        if (context == class_3726.method_16194() || !(getter instanceof class_1937 level)) {
            return collision(overlay);
        }

        class_243 offset = overlay.getOffset();
        class_265 shape;
        try {
            shape = OverlayContext.call(
                level,
                host,
                overlay,
                () -> overlay.getState().method_26194(level, host, context));
        } catch (RuntimeException error) {
            // A state that throws while reading the level or context gets the context-free
            // collision instead.
            return collision(overlay);
        }

        return shape.method_1110() ? shape : shape.method_1096(offset.field_1352, offset.field_1351, offset.field_1350);
    }

    /**
     * The overlay's outline bounding box relative to its host. When the outline is empty, a fixed centred
     * box moved by the offset stands in.
     */
    public static class_238 bounds(class_1937 level, class_2338 host, Overlay overlay) {
        // A non-empty outline's own bounds already include the offset, because the outline was
        // moved before it was returned.
        class_265 shape = of(level, host, overlay);
        if (!shape.method_1110()) {
            return shape.method_1107();
        }

        class_243 offset = overlay.getOffset();
        // Example: offset (0.5, 0, 0) gives a box from 0.75 to 1.25 on x and from 0.25 to 0.75 on
        // y and z.
        return new class_238(0.25, 0.25, 0.25, 0.75, 0.75, 0.75).method_989(offset.field_1352, offset.field_1351, offset.field_1350);
    }

    /**
     * The overlay's world-space centre.
     */
    public static class_243 centre(class_1937 level, class_2338 host, Overlay overlay) {
        // Bounds are relative to the host, so the host's coordinates are added; example: host x 10
        // and a box from 0.25 to 0.75 give x 10.5.
        class_238 box = bounds(level, host, overlay);
        return new class_243(
            host.method_10263() + (box.field_1323 + box.field_1320) * 0.5,
            host.method_10264() + (box.field_1322 + box.field_1325) * 0.5,
            host.method_10260() + (box.field_1321 + box.field_1324) * 0.5);
    }
}
