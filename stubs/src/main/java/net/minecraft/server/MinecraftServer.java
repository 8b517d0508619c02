// Stand-in for Minecraft's MinecraftServer: one overworld, the recipe manager, a tick counter and the queue of tasks run between ticks.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.crafting.RecipeManager;

public class MinecraftServer implements Executor {
    private final Queue<TickTask> pendingTasks = new ArrayDeque<>();
    private final ServerLevel overworld;
    private final RecipeManager recipeManager = new RecipeManager(null);
    private int tickCount;

    public MinecraftServer() {
        this.overworld = new ServerLevel(this);
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public int getTickCount() {
        return tickCount;
    }

    // Queues the runnable for the server thread; it runs with the other tasks between ticks.
    @Override
    public void execute(Runnable runnable) {
        tell(new TickTask(tickCount, runnable));
    }

    public void tell(TickTask task) {
        pendingTasks.add(task);
    }

    // Runs every queued task, including those queued by the tasks themselves.
    public void runAllTasks() {
        TickTask task;
        while ((task = pendingTasks.poll()) != null) task.run();
    }

    // One server tick: the counter goes up, the world ticks, then the queued tasks run while there is time.
    public void tickServer(BooleanSupplier hasTimeLeft) {
        tickCount++;
        overworld.tick(1);
        while (hasTimeLeft.getAsBoolean() && !pendingTasks.isEmpty()) pendingTasks.poll().run();
    }
}
