/*
 * Connects the mod's component-driven items and recipes to JEI. Crafting-category extensions let
 * the vanilla crafting view draw the mod's custom shaped recipe classes. Subtype interpreters make
 * JEI tell stacks apart by their data components. Extra ingredients add one stamped stack per
 * wood, stone, dye, kind or style variant. At runtime the plugin hides the generic stone smelting,
 * milling and crushing recipes by id and adds per-stone replacements for Create and Mekanism when
 * those mods are loaded. The wood, dye and stone indexes are rebuilt in registerExtraIngredients
 * before any stamped stack is built from them.
 */
package dev.nathan.nbtcompat.jei;

import dev.nathan.nbtcompat.NbtCompatMod;
import dev.nathan.nbtcompat.dye.DyeIndex;
import dev.nathan.nbtcompat.dye.DyeInfo;
import dev.nathan.nbtcompat.recipe.DyedAwningRecipe;
import dev.nathan.nbtcompat.recipe.DyedGutterRecipe;
import dev.nathan.nbtcompat.recipe.DyedPlanksRecipe;
import dev.nathan.nbtcompat.recipe.DyedWoodShapedRecipe;
import dev.nathan.nbtcompat.recipe.RoofShapedRecipe;
import dev.nathan.nbtcompat.recipe.WoodShapedRecipe;
import dev.nathan.nbtcompat.registry.ModBlocks;
import dev.nathan.nbtcompat.registry.ModDataComponents;
import dev.nathan.nbtcompat.stone.ChippedStoneKinds;
import dev.nathan.nbtcompat.stone.StoneIndex;
import dev.nathan.nbtcompat.wood.ChippedDoorStyles;
import dev.nathan.nbtcompat.wood.ChippedPlanksKinds;
import dev.nathan.nbtcompat.wood.WoodIndex;
import dev.nathan.nbtcompat.wood.WoodInfo;

import java.util.ArrayList;
import java.util.List;

import mekanism.client.recipe_viewer.jei.MekanismJEI;
import mekanism.client.recipe_viewer.type.RecipeViewerRecipeType;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.ingredients.subtypes.ISubtypeInterpreter;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.registration.IExtraIngredientRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;
import mezz.jei.api.registration.IVanillaCategoryExtensionRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.SmeltingRecipe;

import org.jetbrains.annotations.Nullable;

@JeiPlugin
public class NbtCompatJeiPlugin implements IModPlugin {
    /**
     * Identifier JEI uses to tell this plugin apart from other plugins.
     */
    private static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("nbtcompat", "jei");
    /**
     * Id of the single generic smelting recipe that onRuntimeAvailable hides by exact match.
     */
    private static final ResourceLocation GENERIC_SMELTING =
            ResourceLocation.fromNamespaceAndPath("nbtcompat", "cobbled_stone_smelting");
    /**
     * Ids of the generic Create milling and crushing recipes, passed in pairs to hideCreateByIds
     * so only the per-stone versions stay visible.
     */
    private static final ResourceLocation GENERIC_MILL_COBBLE =
            ResourceLocation.fromNamespaceAndPath("nbtcompat", "milling/cobbled_stone");
    private static final ResourceLocation GENERIC_MILL_GRAVEL =
            ResourceLocation.fromNamespaceAndPath("nbtcompat", "milling/stone_gravel");
    private static final ResourceLocation GENERIC_CRUSH_COBBLE =
            ResourceLocation.fromNamespaceAndPath("nbtcompat", "crushing/cobbled_stone");
    private static final ResourceLocation GENERIC_CRUSH_GRAVEL =
            ResourceLocation.fromNamespaceAndPath("nbtcompat", "crushing/stone_gravel");

    @Override
    public ResourceLocation getPluginUid() {
        return UID;
    }

