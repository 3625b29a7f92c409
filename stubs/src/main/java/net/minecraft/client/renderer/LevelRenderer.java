// Stand-in for Minecraft's LevelRenderer: draws the client level: it keeps which sections changed and compiles them again
// at the next frame, then draws the block entities of the compiled sections and the level's entities (keeping each
// entity's vertices apart, so a frame can tell what it drew), runs Fabric API's after-entities
// callbacks (under NeoForge, its after-block-entities stage) and outlines the block aimed at (with Resourceful Lib
// present, its highlight where it draws one). It also turns level events into effects and spawns particles.
package net.minecraft.client.renderer;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.teamresourceful.resourcefullib.client.highlights.HighlightHandler;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongLinkedOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import net.caffeinemc.mods.sodium.client.render.chunk.compile.tasks.ChunkBuilderMeshingTask;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.chunk.RenderChunkRegion;
import net.minecraft.client.renderer.chunk.SectionCompiler;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

import standin.launch.Patched;

public class LevelRenderer {
    private final Minecraft minecraft;
    private final RenderBuffers renderBuffers;
    private final LongSet dirtySections = new LongLinkedOpenHashSet();
    private final Long2ObjectMap<SectionCompiler.Results> compiledSections = new Long2ObjectOpenHashMap<>();
    private final Map<Entity, List<BufferBuilder.Vertex>> renderedEntities = new LinkedHashMap<>();
    @Nullable
    private ClientLevel level;
    @Nullable
    private SectionCompiler sectionCompiler;

    public LevelRenderer(Minecraft minecraft, RenderBuffers renderBuffers) {
        this.minecraft = minecraft;
        this.renderBuffers = renderBuffers;
    }

    public void setLevel(@Nullable ClientLevel level) {
        this.level = level;
        this.dirtySections.clear();
        this.compiledSections.clear();
    }

    public static int getLightColor(BlockAndTintGetter level, BlockPos pos) {
        return getLightColor(level, level.getBlockState(pos), pos);
    }

    /** The packed light at a position: sky light in the high half, block light (at least the state's own) in the low. */
    public static int getLightColor(BlockAndTintGetter level, BlockState state, BlockPos pos) {
        // Minecraft returns full brightness at once for states that render emissively, but this
        // stub always packs the level's light. For example, sky 15, block light 3 and emission 7
        // give 15 << 20 | 7 << 4 = 15728752.
        int sky = level.getBrightness(LightLayer.SKY, pos);
        int block = Math.max(level.getBrightness(LightLayer.BLOCK, pos), state.getLightEmission());
        return sky << 20 | block << 4;
    }

    public void onChunkLoaded(ChunkPos pos) {
        if (this.level == null) return;
        for (int y = this.level.getMinSection(); y < this.level.getMaxSection(); y++) setSectionDirty(pos.x, y, pos.z);
    }

    /** Marks every section touching the box, in blocks, to be compiled again. */
    public void setBlocksDirty(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        for (int z = SectionPos.blockToSectionCoord(minZ); z <= SectionPos.blockToSectionCoord(maxZ); z++) {
            for (int x = SectionPos.blockToSectionCoord(minX); x <= SectionPos.blockToSectionCoord(maxX); x++) {
                for (int y = SectionPos.blockToSectionCoord(minY); y <= SectionPos.blockToSectionCoord(maxY); y++) setSectionDirty(x, y, z);
            }
        }
    }

    public void setSectionDirty(int sectionX, int sectionY, int sectionZ) {
        this.dirtySections.add(SectionPos.asLong(sectionX, sectionY, sectionZ));
    }

    public void blockChanged(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        // The flags argument is ignored; in Minecraft, bit 8 asks for the marked sections to be
        // rebuilt on the main thread.
        setBlocksDirty(pos.getX() - 1, pos.getY() - 1, pos.getZ() - 1, pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1);
    }

    /** The last compiled geometry of a section, or null when it has not been compiled. */
    @Nullable
    public SectionCompiler.Results getCompiledSection(SectionPos pos) {
        return this.compiledSections.get(pos.asLong());
    }

