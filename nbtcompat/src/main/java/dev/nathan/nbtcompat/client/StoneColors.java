/*
 * Colour handlers for the cobbled stone family, stone gravel, stone sand and chipped stone blocks
 * and their items. Each handler takes the stone id from the placed block entity or the stack's
 * STONE component, falling back to the default id. It then gets that stone's most common opaque
 * texture colour, sampled once per id and cached. That colour goes through
 * `MultiplyTintSampling.forMultiply` with a per-kind factor and is returned as an opaque ARGB int.
 * Only tint index 0 is coloured; every other index gets -1.
 */
package dev.nathan.nbtcompat.client;

import com.mojang.blaze3d.platform.NativeImage;

import dev.nathan.nbtcompat.block.VariantStoneBlockEntity;
import dev.nathan.nbtcompat.registry.ModBlocks;
import dev.nathan.nbtcompat.registry.ModDataComponents;
import dev.nathan.nbtcompat.stone.StoneIndex;
import dev.nathan.nbtcompat.stone.StoneInfo;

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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Per-block/item tint handlers for the stone variants.
 * Each tints from the stone's most common texture colour, scaled by a factor:
 * <ul>
 *   <li>cobble <i>mode</i> x 109</li>
 *   <li>gravel <i>mode</i> x 220</li>
 *   <li>sand   <i>mode</i> x 220</li>
 *   <li>pattern <i>mode of the polished variant</i> x 220</li>
 * </ul>
 * <p>
 * The stone is read from the placed block entity or the item stack's component.
 */
public final class StoneColors {

    /** Sampled colours per stone id; cleared when block colours are registered. */
    private static final Map<ResourceLocation, Integer> MODE_CACHE = new ConcurrentHashMap<>();
    /**
     * Samples taken from the polished variant, kept apart so one stone id can hold both its plain
     * and its polished colour.
     */
    private static final Map<ResourceLocation, Integer> MINI_MODE_CACHE = new ConcurrentHashMap<>();

    private StoneColors() {
    }

    /**
     * Clears both caches, so each id is resampled from the current resource manager on its next
     * lookup.
     */
    public static void clearCache() {
        MODE_CACHE.clear();
        MINI_MODE_CACHE.clear();
    }

