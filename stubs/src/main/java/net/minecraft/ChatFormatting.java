// Stand-in for Minecraft's ChatFormatting: the section-sign codes that colour and style text.
package net.minecraft;

public enum ChatFormatting {
    GREEN('a'),
    RED('c'),
    UNDERLINE('n'),
    RESET('r');

    public static final char PREFIX_CODE = '\u00a7';
    private final char code;

    ChatFormatting(char code) {
        this.code = code;
    }

    public char getChar() {
        return this.code;
    }

    @Override
    public String toString() {
        return "" + PREFIX_CODE + this.code;
    }
}
