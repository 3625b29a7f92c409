// The stand-in dedicated server: a flat world kept in a world folder, whose chunks load around the origin; lines read
// from the console are commands, or a stand-in player's input ("player join", "player use", "player break", "player
// leave"); the level ticks between inputs; at the end the chunks are saved and unloaded.
package standin.server;

import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagLoader;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class StandInServer extends MinecraftServer {
    /** Chunks from -RADIUS to RADIUS on both axes load at start. */
    public static final int RADIUS = 2;
    /** The game starts once per process; a later server, such as a second start of the same world, reuses it. */
    private static boolean gameStarted;
    private final Path worldDir;
    private final LoaderHooks hooks;
    private final PrintStream out;
    private ChunkStorage storage;
    @Nullable
    private ServerPlayer player;
    /** The level's entities at the last print of changes, so that the next print near them also shows what ticks did since. */
    @Nullable
    private Set<Entity> printed;
    private int sequence;

    public StandInServer(Path worldDir, LoaderHooks hooks, PrintStream out) {
        this.worldDir = worldDir;
        this.hooks = hooks;
        this.out = out;
    }

    /** Fills the registries, starts the mods and loads the tags, once per process. */
    public static synchronized void startGame(LoaderHooks hooks) {
        if (!gameStarted) {
            Bootstrap.bootStrap();
            hooks.initialize();
            TagLoader.loadAndBindAll();
            gameStarted = true;
        }
    }

    /** Starts the game if it has not started; then makes the world and loads the chunks around the origin. */
    public void start() {
        startGame(this.hooks);
        ServerLevel level = createLevels();
        this.storage = new ChunkStorage(level, this.worldDir.resolve("chunks"), this.hooks);
        level.getChunkSource().setStorage(this.storage::load);
        level.getChunkSource().chunkMap.onLoad(chunk -> this.hooks.onChunkLoad(level, chunk));
        level.getChunkSource().chunkMap.onUnload(chunk -> this.hooks.onChunkUnload(level, chunk));
        this.hooks.registerCommands(this, getCommands());
        for (int x = -RADIUS; x <= RADIUS; x++) {
            for (int z = -RADIUS; z <= RADIUS; z++) level.getChunk(x, z);
        }
        this.hooks.onServerStarted(this);
    }

    public Path getWorldDir() {
        return this.worldDir;
    }

    /** Runs every line of the input, ticking the level before each, then stops. */
    public void runConsole(BufferedReader in) throws IOException {
        String line;
        while ((line = in.readLine()) != null) {
            tickServer();
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            handle(line);
        }
        stop();
    }

    /** One console line: a player's input, or a command. */
    public void handle(String line) {
        String[] words = line.split("\\s+");
        if (words[0].equals("player")) {
            try {
                playerInput(words);
            } catch (RuntimeException e) {
                this.out.println("Bad player input: " + e.getMessage());
            }
        } else {
            runCommand(line);
        }
    }

    public int runCommand(String command) {
        return getCommands().performPrefixedCommand(createCommandSourceStack(), command);
    }

    private void playerInput(String[] words) {
        switch (words.length > 1 ? words[1] : "") {
            case "join" -> join(words.length > 2 ? words[2] : "Player");
            case "leave" -> leave();
            case "use" -> {
                BlockPos pos = new BlockPos(Integer.parseInt(words[3]), Integer.parseInt(words[4]), Integer.parseInt(words[5]));
                Direction face = face(words[6]);
                List<Entity> before = entitiesAround(pos);
                use(words[2], pos, face, hitPoint(words, 7, pos, face));
                printState(pos);
                printState(pos.relative(face));
                printEntityChanges(before, pos);
            }
            case "break" -> {
                BlockPos pos = new BlockPos(Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]));
                Direction face = words.length > 5 ? face(words[5]) : Direction.UP;
                List<Entity> before = entitiesAround(pos);
                breakBlock(pos, face, hitPoint(words, 6, pos, face));
                printState(pos);
                printEntityChanges(before, pos);
            }
            default -> throw new IllegalArgumentException("expected join, leave, use or break");
        }
    }

    /** Prints the block state at a position, with its block entity's data if it has one. */
    public void printState(BlockPos pos) {
        BlockEntity blockEntity = overworld().getBlockEntity(pos);
        String data = blockEntity == null ? "" : " " + blockEntity.saveCustomOnly(registryAccess());
        this.out.println(pos.toShortString() + ": " + overworld().getBlockState(pos) + data);
    }

    public static Direction face(String name) {
        Direction face = Direction.byName(name.toLowerCase(Locale.ROOT));
        if (face == null) throw new IllegalArgumentException("no face " + name);
        return face;
    }

    /** The hit point given from word {@code at} on, within the block; else the middle of the face. */
    public static Vec3 hitPoint(String[] words, int at, BlockPos pos, Direction face) {
        return words.length >= at + 3
                ? new Vec3(pos.getX() + Double.parseDouble(words[at]), pos.getY() + Double.parseDouble(words[at + 1]), pos.getZ() + Double.parseDouble(words[at + 2]))
                : Vec3.atCenterOf(pos).relative(face, 0.5);
    }

    public List<Entity> entitiesAround(BlockPos pos) {
        return overworld().getEntities((Entity) null, around(pos), entity -> !(entity instanceof Player) && !entity.isRemoved());
    }

    /** The box whose entities a print of changes lists. */
    private static AABB around(BlockPos pos) {
        return new AABB(pos).inflate(2.0);
    }

    /** Prints the entities that an action, or the ticks since the last print, added ("+") or removed ("-") around a position. */
    public void printEntityChanges(List<Entity> before, BlockPos pos) {
        List<Entity> after = entitiesAround(pos);
        if (this.printed != null) {
            AABB around = around(pos);
            before = Stream.concat(before.stream().filter(this.printed::contains),
                    this.printed.stream().filter(entity -> entity.isRemoved() && entity.getBoundingBox().intersects(around))).toList();
        }
        this.printed = new HashSet<>();
        overworld().getAllEntities().forEach(entity -> {
            if (!entity.isRemoved()) this.printed.add(entity);
        });
        for (Entity entity : after) {
            if (!before.contains(entity)) this.out.println("+ " + describe(entity));
        }
        for (Entity entity : before) {
            if (!after.contains(entity)) this.out.println("- " + describe(entity));
        }
    }

    /** An entity's type, or an item's stack, and position; a hanging entity's facing and the mods' data it saves. */
    public static String describe(Entity entity) {
        String what = entity instanceof ItemEntity item ? "item " + item.getItem() : EntityType.getKey(entity.getType()).toString();
        StringBuilder text = new StringBuilder(what + " at " + entity.position().x + ", " + entity.position().y + ", " + entity.position().z);
        if (entity instanceof HangingEntity hanging) {
            text.append(" facing ").append(hanging.getDirection().getName());
            CompoundTag data = entity.saveWithoutId(new CompoundTag());
            for (String key : data.getAllKeys()) {
                if (key.contains(":")) text.append(' ').append(key).append(' ').append(data.get(key));
            }
        }
        return text.toString();
    }

    /** The stand-in player joins through the player list, with an in-process connection. */
    public ServerPlayer join(String name) {
        return join(name, new Connection());
    }

    /** The stand-in player joins over the given connection, whose other end may be a client. */
    public ServerPlayer join(String name, Connection connection) {
        if (this.player != null) return this.player;
        GameProfile profile = profile(name);
        ServerPlayer joining = new ServerPlayer(this, overworld(), profile);
        getPlayerList().placeNewPlayer(connection, joining, CommonListenerCookie.createInitial(profile));
        this.player = joining;
        this.out.println(name + " joined the game");
        return joining;
    }

    /** An offline player's profile, as the game makes it. */
    public static GameProfile profile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    public void leave() {
        if (this.player == null) return;
        getPlayerList().remove(this.player);
        this.out.println(this.player.getGameProfile().getName() + " left the game");
        this.player = null;
    }

    @Nullable
    public ServerPlayer getPlayer() {
        return this.player;
    }

    /** The player stands two blocks out from the hit point, looks at it, and uses the item there. */
    public void use(String itemId, BlockPos pos, Direction face, Vec3 hit) {
        ServerPlayer user = join("Player");
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(itemId));
        if (item == null) throw new IllegalArgumentException("no item " + itemId);
        user.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item, 64));
        lookAt(user, hit, face);
        user.connection.handleUseItemOn(new ServerboundUseItemOnPacket(InteractionHand.MAIN_HAND, new BlockHitResult(hit, face, pos, false), ++this.sequence));
    }

    /** The player breaks the block at the position, as its game mode does, aiming at the top face's middle. */
    public boolean breakBlock(BlockPos pos) {
        return breakBlock(pos, Direction.UP, Vec3.atCenterOf(pos).relative(Direction.UP, 0.5));
    }

    /** The player stands two blocks out from the hit point on a face, looks at it, and breaks the block. */
    public boolean breakBlock(BlockPos pos, Direction face, Vec3 hit) {
        ServerPlayer breaker = join("Player");
        lookAt(breaker, hit, face);
        return breaker.gameMode.destroyBlock(pos);
    }

    public static void lookAt(Player player, Vec3 hit, Direction face) {
        Vec3 eye = hit.relative(face, 2.0);
        player.setPos(eye.x, eye.y - player.getEyeHeight(), eye.z);
        Vec3 look = hit.subtract(eye);
        double horizontal = Math.sqrt(look.x * look.x + look.z * look.z);
        player.setYRot((float) Math.toDegrees(Math.atan2(-look.x, look.z)));
        player.setXRot((float) Math.toDegrees(-Math.atan2(look.y, horizontal)));
    }

    /** Saves and unloads every chunk, as the server does when it stops. */
    public void stop() {
        leave();
        for (ServerLevel level : getAllLevels()) {
            for (LevelChunk chunk : level.getChunkSource().chunkMap.getChunks()) {
                this.storage.save(chunk);
                level.getChunkSource().unload(chunk);
            }
            this.hooks.onLevelUnload(this, level);
        }
    }

    @Override
    protected void onLevelTicked(ServerLevel level) {
        this.hooks.onLevelTick(level);
    }

    @Override
    public void onPlayerJoined(ServerPlayer player) {
        this.hooks.onPlayerJoin(player);
    }

    @Override
    public void onPlayerLeaving(ServerPlayer player) {
        this.hooks.onPlayerLeave(player);
    }

    @Override
    public void handleCustomPayload(ServerPlayer player, CustomPacketPayload payload) {
        this.hooks.onCustomPayload(player, payload);
    }

    @Override
    public void sendSystemMessage(Component message) {
        this.out.println(message.getString());
    }
}