    /**
     * This only attaches the listeners; handlers are registered when the mod bus posts the colour
     * events.
     */
    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(StoneColors::onBlockColors);
        modEventBus.addListener(StoneColors::onItemColors);
    }

    private static void onBlockColors(RegisterColorHandlersEvent.Block event) {
        // Clearing before registering means colours sampled under earlier resources are not
        // reused.
        clearCache();
        // All four cobbled stone blocks share one handler and the cobble factor.
        event.register(StoneColors::cobbleBlockTint,
                ModBlocks.COBBLED_STONE.get(), ModBlocks.COBBLED_STONE_STAIRS.get(),
                ModBlocks.COBBLED_STONE_SLAB.get(), ModBlocks.COBBLED_STONE_WALL.get());
        event.register(StoneColors::gravelBlockTint, ModBlocks.STONE_GRAVEL.get());
        event.register(StoneColors::sandBlockTint, ModBlocks.STONE_SAND.get());
        event.register(StoneColors::patternBlockTint, ModBlocks.CHIPPED_STONE.get());
    }

    private static void onItemColors(RegisterColorHandlersEvent.Item event) {
        event.register(StoneColors::cobbleItemTint,
                ModBlocks.COBBLED_STONE_ITEM.get(), ModBlocks.COBBLED_STONE_STAIRS_ITEM.get(),
                ModBlocks.COBBLED_STONE_SLAB_ITEM.get(), ModBlocks.COBBLED_STONE_WALL_ITEM.get());
        event.register(StoneColors::gravelItemTint, ModBlocks.STONE_GRAVEL_ITEM.get());
        event.register(StoneColors::sandItemTint, ModBlocks.STONE_SAND_ITEM.get());
        event.register(StoneColors::patternItemTint, ModBlocks.CHIPPED_STONE_ITEM.get());
    }

    // ---- Cobblestone

    private static int cobbleBlockTint(BlockState state, @Nullable BlockAndTintGetter level,
                                       @Nullable BlockPos pos, int tintIndex) {
        return tint(tintIndex, stoneIdFromBlock(level, pos), 109.0F);
    }

    private static int cobbleItemTint(ItemStack stack, int tintIndex) {
        return tint(tintIndex, stoneIdFromItem(stack), 109.0F);
    }

    // ---- Gravel + sand

    private static int gravelBlockTint(BlockState state, @Nullable BlockAndTintGetter level,
                                        @Nullable BlockPos pos, int tintIndex) {
        return tint(tintIndex, stoneIdFromBlock(level, pos), 220.0F);
    }

    private static int gravelItemTint(ItemStack stack, int tintIndex) {
        return tint(tintIndex, stoneIdFromItem(stack), 220.0F);
    }

    private static int sandBlockTint(BlockState state, @Nullable BlockAndTintGetter level,
                                      @Nullable BlockPos pos, int tintIndex) {
        return tint(tintIndex, stoneIdFromBlock(level, pos), 220.0F);
    }

    private static int sandItemTint(ItemStack stack, int tintIndex) {
        return tint(tintIndex, stoneIdFromItem(stack), 220.0F);
    }

    // ---- Pattern (mini-tiles)

    private static int patternBlockTint(BlockState state, @Nullable BlockAndTintGetter level,
                                         @Nullable BlockPos pos, int tintIndex) {
        // Only tint index 0 is coloured; -1 leaves quads with other indices uncoloured.
        if (tintIndex != 0) return -1;
        // The RGB is masked and forced to full alpha: 0x00123456 becomes 0xFF123456. Because `&`
        // binds tighter than `|`, the mask applies before the OR.
        return 0xFF000000 | miniTilesTintRgb(stoneIdFromBlock(level, pos)) & 0x00FFFFFF;
    }

    private static int patternItemTint(ItemStack stack, int tintIndex) {
        if (tintIndex != 0) return -1;
        return 0xFF000000 | miniTilesTintRgb(stoneIdFromItem(stack)) & 0x00FFFFFF;
    }

    private static int tint(int tintIndex, ResourceLocation stoneId, float multFactor) {
        if (tintIndex != 0) return -1;
        // This is the shared path for the cobble, gravel and sand handlers, which differ only in
        // the factor passed in.
        return 0xFF000000 | MultiplyTintSampling.forMultiply(modeRgb(stoneId), multFactor) & 0x00FFFFFF;
    }

    // ---- Lookup helpers ------------------------------------------------

    private static ResourceLocation stoneIdFromBlock(@Nullable BlockAndTintGetter level, @Nullable BlockPos pos) {
        // A null level or position, or a block entity of another type or absent, falls back to the
        // default stone.
        if (level != null && pos != null
                && level.getBlockEntity(pos) instanceof VariantStoneBlockEntity stone) {
            return stone.getStoneId();
        }
        return StoneInfo.DEFAULT_ID;
    }

    private static ResourceLocation stoneIdFromItem(ItemStack stack) {
        // Stacks without the STONE component use the default stone.
        ResourceLocation id = stack.get(ModDataComponents.STONE.get());
        return id != null ? id : StoneInfo.DEFAULT_ID;
    }

    /** Cobblestone tint for a stone. */
    public static int tintRgb(ResourceLocation stoneId) {
        // Same colour as the cobble handler, but returned without the forced alpha byte.
        return MultiplyTintSampling.forMultiply(modeRgb(stoneId), 109.0F);
    }

    /** Mini-tiles (pattern) tint for a stone: most common colour of its polished variant. */
    public static int miniTilesTintRgb(ResourceLocation stoneId) {
        return MultiplyTintSampling.forMultiply(miniModeRgb(stoneId), 220.0F);
    }

    private static int modeRgb(ResourceLocation stoneId) {
        // The texture is read only on the first request for an id; later calls reuse the cached
        // value until `clearCache` runs.
        return MODE_CACHE.computeIfAbsent(stoneId, id -> sampleMode(id, false));
    }

    private static int miniModeRgb(ResourceLocation stoneId) {
        return MINI_MODE_CACHE.computeIfAbsent(stoneId, id -> sampleMode(id, true));
    }

    /**
     * Sample the most common opaque colour of the stone's texture (of its polished variant for
     * {@code mini}, if one exists). Falls back to the stone block's map colour when the texture
     * cannot be resolved or read.
     */
    private static int sampleMode(ResourceLocation stoneId, boolean mini) {
        StoneInfo info = StoneIndex.getOrDefault(stoneId);
        ResourceManager resources = Minecraft.getInstance().getResourceManager();
        Block base = info.stone();
        // In mini mode, a stone with no polished variant samples its own block, so both caches may
        // hold the same colour.
        if (mini) {
            Optional<Block> polished = StoneIndex.findPolished(info);
            if (polished.isPresent()) base = polished.get();
        }
        // The texture to sample is found through the same resolver the wood crafting sprite source
        // uses, applied to the chosen block.
        Optional<ResourceLocation> planks = WoodCraftingTopSpriteSource.resolvePlanksTexture(resources, base);
        if (planks.isPresent()) {
            Optional<Resource> resource =
                    resources.getResource(SpriteSource.TEXTURE_ID_CONVERTER.idToFile(planks.get()));
            if (resource.isPresent()) {
                // Try-with-resources closes both the stream and the native image, including when
                // reading fails.
                try (InputStream in = resource.get().open();
                     NativeImage image = NativeImage.read(in)) {
                    int mode = MultiplyTintSampling.mostCommonOpaqueRgb(image);
                    // A negative result is treated as no sample, and the code falls through to the
                    // map colour.
                    if (mode >= 0) return mode;
                } catch (Exception ignored) {
                    // unreadable texture: fall through to the map colour
                }
            }
        }
        // The fallback always uses the base stone's map colour, even in mini mode where a polished
        // block was chosen. The mask drops any high byte.
        return info.stone().defaultMapColor().col & 0x00FFFFFF;
    }
}
