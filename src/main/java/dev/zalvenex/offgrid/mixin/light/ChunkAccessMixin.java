/*
 * Adds overlay cells to the callback that lists a chunk's light sources, after the original
 * listing has finished. Each cell with light above zero is reported at its unpacked position as
 * the default state of Blocks.LIGHT with its LightBlock.LEVEL property set to the
 * cell's light.
 */
package dev.zalvenex.offgrid.mixin.light;

import dev.zalvenex.offgrid.platform.Services;
import dev.zalvenex.offgrid.world.OffgridChunk;

import java.util.function.BiConsumer;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.block.LightBlock;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Reports emitting overlay cells as light blocks to the light source scan. */
@Mixin(ChunkAccess.class)
public abstract class ChunkAccessMixin {

    @Inject(method = "findBlockLightSources", at = @At("TAIL"))
    private void offgrid$overlayLightSources(BiConsumer<BlockPos, BlockState> output, CallbackInfo ci) {
        // Only LevelChunk instances are looked up for offgrid chunk data; any other chunk type
        // keeps the original listing alone.
        if (!((Object) this instanceof LevelChunk chunk)) return;
        OffgridChunk data = Services.PLATFORM.getChunkData(chunk);
        if (data == null) return;
        // Cell keys are packed block positions, which BlockPos.of unpacks; cells with
        // light 0 add no source.
        for (var entry : data.getCells().long2ObjectEntrySet()) {
            int light = entry.getValue().light();
            if (light > 0) {
                output.accept(BlockPos.of(entry.getLongKey()),
                        Blocks.LIGHT.defaultBlockState().setValue(LightBlock.LEVEL, light));
            }
        }
    }
}
