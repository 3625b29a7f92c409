// Stand-in for Minecraft's EntityCollisionContext: a collision context that knows its entity, if any.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

public class EntityCollisionContext implements CollisionContext {
    protected static final CollisionContext EMPTY = new EntityCollisionContext(null);
    @Nullable
    private final Entity entity;

    protected EntityCollisionContext(@Nullable Entity entity) {
        this.entity = entity;
    }

    @Nullable
    public Entity getEntity() {
        return this.entity;
    }

    @Override
    public boolean isDescending() {
        // Read live and only for a Player here; Minecraft stores any entity's isDescending when
        // the context is built.
        return this.entity instanceof Player player && player.isShiftKeyDown();
    }
}
