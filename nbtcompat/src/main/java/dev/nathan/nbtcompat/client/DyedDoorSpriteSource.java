/*
 * Splits each door texture into two atlas sprites, one holding the wood texels and one holding the
 * remaining detail texels, for every indexed wood whose door and planks textures can be found. run
 * rebuilds the wood index, finds each wood's door block, resolves the planks texture and the
 * bottom, top and item door textures, and passes each found pair to queueSplit. queueSplit
 * registers lazy SplitSupplier entries, which on load read both images, take a palette from the
 * planks and let splitDoor sort every texel with isWoodTexel. woodSpriteId and overlaySpriteId
 * build the sprite names under which both layers are registered.
 */
package dev.nathan.nbtcompat.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.serialization.MapCodec;

import dev.nathan.nbtcompat.NbtCompatMod;
import dev.nathan.nbtcompat.wood.WoodChildResolver;
import dev.nathan.nbtcompat.wood.WoodIndex;
import dev.nathan.nbtcompat.wood.WoodInfo;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.atlas.SpriteResourceLoader;
import net.minecraft.client.renderer.texture.atlas.SpriteSource;
import net.minecraft.client.renderer.texture.atlas.SpriteSourceType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.jetbrains.annotations.Nullable;

/**
 * Generated door wood/overlay layers for dyed door items.
 */
public final class DyedDoorSpriteSource implements SpriteSource {
    /**
     * The codec reads no fields, so every decoded instance behaves the same.
     */
    public static final MapCodec<DyedDoorSpriteSource> CODEC = MapCodec.unit(DyedDoorSpriteSource::new);
    /**
     * Not assigned in this class; type() returns whatever is stored here, which is null until
     * something sets it.
     */
    public static SpriteSourceType TYPE;
    /**
     * Largest sum of absolute red, green and blue differences that still counts as a palette
     * match, e.g. (100,70,40) against (110,80,50) gives 30, which matches.
     */
    private static final int PLANKS_NEAR = 40;

    /**
     * Names one of the three door textures; its id becomes a path segment in the generated sprite
     * ids.
     */
    public enum Part {
        BOTTOM("bottom"),
        TOP("top"),
        ITEM("item");

        private final String id;

        Part(String id) {
            this.id = id;
        }
    }

    /**
     * For TOP and source minecraft:oak this gives nbtcompat:block/dyed_door/top/minecraft/oak; run
     * passes the wood id as source.
     */
    public static ResourceLocation woodSpriteId(Part part, ResourceLocation source) {
        return ResourceLocation.fromNamespaceAndPath("nbtcompat",
                "block/dyed_door/" + part.id + "/" + source.getNamespace() + "/" + source.getPath());
    }

    /**
     * Same layout with "_overlay" after the part id, e.g.
     * nbtcompat:block/dyed_door/top_overlay/minecraft/oak.
     */
    public static ResourceLocation overlaySpriteId(Part part, ResourceLocation source) {
        return ResourceLocation.fromNamespaceAndPath("nbtcompat",
                "block/dyed_door/" + part.id + "_overlay/" + source.getNamespace() + "/" + source.getPath());
    }

