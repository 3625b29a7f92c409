// Stand-in for Minecraft's SoundManager: plays sounds, here by keeping each one played, in order.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private final List<SoundInstance> played = new ArrayList<>();

    public void play(SoundInstance sound) {
        this.played.add(sound);
    }

    /** The sounds played so far, oldest first. */
    public List<SoundInstance> getPlayed() {
        return List.copyOf(this.played);
    }
}
