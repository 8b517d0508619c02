/*
 * Prefixes the display name of non-generic Create casing block items with the wood name stored in
 * their WOOD component. It does this by wrapping the name that Item.getName already computed in
 * the translatable text "item.nbtcompat.wood_prefixed". Generic casings, other items and stacks
 * without a wood component keep their name unchanged.
 */
package dev.nathan.nbtcompat.mixin;

import com.simibubi.create.content.decoration.encasing.CasingBlock;

import dev.nathan.nbtcompat.create.CasingWood;
import dev.nathan.nbtcompat.registry.ModDataComponents;
import dev.nathan.nbtcompat.wood.WoodIndex;
import dev.nathan.nbtcompat.wood.WoodInfo;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Item.class)
public abstract class ItemCasingNameMixin {

    @Inject(method = "getName(Lnet/minecraft/world/item/ItemStack;)Lnet/minecraft/network/chat/Component;",
            at = @At("RETURN"), cancellable = true)
    private void nbtcompat$woodPrefixedCreateCasing(ItemStack stack, CallbackInfoReturnable<Component> cir) {
        // The injection is on Item itself, so it runs for every item, and anything that is not a
        // block item exits here.
        if (!(((Object) this) instanceof BlockItem blockItem)) return;
        if (!(blockItem.getBlock() instanceof CasingBlock) || CasingWood.isGenericCasing(blockItem.getBlock())) return;

        ResourceLocation woodId = stack.get(ModDataComponents.WOOD.get());
        // A casing stack without a WOOD component shows its normal name.
        if (woodId == null) return;

        WoodInfo info = WoodIndex.getOrDefault(woodId);
        // The wood's display name is the first translation argument and the original item name is
        // the second.
        cir.setReturnValue(Component.translatable("item.nbtcompat.wood_prefixed",
                info.displayName(),
                cir.getReturnValue()));
    }
}
