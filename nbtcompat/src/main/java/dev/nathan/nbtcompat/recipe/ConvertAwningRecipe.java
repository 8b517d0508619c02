/*
 * A shapeless crafting recipe that accepts only mcwroofs items whose path ends in
 * "_striped_awning", all of one dye. It outputs the same number of this mod's striped awning
 * items, stamped with that dye through GutterStamp. matches and assemble both run find, which maps
 * each non-empty slot's item id to a dye id in the default namespace. find rejects mixed dyes and
 * any other item, and counts the occupied slots. Only the crafting book category is serialized.
 */
package dev.nathan.nbtcompat.recipe;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.nathan.nbtcompat.block.AwningDye;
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
 * Shapeless converter from Macaw's striped awnings to striped awnings stamped with
 * the input's dye.
 *
 * <p>All inputs must be awnings of one dye; the total item count is kept.</p>
 */
public class ConvertAwningRecipe implements CraftingRecipe {
    /**
     * Read back only by category() and by the serializer; matching and assembly ignore it.
     */
    private final CraftingBookCategory category;

    public ConvertAwningRecipe(CraftingBookCategory category) {
        this.category = category;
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
        // The result count is the number of awning slots, so three single red awnings give three
        // stamped awnings.
        ItemStack result = new ItemStack(ModBlocks.STRIPED_AWNING_ITEM.get(), match.count());
        GutterStamp.stamp(result, match.dye());
        return result;
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // Any grid with at least one slot qualifies; the real limits on the contents come from
        // find.
        return width * height >= 1;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        // No input is known here, so the preview is stamped with AwningDye.DEFAULT.
        ItemStack result = new ItemStack(ModBlocks.STRIPED_AWNING_ITEM.get());
        GutterStamp.stamp(result, AwningDye.DEFAULT);
        return result;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        // representative ingredient for the recipe book (the red awning stands in for any dye)
        NonNullList<Ingredient> ingredients = NonNullList.create();
        // Resolved by id each time the ingredients are requested, not stored.
        Item redAwning = BuiltInRegistries.ITEM.get(
                ResourceLocation.fromNamespaceAndPath("mcwroofs", "red_striped_awning"));
        ingredients.add(Ingredient.of(redAwning));
        return ingredients;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.CONVERT_AWNING.get();
    }

    /** Scans the grid for awnings of a single dye; null if anything else is present. */
    private Match find(CraftingInput input) {
        // dye holds the first awning's dye, count the awning slots and nondye the other non-empty
        // slots. For red, red and an empty slot the result is dye minecraft:red and count 2; red
        // plus a stick gives nondye 1 and null.
        ResourceLocation dye = null;
        int count = 0;
        int nondye = 0;
        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (stack.isEmpty()) {
                continue;
            }
            ResourceLocation here = dyeFromMacawId(BuiltInRegistries.ITEM.getKey(stack.getItem()));
            if (here == null) {
                nondye++;
                continue;
            }
            // A second dye ends the scan at once: red then blue returns null at the blue slot.
            if (dye != null && !dye.equals(here)) {
                return null;
            }
            dye = here;
            count++;
        }
        // dye is null exactly when count is 0, so an empty grid or one with only unrelated items
        // yields null, as does any unrelated item next to awnings.
        return dye == null || nondye > 0 || count == 0 ? null : new Match(dye, count);
    }

    /** {@code mcwroofs:red_striped_awning} to {@code minecraft:red}, or null. */
    private static ResourceLocation dyeFromMacawId(ResourceLocation id) {
        // Example: mcwroofs:light_blue_striped_awning has its 15-character suffix removed, leaving
        // "light_blue", which becomes minecraft:light_blue. Lower-casing keeps the path in the
        // lower-case form resource locations accept.
        if (id == null || !"mcwroofs".equals(id.getNamespace())) {
            return null;
        }
        String path = id.getPath();
        if (!path.endsWith("_striped_awning")) {
            return null;
        }
        return ResourceLocation.withDefaultNamespace(
                path.substring(0, path.length() - "_striped_awning".length()).toLowerCase(Locale.ROOT));
    }

    /**
     * Result of a successful scan: the shared dye and the number of awning slots.
     */
    private record Match(ResourceLocation dye, int count) {
    }

    public static class Serializer implements RecipeSerializer<ConvertAwningRecipe> {
        /**
         * "category" is optional in JSON and defaults to MISC.
         */
        public static final MapCodec<ConvertAwningRecipe> CODEC = RecordCodecBuilder.mapCodec(instance ->
                instance.group(
                        CraftingBookCategory.CODEC.optionalFieldOf("category", CraftingBookCategory.MISC)
                                .forGetter(ConvertAwningRecipe::category)
                ).apply(instance, ConvertAwningRecipe::new));

        /**
         * The network form is just the category enum, written and read back in the same position.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ConvertAwningRecipe> STREAM_CODEC = StreamCodec.of(
                (buf, recipe) -> buf.writeEnum(recipe.category()),
                buf -> new ConvertAwningRecipe(buf.readEnum(CraftingBookCategory.class)));

        @Override
        public MapCodec<ConvertAwningRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, ConvertAwningRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
