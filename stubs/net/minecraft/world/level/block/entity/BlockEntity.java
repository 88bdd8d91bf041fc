// Stands in for Minecraft's BlockEntity: the data of a placed block that has some.
package net.minecraft.world.level.block.entity;

import net.minecraft.world.level.block.state.BlockState;

/**
 * The state is fixed at construction here, while Minecraft's BlockEntity can change its state.
 */
public class BlockEntity {
    private final BlockState blockState;

    public BlockEntity(BlockState blockState) {
        this.blockState = blockState;
    }

    public BlockState getBlockState() {
        return blockState;
    }
}
