// Stand-in for Jade's IWailaPlugin: a mod's plugin for Jade's tooltips.
package snownee.jade.api;

public interface IWailaPlugin {
    default void registerClient(IWailaClientRegistration registration) {
    }
}
