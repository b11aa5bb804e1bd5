// Stand-in for Forge 47 (not the real loader): what a loaded mod tells about itself.
package net.minecraftforge.forgespi.language;

public interface IModInfo {
    String getModId();
}
