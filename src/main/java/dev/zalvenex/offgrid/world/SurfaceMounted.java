/*
 * Marks an entity that carries an off-grid surface offset, read and written through this getter
 * and setter pair.
 */
package dev.zalvenex.offgrid.world;

import net.minecraft.world.phys.Vec3;

/**
 * Mixed onto entities that can be mounted off-grid on a surface. The offset is the mount picked at
 * placement time; zero means the entity has no off-grid mount.
 */
public interface SurfaceMounted {
	Vec3 offgrid$getSurfaceOffset();

	void offgrid$setSurfaceOffset(Vec3 surfaceOffset);
}
