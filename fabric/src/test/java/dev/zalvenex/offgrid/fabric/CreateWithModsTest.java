/*
 * Checks Create integration on a server. Contraptions lift cells with their blocks and land them
 * after a save. A carried lever is used through the USE_CARRIED packet and answered with a
 * CARRIED_CELL sync. Carried and standing overlays count in collision, a drill removes and drops
 * overlays, and a schematicannon prints offsets and overlays. The shared setup is assembled, which
 * builds a gantry contraption at a position and removes its blocks from the level, so any overlays
 * leave the level along with them.
 */
package dev.zalvenex.offgrid.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.content.contraptions.ContraptionCollider;
import com.simibubi.create.content.contraptions.ControlledContraptionEntity;
import com.simibubi.create.content.contraptions.StructureTransform;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;
import com.simibubi.create.content.contraptions.gantry.GantryContraption;
import com.simibubi.create.content.kinetics.base.BlockBreakingMovementBehaviour;
import com.simibubi.create.content.schematics.cannon.LaunchedItem;
import com.simibubi.create.content.schematics.cannon.MaterialChecklist;
import com.simibubi.create.content.schematics.cannon.SchematicannonBlockEntity;
import dev.zalvenex.offgrid.network.CarriedCellSync;
import dev.zalvenex.offgrid.network.OffgridNetwork;
import dev.zalvenex.offgrid.network.OffgridPayload;
import dev.zalvenex.offgrid.network.UseCarriedOverlay;
import dev.zalvenex.offgrid.world.Cells;
import dev.zalvenex.offgrid.world.Overlay;
import dev.zalvenex.offgrid.world.Overlays;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Job 20, with Create present: contraptions carry cells (USE_CARRIED, CARRIED_CELL); its collider, drills and schematicannon handle overlays. */
class CreateWithModsTest {
    private static List<BlockState> overlays(ServerLevel level, BlockPos host) {
        // Maps a cell's overlays to their block states, in stored order.
        return Cells.overlays(level, host).stream().map(Overlay::getState).toList();
    }

    private static GantryContraption assembled(ServerLevel level, BlockPos pos) {
        GantryContraption contraption = new GantryContraption();
        // Assembly must succeed, so a setup failure shows up here rather than in a later check.
        assertTrue(contraption.assemble(level, pos));
        contraption.removeBlocksFromWorld(level, BlockPos.ZERO);
        return contraption;
    }

    @Test
    void aContraptionCarriesItsCellsThroughASaveAndLandsThem() {
        FabricGame game = FabricGame.start();
        game.console("player use minecraft:stone_slab 3 63 3 up", "player use minecraft:torch 3 64 3 up 0.5 0.5 0.5");
        ServerLevel level = game.server.overworld();
        BlockPos from = new BlockPos(3, 64, 3);
        GantryContraption contraption = assembled(level, from);
        // After assembly the cell at from is empty, so the overlay travelled with the contraption.
        assertEquals(List.of(), overlays(level, from));
        GantryContraption loaded = new GantryContraption();
        // The contraption passes through writeNBT and readNBT with false before it is placed
        // again.
        loaded.readNBT(level, contraption.writeNBT(level.registryAccess(), false), false);
        BlockPos to = new BlockPos(-10, 64, 5);
        // The contraption lands at another position, turned a quarter clockwise. A bottom slab and
        // a floor torch look the same after the turn, so default states are compared.
        loaded.addBlocksToWorld(level, new StructureTransform(to, Rotation.CLOCKWISE_90));
        assertEquals(Blocks.STONE_SLAB.defaultBlockState(), level.getBlockState(to));
        assertEquals(List.of(Blocks.TORCH.defaultBlockState()), overlays(level, to));
    }

    @Test
    void aCarriedLeverIsUsedThroughItsPacketAndItsNewCellSent() {
        FabricGame game = FabricGame.start();
        ServerLevel level = game.server.overworld();
        BlockPos host = new BlockPos(2, 64, 2);
        level.setBlockAndUpdate(host, Blocks.STONE_SLAB.defaultBlockState());
        // The lever is placed on the floor and raised 0.5, onto the slab's top.
        Overlays.add(level, host, Blocks.LEVER.defaultBlockState().setValue(LeverBlock.FACE, AttachFace.FLOOR), new Vec3(0, 0.5, 0), null);
        ControlledContraptionEntity entity = ControlledContraptionEntity.create(level, assembled(level, host));
        level.addFreshEntity(entity);
        ServerPlayer player = game.server.join("Player");
        player.setPos(2.5, 64, 4.5);
        player.connection.handleCustomPayload(new ServerboundCustomPayloadPacket(
                OffgridNetwork.USE_CARRIED.wrap(new UseCarriedOverlay(entity.getId(), BlockPos.ZERO.asLong(), 0))));
        // Exactly one CarriedCellSync for this entity must be among the packets sent to the
        // player.
        assertEquals(1, player.connection.getConnection().getSent().stream().filter(packet -> packet instanceof ClientboundCustomPayloadPacket custom
                && custom.payload() instanceof OffgridPayload<?> payload && payload.value() instanceof CarriedCellSync sync && sync.entity() == entity.getId()).count());
        entity.disassemble();
        // Disassembling puts the cell back in the level, and the powered lever there shows that
        // the use changed the carried copy.
        assertTrue(Cells.overlays(level, host).get(0).getState().getValue(LeverBlock.POWERED));
    }

