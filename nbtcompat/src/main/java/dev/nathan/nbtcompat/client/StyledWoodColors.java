/*
 * Supplies block and item color handlers for the chipped planks block, so tint layer 0 is drawn in
 * a color that matches each wood. Both handlers find a wood id (from the block entity or the
 * item's data component, else the default wood) and pass it to tintRgb. That color is the most
 * common opaque color of the wood's planks texture, found through WoodCraftingTopSpriteSource, or
 * the planks block's map color when no texture can be read. Either way it goes through
 * MultiplyTintSampling.forMultiply and is kept in a shared cache that is emptied each time block
 * color handlers are registered.
 */
package dev.nathan.nbtcompat.client;

import com.mojang.blaze3d.platform.NativeImage;

import dev.nathan.nbtcompat.block.VariantWoodBlockEntity;
import dev.nathan.nbtcompat.registry.ModBlocks;
import dev.nathan.nbtcompat.registry.ModDataComponents;
import dev.nathan.nbtcompat.wood.WoodIndex;
import dev.nathan.nbtcompat.wood.WoodInfo;

import java.io.InputStream;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.atlas.SpriteSource;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Wood tint per material, taken from the most common opaque color of the planks texture
 * and prepared for a multiply tint (~0xDC per channel).
 */
public final class StyledWoodColors {
    /**
     * Maps a wood id to its finished RGB tint with no alpha. A fallback color is cached too, so a
     * wood whose texture can't be read is not tried again until clearCache.
     */
    private static final Map<ResourceLocation, Integer> PLANK_MODE = new ConcurrentHashMap<>();

    private StyledWoodColors() {}

    public static void clearCache() {
        PLANK_MODE.clear();
    }

    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(StyledWoodColors::onBlockColors);
        modEventBus.addListener(StyledWoodColors::onItemColors);
    }

    private static void onBlockColors(RegisterColorHandlersEvent.Block event) {
        // The cache is emptied before the handler is registered, so colors computed before this
        // registration are not reused.
        clearCache();
        event.register(StyledWoodColors::blockTint, ModBlocks.CHIPPED_PLANKS.get());
    }

    private static void onItemColors(RegisterColorHandlersEvent.Item event) {
        event.register(StyledWoodColors::itemTint, ModBlocks.CHIPPED_PLANKS_ITEM.get());
    }

    /**
     * Layers other than 0 get opaque white, which leaves a multiplied texture unchanged. With no
     * level or position, or when the block entity there is not a VariantWoodBlockEntity, the
     * default wood is used.
     */
    private static int blockTint(BlockState state, @Nullable BlockAndTintGetter level, @Nullable BlockPos pos, int tintIndex) {
        if (tintIndex != 0) {
            return opaqueWhite();
        }
        ResourceLocation woodId = WoodInfo.DEFAULT_ID;
        if (level != null && pos != null && level.getBlockEntity(pos) instanceof VariantWoodBlockEntity be) {
            woodId = be.getWoodId();
        }
        return opaqueRgb(tintRgb(woodId));
    }

    private static int itemTint(ItemStack stack, int tintIndex) {
        if (tintIndex != 0) {
            return opaqueWhite();
        }
        // A stack without the WOOD component falls back to the default wood, just as the block
        // handler does.
        ResourceLocation woodId = stack.get(ModDataComponents.WOOD.get());
        if (woodId == null) {
            woodId = WoodInfo.DEFAULT_ID;
        }
        return opaqueRgb(tintRgb(woodId));
    }

    public static int tintRgb(ResourceLocation woodId) {
        return plankModeRgb(woodId);
    }

    /** One solid tint color per wood, cached until the color handlers are registered again. */
    private static int plankModeRgb(ResourceLocation woodId) {
        // computeIfAbsent runs the loader at most once per id for as long as the entry stays in
        // the map.
        return PLANK_MODE.computeIfAbsent(woodId, id -> {
            WoodInfo info = WoodIndex.getOrDefault(id);
            ResourceManager rm = Minecraft.getInstance().getResourceManager();

            Optional<ResourceLocation> tex = WoodCraftingTopSpriteSource.resolvePlanksTexture(rm, info.planks());
            if (tex.isPresent()) {
                Optional<Resource> res = rm.getResource(SpriteSource.TEXTURE_ID_CONVERTER.idToFile(tex.get()));
                if (res.isPresent()) {
                    // Any exception from opening or decoding the image is caught below, and the
                    // map color is used instead.
                    try (InputStream in = res.get().open(); NativeImage img = NativeImage.read(in)) {
                        int mode = MultiplyTintSampling.mostCommonOpaqueRgb(img);
                        // A negative result is taken to mean the sampler found no usable color, so
                        // the fallback is used.
                        if (mode >= 0) {
                            return MultiplyTintSampling.forMultiply(mode, 220f);
                        }
                    } catch (Exception e) {
                        // fall through
                    }
                }
            }
            // The map color's packed int is masked to its low 24 bits so it matches the RGB form
            // the sampled mode is passed in.
            int fallback = info.planks().defaultMapColor().col & 0xFFFFFF;
            return MultiplyTintSampling.forMultiply(fallback, 220f);
        });
    }

    private static int opaqueWhite() {
        return 0xFFFFFFFF;
    }

    private static int opaqueRgb(int rgb) {
        // Forces full alpha and drops any high bits of rgb. For example, 0x123456 becomes
        // 0xFF123456.
        return 0xFF000000 | (rgb & 0xFFFFFF);
    }
}
