// Stands in for Create's KineticBlockEntity: a rotating block; an overstressed network stops it at speed 0.
package com.simibubi.create.content.kinetics.base;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class KineticBlockEntity extends BlockEntity {
    private final float theoreticalSpeed;
    private final boolean overstressed;

    public KineticBlockEntity(BlockState blockState, float theoreticalSpeed, boolean overstressed) {
        super(blockState);
        this.theoreticalSpeed = theoreticalSpeed;
        this.overstressed = overstressed;
    }

    public float getSpeed() {
        return overstressed ? 0.0F : theoreticalSpeed;
    }

    public float getTheoreticalSpeed() {
        return theoreticalSpeed;
    }
}
