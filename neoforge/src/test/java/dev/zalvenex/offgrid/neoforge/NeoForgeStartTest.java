/*
 * Checks the NeoForge server start and its loader-specific paths. One test feeds commands through
 * System.in to the real main method and reads System.out. The others start a game, change the
 * overworld directly or through console commands, and check saved chunk files, payload handling
 * and the breaking of one slab half. The chunk test stops its server and reads the files before
 * starting a second game over the same folder.
 */
package dev.zalvenex.offgrid.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zalvenex.offgrid.OffgridSettings;
import dev.zalvenex.offgrid.network.OffgridNetwork;
import dev.zalvenex.offgrid.network.OffgridPayload;
import dev.zalvenex.offgrid.network.UseOverlay;
import dev.zalvenex.offgrid.world.Cells;
import dev.zalvenex.offgrid.world.Overlay;
import dev.zalvenex.offgrid.world.Overlays;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.junit.jupiter.api.Test;

import standin.neoforge.NeoForgeServerMain;

/** Job 2, and the NeoForge paths that differ from Fabric's: attachment saving, payload handlers, per-half breaking. */
class NeoForgeStartTest {
    @Test
    void theStartRegistersTheModAndRunsTheConsole() throws Exception {
        Path gameDir = NeoForgeGame.newGameDir();
        System.setProperty("fml.stub.gameDir", gameDir.toString());
        // The real streams are kept here and put back in finally, so later tests print and read
        // normally even if main throws.
        InputStream stdin = System.in;
        PrintStream stdout = System.out;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            System.setIn(new ByteArrayInputStream("player join\noffgrid inspect 0 64 0\n".getBytes(StandardCharsets.UTF_8)));
            System.setOut(new PrintStream(output, true, StandardCharsets.UTF_8));
            // When main returns, the output holds what the two queued lines printed: a player
            // joining, then an inspect of a spot with no cell.
            NeoForgeServerMain.main(new String[] {gameDir.resolve("world").toString()});
        } finally {
            System.setIn(stdin);
            System.setOut(stdout);
        }
        String printed = output.toString(StandardCharsets.UTF_8);
        // The two messages must appear back to back, in the order the lines were queued.
        assertTrue(printed.contains("Player joined the game\nNo off-grid cell at 0, 64, 0"), printed);
        assertNotNull(BuiltInRegistries.BLOCK.get(ResourceLocation.parse("offgrid:mixed_slab")));
        assertNotNull(NeoForgeRegistries.ATTACHMENT_TYPES.get(ResourceLocation.parse("offgrid:chunk")));
    }

    @Test
    void cellsAreSavedWithTheirChunkOnlyWhileTheChunkHasSome() throws Exception {
        NeoForgeGame game = NeoForgeGame.start();
        ServerLevel level = game.server.overworld();
        BlockPos kept = new BlockPos(3, 64, 3);
        // x 20 lies in chunk x 1 (20 >> 4 = 1), while x 3 lies in chunk x 0, so each host has a
        // chunk of its own.
        BlockPos cleared = new BlockPos(20, 64, 3);
        for (BlockPos host : List.of(kept, cleared)) {
            level.setBlockAndUpdate(host, Blocks.STONE_SLAB.defaultBlockState());
            // Each lantern sits half a block up, on its slab's top.
            Overlays.add(level, host, Blocks.LANTERN.defaultBlockState(), new Vec3(0, 0.5, 0), null);
        }
        // This removes the only cell in chunk 1, so that chunk should be saved with no attachments
        // entry at all.
        game.console("offgrid clear 20 64 3");
        // Stopping writes the chunks to disk before their files are read below.
        game.server.stop();

        // The files are named by chunk x and z: the hosts' z of 3 gives chunk z 0, so c.0.0 holds
        // the kept host and c.1.0 the cleared one.
        CompoundTag keptChunk = NbtIo.readCompressed(game.gameDir.resolve("world/chunks/c.0.0.nbt"), NbtAccounter.unlimitedHeap());
        CompoundTag clearedChunk = NbtIo.readCompressed(game.gameDir.resolve("world/chunks/c.1.0.nbt"), NbtAccounter.unlimitedHeap());
        assertTrue(keptChunk.getCompound("neoforge:attachments").contains("offgrid:chunk"));
        assertFalse(clearedChunk.contains("neoforge:attachments"));
        assertEquals(List.of(Blocks.LANTERN.defaultBlockState()),
                Cells.overlays(NeoForgeGame.start(game.gameDir).server.overworld(), kept).stream().map(Overlay::getState).toList());
    }

    @Test
    void payloadsReachTheirRegisteredHandlers() {
        NeoForgeGame game = NeoForgeGame.start();
        ServerLevel level = game.server.overworld();
        BlockPos host = new BlockPos(5, 64, 5);
        level.setBlockAndUpdate(host, Blocks.STONE_SLAB.defaultBlockState());
        Overlay lever = Overlays.add(level, host, Blocks.LEVER.defaultBlockState().setValue(LeverBlock.FACE, AttachFace.FLOOR), new Vec3(0, 0.5, 0), null);
        ServerPlayer player = game.server.join("Player");
        player.setPos(5.5, 65, 3.5);
        // The payload is handled as if this player had sent it; the hit at y 64.6 lies just above
        // the slab top at 64.5, where the floor lever stands.
        game.server.handleCustomPayload(player, new OffgridPayload<>(OffgridNetwork.USE,
                new UseOverlay(lever.getId(), InteractionHand.MAIN_HAND, new BlockHitResult(new Vec3(5.5, 64.6, 5.5), Direction.UP, host, false), 1)));
        // Using the lever overlay must power it, and the player's connection must also have been
        // sent a payload carrying the settings.
        assertTrue(Cells.find(level, host, lever.getId()).getState().getValue(LeverBlock.POWERED));
        assertTrue(player.connection.getConnection().getSent().stream()
                .anyMatch(packet -> packet instanceof ClientboundCustomPayloadPacket custom
                        && custom.payload() instanceof OffgridPayload<?> payload && payload.value() instanceof OffgridSettings));
    }

    @Test
    void breakingTheAimedHalfLeavesTheOtherThroughTheBlocksOwnDestroyHook() {
        NeoForgeGame game = NeoForgeGame.start();
        // The oak slab fills the bottom half of 8,64,8 and the stone slab the top half, and the
        // break aims at y 0.25, which lies in the bottom half.
        List<String> printed = game.console("player use minecraft:oak_slab 8 63 8 up", "player use minecraft:stone_slab 8 64 8 up 0.5 0.5 0.5",
                "player break 8 64 8 north 0.5 0.25 0.0");
        // Only the stone half remains, as a top slab, and the last printed line is the oak slab
        // dropped at the block's centre.
        assertEquals(Blocks.STONE_SLAB.defaultBlockState().setValue(SlabBlock.TYPE, SlabType.TOP), game.server.overworld().getBlockState(new BlockPos(8, 64, 8)));
        assertEquals("+ item 1 minecraft:oak_slab at 8.5, 64.5, 8.5", printed.get(printed.size() - 1));
    }
}
