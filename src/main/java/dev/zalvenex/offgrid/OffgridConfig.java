/*
 * Declares the mod's common TOML config: six boolean switches, each defaulting to true, loaded
 * once into one static instance from the platform's config directory.
 */
package dev.zalvenex.offgrid;

import dev.zalvenex.offgrid.platform.Services;

import folk.sisby.kaleido.api.ReflectiveConfig;
import folk.sisby.kaleido.lib.quiltconfig.api.annotations.SerializedName;
import folk.sisby.kaleido.lib.quiltconfig.api.values.TrackedValue;

public final class OffgridConfig extends ReflectiveConfig {
	/**
	 * Created when the class first loads, so the platform service must be able to report its
	 * config directory by then.
	 */
	public static final OffgridConfig INSTANCE = createToml(Services.PLATFORM.getConfigDirectory(), "offgrid", "common", OffgridConfig.class);

	/**
	 * The serialized names are the keys written in the file, so renaming a Java field leaves
	 * existing files readable.
	 */
	@SerializedName("offsetting")
	public final TrackedValue<Boolean> offsetting = this.value(true);
	@SerializedName("overlaying")
	public final TrackedValue<Boolean> overlaying = this.value(true);
	@SerializedName("blocklogging")
	public final TrackedValue<Boolean> blocklogging = this.value(true);
	@SerializedName("layering")
	public final TrackedValue<Boolean> layering = this.value(true);
	@SerializedName("surface_attaching")
	public final TrackedValue<Boolean> surfaceAttaching = this.value(true);
	@SerializedName("any_face_paintings")
	public final TrackedValue<Boolean> anyFacePaintings = this.value(true);

	public static OffgridConfig get() {
		return INSTANCE;
	}
}
