// Stand-in for Sable's ClientSubLevelAccess: a moving sub-level as the client draws it.
package dev.ryanhcode.sable.companion;

import dev.ryanhcode.sable.companion.math.Pose3dc;

public interface ClientSubLevelAccess extends SubLevelAccess {
    Pose3dc renderPose(float partialTick);
}
