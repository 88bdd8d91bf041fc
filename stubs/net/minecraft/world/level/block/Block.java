// Stands in for Minecraft's Block: a kind of block, known by its id.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;

/**
 * Being a record, two blocks with the same id are equal here; Minecraft's Block compares by
 * identity.
 */
public record Block(ResourceLocation id) {
}
