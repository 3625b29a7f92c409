/*
 * Uses console player actions on fresh games to check where hanging entities end up on slab tops,
 * overlay tops and floors. The first test follows one frame from placement, through the
 * surface-offset packet sent to the player, and through a save-and-load round trip. The second
 * puts two slab overlays on one host and checks which top the frame picks. The third checks only a
 * painting's position and facing.
 */
package dev.zalvenex.offgrid.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zalvenex.offgrid.network.OffgridPayload;
import dev.zalvenex.offgrid.network.SurfaceOffsetSync;
import dev.zalvenex.offgrid.world.Overlays;
import dev.zalvenex.offgrid.world.SurfaceMounted;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Jobs 12 and 13: frames mount on the surfaces they are used on; paintings hang on floors. */
class HangingEntitiesTest {
    @Test
    void anItemFrameUsedOnASlabsTopMountsAtItsSurfaceIsSentAndIsSavedWithIt() {
        FabricGame game = FabricGame.start();
        List<String> printed = game.console("player use minecraft:stone_slab 3 63 0 up", "player use minecraft:item_frame 3 64 0 up 0.5 0.5 0.5");
        // Only the last printed line is checked; it is the frame's spawn report with its position,
        // facing and surface offset tag.
        assertEquals("+ minecraft:item_frame at 3.5, 64.53125, 0.5 facing up offgrid:surface_offset [0.0d,-0.5d,0.0d]", printed.get(printed.size() - 1));

        // The frame is looked up in the block space at 3,64,0, and get(0) takes the first item
        // frame found there.
        Entity frame = game.server.overworld().getEntities(null, new AABB(3, 64, 0, 4, 65, 1), ItemFrame.class::isInstance).get(0);
        // Every custom payload sent to the player is unwrapped, and the first SurfaceOffsetSync is
        // taken; orElseThrow fails the test if none was sent.
        SurfaceOffsetSync sent = game.server.getPlayer().connection.getConnection().getSent().stream()
                .filter(ClientboundCustomPayloadPacket.class::isInstance)
                .map(packet -> ((OffgridPayload<?>) ((ClientboundCustomPayloadPacket) packet).payload()).value())
                .filter(SurfaceOffsetSync.class::isInstance).map(SurfaceOffsetSync.class::cast).findFirst().orElseThrow();
        assertEquals(new SurfaceOffsetSync(frame.getId(), new Vec3(0, -0.5, 0)), sent);

        // A new frame loaded from the first one's saved tag must get back the offset and the same
        // bounding box. This shows the offset is saved and is applied to the box on load.
        ItemFrame loaded = new ItemFrame(EntityType.ITEM_FRAME, game.server.overworld());
        loaded.load(frame.saveWithoutId(new CompoundTag()));
        assertEquals(new Vec3(0, -0.5, 0), ((SurfaceMounted) loaded).offgrid$getSurfaceOffset());
        assertEquals(frame.getBoundingBox(), loaded.getBoundingBox());
    }

    @Test
    void anItemFrameOnASlabOverlaysTopCentresOnThatTopAndNotOnTheGapToARaisedSlabBesideIt() {
        FabricGame game = FabricGame.start();
        BlockPos host = new BlockPos(6, 64, 0);
        // Shifted 0.5 north, the first slab overlay spans z -0.5 to 0.5. The second is raised half
        // a block and shifted 0.625 south, spanning z 0.625 to 1.625. The hit at z 0.25 lies on
        // the first, so the frame centres at z 0.0 with a z offset of -0.5, not on the gap between
        // the two slabs.
        Overlays.add(game.server.overworld(), host, Blocks.STONE_SLAB.defaultBlockState(), new Vec3(0, 0, -0.5), null);
        Overlays.add(game.server.overworld(), host, Blocks.STONE_SLAB.defaultBlockState(), new Vec3(0, 0.5, 0.625), null);
        List<String> printed = game.console("player use minecraft:item_frame 6 64 0 up 0.5 0.5 0.25");
        assertEquals("+ minecraft:item_frame at 6.5, 64.53125, 0.0 facing up offgrid:surface_offset [0.0d,-0.5d,-0.5d]", printed.get(printed.size() - 1));
    }

    @Test
    void aPaintingUsedOnAFloorHangsFlatThere() {
        // Only the start of the line is compared, so position and facing are fixed while any
        // trailing tags are left free.
        List<String> printed = FabricGame.start().console("player use minecraft:painting 0 63 0 up");
        assertTrue(printed.get(printed.size() - 1).startsWith("+ minecraft:painting at 0.5, 64.03125, 0.5 facing up"), String.join("\n", printed));
    }
}
