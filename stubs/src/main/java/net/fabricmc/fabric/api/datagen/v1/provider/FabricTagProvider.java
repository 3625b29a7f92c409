// Stand-in for Fabric API's FabricTagProvider: tag providers whose builders add registry keys, nested tags and
// optional ids, for blocks and for entity types.
package net.fabricmc.fabric.api.datagen.v1.provider;

import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.datagen.v1.FabricDataOutput;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.tags.TagsProvider;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagBuilder;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;

/**
 * Subclasses override the game's addTags directly: unlike Fabric API, this stub has no configure
 * hook, and its builder has no add that takes an element itself.
 */
public abstract class FabricTagProvider<T> extends TagsProvider<T> {
    protected FabricTagProvider(FabricDataOutput output, ResourceKey<? extends Registry<T>> registryKey, CompletableFuture<HolderLookup.Provider> registries) {
        super(output, registryKey, registries);
    }

    protected FabricTagBuilder getOrCreateTagBuilder(TagKey<T> tag) {
        return new FabricTagBuilder(getOrCreateRawBuilder(tag));
    }

    public final class FabricTagBuilder {
        private final TagBuilder builder;

        private FabricTagBuilder(TagBuilder builder) {
            this.builder = builder;
        }

        public FabricTagBuilder add(ResourceKey<T> key) {
            this.builder.addElement(key.location());
            return this;
        }

        public FabricTagBuilder addOptional(ResourceLocation id) {
            this.builder.addOptionalElement(id);
            return this;
        }

        /** Nests a tag that must exist when the tags load. */
        public FabricTagBuilder forceAddTag(TagKey<T> tag) {
            this.builder.addTag(tag.location());
            return this;
        }

        public FabricTagBuilder addOptionalTag(ResourceLocation tag) {
            this.builder.addOptionalTag(tag);
            return this;
        }
    }

    public abstract static class BlockTagProvider extends FabricTagProvider<Block> {
        protected BlockTagProvider(FabricDataOutput output, CompletableFuture<HolderLookup.Provider> registries) {
            super(output, Registries.BLOCK, registries);
        }
    }

    public abstract static class EntityTypeTagProvider extends FabricTagProvider<EntityType<?>> {
        protected EntityTypeTagProvider(FabricDataOutput output, CompletableFuture<HolderLookup.Provider> registries) {
            super(output, Registries.ENTITY_TYPE, registries);
        }
    }
}
