/*
 * Gives overlay rendering a per-face tagging hook that does nothing unless a tagging integration
 * applies. create picks the Iris-backed subclass when the "iris" integration is loaded, and
 * otherwise returns one shared no-op instance. Callers bracket each face's vertices with enter and
 * exit, and route vertex writes through tag in between.
 */
package dev.zalvenex.offgrid.client;

import dev.zalvenex.offgrid.compat.Integrations;
import dev.zalvenex.offgrid.compat.iris.IrisOverlayTags;

import com.mojang.blaze3d.vertex.VertexConsumer;

/**
 * Per-face tagging hook for overlay render types. The base class is a no-op, used when no tagging integration applies
 * ({@link #create()}); with Iris loaded, {@code IrisOverlayTags} is used instead.
 */
public class OverlayShaderTags {
	/**
	 * One instance is shared because the base hooks hold no state.
	 */
	private static final OverlayShaderTags NONE = new OverlayShaderTags();

	/** A no-op {@link OverlayShaderTags}, {@link #create()}'s fallback when no integration applies. */
	protected OverlayShaderTags() {}

	/** The Iris integration when Iris is loaded, otherwise the shared no-op instance. */
	public static OverlayShaderTags create() {
		// A new subclass instance is made on every call; only the fallback is shared.
		if (Integrations.isLoaded(Integrations.IRIS)) return new IrisOverlayTags();
		return NONE;
	}

	/** Marks the start of one overlay face's contiguous vertex range. */
	public void enter(OverlayGeometry.Entry overlay) {}

	/** Wraps a render type's vertex consumer, so faces inside a range are tagged. */
	public VertexConsumer tag(VertexConsumer consumer) { return consumer; }

	/** Marks the end of the range started by {@link #enter}. */
	public void exit() {}
}
