// Stand-in for Fabric API's ModelModifier: callbacks that may replace a model as it is loaded; here after baking.
package net.fabricmc.fabric.api.client.model.loading.v1;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;

import org.jetbrains.annotations.Nullable;

public final class ModelModifier {
    private ModelModifier() {
    }

    @FunctionalInterface
    public interface AfterBake {
        BakedModel modifyModelAfterBake(BakedModel model, Context context);

        interface Context {
            /** The id of the top-level model being baked, such as a block state's; null for a model it refers to. */
            @Nullable
            ModelResourceLocation topLevelId();
        }
    }
}
