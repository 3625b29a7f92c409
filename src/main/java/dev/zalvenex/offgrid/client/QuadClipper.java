/*
 * Cuts quads so that only the parts inside open volumes, or outside covering faces, remain, then
 * writes the surviving convex pieces back out as quads. clip dispatches on the list's runtime
 * type. A HostFaces goes to underFaces, which subtracts coplanar face outlines in 2D using
 * subtract and clipHalf. A Layers.HostOutline goes to underHost, which turns flush host boxes into
 * thin slabs and box-clips against what is left. Any other list is box-clipped one volume at a
 * time with clipPlane. Every path reads corners with read, measures pieces with area and rebuilds
 * quads with emit and build, and a quad left unchanged is returned as the same instance.
 */
package dev.zalvenex.offgrid.client;

import dev.zalvenex.offgrid.world.Layers;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.client.renderer.block.model.BakedQuad;

import org.jetbrains.annotations.Nullable;

/**
 * Clips baked quads against cover volumes. {@link #clip(List, List)} clips against a list of box volumes, against the
 * coplanar faces of a {@link HostFaces}, or against a {@link Layers.HostOutline}'s boundary faces on each quad's own
 * plane. Corners are read as 5 floats each: {@code x, y, z, u, v}.
 */
public final class QuadClipper {
	/**
	 * Stride of each corner in the working float arrays. The 3-float points built by face() use
	 * their own stride of 3.
	 */
	private static final int FLOATS = 5;
	/**
	 * Tolerance for the in/out tests against planes, edge lines and box bounds, and for treating a
	 * face edge as collapsed.
	 */
	private static final float EPSILON = 1.0e-5f;
	/**
	 * Compared against area(), which returns the squared doubled area, so a piece survives only if
	 * 2A > 1e-4, that is A > 5e-5.
	 */
	private static final double MIN_AREA = 1.0e-8;
	/** Slack when matching a quad to a cover boundary plane. */
	private static final float FACE_EPSILON = 1.0e-3f;
	/** Distance below which two emitted polygon vertices count as one. */
	private static final float MERGE_DISTANCE = 1.0e-4f;

	private QuadClipper() {}

	/**
	 * Clips {@code quads} against {@code open}. In box mode each quad is cut against every volume; a quad fully inside
	 * any one volume passes through as the same instance, and quads that overlap nothing are dropped. A
	 * {@link HostFaces} or {@link Layers.HostOutline} instead cuts each quad only against the faces on its own plane.
	 */
	public static List<BakedQuad> clip(List<BakedQuad> quads, List<AABB> open) {
		// An empty input is returned as the caller's own list, with no copy made.
		if (quads.isEmpty()) return quads;
		// Dispatch is on the list's runtime type, so a HostFaces or HostOutline never reaches the
		// per-box path.
		if (open instanceof HostFaces faces) return underFaces(quads, faces);
		if (open instanceof Layers.HostOutline host) return underHost(quads, host);
		List<BakedQuad> clipped = new ArrayList<>(quads.size());
		for (BakedQuad quad : quads) clip(quad, open, clipped);
		return clipped;
	}

	/**
	 * The planar outline of {@code quad}, or null if it isn't planar on its facing axis or has (near) zero area.
	 * {@code signum(area)} is the outline's winding in its plane.
	 */
	@Nullable
	public static HostFaces.Face face(BakedQuad quad) {
		float[] corners = read(quad);
		// Vertex 0's coordinate on the facing axis is taken as the plane, and the other vertices
		// are checked against it.
		int axis = direction(quad).getAxis().ordinal();
		float plane = corners[axis];
		// Points use a stride of 3 and have their axis coordinate snapped to plane, so all four
		// lie exactly on it.
		float[] points = new float[12];
		for (int vertex = 0; vertex < 4; vertex++) {
			for (int component = 0; component < 3; component++) {
				float value = corners[vertex * FLOATS + component];
				if (component == axis) {
					if (Math.abs(value - plane) >= FACE_EPSILON) return null;
					points[vertex * 3 + component] = plane;
				} else {
					points[vertex * 3 + component] = value;
				}
			}
		}
		// These are the two in-plane axes: x gives (y,z), y gives (x,z) and z gives (x,y). For
		// example, a quad facing along y with corners (0,0),(1,0),(1,1),(0,1) in (x,z) gives area
		// 1 and winding +1.
		int first = axis == 0 ? 1 : 0;
		int second = axis == 2 ? 1 : 2;
		float area = signedArea(points, 3, 4, first, second);
		if (Math.abs(area) < MIN_AREA) return null;
		return new HostFaces.Face(axis, plane, points, Math.signum(area));
	}

