/*
 * Queues one sprite per available template for every known wood, turning the cog-side alpha shape
 * into a planks-coloured sprite. run rebuilds the wood index and looks up the plain and connected
 * templates once. For each wood it resolves the planks texture through WoodCraftingTopSpriteSource
 * and queues a MaskedSupplier. The pixel work happens only when the atlas calls a supplier, which
 * runs maskWithPlanks. Nothing in this class assigns TYPE, so it must be set before the atlas
 * calls type().
 */
package dev.nathan.nbtcompat.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.serialization.MapCodec;

import dev.nathan.nbtcompat.NbtCompatMod;
import dev.nathan.nbtcompat.create.CasingWood;
import dev.nathan.nbtcompat.wood.WoodIndex;
import dev.nathan.nbtcompat.wood.WoodInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.atlas.SpriteResourceLoader;
import net.minecraft.client.renderer.texture.atlas.SpriteSource;
import net.minecraft.client.renderer.texture.atlas.SpriteSourceType;
import net.minecraft.client.resources.metadata.animation.FrameSize;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceMetadata;

/**
 * Bakes per-wood Create encased cog side sprites: the wood's planks texture cut out
 * by the alpha of Create's cog side template.
 */
public final class EncasedCogSideSpriteSource implements SpriteSource {
	/**
	 * A unit codec, because the source has no configurable fields: every decode yields a fresh
	 * instance.
	 */
	public static final MapCodec<EncasedCogSideSpriteSource> CODEC = MapCodec.unit(EncasedCogSideSpriteSource::new);

	public static SpriteSourceType TYPE;

	@Override
	public void run(ResourceManager resourceManager, Output output) {
		WoodIndex.rebuild();

		Optional<Resource> template = resourceManager.getResource(TEXTURE_ID_CONVERTER.idToFile(CasingWood.BRASS_COG_SIDE));
		Optional<Resource> connected = resourceManager.getResource(
				TEXTURE_ID_CONVERTER.idToFile(CasingWood.BRASS_COG_SIDE_CONNECTED));
		// Either template alone is enough to bake that variant; only when both are absent is the
		// whole pass skipped.
		if (template.isEmpty() && connected.isEmpty()) {
			NbtCompatMod.LOGGER.warn("Missing Create encased cog side textures; skipping cog-side wood masks");
			return;
		}

		int baked = 0;
		for (WoodInfo wood : WoodIndex.all()) {
			Optional<ResourceLocation> planksSprite = WoodCraftingTopSpriteSource.resolvePlanksTexture(
					resourceManager, wood.planks());
			// A wood whose planks texture cannot be resolved or loaded is skipped without a
			// warning and simply gets no cog-side sprite.
			if (planksSprite.isEmpty()) {
				continue;
			}
			Optional<Resource> planks = resourceManager.getResource(
					TEXTURE_ID_CONVERTER.idToFile(planksSprite.get()));
			if (planks.isEmpty()) {
				continue;
			}

			if (template.isPresent()) {
				ResourceLocation id = CasingWood.cogSideSprite(wood.id(), false);
				output.add(id, new MaskedSupplier(id, template.get(), planks.get()));
				baked++;
			}
			if (connected.isPresent()) {
				ResourceLocation id = CasingWood.cogSideSprite(wood.id(), true);
				output.add(id, new MaskedSupplier(id, connected.get(), planks.get()));
				baked++;
			}
		}
		// The count is of sprites, not woods: ten woods with both templates present give 20.
		NbtCompatMod.LOGGER.info("Queued {} encased-cog side sprites (planks + Create alpha cutout)", baked);
	}

	@Override
	public SpriteSourceType type() {
		return TYPE;
	}

	/**
	 * The output has the mask's size, and the planks texture is tiled by modulo, so a 32x32 mask
	 * over 16x16 planks repeats the planks 2x2. A mask alpha below 16 gives a fully transparent
	 * pixel. Otherwise the pixel takes the mask's alpha with the planks' colour channels, and the
	 * planks' own alpha is dropped. The Math.max(1, …) guards keep the modulo from dividing by
	 * zero.
	 */
	static NativeImage maskWithPlanks(NativeImage mask, NativeImage planks) {
		int w = mask.getWidth();
		int h = mask.getHeight();
		int pw = Math.max(1, planks.getWidth());
		int ph = Math.max(1, planks.getHeight());
		NativeImage out = new NativeImage(w, h, true);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int maskArgb = mask.getPixelRGBA(x, y);
				int maskA = (maskArgb >>> 24) & 255;
				if (maskA < 16) {
					out.setPixelRGBA(x, y, 0);
					continue;
				}
				int pc = planks.getPixelRGBA(x % pw, y % ph);
				out.setPixelRGBA(x, y, (maskA << 24) | (pc & 0x00FFFFFF));
			}
		}
		return out;
	}

	private record MaskedSupplier(ResourceLocation id, Resource template, Resource planks)
			implements SpriteSupplier {
		@Override
		public SpriteContents apply(SpriteResourceLoader loader) {
			// Both resources are reopened on every apply call. Streams and source images are
			// closed here, while the masked image is handed to SpriteContents.
			try (InputStream m = template.open();
					InputStream p = planks.open();
					NativeImage maskImg = NativeImage.read(m);
					NativeImage planksImg = NativeImage.read(p)) {
				NativeImage masked = maskWithPlanks(maskImg, planksImg);
				return new SpriteContents(id, new FrameSize(masked.getWidth(), masked.getHeight()), masked, ResourceMetadata.EMPTY);
			} catch (IOException e) {
				// On a read failure a blank 16x16 image is returned under the same id, so the
				// atlas still gets an entry for that sprite.
				NbtCompatMod.LOGGER.warn("Failed baking cog-side sprite {}", id, e);
				NativeImage fallback = new NativeImage(16, 16, true);
				return new SpriteContents(id, new FrameSize(16, 16), fallback, ResourceMetadata.EMPTY);
			}
		}

		@Override
		public void discard() {
			// no-op
		}
	}
}
