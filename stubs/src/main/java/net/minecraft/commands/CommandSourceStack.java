// Stand-in for Minecraft's CommandSourceStack: who runs a command, where, with what permission, and where replies go.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class CommandSourceStack implements SharedSuggestionProvider {
    private final CommandSource source;
    private final Vec3 worldPosition;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    @Nullable
    private final MinecraftServer server;
    @Nullable
    private final Entity entity;

    public CommandSourceStack(CommandSource source, Vec3 worldPosition, ServerLevel level, int permissionLevel, String textName,
                              @Nullable MinecraftServer server, @Nullable Entity entity) {
        this.source = source;
        this.worldPosition = worldPosition;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.server = server;
        this.entity = entity;
    }

    @Override
    public boolean hasPermission(int level) {
        return this.permissionLevel >= level;
    }

    public ServerLevel getLevel() { return this.level; }
    public Vec3 getPosition() { return this.worldPosition; }
    public String getTextName() { return this.textName; }
    @Nullable public MinecraftServer getServer() { return this.server; }
    @Nullable public Entity getEntity() { return this.entity; }

    /**
     * The informAdmins flag is ignored here; in Minecraft a true flag also sends the message on to
     * operators, and a silent source sends nothing.
     */
    public void sendSuccess(Supplier<Component> message, boolean informAdmins) {
        if (this.source.acceptsSuccess()) this.source.sendSystemMessage(message.get());
    }

    /**
     * The message goes out unchanged here, while Minecraft's version colours a failure red before
     * sending it.
     */
    public void sendFailure(Component message) {
        if (this.source.acceptsFailure()) this.source.sendSystemMessage(message);
    }
}
