/*
 * Registers both tag providers into a single pack when Fabric runs data generation, so one run
 * writes Offgrid's block tags and entity-type tags together.
 */
package dev.zalvenex.offgrid.fabric.data;

import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;

public final class OffgridDataGenerator implements DataGeneratorEntrypoint {

    @Override
    public void onInitializeDataGenerator(FabricDataGenerator generator) {
        FabricDataGenerator.Pack pack = generator.createPack();
        pack.addProvider(OffgridBlockTagProvider::new);
        pack.addProvider(OffgridEntityTypeTagProvider::new);
    }
}
