package dev.zalvenex.offgrid.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.blaze3d.vertex.BufferBuilder;

import dev.zalvenex.offgrid.world.Overlay;
import dev.zalvenex.offgrid.world.OverlayContext;
import dev.zalvenex.offgrid.world.Overlays;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import snownee.snow.Hooks;
import standin.client.StandInClient;
import standin.neoforge.NeoForgeClientMain;

/** Job 20 on the NeoForge client, with Snow Real Magic present: a fence overlay under snow is drawn through its render hook. */
class SnowRealMagicClientWithModsTest {
    @Test
    void aFenceOverlayUnderSnowIsDrawnAsTheFenceItKeeps() {
        System.setProperty("fml.stub.gameDir", NeoForgeGame.newGameDir().toString());
        StandInClient client = NeoForgeClientMain.start(NeoForgeGame.newGameDir().resolve("world"), new PrintStream(new ByteArrayOutputStream(), true, StandardCharsets.UTF_8));
        client.tick();
        client.handle("player use minecraft:stone_slab 3 63 3 up");
        ServerLevel level = client.server().overworld();
        BlockPos host = new BlockPos(3, 64, 3);
        // a fence standing on the slab
        Overlay fence = Overlays.add(level, host, Blocks.OAK_FENCE.defaultBlockState(), new Vec3(0, 0.5, 0), null);
        // snow settles on the fence overlay, as Snow Real Magic lets it
        OverlayContext.run(level, host, fence, () -> Hooks.convert(level, host, fence.getState(), 2, 3));
        client.tick();
        client.handle("frame");
        List<BufferBuilder.Vertex> drawn = client.minecraft().levelRenderer.getCompiledSections().stream()
                .flatMap(section -> section.renderedLayers.values().stream()).flatMap(List::stream)
                .filter(vertex -> host.equals(vertex.blockPos) && vertex.block.is(Blocks.OAK_FENCE)).toList();
        // the fence it keeps, standing on the slab and raised by one layer of snow, as Snow Real Magic's hook draws it
        assertEquals(0.625F, drawn.stream().map(vertex -> vertex.y).min(Float::compare).orElse(Float.NaN), 1.0E-6F);
    }
}
