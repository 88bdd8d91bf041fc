// Stands in for Brigadier's StringArgumentType: a single word, as the dispatcher splits lines into words.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public final class StringArgumentType {
    private StringArgumentType() {
    }

    /**
     * Brigadier's word() allows only letters, digits and _ - . +.
     */
    public static StringArgumentType word() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }
}
