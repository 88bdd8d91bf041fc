// Stands in for Minecraft's ServerPlayer: where the player stands and aims, and what it reads.
package net.minecraft.server.level;

import java.io.PrintStream;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public class ServerPlayer {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final UUID uuid;
    private final BlockPos position;
    private final PrintStream out;
    private BlockPos target;

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid, BlockPos position, PrintStream out) {
        this.server = server;
        this.level = level;
        this.uuid = uuid;
        this.position = position;
        this.out = out;
    }

    public void lookAt(BlockPos target) {
        this.target = target;
    }

    /** Hits the aimed-at block when one is there within distance of the player; anything else misses. */
    public HitResult pick(double distance, float partialTicks, boolean includeFluids) {
        // Aim here ignores blocks in between and measures from the standing position, whereas
        // Minecraft's pick casts a ray from the eyes along the view.
        if (target == null || !level.blocks.containsKey(target)) {
            return new HitResult();
        }
        double dx = target.getX() - position.getX();
        double dy = target.getY() - position.getY();
        double dz = target.getZ() - position.getZ();
        return Math.sqrt(dx * dx + dy * dy + dz * dz) <= distance ? new BlockHitResult(target) : new HitResult();
    }

    public ServerLevel serverLevel() {
        return level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        out.println((actionBar ? "[action bar] " : "[chat] ") + message.getString());
    }
}
