package dev.zalvenex.offgrid.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;

import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.zalvenex.offgrid.network.OffgridNetwork;
import dev.zalvenex.offgrid.network.OverlayDestruction;
import dev.zalvenex.offgrid.slab.MixedSlabs;
import dev.zalvenex.offgrid.world.Cells;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.junit.jupiter.api.Test;

import standin.client.StandInClient;
import standin.fabric.FabricClientMain;

/** Job 20, with Sable present on the client: blocks assembled into a sub-level are aimed at and cracked where its pose shows them. */
class SableClientWithModsTest {
    @Test
    void aSubLevelsOverlaysAreAimedAtAndCrackedWhereItsPoseShowsThem() {
        System.setProperty("fabric.stub.gameDir", FabricGame.newGameDir().toString());
        StandInClient client = FabricClientMain.start(FabricGame.newGameDir().resolve("world"), new PrintStream(new ByteArrayOutputStream(), true, StandardCharsets.UTF_8));
        for (String line : List.of("player use minecraft:stone_slab 5 63 3 up", "player use minecraft:lantern 5 64 3 up 0.5 0.5 0.5",
                "player use minecraft:oak_slab 3 63 3 up", "player use minecraft:stone_slab 3 64 3 up 0.5 0.5 0.5")) {
            client.tick();
            client.handle(line);
        }
        ServerLevel server = client.server().overworld();
        BlockPos plot = new BlockPos(3, 110, -20);
        SubLevelAssemblyHelper.assembleBlocks(server, new SubLevelAssemblyHelper.AssemblyTransform(server, new BlockPos(3, 64, 3), plot, Rotation.CLOCKWISE_90),
                List.of(new BlockPos(3, 64, 3), new BlockPos(5, 64, 3)));
        client.tick();
        // the player still looks down on where the mixed slab stood, which its pose keeps: the outline is the top half's
        ClientLevel level = client.minecraft().level;
        assertEquals(MixedSlabs.halfShape(Direction.Axis.Y, true).bounds(),
                level.getBlockState(plot).getShape(level, plot, CollisionContext.of(client.minecraft().player)).bounds());
        // another player's cracks on the lantern, turned with the sub-level into a plot out of their range, are in range
        // of where it stood and drawn there, on the slab's top
        BlockPos lantern = plot.offset(0, 0, 2);
        OffgridNetwork.sendToPlayer(client.server().getPlayer(), OffgridNetwork.DESTRUCTION,
                new OverlayDestruction(-2, lantern.asLong(), Cells.overlays(server, lantern).get(0).getId(), 5));
        client.tick();
        client.frame();
        Vec3 eye = client.minecraft().player.getEyePosition();
        List<BufferBuilder.Vertex> cracks = client.minecraft().renderBuffers().crumblingBufferSource().drawn(ModelBakery.DESTROY_TYPES.get(5));
        assertFalse(cracks.isEmpty());
        for (BufferBuilder.Vertex vertex : cracks) {
            assertTrue(new AABB(5, 64.5, 3, 6, 65.5, 4).inflate(0.01).contains(eye.add(vertex.x, vertex.y, vertex.z)), vertex.toString());
        }
    }
}
