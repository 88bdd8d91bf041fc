/*
 * Keeps each player's named watches on Create kinetic block entities in memory and reports on
 * them. Commands add, remove, inspect, list and clear watches in a map keyed by player and
 * lower-cased label. The server tick samples each watch once per poll interval. Every sample
 * reduces the block to a state and speed snapshot, which is compared with the stored previous one
 * to decide whether to send an action-bar alert. Each stored entry keeps that baseline, so a new
 * watch must be seeded with a snapshot before the first poll compares against it.
 */
package com.minovia.kineticsentinel;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

final class SentinelService {
    /**
     * The tick only does work when the server tick count is a multiple of this, which is once per
     * second at the normal 20 ticks per second.
     */
    private static final int POLL_INTERVAL_TICKS = 20;
    /**
     * Counts distinct normalized labels per player, so replacing an existing label never runs into
     * the cap.
     */
    private static final int MAX_WATCHES_PER_PLAYER = 8;
    /**
     * Checked against the trimmed label before it is lower-cased.
     */
    private static final int MAX_LABEL_LENGTH = 24;
    private static final double TARGET_DISTANCE = 20.0D;
    /**
     * Fraction of the previous speed, with a floor of 1 RPM on the divisor, that triggers a
     * speed-change alert.
     */
    private static final float SIGNIFICANT_SPEED_CHANGE = 0.25F;
    /**
     * Speeds whose magnitude is at or below this count as not turning, both for state and for
     * reversal detection.
     */
    private static final float ZERO_EPSILON = 0.001F;

    /**
     * The outer key is the player UUID and the inner key is the lower-cased label. LinkedHashMap
     * keeps insertion order, so list and tick visit watches in the order they were added.
     * Replacing an existing label keeps its original slot.
     */
    private final Map<UUID, LinkedHashMap<String, WatchEntry>> watchesByPlayer = new LinkedHashMap<>();

    int help(CommandSourceStack source) {
        source.sendSuccess(() -> prefixed(Component.translatable("command.kineticsentinel.help")), false);
        return 1;
    }

    int watch(CommandSourceStack source, String requestedLabel) {
        final ServerPlayer player;
        try {
            // Throws when the source is not a player, such as the server console. The other
            // commands test getPlayer for null instead.
            player = source.getPlayerOrException();
        } catch (Exception exception) {
            source.sendFailure(prefixed(Component.translatable("command.kineticsentinel.players_only")));
            return 0;
        }

        String label = requestedLabel.trim();
        if (label.isEmpty() || label.length() > MAX_LABEL_LENGTH) {
            source.sendFailure(prefixed(Component.translatable("command.kineticsentinel.label_invalid", MAX_LABEL_LENGTH)));
            return 0;
        }

        // Casts the look ray from the player's eyes up to 20 blocks, ignoring fluids. Only the
        // block-entity check below confirms that the hit position holds a Create kinetic block.
        HitResult hitResult = player.pick(TARGET_DISTANCE, 0.0F, false);
        if (!(hitResult instanceof BlockHitResult blockHitResult)) {
            source.sendFailure(prefixed(Component.translatable("command.kineticsentinel.invalid_target")));
            return 0;
        }

        BlockPos position = blockHitResult.getBlockPos();
        BlockEntity blockEntity = player.serverLevel().getBlockEntity(position);
        if (!(blockEntity instanceof KineticBlockEntity kineticBlockEntity)) {
            source.sendFailure(prefixed(Component.translatable("command.kineticsentinel.invalid_target")));
            return 0;
        }

        LinkedHashMap<String, WatchEntry> playerWatches = watches(player.getUUID());
        String normalizedLabel = normalize(label);
        // A new label is rejected at 8 watches, but re-watching an existing label at the cap still
        // succeeds and moves that label to the new target.
        if (!playerWatches.containsKey(normalizedLabel) && playerWatches.size() >= MAX_WATCHES_PER_PLAYER) {
            source.sendFailure(prefixed(Component.translatable("command.kineticsentinel.limit", MAX_WATCHES_PER_PLAYER)));
            return 0;
        }

        // The stored label keeps the casing as typed, while the key is lower-cased. Watching
        // "Mixer" and then "mixer" replaces the first entry, which then displays "mixer".
        WatchEntry entry = new WatchEntry(label, player.serverLevel().dimension(), position.immutable());
        Snapshot snapshot = snapshot(player.serverLevel(), position);
        // Seeding the baseline makes the first poll compare against the state at watch time.
        // Without it, notifyIfChanged would skip that poll entirely.
        entry.update(snapshot);
        playerWatches.put(normalizedLabel, entry);

        String blockId = BuiltInRegistries.BLOCK.getKey(kineticBlockEntity.getBlockState().getBlock()).toString();
        source.sendSuccess(() -> prefixed(Component.translatable(
                "command.kineticsentinel.watch_success",
                label,
                formatPosition(position),
                blockId,
                statusComponent(snapshot))), false);
        return 1;
    }

