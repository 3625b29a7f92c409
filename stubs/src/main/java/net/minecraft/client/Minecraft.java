// Stand-in for Minecraft's Minecraft: the client: its level, player, game mode and aim, and the renderers, particle
// engine, sounds and screens that show them. One instance, made by the client host.
package net.minecraft.client;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.resources.PaintingTextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.jetbrains.annotations.Nullable;

import standin.launch.Patched;

public class Minecraft {
    private static final int HOTBAR_SIZE = 9;
    private static Minecraft instance;
    @Nullable
    public ClientLevel level;
    @Nullable
    public LocalPlayer player;
    @Nullable
    public MultiPlayerGameMode gameMode;
    @Nullable
    public HitResult hitResult;
    @Nullable
    public Screen screen;
    public final Options options = new Options();
    public final LevelRenderer levelRenderer;
    public final ParticleEngine particleEngine;
    private final BlockColors blockColors = BlockColors.createDefault();
    private final ModelManager modelManager = new ModelManager(this.blockColors);
    private final BlockRenderDispatcher blockRenderer;
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher;
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final PaintingTextureManager paintingTextures = new PaintingTextureManager();
    private final SoundManager soundManager = new SoundManager();
    private final DebugScreenOverlay debugOverlay;
    /** The stand-in client draws its frames at whole ticks. */
    private final DeltaTracker timer = DeltaTracker.ONE;

    public Minecraft() {
        instance = this;
        this.blockRenderer = new BlockRenderDispatcher(this.modelManager, this.blockColors);
        this.blockEntityRenderDispatcher = new BlockEntityRenderDispatcher(this.blockRenderer);
        this.levelRenderer = new LevelRenderer(this, this.renderBuffers);
        this.particleEngine = new ParticleEngine(null);
        this.debugOverlay = new DebugScreenOverlay(this);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public DeltaTracker getTimer() {
        return this.timer;
    }

    /** Shows the level, or none. */
    public void setLevel(@Nullable ClientLevel level) {
        this.level = level;
        this.levelRenderer.setLevel(level);
        this.particleEngine.setLevel(level);
    }

    /** One client tick: the level's entities, its time, the effects of the blocks around the player, the particles. */
    public void tick() {
        if (this.level == null) return;
        this.level.tickEntities();
        this.level.tick(() -> true);
        if (this.player != null) {
            BlockPos pos = this.player.blockPosition();
            this.level.animateTick(pos.getX(), pos.getY(), pos.getZ());
        }
        this.particleEngine.tick();
    }

    /**
     * Here only the old screen's removed() runs; the real client also initialises the new screen
     * to the window size before showing it.
     */
    public void setScreen(@Nullable Screen screen) {
        if (this.screen != null) this.screen.removed();
        this.screen = screen;
    }

    @Nullable
    public ClientPacketListener getConnection() {
        return this.player == null ? null : this.player.connection;
    }

    /**
     * Always false here, whatever the account; the real client reads this flag from the player's
     * account properties.
     */
    public boolean isTextFilteringEnabled() {
        return false;
    }

    /** Puts the block aimed at in the hand: in creative, its item in the held slot; else selects a hotbar slot holding it. */
    private void pickBlock() {
        if (this.level == null || this.player == null || !(this.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) return;
        BlockPos pos = hit.getBlockPos();
        BlockState state = this.level.getBlockState(pos);
        if (state.isAir()) return;
        Block block = state.getBlock();
        // NeoForge asks the state, with the hit, in place of the block
        ItemStack stack = Patched.neoForge ? state.getCloneItemStack(this.hitResult, this.level, pos, this.player) : block.getCloneItemStack(this.level, pos, state);
        if (stack.isEmpty()) return;
        Inventory inventory = this.player.getInventory();
        // In creative the held slot is overwritten and the server is not told; the real client
        // reuses a hotbar slot already holding the item, or a free one, and sends the item to the
        // server through the game mode.
        if (this.player.getAbilities().instabuild) {
            inventory.setItem(inventory.selected, stack);
            return;
        }
        // Only the hotbar is searched here; the real client also finds the item elsewhere in the
        // inventory and swaps it into the hotbar through the game mode.
        for (int slot = 0; slot < HOTBAR_SIZE; slot++) {
            if (ItemStack.isSameItem(inventory.getItem(slot), stack)) {
                inventory.selected = slot;
                return;
            }
        }
    }

    public DebugScreenOverlay getDebugOverlay() {
        return this.debugOverlay;
    }

    public BlockColors getBlockColors() {
        return this.blockColors;
    }

    public ModelManager getModelManager() {
        return this.modelManager;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return this.blockRenderer;
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return this.blockEntityRenderDispatcher;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return this.entityRenderDispatcher;
    }

    public RenderBuffers renderBuffers() {
        return this.renderBuffers;
    }

    public PaintingTextureManager getPaintingTextures() {
        return this.paintingTextures;
    }

    public SoundManager getSoundManager() {
        return this.soundManager;
    }
}
