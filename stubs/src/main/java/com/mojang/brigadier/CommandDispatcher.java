// Stand-in for brigadier's CommandDispatcher: holds the command tree, parses input against it and runs commands.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    public static final String ARGUMENT_SEPARATOR = " ";
    public static final char ARGUMENT_SEPARATOR_CHAR = ' ';

    private final RootCommandNode<S> root;

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    /** Builds the command and adds it under the root, merging with a command of the same name. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(new StringReader(input), source);
    }

    public int execute(StringReader input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    /**
     * Runs the command the parse ended on.
     *
     * @throws CommandSyntaxException when part of the input did not parse (the one argument error
     *         if exactly one child failed there, otherwise an unknown command or argument error), when
     *         the parse ended on a node without a command, or as thrown by the command itself
     */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        ImmutableStringReader reader = parse.getReader();
        CommandContextBuilder<S> builder = parse.getContext();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) {
                throw parse.getExceptions().values().iterator().next();
            }
            if (builder.getRange().isEmpty()) {
                throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().createWithContext(reader);
            }
            throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownArgument().createWithContext(reader);
        }
        if (builder.getCommand() == null) {
            throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().createWithContext(reader);
        }
        CommandContext<S> context = builder.build(reader.getString());
        return context.getCommand().run(context);
    }

    public ParseResults<S> parse(String command, S source) {
        return parse(new StringReader(command), source);
    }

    /** Parses from the reader's cursor; the reader itself is not moved. */
    public ParseResults<S> parse(StringReader command, S source) {
        CommandContextBuilder<S> context = new CommandContextBuilder<>(this, source, root, command.getCursor());
        return parseNodes(root, new StringReader(command), context);
    }

    /**
     * Tries each relevant child of the node that the source may use, then descends into those that
     * parsed and are followed by a separator and more input. Of the outcomes, one that read all the
     * input wins over one that did not, and one without errors over one with errors. When no child
     * parses, the result stops at the node with each child's error.
     */
    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader reader, CommandContextBuilder<S> context) {
        S source = context.getSource();
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        ParseResults<S> best = null;
        for (CommandNode<S> child : node.getRelevantNodes(reader)) {
            if (!child.canUse(source)) {
                continue;
            }
            CommandContextBuilder<S> childContext = context.copy();
            StringReader childReader = new StringReader(reader);
            try {
                child.parse(childReader, childContext);
                if (childReader.canRead() && childReader.peek() != ARGUMENT_SEPARATOR_CHAR) {
                    throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherExpectedArgumentSeparator()
                            .createWithContext(childReader);
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            childContext.withCommand(child.getCommand());
            ParseResults<S> outcome;
            if (childReader.canRead(2)) {
                childReader.skip();
                outcome = parseNodes(child, childReader, childContext);
            } else {
                outcome = new ParseResults<>(childContext, childReader, Map.of());
            }
            if (best == null || isBetter(outcome, best)) {
                best = outcome;
            }
        }
        if (best != null) {
            return best;
        }
        return new ParseResults<>(context, reader, errors);
    }

    private static boolean isBetter(ParseResults<?> candidate, ParseResults<?> current) {
        boolean candidateDone = !candidate.getReader().canRead();
        boolean currentDone = !current.getReader().canRead();
        if (candidateDone != currentDone) {
            return candidateDone;
        }
        return candidate.getExceptions().isEmpty() && !current.getExceptions().isEmpty();
    }
}
