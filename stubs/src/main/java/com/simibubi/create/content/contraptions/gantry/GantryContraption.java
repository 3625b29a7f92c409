// Stand-in for Create's GantryContraption: a translating contraption of the blocks joined to the one it starts from.
package com.simibubi.create.content.contraptions.gantry;

import com.simibubi.create.content.contraptions.TranslatingContraption;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class GantryContraption extends TranslatingContraption {
    @Override
    public boolean assemble(Level world, BlockPos pos) {
        return searchMovedStructure(world, pos);
    }
}
