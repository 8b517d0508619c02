/*
 * Defines a crafting recipe that stamps a dye id onto gutter-type items, with both the produced
 * item and the bulk input item named in recipe data. A single scan, find, counts target items and
 * one dye item. matches and assemble both rely on that scan, so they agree on every grid. assemble
 * builds the result item with the scanned count and records the dye's id through GutterStamp. The
 * nested serializer carries the category, mode and both item ids through JSON and the network.
 */
package dev.nathan.nbtcompat.recipe;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.nathan.nbtcompat.block.GutterStamp;
import dev.nathan.nbtcompat.dye.DyeIndex;
import dev.nathan.nbtcompat.dye.DyeInfo;
import dev.nathan.nbtcompat.registry.ModRecipes;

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
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

/**
 * A dye recipe for gutter-style items.
 * BULK dyes exactly eight input items into eight result items stamped with the dye;
 * RECOLOR restamps any number of result items with a single dye.
 */
public class DyedGutterRecipe implements CraftingRecipe {

    public enum Mode { BULK, RECOLOR }

    private final CraftingBookCategory category;
    private final Mode mode;
    /**
     * Item that is produced and stamped; it is also the item RECOLOR looks for in the grid.
     */
    private final Item resultItem;
    /**
     * Item that BULK looks for; RECOLOR matching ignores it, but it is still serialized.
     */
    private final Item inputItem;

    public DyedGutterRecipe(CraftingBookCategory category, Mode mode, Item resultItem, Item inputItem) {
        this.category = category;
        this.mode = mode;
        this.resultItem = resultItem;
        this.inputItem = inputItem;
    }

    public Mode mode() { return mode; }
    public Item resultItem() { return resultItem; }
    public Item inputItem() { return inputItem; }

    public CraftingBookCategory category() { return category; }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        return find(input) != null;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        Match match = find(input);
        if (match == null) return ItemStack.EMPTY;
        // Count is 8 for BULK or the number of matched items for RECOLOR; the stamp stores the
        // dye's id.
        ItemStack out = new ItemStack(resultItem, match.count);
        GutterStamp.stamp(out, match.dye.id());
        return out;
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        // This is only a size filter: a BULK match needs nine occupied slots (eight inputs and the
        // dye), and so a 3x3 grid, which find enforces.
        return width * height >= 2;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        // Recipe-book preview stamped with minecraft:white, since the real dye comes from the
        // grid; a count of 8 mirrors BULK's fixed output, and 1 stands for the smallest RECOLOR
        // result.
        ItemStack out = new ItemStack(resultItem, mode == Mode.BULK ? 8 : 1);
        GutterStamp.stamp(out, ResourceLocation.withDefaultNamespace("white"));
        return out;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        NonNullList<Ingredient> list = NonNullList.create();
        if (mode == Mode.BULK) {
            list.add(Ingredient.of(inputItem));
        } else {
            list.add(Ingredient.of(resultItem));
        }
        // White dye is looked up by id as the display sample for the dye slot, whatever dye the
        // scan actually accepts.
        list.add(Ingredient.of((ItemLike) BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace("white_dye"))));
        return list;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModRecipes.DYED_GUTTER.get();
    }

    /**
     * Scan result: the dye found and the number of items to output.
     */
    private record Match(DyeInfo dye, int count) {}

    private Match find(CraftingInput input) {
        DyeInfo dye = null;
        int matched = 0;
        int others = 0;
        // BULK dyes fresh input items, while RECOLOR restamps items already of the result type.
        Item target = mode == Mode.BULK ? inputItem : resultItem;
        for (int i = 0; i < input.size(); i++) {
            ItemStack s = input.getItem(i);
            if (s.isEmpty()) continue;
            // The target check comes before the dye lookup, so a target stack is never counted as
            // the dye.
            if (s.is(target)) {
                matched++;
                continue;
            }
            DyeInfo d = DyeIndex.fromStack(s).orElse(null);
            if (d != null) {
                // Only one dye slot is allowed; a second one rejects the grid.
                if (dye != null) return null;
                dye = d;
                continue;
            }
            others++;
        }
        if (dye == null || others > 0 || matched == 0) return null;
        if (mode == Mode.BULK) {
            // Exactly 8 slots must hold the input, since the grid takes one item from each slot.
            if (matched != 8) return null;
            return new Match(dye, 8);
        }
        // RECOLOR returns one item per matched slot: three gutters plus a dye that DyeIndex maps
        // to blue give three gutters stamped blue.
        return new Match(dye, matched);
    }

    public static class Serializer implements RecipeSerializer<DyedGutterRecipe> {
        /**
         * JSON codec: category defaults to MISC; mode goes straight to valueOf, so unlike the
         * awning codec it must be written in upper case; result and input are item registry names.
         */
        public static final MapCodec<DyedGutterRecipe> CODEC = RecordCodecBuilder.mapCodec(inst -> inst.group(
                CraftingBookCategory.CODEC.optionalFieldOf("category", CraftingBookCategory.MISC)
                        .forGetter(DyedGutterRecipe::category),
                Codec.STRING.xmap(Mode::valueOf, Enum::name).fieldOf("mode").forGetter(DyedGutterRecipe::mode),
                BuiltInRegistries.ITEM.byNameCodec().fieldOf("result").forGetter(DyedGutterRecipe::resultItem),
                BuiltInRegistries.ITEM.byNameCodec().fieldOf("input").forGetter(DyedGutterRecipe::inputItem)
        ).apply(inst, DyedGutterRecipe::new));

        /**
         * Network form writes the category, the mode name and the registry keys of the result and
         * input items, and the reader takes them back in that exact order.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, DyedGutterRecipe> STREAM_CODEC =
                StreamCodec.of(
                        (buf, r) -> {
                            buf.writeEnum(r.category());
                            buf.writeUtf(r.mode().name());
                            buf.writeResourceLocation(BuiltInRegistries.ITEM.getKey(r.resultItem()));
                            buf.writeResourceLocation(BuiltInRegistries.ITEM.getKey(r.inputItem()));
                        },
                        buf -> new DyedGutterRecipe(
                                buf.readEnum(CraftingBookCategory.class),
                                Mode.valueOf(buf.readUtf()),
                                BuiltInRegistries.ITEM.get(buf.readResourceLocation()),
                                BuiltInRegistries.ITEM.get(buf.readResourceLocation())));

        @Override public MapCodec<DyedGutterRecipe> codec() { return CODEC; }
        @Override public StreamCodec<RegistryFriendlyByteBuf, DyedGutterRecipe> streamCodec() { return STREAM_CODEC; }
    }
}
