/*
 * Turns a block state's baked model into flat faces and exposes their bounding boxes as a
 * read-only list that can stand in for the block's own box list. of reads a per-state cache and
 * rebuilds the entry when the model object for that state changes. It falls back to the caller's
 * boxes when the block isn't rendered as MODEL or when no quad yields a face. Each face
 * comes from QuadClipper.face, and getFaces returns the faces in the same order as the boxes.
 */
package dev.zalvenex.offgrid.client;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.client.Minecraft;
import net.minecraft.util.RandomSource;
import net.minecraft.client.renderer.block.model.BakedQuad;

import org.jetbrains.annotations.Nullable;

public final class HostFaces extends AbstractList<AABB> {
    /**
     * null comes first so the model's unculled quads are collected along with the quads for each
     * of the six directions.
     */
    private static final Direction[] SIDES = {null, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST};

    /**
     * Keyed by block state only, so the position passed on the first lookup fixes the random seed
     * used for that state's entry.
     */
    private static final Map<BlockState, Cached> CACHE = new ConcurrentHashMap<>();

    private final List<Face> faces;
    private final List<AABB> bounds;

    /**
     * Copies the faces and precomputes one box per face, so index i of this list is the bounds of
     * getFaces().get(i).
     */
    private HostFaces(List<Face> faces) {
        this.faces = List.copyOf(faces);

        List<AABB> bounds = new ArrayList<>(faces.size());
        for (Face face : faces) {
            bounds.add(face.bounds());
        }

        this.bounds = List.copyOf(bounds);
    }

    public static List<AABB> of(BlockState host, BlockPos pos, List<AABB> boxes) {
        if (host.getRenderShape() != RenderShape.MODEL) {
            return boxes;
        }

        BakedModel model = Minecraft.getInstance().getBlockRenderer().getBlockModel(host);
        Cached entry = CACHE.get(host);
        // The model is compared by identity, so any new model object for the same state forces a
        // recompute.
        if (entry == null || entry.model() != model) {
            entry = new Cached(model, compute(host, pos, model));
            CACHE.put(host, entry);
        }

        // A cached null means the model gave no usable faces, so the caller's boxes are returned.
        return entry.faces() == null ? boxes : entry.faces();
    }

    @Nullable
    private static HostFaces compute(BlockState host, BlockPos pos, BakedModel model) {
        List<Face> faces = new ArrayList<>();

        RandomSource random = RandomSource.create();
        long seed = host.getSeed(pos);
        for (Direction side : SIDES) {
            // Reseeding before each side makes every side query start from the same seed for this
            // state and position.
            random.setSeed(seed);
            add(faces, model.getQuads(host, side, random));
        }

        return faces.isEmpty() ? null : new HostFaces(faces);
    }

    private static void add(List<Face> faces, List<BakedQuad> quads) {
        for (BakedQuad quad : quads) {
            Face face = QuadClipper.face(quad);
            if (face != null) faces.add(face);
        }
    }

    public List<Face> getFaces() {
        return faces;
    }

    @Override
    public AABB get(int index) {
        return bounds.get(index);
    }

    @Override
    public int size() {
        return bounds.size();
    }

    /**
     * model is kept only for the identity comparison in of.
     */
    private record Cached(Object model, @Nullable HostFaces faces) {}

    /**
     * points holds four corners as x, y, z triples, twelve floats in all.
     */
    public record Face(int axis, float plane, float[] points, float winding) {
        public AABB bounds() {
            // Starts from the widest possible min and max and folds in each corner. A quad lying
            // in one plane gives a box with zero thickness on that axis.
            double[] mn = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE};
            double[] mx = {-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
            for (int v = 0; v < 4; v++) {
                for (int i = 0; i < 3; i++) {
                    mn[i] = Math.min(mn[i], points[v * 3 + i]);
                    mx[i] = Math.max(mx[i], points[v * 3 + i]);
                }
            }

            return new AABB(mn[0], mn[1], mn[2], mx[0], mx[1], mx[2]);
        }
    }
}
