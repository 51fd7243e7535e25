// Stand-in: what a payload handler is given: a way to run work on the receiving side's main thread.
package net.neoforged.neoforge.network.handling;

public interface IPayloadContext {
    void enqueueWork(Runnable work);
}
