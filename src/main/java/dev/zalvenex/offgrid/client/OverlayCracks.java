/*
 * Tracks the crack stages reported by OverlayDestruction packets in a map keyed by breaker id. At
 * render time it merges them with the local target from OverlayBreaking into one list of cracks.
 * The map belongs to a single level and is emptied whenever a different level object is seen, both
 * when a packet arrives and when rendering. Entries expire after EXPIRY_TICKS of level time
 * without an update and are drawn only within range of the camera. When two sources crack the same
 * overlay, the higher stage wins, and each crack is drawn by the block renderer inside the overlay
 * context.
 */
package dev.zalvenex.offgrid.client;

import dev.zalvenex.offgrid.network.OverlayDestruction;
import dev.zalvenex.offgrid.world.Cells;
import dev.zalvenex.offgrid.world.Overlay;
import dev.zalvenex.offgrid.world.OverlayContext;
import dev.zalvenex.offgrid.world.OverlayHitResult;
import dev.zalvenex.offgrid.world.SubLevelSpace;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectIterator;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.minecraft.client.Minecraft;
import com.mojang.blaze3d.vertex.SheetedDecalTextureGenerator;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.multiplayer.ClientLevel;

import org.jetbrains.annotations.Nullable;

/**
 * Draws the cracking texture on the overlays other players are breaking, not just the local target, keyed by the
 * breaker so each updates itself.
 *
 * <p>Each packet carries an explicit stage, one outside 0 to 9 clears that breaker.
 */
public final class OverlayCracks {

    /**
     * Squared distance, so other breakers' cracks are drawn within 32 blocks of the camera.
     */
    private static final double RANGE_SQR = 1024.0;
    /**
     * Level time after which an entry with no newer packet is dropped, so a breaker whose clearing
     * packet never arrives stops showing.
     */
    private static final int EXPIRY_TICKS = 400;

    /**
     * Holds at most one entry per breaker, so a new stage from the same breaker replaces the old
     * one, even on another overlay.
     */
    private static final Int2ObjectMap<Destruction> DESTRUCTIONS = new Int2ObjectOpenHashMap<>();

    /**
     * The level the map was filled for, compared by identity, so a new level object resets the
     * map.
     */
    @Nullable
    private static ClientLevel destructionLevel;

    private OverlayCracks() {
    }

    /**
     * Records a breaker's crack stage, or clears it on an abort.
     */
    public static void apply(final OverlayDestruction packet) {
        final ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        if (level != destructionLevel) {
            DESTRUCTIONS.clear();
            destructionLevel = level;
        }

        // Example: stage 10 or -1 removes the breaker's entry, while 0 to 9 stores it stamped with
        // the current level time.
        if (packet.stage() < 0 || packet.stage() > 9) {
            DESTRUCTIONS.remove(packet.breaker());
        } else {
            DESTRUCTIONS.put(packet.breaker(), new Destruction(BlockPos.of(packet.pos()), packet.id(),
                    packet.stage(), level.getGameTime()));
        }
    }

    /**
     * Draws the crack texture for the local break target and for other players' breaks.
     */
    public static void render(final Minecraft minecraft, final ClientLevel level, final PoseStack poseStack,
                              final Vec3 camera, final float partialTick) {
        for (final Crack crack : collect(level, camera)) {
            final Overlay overlay = crack.overlay();
            final BlockPos host = crack.host();

            poseStack.pushPose();
            SubLevelView.enter(poseStack, camera, host, overlay.getOffset(), partialTick);
            // The consumer writes into the stage's entry of ModelBakery.DESTROY_TYPES using the
            // pose's current matrix, so the crack follows the offset applied just above.
            final VertexConsumer consumer = new SheetedDecalTextureGenerator(
                    minecraft.renderBuffers().crumblingBufferSource()
                            .getBuffer(ModelBakery.DESTROY_TYPES.get(crack.stage())),
                    poseStack.last(), 1.0F);
            OverlayContext.run(level, host, overlay, () -> minecraft.getBlockRenderer()
                    .renderBreakingTexture(overlay.getState(), host, level, poseStack, consumer));
            poseStack.popPose();
        }
    }

    private static List<Crack> collect(final ClientLevel level, final Vec3 camera) {
        // The same level check as in apply, because rendering can run for a new level before any
        // packet has arrived.
        if (level != destructionLevel) {
            DESTRUCTIONS.clear();
            destructionLevel = level;
        }
        final OverlayHitResult target = OverlayBreaking.getTarget();
        final int stage = OverlayBreaking.getStage();
        final boolean breaking = target != null && stage >= 0;

        // With no local break and no remote entries, no list is allocated.
        if (!breaking && DESTRUCTIONS.isEmpty()) return List.of();

        final List<Crack> cracks = new ArrayList<>();
        // The local target is added first and is never range-checked; a later entry for the same
        // overlay replaces it only with a higher stage.
        if (breaking) add(cracks, level, target.getBlockPos(), target.getOverlayId(), stage);

        final long now = level.getGameTime();
        final ObjectIterator<Destruction> iterator = DESTRUCTIONS.values().iterator();
        while (iterator.hasNext()) {
            final Destruction destruction = iterator.next();
            // Expired entries are removed in place through the iterator while the map is being
            // walked.
            if (now - destruction.updated() > EXPIRY_TICKS) {
                iterator.remove();
                continue;
            }
            // Distance is measured through SubLevelSpace rather than directly from the host
            // position.
            if (SubLevelSpace.distanceSqr(level, destruction.host(), camera) <= RANGE_SQR) {
                add(cracks, level, destruction.host(), destruction.id(), destruction.stage());
            }
        }

        return cracks;
    }

    private static void add(final List<Crack> cracks, final ClientLevel level, final BlockPos host,
                            final int id, final int stage) {
        final Overlay overlay = Cells.find(level, host, id);
        // A packet can name an overlay that is already gone; such cracks are dropped without
        // notice.
        if (overlay == null) return;

        for (int i = 0; i < cracks.size(); i++) {
            final Crack existing = cracks.get(i);
            // Identity comparison on the found overlay merges breakers on the same overlay; for
            // example, stages 3 and 6 leave a single crack at 6.
            if (existing.overlay() == overlay) {
                if (stage > existing.stage()) cracks.set(i, new Crack(host, overlay, stage));
                return;
            }
        }
        cracks.add(new Crack(host, overlay, stage));
    }

    private record Crack(BlockPos host, Overlay overlay, int stage) {
    }

    private record Destruction(BlockPos host, int id, int stage, long updated) {
    }
}
