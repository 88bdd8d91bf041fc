// Stands in for Minecraft's HitResult: a plain one is a miss.
package net.minecraft.world.phys;

/**
 * There is no getType here, while Minecraft's abstract HitResult reports MISS, BLOCK or ENTITY.
 */
public class HitResult {
}