	/**
	 * Subtracts every coplanar host face from each flat quad. Non-flat quads and quads no face cuts pass through
	 * untouched; the remaining pieces of cut quads are emitted.
	 */
	private static List<BakedQuad> underFaces(List<BakedQuad> quads, HostFaces host) {
		List<BakedQuad> kept = new ArrayList<>(quads.size());
		for (BakedQuad quad : quads) {
			float[] corners = read(quad);
			int axis = direction(quad).getAxis().ordinal();
			float plane = corners[axis];
			boolean flat = true;
			// Same flatness test as face(): every vertex must lie within FACE_EPSILON of vertex
			// 0's plane coordinate.
			for (int vertex = 1; vertex < 4; vertex++) flat &= Math.abs(corners[vertex * FLOATS + axis] - plane) < FACE_EPSILON;
			if (!flat) {
				kept.add(quad);
				continue;
			}
			// pieces holds 5-float polygons. It starts as the whole quad and is split further by
			// each matching face.
			List<float[]> pieces = new ArrayList<>();
			pieces.add(corners);
			boolean cut = false;
			for (HostFaces.Face face : host.getFaces()) {
				// Only faces on the same axis and within FACE_EPSILON of this quad's plane can cut
				// it.
				if (face.axis() != axis || Math.abs(face.plane() - plane) >= FACE_EPSILON) continue;
				List<float[]> remaining = subtract(pieces, face);
				// subtract returns the very same list when nothing overlapped, so this identity
				// test tells whether the face cut anything.
				if (remaining != pieces) {
					pieces = remaining;
					cut = true;
				}
				// An empty list means faces covered the whole quad. With cut set, the quad is then
				// dropped and nothing is emitted.
				if (pieces.isEmpty()) break;
			}
			// An uncut quad keeps its original instance and exact vertex data.
			if (!cut) {
				kept.add(quad);
				continue;
			}
			for (float[] piece : pieces) {
				int count = piece.length / FLOATS;
				// Pieces may have gained vertices along the way, so emit re-fans them into quads.
				if (count >= 3 && area(piece, count) > MIN_AREA) emit(quad, piece, count, kept);
			}
		}
		return kept;
	}

	/**
	 * For each face edge in order, the part of the piece beyond that edge is kept as a new piece
	 * and the inner part carries on. The kept pieces are therefore disjoint. Together they cover
	 * the piece minus the intersection of the edge half-planes, which is the face itself when the
	 * face is convex.
	 */
	private static List<float[]> subtract(List<float[]> pieces, HostFaces.Face face) {
		int first = face.axis() == 0 ? 1 : 0;
		int second = face.axis() == 2 ? 1 : 2;
		float[] points = face.points();
		// Capacity leaves room for up to four outside pieces per overlapping piece.
		List<float[]> result = new ArrayList<>(pieces.size() + 4);
		boolean changed = false;
		for (float[] piece : pieces) {
			// Pieces whose bounds miss the face's bounds are kept as they are.
			if (!overlaps(piece, points, first, second)) {
				result.add(piece);
				continue;
			}
			changed = true;
			float[] remaining = piece;
			for (int edge = 0; edge < 4 && remaining != null; edge++) {
				int next = (edge + 1) % 4;
				float ax = points[edge * 3 + first], ay = points[edge * 3 + second];
				float bx = points[next * 3 + first], by = points[next * 3 + second];
				// A near-zero-length edge gives a distance near zero for every point, so both
				// halves would keep the whole polygon and the outside copy would be a duplicate.
				if (Math.abs(bx - ax) < EPSILON && Math.abs(by - ay) < EPSILON) continue; //Collapsed edge.
				// Scaling by -winding makes the side beyond the edge count as kept, and +winding
				// keeps the inner side. For example, with winding 1 and edge (0,0)->(1,0), the
				// point (0.5,0.5) has distance 0.5 and so lies inside.
				float[] outside = clipHalf(remaining, first, second, ax, ay, bx, by, -face.winding());
				if (outside != null) result.add(outside); //The part outside this edge is kept.
				remaining = clipHalf(remaining, first, second, ax, ay, bx, by, face.winding());
			}
			//Whatever survives the edge loop lies inside the face and is dropped.
		}
		// underFaces's identity check depends on getting the input list back when nothing
		// overlapped.
		return changed ? result : pieces;
	}

