// Stand-in for Minecraft's Player: a living entity with an inventory, abilities and the menu it has open.
package net.minecraft.world.entity.player;

import java.util.OptionalInt;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class Player extends LivingEntity {
    private static final double EYE_HEIGHT = 1.62;

    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    @Nullable
    public AbstractContainerMenu containerMenu;
    private int containerCounter;

    public Player(Level level) {
        super(level);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    @Override
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.items.set(inventory.selected, stack);
        else inventory.offhand.set(0, stack);
    }

    // Throws the stack from the player's eyes; on the server the item entity joins the world.
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        // includeThrowerName is ignored, and unlike the game's Player the item gets no throw
        // velocity or pickup delay.
        ItemEntity entity = new ItemEntity(level(), getX(), getY() + EYE_HEIGHT - 0.3, getZ(), stack);
        level().addFreshEntity(entity);
        return entity;
    }

    // Opens the provider's menu on the server side (as ServerPlayer does) and keeps it as containerMenu.
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        if (provider == null || level().isClientSide) return OptionalInt.empty();
        containerCounter = containerCounter % 100 + 1;
        // Unlike ServerPlayer, the menu already open is not closed first and nothing is sent to a
        // client.
        AbstractContainerMenu menu = provider.createMenu(containerCounter, inventory, this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        return OptionalInt.of(menu.containerId);
    }

    public boolean hasCorrectToolForDrops(BlockState state) {
        return !state.requiresCorrectToolForDrops() || inventory.getSelected().isCorrectToolForDrops(state);
    }

    /**
     * Records nothing, unlike ServerPlayer, which counts the stat.
     */
    public void awardStat(ResourceLocation stat) {
    }
}
