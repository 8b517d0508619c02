// Stand-in for Minecraft's client: the one instance holding the client level, resources, models, atlases and tint handlers.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.Executor;
import java.util.function.Function;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ClassPathResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;

public class Minecraft implements Executor {
    private static final Minecraft INSTANCE = new Minecraft();

    public ClientLevel level;

    private final ResourceManager resourceManager = new ClassPathResourceManager();
    private final ModelManager modelManager = new ModelManager();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher(modelManager.getBlockModelShaper());
    private final BlockColors blockColors = new BlockColors();
    private final ItemColors itemColors = new ItemColors();
    private final Deque<Runnable> pendingTasks = new ArrayDeque<>();
    private boolean runningTasks;

    private Minecraft() {
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public Function<ResourceLocation, TextureAtlasSprite> getTextureAtlas(ResourceLocation location) {
        return modelManager.getAtlas(location)::getSprite;
    }

    public BlockColors getBlockColors() {
        return blockColors;
    }

    public ItemColors getItemColors() {
        return itemColors;
    }

    // Runs the task on the calling thread; a task submitted while tasks run waits its turn behind them.
    @Override
    public synchronized void execute(Runnable task) {
        // Minecraft runs a task at once only when called on its render thread outside another
        // task, and otherwise queues it for that thread's loop; here each caller drains the queue
        // itself, and other threads wait on the lock.
        pendingTasks.add(task);
        if (runningTasks) return;
        runningTasks = true;
        try {
            Runnable next;
            while ((next = pendingTasks.poll()) != null) {
                next.run();
            }
        } finally {
            runningTasks = false;
        }
    }
}