    @Override
    public void registerVanillaCategoryExtensions(IVanillaCategoryExtensionRegistration registration) {
        // Each extension is keyed by its recipe class, so a recipe is drawn by the extension whose
        // class it matches.
        registration.getCraftingCategory().addExtension(WoodShapedRecipe.class, new WoodShapedCategoryExtension());
        registration.getCraftingCategory().addExtension(DyedPlanksRecipe.class, new DyedPlanksCategoryExtension());
        registration.getCraftingCategory().addExtension(DyedWoodShapedRecipe.class, new DyedWoodShapedCategoryExtension());
        registration.getCraftingCategory().addExtension(RoofShapedRecipe.class, new RoofShapedCategoryExtension());
        registration.getCraftingCategory().addExtension(DyedAwningRecipe.class, new DyedAwningCategoryExtension());
        registration.getCraftingCategory().addExtension(DyedGutterRecipe.class, new DyedGutterCategoryExtension());
    }

    @Override
    public void registerItemSubtypes(ISubtypeRegistration registration) {
        // One interpreter keyed only by the WOOD component is shared by all these log and table
        // items. Two stacks with the same wood id but other differing components therefore show as
        // a single JEI entry.
        ComponentSubtype woodSubtype = new ComponentSubtype(ModDataComponents.WOOD.get());
        registration.registerSubtypeInterpreter(ModBlocks.CRAFTING_TABLE_ITEM.get(), woodSubtype);
        registration.registerSubtypeInterpreter(ModBlocks.CENTER_CUT_LOG_ITEM.get(), woodSubtype);
        registration.registerSubtypeInterpreter(ModBlocks.EDGE_CUT_LOG_ITEM.get(), woodSubtype);
        registration.registerSubtypeInterpreter(ModBlocks.DAMAGED_LOG_ITEM.get(), woodSubtype);
        registration.registerSubtypeInterpreter(ModBlocks.PLANKED_LOG_ITEM.get(), woodSubtype);
        registration.registerSubtypeInterpreter(ModBlocks.OVERGROWN_LOG_ITEM.get(), woodSubtype);
        registration.registerSubtypeInterpreter(ModBlocks.FLOWERING_LOG_ITEM.get(), woodSubtype);
        registration.registerSubtypeInterpreter(ModBlocks.FIREWOOD_LOG_ITEM.get(), woodSubtype);
        registration.registerSubtypeInterpreter(ModBlocks.MIXED_LOG_ITEM.get(), woodSubtype);
        // Chipped planks are told apart by wood and chipped kind together.
        registration.registerSubtypeInterpreter(ModBlocks.CHIPPED_PLANKS_ITEM.get(), new ISubtypeInterpreter<>() {
            @Override
            public Object getSubtypeData(ItemStack stack, UidContext context) {
                ResourceLocation wood = stack.get(ModDataComponents.WOOD.get());
                String kind = stack.get(ModDataComponents.CHIPPED_KIND.get());
                // Returning null when both components are absent makes JEI treat the stack as the
                // plain item with no subtype.
                if (wood == null && kind == null) {
                    return null;
                }
                // Java string concatenation writes a missing half as "null". For example, wood
                // minecraft:oak with no kind gives "minecraft:oak|null".
                return wood + "|" + kind;
            }

            @Override
            public String getLegacyStringSubtypeInfo(ItemStack stack, UidContext context) {
                Object data = getSubtypeData(stack, context);
                // The legacy string form is the same key, with an empty string when there is no
                // subtype.
                return data != null ? data.toString() : "";
            }
        });
        registration.registerSubtypeInterpreter(ModBlocks.NAILED_LOG_ITEM.get(), new ISubtypeInterpreter<>() {
            @Override
            public Object getSubtypeData(ItemStack stack, UidContext context) {
                ResourceLocation wood = stack.get(ModDataComponents.WOOD.get());
                String surface = stack.get(ModDataComponents.NAILED_SURFACE.get());
                // An empty surface string counts as absent here, so a stack with no wood and
                // surface "" is still the plain item.
                if (wood == null && (surface == null || surface.isEmpty())) {
                    return null;
                }
                // Unlike wood, a missing surface is written as an empty string. Wood minecraft:oak
                // with no surface gives "minecraft:oak|".
                return wood + "|" + (surface != null ? surface : "");
            }

            @Override
            public String getLegacyStringSubtypeInfo(ItemStack stack, UidContext context) {
                Object data = getSubtypeData(stack, context);
                return data != null ? data.toString() : "";
            }
        });

        // Cobbled stone shapes, gravel and sand are told apart only by their stone id.
        ComponentSubtype stoneSubtype = new ComponentSubtype(ModDataComponents.STONE.get());
        for (Item item : ModBlocks.cobbledStoneShapeItems()) {
            registration.registerSubtypeInterpreter(item, stoneSubtype);
        }
        registration.registerSubtypeInterpreter(ModBlocks.STONE_GRAVEL_ITEM.get(), stoneSubtype);
        registration.registerSubtypeInterpreter(ModBlocks.STONE_SAND_ITEM.get(), stoneSubtype);
        // Follows the same two-part scheme as chipped planks, with STONE in place of WOOD.
        registration.registerSubtypeInterpreter(ModBlocks.CHIPPED_STONE_ITEM.get(), new ISubtypeInterpreter<>() {
            @Override
            public Object getSubtypeData(ItemStack stack, UidContext context) {
                ResourceLocation stone = stack.get(ModDataComponents.STONE.get());
                String kind = stack.get(ModDataComponents.CHIPPED_KIND.get());
                if (stone == null && kind == null) {
                    return null;
                }
                return stone + "|" + kind;
            }

            @Override
            public String getLegacyStringSubtypeInfo(ItemStack stack, UidContext context) {
                Object data = getSubtypeData(stack, context);
                return data != null ? data.toString() : "";
            }
        });
        // Key built from wood and dye. This interpreter is registered for the bookshelf and reused
        // for every dyed wood item except the door.
        ISubtypeInterpreter bookshelfInter = new ISubtypeInterpreter<ItemStack>() {
            @Override
            public Object getSubtypeData(ItemStack stack, UidContext context) {
                ResourceLocation wood = stack.get(ModDataComponents.WOOD.get());
                ResourceLocation dye = stack.get(ModDataComponents.DYE.get());
                if (wood == null && dye == null) {
                    return null;
                }
                return wood + "|" + dye;
            }

            @Override
            public String getLegacyStringSubtypeInfo(ItemStack stack, UidContext context) {
                Object data = getSubtypeData(stack, context);
                return data != null ? data.toString() : "";
            }
        };
        registration.registerSubtypeInterpreter(ModBlocks.BOOKSHELF_ITEM.get(), bookshelfInter);
        // Doors add the style string as a third part of the key. A missing or empty style is
        // written as "" and does not by itself make the stack a subtype.
        ISubtypeInterpreter doorInter = new ISubtypeInterpreter<ItemStack>() {
            @Override
            public Object getSubtypeData(ItemStack stack, UidContext context) {
                ResourceLocation wood = stack.get(ModDataComponents.WOOD.get());
                ResourceLocation dye = stack.get(ModDataComponents.DYE.get());
                String style = stack.get(ModDataComponents.DOOR_STYLE.get());
                if (wood == null && dye == null && (style == null || style.isEmpty())) {
                    return null;
                }
                return wood + "|" + dye + "|" + (style != null ? style : "");
            }

            @Override
            public String getLegacyStringSubtypeInfo(ItemStack stack, UidContext context) {
                Object data = getSubtypeData(stack, context);
                return data != null ? data.toString() : "";
            }
        };
        registration.registerSubtypeInterpreter(ModBlocks.DYED_DOOR_ITEM.get(), doorInter);
        for (Item item : ModBlocks.dyedWoodItems()) {
            // The door is skipped so it is registered only with the three-part door interpreter
            // above.
            if (item == ModBlocks.DYED_DOOR_ITEM.get()) {
                continue;
            }
            registration.registerSubtypeInterpreter(item, bookshelfInter);
        }
        // Roof tiles vary only by dye.
        ComponentSubtype dyeSubtype = new ComponentSubtype(ModDataComponents.DYE.get());
        for (Item item : ModBlocks.roofTileItems()) {
            registration.registerSubtypeInterpreter(item, dyeSubtype);
        }

        // Roof shapes never return null, so even a stack with none of the three components gets
        // the key "null||". Source x with no dye and stone y gives "x||y".
        ISubtypeInterpreter roofShapeInter = new ISubtypeInterpreter<ItemStack>() {
            @Override
            public Object getSubtypeData(ItemStack stack, UidContext context) {
                ResourceLocation source = stack.get(ModDataComponents.SOURCE.get());
                ResourceLocation dye = stack.get(ModDataComponents.DYE.get());
                ResourceLocation stone = stack.get(ModDataComponents.STONE.get());
                return source + "|" + (dye != null ? dye : "") + "|" + (stone != null ? stone : "");
            }

            @Override
            public String getLegacyStringSubtypeInfo(ItemStack stack, UidContext context) {
                Object data = getSubtypeData(stack, context);
                return data != null ? data.toString() : "";
            }
        };
        for (Item item : ModBlocks.roofItems()) {
            registration.registerSubtypeInterpreter(item, roofShapeInter);
        }
    }