	/** Bounding test in the quad's own plane. */
	private static boolean overlaps(float[] piece, float[] points, int first, int second) {
		// Face bounds come from its 4 points at stride 3; piece bounds come from its variable
		// vertex count at stride 5.
		float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
		for (int vertex = 0; vertex < 4; vertex++) {
			minX = Math.min(minX, points[vertex * 3 + first]); maxX = Math.max(maxX, points[vertex * 3 + first]);
			minY = Math.min(minY, points[vertex * 3 + second]); maxY = Math.max(maxY, points[vertex * 3 + second]);
		}
		int count = piece.length / FLOATS;
		float pieceMinX = Float.MAX_VALUE, pieceMinY = Float.MAX_VALUE, pieceMaxX = -Float.MAX_VALUE, pieceMaxY = -Float.MAX_VALUE;
		for (int vertex = 0; vertex < count; vertex++) {
			pieceMinX = Math.min(pieceMinX, piece[vertex * FLOATS + first]); pieceMaxX = Math.max(pieceMaxX, piece[vertex * FLOATS + first]);
			pieceMinY = Math.min(pieceMinY, piece[vertex * FLOATS + second]); pieceMaxY = Math.max(pieceMaxY, piece[vertex * FLOATS + second]);
		}
		// The overlap must exceed EPSILON on both axes, so a piece that only touches the face's
		// bounds along an edge counts as not overlapping.
		return pieceMinX < maxX - EPSILON && pieceMaxX > minX + EPSILON && pieceMinY < maxY - EPSILON && pieceMaxY > minY + EPSILON;
	}

	/** Sutherland-Hodgman against one edge line in the quad's own plane; null when nothing of any area remains. */
	@Nullable
	private static float[] clipHalf(float[] polygon, int first, int second, float ax, float ay, float bx, float by, float side) {
		int count = polygon.length / FLOATS;
		// Clipping a convex polygon by one line adds at most one vertex, so count + 1 slots are
		// enough.
		float[] out = new float[(count + 1) * FLOATS];
		int written = 0;
		for (int index = 0; index < count; index++) {
			int current = index * FLOATS, next = (index + 1) % count * FLOATS;
			// Distances are scaled by side so that the kept side is non-negative. Points within
			// EPSILON of the line count as kept.
			float a = side * edgeDistance(polygon[current + first], polygon[current + second], ax, ay, bx, by);
			float b = side * edgeDistance(polygon[next + first], polygon[next + second], ax, ay, bx, by);
			boolean aInside = a >= -EPSILON, bInside = b >= -EPSILON;
			if (aInside) System.arraycopy(polygon, current, out, (written++) * FLOATS, FLOATS);
			if (aInside != bInside && Math.abs(a - b) > 0F) {
				// t is where the signed distance crosses zero, and it is applied to all five
				// floats so uv is interpolated as well. For example, a = 0.5 and b = -0.25 give t
				// = 0.5 / 0.75 = 2/3.
				float t = a / (a - b);
				for (int component = 0; component < FLOATS; component++) {
					out[written * FLOATS + component] = polygon[current + component] + (polygon[next + component] - polygon[current + component]) * t;
				}
				written++;
			}
		}
		// A null result means nothing of that side remains, and subtract then adds no piece for
		// it.
		if (written < 3) return null;
		float[] trimmed = new float[written * FLOATS];
		System.arraycopy(out, 0, trimmed, 0, trimmed.length);
		return area(trimmed, written) > MIN_AREA ? trimmed : null;
	}

