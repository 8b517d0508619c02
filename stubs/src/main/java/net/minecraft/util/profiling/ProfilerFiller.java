// Stand-in for Minecraft's ProfilerFiller: what the game's reload steps report their timings to (nothing is timed here).
package net.minecraft.util.profiling;

public interface ProfilerFiller {
}
