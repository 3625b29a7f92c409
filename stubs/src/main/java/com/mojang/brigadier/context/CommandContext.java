// Stand-in for brigadier's CommandContext: what a running command sees (source, input, parsed arguments).
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.List;
import java.util.Map;

public class CommandContext<S> {
    private static final Map<Class<?>, Class<?>> BOXED = Map.of(
            boolean.class, Boolean.class,
            byte.class, Byte.class,
            short.class, Short.class,
            char.class, Character.class,
            int.class, Integer.class,
            long.class, Long.class,
            float.class, Float.class,
            double.class, Double.class);

    private final S source;
    private final String input;
    private final Map<String, ParsedArgument<S, ?>> arguments;
    private final Command<S> command;
    private final CommandNode<S> rootNode;
    private final List<ParsedCommandNode<S>> nodes;
    private final StringRange range;

    /** Built by {@link CommandContextBuilder#build(String)}. */
    CommandContext(S source, String input, Map<String, ParsedArgument<S, ?>> arguments, Command<S> command,
                   CommandNode<S> rootNode, List<ParsedCommandNode<S>> nodes, StringRange range) {
        this.source = source;
        this.input = input;
        // The arguments and nodes are copied here, so later changes to the builder do not show in
        // this context. Brigadier's CommandContext keeps the map and list it is given.
        this.arguments = Map.copyOf(arguments);
        this.command = command;
        this.rootNode = rootNode;
        this.nodes = List.copyOf(nodes);
        this.range = range;
    }

    public S getSource() {
        return source;
    }

    /**
     * The parsed value of the named argument.
     *
     * @throws IllegalArgumentException when there is no such argument or its value is not of that class
     */
    public <V> V getArgument(String name, Class<V> clazz) {
        ParsedArgument<S, ?> argument = arguments.get(name);
        if (argument == null) {
            throw new IllegalArgumentException("No argument named '" + name + "' on this command");
        }
        Object result = argument.getResult();
        Class<?> wanted = BOXED.getOrDefault(clazz, clazz);
        // A null result is returned as null here. Brigadier's CommandContext calls getClass on the
        // result, so a null result fails there with a NullPointerException.
        if (result != null && !wanted.isInstance(result)) {
            throw new IllegalArgumentException("Argument '" + name + "' is a " + result.getClass().getName()
                    + ", not a " + clazz.getName());
        }
        @SuppressWarnings("unchecked")
        V value = (V) result;
        return value;
    }

    public Command<S> getCommand() {
        return command;
    }

    public String getInput() {
        return input;
    }

    public CommandNode<S> getRootNode() {
        return rootNode;
    }

    public List<ParsedCommandNode<S>> getNodes() {
        return nodes;
    }

    public StringRange getRange() {
        return range;
    }
}
