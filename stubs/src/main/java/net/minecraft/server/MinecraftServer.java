// Stand-in for Minecraft's MinecraftServer: one overworld, the registries and loot tables of its data packs, the recipe
// manager, a tick counter and the queue of tasks run between ticks.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.crafting.RecipeManager;

public class MinecraftServer implements Executor {
    private final Queue<TickTask> pendingTasks = new ArrayDeque<>();
    private final ServerLevel overworld;
    private final RecipeManager recipeManager = new RecipeManager(null);
    private final RegistryAccess.Frozen registryAccess;
    private final ReloadableServerRegistries.Holder reloadableRegistries;
    private int tickCount;

    public MinecraftServer() {
        this(RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY), new ReloadableServerRegistries.Holder(Map.of()));
    }

    public MinecraftServer(RegistryAccess.Frozen registryAccess, ReloadableServerRegistries.Holder reloadableRegistries) {
        this.registryAccess = registryAccess;
        this.reloadableRegistries = reloadableRegistries;
        this.overworld = new ServerLevel(this);
    }

    public RegistryAccess.Frozen registryAccess() {
        return registryAccess;
    }

    public ReloadableServerRegistries.Holder reloadableRegistries() {
        return reloadableRegistries;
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
