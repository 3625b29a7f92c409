// Stand-in for Create's ContraptionHandlerClient: a client's right click traced into contraptions and handed on.
package com.simibubi.create.content.contraptions;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public final class ContraptionHandlerClient {
    private static final double REACH = 5.0;

    private ContraptionHandlerClient() {
    }

    /** Whether a contraption's block the player aims at took the click. */
    public static boolean rightClickingOnContraptionsGetsHandledLocally(InteractionHand hand) {
        Minecraft minecraft = Minecraft.getInstance();
        Player player = minecraft.player;
        if (player == null || minecraft.level == null) return false;
        Vec3 origin = player.getEyePosition();
        Vec3 target = origin.add(player.getViewVector(1.0F).scale(REACH));
        // Looks through every entity in the client's level, where Create looks only at contraption
        // entities near the ray; the first contraption hit ends the search, even if another
        // contraption's block is nearer.
        for (Entity entity : minecraft.level.getAllEntities()) {
            if (!(entity instanceof AbstractContraptionEntity contraptionEntity)) continue;
            BlockHitResult hit = rayTraceContraption(origin, target, contraptionEntity);
            if (hit == null) continue;
            BlockPos pos = hit.getBlockPos();
            Direction face = hit.getDirection();
            if (handleSpecialInteractions(contraptionEntity, player, pos, face, hand)) return true;
            // Changes the client's copy of the contraption directly, where Create sends the click
            // to the server in a packet.
            contraptionEntity.handlePlayerInteraction(player, pos, face, hand);
            return true;
        }
        return false;
    }

    /** The nearest of the contraption's blocks the ray meets, in the contraption's space. */
    @Nullable
    public static BlockHitResult rayTraceContraption(Vec3 origin, Vec3 target, AbstractContraptionEntity contraptionEntity) {
        Vec3 from = contraptionEntity.toLocalVector(origin, 1.0F);
        Vec3 to = contraptionEntity.toLocalVector(target, 1.0F);
        BlockHitResult nearest = null;
        for (Map.Entry<BlockPos, StructureBlockInfo> entry : contraptionEntity.getContraption().getBlocks().entrySet()) {
            VoxelShape shape = entry.getValue().state().getShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO, CollisionContext.empty());
            BlockHitResult hit = shape.isEmpty() ? null : shape.clip(from, to, entry.getKey());
            if (hit != null && (nearest == null || hit.getLocation().distanceToSqr(from) < nearest.getLocation().distanceToSqr(from))) nearest = hit;
        }
        return nearest;
    }

    /** Create's own blocks that take a click themselves, such as seats; the stand-in has none. */
    public static boolean handleSpecialInteractions(AbstractContraptionEntity contraptionEntity, Player player, BlockPos localPos, Direction side, InteractionHand interactionHand) {
        return false;
    }
}
