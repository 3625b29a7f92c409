// Stand-in for Minecraft's SoundEvent: a named sound.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/**
 * Lacks the game's optional fixed range.
 */
public record SoundEvent(ResourceLocation location) {
    public static SoundEvent createVariableRangeEvent(ResourceLocation location) {
        return new SoundEvent(location);
    }

    public ResourceLocation getLocation() {
        return this.location;
    }
}
