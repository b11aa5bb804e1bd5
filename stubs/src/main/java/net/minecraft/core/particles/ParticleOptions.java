// Stand-in for Minecraft 1.20.1 (not the real game): what a particle looks like.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
