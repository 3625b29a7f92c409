// Stand-in for Minecraft's GameEvent: a vibration-making event, with who caused it and the block involved.
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Only six of Minecraft's game events are defined here.
 */
public record GameEvent(int notificationRadius) {
    public static final Holder.Reference<GameEvent> BLOCK_CHANGE = register("block_change");
    public static final Holder.Reference<GameEvent> BLOCK_DESTROY = register("block_destroy");
    public static final Holder.Reference<GameEvent> BLOCK_PLACE = register("block_place");
    public static final Holder.Reference<GameEvent> BLOCK_ACTIVATE = register("block_activate");
    public static final Holder.Reference<GameEvent> BLOCK_DEACTIVATE = register("block_deactivate");
    public static final Holder.Reference<GameEvent> ENTITY_PLACE = register("entity_place");

    private static Holder.Reference<GameEvent> register(String name) {
        return BuiltInRegistries.GAME_EVENT.registerValue(
                ResourceKey.create(Registries.GAME_EVENT, ResourceLocation.withDefaultNamespace(name)), new GameEvent(16));
    }

    public record Context(@Nullable Entity sourceEntity, @Nullable BlockState affectedState) {
        public static Context of(@Nullable Entity source) {
            return new Context(source, null);
        }

        public static Context of(@Nullable BlockState state) {
            return new Context(null, state);
        }

        public static Context of(@Nullable Entity source, @Nullable BlockState state) {
            return new Context(source, state);
        }
    }
}
