// Stand-in for Mekanism's BasicCrushingRecipe: what the crusher makes of an input stack; data-pack JSON
// {"input": {"ingredient", "count"}, "output": {"id", "count"}}.
package mekanism.api.recipes.basic;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import mekanism.api.recipes.ingredients.ItemStackIngredient;
import mekanism.common.recipe.MekanismRecipeType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;

public class BasicCrushingRecipe extends BasicItemStackToItemStackRecipe {
    private static final Codec<ItemStack> OUTPUT = RecordCodecBuilder.create(instance -> instance.group(
            BuiltInRegistries.ITEM.byNameCodec().fieldOf("id").forGetter(ItemStack::getItem),
            Codec.INT.optionalFieldOf("count", 1).forGetter(ItemStack::getCount)
    ).apply(instance, ItemStack::new));
    public static final RecipeSerializer<BasicCrushingRecipe> SERIALIZER = new RecipeSerializer<>() {
        private final MapCodec<BasicCrushingRecipe> codec = RecordCodecBuilder.mapCodec(instance -> instance.group(
                ItemStackIngredient.CODEC.fieldOf("input").forGetter(recipe -> recipe.input),
                OUTPUT.fieldOf("output").forGetter(recipe -> recipe.output)
        ).apply(instance, BasicCrushingRecipe::new));

        @Override
        public MapCodec<BasicCrushingRecipe> codec() {
            return codec;
        }

        // Gives null here, unlike Mekanism, whose serializer supplies a stream codec for sending
        // recipes to clients.
        @Override
        public StreamCodec<RegistryFriendlyByteBuf, BasicCrushingRecipe> streamCodec() {
            return null;
        }
    };

    public BasicCrushingRecipe(ItemStackIngredient input, ItemStack output) {
        super(input, output);
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return SERIALIZER;
    }

    @Override
    public RecipeType<?> getType() {
        return MekanismRecipeType.CRUSHING;
    }
}
