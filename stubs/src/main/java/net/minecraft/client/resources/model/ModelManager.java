// Stand-in for Minecraft's ModelManager: bakes each block state's model when first asked for it: one cube per box of the
// state's shape, textured with the block's sprite from the blocks atlas; the faces on the block's sides are culled
// there, tinted (tint index 0) where the block has a colour provider. The model loading plugins' after-bake modifiers
// may then replace it; under NeoForge every state's model is baked at once, and NeoForge's ModifyBakingResult may.
package net.minecraft.client.resources.model;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelModifier;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.event.ModelEvent;

import org.joml.Vector3f;

import standin.launch.Patched;
import standin.neoforge.ModLoader;

public class ModelManager {
    private static final float EPSILON = 1.0e-4F;
    private final TextureAtlas blockAtlas = new TextureAtlas(TextureAtlas.LOCATION_BLOCKS);
    private final Map<BlockState, BakedModel> modelByState = new HashMap<>();
    private final BlockColors blockColors;
    private Event<ModelModifier.AfterBake> afterBake;

    public ModelManager(BlockColors blockColors) {
        this.blockColors = blockColors;
    }

    public TextureAtlas getAtlas(ResourceLocation location) {
        // Only the blocks atlas exists here; Minecraft's model manager also holds other atlases,
        // such as those for signs and banners, and likewise throws for an id it lacks.
        if (!location.equals(TextureAtlas.LOCATION_BLOCKS)) throw new IllegalArgumentException("No atlas " + location);
        return this.blockAtlas;
    }

    /** Drops the baked models, so they are baked again with the plugins registered by then. */
    public synchronized void reload() {
        this.modelByState.clear();
        this.afterBake = null;
    }

    public synchronized BakedModel getBlockModel(BlockState state) {
        if (Patched.neoForge && this.modelByState.isEmpty()) bakeAll();
        BakedModel model = this.modelByState.get(state);
        // Minecraft looks up a model baked at resource reload and gives its missing model for a
        // state without one; this stub bakes any state it is asked about.
        if (model == null) {
            model = bake(state);
            this.modelByState.put(state, model);
        }
        return model;
    }

    /** NeoForge bakes every state's model at once, then lets the mods replace them by location. */
    private void bakeAll() {
        Map<ModelResourceLocation, BakedModel> models = new HashMap<>();
        for (Block block : BuiltInRegistries.BLOCK) {
            // Minecraft's map for this event also holds item and other top-level models; this one
            // has only the block states' models.
            for (BlockState state : block.getStateDefinition().getPossibleStates()) models.put(BlockModelShaper.stateToModelLocation(state), bake(state));
        }
        ModLoader.postModBus(new ModelEvent.ModifyBakingResult(models));
        for (Block block : BuiltInRegistries.BLOCK) {
            // A location a mod removed gives null here, so getBlockModel bakes that state again on
            // lookup, where Minecraft would use its missing model.
            for (BlockState state : block.getStateDefinition().getPossibleStates()) this.modelByState.put(state, models.get(BlockModelShaper.stateToModelLocation(state)));
        }
    }

