/*
 * Defines a crafting recipe that produces striped awning items stamped with a dye id, in one of
 * two modes fixed per recipe. In CARPET mode, white carpets plus carpets of one other vanilla
 * colour yield awnings. In RECOLOR mode, one awning plus one dye item yields one restamped awning.
 * matches and assemble both rerun the same grid scan, find, which dispatches on the mode and
 * returns either a dye id with an output count or null. The nested serializer reads the category
 * and mode from recipe JSON and sends both over the network.
 */
package dev.nathan.nbtcompat.recipe;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.nathan.nbtcompat.block.AwningDye;
import dev.nathan.nbtcompat.block.GutterStamp;
import dev.nathan.nbtcompat.dye.DyeIndex;
import dev.nathan.nbtcompat.dye.DyeInfo;
import dev.nathan.nbtcompat.registry.ModBlocks;
import dev.nathan.nbtcompat.registry.ModRecipes;

import java.util.Locale;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class DyedAwningRecipe implements CraftingRecipe {

    /**
     * Selects which grid scan find runs; it is fixed at construction and round-trips through both
     * codecs by its constant name.
     */
    public enum Mode { CARPET, RECOLOR }

    private final CraftingBookCategory category;
    private final Mode mode;

    public DyedAwningRecipe(CraftingBookCategory category, Mode mode) {
        this.category = category;
        this.mode = mode;
    }

    public Mode mode() { return mode; }

    public CraftingBookCategory category() { return category; }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        // Runs the full scan rather than a cheap check, so matches and assemble agree on any given
        // grid.
        return find(input) != null;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        Match match = find(input);
        // Null means the grid does not fit this recipe's mode, so no awning is produced.
        if (match == null) return ItemStack.EMPTY;
        // The count comes from the scan: 1 for RECOLOR, or the number of awnings the carpets allow
        // in CARPET mode; the stamp then records the scanned dye id on the stack.
        ItemStack out = new ItemStack(ModBlocks.STRIPED_AWNING_ITEM.get(), match.count);
        GutterStamp.stamp(out, match.dye);
        return out;
    }

    @Override public boolean canCraftInDimensions(int width, int height) {
        // Both modes accept any grid of at least two slots; this is only a size filter, and
        // findCarpet still needs three occupied slots (one white and two coloured carpets) before
        // it matches.
        return width * height >= (mode == Mode.CARPET ? 2 : 2);
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        // Recipe-book preview: a single awning stamped with the default dye, since the real colour
        // depends on the grid.
        ItemStack out = new ItemStack(ModBlocks.STRIPED_AWNING_ITEM.get());
        GutterStamp.stamp(out, AwningDye.DEFAULT);
        return out;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        NonNullList<Ingredient> list = NonNullList.create();
        if (mode == Mode.CARPET) {
            // Representative ingredients for display. Matching is name-derived,
            // so any vanilla "<color>_carpet" item is accepted at runtime.
            list.add(Ingredient.of(Items.RED_CARPET));
            list.add(Ingredient.of(Items.WHITE_CARPET));
            list.add(Ingredient.of(Items.RED_CARPET));
        } else {
            // RECOLOR display: one awning, with red dye standing for whatever dye item the scan
            // accepts.
            list.add(Ingredient.of((ItemLike) ModBlocks.STRIPED_AWNING_ITEM.get()));
            list.add(Ingredient.of(Items.RED_DYE));
        }
        return list;
    }

    @Override public RecipeSerializer<?> getSerializer() { return ModRecipes.DYED_AWNING.get(); }

    /**
     * Result of a scan: the dye id to stamp and how many awnings to produce.
     */
    private record Match(ResourceLocation dye, int count) {}

    private Match find(CraftingInput input) {
        if (mode == Mode.RECOLOR) return findRecolor(input);
        return findCarpet(input);
    }

    /**
     * Accepts exactly one awning and exactly one item that DyeIndex recognises as a dye, in any
     * slots; a second awning, a second dye or any other item rejects the grid. The awning check
     * runs before the dye lookup, so the awning stack is never counted as the dye.
     */
    private Match findRecolor(CraftingInput input) {
        ItemStack awningStack = ItemStack.EMPTY;
        DyeInfo dye = null;
        int others = 0;
        for (int i = 0; i < input.size(); i++) {
            ItemStack s = input.getItem(i);
            if (s.isEmpty()) continue;
            if (s.is(ModBlocks.STRIPED_AWNING_ITEM.get())) {
                if (!awningStack.isEmpty()) return null;
                awningStack = s;
                continue;
            }
            DyeInfo d = DyeIndex.fromStack(s).orElse(null);
            if (d != null) {
                if (dye != null) return null;
                dye = d;
                continue;
            }
            others++;
        }
        if (awningStack.isEmpty() || dye == null || others > 0) return null;
        // Output is one awning carrying the new dye's id; the old awning's stamp is not read.
        return new Match(dye.id(), 1);
    }

    /**
     * Accepts white carpet plus carpets of one other vanilla colour and nothing else. Occupied
     * slots are counted, since crafting takes one item from each slot.
     */
    private Match findCarpet(CraftingInput input) {
        ResourceLocation dyeId = null;
        int paper = 0;
        int carpets = 0;
        int others = 0;
        for (int i = 0; i < input.size(); i++) {
            ItemStack s = input.getItem(i);
            if (s.isEmpty()) continue;
            ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(s.getItem());
            if (itemId == null) { others++; continue; }
            // White carpet is counted separately because dyeFromCarpet rejects it; it is the
            // required base, while the coloured carpets set the dye.
            if ("minecraft".equals(itemId.getNamespace()) && "white_carpet".equals(itemId.getPath())) {
                paper++;
                continue;
            }
            ResourceLocation carpetDye = dyeFromCarpet(itemId);
            if (carpetDye != null) {
                // A second colour rejects the grid, so all coloured carpets must share one dye.
                if (dyeId != null && !dyeId.equals(carpetDye)) return null;
                dyeId = carpetDye;
                carpets++;
                continue;
            }
            others++;
        }
        if (dyeId == null || others > 0 || paper < 1 || carpets < 2) return null;
        // Each awning takes one white carpet and two coloured carpets, rounded down: two white and
        // four red give min(2, 2) = 2 awnings, while one white and three red give min(1, 1) = 1.
        int awnings = Math.min(paper, carpets / 2);
        if (awnings < 1) return null;
        return new Match(dyeId, awnings);
    }

    /** "red_carpet" -> "minecraft:red"; rejects white_carpet and non-vanilla items. */
    @Nullable
    static ResourceLocation dyeFromCarpet(ResourceLocation itemId) {
        if (itemId == null || !"minecraft".equals(itemId.getNamespace())) return null;
        String path = itemId.getPath();
        if (!path.endsWith("_carpet") || path.equals("white_carpet")) return null;
        // Strips the suffix, so light_blue_carpet gives light_blue; DyeColor.byName with a null
        // fallback then rejects any prefix that is not a vanilla dye colour name.
        String colour = path.substring(0, path.length() - "_carpet".length()).toLowerCase(Locale.ROOT);
        if (DyeColor.byName(colour, null) == null) return null;
        // The dye id is the bare colour in the minecraft namespace, e.g. minecraft:light_blue.
        return ResourceLocation.withDefaultNamespace(colour);
    }

    public static class Serializer implements RecipeSerializer<DyedAwningRecipe> {
        /**
         * JSON codec: category is optional and defaults to MISC; mode is upper-cased before
         * valueOf, so carpet and CARPET both load, and an unknown name makes valueOf throw.
         */
        public static final MapCodec<DyedAwningRecipe> CODEC = RecordCodecBuilder.mapCodec(inst -> inst.group(
                CraftingBookCategory.CODEC.optionalFieldOf("category", CraftingBookCategory.MISC)
                        .forGetter(DyedAwningRecipe::category),
                Codec.STRING.xmap(s -> Mode.valueOf(s.toUpperCase(Locale.ROOT)), Enum::name)
                        .fieldOf("mode").forGetter(DyedAwningRecipe::mode)
        ).apply(inst, DyedAwningRecipe::new));

        /**
         * Network form is category then mode name, read back in the same order; the mode is
         * written as its exact constant name, so the reader needs no case folding.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, DyedAwningRecipe> STREAM_CODEC =
                StreamCodec.of(
                        (buf, r) -> { buf.writeEnum(r.category()); buf.writeUtf(r.mode().name()); },
                        buf -> new DyedAwningRecipe(buf.readEnum(CraftingBookCategory.class),
                                Mode.valueOf(buf.readUtf())));

        @Override public MapCodec<DyedAwningRecipe> codec() { return CODEC; }
        @Override public StreamCodec<RegistryFriendlyByteBuf, DyedAwningRecipe> streamCodec() { return STREAM_CODEC; }
    }
}
