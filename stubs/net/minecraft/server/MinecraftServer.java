// Stands in for the Minecraft server: loads the mod, then takes typed lines from a player and the console, ticks and stops.
package net.minecraft.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minovia.kineticsentinel.KineticSentinel;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Unlike Minecraft's abstract server, this one is made directly, holds one overworld and one
 * player, and is driven by typed lines instead of a game loop.
 */
public class MinecraftServer {
    static {
        // As NeoForge does, the mod is constructed once per process; each server started in it posts its events.
        new KineticSentinel();
    }

    private final ServerLevel overworld = new ServerLevel(Level.OVERWORLD);
    private final PlayerList playerList = new PlayerList();
    private int tickCount;

    public static void main(String[] args) throws IOException {
        new MinecraftServer().run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), System.out);
    }

    public int getTickCount() {
        return tickCount;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        // Only the overworld exists here, unlike Minecraft, which also has the Nether and the End.
        return overworld.dimension().equals(dimension) ? overworld : null;
    }

    /** Runs until the input ends, printing what the player and the console read; the README lists the lines. */
    public void run(BufferedReader in, PrintStream out) throws IOException {
        try (Reader language = new InputStreamReader(
                MinecraftServer.class.getResourceAsStream("/assets/" + KineticSentinel.MOD_ID + "/lang/en_us.json"), StandardCharsets.UTF_8)) {
            MutableComponent.LANGUAGE.putAll(new Gson().<Map<String, String>>fromJson(language, new TypeToken<Map<String, String>>() { }.getType()));
        }
        ServerPlayer player = new ServerPlayer(this, overworld, new UUID(0L, 1L), new BlockPos(0, 64, 0), out);
        playerList.getPlayers().add(player);
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));

        for (String line = in.readLine(); line != null; line = in.readLine()) {
            String[] words = line.trim().split(" +");
            String typed = words[0].equals("#tab") ? line.trim().substring(4).trim() : line.trim();
            // A slash line runs as the player and any other line as the console; Minecraft gets
            // player commands from clients.
            CommandSourceStack source = new CommandSourceStack(typed.startsWith("/") ? player : null, out);
            String command = typed.startsWith("/") ? typed.substring(1) : typed;
            try {
                switch (words[0]) {
                    case "" -> { }
                    case "#place" -> {
                        BlockState state = new BlockState(new Block(new ResourceLocation(words[4])));
                        overworld.setBlock(position(words), state, words.length < 6 ? null
                                : new KineticBlockEntity(state, Float.parseFloat(words[5]), words.length > 6 && words[6].equals("overstressed")));
                    }
                    case "#remove" -> overworld.removeBlock(position(words));
                    case "#unload" -> overworld.unloadChunk(
                            SectionPos.blockToSectionCoord(Integer.parseInt(words[1])), SectionPos.blockToSectionCoord(Integer.parseInt(words[2])));
                    case "#look" -> player.lookAt(position(words));
                    case "#tick" -> {
                        // Each tick only advances the count and posts the tick event; Minecraft's
                        // tick also runs levels, players and connections.
                        for (int tick = Integer.parseInt(words[1]); tick > 0; tick--) {
                            tickCount++;
                            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
                        }
                    }
                    case "#tab" -> out.println("[suggestions] "
                            + String.join(" ", dispatcher.getCompletionSuggestions(command, source).join().list()));
                    default -> dispatcher.execute(command, source);
                }
            } catch (CommandSyntaxException | RuntimeException exception) {
                out.println("[error] " + exception.getMessage());
            }
        }
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }

    private static BlockPos position(String[] words) {
        return new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
    }
}
