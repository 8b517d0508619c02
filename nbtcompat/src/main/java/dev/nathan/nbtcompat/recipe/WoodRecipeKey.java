package dev.nathan.nbtcompat.recipe;

import com.mojang.datafixers.util.Either;

import dev.nathan.nbtcompat.wood.WoodChildResolver;
import dev.nathan.nbtcompat.wood.WoodInfo;

import java.util.Set;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * A single cell key in a wood recipe pattern.
 *
 * <p>A key is either a wood-child key or a fixed key. Wood-child keys hold a
 * suffix resolved against {@link WoodChildResolver}; fixed keys wrap a normal
 * vanilla {@link Ingredient}.
 */
public final class WoodRecipeKey {
	/**
	 * Left holds a fixed ingredient and right holds a normalized wood-child suffix. Exactly one
	 * side is present.
	 */
	private final Either<Ingredient, String> value;

	private WoodRecipeKey(Either<Ingredient, String> value) {
		this.value = value;
	}

	/**
	 * Creates a fixed-ingredient key.
	 *
	 * @param ingredient the ingredient to match on input and display
	 */
	public static WoodRecipeKey fixed(Ingredient ingredient) {
		return new WoodRecipeKey(Either.left(ingredient));
	}

	/**
	 * Creates a wood-child key from a suffix.
	 *
	 * @param suffix the suffix after {@code wood:}
	 */
	public static WoodRecipeKey woodChild(String suffix) {
		// The suffix is normalized once here, so matching and display always use the normalized
		// form.
		return new WoodRecipeKey(Either.right(WoodChildResolver.normalize(suffix)));
	}

	public boolean isWoodChild() {
		return value.right().isPresent();
	}

	public String woodChild() {
		// Throws NoSuchElementException on a fixed key, so check isWoodChild first.
		return value.right().orElseThrow();
	}

	public Ingredient fixed() {
		// Throws NoSuchElementException on a wood-child key.
		return value.left().orElseThrow();
	}

	public boolean matchesFixed(ItemStack input) {
		// A wood-child key never matches as a fixed key.
		return value.left().map(ingredient -> ingredient.test(input)).orElse(false);
	}

	public boolean matchesWood(WoodInfo wood, ItemStack stack) {
		return value.right().map(suffix -> WoodChildResolver.matches(wood, suffix, stack)).orElse(false);
	}

	/**
	 * Every wood family this wood-child key could read from on {@code stack};
	 * empty for fixed keys.
	 *
	 * @param stack the input stack to classify
	 */
	public Set<WoodInfo> candidateWoods(ItemStack stack) {
		// Fixed keys return an empty immutable set. The matcher treats an empty set as a failed
		// cell.
		return value.right().map(suffix -> WoodChildResolver.woodsMatching(suffix, stack)).orElseGet(Set::of);
	}

	/**
	 * An ingredient representing this key for display; empty when no display
	 * stack resolves.
	 */
	public Ingredient displayIngredient() {
		return value.map(
				ingredient -> ingredient,
				suffix -> {
					ItemStack display = WoodChildResolver.displayStack(suffix, null);
					// Only the item is kept, so any components on the display stack are dropped.
					return display.isEmpty() ? Ingredient.EMPTY : Ingredient.of(display.getItem());
				});
	}
}
