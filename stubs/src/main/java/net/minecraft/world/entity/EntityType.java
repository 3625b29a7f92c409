// Stand-in for Minecraft's EntityType: an entity kind with its size and factory.
package net.minecraft.world.entity;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.decoration.LeashFenceKnotEntity;
import net.minecraft.world.entity.decoration.Painting;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class EntityType<T extends Entity> {
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, 0.25F, 0.25F);
    public static final EntityType<Painting> PAINTING = register("painting", Painting::new, 0.5F, 0.5F);
    public static final EntityType<ItemFrame> ITEM_FRAME = register("item_frame", ItemFrame::new, 0.5F, 0.5F);
    /**
     * Built with ItemFrame::new, where Minecraft gives the glow frame its own GlowItemFrame class.
     */
    public static final EntityType<ItemFrame> GLOW_ITEM_FRAME = register("glow_item_frame", ItemFrame::new, 0.5F, 0.5F);
    public static final EntityType<LeashFenceKnotEntity> LEASH_KNOT = register("leash_knot", LeashFenceKnotEntity::new, 0.375F, 0.5F);
    public static final EntityType<Player> PLAYER = register("player", null, 0.6F, 1.8F);

    private final EntityFactory<T> factory;
    private final float width;
    private final float height;

    public EntityType(@Nullable EntityFactory<T> factory, float width, float height) {
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> register(String id, @Nullable EntityFactory<T> factory, float width, float height) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, id, new EntityType<>(factory, width, height));
    }

    @Nullable
    public static ResourceLocation getKey(EntityType<?> type) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(type);
    }

    @Nullable
    public T create(Level level) {
        // Skips Minecraft's check that the type's feature flags are enabled in the level, which
        // returns null otherwise.
        return this.factory == null ? null : this.factory.create(this, level);
    }

    /** The entity a saved tag describes, by its "id", with its saved data loaded. */
    public static Optional<Entity> create(CompoundTag tag, Level level) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.tryParse(tag.getString("id")));
        Entity entity = type == null ? null : type.create(level);
        if (entity != null) entity.load(tag);
        return Optional.ofNullable(entity);
    }

    public float getWidth() { return this.width; }
    public float getHeight() { return this.height; }

    /** Whether spawning into the block would hurt; the stand-in has no such blocks. */
    public boolean isBlockDangerous(BlockState state) {
        // Always false, unlike Minecraft, which reports burning blocks for types that aren't
        // fire-immune, and blocks such as cactus or powder snow.
        return false;
    }

    public Holder<EntityType<?>> builtInRegistryHolder() {
        return BuiltInRegistries.ENTITY_TYPE.wrapAsHolder(this);
    }

    @Override
    public String toString() {
        return String.valueOf(getKey(this));
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
