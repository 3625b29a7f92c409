// Stand-in for Minecraft's BuiltInRegistries: the registries of the game's built-in content.
package net.minecraft.core.registries;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.Fluid;

public final class BuiltInRegistries {
    /**
     * These start empty and unknown ids give null, whereas Minecraft fills them at bootstrap and
     * defaults BLOCK, ITEM, FLUID and ENTITY_TYPE to air, air, empty and pig.
     */
    public static final MappedRegistry<Block> BLOCK = new MappedRegistry<>(Registries.BLOCK);
    public static final MappedRegistry<Item> ITEM = new MappedRegistry<>(Registries.ITEM);
    public static final MappedRegistry<Fluid> FLUID = new MappedRegistry<>(Registries.FLUID);
    public static final MappedRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = new MappedRegistry<>(Registries.BLOCK_ENTITY_TYPE);
    public static final MappedRegistry<EntityType<?>> ENTITY_TYPE = new MappedRegistry<>(Registries.ENTITY_TYPE);
    public static final MappedRegistry<GameEvent> GAME_EVENT = new MappedRegistry<>(Registries.GAME_EVENT);
    private static final List<MappedRegistry<?>> ALL = List.of(BLOCK, ITEM, FLUID, BLOCK_ENTITY_TYPE, ENTITY_TYPE, GAME_EVENT);

    private BuiltInRegistries() {
    }

    public static List<MappedRegistry<?>> all() {
        return ALL;
    }

    @SuppressWarnings("unchecked")
    public static <T> HolderLookup.RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        for (MappedRegistry<?> registry : ALL) {
            if (registry.key().equals(key)) return (HolderLookup.RegistryLookup<T>) registry;
        }
        throw new IllegalStateException("Missing registry: " + key);
    }
}
