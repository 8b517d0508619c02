/*
 * Holds one cell key of a dyed-wood pattern, built through four factory methods that fix its Kind.
 * The value Either stores an Ingredient for FIXED keys and a string for the others. Every matching
 * method first checks the kind and returns false or empty for any other kind, so
 * DyedWoodPatternMatcher dispatches on kind() and calls only the method for that kind.
 * displayIngredient supplies the ingredient shown for each kind in recipe displays.
 */
package dev.nathan.nbtcompat.recipe;

import com.mojang.datafixers.util.Either;

import dev.nathan.nbtcompat.dye.DyeIndex;
import dev.nathan.nbtcompat.dye.DyeInfo;
import dev.nathan.nbtcompat.registry.ModBlocks;
import dev.nathan.nbtcompat.registry.ModDataComponents;
import dev.nathan.nbtcompat.wood.WoodChildResolver;
import dev.nathan.nbtcompat.wood.WoodInfo;

import java.util.Optional;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * Parsed key for a {@link DyedWoodRecipePattern} recipe grid.
 *
 * <p>Four mutually exclusive kinds:
 * <ul>
 *   <li>{@link Kind#WOOD_CHILD} — {@code wood:*} matches a child item of the active wood;
 *       {@code dyed:planks} stamps are refused.</li>
 *   <li>{@link Kind#DYE} — {@code dye} is a dye-picker only.</li>
 *   <li>{@link Kind#DYED_PLANKS} — {@code dyed:planks} matches a stamp carrying WOOD and DYE.</li>
 *   <li>{@link Kind#FIXED} — any other ingredient.</li>
 * </ul>
 */
public final class DyedWoodRecipeKey {

    public enum Kind { FIXED, WOOD_CHILD, DYE, DYED_PLANKS }

    private final Kind kind;
    /**
     * Left holds the FIXED ingredient. Right holds the normalised child key for WOOD_CHILD, or the
     * fixed labels "dye" or "planks".
     */
    private final Either<Ingredient, String> value;

    private DyedWoodRecipeKey(Kind kind, Either<Ingredient, String> value) {
        this.kind = kind;
        this.value = value;
    }

    public static DyedWoodRecipeKey fixed(Ingredient ingredient) {
        return new DyedWoodRecipeKey(Kind.FIXED, Either.left(ingredient));
    }

    public static DyedWoodRecipeKey woodChild(String childKey) {
        // The child key is normalised once, at construction, so every later resolver call receives
        // that normalised form.
        return new DyedWoodRecipeKey(Kind.WOOD_CHILD, Either.right(WoodChildResolver.normalize(childKey)));
    }

    public static DyedWoodRecipeKey dye() {
        return new DyedWoodRecipeKey(Kind.DYE, Either.right("dye"));
    }

    public static DyedWoodRecipeKey dyedPlanks() {
        return new DyedWoodRecipeKey(Kind.DYED_PLANKS, Either.right("planks"));
    }

    public Kind kind() { return kind; }
    public boolean isWoodChild() { return kind == Kind.WOOD_CHILD; }
    public boolean isDye() { return kind == Kind.DYE; }
    public boolean isDyedPlanks() { return kind == Kind.DYED_PLANKS; }

    public String woodChild() {
        // Throws on FIXED keys, whose value is on the left side; for DYE and DYED_PLANKS keys it
        // returns their label string.
        return value.right().orElseThrow();
    }

    public Ingredient fixed() {
        // Throws for any kind other than FIXED, since only FIXED stores a left value.
        return value.left().orElseThrow();
    }

    public boolean matchesFixed(ItemStack stack) {
        return kind == Kind.FIXED && value.left().map(ingredient -> ingredient.test(stack)).orElse(false);
    }

    /** Wood-child keys refuse dyed stamps — those are reserved for {@code dyed:planks}. */
    public boolean matchesWood(WoodInfo wood, ItemStack stack) {
        if (kind != Kind.WOOD_CHILD) return false;
        if (stack.is(ModBlocks.DYED_PLANKS_ITEM.get())) return false;
        return WoodChildResolver.matches(wood, woodChild(), stack);
    }

    public Set<WoodInfo> candidateWoods(ItemStack stack) {
        if (kind != Kind.WOOD_CHILD) return Set.of();
        // An empty candidate set for a dyed-planks stack makes the matcher reject that cell
        // outright.
        if (stack.is(ModBlocks.DYED_PLANKS_ITEM.get())) return Set.of();
        return WoodChildResolver.woodsMatching(woodChild(), stack);
    }

    /** Direct dye-item reader. Never composes a wood+dye stamp. */
    public Optional<DyeInfo> matchDye(ItemStack stack) {
        if (kind != Kind.DYE) return Optional.empty();
        // Any stack that DyeIndex resolves counts; the dye item is read as it is, with no wood
        // involved.
        return DyeIndex.fromStack(stack);
    }

    public boolean matchesDyedPlanks(ItemStack stack) {
        // Only checks that WOOD and DYE are present; comparing their values between cells is left
        // to the matcher.
        return kind == Kind.DYED_PLANKS
            && stack.is(ModBlocks.DYED_PLANKS_ITEM.get())
            && stack.has(ModDataComponents.WOOD.get())
            && stack.has(ModDataComponents.DYE.get());
    }

    public Ingredient displayIngredient() {
        return switch (kind) {
            case FIXED -> value.left().orElse(Ingredient.EMPTY);
            case WOOD_CHILD -> {
                // The display stack is resolved with no wood; if nothing resolves, the whole
                // planks tag is shown instead.
                ItemStack stack = WoodChildResolver.displayStack(woodChild(), null);
                yield stack.isEmpty()
                    ? Ingredient.of(ItemTags.PLANKS)
                    : Ingredient.of(stack.getItem());
            }
            // Displays every item in the common "c:dyes" tag.
            case DYE -> Ingredient.of(TagKey.create(Registries.ITEM,
                ResourceLocation.fromNamespaceAndPath("c", "dyes")));
            case DYED_PLANKS -> Ingredient.of(ModBlocks.DYED_PLANKS_ITEM.get());
        };
    }
}
