// Stand-in for Minecraft's MutableComponent: literal or translatable text with appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.locale.Language;

import org.jetbrains.annotations.Nullable;

public class MutableComponent implements Component {
    @Nullable
    private final String text;
    @Nullable
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(@Nullable String text, @Nullable String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent append(Component sibling) {
        this.siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    @Nullable
    public String getKey() {
        return this.key;
    }

    public Object[] getArgs() {
        return this.args.clone();
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(this.text != null ? this.text : Language.getInstance().format(this.key, this.args));
        for (Component sibling : this.siblings) out.append(sibling.getString());
        return out.toString();
    }

    /**
     * Gives the text a player reads here, unlike Minecraft, whose toString describes the contents,
     * siblings and style.
     */
    @Override
    public String toString() {
        return getString();
    }
}
