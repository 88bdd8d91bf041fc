// Stands in for Minecraft's BuiltInRegistries: the block registry gives each block's id.
package net.minecraft.core.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final BlockRegistry BLOCK = new BlockRegistry();

    private BuiltInRegistries() {
    }

    public static final class BlockRegistry {
        public ResourceLocation getKey(Block block) {
            return block.id();
        }
    }
}