    private BakedModel bake(BlockState state) {
        ResourceLocation block = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        TextureAtlasSprite sprite = this.blockAtlas.getSprite(ResourceLocation.fromNamespaceAndPath(block.getNamespace(), "block/" + block.getPath()));
        List<BakedQuad> unculled = new ArrayList<>();
        Map<Direction, List<BakedQuad>> culled = new EnumMap<>(Direction.class);
        for (Direction direction : Direction.values()) culled.put(direction, new ArrayList<>());
        for (AABB box : state.getShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO).toAabbs()) {
            for (Direction direction : Direction.values()) {
                BakedQuad quad = face(box, direction, sprite, this.blockColors.isTinted(state.getBlock()) ? 0 : -1);
                boolean onSide = Math.abs(bound(box, direction) - (direction.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 1.0 : 0.0)) < EPSILON;
                (onSide ? culled.get(direction) : unculled).add(quad);
            }
        }
        BakedModel model = new SimpleBakedModel(unculled, culled, true, true, true, sprite, ItemTransforms.NO_TRANSFORMS, ItemOverrides.EMPTY);
        ModelResourceLocation id = BlockModelShaper.stateToModelLocation(state);
        return afterBake().invoker().modifyModelAfterBake(model, () -> id);
    }

    private Event<ModelModifier.AfterBake> afterBake() {
        if (this.afterBake == null) {
            Event<ModelModifier.AfterBake> event = EventFactory.createArrayBacked(ModelModifier.AfterBake.class, modifiers -> (model, context) -> {
                for (ModelModifier.AfterBake modifier : modifiers) model = modifier.modifyModelAfterBake(model, context);
                return model;
            });
            for (ModelLoadingPlugin plugin : ModelLoadingPlugin.registered()) plugin.onInitializeModelLoader(() -> event);
            this.afterBake = event;
        }
        return this.afterBake;
    }

    private static double bound(AABB box, Direction direction) {
        return direction.getAxisDirection() == Direction.AxisDirection.POSITIVE ? box.max(direction.getAxis()) : box.min(direction.getAxis());
    }

    /** The box's face on that side, wound counter-clockwise seen from outside, the sprite laid over it by position. */
    private static BakedQuad face(AABB box, Direction direction, TextureAtlasSprite sprite, int tintIndex) {
        Direction.Axis axis = direction.getAxis();
        Direction.Axis first = axis == Direction.Axis.X ? Direction.Axis.Y : Direction.Axis.X;
        Direction.Axis second = axis == Direction.Axis.Z ? Direction.Axis.Y : Direction.Axis.Z;
        double plane = bound(box, direction);
        double[][] corners = {
                {box.min(first), box.min(second)}, {box.max(first), box.min(second)},
                {box.max(first), box.max(second)}, {box.min(first), box.max(second)}};
        Vector3f[] points = new Vector3f[4];
        for (int i = 0; i < 4; i++) points[i] = point(axis, plane, first, corners[i][0], second, corners[i][1]);
        Vector3f normal = new Vector3f(points[1]).sub(points[0]).cross(new Vector3f(points[2]).sub(points[1]));
        if (normal.dot(direction.getStepX(), direction.getStepY(), direction.getStepZ()) < 0.0F) {
            Vector3f swap = points[1];
            points[1] = points[3];
            points[3] = swap;
        }
        int packedNormal = (direction.getStepX() * 127 & 0xFF) | (direction.getStepY() * 127 & 0xFF) << 8 | (direction.getStepZ() * 127 & 0xFF) << 16;
        int[] vertices = new int[32];
        for (int i = 0; i < 4; i++) {
            Vector3f point = points[i];
            int offset = i * 8;
            vertices[offset] = Float.floatToRawIntBits(point.x());
            vertices[offset + 1] = Float.floatToRawIntBits(point.y());
            vertices[offset + 2] = Float.floatToRawIntBits(point.z());
            vertices[offset + 3] = -1;
            vertices[offset + 4] = Float.floatToRawIntBits(sprite.getU(u(direction, point)));
            vertices[offset + 5] = Float.floatToRawIntBits(sprite.getV(v(direction, point)));
            vertices[offset + 7] = packedNormal;
        }
        return new BakedQuad(vertices, tintIndex, direction, sprite, true);
    }

    private static Vector3f point(Direction.Axis axis, double plane, Direction.Axis first, double a, Direction.Axis second, double b) {
        float[] xyz = new float[3];
        xyz[axis.ordinal()] = (float) plane;
        xyz[first.ordinal()] = (float) a;
        xyz[second.ordinal()] = (float) b;
        return new Vector3f(xyz[0], xyz[1], xyz[2]);
    }

    /** The sprite's u across a face: x on the horizontal faces and north and south (mirrored where seen from behind), z on west and east. */
    private static float u(Direction direction, Vector3f point) {
        return switch (direction) {
            case DOWN, UP, SOUTH -> point.x();
            case NORTH -> 1.0F - point.x();
            case WEST -> point.z();
            case EAST -> 1.0F - point.z();
        };
    }

    /** The sprite's v down a face: top to bottom on the sides, along z on top and bottom. */
    private static float v(Direction direction, Vector3f point) {
        return switch (direction) {
            case DOWN -> 1.0F - point.z();
            case UP -> point.z();
            default -> 1.0F - point.y();
        };
    }
}
