// Stand-in for Brigadier (not the real library): holds the command tree, parses and runs lines, suggests completions.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

public class CommandDispatcher<S> {
    private static final SimpleCommandExceptionType UNKNOWN =
        new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command"));
    private static final SimpleCommandExceptionType INCORRECT =
        new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        ParseResults<S> parse = parse(input, source);
        if (parse.error != null) throw parse.error;
        Command<S> command = parse.node.getCommand();
        if (command == null) throw UNKNOWN.create();
        return command.run(parse.context);
    }

    public ParseResults<S> parse(String input, S source) {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root, parent = null;
        int nodeStart = 0;
        CommandSyntaxException error = null;
        while (reader.canRead() && error == null) {
            if (node != root) reader.skip();
            int start = reader.getCursor();
            int end = input.indexOf(' ', start);
            String word = input.substring(start, end < 0 ? input.length() : end);
            CommandNode<S> next = null;
            for (CommandNode<S> child : node.getChildren()) {
                if (!child.canUse(source)) continue;
                if (child instanceof LiteralCommandNode && child.getName().equals(word)) {
                    next = child;
                    reader.setCursor(start + word.length());
                    break;
                }
            }
            int tried = 0;
            CommandSyntaxException argumentError = null;
            for (CommandNode<S> child : node.getChildren()) {
                if (next != null || word.isEmpty()) break;
                if (!(child instanceof ArgumentCommandNode<S, ?> argument) || !child.canUse(source)) continue;
                tried++;
                try {
                    Object value = argument.getType().parse(reader);
                    // If text runs on past the argument without a space, this stub throws
                    // "Incorrect argument for command", where Brigadier reports its separate
                    // expected-whitespace error.
                    if (reader.canRead() && reader.peek() != ' ') throw INCORRECT.createWithContext(reader);
                    arguments.put(argument.getName(), value);
                    next = argument;
                } catch (CommandSyntaxException e) {
                    argumentError = e;
                    reader.setCursor(start);
                }
            }
            if (next == null) {
                // When nothing after the root matched, as with an unknown first word, this stub
                // gives "Incorrect argument for command", while Brigadier gives "Unknown or
                // incomplete command".
                error = tried == 1 ? argumentError : INCORRECT.createWithContext(reader);
            } else {
                parent = node;
                node = next;
                nodeStart = start;
            }
        }
        return new ParseResults<>(new CommandContext<>(source, input, arguments), parent, node, nodeStart,
            reader.getCursor(), error);
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        boolean complete = parse.error == null && parse.parent != null;
        CommandNode<S> at = complete ? parse.parent : parse.node;
        int start = complete ? parse.nodeStart : parse.cursor;
        String input = parse.context.getInput();
        SuggestionsBuilder all = new SuggestionsBuilder(input, start);
        for (CommandNode<S> child : at.getChildren()) {
            // The game sends each player only the nodes it may use.
            if (!child.canUse(parse.context.getSource())) continue;
            if (child instanceof ArgumentCommandNode<S, ?> argument) {
                SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
                try {
                    CompletableFuture<Suggestions> future = argument.getCustomSuggestions() != null
                        ? argument.getCustomSuggestions().getSuggestions(parse.context, builder)
                        : argument.getType().listSuggestions(parse.context, builder);
                    for (Suggestion suggestion : future.join().getList()) all.suggest(suggestion.getText());
                } catch (CommandSyntaxException | CompletionException ignored) {
                }
            } else if (child.getName().toLowerCase(Locale.ROOT).startsWith(all.getRemainingLowerCase())) {
                all.suggest(child.getName());
            }
        }
        return all.buildFuture();
    }
}
