/*
 * Builds display-only recipe lists for the JEI recipe viewer, one recipe per stone variant known
 * to StoneIndex: smelting cobble back to stone, Create milling and crushing along the cobble,
 * gravel, sand and flint chain, and Mekanism crushing. Each public builder first rebuilds the
 * shared StoneIndex, then walks StoneIndex.all() and wraps every recipe in a RecipeHolder whose id
 * comes from jeiId. Inputs are matched strictly, so a stack must carry the same components as the
 * variant's result stack to fit. The two loaded checks only report whether Create or Mekanism is
 * present; the builders themselves never consult them.
 */
package dev.nathan.nbtcompat.jei;

import com.simibubi.create.content.kinetics.crusher.CrushingRecipe;
import com.simibubi.create.content.kinetics.millstone.MillingRecipe;
import com.simibubi.create.content.processing.recipe.StandardProcessingRecipe;

import dev.nathan.nbtcompat.stone.StoneIndex;
import dev.nathan.nbtcompat.stone.StoneInfo;

import java.util.ArrayList;
import java.util.List;

import mekanism.api.recipes.basic.BasicCrushingRecipe;
import mekanism.api.recipes.ingredients.ItemStackIngredient;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CookingBookCategory;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.crafting.DataComponentIngredient;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

public final class StoneJeiRecipes {
    private StoneJeiRecipes() {
    }

    /**
     * Only variants whose needsNbtCobble is true get a recipe; the output is the plain stone
     * block, with 0.1 experience and 200 ticks of cooking.
     */
    public static List<RecipeHolder<SmeltingRecipe>> smelting() {
        // Rebuilding before reading all() means each call sees the current set of variants rather
        // than a stale one.
        StoneIndex.rebuild();
        List<RecipeHolder<SmeltingRecipe>> out = new ArrayList<>();
        for (StoneInfo wood : StoneIndex.all()) {
            if (!wood.needsNbtCobble()) {
                continue;
            }
            ItemStack in = StoneIndex.cobbleResult(wood);
            ItemStack result = new ItemStack(wood.stone());
            SmeltingRecipe recipe = new SmeltingRecipe(
                    "",
                    CookingBookCategory.BLOCKS,
                    DataComponentIngredient.of(true, in),
                    result,
                    0.1f,
                    200);
            out.add(new RecipeHolder<>(jeiId("smelting", wood), recipe));
        }
        return out;
    }

    @SuppressWarnings("deprecation")
    public static List<RecipeHolder<MillingRecipe>> createMillingCobbleToGravel() {
        StoneIndex.rebuild();
        List<RecipeHolder<MillingRecipe>> out = new ArrayList<>();
        for (StoneInfo wood : StoneIndex.all()) {
            ItemStack in = StoneIndex.cobbleResult(wood);
            ItemStack result = StoneIndex.gravelResult(wood);
            // A variant is skipped only when both sides are plain vanilla cobblestone and gravel;
            // if either the input or the output differs, an entry is still built.
            if (in.is(Items.COBBLESTONE) && result.is(Items.GRAVEL)) {
                continue;
            }
            // The builder is given the same jeiId as the holder below, so the recipe's own id and
            // its holder's id agree; 250 is the processing duration.
            MillingRecipe recipe = new StandardProcessingRecipe.Builder<MillingRecipe>(
                    MillingRecipe::new, jeiId("milling_cobble", wood))
                    .require(DataComponentIngredient.of(true, in))
                    .output(result)
                    .duration(250)
                    .build();
            out.add(new RecipeHolder<>(jeiId("milling_cobble", wood), recipe));
        }
        return out;
    }

    @SuppressWarnings("deprecation")
    public static List<RecipeHolder<CrushingRecipe>> createCrushingCobbleToGravel() {
        StoneIndex.rebuild();
        List<RecipeHolder<CrushingRecipe>> out = new ArrayList<>();
        for (StoneInfo wood : StoneIndex.all()) {
            ItemStack in = StoneIndex.cobbleResult(wood);
            ItemStack result = StoneIndex.gravelResult(wood);
            // Same vanilla-pair skip as the milling list, so the crushing and milling lists cover
            // the same variants.
            if (in.is(Items.COBBLESTONE) && result.is(Items.GRAVEL)) {
                continue;
            }
            CrushingRecipe recipe = new StandardProcessingRecipe.Builder<CrushingRecipe>(
                    CrushingRecipe::new, jeiId("crushing_cobble", wood))
                    .require(DataComponentIngredient.of(true, in))
                    .output(result)
                    .duration(250)
                    .build();
            out.add(new RecipeHolder<>(jeiId("crushing_cobble", wood), recipe));
        }
        return out;
    }