    /** Every compiled section's geometry. */
    public Collection<SectionCompiler.Results> getCompiledSections() {
        return this.compiledSections.values();
    }

    /** The vertices each entity drew in the last frame, relative to the camera. */
    public Map<Entity, List<BufferBuilder.Vertex>> getRenderedEntities() {
        return this.renderedEntities;
    }

    /** Compiles the changed sections of loaded chunks again. */
    private void compileSections() {
        if (this.sectionCompiler == null) this.sectionCompiler = new SectionCompiler(this.minecraft.getBlockRenderer(), this.minecraft.getBlockEntityRenderDispatcher());
        RenderChunkRegion region = new RenderChunkRegion(this.level);
        // Sections compile synchronously here, at the start of each renderLevel, where Minecraft
        // hands them to worker threads; a section whose chunk is not loaded stays dirty until the
        // chunk is.
        for (long section : this.dirtySections.toLongArray()) {
            SectionPos pos = new SectionPos(SectionPos.x(section), SectionPos.y(section), SectionPos.z(section));
            if (!this.level.getChunkSource().hasChunk(pos.x(), pos.z())) continue;
            this.dirtySections.remove(section);
            // Sodium builds the sections in the game's place
            this.compiledSections.put(section, Patched.sodium ? new ChunkBuilderMeshingTask(this.level, pos).execute(this.renderBuffers.fixedBufferPack())
                    : this.sectionCompiler.compile(pos, region, this.renderBuffers.fixedBufferPack()));
        }
    }

