/*
 * Carries the six feature switches as an immutable snapshot, built from the local config or read
 * from a buffer. sendTo writes the local snapshot to one player, receive stores an incoming copy,
 * and of returns that copy for levels where isClientSide holds, falling back to the local config
 * otherwise. The allows methods chain the switches: overlaying needs offsetting, and blocklogging
 * and layering both need overlaying.
 */
package dev.zalvenex.offgrid;

import dev.zalvenex.offgrid.network.OffgridNetwork;

import net.minecraft.world.level.Level;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

public record OffgridSettings(boolean offsetting, boolean overlaying, boolean blocklogging, boolean surfaceAttaching, boolean anyFacePaintings, boolean layering) {
	/**
	 * Null until a snapshot is received. It is written by receive and read by of without locking,
	 * and volatile makes each new snapshot visible across threads.
	 */
	@Nullable
	private static volatile OffgridSettings received;

	public static OffgridSettings local() {
		var config = OffgridConfig.get();
		return new OffgridSettings(config.offsetting.value(), config.overlaying.value(), config.blocklogging.value(), config.surfaceAttaching.value(), config.anyFacePaintings.value(), config.layering.value());
	}

	public static OffgridSettings of(Level level) {
		// Read once into a local so the null check and the returned value see the same snapshot.
		var synced = received;
		return level.isClientSide() && synced != null ? synced : local();
	}

	public static void receive(OffgridSettings settings) {
		received = settings;
	}

	public static void sendTo(ServerPlayer player) {
		OffgridNetwork.sendToPlayer(player, OffgridNetwork.SETTINGS, local());
	}

	/**
	 * Reads six booleans in record component order, matching write; reordering either side alone
	 * would swap flags.
	 */
	public static OffgridSettings read(FriendlyByteBuf buf) {
		return new OffgridSettings(buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean());
	}

	public static void write(FriendlyByteBuf buf, OffgridSettings settings) {
		buf.writeBoolean(settings.offsetting);
		buf.writeBoolean(settings.overlaying);
		buf.writeBoolean(settings.blocklogging);
		buf.writeBoolean(settings.surfaceAttaching);
		buf.writeBoolean(settings.anyFacePaintings);
		buf.writeBoolean(settings.layering);
	}

	/**
	 * For example, offsetting false makes this false even with overlaying true, so blocklogging
	 * and layering are refused too.
	 */
	public boolean allowsOverlaying() {
		return this.offsetting && this.overlaying;
	}

	public boolean allowsBlocklogging() {
		return this.allowsOverlaying() && this.blocklogging;
	}

	public boolean allowsLayering() {
		return this.allowsOverlaying() && this.layering;
	}
}
