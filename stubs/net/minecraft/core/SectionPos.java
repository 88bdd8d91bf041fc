// Stands in for Minecraft's SectionPos: chunks are 16 blocks wide.
package net.minecraft.core;

public final class SectionPos {
    private SectionPos() {
    }

    public static int blockToSectionCoord(int blockCoord) {
        return blockCoord >> 4;
    }
}
