package dev.zalvenex.offgrid.neoforge;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zalvenex.offgrid.world.Overlays;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import net.mehvahdjukaar.polytone.api.VoxelVolumeApi;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.client.StandInClient;
import standin.neoforge.NeoForgeClientMain;

/** Job 20 on the NeoForge client, with Polytone present: a cell the client takes marks Polytone's light volume there. */
class PolytoneClientWithModsTest {
    @Test
    void aChangedCellOnTheClientIsMarkedDirtyForPolytone() {
        System.setProperty("fml.stub.gameDir", NeoForgeGame.newGameDir().toString());
        StandInClient client = NeoForgeClientMain.start(NeoForgeGame.newGameDir().resolve("world"), new PrintStream(new ByteArrayOutputStream(), true, StandardCharsets.UTF_8));
        VoxelVolumeApi.takeDirty();
        BlockPos host = new BlockPos(2, 64, 2);
        client.server().overworld().setBlockAndUpdate(host, Blocks.STONE_SLAB.defaultBlockState());
        Overlays.add(client.server().overworld(), host, Blocks.LANTERN.defaultBlockState(), new Vec3(0, 0.5, 0), null);
        client.tick();
        assertTrue(VoxelVolumeApi.takeDirty().contains(host));
    }
}
