/*
 * Immutable value for one position, holding an optional off-grid offset, its overlay list and the
 * highest light level among the overlays' states. Every modifier builds a new list and goes back
 * through of, which copies the list, recomputes light, and returns EMPTY when nothing is left.
 */
package dev.zalvenex.offgrid.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * One block position's overlay stack plus its shared off-grid offset and cached light.
 */
public record Cell(@Nullable Vec3 offset, List<Overlay> overlays, int light) {

    /**
     * Shared instance for a cell with no offset and no overlays; every empty cell built through of
     * is this one instance.
     */
    public static final Cell EMPTY = new Cell(null, List.of(), 0);

    /** Builds a cell, reusing {@link #EMPTY} when it carries nothing at all. */
    public static Cell of(@Nullable Vec3 offset, List<Overlay> overlays) {
        if (offset == null && overlays.isEmpty()) {
            return EMPTY;
        }
        // light is the maximum of getLightEmission over the overlay states, or 0 for a cell with only
        // an offset. List.copyOf makes the stored list unmodifiable and rejects null overlays.
        int light = 0;
        for (Overlay overlay : overlays) {
            light = Math.max(light, overlay.getState().getLightEmission());
        }
        return new Cell(offset, List.copyOf(overlays), light);
    }

    public boolean isEmpty() {
        return offset == null && overlays.isEmpty();
    }

    public boolean hasOverlays() {
        return !overlays.isEmpty();
    }

    /** The overlay with the given id, or {@code null} when no such overlay exists here. */
    public @Nullable Overlay find(int id) {
        // Linear scan that returns the first overlay with a matching id, so a later overlay with a
        // duplicate id is never found.
        for (Overlay overlay : overlays) {
            if (overlay.getId() == id) {
                return overlay;
            }
        }
        return null;
    }

    /** A copy carrying {@code offset}. */
    public Cell withOffset(@Nullable Vec3 offset) {
        // Passing null on a cell without overlays yields EMPTY.
        return of(offset, overlays);
    }

    /** A copy with {@code overlay} appended to the existing stack. */
    public Cell with(Overlay overlay) {
        List<Overlay> next = new ArrayList<>(overlays.size() + 1);
        next.addAll(overlays);
        next.add(overlay);
        return of(offset, next);
    }

    /** A copy with {@code overlay} removed, compared by instance. */
    public Cell without(Overlay overlay) {
        List<Overlay> next = new ArrayList<>(overlays.size());
        for (Overlay existing : overlays) {
            // The comparison is by identity: an equal but distinct overlay stays, and every
            // reference to this instance is dropped.
            if (existing != overlay) {
                next.add(existing);
            }
        }
        return of(offset, next);
    }

    /** A copy re-lit from the overlays as they now stand. */
    public Cell relit() {
        // light is otherwise fixed when the cell is built, so this recomputes it from the
        // overlays' current states.
        return of(offset, overlays);
    }

    public @Nullable Vec3 offset() {
        return offset;
    }
}
