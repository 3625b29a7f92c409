/*
 * Drives client-side mining of overlays. start handles the first hit, tick adds progress on every
 * held tick, and stop aborts; all three share the static target and progress. Every phase change
 * is mirrored to the server as a BreakOverlay packet with START, FINISH or ABORT. Local
 * destruction goes through the game mode with OverlayContext set. A destroy delay, kept on the
 * game mode through an accessor, spaces out successive breaks, and tick uses it up before doing
 * any other work. getStage turns progress into the 0 to 9 stage that OverlayCracks draws.
 */
package dev.zalvenex.offgrid.client;

import dev.zalvenex.offgrid.mixin.client.MultiPlayerGameModeAccessor;
import dev.zalvenex.offgrid.network.BreakOverlay;
import dev.zalvenex.offgrid.network.OffgridNetwork;
import dev.zalvenex.offgrid.world.Cells;
import dev.zalvenex.offgrid.world.Overlay;
import dev.zalvenex.offgrid.world.OverlayContext;
import dev.zalvenex.offgrid.world.OverlayHitResult;

import net.minecraft.core.BlockPos;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * Client half of overlay mining.
 *
 * <p>Stores the current break target and progress, wrapping every break interaction in {@link OverlayContext} in
 * order to let the shapes and mining speed resolve against the overlay, like for vanilla counterparts.
 */
public final class OverlayBreaking {

    /**
     * Ticks between instamines.
     */
    private static final int DESTROY_DELAY = 5;

    /**
     * The overlay being mined, null when idle; only start sets it, and it is cleared on finish, on
     * abort, or when the overlay can no longer be found.
     */
    @Nullable
    private static OverlayHitResult target;
    /**
     * Accumulated break fraction starting at 0; a break finishes once it reaches 1.0, and it is
     * reset to 0 whenever target changes.
     */
    private static float progress;

    private OverlayBreaking() {
    }

    @Nullable
    public static OverlayHitResult getTarget() {
        return target;
    }

    /**
     * @return The crack stage of the current target, -1 when none
     */
    public static int getStage() {
        if (target == null || progress <= 0.0F) return -1;
        // Example: progress 0.37 gives stage 3; anything from 0.9 upward is capped at 9.
        return Math.min(9, (int) (progress * 10.0F));
    }

    /**
     * @param host Position of the host block
     *
     * @return Whether the crosshair is pointing at one of the host block's overlays.
     */
    public static boolean isAimingAt(final BlockPos host) {
        // Only the crosshair hit result is checked, and an overlay of any id on that host counts.
        return Minecraft.getInstance().hitResult instanceof OverlayHitResult hit
                && hit.getBlockPos().equals(host);
    }

    /**
     * @param host Position of the host block
     * @param id Id of the overlay
     *
     * @return Whether a specific overlay is the current break target.
     */
    public static boolean isTarget(final BlockPos host, final int id) {
        // Both host and overlay id must match, so a different overlay in the same host counts as a
        // different target.
        return target != null && target.getBlockPos().equals(host) && target.getOverlayId() == id;
    }

    /**
     * Begins breaking the hit overlay, or keeps going if it already is the target.
     *
     * @param hit The overlay that was hit
     *
     * @return Whether the hit was handled, so that further vanilla handling should stop.
     */
    public static boolean start(final OverlayHitResult hit) {
        final Minecraft minecraft = Minecraft.getInstance();
        final LocalPlayer player = minecraft.player;
        final ClientLevel level = minecraft.level;
        // Returning false leaves the hit to vanilla handling when the player, the level or the
        // game mode is absent.
        if (player == null || level == null || minecraft.gameMode == null) return false;

        final BlockPos host = hit.getBlockPos();
        final Overlay overlay = Cells.find(level, host, hit.getOverlayId());
        // The overlay is looked up again by id because the one named by the hit may already be
        // gone, and mayBreak can still refuse the break.
        if (overlay == null || !mayBreak(minecraft, level, player, host, overlay)) return false;

        // Instant break in creative mode, followed by the destroy delay
        if (player.getAbilities().instabuild) {
            send(host, overlay, BreakOverlay.Phase.FINISH);
            destroy(minecraft, level, host, overlay);
            ((MultiPlayerGameModeAccessor) minecraft.gameMode).offgrid$setDestroyDelay(DESTROY_DELAY);
            // Creative breaks never set target, so a held button repeats start through tick each
            // time the delay runs out.
            return true;
        }

        // Repeated clicks on the current target keep its progress instead of restarting it.
        if (isTarget(host, overlay.getId())) return true;

        // Any previous break is aborted first, so the server receives ABORT for the old overlay
        // before START for the new one.
        stop();
        target = hit;
        progress = 0.0F;
        send(host, overlay, BreakOverlay.Phase.START);
        // The state's attack hook runs under the overlay context, then getDestroyProgress gives
        // the same per-tick amount that tick adds later, used here only to detect an instant
        // break.
        OverlayContext.run(level, host, overlay, () -> overlay.getState().attack(level, host, player));
        final float speed = OverlayContext.call(level, host, overlay,
                () -> overlay.getState().getDestroyProgress(player, level, host));

        // The block breaks on the first hit, so finish immediately
        if (speed >= 1.0F) {
            send(host, overlay, BreakOverlay.Phase.FINISH);
            destroy(minecraft, level, host, overlay);
            // Clearing target means the next held tick goes back through start.
            target = null;
            progress = 0.0F;
        }
        return true;
    }

