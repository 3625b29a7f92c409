package dev.zalvenex.offgrid.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.zalvenex.offgrid.registry.OffgridBlocks;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.Test;

import snownee.jade.api.IWailaPlugin;

/** Job 20, as Jade would load it: the `jade` entrypoint's plugin has Jade name the mixed slab by its picked result. */
class JadeWithModsTest {
    @Test
    void theJadeEntrypointAsksForTheMixedSlabsPickedResult() {
        FabricGame.start();
        List<Block> picked = new ArrayList<>();
        for (IWailaPlugin plugin : FabricLoader.getInstance().getEntrypoints("jade", IWailaPlugin.class))
            plugin.registerClient(picked::add);
        assertEquals(List.of(OffgridBlocks.getMixedSlab()), picked);
    }
}
