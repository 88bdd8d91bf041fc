// Stands in for Minecraft's ChatFormatting: the colours that the mod's messages use.
package net.minecraft;

public enum ChatFormatting {
    DARK_RED, DARK_GRAY, GOLD, GRAY, GREEN, RED, WHITE
}
