/*
 * Starts a Fabric client with its integrated server and puts a torch overlay on a slab. It then
 * checks three Create client paths: a schematic captured from that block previews the overlay, a
 * contraption rebuilt from its spawn data draws it, and a ray cast into the contraption returns a
 * CarriedOverlayHit. The overlay has to travel with the block in both cases, because the cutout
 * layer is only filled by the torch.
 */
package dev.zalvenex.offgrid.fabric;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.content.contraptions.ContraptionHandlerClient;
import com.simibubi.create.content.contraptions.ControlledContraptionEntity;
import com.simibubi.create.content.contraptions.gantry.GantryContraption;
import com.simibubi.create.content.contraptions.render.ContraptionMatrices;
import com.simibubi.create.content.schematics.SchematicPrinter;
import com.simibubi.create.content.schematics.client.SchematicRenderer;
import dev.zalvenex.offgrid.compat.create.CarriedOverlayHit;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.client.StandInClient;
import standin.fabric.FabricClientMain;

/** Job 20, with Create present on the client: a contraption's carried overlays are drawn and hit, a schematic's previewed. */
class CreateClientWithModsTest {
    @Test
    void carriedAndSchematicOverlaysAreDrawnAndCarriedOnesHit() {
        System.setProperty("fabric.stub.gameDir", FabricGame.newGameDir().toString());
        StandInClient client = FabricClientMain.start(FabricGame.newGameDir().resolve("world"), new PrintStream(new ByteArrayOutputStream(), true, StandardCharsets.UTF_8));
        // Each line follows a tick, as in the console helper of the other client test.
        for (String line : List.of("player use minecraft:stone_slab 3 63 3 up", "player use minecraft:torch 3 64 3 up 0.5 0.5 0.5")) {
            client.tick();
            client.handle(line);
        }
        ServerLevel server = client.server().overworld();
        ClientLevel level = client.minecraft().level;
        BlockPos pos = new BlockPos(3, 64, 3);
        // the torch draws as cutout, the blocks as solid
        StructureTemplate schematic = new StructureTemplate();
        // Captures just the one block at pos, 1 by 1 by 1, into a template.
        schematic.fillFromWorld(server, pos, new Vec3i(1, 1, 1), false, null);
        SchematicPrinter printer = new SchematicPrinter();
        // The schematic is loaded four blocks higher, so the preview is of the captured data and
        // not of the world block.
        printer.loadSchematic(level, schematic, pos.above(4));
        MultiBufferSource.BufferSource preview = new MultiBufferSource.BufferSource();
        new SchematicRenderer(printer.getBlockReader()).render(new PoseStack(), preview);
        // Batches are flushed before drawn is read, so the recorded layers are complete.
        preview.endBatch();
        assertFalse(preview.drawn(RenderType.cutout()).isEmpty());
        // the contraption as its spawn data brings it to the client
        GantryContraption assembled = new GantryContraption(), carried = new GantryContraption();
        // Assembling then removing the blocks from the world leaves the slab and its torch held by
        // the contraption alone.
        assembled.assemble(server, pos);
        assembled.removeBlocksFromWorld(server, BlockPos.ZERO);
        // writeNBT with true is the form read back here to build the client's copy.
        carried.readNBT(level, assembled.writeNBT(level.registryAccess(), true), true);
        ControlledContraptionEntity entity = ControlledContraptionEntity.create(level, carried);
        MultiBufferSource.BufferSource buffers = client.minecraft().renderBuffers().bufferSource();
        new ContraptionMatrices().setup(new PoseStack(), entity);
        // The shared buffer source is flushed after setup, and its cutout layer must then hold the
        // carried torch.
        buffers.endBatch();
        assertFalse(buffers.drawn(RenderType.cutout()).isEmpty());
        // aimed at from above, the torch is hit before the slab
        assertInstanceOf(CarriedOverlayHit.class, ContraptionHandlerClient.rayTraceContraption(new Vec3(3.5, 66, 3.5), new Vec3(3.5, 63, 3.5), entity));
    }
}
