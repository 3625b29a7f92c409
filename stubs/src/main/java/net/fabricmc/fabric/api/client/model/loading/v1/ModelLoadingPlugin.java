// Stand-in for Fabric API's ModelLoadingPlugin: mods' hooks into model loading, run each time the models are baked.
package net.fabricmc.fabric.api.client.model.loading.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.event.Event;

@FunctionalInterface
public interface ModelLoadingPlugin {
    static void register(ModelLoadingPlugin plugin) {
        Registered.PLUGINS.add(plugin);
    }

    /** The plugins registered so far, in order, for the model manager to run as it bakes. */
    static List<ModelLoadingPlugin> registered() {
        return List.copyOf(Registered.PLUGINS);
    }

    void onInitializeModelLoader(Context pluginContext);

    interface Context {
        Event<ModelModifier.AfterBake> modifyModelAfterBake();
    }

    /** Where registered plugins are kept. */
    final class Registered {
        private static final List<ModelLoadingPlugin> PLUGINS = new CopyOnWriteArrayList<>();

        private Registered() {
        }
    }
}
