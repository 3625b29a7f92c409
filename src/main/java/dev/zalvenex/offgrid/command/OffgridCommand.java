/*
 * Registers the "offgrid" command with two subcommands that each take a block position. The
 * inspect subcommand reads the cell at that position and reports its offset and every overlay it
 * holds. The clear subcommand removes all overlays there, resets the offset, and reports how many
 * overlays were removed. Both subcommands resolve the position argument and the source's server
 * level first, then go through Cells, Overlays and Offsets. Each subcommand returns a count that
 * serves as the command result.
 */
package dev.zalvenex.offgrid.command;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.zalvenex.offgrid.world.Cell;
import dev.zalvenex.offgrid.world.Cells;
import dev.zalvenex.offgrid.world.Offsets;
import dev.zalvenex.offgrid.world.Overlay;
import dev.zalvenex.offgrid.world.Overlays;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;

public final class OffgridCommand {
    private OffgridCommand() {
    }

    /**
     * Only sources that pass the level-2 permission check can run either subcommand.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        return Commands.literal("offgrid")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("inspect")
                        .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                .executes(OffgridCommand::inspect)))
                .then(Commands.literal("clear")
                        .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                .executes(OffgridCommand::clear)));
    }

    /**
     * Returns 0 when the position has no cell, otherwise the number of overlays in the cell. It
     * sends one summary line, then one line per overlay in list order, and passes false as the
     * second argument to sendSuccess, whereas clear passes true.
     */
    private static int inspect(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        BlockPos pos = BlockPosArgument.getLoadedBlockPos(context, "pos");
        ServerLevel level = context.getSource().getLevel();
        Cell cell = Cells.get(level, pos);

        if (cell == null) {
            context.getSource().sendSuccess(
                    () -> Component.translatable("commands.offgrid.inspect.empty", pos.toShortString()),
                    false
            );
            return 0;
        }

        context.getSource().sendSuccess(
                () -> Component.translatable(
                        "commands.offgrid.inspect.cell",
                        pos.toShortString(),
                        format(cell.offset()),
                        cell.overlays().size()
                ),
                false
        );

        for (Overlay overlay : cell.overlays()) {
            context.getSource().sendSuccess(
                    () -> Component.translatable(
                            "commands.offgrid.inspect.overlay",
                            overlay.getId(),
                            overlay.getState().toString(),
                            format(overlay.getOffset())
                    ),
                    false
            );
        }

        return cell.overlays().size();
    }

    private static int clear(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        BlockPos pos = BlockPosArgument.getLoadedBlockPos(context, "pos");
        ServerLevel level = context.getSource().getLevel();
        // The count is read before destroyAll runs, so the reply and the result report the
        // overlays that existed before removal.
        int count = Cells.overlays(level, pos).size();

        Overlays.destroyAll(level, pos);
        // Clearing only the overlays would leave the offset behind, so the offset is set to null
        // as a separate step.
        Offsets.set(level, pos, null);

        context.getSource().sendSuccess(
                () -> Component.translatable("commands.offgrid.clear", count, pos.toShortString()),
                true
        );
        return count;
    }

    /**
     * Returns "-" for a null offset, otherwise the three components to four decimals; for example,
     * (0.5, 0, -0.25) becomes "0.5000 0.0000 -0.2500".
     */
    private static String format(@Nullable Vec3 offset) {
        if (offset == null) {
            return "-";
        }

        return String.format("%.4f %.4f %.4f", offset.x, offset.y, offset.z);
    }
}
