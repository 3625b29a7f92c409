// Stand-in for Create's SchematicRenderer: draws the blocks of a schematic, as placed in its world, about its anchor.
package com.simibubi.create.content.schematics.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.content.schematics.SchematicLevel;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public class SchematicRenderer {
    private final SchematicLevel schematic;
    private final BlockPos anchor;

    public SchematicRenderer(SchematicLevel world) {
        this.schematic = world;
        this.anchor = world.anchor;
    }

    public void render(PoseStack ms, MultiBufferSource buffers) {
        BoundingBox bounds = this.schematic.bounds;
        for (BlockPos pos : BlockPos.betweenClosed(bounds.minX(), bounds.minY(), bounds.minZ(), bounds.maxX(), bounds.maxY(), bounds.maxZ())) {
            BlockState state = this.schematic.getBlockState(pos);
            if (state.isAir()) continue;
            ms.pushPose();
            ms.translate(pos.getX() - this.anchor.getX(), pos.getY() - this.anchor.getY(), pos.getZ() - this.anchor.getZ());
            // This stub redraws every block into the solid layer on each call; Create's renderer
            // caches its built buffers, one per render layer.
            Minecraft.getInstance().getBlockRenderer().renderBatched(state, pos, this.schematic, ms, buffers.getBuffer(RenderType.solid()), false, this.schematic.getRandom());
            ms.popPose();
        }
    }
}