    @Override
    public void run(ResourceManager resourceManager, Output output) {
        // The index is rebuilt on each atlas run, before all() is read.
        WoodIndex.rebuild();
        // queued counts sprites, two per found part; skipped counts woods dropped by any of the
        // three early checks below, not only those without a door.
        int queued = 0;
        int skipped = 0;
        for (WoodInfo wood : WoodIndex.all()) {
            Optional<Block> doorBlock = doorBlock(wood);
            if (doorBlock.isEmpty()) {
                skipped++;
                continue;
            }
            // Without a readable planks texture there is no palette to compare against, so the
            // wood is dropped even if its door textures exist.
            Optional<ResourceLocation> planksId =
                    WoodCraftingTopSpriteSource.resolvePlanksTexture(resourceManager, wood.planks());
            if (planksId.isEmpty()) {
                skipped++;
                continue;
            }
            Optional<Resource> planksResource =
                    resourceManager.getResource(TEXTURE_ID_CONVERTER.idToFile(planksId.get()));
            if (planksResource.isEmpty()) {
                skipped++;
                continue;
            }
            // The three lookups are independent; a part whose texture is missing is simply not
            // queued while the others still are.
            Optional<ResourceLocation> bottomId =
                    resolveDoorTexture(resourceManager, doorBlock.get(), true);
            Optional<ResourceLocation> topId =
                    resolveDoorTexture(resourceManager, doorBlock.get(), false);
            Optional<ResourceLocation> itemId =
                    resolveDoorItemTexture(resourceManager, doorBlock.get());

            if (bottomId.isPresent()) {
                Optional<Resource> resource = resourceManager.getResource(TEXTURE_ID_CONVERTER.idToFile(bottomId.get()));
                if (resource.isPresent()) {
                    queueSplit(output, Part.BOTTOM, wood.id(), resource.get(), planksResource.get());
                    // Two because queueSplit registers both the wood and the overlay sprite for
                    // the part.
                    queued += 2;
                }
            }
            if (topId.isPresent()) {
                Optional<Resource> resource = resourceManager.getResource(TEXTURE_ID_CONVERTER.idToFile(topId.get()));
                if (resource.isPresent()) {
                    queueSplit(output, Part.TOP, wood.id(), resource.get(), planksResource.get());
                    queued += 2;
                }
            }
            if (itemId.isPresent()) {
                Optional<Resource> resource = resourceManager.getResource(TEXTURE_ID_CONVERTER.idToFile(itemId.get()));
                if (resource.isPresent()) {
                    queueSplit(output, Part.ITEM, wood.id(), resource.get(), planksResource.get());
                    queued += 2;
                }
            }
        }
        NbtCompatMod.LOGGER.info("Queued {} dyed-door wood/overlay sprites (skipped {} woods without doors)",
                queued, skipped);
    }

    /**
     * Both suppliers read the same door and planks resources and differ only in the wood flag, so
     * between them they split the door's opaque texels.
     */
    private static void queueSplit(Output output, Part part, ResourceLocation woodId,
                                   Resource doorResource, Resource planksResource) {
        ResourceLocation out = woodSpriteId(part, woodId);
        ResourceLocation overlayOut = overlaySpriteId(part, woodId);
        output.add(out, new SplitSupplier(out, doorResource, planksResource, true));
        output.add(overlayOut, new SplitSupplier(overlayOut, doorResource, planksResource, false));
    }

    /**
     * The first door item that maps to a non-air block wins; items with no block are passed over.
     */
    private static Optional<Block> doorBlock(WoodInfo wood) {
        for (Item item : WoodChildResolver.itemsFor(wood, "door")) {
            Block block = Block.byItem(item);
            if (block != null && block != Blocks.AIR) {
                return Optional.of(block);
            }
        }
        return Optional.empty();
    }

    private static Optional<ResourceLocation> resolveDoorTexture(ResourceManager resourceManager,
                                                                 Block block, boolean lower) {
        // Model lookup with "bottom" or "top" and "particle" as texture keys; its answer is used
        // only if the texture file is actually present.
        Optional<ResourceLocation> modelTexture =
                CutLogSpriteSource.resolveModelTexture(resourceManager, block, lower ? "bottom" : "top", "particle");
        if (modelTexture.isPresent() && resourceExists(resourceManager, modelTexture.get())) {
            return modelTexture;
        }

        ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(block);
        String modId = blockId.getNamespace();
        String path = blockId.getPath();
        String suffix = lower ? "_bottom" : "_top";
        // Tried in order; for lower and a block mymod:cherry_door_block the ids are
        // block/cherry_door_block_bottom, block/cherry_block_door_bottom and
        // block/wood/cherry_door_block_bottom, all in mymod.
        for (ResourceLocation candidate : new ResourceLocation[]{
                ResourceLocation.fromNamespaceAndPath(modId, "block/" + path + suffix),
                ResourceLocation.fromNamespaceAndPath(modId,
                        "block/" + path.replace("_door", "") + "_door" + suffix),
                ResourceLocation.fromNamespaceAndPath(modId, "block/wood/" + path + suffix)}) {
            if (resourceExists(resourceManager, candidate)) {
                return Optional.of(candidate);
            }
        }
        return Optional.empty();
    }

