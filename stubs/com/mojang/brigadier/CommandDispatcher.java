// Stands in for Brigadier's CommandDispatcher: splits a typed line into words and walks the command tree.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = new LiteralArgumentBuilder<>("");

    /**
     * Returns nothing in this stub, unlike Brigadier, which returns the registered literal node.
     */
    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        Command<S> command = walk(input, arguments).getCommand();
        if (command == null) {
            throw new CommandSyntaxException("Incomplete command: " + input);
        }
        return command.run(new CommandContext<>(source, arguments));
    }

    /** Suggests for the last, partly typed word, from the providers of the arguments that may stand there. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        int lastSpace = input.lastIndexOf(' ');
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = walk(input.substring(0, Math.max(lastSpace, 0)), arguments);
        SuggestionsBuilder builder = new SuggestionsBuilder(input.substring(lastSpace + 1));
        CommandContext<S> context = new CommandContext<>(source, arguments);
        for (ArgumentBuilder<S, ?> child : node.getArguments()) {
            child.listSuggestions(context, builder);
        }
        return builder.buildFuture();
    }

    private ArgumentBuilder<S, ?> walk(String input, Map<String, Object> arguments) throws CommandSyntaxException {
        ArgumentBuilder<S, ?> node = root;
        // Picks the first child that accepts each word, whereas Brigadier tries a matching literal
        // before arguments.
        for (String word : input.isBlank() ? new String[0] : input.trim().split(" +")) {
            node = node.getArguments().stream()
                    .filter(child -> child.parse(word, arguments))
                    .findFirst()
                    .orElseThrow(() -> new CommandSyntaxException("Unknown command: " + input));
        }
        return node;
    }
}