    @Test
    void aSolidOverlayAddsToACarriersShapesAndStopsAContraption() {
        FabricGame game = FabricGame.start();
        ServerLevel level = game.server.overworld();
        BlockPos host = new BlockPos(8, 64, 8);
        level.setBlockAndUpdate(host, Blocks.STONE_SLAB.defaultBlockState());
        Overlays.add(level, host, Blocks.LANTERN.defaultBlockState(), new Vec3(0, 0.5, 0), null);
        GantryContraption contraption = assembled(level, host);
        List<Double> bottoms = new ArrayList<>();
        // The callback gets each box's corners, and only its bottom y is kept.
        ContraptionCollider.getPotentiallyCollidedShapes(level, contraption, new AABB(BlockPos.ZERO), (x0, y0, z0, x1, y1, z1) -> bottoms.add(y0));
        // the slab's box starts at 0, the carried lantern's on the slab
        assertTrue(bottoms.contains(0.5), bottoms.toString());
        BlockPos ahead = host.east();
        // With nothing east of the host, moving east does not collide.
        assertFalse(ContraptionCollider.isCollidingWithWorld(level, contraption, ahead, Direction.EAST));
        // This lantern has no host block, only a cell, so a bare overlay alone must be enough to
        // block the move.
        Overlays.add(level, ahead, Blocks.LANTERN.defaultBlockState(), Vec3.ZERO, null);
        assertTrue(ContraptionCollider.isCollidingWithWorld(level, contraption, ahead, Direction.EAST));
    }

    @Test
    void aDrillTakesTheOverlaysOfTheCellsItComesTo() {
        FabricGame game = FabricGame.start();
        // The stone at -1 64 8 is the block the drilling contraption is assembled from below.
        game.console("player use minecraft:stone_slab 3 63 3 up", "player use minecraft:torch 3 64 3 up 0.5 0.5 0.5", "player use minecraft:stone -1 63 8 up");
        ServerLevel level = game.server.overworld();
        BlockPos lone = new BlockPos(5, 64, 0);
        // This position gets an overlay with no host block placed.
        Overlays.add(level, lone, Blocks.LANTERN.defaultBlockState(), Vec3.ZERO, null);
        GantryContraption drill = assembled(level, new BlockPos(-1, 64, 8));
        // The movement context belongs to the contraption's origin block, at local BlockPos.ZERO.
        MovementContext context = new MovementContext(level, drill.getBlocks().get(BlockPos.ZERO), drill);
        BlockBreakingMovementBehaviour breaker = new BlockBreakingMovementBehaviour();
        breaker.visitNewPosition(context, lone);
        BlockPos slab = new BlockPos(3, 64, 3);
        breaker.visitNewPosition(context, slab);
        // A fixed budget of 100 ticks; if breaking both positions takes longer, the checks below
        // fail.
        for (int i = 0; i < 100; i++) breaker.tick(context);
        assertEquals(List.of(), overlays(level, lone));
        assertEquals(List.of(), overlays(level, slab));
        // what they dropped came out at the drill
        List<Object> dropped = level.getEntities(null, new AABB(context.position, context.position).inflate(1.0), entity -> true).stream()
                .map(entity -> entity instanceof ItemEntity item ? item.getItem().getItem() : entity).toList();
        assertTrue(dropped.containsAll(List.of(Blocks.LANTERN.asItem(), Blocks.TORCH.asItem())), dropped.toString());
    }

    @Test
    void aSchematicannonPrintsBlocksWithTheirOffsetsThenOverlays() {
        FabricGame game = FabricGame.start();
        // The first torch goes on top of the stairs at hit z 0.8 and becomes an offset block at 10
        // 65 10. The second becomes an overlay on the slab at 11 64 10.
        game.console("player use minecraft:oak_stairs 10 63 10 up", "player use minecraft:torch 10 64 10 up 0.5 1.0 0.8",
                "player use minecraft:stone_slab 11 63 10 up", "player use minecraft:torch 11 64 10 up 0.5 0.5 0.5");
        ServerLevel level = game.server.overworld();
        StructureTemplate schematic = new StructureTemplate();
        // The 2 by 2 by 1 region from 10 64 10 covers x 10 and 11, and y 64 and 65.
        schematic.fillFromWorld(level, new BlockPos(10, 64, 10), new Vec3i(2, 2, 1), false, null);
        SchematicannonBlockEntity cannon = new SchematicannonBlockEntity(new BlockPos(0, 64, -6), Blocks.STONE.defaultBlockState());
        cannon.setLevel(level);
        BlockPos anchor = new BlockPos(-6, 64, 6);
        cannon.printer.loadSchematic(level, schematic, anchor);
        // The region holds three blocks, the stairs, the offset torch and the slab, plus one
        // overlay torch, so four requirements means the overlay is counted.
        assertEquals(4, cannon.printer.markAllBlockRequirements(new MaterialChecklist(), level));
        // Runs at most 200 ticks, stopping once the printer has unloaded.
        for (int i = 0; i < 200 && cannon.printer.isLoaded(); i++) {
            cannon.tick();
            // saved and loaded while in flight
            cannon.flyingBlocks.replaceAll(item -> LaunchedItem.fromNBT(item.serializeNBT(level.registryAccess()), level.registryAccess()));
        }
        // Twenty more ticks let items still in flight land.
        for (int i = 0; i < 20; i++) cannon.tick();
        // anchor.above() is where the offset torch from 10 65 10 lands.
        assertEquals(new Vec3(0, 0, 0.25), Cells.get(level, anchor.above()).offset());
        assertEquals(List.of(Blocks.TORCH.defaultBlockState()), overlays(level, anchor.east()));
        // Four placements means the overlay counts as a placed block too.
        assertEquals(4, cannon.blocksPlaced);
    }
}
