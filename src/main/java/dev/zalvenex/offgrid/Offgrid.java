/*
 * Holds the mod id and a shared logger, and builds ids namespaced under that mod id from a given
 * path.
 */
package dev.zalvenex.offgrid;

import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Offgrid {
	public static final String MOD_ID = "offgrid";
	public static final Logger LOGGER = LoggerFactory.getLogger("Offgrid");

	private Offgrid() {
	}

	public static ResourceLocation id(String path) {
		return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
	}
}
