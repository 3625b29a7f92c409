package dev.zalvenex.offgrid.neoforge.compat.moonlight;

import net.mehvahdjukaar.moonlight.api.item.additional_placements.AdditionalItemPlacement;
import net.mehvahdjukaar.moonlight.api.item.additional_placements.AdditionalItemPlacementsAPI;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Moonlight {@code moonlight}, optional: resolves an item's placement through its
 * {@code AdditionalItemPlacement}.
 */
public final class MoonlightPlacements {

private MoonlightPlacements() {}

/** Moonlight {@code moonlight}: the state {@code item}'s custom placement yields for {@code context}, else null. */
public static @Nullable BlockState placementState(BlockItem item, BlockPlaceContext context) {
	// Items with no registered behavior yield null.
	AdditionalItemPlacement behavior = AdditionalItemPlacementsAPI.getBehavior(item);
	// Whatever the override returns, null included, is passed on.
	return behavior == null ? null : behavior.overrideGetPlacementState(context);
}
}
