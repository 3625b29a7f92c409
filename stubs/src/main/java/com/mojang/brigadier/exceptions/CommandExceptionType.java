// Stand-in for brigadier's CommandExceptionType: marks the kind a CommandSyntaxException belongs to.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
