// Stands in for Minecraft's CommandSourceStack: a player or the server console, and where its replies go.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.PrintStream;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final ServerPlayer player;
    private final PrintStream out;

    /** A null player is the server console. */
    public CommandSourceStack(ServerPlayer player, PrintStream out) {
        this.player = player;
        this.out = out;
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        // Ignores broadcastToAdmins, which in Minecraft can also notify operators.
        out.println("[chat] " + message.get().getString());
    }

    public void sendFailure(Component message) {
        out.println("[failure] " + message.getString());
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }
}
