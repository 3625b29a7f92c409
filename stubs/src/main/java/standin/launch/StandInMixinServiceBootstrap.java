// Names the stand-in Mixin service to Mixin's service loader.
package standin.launch;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public class StandInMixinServiceBootstrap implements IMixinServiceBootstrap {
    @Override
    public String getName() {
        return "StandIn";
    }

    @Override
    public String getServiceClassName() {
        return StandInMixinService.class.getName();
    }

    @Override
    public void bootstrap() {
    }
}
