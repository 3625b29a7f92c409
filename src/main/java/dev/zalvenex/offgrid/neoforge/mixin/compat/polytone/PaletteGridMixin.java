/*
 * Makes the PaletteGrid voxel palette pick up overlay light by wrapping three calls. Inside
 * fillSection the hasOnlyAir wrap records whether the section has overlay cells, and the per-block
 * getBlockState wrap reads that flag, so the two share state and depend on that order. updateBlock
 * passes its one position through PolytoneOverlayLights.brightest without consulting the flag.
 */
package dev.zalvenex.offgrid.neoforge.mixin.compat.polytone;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import dev.zalvenex.offgrid.neoforge.compat.polytone.PolytoneOverlayLights;
import dev.zalvenex.offgrid.platform.condition.IfModPresent;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunkSection;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@IfModPresent("polytone")
@Pseudo
@Mixin(targets = "net.mehvahdjukaar.polytone.content.shaders.voxel.PaletteGrid", remap = false)
public abstract class PaletteGridMixin {

    /**
     * The full descriptor picks the fillSection overload taking a level, chunk, section position
     * and block entity slot.
     */
    @Unique private static final String FILL_SECTION = "fillSection(Lnet/minecraft/client/multiplayer/ClientLevel;Lnet/minecraft/world/level/chunk/LevelChunk;Lnet/minecraft/core/SectionPos;Lnet/mehvahdjukaar/polytone/content/shaders/voxel/PaletteGrid$BlockEntitySlot;)V";

    /** Whether the section currently being filled contains any overlay cells. */
    @Unique private boolean offgrid$sectionHasCells;

    /** Keep all-air sections that contain overlay cells within Polytone's loop. */
    @WrapOperation(method = FILL_SECTION,
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/chunk/LevelChunkSection;hasOnlyAir()Z"))
    private boolean offgrid$keepOverlaySections(LevelChunkSection section, Operation<Boolean> original,
                                                @Local(argsOnly = true) ClientLevel level,
                                                @Local(argsOnly = true) SectionPos pos) {
        // The lookup runs on every call, including sections with blocks, so the flag is fresh
        // before any getBlockState below.
        offgrid$sectionHasCells = PolytoneOverlayLights.hasCells(level, pos);
        // A section is skipped only if it is all air and has no cells; all air with cells gives
        // true && false, so the loop still fills it.
        return original.call(section) && !offgrid$sectionHasCells;
    }

    /** Brighten each section block by any overlay at its position. */
    @WrapOperation(method = FILL_SECTION,
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/chunk/LevelChunkSection;getBlockState(III)Lnet/minecraft/world/level/block/state/BlockState;"))
    private BlockState offgrid$overlayInSection(LevelChunkSection section, int x, int y, int z,
                                                Operation<BlockState> original,
                                                @Local(argsOnly = true) ClientLevel level,
                                                @Local(argsOnly = true) SectionPos pos) {
        BlockState state = original.call(section, x, y, z);
        // Without cells the state is returned unchanged, sparing the per-block overlay lookup.
        if (!offgrid$sectionHasCells) return state;
        // Local x, y, z are offsets inside the section, so adding its minimum corner gives world
        // coordinates; local x 3 in a section whose minBlockX is -32 becomes -29.
        return PolytoneOverlayLights.brightest(level, pos.minBlockX() + x, pos.minBlockY() + y, pos.minBlockZ() + z, state);
    }

    /** Brighten a single Polytone block update by any overlay at that position. */
    @WrapOperation(method = "updateBlock",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;getBlockState(Lnet/minecraft/core/BlockPos;)Lnet/minecraft/world/level/block/state/BlockState;"))
    private BlockState offgrid$overlayAtBlock(Level level, BlockPos pos, Operation<BlockState> original) {
        // No section flag gates this path, so every single-block update goes through brightest.
        return PolytoneOverlayLights.brightest(level, pos.getX(), pos.getY(), pos.getZ(), original.call(level, pos));
    }
}