	private static float edgeDistance(float x, float y, float ax, float ay, float bx, float by) {
		// Cross product of (b - a) and (p - a): zero on the line, with the sign giving the side.
		// It is not divided by the edge length, so the EPSILON tolerance in clipHalf scales with
		// edge length.
		return (bx - ax) * (y - ay) - (by - ay) * (x - ax);
	}

	/**
	 * Shoelace formula. The stride parameter lets it read the 3-float face points.
	 */
	private static float signedArea(float[] points, int stride, int count, int first, int second) {
		float sum = 0F;
		for (int index = 0; index < count; index++) {
			int next = (index + 1) % count;
			sum += points[index * stride + first] * points[next * stride + second] - points[next * stride + first] * points[index * stride + second];
		}
		return sum * 0.5F;
	}

	/**
	 * Host outline mode. Flat quads are clipped to the unit cube minus the host boxes' faces on their plane; other quads,
	 * and quads no face covers, pass through whole.
	 */
	private static List<BakedQuad> underHost(List<BakedQuad> quads, List<AABB> host) {
		List<BakedQuad> kept = new ArrayList<>(quads.size());
		for (BakedQuad quad : quads) {
			float[] corners = read(quad);
			int axis = direction(quad).getAxis().ordinal();
			float plane = corners[axis];
			boolean flat = true;
			for (int vertex = 1; vertex < 4; vertex++) flat &= Math.abs(corners[vertex * FLOATS + axis] - plane) < FACE_EPSILON;
			// Non-flat quads skip the face search; as the method comment says, they pass through
			// whole.
			VoxelShape covered = flat ? coveredFaces(host, axis, plane) : Shapes.empty();
			// With no flush host face on this plane there is nothing to subtract, so the original
			// instance is kept.
			if (covered.isEmpty()) {
				kept.add(quad);
				continue;
			}
			// The region left after removing the covered slabs is split into boxes with
			// toAabbs and passed to the box-mode clip, which drops whatever lies outside all
			// of them.
			VoxelShape open = Shapes.join(Shapes.block(), covered, BooleanOp.ONLY_FIRST);
			clip(quad, open.toAabbs(), kept);
		}
		return kept;
	}

	/**
	 * The union of thin slabs around {@code plane}, one per host box with a face on that plane, each spanning the box's
	 * footprint on the other two axes.
	 */
	private static VoxelShape coveredFaces(List<AABB> host, int axis, float plane) {
		VoxelShape covered = Shapes.empty();
		for (AABB box : host) {
			// A box counts only if its low or high side on this axis is within FACE_EPSILON of the
			// plane.
			boolean flush = Math.abs(min(box, axis) - plane) < FACE_EPSILON || Math.abs(max(box, axis) - plane) < FACE_EPSILON;
			if (!flush) continue;
			// The slab is 2 * FACE_EPSILON thick, so a quad within FACE_EPSILON of the plane falls
			// inside it. For example, axis 1, plane 1.0 and a box spanning y 0 to 1 give a cutter
			// from y 0.999 to 1.001 over the box's x and z range.
			AABB cutter = switch (axis) {
				case 0 -> new AABB(plane - FACE_EPSILON, box.minY, box.minZ, plane + FACE_EPSILON, box.maxY, box.maxZ);
				case 1 -> new AABB(box.minX, plane - FACE_EPSILON, box.minZ, box.maxX, plane + FACE_EPSILON, box.maxZ);
				default -> new AABB(box.minX, box.minY, plane - FACE_EPSILON, box.maxX, box.maxY, plane + FACE_EPSILON);
			};
			covered = Shapes.or(covered, Shapes.create(cutter));
		}
		return covered;
	}