    /**
     * Takes layer0 from the item model JSON, falling back to item/<block path> in the block's
     * namespace; a read error also falls through to the fallback.
     */
    private static Optional<ResourceLocation> resolveDoorItemTexture(ResourceManager resourceManager, Block block) {
        ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(block);
        ResourceLocation itemModelId = ResourceLocation.fromNamespaceAndPath(
                blockId.getNamespace(), "models/item/" + blockId.getPath() + ".json");
        Optional<Resource> modelResource = resourceManager.getResource(itemModelId);
        if (modelResource.isPresent()) {
            try (InputStream stream = modelResource.get().open()) {
                String json = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
                Optional<String> layer0 = findJsonString(json, "layer0");
                if (layer0.isPresent()) {
                    String value = layer0.get();
                    // Values without a namespace get minecraft, e.g. "item/oak_door" becomes
                    // minecraft:item/oak_door; tryParse gives null for an invalid id, which is
                    // rejected below.
                    ResourceLocation id = ResourceLocation.tryParse(value.contains(":") ? value : "minecraft:" + value);
                    if (id != null && resourceExists(resourceManager, id)) {
                        return Optional.of(id);
                    }
                }
            } catch (IOException ignored) {}
        }
        ResourceLocation fallback = ResourceLocation.fromNamespaceAndPath(blockId.getNamespace(), "item/" + blockId.getPath());
        if (resourceExists(resourceManager, fallback)) {
            return Optional.of(fallback);
        }
        return Optional.empty();
    }

    private static boolean resourceExists(ResourceManager resourceManager, ResourceLocation id) {
        // The texture id is turned into its texture file path before the lookup, so ids here are
        // sprite ids, not file paths.
        return resourceManager.getResource(TEXTURE_ID_CONVERTER.idToFile(id)).isPresent();
    }

    /**
     * A plain text scan, not a JSON parse: finds the first quoted key, the colon after it, and
     * returns the text between the next two quote characters, e.g. "layer0": "item/oak_door" gives
     * item/oak_door.
     */
    private static Optional<String> findJsonString(String json, String key) {
        String quoted = "\"" + key + "\"";
        int keyIndex = json.indexOf(quoted);
        if (keyIndex < 0) return Optional.empty();
        int colon = json.indexOf(':', keyIndex + quoted.length());
        if (colon < 0) return Optional.empty();
        int firstQuote = json.indexOf('"', colon + 1);
        if (firstQuote < 0) return Optional.empty();
        int secondQuote = json.indexOf('"', firstQuote + 1);
        if (secondQuote < 0) return Optional.empty();
        return Optional.of(json.substring(firstQuote + 1, secondQuote));
    }

    /**
     * The result has the door's size; texels with alpha below 16 are cleared in both layers and
     * every other texel lands in exactly one layer, chosen by isWoodTexel.
     */
    static NativeImage splitDoor(NativeImage door, int[] planksPalette, boolean wood) {
        NativeImage result = new NativeImage(door.getWidth(), door.getHeight(), false);
        for (int y = 0; y < door.getHeight(); y++) {
            for (int x = 0; x < door.getWidth(); x++) {
                int pixel = door.getPixelRGBA(x, y);
                // NativeImage packs pixels as ABGR, so the top byte is alpha.
                if ((pixel >>> 24 & 0xFF) < 16) {
                    result.setPixelRGBA(x, y, 0);
                    continue;
                }
                boolean pixelWood = isWoodTexel(pixel, planksPalette);
                if (pixelWood == wood) {
                    result.setPixelRGBA(x, y, pixel);
                } else {
                    result.setPixelRGBA(x, y, 0);
                }
            }
        }
        return result;
    }

