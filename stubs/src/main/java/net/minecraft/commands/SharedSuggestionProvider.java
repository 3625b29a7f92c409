// Stand-in for Minecraft's SharedSuggestionProvider: a command source's permission check.
package net.minecraft.commands;

public interface SharedSuggestionProvider {
    boolean hasPermission(int level);
}
