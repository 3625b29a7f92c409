// Stand-in for Fabric API's FabricDataGenerator: collects a mod's data providers into packs and runs them.
package net.fabricmc.fabric.api.datagen.v1;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;

public final class FabricDataGenerator {
    private final FabricDataOutput output;
    private final List<Pack> packs = new ArrayList<>();

    public FabricDataGenerator(FabricDataOutput output) {
        this.output = output;
    }

    public Pack createPack() {
        Pack pack = new Pack();
        this.packs.add(pack);
        return pack;
    }

    /** Runs every provider of every pack, writing into the output folder. */
    public void run() {
        for (Pack pack : this.packs) {
            for (DataProvider provider : pack.providers) provider.run(CachedOutput.NO_CACHE).join();
        }
    }

    public final class Pack {
        private final List<DataProvider> providers = new ArrayList<>();

        private Pack() {
        }

        public <T extends DataProvider> T addProvider(RegistryDependentFactory<T> factory) {
            // Providers get the built-in registries at once, not the full registries Fabric API
            // prepares for data generation.
            T provider = factory.create(FabricDataGenerator.this.output, CompletableFuture.completedFuture(RegistryAccess.BUILT_IN));
            this.providers.add(provider);
            return provider;
        }

        @FunctionalInterface
        public interface RegistryDependentFactory<T extends DataProvider> {
            T create(FabricDataOutput output, CompletableFuture<HolderLookup.Provider> registries);
        }
    }
}