    @SuppressWarnings("deprecation")
    public static List<RecipeHolder<CrushingRecipe>> createCrushingGravelToSand() {
        StoneIndex.rebuild();
        List<RecipeHolder<CrushingRecipe>> out = new ArrayList<>();
        for (StoneInfo wood : StoneIndex.all()) {
            ItemStack in = StoneIndex.gravelResult(wood);
            ItemStack result = StoneIndex.sandResult(wood);
            // Here the plain pair is gravel to sand; every other variant gets a recipe with its
            // sand plus chance outputs.
            if (in.is(Items.GRAVEL) && result.is(Items.SAND)) {
                continue;
            }
            // Besides the guaranteed sand, the recipe lists flint at a 0.1 chance and a clay ball
            // at 0.05.
            CrushingRecipe recipe = new StandardProcessingRecipe.Builder<CrushingRecipe>(
                    CrushingRecipe::new, jeiId("crushing_gravel", wood))
                    .require(DataComponentIngredient.of(true, in))
                    .output(result)
                    .output(0.1f, Items.FLINT)
                    .output(0.05f, Items.CLAY_BALL)
                    .duration(250)
                    .build();
            out.add(new RecipeHolder<>(jeiId("crushing_gravel", wood), recipe));
        }
        return out;
    }

    @SuppressWarnings("deprecation")
    public static List<RecipeHolder<MillingRecipe>> createMillingGravelToFlint() {
        StoneIndex.rebuild();
        List<RecipeHolder<MillingRecipe>> out = new ArrayList<>();
        for (StoneInfo wood : StoneIndex.all()) {
            // Unlike the other Create lists, this filters on needsNbtGravel and has no
            // vanilla-pair check, and the output is always plain flint.
            if (!wood.needsNbtGravel()) {
                continue;
            }
            ItemStack in = StoneIndex.gravelResult(wood);
            MillingRecipe recipe = new StandardProcessingRecipe.Builder<MillingRecipe>(
                    MillingRecipe::new, jeiId("milling_gravel", wood))
                    .require(DataComponentIngredient.of(true, in))
                    .output(Items.FLINT)
                    .duration(250)
                    .build();
            out.add(new RecipeHolder<>(jeiId("milling_gravel", wood), recipe));
        }
        return out;
    }

    /**
     * Two passes over the same variants, cobble to gravel then gravel to sand, each skipping its
     * plain vanilla pair.
     */
    public static List<RecipeHolder<BasicCrushingRecipe>> mekCrushing() {
        StoneIndex.rebuild();
        List<RecipeHolder<BasicCrushingRecipe>> out = new ArrayList<>();
        for (StoneInfo wood : StoneIndex.all()) {
            ItemStack in = StoneIndex.cobbleResult(wood);
            ItemStack result = StoneIndex.gravelResult(wood);
            if (in.is(Items.COBBLESTONE) && result.is(Items.GRAVEL)) {
                continue;
            }
            // The SizedIngredient wraps the strict ingredient with a count of 1, so one input item
            // makes one result.
            BasicCrushingRecipe recipe = new BasicCrushingRecipe(
                    ItemStackIngredient.of(new SizedIngredient(DataComponentIngredient.of(true, in), 1)),
                    result);
            // The distinct prefixes mek_cobble and mek_gravel keep a variant's two recipes from
            // sharing an id.
            out.add(new RecipeHolder<>(jeiId("mek_cobble", wood), recipe));
        }
        for (StoneInfo wood : StoneIndex.all()) {
            ItemStack in = StoneIndex.gravelResult(wood);
            ItemStack result = StoneIndex.sandResult(wood);
            if (in.is(Items.GRAVEL) && result.is(Items.SAND)) {
                continue;
            }
            BasicCrushingRecipe recipe = new BasicCrushingRecipe(
                    ItemStackIngredient.of(new SizedIngredient(DataComponentIngredient.of(true, in), 1)),
                    result);
            out.add(new RecipeHolder<>(jeiId("mek_gravel", wood), recipe));
        }
        return out;
    }

    public static boolean createLoaded() {
        // Checks the mod id "create"; it is true only when that mod is present in the running mod
        // list.
        return ModList.get().isLoaded("create");
    }

    public static boolean mekanismLoaded() {
        return ModList.get().isLoaded("mekanism");
    }

    /**
     * The variant's namespace and path both go into the path, so, for example, type
     * "milling_cobble" with variant "examplemod:basalt_rock" gives
     * "nbtcompat:jei/milling_cobble/examplemod/basalt_rock", and same-named variants from
     * different namespaces stay apart.
     */
    private static ResourceLocation jeiId(String type, StoneInfo wood) {
        return ResourceLocation.fromNamespaceAndPath(
                "nbtcompat",
                "jei/" + type + "/" + wood.id().getNamespace() + "/" + wood.id().getPath());
    }
}
