// Stand-in for Minecraft's DebugScreenOverlay: the F3 screen's text, with the targeted block's id, properties and tags.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.jetbrains.annotations.Nullable;

public class DebugScreenOverlay {
    private final Minecraft minecraft;
    @Nullable
    private HitResult block;

    public DebugScreenOverlay(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Draws the overlay for this frame, aiming where the player aims; here its lines are returned. */
    public List<String> render() {
        // The real overlay picks its own target, up to 20 blocks from the camera entity, instead
        // of reusing the player's reach-limited hitResult.
        this.block = this.minecraft.hitResult;
        return getSystemInformation();
    }

    protected List<String> getSystemInformation() {
        Runtime runtime = Runtime.getRuntime();
        long used = runtime.totalMemory() - runtime.freeMemory();
        List<String> lines = new ArrayList<>();
        lines.add(String.format(Locale.ROOT, "Java: %s", System.getProperty("java.version")));
        lines.add(String.format(Locale.ROOT, "Mem: %d/%dMB", used / 1024L / 1024L, runtime.maxMemory() / 1024L / 1024L));
        if (this.minecraft.level != null && this.block instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
            BlockPos pos = hit.getBlockPos();
            BlockState state = this.minecraft.level.getBlockState(pos);
            lines.add("");
            lines.add("Targeted Block: " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ());
            lines.add(String.valueOf(BuiltInRegistries.BLOCK.getKey(state.getBlock())));
            for (Property<?> property : state.getProperties()) lines.add(property.getName() + ": " + valueName(state, property));
            state.getTags().map(tag -> "#" + tag.location()).forEach(lines::add);
        }
        return lines;
    }

    private static <T extends Comparable<T>> String valueName(BlockState state, Property<T> property) {
        return property.getName(state.getValue(property));
    }
}
