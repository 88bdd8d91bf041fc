/*
 * Builds the chat command tree for the watcher and registers it under two root names that behave
 * the same way. Each branch reads its arguments and hands off to a SentinelService method. That
 * method's int return becomes the command result. Parsing, tab completion and execution all meet
 * the same service instance, so labels suggested for unwatch and check come from the caller's
 * current watches.
 */
package com.minovia.kineticsentinel;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

final class SentinelCommands {
    private SentinelCommands() {
    }

    /**
     * Both roots come from the same builder with the same service, so "ksentinel" is a full alias,
     * not a subset.
     */
    static void register(CommandDispatcher<CommandSourceStack> dispatcher, SentinelService sentinelService) {
        dispatcher.register(root("kineticsentinel", sentinelService));
        dispatcher.register(root("ksentinel", sentinelService));
    }

    /**
     * Typing the root alone runs help. The "name" argument is a Brigadier word, so a label cannot
     * contain spaces. Watch gets no suggestions because it creates a new label, while unwatch and
     * check suggest existing ones. List and clear take no arguments.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> root(String rootName, SentinelService sentinelService) {
        return Commands.literal(rootName)
                .executes(context -> sentinelService.help(context.getSource()))
                .then(Commands.literal("watch")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .executes(context -> sentinelService.watch(
                                        context.getSource(),
                                        StringArgumentType.getString(context, "name")))))
                .then(Commands.literal("unwatch")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .suggests(sentinelService::suggestLabels)
                                .executes(context -> sentinelService.unwatch(
                                        context.getSource(),
                                        StringArgumentType.getString(context, "name")))))
                .then(Commands.literal("check")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .suggests(sentinelService::suggestLabels)
                                .executes(context -> sentinelService.check(
                                        context.getSource(),
                                        StringArgumentType.getString(context, "name")))))
                .then(Commands.literal("list")
                        .executes(context -> sentinelService.list(context.getSource())))
                .then(Commands.literal("clear")
                        .executes(context -> sentinelService.clear(context.getSource())));
    }
}