	/** Volume-clips one quad, appending whatever survives to {@code out}. */
	private static void clip(BakedQuad quad, List<AABB> open, List<BakedQuad> out) {
		float[] corners = read(quad);
		//Fast path: the quad lies within a single volume, so there's nothing to clip.
		for (AABB box : open) {
			if (inside(corners, box)) {
				out.add(quad);
				return;
			}
		}
		// Six plane clips each add at most one vertex to a 4-vertex quad, so at most 10 vertices
		// need the 16 slots.
		float[] buffer = new float[16 * FLOATS], scratch = new float[16 * FLOATS];
		// Each box starts again from the original corners, so a quad spanning two boxes yields one
		// piece from each.
		for (AABB box : open) {
			System.arraycopy(corners, 0, buffer, 0, 4 * FLOATS);
			int count = 4;
			for (int axis = 0; axis < 3 && count > 0; axis++) {
				// The lower pass writes into scratch and the upper pass writes back into buffer,
				// so after every axis the polygon sits in buffer, where emit reads it. The loop
				// stops early once a pass leaves no vertices.
				count = clipPlane(buffer, count, scratch, axis, (float) min(box, axis), true);
				count = clipPlane(scratch, count, buffer, axis, (float) max(box, axis), false);
			}
			if (count >= 3 && area(buffer, count) > MIN_AREA) emit(quad, buffer, count, out);
		}
	}

	/** Sutherland-Hodgman against one axis plane ({@code lower} keeps coords at or beyond it). */
	private static int clipPlane(float[] in, int count, float[] out, int axis, float plane, boolean lower) {
		int written = 0;
		for (int index = 0; index < count; index++) {
			int current = index * FLOATS, next = (index + 1) % count * FLOATS;
			float a = in[current + axis], b = in[next + axis];
			// Coordinates up to EPSILON past the plane still count as inside, so vertices resting
			// on a boundary are not cut.
			boolean aInside = lower ? a >= plane - EPSILON : a <= plane + EPSILON;
			boolean bInside = lower ? b >= plane - EPSILON : b <= plane + EPSILON;
			if (aInside) System.arraycopy(in, current, out, (written++) * FLOATS, FLOATS);
			if (aInside != bInside) {
				// For example, a = 0.2, b = 0.8 and plane 0.5 give t = 0.5, the midpoint.
				float t = (plane - a) / (b - a);
				for (int component = 0; component < FLOATS; component++) {
					out[written * FLOATS + component] = in[current + component] + (in[next + component] - in[current + component]) * t;
				}
				out[written * FLOATS + axis] = plane; //Snap exactly onto the cover boundary.
				written++;
			}
		}
		return written;
	}

	/**
	 * All four corners must lie within the box grown by EPSILON on every side.
	 */
	private static boolean inside(float[] corners, AABB box) {
		for (int vertex = 0; vertex < 4; vertex++) {
			for (int axis = 0; axis < 3; axis++) {
				float value = corners[vertex * FLOATS + axis];
				if (value < min(box, axis) - EPSILON || value > max(box, axis) + EPSILON) return false;
			}
		}
		return true;
	}

	private static double min(AABB box, int axis) {
		return switch (axis) {case 0 -> box.minX; case 1 -> box.minY; default -> box.minZ;};
	}

	private static double max(AABB box, int axis) {
		return switch (axis) {case 0 -> box.maxX; case 1 -> box.maxY; default -> box.maxZ;};
	}

	private static double area(float[] polygon, int count) {
		double x = 0, y = 0, z = 0;
		// The result is the squared length of the summed fan cross products, which is (2 * area)².
		// A unit square gives 4, and comparing this square against MIN_AREA avoids a square root.
		for (int index = 1; index + 1 < count; index++) { //Fan cross products from vertex 0.
			int a = index * FLOATS, b = (index + 1) * FLOATS;
			double ax = polygon[a] - polygon[0], ay = polygon[a + 1] - polygon[1], az = polygon[a + 2] - polygon[2];
			double bx = polygon[b] - polygon[0], by = polygon[b + 1] - polygon[1], bz = polygon[b + 2] - polygon[2];
			x += ay * bz - az * by;
			y += az * bx - ax * bz;
			z += ax * by - ay * bx;
		}
		return x * x + y * y + z * z;
	}