    /**
     * Returns true when a texel belongs to the wood layer: close to the planks palette,
     * or a warm brown that is not an obvious detail color. Pale, low-saturation browns
     * (e.g. R=232,G=216,B=204) count as detail rather than wood.
     */
    static boolean isWoodTexel(int abgr, int[] planksPalette) {
        // Red is the low byte and blue the third, matching the ABGR packing.
        int r = abgr & 0xFF;
        int g = abgr >> 8 & 0xFF;
        int b = abgr >> 16 & 0xFF;
        // Order matters: a palette match counts as wood even if the detail test below would reject
        // it.
        if (nearPlanks(r, g, b, planksPalette)) return true;
        if (isObviousDetail(r, g, b)) return false;
        return isWarmWood(r, g, b);
    }

    /** Cyan/blue, green glass, and pale glass-like pixels should stay baked colors, not wood. */
    private static boolean isObviousDetail(int r, int g, int b) {
        // E.g. (60,90,140) is detail because blue exceeds red by more than 8; (120,80,50) has
        // saturation 70/120≈0.58 and max below 200, so it is not detail.
        int max = Math.max(r, Math.max(g, b));
        int min = Math.min(r, Math.min(g, b));
        float saturation = max == 0 ? 0f : (max - min) / (float) max;
        if (b > r + 8) return true;
        if (g > r + 20 && b > r) return true;
        if (g > r + 20 && g > b + 10) return true;
        // Near-grey texels, e.g. (100,98,95) with saturation 0.05; very dark ones with max 40 or
        // less skip this test.
        if (saturation < 0.14f && max > 40) return true;
        // Bright, pale texels, e.g. (240,210,180) with saturation 60/240=0.25.
        return max >= 200 && saturation < 0.28f;
    }

    private static boolean nearPlanks(int r, int g, int b, int[] planksPalette) {
        // Palette entries are read with the same ABGR layout; an empty palette never matches,
        // leaving the decision to the other two tests.
        for (int p : planksPalette) {
            int pr = p & 0xFF;
            int pg = p >> 8 & 0xFF;
            int pb = p >> 16 & 0xFF;
            if (Math.abs(r - pr) + Math.abs(g - pg) + Math.abs(b - pb) <= PLANKS_NEAR) {
                return true;
            }
        }
        return false;
    }

    private static boolean isWarmWood(int r, int g, int b) {
        int max = Math.max(r, Math.max(g, b));
        int min = Math.min(r, Math.min(g, b));
        float saturation = max == 0 ? 0f : (max - min) / (float) max;
        // E.g. (120,80,50): 120>=72, 80>=30, 120-50=70>=12 and saturation 0.58>=0.08, so it counts
        // as warm wood.
        return r >= g - 8
                && g >= b - 20
                && r - b >= 12
                && saturation >= 0.08f;
    }

    @Override
    public SpriteSourceType type() {
        return TYPE;
    }

    /**
     * One supplier per registered sprite; wood selects which layer splitDoor keeps.
     */
    private record SplitSupplier(
            ResourceLocation sprite,
            Resource doorResource,
            Resource planksResource,
            boolean wood
    ) implements SpriteSupplier {
        @Override
        public @Nullable SpriteContents apply(SpriteResourceLoader spriteResourceLoader) {
            // The cache key is the sprite's path under a fixed prefix in the same namespace.
            ResourceLocation generatedId = ResourceLocation.fromNamespaceAndPath(
                    sprite.getNamespace(), "dyed_door_v1/" + sprite.getPath());
            return RemapSpriteCache.loadOrGenerate(sprite, generatedId, () -> {
                // Try-with-resources closes both streams and both source images; only the new
                // image from splitDoor is returned.
                try (InputStream doorStream = doorResource.open();
                     NativeImage door = NativeImage.read(doorStream);
                     InputStream planksStream = planksResource.open();
                     NativeImage planks = NativeImage.read(planksStream)) {
                    return DyedDoorSpriteSource.splitDoor(
                            door, WoodCraftingTopSpriteSource.extractPalette(planks), wood);
                } catch (Exception e) {
                    NbtCompatMod.LOGGER.error("Failed splitting dyed door sprite {}", sprite, e);
                    return null;
                }
            });
        }
    }
}
