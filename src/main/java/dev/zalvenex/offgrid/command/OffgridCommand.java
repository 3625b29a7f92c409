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

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2262;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;

import org.jetbrains.annotations.Nullable;

public final class OffgridCommand {
    private OffgridCommand() {
    }

    /**
     * Only sources that pass the level-2 permission check can run either subcommand.
     */
    public static LiteralArgumentBuilder<class_2168> build() {
        return class_2170.method_9247("offgrid")
                .requires(source -> source.method_9259(2))
                .then(class_2170.method_9247("inspect")
                        .then(class_2170.method_9244("pos", class_2262.method_9698())
                                .executes(OffgridCommand::inspect)))
                .then(class_2170.method_9247("clear")
                        .then(class_2170.method_9244("pos", class_2262.method_9698())
                                .executes(OffgridCommand::clear)));
    }

    /**
     * Returns 0 when the position has no cell, otherwise the number of overlays in the cell. It
     * sends one summary line, then one line per overlay in list order, and passes false as the
     * second argument to method_9226, whereas clear passes true.
     */
    private static int inspect(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_2338 pos = class_2262.method_9696(context, "pos");
        class_3218 level = context.getSource().method_9225();
        Cell cell = Cells.get(level, pos);

        if (cell == null) {
            context.getSource().method_9226(
                    () -> class_2561.method_43469("commands.offgrid.inspect.empty", pos.method_23854()),
                    false
            );
            return 0;
        }

        context.getSource().method_9226(
                () -> class_2561.method_43469(
                        "commands.offgrid.inspect.cell",
                        pos.method_23854(),
                        format(cell.offset()),
                        cell.overlays().size()
                ),
                false
        );

        for (Overlay overlay : cell.overlays()) {
            context.getSource().method_9226(
                    () -> class_2561.method_43469(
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

    private static int clear(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_2338 pos = class_2262.method_9696(context, "pos");
        class_3218 level = context.getSource().method_9225();
        // The count is read before destroyAll runs, so the reply and the result report the
        // overlays that existed before removal.
        int count = Cells.overlays(level, pos).size();

        Overlays.destroyAll(level, pos);
        // Clearing only the overlays would leave the offset behind, so the offset is set to null
        // as a separate step.
        Offsets.set(level, pos, null);

        context.getSource().method_9226(
                () -> class_2561.method_43469("commands.offgrid.clear", count, pos.method_23854()),
                true
        );
        return count;
    }

    /**
     * Returns "-" for a null offset, otherwise the three components to four decimals; for example,
     * (0.5, 0, -0.25) becomes "0.5000 0.0000 -0.2500".
     */
    private static String format(@Nullable class_243 offset) {
        if (offset == null) {
            return "-";
        }

        return String.format("%.4f %.4f %.4f", offset.field_1352, offset.field_1351, offset.field_1350);
    }
}