    @Override
    public void registerExtraIngredients(IExtraIngredientRegistration registration) {
        // The three indexes are rebuilt before any of the stamped-stack helpers or defaultWood
        // below read them.
        WoodIndex.rebuild();
        DyeIndex.rebuild();
        StoneIndex.rebuild();
        List<ItemStack> stacks = new ArrayList<>();
        // Every variant stack is gathered into one list and handed to JEI in a single call at the
        // end.
        stacks.addAll(WoodIndex.stampedStacks(ModBlocks.CRAFTING_TABLE_ITEM.get()));
        stacks.addAll(WoodIndex.stampedStacks(ModBlocks.BOOKSHELF_ITEM.get()));
        stacks.addAll(WoodIndex.stampedNailedLogStacks());
        stacks.addAll(WoodIndex.stampedCutLogStacks("center_cut", ModBlocks.CENTER_CUT_LOG_ITEM.get()));
        stacks.addAll(WoodIndex.stampedCutLogStacks("edge_cut", ModBlocks.EDGE_CUT_LOG_ITEM.get()));
        stacks.addAll(WoodIndex.stampedCutLogStacks("damaged", ModBlocks.DAMAGED_LOG_ITEM.get()));
        stacks.addAll(WoodIndex.stampedCutLogStacks("planked", ModBlocks.PLANKED_LOG_ITEM.get()));
        stacks.addAll(WoodIndex.stampedCutLogStacks("overgrown", ModBlocks.OVERGROWN_LOG_ITEM.get()));
        stacks.addAll(WoodIndex.stampedCutLogStacks("flowering", ModBlocks.FLOWERING_LOG_ITEM.get()));
        stacks.addAll(WoodIndex.stampedCutLogStacks("firewood", ModBlocks.FIREWOOD_LOG_ITEM.get()));
        stacks.addAll(WoodIndex.stampedCutLogStacks("mixed", ModBlocks.MIXED_LOG_ITEM.get()));
        for (String kind : ChippedPlanksKinds.ALL) {
            stacks.addAll(WoodIndex.stampedChippedPlanksStacks(kind));
        }
        // The sibling-kind filter picks which stones are stamped for each item: cobble for the
        // cobbled shapes, gravel for gravel and sand for sand.
        stacks.addAll(StoneIndex.stampedStacks(ModBlocks.COBBLED_STONE_ITEM.get(), StoneIndex.SiblingKindFilter.COBBLE));
        stacks.addAll(StoneIndex.stampedStacks(ModBlocks.COBBLED_STONE_STAIRS_ITEM.get(), StoneIndex.SiblingKindFilter.COBBLE));
        stacks.addAll(StoneIndex.stampedStacks(ModBlocks.COBBLED_STONE_SLAB_ITEM.get(), StoneIndex.SiblingKindFilter.COBBLE));
        stacks.addAll(StoneIndex.stampedStacks(ModBlocks.COBBLED_STONE_WALL_ITEM.get(), StoneIndex.SiblingKindFilter.COBBLE));
        stacks.addAll(StoneIndex.stampedStacks(ModBlocks.STONE_GRAVEL_ITEM.get(), StoneIndex.SiblingKindFilter.GRAVEL));
        stacks.addAll(StoneIndex.stampedStacks(ModBlocks.STONE_SAND_ITEM.get(), StoneIndex.SiblingKindFilter.SAND));
        for (String kind : ChippedStoneKinds.PLAIN) {
            // A plain chipped kind with no matching item returns null and is skipped.
            Item item = StoneIndex.chippedKindItem(kind);
            if (item != null) {
                stacks.addAll(StoneIndex.stampedChippedStacks(item, kind));
            }
        }
        // Dyed planks are listed once per dye, all on the default wood. With 16 dyes this adds 16
        // stacks.
        WoodInfo defaultWood = WoodIndex.defaultWood();
        for (DyeInfo dye : DyeIndex.all()) {
            ItemStack stack = new ItemStack(ModBlocks.DYED_PLANKS_ITEM.get());
            stack.set(ModDataComponents.WOOD.get(), defaultWood.id());
            stack.set(ModDataComponents.DYE.get(), dye.id());
            stacks.add(stack);
        }
        // Dyed doors are listed once per chipped style on the default wood, with no DYE component
        // set.
        for (String style : ChippedDoorStyles.ALL) {
            ItemStack stack = new ItemStack(ModBlocks.DYED_DOOR_ITEM.get());
            stack.set(ModDataComponents.WOOD.get(), defaultWood.id());
            stack.set(ModDataComponents.DOOR_STYLE.get(), style);
            stacks.add(stack);
        }
        // The registration call is skipped when no variants were found.
        if (!stacks.isEmpty()) {
            registration.addExtraIngredients(VanillaTypes.ITEM_STACK, stacks);
        }
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // The per-stone smelting recipes are added at registration time. The generic one they
        // replace is hidden later in onRuntimeAvailable.
        List<RecipeHolder<SmeltingRecipe>> smelting = StoneJeiRecipes.smelting();
        if (!smelting.isEmpty()) {
            registration.addRecipes(RecipeTypes.SMELTING, smelting);
        }
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime runtime) {
        IRecipeManager mgr = runtime.getRecipeManager();
        // The lookup includes hidden recipes and filters by exact id, so the generic stone
        // smelting recipe is found and hidden if it is present.
        List<RecipeHolder<SmeltingRecipe>> stale = mgr.createRecipeLookup(RecipeTypes.SMELTING)
                .includeHidden()
                .get()
                .filter(holder -> holder.id().equals(GENERIC_SMELTING))
                .toList();
        if (!stale.isEmpty()) {
            mgr.hideRecipes(RecipeTypes.SMELTING, stale);
        }
        // Generic Create recipes are hidden before the per-stone ones are added, so only the
        // specific versions remain visible.
        if (StoneJeiRecipes.createLoaded()) {
            hideCreateByIds(runtime, "milling", List.of(GENERIC_MILL_COBBLE, GENERIC_MILL_GRAVEL));
            hideCreateByIds(runtime, "crushing", List.of(GENERIC_CRUSH_COBBLE, GENERIC_CRUSH_GRAVEL));

            // Lists are untyped because Create's recipe classes are only reached through the
            // runtime recipe type looked up by id.
            List<Object> milling = new ArrayList<>();
            milling.addAll(StoneJeiRecipes.createMillingCobbleToGravel());
            milling.addAll(StoneJeiRecipes.createMillingGravelToFlint());
            addCreateRuntime(runtime, "milling", milling);

            List<Object> crushing = new ArrayList<>();
            crushing.addAll(StoneJeiRecipes.createCrushingCobbleToGravel());
            crushing.addAll(StoneJeiRecipes.createCrushingGravelToSand());
            addCreateRuntime(runtime, "crushing", crushing);
        }
        if (StoneJeiRecipes.mekanismLoaded()) {
            addMekCrushingRuntime(runtime);
        }
    }

