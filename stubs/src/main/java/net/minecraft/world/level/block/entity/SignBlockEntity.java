// Stand-in for Minecraft's SignBlockEntity: the front and back text of a sign, and who may edit it.
package net.minecraft.world.level.block.entity;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.network.FilteredText;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class SignBlockEntity extends BlockEntity {
    private String[] front = {"", "", "", ""};
    private String[] back = {"", "", "", ""};
    @Nullable
    private UUID playerWhoMayEdit;

    public SignBlockEntity(BlockPos pos, BlockState state) {
        this(BlockEntityType.SIGN, pos, state);
    }

    public SignBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * Stores each line's raw text and ignores waxing; Minecraft refuses waxed signs and keeps the
     * filtered text for players with filtering on.
     */
    public void updateSignText(Player player, boolean frontText, List<FilteredText> lines) {
        if (!player.getUUID().equals(this.playerWhoMayEdit) || this.level == null) return;
        String[] text = new String[4];
        for (int i = 0; i < 4; i++) text[i] = i < lines.size() ? lines.get(i).raw() : "";
        if (frontText) this.front = text;
        else this.back = text;
        this.playerWhoMayEdit = null;
        setChanged();
        this.level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), 3);
    }

    public String[] getText(boolean front) {
        return (front ? this.front : this.back).clone();
    }

    public void setAllowedPlayerEditor(@Nullable UUID player) {
        this.playerWhoMayEdit = player;
    }

    @Nullable
    public UUID getPlayerWhoMayEdit() {
        return this.playerWhoMayEdit;
    }

    /**
     * Saves each side as a list of four plain strings; Minecraft saves a compound with JSON lines,
     * colour and glow, plus is_waxed.
     */
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        tag.put("front_text", lines(this.front));
        tag.put("back_text", lines(this.back));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        this.front = read(tag.getList("front_text", 8));
        this.back = read(tag.getList("back_text", 8));
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveCustomOnly(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    private static ListTag lines(String[] text) {
        ListTag list = new ListTag();
        for (String line : text) list.add(StringTag.valueOf(line));
        return list;
    }

    private static String[] read(ListTag list) {
        String[] text = {"", "", "", ""};
        for (int i = 0; i < Math.min(4, list.size()); i++) text[i] = list.getString(i);
        return text;
    }
}