    /**
     * @param hit Target
     * @return Whether we handled the tick's hold breaking, false if vanilla handles it
     */
    public static boolean tick(final OverlayHitResult hit) {
        final Minecraft minecraft = Minecraft.getInstance();
        final LocalPlayer player = minecraft.player;
        final ClientLevel level = minecraft.level;
        if (player == null || level == null || minecraft.gameMode == null) return false;

        final MultiPlayerGameModeAccessor gameMode = (MultiPlayerGameModeAccessor) minecraft.gameMode;

        // Count down the delay set after each break
        final int delay = gameMode.offgrid$getDestroyDelay();
        // While the delay counts down, the tick is still reported as handled, so vanilla does not
        // mine in the meantime.
        if (delay > 0) {
            gameMode.offgrid$setDestroyDelay(delay - 1);
            return true;
        }

        if (player.getAbilities().instabuild) return start(hit);
        // A hit on anything other than the current target restarts through start, which aborts the
        // old break.
        if (!isTarget(hit.getBlockPos(), hit.getOverlayId())) return start(hit);

        final BlockPos host = hit.getBlockPos();
        final Overlay overlay = Cells.find(level, host, hit.getOverlayId());
        // If the overlay vanished, the local state is dropped without sending ABORT, and false
        // hands the tick to vanilla.
        if (overlay == null) {
            target = null;
            progress = 0.0F;
            return false;
        }

        // The first hit adds no progress; for example, at 0.25 per tick the fourth held tick
        // reaches 1.0 and finishes.
        progress += OverlayContext.call(level, host, overlay,
                () -> overlay.getState().getDestroyProgress(player, level, host));
        // A hit particle spawns on the struck face on every held tick.
        OverlayEffects.hit(level, host, overlay, hit.getDirection());
        if (progress >= 1.0F) {
            send(host, overlay, BreakOverlay.Phase.FINISH);
            destroy(minecraft, level, host, overlay);
            target = null;
            progress = 0.0F;
            // After a survival break the delay keeps the next overlay from starting at once.
            gameMode.offgrid$setDestroyDelay(DESTROY_DELAY);
        }
        return true;
    }

    /**
     * Aborts the in-progress break, if any.
     */
    public static void stop() {
        if (target == null) return;

        final Minecraft minecraft = Minecraft.getInstance();
        // ABORT is only sent while a level exists, but the local state is cleared either way.
        if (minecraft.level != null) {
            OffgridNetwork.sendToServer(OffgridNetwork.BREAK, new BreakOverlay(target.getBlockPos().asLong(),
                    target.getOverlayId(), BreakOverlay.Phase.ABORT));
        }
        target = null;
        progress = 0.0F;
    }

    private static boolean mayBreak(final Minecraft minecraft, final ClientLevel level,
                                    final LocalPlayer player, final BlockPos host, final Overlay overlay) {
        // A true result from blockActionRestricted for the game mode's current mode refuses the break
        // before the item is asked.
        if (player.blockActionRestricted(level, host, minecraft.gameMode.getPlayerMode())) return false;
        // The held item's check runs in the overlay context against the overlay state, not the
        // host's.
        return OverlayContext.call(level, host, overlay,
                () -> player.getMainHandItem().getItem().canAttackBlock(overlay.getState(), level, host, player));
    }

    private static void destroy(final Minecraft minecraft, final ClientLevel level,
                                final BlockPos host, final Overlay overlay) {
        // The game mode's destroyBlock runs at the host inside the overlay context, so it resolves
        // against the overlay, as the class comment describes.
        OverlayContext.run(level, host, overlay, () -> minecraft.gameMode.destroyBlock(host));
    }

    private static void send(final BlockPos host, final Overlay overlay, final BreakOverlay.Phase phase) {
        // The packet carries the host as a packed long plus the overlay id, the same form stop
        // sends.
        OffgridNetwork.sendToServer(OffgridNetwork.BREAK,
                new BreakOverlay(host.asLong(), overlay.getId(), phase));
    }
}
