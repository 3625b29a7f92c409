/*
 * Marks an entity that carries an off-grid surface offset, read and written through this getter
 * and setter pair.
 */
package dev.zalvenex.offgrid.world;

import net.minecraft.class_243;

/**
 * Mixed onto entities that can be mounted off-grid on a surface. The offset is the mount picked at
 * placement time; zero means the entity has no off-grid mount.
 */
public interface SurfaceMounted {
	class_243 offgrid$getSurfaceOffset();

	void offgrid$setSurfaceOffset(class_243 surfaceOffset);
}
