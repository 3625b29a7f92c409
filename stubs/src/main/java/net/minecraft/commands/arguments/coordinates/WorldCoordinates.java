// Stand-in for Minecraft's WorldCoordinates: x, y and z, each absolute or ~relative.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

public record WorldCoordinates(WorldCoordinate x, WorldCoordinate y, WorldCoordinate z) implements Coordinates {
    /**
     * Fixed English messages, where Minecraft's are translatable.
     */
    public static final SimpleCommandExceptionType ERROR_NOT_COMPLETE = new SimpleCommandExceptionType(new LiteralMessage("Incomplete (expected 3 coordinates)"));
    public static final SimpleCommandExceptionType ERROR_EXPECTED_INT = new SimpleCommandExceptionType(new LiteralMessage("Expected whole coordinate"));

    @Override
    public Vec3 getPosition(CommandSourceStack source) {
        Vec3 origin = source.getPosition();
        return new Vec3(this.x.get(origin.x), this.y.get(origin.y), this.z.get(origin.z));
    }

    /** Reads three whole coordinates separated by spaces. */
    public static WorldCoordinates parseInt(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        WorldCoordinate x = WorldCoordinate.parseInt(reader);
        if (!reader.canRead() || reader.peek() != ' ') {
            reader.setCursor(start);
            throw ERROR_NOT_COMPLETE.createWithContext(reader);
        }
        reader.skip();
        WorldCoordinate y = WorldCoordinate.parseInt(reader);
        if (!reader.canRead() || reader.peek() != ' ') {
            reader.setCursor(start);
            throw ERROR_NOT_COMPLETE.createWithContext(reader);
        }
        reader.skip();
        return new WorldCoordinates(x, y, WorldCoordinate.parseInt(reader));
    }

    /** One coordinate: a whole number, or ~ with an optional whole offset. */
    public record WorldCoordinate(boolean relative, double value) {
        public double get(double origin) {
            return this.relative ? origin + this.value : this.value;
        }

        public static WorldCoordinate parseInt(StringReader reader) throws CommandSyntaxException {
            // A leading ^ fails here as a bad integer; Minecraft reports mixed local and world
            // coordinates.
            if (reader.canRead() && reader.peek() == '~') {
                reader.skip();
                if (!reader.canRead() || reader.peek() == ' ') return new WorldCoordinate(true, 0.0);
                // ~1.5 fails here; Minecraft reads the offset as a decimal.
                return new WorldCoordinate(true, reader.readInt());
            }
            if (!reader.canRead()) throw ERROR_EXPECTED_INT.createWithContext(reader);
            return new WorldCoordinate(false, reader.readInt());
        }
    }
}
