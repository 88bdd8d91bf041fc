// Stands in for Minecraft's ServerLevel: blocks and block entities by position, and which chunks are loaded.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Set<List<Integer>> loadedChunks = new HashSet<>();
    private final ResourceKey<Level> dimension;

    public ServerLevel(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return loadedChunks.contains(List.of(chunkX, chunkZ));
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** Replaces what was at pos, loading its chunk; a null block entity is a plain block. */
    public void setBlock(BlockPos pos, BlockState state, BlockEntity blockEntity) {
        blocks.put(pos, state);
        blockEntities.put(pos, blockEntity);
        // Only setting a block loads its chunk here; Minecraft loads chunks around players.
        loadedChunks.add(List.of(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ())));
    }

    /**
     * Minecraft's removeBlock also takes a moving flag and returns a boolean; this one takes
     * neither.
     */
    public void removeBlock(BlockPos pos) {
        blocks.remove(pos);
        blockEntities.remove(pos);
    }

    public void unloadChunk(int chunkX, int chunkZ) {
        loadedChunks.remove(List.of(chunkX, chunkZ));
    }
}
