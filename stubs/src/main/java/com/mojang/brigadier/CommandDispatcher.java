// Stand-in for Brigadier's CommandDispatcher: registers command trees, parses command lines and runs them.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * Offers only registration, parsing, execution, paths and end-of-input completion; Brigadier's
 * usage listings, ambiguity search and result consumer have no counterpart here.
 */
public class CommandDispatcher<S> {
    public static final String ARGUMENT_SEPARATOR = " ";
    public static final char ARGUMENT_SEPARATOR_CHAR = ' ';

    private final RootCommandNode<S> root;

    public CommandDispatcher(RootCommandNode<S> root) { this.root = root; }
    public CommandDispatcher() { this(new RootCommandNode<>()); }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> build = command.build();
        root.addChild(build);
        return build;
    }

    public RootCommandNode<S> getRoot() { return root; }

    public int execute(String input, S source) throws CommandSyntaxException { return execute(new StringReader(input), source); }
    public int execute(StringReader input, S source) throws CommandSyntaxException { return execute(parse(input, source)); }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.getReader().canRead()) {
            if (parse.getExceptions().size() == 1) throw parse.getExceptions().values().iterator().next();
            if (parse.getContext().getRange().isEmpty()) {
                throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().createWithContext(parse.getReader());
            }
            throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownArgument().createWithContext(parse.getReader());
        }
        String command = parse.getReader().getString();
        CommandContext<S> original = parse.getContext().build(command);
        List<CommandContext<S>> contexts = Collections.singletonList(original);
        List<CommandContext<S>> next = null;
        int result = 0;
        int successfulForks = 0;
        boolean forked = false;
        boolean foundCommand = false;

        while (contexts != null) {
            for (CommandContext<S> context : contexts) {
                CommandContext<S> child = context.getChild();
                if (child != null) {
                    forked |= context.isForked();
                    if (child.hasNodes()) {
                        foundCommand = true;
                        RedirectModifier<S> modifier = context.getRedirectModifier();
                        if (next == null) next = new ArrayList<>(1);
                        if (modifier == null) {
                            next.add(child.copyFor(context.getSource()));
                        } else {
                            try {
                                for (S source : modifier.apply(context)) next.add(child.copyFor(source));
                            } catch (CommandSyntaxException e) {
                                if (!forked) throw e;
                            }
                        }
                    }
                } else if (context.getCommand() != null) {
                    foundCommand = true;
                    try {
                        // No result consumer is told of a success or a failure here, either for a
                        // command or for a failing redirect modifier, as Brigadier's setConsumer
                        // callback would be.
                        int value = context.getCommand().run(context);
                        result += value;
                        successfulForks++;
                    } catch (CommandSyntaxException e) {
                        if (!forked) throw e;
                    }
                }
            }
            contexts = next;
            next = null;
        }

        if (!foundCommand) {
            throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().createWithContext(parse.getReader());
        }
        return forked ? successfulForks : result;
    }

    public ParseResults<S> parse(String command, S source) { return parse(new StringReader(command), source); }

    public ParseResults<S> parse(StringReader command, S source) {
        CommandContextBuilder<S> context = new CommandContextBuilder<>(this, source, root, command.getCursor());
        return parseNodes(root, command, context);
    }

    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader originalReader, CommandContextBuilder<S> contextSoFar) {
        S source = contextSoFar.getSource();
        Map<CommandNode<S>, CommandSyntaxException> errors = null;
        List<ParseResults<S>> potentials = null;
        int cursor = originalReader.getCursor();

        for (CommandNode<S> child : node.getRelevantNodes(originalReader)) {
            if (!child.canUse(source)) continue;
            CommandContextBuilder<S> context = contextSoFar.copy();
            StringReader reader = new StringReader(originalReader);
            try {
                try {
                    child.parse(reader, context);
                } catch (RuntimeException e) {
                    throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherParseException().createWithContext(reader, e.getMessage());
                }
                if (reader.canRead() && reader.peek() != ARGUMENT_SEPARATOR_CHAR) {
                    throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherExpectedArgumentSeparator().createWithContext(reader);
                }
            } catch (CommandSyntaxException ex) {
                if (errors == null) errors = new LinkedHashMap<>();
                errors.put(child, ex);
                reader.setCursor(cursor);
                continue;
            }

            context.withCommand(child.getCommand());
            if (reader.canRead(child.getRedirect() == null ? 2 : 1)) {
                reader.skip();
                if (child.getRedirect() != null) {
                    CommandContextBuilder<S> childContext = new CommandContextBuilder<>(this, source, child.getRedirect(), reader.getCursor());
                    ParseResults<S> parse = parseNodes(child.getRedirect(), reader, childContext);
                    context.withChild(parse.getContext());
                    return new ParseResults<>(context, parse.getReader(), parse.getExceptions());
                }
                ParseResults<S> parse = parseNodes(child, reader, context);
                if (potentials == null) potentials = new ArrayList<>(1);
                potentials.add(parse);
            } else {
                if (potentials == null) potentials = new ArrayList<>(1);
                potentials.add(new ParseResults<>(context, reader, Collections.emptyMap()));
            }
        }

        if (potentials != null) {
            if (potentials.size() > 1) {
                potentials.sort((a, b) -> {
                    if (!a.getReader().canRead() && b.getReader().canRead()) return -1;
                    if (a.getReader().canRead() && !b.getReader().canRead()) return 1;
                    if (a.getExceptions().isEmpty() && !b.getExceptions().isEmpty()) return -1;
                    if (!a.getExceptions().isEmpty() && b.getExceptions().isEmpty()) return 1;
                    return 0;
                });
            }
            return potentials.get(0);
        }
        return new ParseResults<>(contextSoFar, originalReader, errors == null ? Collections.emptyMap() : errors);
    }

    /** The names of the nodes from the root to the given node. */
    public Collection<String> getPath(CommandNode<S> target) {
        List<List<CommandNode<S>>> nodes = new ArrayList<>();
        addPaths(root, nodes, new ArrayList<>());
        for (List<CommandNode<S>> list : nodes) {
            if (list.get(list.size() - 1) == target) {
                List<String> result = new ArrayList<>(list.size());
                for (CommandNode<S> node : list) if (node != root) result.add(node.getName());
                return result;
            }
        }
        return Collections.emptyList();
    }

    public CommandNode<S> findNode(Collection<String> path) {
        CommandNode<S> node = root;
        for (String name : path) {
            node = node.getChild(name);
            if (node == null) return null;
        }
        return node;
    }

    private void addPaths(CommandNode<S> node, List<List<CommandNode<S>>> result, List<CommandNode<S>> parents) {
        List<CommandNode<S>> current = new ArrayList<>(parents);
        current.add(node);
        result.add(current);
        for (CommandNode<S> child : node.getChildren()) addPaths(child, result, current);
    }

    /** Completions for the end of the parsed input: the children of the last parsed node. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        CommandContextBuilder<S> context = parse.getContext().getLastChild();
        String full = parse.getReader().getString();
        CommandNode<S> parent = context.getNodes().isEmpty() ? context.getRootNode() : context.getNodes().get(context.getNodes().size() - 1).getNode();
        int start = context.getNodes().isEmpty() ? context.getRange().getStart()
                : Math.min(context.getNodes().get(context.getNodes().size() - 1).getRange().getEnd() + 1, full.length());
        String truncated = full;
        List<Suggestions> all = new ArrayList<>();
        CommandContext<S> built = context.build(truncated);
        for (CommandNode<S> node : parent.getChildren()) {
            if (!node.canUse(context.getSource())) continue;
            try {
                // Each provider is joined in turn, so the returned future is already complete;
                // Brigadier instead waits on all providers' futures together and also takes a
                // cursor position, so it can complete inside the input using a lower-cased copy of
                // it.
                all.add(node.listSuggestions(built, new SuggestionsBuilder(truncated, start)).join());
            } catch (CommandSyntaxException | RuntimeException ignored) {
                // A failing provider offers nothing.
            }
        }
        return CompletableFuture.completedFuture(Suggestions.merge(full, all));
    }
}
