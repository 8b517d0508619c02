/*
 * Adds to the texture atlas the template textures for chipped stone kinds, chipped plank kinds and
 * chipped door styles, all under the nbtcompat namespace. run walks the three name lists, turns
 * each texture id into its file location with TEXTURE_ID_CONVERTER, and adds the resource only
 * when the resource manager finds it. type() hands back the static TYPE set during sprite source
 * type registration.
 */
package dev.nathan.nbtcompat.client;

import com.mojang.serialization.MapCodec;

import dev.nathan.nbtcompat.stone.ChippedStoneKinds;
import dev.nathan.nbtcompat.wood.ChippedDoorStyles;
import dev.nathan.nbtcompat.wood.ChippedPlanksKinds;

import net.minecraft.client.renderer.texture.atlas.SpriteSource;
import net.minecraft.client.renderer.texture.atlas.SpriteSourceType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Feeds the per-kind template textures of chipped stone, chipped planks and chipped doors into
 * the atlas ({@link ChippedStoneKinds#templatePath} / {@link ChippedPlanksKinds#templatePath} /
 * {@link ChippedDoorStyles}). Textures that are missing from the loaded resources are skipped.
 */
public class ChippedTemplateSpriteSource implements SpriteSource {
    /**
     * The unit codec reads no fields, so every decoded instance behaves the same and the atlas
     * entry needs only its type.
     */
    public static final MapCodec<ChippedTemplateSpriteSource> CODEC = MapCodec.unit(ChippedTemplateSpriteSource::new);
    /**
     * Stays null until registration assigns it, and type() returns null before then.
     */
    public static SpriteSourceType TYPE;

    @Override
    public void run(ResourceManager resources, Output manager) {
        // Only the PLAIN stone kinds are walked, while the planks loop takes ALL kinds.
        for (String kind : ChippedStoneKinds.PLAIN) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("nbtcompat", ChippedStoneKinds.templatePath(kind));
            // An empty Optional adds nothing, so a kind without a texture file is skipped with no
            // error; the sprite is named by the id, not the file path.
            resources.getResource(TEXTURE_ID_CONVERTER.idToFile(id)).ifPresent(r -> manager.add(id, r));
        }
        for (String kind : ChippedPlanksKinds.ALL) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("nbtcompat", ChippedPlanksKinds.templatePath(kind));
            resources.getResource(TEXTURE_ID_CONVERTER.idToFile(id)).ifPresent(r -> manager.add(id, r));
        }
        // Chipped doors: per-style bottom/top/item templates plus their overlay PNGs. Missing
        // files are skipped.
        for (String style : ChippedDoorStyles.ALL) {
            // Six paths per style, so three styles with every file present add 18 sprites.
            for (String texturePath : java.util.List.of(
                    ChippedDoorStyles.bottomTemplatePath(style),
                    ChippedDoorStyles.topTemplatePath(style),
                    ChippedDoorStyles.itemTemplatePath(style),
                    ChippedDoorStyles.bottomOverlayPath(style),
                    ChippedDoorStyles.topOverlayPath(style),
                    ChippedDoorStyles.itemOverlayPath(style))) {
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath("nbtcompat", texturePath);
                resources.getResource(TEXTURE_ID_CONVERTER.idToFile(id)).ifPresent(r -> manager.add(id, r));
            }
        }
    }

    @Override
    public SpriteSourceType type() {
        return TYPE;
    }

}
