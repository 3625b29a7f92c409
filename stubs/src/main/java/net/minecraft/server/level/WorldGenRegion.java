// Stand-in for Minecraft's WorldGenRegion: the chunks a generation step writes into. The stand-in's flat world is
// made whole, so nothing ever writes through one; the type exists for code that tells it apart.
package net.minecraft.server.level;

import net.minecraft.world.level.ServerLevelAccessor;

public abstract class WorldGenRegion implements ServerLevelAccessor {
    protected WorldGenRegion() {
    }
}
