/*
 * Starts a NeoForge client and hosts a lantern overlay on a stone slab in the client's own server,
 * then ticks once so the client receives it. It checks what Polytone's voxel volume sees: the host
 * position in its dirty set, and a light of 15 both when a whole section is filled and when the
 * single block is updated.
 */
package dev.zalvenex.offgrid.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zalvenex.offgrid.world.Overlays;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import net.mehvahdjukaar.polytone.api.VoxelVolumeApi;
import net.mehvahdjukaar.polytone.content.shaders.voxel.PaletteGrid;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.client.StandInClient;
import standin.neoforge.NeoForgeClientMain;

/** Job 20 on the NeoForge client, with Polytone present: a lantern overlay the client takes is marked dirty and lights its light volume. */
class PolytoneClientWithModsTest {
    private static final BlockPos HOST = new BlockPos(2, 64, 2);

    private static StandInClient lanternOverlay() {
        System.setProperty("fml.stub.gameDir", NeoForgeGame.newGameDir().toString());
        StandInClient client = NeoForgeClientMain.start(NeoForgeGame.newGameDir().resolve("world"), new PrintStream(new ByteArrayOutputStream(), true, StandardCharsets.UTF_8));
        // Drains the positions marked dirty during start, so a later takeDirty returns only what
        // the overlay caused.
        VoxelVolumeApi.takeDirty();
        client.server().overworld().setBlockAndUpdate(HOST, Blocks.STONE_SLAB.defaultBlockState());
        // Added straight to the server level, with the lantern half a block up on the slab's top.
        Overlays.add(client.server().overworld(), HOST, Blocks.LANTERN.defaultBlockState(), new Vec3(0, 0.5, 0), null);
        // One tick carries the change to the client level that the tests read.
        client.tick();
        return client;
    }

    @Test
    void aChangedCellOnTheClientIsMarkedDirtyForPolytone() {
        lanternOverlay();
        assertTrue(VoxelVolumeApi.takeDirty().contains(HOST));
    }

    @Test
    void polytonesLightVolumeSeesTheOverlaysLightInASectionAndOnUpdate() {
        ClientLevel level = lanternOverlay().minecraft().level;
        PaletteGrid filled = new PaletteGrid();
        // Both paths, filling the host's whole section and updating just that block, must report
        // the lantern's light of 15 at the host.
        filled.fillSection(level, level.getChunkAt(HOST), SectionPos.of(HOST), new PaletteGrid.BlockEntitySlot());
        assertEquals(15, filled.lightAt(HOST));
        PaletteGrid updated = new PaletteGrid();
        updated.updateBlock(level, HOST);
        assertEquals(15, updated.lightAt(HOST));
    }
}
