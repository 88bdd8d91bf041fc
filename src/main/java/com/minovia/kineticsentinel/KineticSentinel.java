/*
 * Connects the Create kinetic-block watcher to the server lifecycle. It builds one SentinelService
 * and registers three listeners on the NeoForge event bus that share it: command registration,
 * every end-of-tick poll, and a reset when the server stops.
 */
package com.minovia.kineticsentinel;

import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@Mod(KineticSentinel.MOD_ID)
public final class KineticSentinel {
    public static final String MOD_ID = "kineticsentinel";

    /**
     * Created once with the mod instance and kept across server starts, so its stored watches have
     * to be emptied on stop.
     */
    private final SentinelService sentinelService = new SentinelService();

    public KineticSentinel() {
        NeoForge.EVENT_BUS.addListener(this::registerCommands);
        NeoForge.EVENT_BUS.addListener(this::onServerTick);
        NeoForge.EVENT_BUS.addListener(this::onServerStopped);
    }

    private void registerCommands(RegisterCommandsEvent event) {
        SentinelCommands.register(event.getDispatcher(), sentinelService);
    }

    private void onServerTick(ServerTickEvent.Post event) {
        sentinelService.tick(event.getServer());
    }

    /**
     * Emptying every watch here means a later server run by the same mod instance starts with
     * none.
     */
    private void onServerStopped(ServerStoppedEvent event) {
        sentinelService.clearAll();
    }
}
