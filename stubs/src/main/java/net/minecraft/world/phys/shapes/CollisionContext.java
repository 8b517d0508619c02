// Stand-in for Minecraft's CollisionContext: who is asking for a block's shape (here only "nobody in particular").
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    static CollisionContext empty() {
        return EmptyCollisionContext.INSTANCE;
    }
}

final class EmptyCollisionContext implements CollisionContext {
    static final EmptyCollisionContext INSTANCE = new EmptyCollisionContext();

    private EmptyCollisionContext() {
    }
}
