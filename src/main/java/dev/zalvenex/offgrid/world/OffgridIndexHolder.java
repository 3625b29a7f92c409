package dev.zalvenex.offgrid.world;

import org.jetbrains.annotations.Nullable;

/** The interface a level carries to expose its offgrid bookkeeping through {@link OffgridIndex#of}. */
public interface OffgridIndexHolder {
	/** @return the bookkeeping for this level, or {@code null} when there is none. */
	@Nullable
	OffgridIndex offgrid$getIndex();
}