    public void renderLevel(DeltaTracker deltaTracker, boolean renderBlockOutline, Camera camera, Matrix4f frustumMatrix, Matrix4f projectionMatrix) {
        if (this.level == null) return;
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        Vec3 cam = camera.getPosition();
        Frustum frustum = new Frustum(frustumMatrix, projectionMatrix);
        frustum.prepare(cam.x, cam.y, cam.z);
        compileSections();
        PoseStack poseStack = new PoseStack();
        MultiBufferSource.BufferSource buffers = this.renderBuffers.bufferSource();
        // Only block entities and entities are drawn here, not the sky, terrain layers, weather or
        // other passes of Minecraft's renderLevel.
        for (SectionCompiler.Results section : this.compiledSections.values()) {
            for (BlockEntity blockEntity : section.blockEntities) {
                BlockPos pos = blockEntity.getBlockPos();
                if (!frustum.isVisible(new AABB(pos))) continue;
                poseStack.pushPose();
                poseStack.translate(pos.getX() - cam.x, pos.getY() - cam.y, pos.getZ() - cam.z);
                this.minecraft.getBlockEntityRenderDispatcher().render(blockEntity, partialTick, poseStack, buffers);
                poseStack.popPose();
            }
        }
        this.renderedEntities.clear();
        for (Entity entity : this.level.getAllEntities()) {
            // The camera entity is always skipped, even with the camera detached in third person,
            // where Minecraft draws it.
            if (entity == camera.getEntity() || !frustum.isVisible(entity.getBoundingBox().inflate(0.5))) continue;
            BufferBuilder drawn = new BufferBuilder();
            renderEntity(entity, cam.x, cam.y, cam.z, partialTick, poseStack, renderType -> drawn);
            if (!drawn.vertices().isEmpty()) this.renderedEntities.put(entity, drawn.vertices());
        }
        // Only this one stage or event is fired, where NeoForge or Fabric API fire several more
        // over a frame.
        if (Patched.neoForge) NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES, poseStack, deltaTracker, camera, frustum));
        else WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(new Context(poseStack, buffers, camera, frustum, deltaTracker));
        if (renderBlockOutline && this.minecraft.hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
            BlockPos pos = hit.getBlockPos();
            BlockState state = this.level.getBlockState(pos);
            if (!state.isAir()) renderHitOutline(poseStack, buffers.getBuffer(RenderType.lines()), camera.getEntity(), cam.x, cam.y, cam.z, pos, state);
        }
        buffers.endBatch();
        this.renderBuffers.crumblingBufferSource().endBatch();
    }

    private void renderEntity(Entity entity, double camX, double camY, double camZ, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource) {
        EntityRenderDispatcher dispatcher = this.minecraft.getEntityRenderDispatcher();
        dispatcher.render(entity, entity.getX() - camX, entity.getY() - camY, entity.getZ() - camZ, entity.getYRot(), partialTick, poseStack, bufferSource,
                dispatcher.getPackedLightCoords(entity, partialTick));
    }

    private void renderHitOutline(PoseStack poseStack, VertexConsumer consumer, Entity entity, double camX, double camY, double camZ, BlockPos pos, BlockState state) {
        // Resourceful Lib's mixin draws its highlight here in place of the outline when it has one
        if (Patched.resourcefulLib && HighlightHandler.onBlockHighlight(new Vec3(camX, camY, camZ), entity, poseStack, pos, state, consumer)) return;
        renderShape(poseStack, consumer, state.getShape(this.level, pos, CollisionContext.of(entity)), pos.getX() - camX, pos.getY() - camY, pos.getZ() - camZ, 0.0F, 0.0F, 0.0F, 0.4F);
    }

    /** Draws the twelve edges of each box of the shape as lines. */
    private static void renderShape(PoseStack poseStack, VertexConsumer consumer, VoxelShape shape, double x, double y, double z, float red, float green, float blue, float alpha) {
        PoseStack.Pose pose = poseStack.last();
        // Each box draws all twelve of its own edges, so edges shared by touching boxes are drawn
        // twice; Minecraft walks the shape's merged edges with forAllEdges instead.
        shape.forAllBoxes((minX, minY, minZ, maxX, maxY, maxZ) -> {
            double[][] corners = new double[8][];
            for (int i = 0; i < 8; i++) corners[i] = new double[] {(i & 1) == 0 ? minX : maxX, (i & 2) == 0 ? minY : maxY, (i & 4) == 0 ? minZ : maxZ};
            for (int a = 0; a < 8; a++) {
                for (int bit = 1; bit < 8; bit <<= 1) {
                    if ((a & bit) != 0) continue;
                    double[] from = corners[a];
                    double[] to = corners[a | bit];
                    float dx = (float) (to[0] - from[0]);
                    float dy = (float) (to[1] - from[1]);
                    float dz = (float) (to[2] - from[2]);
                    float length = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
                    consumer.addVertex(pose, (float) (from[0] + x), (float) (from[1] + y), (float) (from[2] + z)).setColor(red, green, blue, alpha).setNormal(pose, dx / length, dy / length, dz / length);
                    consumer.addVertex(pose, (float) (to[0] + x), (float) (to[1] + y), (float) (to[2] + z)).setColor(red, green, blue, alpha).setNormal(pose, dx / length, dy / length, dz / length);
                }
            }
        });
    }

    /** The effects of a level event; here a block's destruction: its break sound and particles. */
    public void levelEvent(int type, BlockPos pos, int data) {
        // Every event type but 2001 is ignored here, where Minecraft also plays sounds and effects
        // for many others.
        if (type != 2001 || this.level == null) return;
        BlockState state = Block.stateById(data);
        if (state.isAir()) return;
        SoundType sound = state.getSoundType();
        this.level.playLocalSound(pos, sound.getBreakSound(), SoundSource.BLOCKS, (sound.getVolume() + 1.0F) / 2.0F, sound.getPitch() * 0.8F, false);
        this.minecraft.particleEngine.destroy(pos, state);
    }

    public void addParticle(ParticleOptions options, boolean force, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        // The force flag is ignored and the particle is always created, where Minecraft skips it
        // beyond 32 blocks from the camera unless forced, and thins particles by the particle
        // setting.
        this.minecraft.particleEngine.createParticle(options, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    private record Context(PoseStack matrixStack, MultiBufferSource consumers, Camera camera, Frustum frustum, DeltaTracker tickCounter) implements WorldRenderContext {
    }
}
