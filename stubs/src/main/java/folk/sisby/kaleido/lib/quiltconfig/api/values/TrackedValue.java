// Stand-in for Kaleido's (repackaged Quilt Config) TrackedValue: one config entry holding its current value.
package folk.sisby.kaleido.lib.quiltconfig.api.values;

public interface TrackedValue<T> {
    /**
     * The current value: the one read from the config file, or the default when the file lacks it.
     */
    T value();
}
