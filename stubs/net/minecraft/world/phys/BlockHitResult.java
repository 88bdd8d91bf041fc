// Stands in for Minecraft's BlockHitResult: the block that a player aims at.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

/**
 * Here every BlockHitResult is a hit; Minecraft also returns one with type MISS.
 */
public class BlockHitResult extends HitResult {
    private final BlockPos blockPos;

    public BlockHitResult(BlockPos blockPos) {
        this.blockPos = blockPos;
    }

    public BlockPos getBlockPos() {
        return blockPos;
    }
}
