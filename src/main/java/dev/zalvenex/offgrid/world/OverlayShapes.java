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

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.phys.shapes.CollisionContext;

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
    public static VoxelShape of(BlockState state, Vec3 offset) {
        // Queried at the origin of an empty world with an empty context, so no level data is read;
        // empty shapes are returned as is because moving them changes nothing.
        VoxelShape shape = state.getShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO, CollisionContext.empty());
        return shape.isEmpty() ? shape : shape.move(offset.x, offset.y, offset.z);
    }

    /**
     * The outline of {@code overlay}.
     */
    public static VoxelShape of(Level level, BlockPos host, Overlay overlay) {
        return of(level, host, overlay.getState(), overlay.getOffset(), overlay);
    }

    /**
     * The outline of {@code state} at {@code offset} in the host cell. Nested resolution falls back to the
     * scope-free outline so a shape lookup cannot recurse into itself.
     */
    public static VoxelShape of(Level level, BlockPos host, BlockState state, Vec3 offset, @Nullable Overlay existing) {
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
                    VoxelShape shape =
                        state.getShape(level, host, CollisionContext.empty());
                    return shape.isEmpty()
                        ? shape
                        : shape.move(offset.x, offset.y, offset.z);
                } catch (RuntimeException error) {
                    return of(state, offset);
                }
            })
        );
    }

    /**
     * The support shape of {@code overlay}, moved by its offset.
     */
    public static VoxelShape support(Level level, BlockPos host, Overlay overlay) {
        // Unlike the outline, support is not guarded by the resolving scope and has no fallback
        // when the state's code throws.
        Blocklogging.Blocklog log = Blocklogging.at(level, host, overlay);
        if (log != null) {
            return log.support();
        }

        BlockState state = overlay.getState();
        Vec3 offset = overlay.getOffset();

        VoxelShape shape = OverlayContext.call(level, host, overlay, () -> state.getBlockSupportShape(level, host));
        return shape.isEmpty() ? shape : shape.move(offset.x, offset.y, offset.z);
    }

    /**
     * Recorded collision when present, otherwise the context-free collision; no context frame is
     * pushed here.
     */
    public static VoxelShape collision(BlockGetter getter, BlockPos host, Overlay overlay) {
        Blocklogging.Blocklog log = Blocklogging.at(getter, host, overlay);
        return log != null ? log.collision() : collision(overlay);
    }

    /**
     * The collision of {@code overlay}'s state resolved against an empty world with an empty context,
     * moved by its offset.
     */
    public static VoxelShape collision(Overlay overlay) {
        Vec3 offset = overlay.getOffset();

        // Same empty-world, empty-context query as the bare outline, but for the collision shape.
        VoxelShape shape = overlay.getState().getCollisionShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO, CollisionContext.empty());
        return shape.isEmpty() ? shape : shape.move(offset.x, offset.y, offset.z);
    }

    public static VoxelShape collision(BlockGetter getter, BlockPos host, Overlay overlay, CollisionContext context) {
        Blocklogging.Blocklog log = Blocklogging.at(getter, host, overlay);
        if (log != null) {
            return log.collision();
        }

        // An empty context, or a getter that is not a full level, cannot drive an in-context
        // query, so both take the context-free collision.
        if (context == CollisionContext.empty() || !(getter instanceof Level level)) {
            return collision(overlay);
        }

        Vec3 offset = overlay.getOffset();
        VoxelShape shape;
        try {
            shape = OverlayContext.call(
                level,
                host,
                overlay,
                () -> overlay.getState().getCollisionShape(level, host, context));
        } catch (RuntimeException error) {
            // A state that throws while reading the level or context gets the context-free
            // collision instead.
            return collision(overlay);
        }

        return shape.isEmpty() ? shape : shape.move(offset.x, offset.y, offset.z);
    }

    /**
     * The overlay's outline bounding box relative to its host. When the outline is empty, a fixed centred
     * box moved by the offset stands in.
     */
    public static AABB bounds(Level level, BlockPos host, Overlay overlay) {
        // A non-empty outline's own bounds already include the offset, because the outline was
        // moved before it was returned.
        VoxelShape shape = of(level, host, overlay);
        if (!shape.isEmpty()) {
            return shape.bounds();
        }

        Vec3 offset = overlay.getOffset();
        // Example: offset (0.5, 0, 0) gives a box from 0.75 to 1.25 on x and from 0.25 to 0.75 on
        // y and z.
        return new AABB(0.25, 0.25, 0.25, 0.75, 0.75, 0.75).move(offset.x, offset.y, offset.z);
    }

    /**
     * The overlay's world-space centre.
     */
    public static Vec3 centre(Level level, BlockPos host, Overlay overlay) {
        // Bounds are relative to the host, so the host's coordinates are added; example: host x 10
        // and a box from 0.25 to 0.75 give x 10.5.
        AABB box = bounds(level, host, overlay);
        return new Vec3(
            host.getX() + (box.minX + box.maxX) * 0.5,
            host.getY() + (box.minY + box.maxY) * 0.5,
            host.getZ() + (box.minZ + box.maxZ) * 0.5);
    }
}
