// The stand-in client: a Minecraft with a client level, a local player and its game mode, joined over in-process
// connections both ways to an integrated stand-in server in the same process. Console lines are the server's commands;
// the player's input, which goes through the client as a player's would (aimed with the client's ray, then used or
// broken through the game mode, or picked with the pick key's handler); "sign", which types into the open sign editor and
// presses done; and "frame", which draws one frame and prints what was drawn at each position in place of the block there,
// and the entities drawn.
package standin.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.DoubleSummaryStatistics;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.SignEditScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.chunk.SectionCompiler;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ServerGamePacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import com.mojang.blaze3d.vertex.BufferBuilder;

import org.joml.Matrix4f;

import standin.server.StandInServer;

public class StandInClient {
    /** The longest a held break goes on, in ticks. */
    private static final int MAX_BREAK_TICKS = 600;
    private static boolean clientStarted;
    private final StandInServer server;
    private final ClientHooks hooks;
    private final PrintStream out;
    private final Minecraft minecraft;
    private ServerPlayer serverPlayer;

    public StandInClient(StandInServer server, ClientHooks hooks, PrintStream out) {
        this.server = server;
        this.hooks = hooks;
        this.out = out;
        this.minecraft = new Minecraft();
    }

    /** Starts the integrated server, the client's mods once per process, and joins the server as the player. */
    public void start() {
        this.server.start();
        synchronized (StandInClient.class) {
            if (!clientStarted) {
                this.hooks.initializeClient();
                clientStarted = true;
            }
        }
        join("Player");
    }

    public Minecraft minecraft() {
        return this.minecraft;
    }

    public StandInServer server() {
        return this.server;
    }

    private void join(String name) {
        Connection toServer = new Connection();
        Connection toClient = new Connection();
        ClientLevel level = new ClientLevel(Level.OVERWORLD, this.server.registryAccess(), this.minecraft.levelRenderer);
        this.minecraft.setLevel(level);
        ClientPacketListener listener = new ClientPacketListener(this.minecraft, toServer, this.hooks::receive);
        LocalPlayer player = new LocalPlayer(this.minecraft, level, listener, StandInServer.profile(name));
        this.minecraft.player = player;
        this.minecraft.gameMode = new MultiPlayerGameMode(this.minecraft, toServer);
        toClient.setReceiver(packet -> handle(packet, listener));
        this.hooks.connect(payload -> toServer.send(new ServerboundCustomPayloadPacket(payload)));
        this.serverPlayer = this.server.join(name, toClient);
        toServer.setReceiver(packet -> serverHandle(packet, this.serverPlayer));
        player.setId(this.serverPlayer.getId());
        player.setPos(this.serverPlayer.position());
        level.addEntity(player);
    }

    @SuppressWarnings("unchecked")
    private static void handle(Packet<?> packet, ClientPacketListener listener) {
        ((Packet<ClientGamePacketListener>) packet).handle(listener);
    }

    @SuppressWarnings("unchecked")
    private static void serverHandle(Packet<?> packet, ServerPlayer player) {
        ((Packet<ServerGamePacketListener>) packet).handle(player.connection);
    }

    /** Runs every line of the input, ticking the server and the client before each, then stops. */
    public void runConsole(BufferedReader in) throws IOException {
        String line;
        while ((line = in.readLine()) != null) {
            tick();
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            handle(line);
        }
        this.server.stop();
    }

    /** One game tick of the server, then of the client. */
    public void tick() {
        this.server.tickServer();
        this.minecraft.tick();
    }

    /** One console line: the player's input, a frame, or a command for the server. */
    public void handle(String line) {
        String[] words = line.split("\\s+");
        try {
            if (words[0].equals("frame")) frame().forEach(this.out::println);
            else if (words[0].equals("sign")) sign(line.substring(4).trim());
            else if (words[0].equals("player") && words.length > 1 && words[1].equals("pick")) pick(words);
            else if (words[0].equals("player") && words.length > 1 && (words[1].equals("use") || words[1].equals("break"))) playerInput(words);
            else this.server.handle(line);
        } catch (RuntimeException e) {
            this.out.println("Bad input: " + e.getMessage());
        }
    }

    private void playerInput(String[] words) {
        boolean use = words[1].equals("use");
        int at = use ? 3 : 2;
        BlockPos pos = new BlockPos(Integer.parseInt(words[at]), Integer.parseInt(words[at + 1]), Integer.parseInt(words[at + 2]));
        Direction face = words.length > at + 3 ? StandInServer.face(words[at + 3]) : Direction.UP;
        Vec3 hit = StandInServer.hitPoint(words, at + 4, pos, face);
        List<Entity> before = this.server.entitiesAround(pos);
        if (use) {
            use(words[2], hit, face);
        } else {
            breakAt(hit, face);
        }
        this.server.printState(pos);
        if (use) this.server.printState(pos.relative(face));
        this.server.printEntityChanges(before, pos);
    }

    /** Types the text into the open sign editor and presses done; then prints the lines the sign holds. */
    private void sign(String text) {
        if (!(this.minecraft.screen instanceof SignEditScreen editor)) throw new IllegalArgumentException("no sign editor is open");
        text.chars().forEach(c -> editor.charTyped((char) c, 0));
        editor.onClose();
        SignBlockEntity sign = editor.getSign();
        this.out.println("Sign at " + sign.getBlockPos().toShortString() + ": \"" + String.join("\" \"", sign.getText(editor.isFrontText())) + "\"");
    }