	/**
	 * Emits a convex polygon as quads fanned from its first vertex. Consecutive vertices closer than
	 * {@link #MERGE_DISTANCE} count as one point; fewer than three distinct points emit nothing.
	 */
	private static void emit(BakedQuad quad, float[] polygon, int count, List<BakedQuad> out) {
		float[] distinct = new float[count * FLOATS];
		int kept = 0;
		for (int index = 0; index < count; index++) {
			// Only consecutive duplicates are dropped, matched by position alone, and the dropped
			// vertex's uv is discarded. Trailing vertices that match the first are trimmed next,
			// because the polygon wraps around.
			if (kept > 0 && samePosition(polygon, index * FLOATS, distinct, (kept - 1) * FLOATS)) continue;
			System.arraycopy(polygon, index * FLOATS, distinct, (kept++) * FLOATS, FLOATS);
		}
		while (kept > 1 && samePosition(distinct, (kept - 1) * FLOATS, distinct, 0)) kept--;
		if (kept < 3) return;
		// Each quad uses vertices 0, start, start+1 and start+2. For example, 5 vertices give
		// (0,1,2,3) and (0,3,4,4), and 3 vertices give (0,1,2,2).
		for (int start = 1; start + 1 < kept; start += 2) {
			int third = start + 2 < kept ? start + 2 : start + 1; //Last triangle pads by repeating (zero area).
			out.add(build(quad, distinct, 0, start, start + 1, third));
		}
	}

	private static boolean samePosition(float[] first, int firstOffset, float[] second, int secondOffset) {
		for (int component = 0; component < 3; component++) {
			// Each of x, y and z must differ by at most MERGE_DISTANCE, so this is a per-axis box
			// test rather than a true distance.
			if (Math.abs(first[firstOffset + component] - second[secondOffset + component]) > MERGE_DISTANCE) return false;
		}
		return true;
	}

	private static float[] read(BakedQuad quad) {
		int[] vertices = quad.getVertices();
		// Ints per vertex are derived from the array length, which requires exactly four vertices
		// and at least six ints each for the uv reads at offsets 4 and 5.
		int stride = vertices.length / 4;
		float[] corners = new float[4 * FLOATS];
		for (int vertex = 0; vertex < 4; vertex++) {
			int source = vertex * stride, offset = vertex * FLOATS;
			// Positions and uvs are stored as float bits inside the int array.
			corners[offset] = Float.intBitsToFloat(vertices[source]);
			corners[offset + 1] = Float.intBitsToFloat(vertices[source + 1]);
			corners[offset + 2] = Float.intBitsToFloat(vertices[source + 2]);
			corners[offset + 3] = Float.intBitsToFloat(vertices[source + 4]); //u (offset 3 is the color).
			corners[offset + 4] = Float.intBitsToFloat(vertices[source + 5]); //v
		}
		return corners;
	}

	private static Direction direction(BakedQuad quad) {
		return quad.getDirection();
	}

	/** Copies the original quad's vertices, replacing only positions and uvs, so the rest of each vertex survives. */
	private static BakedQuad build(BakedQuad quad, float[] polygon, int first, int second, int third, int fourth) {
		int[] source = quad.getVertices();
		int stride = source.length / 4;
		int[] vertices = new int[source.length];
		int[] order = {first, second, third, fourth};
		for (int vertex = 0; vertex < 4; vertex++) {
			int target = vertex * stride, offset = order[vertex] * FLOATS;
			// Every output vertex starts as a full copy of the source's first vertex; then its
			// position and uv are overwritten from the polygon.
			System.arraycopy(source, 0, vertices, target, stride);
			vertices[target] = Float.floatToRawIntBits(polygon[offset]);
			vertices[target + 1] = Float.floatToRawIntBits(polygon[offset + 1]);
			vertices[target + 2] = Float.floatToRawIntBits(polygon[offset + 2]);
			vertices[target + 4] = Float.floatToRawIntBits(polygon[offset + 3]); //u
			vertices[target + 5] = Float.floatToRawIntBits(polygon[offset + 4]); //v
		}
		// Facing and the other constructor arguments are taken unchanged from the source quad.
		return new BakedQuad(vertices, quad.getTintIndex(), quad.getDirection(), quad.getSprite(), quad.isShade());
	}
}
