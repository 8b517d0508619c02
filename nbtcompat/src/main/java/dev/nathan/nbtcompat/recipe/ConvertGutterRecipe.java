/*
 * A shapeless crafting recipe that turns mcwroofs gutters of one dye into the configured
 * resultItem, stamped with that dye through GutterStamp. resultItem also decides which source
 * gutters count: if it is the mod's rain gutter item, "gutter_base_" ids match, otherwise
 * "gutter_middle_" ids do. The same test picks the recipe-book ingredient. find scans every slot,
 * rejects mixed dyes and any other item, and counts the matching slots, which both matches and
 * assemble use. The serializer stores the category and the result item's registry id.
 */
package dev.nathan.nbtcompat.recipe;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.nathan.nbtcompat.block.GutterStamp;
import dev.nathan.nbtcompat.registry.ModBlocks;
import dev.nathan.nbtcompat.registry.ModRecipes;

import java.util.Locale;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * Macaw's base or middle gutter blocks to the configured result gutter item.
 *
 * <p>Shapeless with gutters of one dye and of the matching gutter type; the result's
 * dye is read off the inputs.</p>
 */
public class ConvertGutterRecipe implements CraftingRecipe {
    private final CraftingBookCategory category;
    /**
     * Serves both as the output item and as the switch between base and middle source gutters.
     */
    private final Item resultItem;

    public ConvertGutterRecipe(CraftingBookCategory category, Item resultItem) {
        this.category = category;
        this.resultItem = resultItem;
    }

    public Item resultItem() {
        return resultItem;
    }

    public CraftingBookCategory category() {
        return category;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        return find(input) != null;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        Match match = find(input);
        if (match == null) {
            return ItemStack.EMPTY;
        }
        // The result count is the number of grid slots holding matching gutters, so two red base
        // gutters give two results.
        ItemStack result = new ItemStack(resultItem, match.count());
        // The dye comes from the item id's path: gutter_base_red stamps minecraft:red.
        GutterStamp.stamp(result, match.dye());
        return result;
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return width * height >= 1;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        ItemStack result = new ItemStack(resultItem);
        // No input is known here, so the preview is stamped with red.
        GutterStamp.stamp(result, ResourceLocation.withDefaultNamespace("red"));
        return result;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        // representative ingredient for the recipe book (the red gutter stands in for any dye)
        NonNullList<Ingredient> ingredients = NonNullList.create();
        // Same choice as in find, so the shown ingredient belongs to the gutter family this recipe
        // accepts.
        String prefix = (resultItem == ModBlocks.RAIN_GUTTER_ITEM.get()) ? "gutter_base_" : "gutter_middle_";
        Item redGutter = BuiltInRegistries.ITEM.get(
                ResourceLocation.fromNamespaceAndPath("mcwroofs", prefix + "red"));
        ingredients.add(Ingredient.of(redGutter));
        return ingredients;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.CONVERT_GUTTER.get();
    }

    /** Scans the grid for gutters of a single dye; null if anything else is present. */
    private Match find(CraftingInput input) {
        ResourceLocation dye = null;
        int count = 0;
        int nonMatching = 0;
        // Compared by identity against the registered rain gutter item; any other result item
        // makes this a middle-gutter recipe.
        boolean base = (resultItem == ModBlocks.RAIN_GUTTER_ITEM.get());
        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (stack.isEmpty()) {
                continue;
            }
            // Only ids with the expected prefix yield a dye, so a middle gutter in a base recipe
            // is counted as non-matching.
            ResourceLocation here = dyeFromMacawId(BuiltInRegistries.ITEM.getKey(stack.getItem()), base);
            if (here == null) {
                nonMatching++;
                continue;
            }
            if (dye != null && !dye.equals(here)) {
                return null;
            }
            dye = here;
            count++;
        }
        // dye is null exactly when count is 0. Any non-matching item fails the whole grid: two red
        // base gutters plus one red middle gutter return null when base is true.
        return dye == null || nonMatching > 0 || count == 0 ? null : new Match(dye, count);
    }

    /** {@code mcwroofs:gutter_base_red} (or {@code gutter_middle_red}) to {@code minecraft:red}, or null. */
    private static ResourceLocation dyeFromMacawId(ResourceLocation id, boolean base) {
        // Example: with base true, mcwroofs:gutter_base_red loses its 12-character prefix, leaving
        // "red", which becomes minecraft:red. mcwroofs:gutter_middle_red returns null.
        if (id == null || !"mcwroofs".equals(id.getNamespace())) {
            return null;
        }
        String path = id.getPath();
        String prefix = base ? "gutter_base_" : "gutter_middle_";
        if (!path.startsWith(prefix)) {
            return null;
        }
        return ResourceLocation.withDefaultNamespace(path.substring(prefix.length()).toLowerCase(Locale.ROOT));
    }

    /**
     * Result of a successful scan: the shared dye and the number of matching gutter slots.
     */
    private record Match(ResourceLocation dye, int count) {
    }

    public static class Serializer implements RecipeSerializer<ConvertGutterRecipe> {
        /**
         * In JSON "category" is optional and defaults to MISC; "result" is required and decoded by
         * item registry name.
         */
        public static final MapCodec<ConvertGutterRecipe> CODEC = RecordCodecBuilder.mapCodec(instance ->
                instance.group(
                        CraftingBookCategory.CODEC.optionalFieldOf("category", CraftingBookCategory.MISC)
                                .forGetter(ConvertGutterRecipe::category),
                        BuiltInRegistries.ITEM.byNameCodec().fieldOf("result").forGetter(ConvertGutterRecipe::resultItem)
                ).apply(instance, ConvertGutterRecipe::new));

        public static final StreamCodec<RegistryFriendlyByteBuf, ConvertGutterRecipe> STREAM_CODEC = StreamCodec.of(
                (buf, recipe) -> {
                    buf.writeEnum(recipe.category());
                    // The reader below takes the enum first and then the item id, so this write
                    // order must stay the same. The id is resolved back through the item registry
                    // on read.
                    buf.writeResourceLocation(BuiltInRegistries.ITEM.getKey(recipe.resultItem()));
                },
                buf -> new ConvertGutterRecipe(buf.readEnum(CraftingBookCategory.class),
                        BuiltInRegistries.ITEM.get(buf.readResourceLocation())));

        @Override
        public MapCodec<ConvertGutterRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, ConvertGutterRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
