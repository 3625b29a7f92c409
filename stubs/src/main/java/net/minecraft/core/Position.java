// Stand-in for Minecraft's Position: anything with double coordinates.
package net.minecraft.core;

public interface Position {
    double x();

    double y();

    double z();
}
