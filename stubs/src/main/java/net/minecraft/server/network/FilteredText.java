// Stand-in for Minecraft's FilteredText: a typed line and its chat-filtered form; the stand-in filters nothing.
package net.minecraft.server.network;

public record FilteredText(String raw, String filtered) {
    public static FilteredText passThrough(String text) {
        return new FilteredText(text, text);
    }
}
