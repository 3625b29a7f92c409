/*
 * Lets overlay cells act as light sources by raising the emission value the engine computes for a
 * packed block position. The engine is cast to LightEngineAccessor to reach its chunk source,
 * whose level supplies the OffgridIndex, and to reach its section storage, which is cast to
 * LayerLightSectionStorageAccessor to ask whether light is on in the position's section.
 */
package dev.zalvenex.offgrid.mixin.light;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.zalvenex.offgrid.world.Cell;
import dev.zalvenex.offgrid.world.OffgridIndex;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.lighting.BlockLightEngine;
import net.minecraft.world.level.lighting.LightEngine;
import net.minecraft.core.SectionPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Raises block light emission to the light of an overlay cell at the same position. */
@Mixin(BlockLightEngine.class)
public abstract class BlockLightEngineMixin {

    @ModifyReturnValue(method = "getEmission", at = @At("RETURN"))
    private int offgrid$overlayEmission(int original, long packedPos, BlockState state) {
        // A value of MAX_LEVEL or more cannot be raised, so the index lookup is skipped entirely.
        if (original >= LightEngine.MAX_LEVEL) return original;
        LightEngineAccessor engine = (LightEngineAccessor) this;
        OffgridIndex index = OffgridIndex.of(engine.offgrid$getChunkSource().getLevel());
        // A missing index and an empty index both leave the computed emission untouched.
        if (index == null || index.isEmpty()) return original;
        Cell cell = index.getCell(packedPos);
        // The cell wins only when strictly brighter: an original of 7 with cell light 12 returns
        // 12, while a cell light of 7 keeps 7.
        if (cell == null || cell.light() <= original) return original;
        // Only applies where the storage has light enabled for the section.
        LayerLightSectionStorageAccessor storage =
                (LayerLightSectionStorageAccessor) engine.offgrid$getStorage();
        // SectionPos.blockToSection derives the section key from the packed block position, the form
        // the storage check takes.
        return storage.offgrid$lightOnInSection(SectionPos.blockToSection(packedPos)) ? cell.light() : original;
    }
}
