// Stands in for Minecraft's ResourceLocation: a namespaced id such as minecraft:stone.
package net.minecraft.resources;

/**
 * Unchecked, with no default minecraft namespace, unlike Minecraft.
 */
public record ResourceLocation(String id) {
    @Override
    public String toString() {
        return id;
    }
}