    /**
     * The recipe type is resolved as create:<category> at runtime, for example "milling" becomes
     * create:milling. If JEI has no such type, a warning is logged and the recipes are dropped.
     * The raw list is passed straight to addRecipes without a type check.
     */
    private static void addCreateRuntime(IJeiRuntime runtime, String category, List recipes) {
        if (recipes.isEmpty()) {
            return;
        }
        ResourceLocation typeId = ResourceLocation.fromNamespaceAndPath("create", category);
        runtime.getRecipeManager()
                .getRecipeType(typeId)
                .ifPresentOrElse(
                        type -> runtime.getRecipeManager().addRecipes(type, recipes),
                        () -> NbtCompatMod.LOGGER.warn("JEI: create:{} recipe type not found at runtime", category));
    }

    /**
     * Adds the per-stone Mekanism crushing recipes to Mekanism's own JEI crushing category. Does
     * nothing when the list is empty.
     */
    private static void addMekCrushingRuntime(IJeiRuntime runtime) {
        List recipes = StoneJeiRecipes.mekCrushing();
        if (recipes.isEmpty()) {
            return;
        }
        // Any Throwable, including linkage errors from Mekanism classes, is caught and logged, so
        // a failure here only loses these recipes.
        try {
            RecipeType<?> type = MekanismJEI.holderRecipeType(RecipeViewerRecipeType.CRUSHING);
            runtime.getRecipeManager().addRecipes(type, recipes);
        } catch (Throwable t) {
            NbtCompatMod.LOGGER.warn("JEI: failed adding Mek crushing stone recipes", t);
        }
    }

