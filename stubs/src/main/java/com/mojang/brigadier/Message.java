// Stand-in for brigadier's Message: a piece of text an exception or a reply carries.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
