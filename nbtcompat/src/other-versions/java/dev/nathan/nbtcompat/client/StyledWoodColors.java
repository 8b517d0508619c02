/*
 * Tints the chipped planks block and its item by the average color of the plank texture of the
 * wood they hold. The block handler reads the wood id from a VariantWoodBlockEntity at the
 * position, and the item handler reads it from the WOOD data component; each falls back to
 * WoodInfo.DEFAULT_ID. Averages are decoded from the client resource manager on first lookup and
 * cached per wood id in PLANK_AVG. The block color registration empties that cache before it
 * registers the handler.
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

public final class StyledWoodColors {

    /**
     * Maps each wood id to the 0x00RRGGBB average of its plank texture, or to the planks' map
     * color when the texture cannot be read.
     */
    private static final Map<ResourceLocation, Integer> PLANK_AVG = new ConcurrentHashMap<>();

    private StyledWoodColors() {}

    public static void clearCache() {
        PLANK_AVG.clear();
    }

    public static void register(final IEventBus bus) {
        bus.addListener(StyledWoodColors::onBlockColors);
        bus.addListener(StyledWoodColors::onItemColors);
    }

    private static void onBlockColors(final RegisterColorHandlersEvent.Block event) {
        // Dropping cached averages before registering makes later lookups re-read textures instead
        // of reusing earlier results.
        clearCache();
        event.register(StyledWoodColors::blockTint, ModBlocks.CHIPPED_PLANKS.get());
    }

    private static void onItemColors(final RegisterColorHandlersEvent.Item event) {
        event.register(StyledWoodColors::itemTint, ModBlocks.CHIPPED_PLANKS_ITEM.get());
    }

    private static int blockTint(final BlockState state, @Nullable final BlockAndTintGetter level,
                                 @Nullable final BlockPos pos, final int tintIndex) {
        // Only tint layer 0 is colored; other layers return opaque white, so their texture shows
        // unchanged.
        if (tintIndex != 0) return opaqueWhite();
        ResourceLocation id = WoodInfo.DEFAULT_ID;

        // When there is no level, no position, or no VariantWoodBlockEntity at that position, the
        // default wood is used.
        if (level != null && pos != null && level.getBlockEntity(pos) instanceof VariantWoodBlockEntity be) {
            id = be.getWoodId();
        }
        return opaqueRgb(tintRgb(id));
    }

    private static int itemTint(final ItemStack stack, final int tintIndex) {
        if (tintIndex != 0) return opaqueWhite();
        // A stack without the WOOD component is tinted as the default wood.
        final ResourceLocation id = stack.get(ModDataComponents.WOOD.get());
        return opaqueRgb(tintRgb(id != null ? id : WoodInfo.DEFAULT_ID));
    }

    /** Average plank rgb for {@code id}. */
    public static int tintRgb(final ResourceLocation id) {
        return plankAverageRgb(id);
    }

    private static int plankAverageRgb(final ResourceLocation id) {
        // The mapping function runs once per id until clearCache. It resolves the texture through
        // the planks block, reads the image and averages its opaque pixels.
        return PLANK_AVG.computeIfAbsent(id, sid -> {
            final WoodInfo info = WoodIndex.getOrDefault(sid);
            final ResourceManager resources = Minecraft.getInstance().getResourceManager();

            final Optional<ResourceLocation> planks = WoodCraftingTopSpriteSource.resolvePlanksTexture(resources, info.planks());
            if (planks.isPresent()) {
                final ResourceLocation png = SpriteSource.TEXTURE_ID_CONVERTER.idToFile(planks.get());
                final Optional<Resource> resource = resources.getResource(png);
                if (resource.isPresent()) {
                    try (InputStream in = resource.get().open(); NativeImage image = NativeImage.read(in)) {
                        final int avg = averageOpaque(image);
                        // A negative average means no opaque pixel was found, so the map color is
                        // used instead. Read or decode exceptions take the same fallback.
                        if (avg >= 0x0) return avg;
                    } catch (Exception ignored) {
                    }
                }
            }
            // The fallback is the planks block's default map color, masked to 24 bits.
            return info.planks().defaultMapColor().col & 0xFFFFFF;
        });
    }

    private static int averageOpaque(final NativeImage image) {
        long r = 0, g = 0, b = 0;
        int count = 0;
        final int w = image.getWidth(), h = image.getHeight();
        // For tall (animated) textures only the first square frame is sampled.
        final int maxY = Math.min(h, w > 0 && h > w ? w : h);
        // maxY caps sampling at the width when the image is taller than wide. A 16x64 strip
        // samples only rows 0 to 15, while a 16x16 image samples all 16 rows. A zero width leaves
        // the limit at h, but the inner loop never runs, so count stays 0.
        for (int y = 0; y < maxY; y++) {
            for (int x = 0; x < w; x++) {
                final int abgr = image.getPixelRGBA(x, y);
                // Pixels with alpha below 16 are ignored. getPixelRGBA packs pixels as ABGR, so
                // red is the low byte and blue is bits 16-23.
                if (((abgr >>> 24) & 0xFF) < 16) continue;
                r += abgr & 0xFF;
                g += (abgr >> 8) & 0xFF;
                b += (abgr >> 16) & 0xFF;
                count++;
            }
        }
        // -1 signals that no pixel was opaque; the caller checks for this with avg >= 0.
        if (count == 0) return -1;
        // Each channel is a truncated mean placed back as 0x00RRGGBB. For example, a mean red of
        // 160 becomes 0xA0 in bits 16-23.
        return (int) ((r / count << 16) | (g / count << 8) | (b / count));
    }

    private static int opaqueWhite() {
        return 0xFFFFFFFF;
    }

    private static int opaqueRgb(final int rgb) {
        // The input is masked to 24 bits before full alpha is added, so 0x00A0522D becomes
        // 0xFFA0522D.
        return 0xFF000000 | (rgb & 0xFFFFFF);
    }

}