    int unwatch(CommandSourceStack source, String requestedLabel) {
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(prefixed(Component.translatable("command.kineticsentinel.players_only")));
            return 0;
        }

        // Lookup is case-insensitive through normalize. Unlike watch, the label is not trimmed
        // here.
        WatchEntry removed = watches(player.getUUID()).remove(normalize(requestedLabel));
        if (removed == null) {
            return notFound(source, requestedLabel);
        }

        source.sendSuccess(
                () -> prefixed(Component.translatable("command.kineticsentinel.unwatch_success", removed.label())),
                false);
        return 1;
    }

    int check(CommandSourceStack source, String requestedLabel) {
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(prefixed(Component.translatable("command.kineticsentinel.players_only")));
            return 0;
        }

        WatchEntry entry = watches(player.getUUID()).get(normalize(requestedLabel));
        if (entry == null) {
            return notFound(source, requestedLabel);
        }

        // If the stored dimension is not present on the server this returns null, which snapshot
        // reports as UNLOADED.
        ServerLevel level = player.getServer().getLevel(entry.dimension());
        Snapshot snapshot = snapshot(level, entry.position());
        source.sendSuccess(() -> prefixed(Component.translatable(
                "command.kineticsentinel.check",
                entry.label(),
                formatPosition(entry.position()),
                statusComponent(snapshot))), false);
        return 1;
    }

    int list(CommandSourceStack source) {
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(prefixed(Component.translatable("command.kineticsentinel.players_only")));
            return 0;
        }

        LinkedHashMap<String, WatchEntry> playerWatches = watches(player.getUUID());
        if (playerWatches.isEmpty()) {
            source.sendSuccess(() -> prefixed(Component.translatable("command.kineticsentinel.list_empty")), false);
            return 1;
        }

        source.sendSuccess(
                () -> prefixed(Component.translatable(
                        "command.kineticsentinel.list_header",
                        playerWatches.size(),
                        MAX_WATCHES_PER_PLAYER)),
                false);
        for (WatchEntry entry : playerWatches.values()) {
            ServerLevel level = player.getServer().getLevel(entry.dimension());
            // Each entry is sampled on demand, separately from the tick, and does not touch the
            // entry's stored baseline.
            Snapshot snapshot = snapshot(level, entry.position());
            source.sendSuccess(
                    () -> Component.translatable(
                            "command.kineticsentinel.list_entry",
                            entry.label(),
                            formatPosition(entry.position()),
                            statusComponent(snapshot)).withStyle(ChatFormatting.GRAY),
                    false);
        }
        // Returns the number of watches listed, while an empty list returns 1 from the branch
        // above.
        return playerWatches.size();
    }

    int clear(CommandSourceStack source) {
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(prefixed(Component.translatable("command.kineticsentinel.players_only")));
            return 0;
        }

        // The count is read before the player's inner map is dropped, because the remove discards
        // it.
        int removed = watches(player.getUUID()).size();
        watchesByPlayer.remove(player.getUUID());
        source.sendSuccess(
                () -> prefixed(Component.translatable("command.kineticsentinel.clear_success", removed)),
                false);
        // Clearing zero watches still returns 1, so the command counts as successful.
        return Math.max(removed, 1);
    }

    CompletableFuture<Suggestions> suggestLabels(CommandContext<CommandSourceStack> context, SuggestionsBuilder builder) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) {
            return builder.buildFuture();
        }

        // Offers the stored labels with their original casing, filtered against what the player
        // has typed so far.
        return SharedSuggestionProvider.suggest(
                watches(player.getUUID()).values().stream().map(WatchEntry::label),
                builder);
    }

    void tick(MinecraftServer server) {
        if (server.getTickCount() % POLL_INTERVAL_TICKS != 0) {
            return;
        }

        // Only online players are polled. An offline player's watches stay in the map untouched,
        // so after rejoining, the first poll compares against the snapshot taken before they left.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            LinkedHashMap<String, WatchEntry> playerWatches = watchesByPlayer.get(player.getUUID());
            if (playerWatches == null || playerWatches.isEmpty()) {
                continue;
            }

            for (WatchEntry entry : playerWatches.values()) {
                ServerLevel level = server.getLevel(entry.dimension());
                Snapshot current = snapshot(level, entry.position());
                notifyIfChanged(player, entry, current);
                // The baseline is replaced only after the comparison, so each poll is judged
                // against the previous poll and not against itself.
                entry.update(current);
            }
        }
    }

    void clearAll() {
        watchesByPlayer.clear();
    }

    /**
     * Sends at most one action-bar alert per entry per poll. A state change wins, then a direction
     * reversal, then a large speed change. Speed checks happen only when the state stayed RUNNING
     * on both polls.
     */
    private void notifyIfChanged(ServerPlayer player, WatchEntry entry, Snapshot current) {
        Snapshot previous = entry.lastSnapshot();
        if (previous == null) {
            return;
        }

        if (previous.state() != current.state()) {
            player.displayClientMessage(
                    prefixed(Component.translatable("alert.kineticsentinel.state", entry.label(), statusComponent(current))),
                    true);
            return;
        }

        // With the state unchanged, STOPPED, OVERSTRESSED, UNLOADED and MISSING all carry an
        // actual speed of zero, so there is nothing to compare.
        if (current.state() != MachineState.RUNNING) {
            return;
        }

        // Going from 32 to -32 RPM is reported as a reversal, which also keeps it from being
        // reported as a speed change.
        if (oppositeSigns(previous.speed(), current.speed())) {
            player.displayClientMessage(
                    prefixed(Component.translatable(
                            "alert.kineticsentinel.reversed",
                            entry.label(),
                            formatSpeed(current.speed()))),
                    true);
            return;
        }

        // Compares magnitudes relative to the previous speed. From 32 to 48 gives 16/32 = 0.5,
        // which alerts, and 32 to 40 gives 8/32 = 0.25, which also alerts. From 0.5 to 0.7 gives
        // 0.2/max(1, 0.5) = 0.2, which is silent, because the floor of 1 stops tiny speeds from
        // producing alerts.
        float relativeChange = Math.abs(Math.abs(current.speed()) - Math.abs(previous.speed())) / Math.max(1.0F, Math.abs(previous.speed()));
        if (relativeChange >= SIGNIFICANT_SPEED_CHANGE) {
            player.displayClientMessage(
                    prefixed(Component.translatable("alert.kineticsentinel.speed_changed", entry.label(), formatSpeed(current.speed()))),
                    true);
        }
    }

    private Snapshot snapshot(ServerLevel level, BlockPos position) {
        // Converts block coordinates to chunk coordinates, so x = 17 becomes 1 and x = -1 becomes
        // -1. A watch in an unloaded chunk or a missing dimension then reports UNLOADED without
        // inspecting the block.
        if (level == null
                || !level.hasChunk(SectionPos.blockToSectionCoord(position.getX()), SectionPos.blockToSectionCoord(position.getZ()))) {
            return new Snapshot(MachineState.UNLOADED, 0.0F, 0.0F);
        }

        BlockEntity blockEntity = level.getBlockEntity(position);
        if (!(blockEntity instanceof KineticBlockEntity kineticBlockEntity)) {
            // Covers a broken or replaced block: any block entity at the position that is not
            // kinetic reports MISSING with zero speeds.
            return new Snapshot(MachineState.MISSING, 0.0F, 0.0F);
        }

        float speed = kineticBlockEntity.getSpeed();
        float theoreticalSpeed = kineticBlockEntity.getTheoreticalSpeed();

        // A theoretical speed without actual rotation means the network is overstressed
        MachineState state;
        // An actual speed of 0 with a theoretical speed of 64 gives OVERSTRESSED, while both at 0
        // gives STOPPED. A speed of 0.0005 counts as zero.
        if (Math.abs(speed) > ZERO_EPSILON) {
            state = MachineState.RUNNING;
        } else if (Math.abs(theoreticalSpeed) > ZERO_EPSILON) {
            state = MachineState.OVERSTRESSED;
        } else {
            state = MachineState.STOPPED;
        }

        return new Snapshot(state, speed, theoreticalSpeed);
    }

    private int notFound(CommandSourceStack source, String label) {
        source.sendFailure(prefixed(Component.translatable("command.kineticsentinel.not_found", label)));
        return 0;
    }

    private LinkedHashMap<String, WatchEntry> watches(UUID playerId) {
        // Creates and stores an empty map for a player with none, so even read-only commands leave
        // an entry behind.
        return watchesByPlayer.computeIfAbsent(playerId, ignored -> new LinkedHashMap<>());
    }

    private static MutableComponent prefixed(Component message) {
        // The message is copied before styling, so the caller's component keeps its own style.
        return Component.literal("[Kinetic Sentinel] ")
                .withStyle(ChatFormatting.GOLD)
                .append(message.copy().withStyle(ChatFormatting.WHITE));
    }

    private static Component statusComponent(Snapshot snapshot) {
        // The switch expression must cover every MachineState, so adding a state without a color
        // fails to compile.
        ChatFormatting color = switch (snapshot.state()) {
            case RUNNING -> ChatFormatting.GREEN;
            case STOPPED -> ChatFormatting.RED;
            case OVERSTRESSED -> ChatFormatting.DARK_RED;
            case UNLOADED -> ChatFormatting.GRAY;
            case MISSING -> ChatFormatting.DARK_GRAY;
        };

        // The formatted speed is passed to every status text. UNLOADED and MISSING always show
        // "0.0 RPM".
        return Component.translatable(snapshot.state().translationKey(), formatSpeed(snapshot.speed())).withStyle(color);
    }

    private static String normalize(String label) {
        // Locale.ROOT keeps lower-casing the same on every system locale, so keys match regardless
        // of the server's language settings.
        return label.toLowerCase(Locale.ROOT);
    }

    private static String formatPosition(BlockPos position) {
        return position.getX() + " " + position.getY() + " " + position.getZ();
    }

    private static String formatSpeed(float speed) {
        // For example, -32 becomes "-32.0 RPM", with one decimal and a dot separator.
        return String.format(Locale.ROOT, "%.1f RPM", speed);
    }

    private static boolean oppositeSigns(float first, float second) {
        // A zero on either side is never a reversal. 16 and -16 give true, while 0 and -16 give
        // false.
        return Math.abs(first) > ZERO_EPSILON
                && Math.abs(second) > ZERO_EPSILON
                && Math.signum(first) != Math.signum(second);
    }

    /**
     * Each state carries the translation key that statusComponent renders, together with the speed
     * argument.
     */
    private enum MachineState {
        RUNNING("status.kineticsentinel.running"),
        STOPPED("status.kineticsentinel.stopped"),
        OVERSTRESSED("status.kineticsentinel.overstressed"),
        UNLOADED("status.kineticsentinel.unloaded"),
        MISSING("status.kineticsentinel.missing");

        private final String translationKey;

        MachineState(String translationKey) {
            this.translationKey = translationKey;
        }

        String translationKey() {
            return translationKey;
        }
    }

    private record Snapshot(MachineState state, float speed, float theoreticalSpeed) {
    }

    /**
     * The target's label, dimension and position are fixed when the watch is created. Only
     * lastSnapshot changes: watch seeds it and each poll replaces it.
     */
    private static final class WatchEntry {
        private final String label;
        private final ResourceKey<Level> dimension;
        private final BlockPos position;
        private Snapshot lastSnapshot;

        private WatchEntry(String label, ResourceKey<Level> dimension, BlockPos position) {
            this.label = label;
            this.dimension = dimension;
            this.position = position;
        }

        String label() {
            return label;
        }

        ResourceKey<Level> dimension() {
            return dimension;
        }

        BlockPos position() {
            return position;
        }

        Snapshot lastSnapshot() {
            return lastSnapshot;
        }

        void update(Snapshot snapshot) {
            this.lastSnapshot = snapshot;
        }
    }
}
