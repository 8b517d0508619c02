/*
 * Supplies color handlers that tint six cobbled-stone blocks and their items by the average color
 * of their stone's texture, and tint chipped stone by the average of its polished stone's texture.
 * Block handlers read the stone id from a VariantStoneBlockEntity at the position and item
 * handlers read it from the STONE data component; both fall back to StoneInfo.DEFAULT_ID. Averages
 * are computed on first lookup from the client resource manager and kept in two maps, one per tint
 * style. The block color registration empties both maps before it registers the handlers.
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
 * Tints the stone-variant blocks and their items to match the selected stone.
 */
public final class StoneColors {

    /** Stone id to its average texture RGB. */
    private static final Map<ResourceLocation, Integer> CACHE = new ConcurrentHashMap<>();

    /** Stone id to polished-stone RGB for {@link ModBlocks#CHIPPED_STONE}, cached separately. */
    private static final Map<ResourceLocation, Integer> MINI_CACHE = new ConcurrentHashMap<>();

    private StoneColors() {}

    /**
     * Empties both maps so the next tint lookup re-reads each texture through the current resource
     * manager; in this class it is called from onBlockColors.
     */
    public static void clearCache() {
        CACHE.clear();
        MINI_CACHE.clear();
    }

    public static void register(final IEventBus bus) {
        bus.addListener(StoneColors::onBlockColors);
        bus.addListener(StoneColors::onItemColors);
    }

    private static void onBlockColors(final RegisterColorHandlersEvent.Block event) {
        // Clearing before registering keeps averages cached from earlier resources from being
        // reused by the newly registered handlers.
        clearCache();
        event.register(StoneColors::blockTint,
                ModBlocks.COBBLED_STONE.get(),
                ModBlocks.COBBLED_STONE_STAIRS.get(),
                ModBlocks.COBBLED_STONE_SLAB.get(),
                ModBlocks.COBBLED_STONE_WALL.get(),
                ModBlocks.STONE_GRAVEL.get(),
                ModBlocks.STONE_SAND.get());
        // Chipped stone has its own handler so that its tint comes from the polished-stone cache,
        // not the base-stone cache.
        event.register(StoneColors::patternBlockTint, ModBlocks.CHIPPED_STONE.get());
    }

    private static void onItemColors(final RegisterColorHandlersEvent.Item event) {
        event.register(StoneColors::itemTint,
                ModBlocks.COBBLED_STONE_ITEM.get(),
                ModBlocks.COBBLED_STONE_STAIRS_ITEM.get(),
                ModBlocks.COBBLED_STONE_SLAB_ITEM.get(),
                ModBlocks.COBBLED_STONE_WALL_ITEM.get(),
                ModBlocks.STONE_GRAVEL_ITEM.get(),
                ModBlocks.STONE_SAND_ITEM.get());
        event.register(StoneColors::patternItemTint, ModBlocks.CHIPPED_STONE_ITEM.get());
    }

    // region Blocks

    private static int blockTint(final BlockState state, @Nullable final BlockAndTintGetter level,
                                 @Nullable final BlockPos pos, final int tintIndex) {
        // Only tint layer 0 is colored; any other layer gets opaque white, which leaves its
        // texture unchanged. Because & binds tighter than |, the cached 0x00RRGGBB value is masked
        // first and then given full alpha, so 0x00808080 becomes 0xFF808080.
        if (tintIndex != 0) return 0xFFFFFFFF;
        return 0xFF000000 | tintRgb(stoneIdFromBlock(level, pos)) & 0xFFFFFF;
    }

    private static int itemTint(final ItemStack stack, final int tintIndex) {
        if (tintIndex != 0) return 0xFFFFFFFF;
        // A stack without the STONE component is tinted as the default stone.
        final ResourceLocation id = stack.get(ModDataComponents.STONE.get());
        return 0xFF000000 | tintRgb(id != null ? id : StoneInfo.DEFAULT_ID) & 0xFFFFFF;
    }

    private static int patternBlockTint(final BlockState state, @Nullable final BlockAndTintGetter level,
                                        @Nullable final BlockPos pos, final int tintIndex) {
        if (tintIndex != 0) return 0xFFFFFFFF;
        return 0xFF000000 | miniTilesTintRgb(stoneIdFromBlock(level, pos)) & 0xFFFFFF;
    }

