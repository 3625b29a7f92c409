/*
 * Keeps a chain of Frame objects in Scope.FRAME that records which overlay and host cell the
 * current code is working for. push links each new frame to the one it covers, and pop restores
 * that earlier frame, so pushes and pops must nest in reverse order; run and call wrap the pair in
 * try/finally. outside hides the active frame behind a blank frame with no level and no overlay,
 * which current and at both treat as matching no real cell.
 */
package dev.zalvenex.offgrid.world;

import java.util.function.Supplier;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;

/**
 * The frame of the overlay whose content is currently being worked on.
 */
public final class OverlayContext {
	private OverlayContext() {
	}

	/** The active frame if it has an overlay. */
	public static @Nullable Frame current() {
		Frame frame = Scope.get(Scope.FRAME);

		// The blank frame pushed by outside has no overlay, so within outside this returns null.
		return frame == null || frame.getOverlay() == null ? null : frame;
	}

	/** The active frame when it is for this level and cell. */
	public static @Nullable Frame at(BlockGetter getter, BlockPos pos) {
		Frame frame = Scope.get(Scope.FRAME);

		// The level is compared by identity and the host by equals; a blank frame's null level
		// never matches a real getter.
		return frame != null && frame.getLevel() == getter && frame.getHost().equals(pos) ? frame : null;
	}

	/** Whether the active frame is for this cell. */
	public static boolean isActiveAt(BlockGetter getter, BlockPos pos) {
		return at(getter, pos) != null;
	}

	/** Pushes a frame for {@code host}'s overlay on top of the active one. */
	public static Frame push(Level level, BlockPos host, Overlay overlay) {
		return enter(level, host, overlay, Scope.get(Scope.FRAME));
	}

	private static Frame enter(@Nullable Level level, BlockPos cell, @Nullable Overlay overlay, @Nullable Frame previous) {
		Frame frame = new Frame(level, cell.immutable(), overlay, previous);

		Scope.bind(Scope.FRAME, frame);

		return frame;
	}

	/** Restores the frame that was active before the matching push. */
	public static void pop(Frame frame) {
		// Restores whatever frame was previous to the given frame, no matter what is on top, so
		// any frame pushed after it and not yet popped is dropped too.
		Scope.restore(Scope.FRAME, frame.getPrevious());
	}

	/** Runs {@code action} framed; shorthand for the push/action/pop pattern. */
	public static void run(Level level, BlockPos cell, Overlay overlay, Runnable action) {
		Frame frame = push(level, cell, overlay);

		try {
			action.run();
		} finally {
			pop(frame);
		}
	}

	/** Returns {@code action}'s value framed; shorthand for the push/action/pop pattern. */
	public static <T> T call(Level level, BlockPos cell, Overlay overlay, Supplier<T> action) {
		Frame frame = push(level, cell, overlay);

		try {
			return action.get();
		} finally {
			pop(frame);
		}
	}

	/**
	 * Runs {@code action} outside the active frame, behind an empty frame with no level or overlay.
	 */
	public static <T> T outside(Supplier<T> action) {
		Frame active = Scope.get(Scope.FRAME);

		// With no active frame there is nothing to hide, so no blank frame is pushed.
		if (active == null) {
			return action.get();
		}

		Frame outside = enter(null, BlockPos.ZERO, null, active);

		try {
			return action.get();
		} finally {
			pop(outside);
		}
	}

	public static void runOutside(Runnable action) {
		outside(() -> {
			action.run();

			return null;
		});
	}

	/**
	 * A frame for an overlay at its host; {@code hasDestroyEffects} records a request for destroy effects.
	 */
	public static final class Frame {
		private final @Nullable Level level;
		private final BlockPos host;
		private final @Nullable Overlay overlay;
		private final @Nullable Frame previous;
		/**
		 * Set only by requestDestroyEffects and never cleared, so it lasts exactly as long as this
		 * frame.
		 */
		private boolean destroyEffects;

		private Frame(@Nullable Level level, BlockPos host, @Nullable Overlay overlay, @Nullable Frame previous) {
			this.level = level;
			this.host = host;
			this.overlay = overlay;
			this.previous = previous;
		}

		public @Nullable Level getLevel() {
			return this.level;
		}

		public BlockPos getHost() {
			return this.host;
		}

		public @Nullable Overlay getOverlay() {
			return this.overlay;
		}

		public @Nullable Frame getPrevious() {
			return this.previous;
		}

		public boolean hasDestroyEffects() {
			return this.destroyEffects;
		}

		public void requestDestroyEffects() {
			this.destroyEffects = true;
		}
	}
}
