/*
 * Tags overlay vertices with per-block shader data (block-state id, light emission and the
 * position within its 16-block section) so that Iris treats them like the block at the entry's
 * host. Calls must run in the order enter, any number of tag calls, then exit, because the values
 * that enter captures are written by tag and cleared by exit. When the thread's buffer object is a
 * BlockSensitiveBufferBuilder, one shared block context covers the whole entry. Otherwise each
 * consumer gets tagged on its own and is restored at exit.
 */
package dev.zalvenex.offgrid.compat.iris;

import dev.zalvenex.offgrid.client.OverlayGeometry;
import dev.zalvenex.offgrid.client.OverlayShaderTags;
import dev.zalvenex.offgrid.mixin.compat.sodium.ChunkVertexConsumerAccessor;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.ArrayList;
import java.util.List;

import net.caffeinemc.mods.sodium.client.render.chunk.vertex.format.ChunkVertexEncoder;
import net.irisshaders.iris.shaderpack.materialmap.WorldRenderingSettings;
import net.irisshaders.iris.vertices.BlockSensitiveBufferBuilder;
import net.irisshaders.iris.vertices.sodium.terrain.ChunkVertexExtension;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.jetbrains.annotations.Nullable;

public final class IrisOverlayTags extends OverlayShaderTags {

	/**
	 * Per-thread value set through setBuffers. When it holds a BlockSensitiveBufferBuilder, enter
	 * opens the block on it and tag does no per-consumer work.
	 */
	private static final ThreadLocal<Object> BUFFERS = new ThreadLocal<>();

	public static void setBuffers(@Nullable final Object buffers) {
		BUFFERS.set(buffers);
	}

	/**
	 * Consumers tagged since the last enter. The contains check in tag tags each one only once per
	 * entry, and exit reverts and then clears every one of them.
	 */
	private final List<VertexConsumer> touched = new ArrayList<>();
	@Nullable
	private BlockSensitiveBufferBuilder sharedContext;

	private boolean active;

	private int blockId;
	private byte emission;
	private int localX;
	private int localY;
	private int localZ;

	@Override
	public void enter(final OverlayGeometry.Entry entry) {
		final Object2IntMap<BlockState> ids = WorldRenderingSettings.INSTANCE.getBlockStateIds();
		// Without a block-state id map nothing is captured, and tag and exit do no tagging until a
		// later enter finds one.
		this.active = ids != null;
		if (!this.active) {
			return;
		}
		final BlockPos host = entry.host();
		// States missing from the map are tagged with -1.
		this.blockId = ids.getOrDefault(entry.state(), -1);
		this.emission = (byte) entry.state().getLightEmission();
		// The mask keeps the low four bits, which is the position inside a 16-block section; for
		// example, x = -3 gives 13.
		this.localX = host.getX() & 0xF;
		this.localY = host.getY() & 0xF;
		this.localZ = host.getZ() & 0xF;

		if (BUFFERS.get() instanceof final BlockSensitiveBufferBuilder context) {
			this.sharedContext = context;
			context.beginBlock(this.blockId, (byte) 0, this.emission, this.localX, this.localY, this.localZ);
		}
	}

	@Override
	public VertexConsumer tag(final VertexConsumer consumer) {
		// Skips the call when tagging is off, when the shared context already covers this entry,
		// when this consumer was already tagged, or when the consumer exposes no vertex accessor.
		if (!this.active || this.sharedContext != null || this.touched.contains(consumer) || !(consumer instanceof final ChunkVertexConsumerAccessor accessor)) {
			return consumer;
		}
		this.touched.add(consumer);
		if (accessor.offgrid$getModelBuilder() instanceof final BlockSensitiveBufferBuilder context) {
			context.beginBlock(this.blockId, (byte) 0, this.emission, this.localX, this.localY, this.localZ);
		} else {
			// With no block-sensitive builder, the data goes straight onto the consumer's vertex
			// array.
			Vertices.tag(accessor.offgrid$getVertices(), this.emission, this.blockId, this.localX, this.localY, this.localZ);
		}
		return consumer;
	}

	@Override
	public void exit() {
		// Closes the shared block opened in enter and drops the reference so the next entry starts
		// without it.
		if (this.sharedContext != null) {
			this.sharedContext.endBlock();
			this.sharedContext = null;
		}
		for (final VertexConsumer consumer : this.touched) {
			final ChunkVertexConsumerAccessor accessor = (ChunkVertexConsumerAccessor) consumer;
			if (accessor.offgrid$getModelBuilder() instanceof final BlockSensitiveBufferBuilder context) {
				context.endBlock();
			} else {
				// Writes zero emission, id and position, which undoes the tagging from tag.
				Vertices.tag(accessor.offgrid$getVertices(), (byte) 0, 0, 0, 0, 0);
			}
		}
		this.touched.clear();
		this.active = false;
	}

	private static final class Vertices {

		/**
		 * Only vertices that implement ChunkVertexExtension are written; the rest are left as they
		 * are.
		 */
		private static void tag(final ChunkVertexEncoder.Vertex[] vertices, final byte emission, final int blockId, final int x, final int y, final int z) {
			for (final ChunkVertexEncoder.Vertex vertex : vertices) {
				if (vertex instanceof final ChunkVertexExtension extension) {
					extension.iris$setData(emission, (byte) 0, blockId, x, y, z);
				}
			}
		}
	}
}
