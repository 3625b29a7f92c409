// Stand-in for brigadier's LiteralCommandNode: a node matching one fixed word.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.context.StringRange;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    /**
     * Brigadier's constructor also takes a redirect target, a redirect modifier and a fork flag;
     * this stub takes only the word, command and requirement.
     */
    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.literal = literal;
    }

    public String getLiteral() {
        return literal;
    }

    @Override
    public String getName() {
        return literal;
    }

    @Override
    public String getUsageText() {
        return literal;
    }

    /** Matches the literal when it is followed by the end of input or a space. */
    @Override
    public void parse(StringReader reader, CommandContextBuilder<S> contextBuilder) throws CommandSyntaxException {
        int start = reader.getCursor();
        int end = start + literal.length();
        String text = reader.getString();
        boolean matches = text.startsWith(literal, start) && (end == text.length() || text.charAt(end) == ' ');
        if (!matches) {
            throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.literalIncorrect().createWithContext(reader, literal);
        }
        reader.setCursor(end);
        contextBuilder.withNode(this, StringRange.between(start, end));
    }

    @Override
    public String toString() {
        return "<literal " + literal + ">";
    }
}