    private static int patternItemTint(final ItemStack stack, final int tintIndex) {
        if (tintIndex != 0) return 0xFFFFFFFF;
        final ResourceLocation id = stack.get(ModDataComponents.STONE.get());
        return 0xFF000000 | miniTilesTintRgb(id != null ? id : StoneInfo.DEFAULT_ID) & 0xFFFFFF;
    }

    private static ResourceLocation stoneIdFromBlock(@Nullable final BlockAndTintGetter level,
                                                     @Nullable final BlockPos pos) {
        // When there is no level, no position, or no VariantStoneBlockEntity at that position, the
        // default stone id is used.
        if (level != null && pos != null && level.getBlockEntity(pos) instanceof VariantStoneBlockEntity be) {
            return be.getStoneId();
        }
        return StoneInfo.DEFAULT_ID;
    }

    // endregion

    // region Average rgb

    /**
     * Average opaque rgb of the stone's texture: 0x00RRGGBB
     */
    public static int tintRgb(final ResourceLocation id) {
        // computeIfAbsent runs averageFor at most once per id until clearCache, so the texture is
        // decoded on the first lookup rather than on every tint call.
        return CACHE.computeIfAbsent(id, sid -> averageFor(sid, false));
    }

    /** Average opaque rgb of the polished stone's texture, for mini stone tiles. */
    public static int miniTilesTintRgb(final ResourceLocation id) {
        return MINI_CACHE.computeIfAbsent(id, sid -> averageFor(sid, true));
    }

    private static int averageFor(final ResourceLocation id, final boolean mini) {
        // In mini mode the default stone gets white, meaning no tint, and the texture lookup is
        // skipped.
        if (mini && id.equals(StoneInfo.DEFAULT_ID)) return 0x00FFFFFF;

        final StoneInfo info = StoneIndex.getOrDefault(id);
        final ResourceManager resources = Minecraft.getInstance().getResourceManager();
        Block source = info.stone();

        if (mini) {
            // Mini tiles use the polished stone's texture when there is one.
            final Optional<Block> polished = StoneIndex.findPolished(info);
            if (polished.isPresent()) source = polished.get();
        }
        // The texture is found through WoodCraftingTopSpriteSource.resolvePlanksTexture for the
        // chosen block. An empty result goes straight to the map-color fallback.
        final Optional<ResourceLocation> planks = WoodCraftingTopSpriteSource.resolvePlanksTexture(resources, source);
        if (planks.isPresent()) {
            // idToFile turns the sprite id into its file path under textures/ with a .png suffix,
            // so the raw image can be read.
            final ResourceLocation png = SpriteSource.TEXTURE_ID_CONVERTER.idToFile(planks.get());
            final Optional<Resource> resource = resources.getResource(png);
            if (resource.isPresent()) {
                // Any failure while opening or decoding the image is swallowed and falls through
                // to the map-color fallback. Try-with-resources closes both the stream and the
                // native image.
                try (InputStream in = resource.get().open(); NativeImage image = NativeImage.read(in)) {
                    final int avg = averageOpaque(image);
                    if (avg >= 0) return avg;
                } catch (Exception ignored) {
                }
            }
        }
        // The fallback is the base stone's default map color masked to 24 bits; in mini mode it
        // still comes from the base stone, not the polished one.
        return info.stone().defaultMapColor().col & 0xFFFFFF;
    }

    /**
     * Every row and column of the image is sampled, and pixels with alpha below 16 are skipped.
     * getPixelRGBA packs pixels as ABGR, so red is the low byte and blue is bits 16-23. The sums
     * are kept in longs.
     */
    private static int averageOpaque(final NativeImage image) {
        long r = 0, g = 0, b = 0;
        int count = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                final int abgr = image.getPixelRGBA(x, y);
                if (((abgr >>> 24) & 0xFF) < 16) continue;
                r += abgr & 0xFF;
                g += (abgr >> 8) & 0xFF;
                b += (abgr >> 16) & 0xFF;
                count++;
            }
        }
        // -1 marks an image with no opaque pixel. Real results are never negative, so averageFor
        // can tell the two apart.
        if (count == 0) return -1;
        // Each channel is a truncated integer mean, repacked as 0x00RRGGBB. For example, two
        // pixels with red 200 and 101 give 301 / 2 = 150, which is 0x96 in bits 16-23.
        return (int) ((r / count) << 16 | (g / count) << 8 | b / count);
    }

    // endregion

}
