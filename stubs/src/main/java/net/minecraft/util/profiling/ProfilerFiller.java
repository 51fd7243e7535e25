// Stand-in: the profiler handed to reload listeners; the stand-in profiles nothing and passes null.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
}