    /** Aims as "player break" does and, empty-handed, picks the block aimed at as a creative player would; prints what the hand then holds. */
    private void pick(String[] words) {
        BlockPos pos = new BlockPos(Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]));
        Direction face = words.length > 5 ? StandInServer.face(words[5]) : Direction.UP;
        this.minecraft.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        aim(StandInServer.hitPoint(words, 6, pos, face), face);
        MultiPlayerGameMode gameMode = this.minecraft.gameMode;
        GameType mode = gameMode.getPlayerMode();
        gameMode.setLocalMode(GameType.CREATIVE);
        try {
            // the pick key's handler, private to the game
            Method pickBlock = Minecraft.class.getDeclaredMethod("pickBlock");
            pickBlock.setAccessible(true);
            pickBlock.invoke(this.minecraft);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            gameMode.setLocalMode(mode);
        }
        this.out.println("Picked: " + this.minecraft.player.getMainHandItem());
    }

    /** Both ends of the player stand two blocks out from the point on the face and look at it; the client picks its target. */
    private HitResult aim(Vec3 hit, Direction face) {
        StandInServer.lookAt(this.minecraft.player, hit, face);
        StandInServer.lookAt(this.serverPlayer, hit, face);
        LocalPlayer player = this.minecraft.player;
        this.minecraft.hitResult = player.pick(player.blockInteractionRange(), 1.0F, false);
        return this.minecraft.hitResult;
    }

    /** The player holds a stack of the item and uses it on what the client aims at. */
    public void use(String itemId, Vec3 hit, Direction face) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(itemId));
        if (item == null) throw new IllegalArgumentException("no item " + itemId);
        this.minecraft.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, 64));
        this.serverPlayer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, 64));
        if (aim(hit, face) instanceof BlockHitResult target && target.getType() == HitResult.Type.BLOCK) {
            this.minecraft.gameMode.useItemOn(this.minecraft.player, InteractionHand.MAIN_HAND, target);
        }
    }

    /** The player, empty-handed, holds the attack on what the client aims at until it is gone, ticking the game. */
    public void breakAt(Vec3 hit, Direction face) {
        this.minecraft.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        this.serverPlayer.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        if (!(aim(hit, face) instanceof BlockHitResult target) || target.getType() != HitResult.Type.BLOCK) return;
        BlockPos pos = target.getBlockPos();
        this.minecraft.gameMode.startDestroyBlock(pos, target.getDirection());
        for (int tick = 0; tick < MAX_BREAK_TICKS && sameTarget(target, aim(hit, face)); tick++) {
            tick();
            if (!sameTarget(target, aim(hit, face))) break;
            this.minecraft.gameMode.continueDestroyBlock(pos, target.getDirection());
        }
        this.minecraft.gameMode.stopDestroyBlock();
    }

    /** Whether the aim still rests on the same block and the same kind of target there. */
    private boolean sameTarget(BlockHitResult first, HitResult now) {
        return now instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK && hit.getClass() == first.getClass()
                && hit.getBlockPos().equals(first.getBlockPos()) && !this.minecraft.level.getBlockState(hit.getBlockPos()).isAir();
    }

    /**
     * Draws one frame from the player's eyes, then lists, per block position, the quads drawn there for a block other
     * than the one the client level holds there (an overlay, or a half of a mixed block), by render type; then each entity
     * drawn, with the quads it drew and the heights they span.
     */
    public List<String> frame() {
        Camera camera = new Camera();
        LocalPlayer player = this.minecraft.player;
        camera.setup(this.minecraft.level, player, false, false, 1.0F);
        Matrix4f view = new Matrix4f().rotateX((float) Math.toRadians(player.getXRot())).rotateY((float) Math.toRadians(player.getYRot() + 180.0F));
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70.0), 16.0F / 9.0F, 0.05F, 512.0F);
        this.minecraft.levelRenderer.renderLevel(this.minecraft.getTimer(), true, camera, view, projection);
        Map<String, Integer> quads = new TreeMap<>();
        for (SectionCompiler.Results section : this.minecraft.levelRenderer.getCompiledSections()) {
            for (Map.Entry<RenderType, List<BufferBuilder.Vertex>> layer : section.renderedLayers.entrySet()) {
                List<BufferBuilder.Vertex> vertices = layer.getValue();
                for (int i = 0; i + 3 < vertices.size(); i += 4) {
                    BufferBuilder.Vertex vertex = vertices.get(i);
                    if (vertex.block == null || this.minecraft.level.getBlockState(vertex.blockPos) == vertex.block) continue;
                    quads.merge(vertex.blockPos.toShortString() + ": " + vertex.block + " " + layer.getKey(), 1, Integer::sum);
                }
            }
        }
        List<String> lines = new java.util.ArrayList<>();
        lines.add("Frame drawn: " + quads.size() + " block(s) drawn in place of another");
        quads.forEach((what, count) -> lines.add("  " + what + ": " + count + " quad(s)"));
        Map<Entity, List<BufferBuilder.Vertex>> entities = this.minecraft.levelRenderer.getRenderedEntities();
        lines.add("Entities drawn: " + entities.size());
        double eyeY = camera.getPosition().y;
        entities.forEach((entity, vertices) -> {
            DoubleSummaryStatistics heights = vertices.stream().mapToDouble(vertex -> eyeY + vertex.y).summaryStatistics();
            lines.add(String.format(Locale.ROOT, "  %s: %d quad(s) from y %.3f to %.3f", StandInServer.describe(entity), vertices.size() / 4, heights.getMin(), heights.getMax()));
        });
        return lines;
    }
}