    /**
     * Hides recipes of create:<category> whose holder id is in ids. Does nothing if the type is
     * not registered.
     */
    private static void hideCreateByIds(IJeiRuntime runtime, String category, List<ResourceLocation> ids) {
        ResourceLocation typeId = ResourceLocation.fromNamespaceAndPath("create", category);
        runtime.getRecipeManager().getRecipeType(typeId).ifPresent(type -> {
            // Hidden recipes are included in the lookup. Elements are matched with an instanceof
            // pattern because the lookup's element type is not known here.
            List stale = runtime.getRecipeManager().createRecipeLookup(type).includeHidden().get()
                    .filter(holder -> holder instanceof RecipeHolder<?> recipe
                            && ids.contains(recipe.id()))
                    .toList();
            if (!stale.isEmpty()) {
                runtime.getRecipeManager().hideRecipes(type, stale);
            }
        });
    }

    /**
     * Subtype interpreter keyed by one ResourceLocation component. A stack without the component
     * yields null and counts as the plain item, and its legacy string form is then empty.
     */
    private record ComponentSubtype(DataComponentType<ResourceLocation> component) implements ISubtypeInterpreter<ItemStack> {
        @Override
        public @Nullable Object getSubtypeData(ItemStack stack, UidContext context) {
            return stack.get(component);
        }

        @Override
        public String getLegacyStringSubtypeInfo(ItemStack stack, UidContext context) {
            ResourceLocation value = stack.get(component);
            return value != null ? value.toString() : "";
        }
    }
}
