// Stand-in for Jade's IWailaClientRegistration: what a plugin tells Jade's client side.
package snownee.jade.api;

import net.minecraft.world.level.block.Block;

public interface IWailaClientRegistration {
    /** Jade names the block by the item a player would pick from it, rather than by the block itself. */
    void usePickedResult(Block block);
}
