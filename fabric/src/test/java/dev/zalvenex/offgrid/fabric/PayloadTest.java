/*
 * Builds one sample value for every packet type registered in OffgridNetwork. For each type, it
 * encodes the sample with that type's stream codec, decodes the bytes back and checks three
 * things: no bytes are left unread, the decoded payload names the same type, and re-encoding it
 * gives identical bytes. Comparing bytes rather than decoded values means payloads holding arrays,
 * such as CellSync's int[], need no value equality. The samples include null tags, a null offset,
 * empty lists, a negative coordinate and an OptionalLong, so optional and signed fields are all
 * exercised.
 */
package dev.zalvenex.offgrid.fabric;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import dev.zalvenex.offgrid.OffgridSettings;
import dev.zalvenex.offgrid.network.BreakOverlay;
import dev.zalvenex.offgrid.network.CarriedCellSync;
import dev.zalvenex.offgrid.network.CellData;
import dev.zalvenex.offgrid.network.CellSync;
import dev.zalvenex.offgrid.network.ChunkSync;
import dev.zalvenex.offgrid.network.MovingCell;
import dev.zalvenex.offgrid.network.OffgridNetwork;
import dev.zalvenex.offgrid.network.OffgridPayload;
import dev.zalvenex.offgrid.network.OpenOverlaySign;
import dev.zalvenex.offgrid.network.OverlayData;
import dev.zalvenex.offgrid.network.OverlayDestruction;
import dev.zalvenex.offgrid.network.OverlayEvent;
import dev.zalvenex.offgrid.network.PacketType;
import dev.zalvenex.offgrid.network.PickOverlay;
import dev.zalvenex.offgrid.network.SurfaceOffsetSync;
import dev.zalvenex.offgrid.network.UseCarriedOverlay;
import dev.zalvenex.offgrid.network.UseOverlay;
import dev.zalvenex.offgrid.world.AssembledCell;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.Map;
import java.util.OptionalLong;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.Bootstrap;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Job 7's wire: every packet type's stream codec reads back exactly what it wrote. */
class PayloadTest {
    @Test
    void everyPacketTypeRoundTrips() {
        // Initialises the vanilla registries so that Blocks.TORCH and the other block states below
        // exist and their codecs can resolve them outside a running game; it must come before any
        // block state is touched.
        Bootstrap.bootStrap();
        // The same tag goes into a CellData overlay and into an AssembledCell overlay, so tag
        // encoding is checked in two different codecs.
        CompoundTag tag = new CompoundTag();
        tag.putInt("power", 7);
        // The first overlay carries a tag and the second a null tag, and the cell has a non-zero
        // offset, so both the present and the absent branch of each field are written.
        CellData cell = new CellData(BlockPos.of(12L).asLong(), new Vec3(0.25, 0, 0), List.of(
                new OverlayData(3, Blocks.TORCH.defaultBlockState(), new Vec3(0, 0.5, 0), tag),
                new OverlayData(4, Blocks.LANTERN.defaultBlockState(), Vec3.ZERO, null)));
        // The null second argument and the present OptionalLong cover the assembled-cell codec's
        // nullable and optional fields.
        AssembledCell assembled = new AssembledCell(new BlockPos(1, 2, 3), null, List.of(
                new AssembledCell.AssembledOverlay(Blocks.OAK_FENCE.defaultBlockState(), new Vec3(0.5, 0, 0), tag, OptionalLong.of(40L))));
        // The negative x checks that the codecs keep the sign bits of a packed BlockPos long.
        long pos = new BlockPos(-7, 80, 33).asLong();
        // Map.ofEntries rejects duplicate keys, so each type can have only one sample here.
        Map<PacketType<?>, Object> samples = Map.ofEntries(
                Map.entry(OffgridNetwork.CHUNK, new ChunkSync(99L, List.of(cell, new CellData(pos, null, List.of())))),
                Map.entry(OffgridNetwork.CELL, new CellSync(cell, new int[] {1, 4})),
                Map.entry(OffgridNetwork.EVENT, new OverlayEvent(pos, 2, 1, -3)),
                Map.entry(OffgridNetwork.DESTRUCTION, new OverlayDestruction(17, pos, 2, 9)),
                Map.entry(OffgridNetwork.OPEN_SIGN, new OpenOverlaySign(pos, 5, false)),
                Map.entry(OffgridNetwork.SURFACE, new SurfaceOffsetSync(8, new Vec3(0.1, -0.2, 0.3))),
                Map.entry(OffgridNetwork.SETTINGS, new OffgridSettings(true, false, true, false, true, false)),
                Map.entry(OffgridNetwork.MOVING_CELL, new MovingCell(pos, assembled)),
                Map.entry(OffgridNetwork.CARRIED_CELL, new CarriedCellSync(6, pos, null)),
                Map.entry(OffgridNetwork.USE, new UseOverlay(1, InteractionHand.OFF_HAND,
                        new BlockHitResult(new Vec3(2.5, 64.25, 3.75), Direction.EAST, new BlockPos(2, 64, 3), false), 12)),
                Map.entry(OffgridNetwork.BREAK, new BreakOverlay(pos, 3, BreakOverlay.Phase.ABORT)),
                Map.entry(OffgridNetwork.USE_CARRIED, new UseCarriedOverlay(6, pos, 2)),
                Map.entry(OffgridNetwork.PICK, new PickOverlay(pos, 4, true)));
        // If a type is registered without a sample, or a sample is added for an unregistered type,
        // the two sizes differ and the test fails before any lookup can return null.
        assertEquals(OffgridNetwork.all().size(), samples.size());
        for (PacketType<?> type : OffgridNetwork.all()) roundTrip(type, samples.get(type));
    }

    @SuppressWarnings("unchecked")
    private static <T> void roundTrip(PacketType<T> type, Object sample) {
        // The unchecked cast relies on the map pairing each type with a value of that type's own
        // payload class.
        byte[] written = write(type, (T) sample);
        // Decoding uses the same built-in registry access as write, so registry-backed fields such
        // as block states resolve against the same registries they were written with.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(written), RegistryAccess.BUILT_IN);
        OffgridPayload<T> read = type.getStreamCodec().decode(buf);
        // Any leftover bytes mean the decoder reads fewer fields than the encoder writes.
        assertEquals(0, buf.readableBytes(), type.getId() + " left bytes unread");
        assertSame(type, read.packet());
        // A field that is dropped or altered while decoding shows up here as a byte difference.
        assertArrayEquals(written, write(type, read.value()), type.getId() + " changed on the way");
    }

    private static <T> byte[] write(PacketType<T> type, T value) {
        // Unpooled.buffer grows as the codec writes, and ByteBufUtil.getBytes copies the bytes
        // from the reader index to the writer index.
        ByteBuf bytes = Unpooled.buffer();
        // wrap turns the raw value into the OffgridPayload that the codec encodes.
        type.getStreamCodec().encode(new RegistryFriendlyByteBuf(bytes, RegistryAccess.BUILT_IN), type.wrap(value));
        return ByteBufUtil.getBytes(bytes);
    }
}
