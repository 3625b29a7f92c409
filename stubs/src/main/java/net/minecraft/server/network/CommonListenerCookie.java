// Stand-in for Minecraft's CommonListenerCookie: what a joining player's connection carries over.
package net.minecraft.server.network;

import com.mojang.authlib.GameProfile;

public record CommonListenerCookie(GameProfile gameProfile, int latency) {
    public static CommonListenerCookie createInitial(GameProfile profile) {
        return new CommonListenerCookie(profile, 0);
    }
}
