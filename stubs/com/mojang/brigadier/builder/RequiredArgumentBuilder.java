// Stands in for Brigadier's RequiredArgumentBuilder: a node that takes any word as its named argument.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Map;

public class RequiredArgumentBuilder<S> extends ArgumentBuilder<S, RequiredArgumentBuilder<S>> {
    private final String name;
    private SuggestionProvider<S> suggestionsProvider;

    /**
     * Takes no argument type, unlike Brigadier, whose builder is made with one through a static
     * factory.
     */
    public RequiredArgumentBuilder(String name) {
        this.name = name;
    }

    public RequiredArgumentBuilder<S> suggests(SuggestionProvider<S> provider) {
        this.suggestionsProvider = provider;
        return this;
    }

    @Override
    public boolean parse(String word, Map<String, Object> parsed) {
        parsed.put(name, word);
        return true;
    }

    @Override
    public void listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) throws CommandSyntaxException {
        if (suggestionsProvider != null) {
            suggestionsProvider.getSuggestions(context, builder);
        }
    }
}
