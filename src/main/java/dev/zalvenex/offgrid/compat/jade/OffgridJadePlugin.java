/*
 * Registers a client Jade plugin that makes Jade use the picked result for the mixed slab block.
 */
package dev.zalvenex.offgrid.compat.jade;

import dev.zalvenex.offgrid.registry.OffgridBlocks;

import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

@WailaPlugin
public final class OffgridJadePlugin implements IWailaPlugin {
	@Override
	public void registerClient(final IWailaClientRegistration registration) {
		registration.usePickedResult(OffgridBlocks.getMixedSlab());
	}
}
