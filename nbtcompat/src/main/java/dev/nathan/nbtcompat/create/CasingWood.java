/*
 * Classifies casing blocks and stacks, moves wood and metal identities between item stacks, block
 * entities and replaced blocks, and builds sprite ids for wood- and metal-remapped casing
 * textures. The predicates build on each other: isCasing means any Create CasingBlock,
 * isGenericCasing means only the mod's single CASING block, and the family checks combine these
 * with the mod's encased kinetics. The stamping methods read the WOOD and METAL data components,
 * fill in WoodInfo or MetalInfo default ids where these are missing, and write them to
 * CasingWoodBlockEntity, VariantWoodBlockEntity or encased kinetic block entities. When the block
 * entity does not exist yet, the server-side paths schedule one retry as a TickTask on the next
 * server tick. preferDedicatedCasingRecipes fills the static set that isDedicatedCasingMaterial
 * reads, so the latter returns false until the former has run.
 */
package dev.nathan.nbtcompat.create;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.decoration.encasing.CasingBlock;
import com.simibubi.create.foundation.blockEntity.SyncedBlockEntity;

import dev.nathan.nbtcompat.NbtCompatMod;
import dev.nathan.nbtcompat.block.CasingWoodBlockEntity;
import dev.nathan.nbtcompat.block.NbtEncasedCogwheelBlock;
import dev.nathan.nbtcompat.block.NbtEncasedShaftBlock;
import dev.nathan.nbtcompat.block.VariantWoodBlockEntity;
import dev.nathan.nbtcompat.client.CasingIdentityCache;
import dev.nathan.nbtcompat.client.MinecraftClientRemesh;
import dev.nathan.nbtcompat.metal.MetalIndex;
import dev.nathan.nbtcompat.metal.MetalInfo;
import dev.nathan.nbtcompat.registry.ModBlocks;
import dev.nathan.nbtcompat.registry.ModDataComponents;
import dev.nathan.nbtcompat.wood.WoodChildResolver;
import dev.nathan.nbtcompat.wood.WoodInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Holds only static members; the private constructor below prevents instances.
 */
public final class CasingWood {
    /**
     * Ids of Create's brass casing, gearbox and cogwheel-side textures. auxKind matches the last
     * three by path alone and ignores the namespace.
     */
    public static final ResourceLocation BRASS_TEMPLATE = ResourceLocation.fromNamespaceAndPath("create",
            "block/brass_casing");
    public static final ResourceLocation BRASS_CONNECTED_TEMPLATE = ResourceLocation.fromNamespaceAndPath("create",
            "block/brass_casing_connected");
    public static final ResourceLocation BRASS_GEARBOX = ResourceLocation.fromNamespaceAndPath("create",
            "block/brass_gearbox");
    public static final ResourceLocation BRASS_COG_SIDE = ResourceLocation.fromNamespaceAndPath("create",
            "block/brass_encased_cogwheel_side");
    public static final ResourceLocation BRASS_COG_SIDE_CONNECTED = ResourceLocation.fromNamespaceAndPath("create",
            "block/brass_encased_cogwheel_side_connected");
    /**
     * Kind strings that auxKind returns and that remappedGenericAuxSprite inserts as a path
     * segment.
     */
    public static final String AUX_GEARBOX = "gearbox";
    public static final String AUX_COG_SIDE = "cog_side";
    public static final String AUX_COG_SIDE_CT = "cog_side_ct";

    /**
     * Builds an nbtcompat sprite id from the metal's namespace and path. For example, metal
     * create:brass with connected true gives nbtcompat:block/casing_cog_side_ct/create/brass.
     */
    public static ResourceLocation cogSideSprite(ResourceLocation metal, boolean connected) {
        return ResourceLocation.fromNamespaceAndPath("nbtcompat",
                (connected ? "block/casing_cog_side_ct/" : "block/casing_cog_side/") + metal.getNamespace() + "/"
                + metal.getPath());
    }

    // Metal key for the rim: the stored metal, else derived from the casing block's id, else the default.
    public static ResourceLocation rimMetalKey(@Nullable ResourceLocation stored, @Nullable BlockState state) {
        if (stored != null) {
            return stored;
        }
        if (state != null) {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
            String path = id.getPath();
            // Strips only the trailing suffix. For example, create:brass_casing gives
            // create:brass. This check runs before the indexOf branch because, for a path such as
            // x_casing_y_casing, it keeps x_casing_y, while indexOf would cut at the first match
            // and give x.
            if (path.endsWith("_casing")) {
                String base = path.substring(0, path.length() - "_casing".length());
                return ResourceLocation.fromNamespaceAndPath(id.getNamespace(), base);
            }
            // Handles ids that have text after the suffix. For example, foo_casing_bar gives foo
            // in the same namespace.
            if (path.contains("_casing")) {
                int index = path.indexOf("_casing");
                return ResourceLocation.fromNamespaceAndPath(id.getNamespace(), path.substring(0, index));
            }
        }
        // Reached when both arguments are null or the block path has no "_casing" at all.
        return MetalInfo.DEFAULT_ID;
    }

    private CasingWood() {}

    public static boolean isCasing(Block block) {
        return block instanceof CasingBlock;
    }

    public static boolean isCasing(BlockState state) {
        return isCasing(state.getBlock());
    }

    /**
     * An empty stack is rejected first. After that, only a BlockItem whose block is a Create
     * CasingBlock counts.
     */
    public static boolean isCasingItem(ItemStack stack) {
        return !stack.isEmpty()
                && stack.getItem() instanceof BlockItem bi
                && isCasing(bi.getBlock());
    }

    public static boolean isGenericCasing(Block block) {
        // Compares identity with the one registered generic casing block, so subclasses or other
        // casing blocks never match.
        return block == ModBlocks.CASING.get();
    }

    public static boolean isGenericCasing(BlockState state) {
        return isGenericCasing(state.getBlock());
    }

    public static boolean isGenericCasingItem(ItemStack stack) {
        return !stack.isEmpty()
                && stack.getItem() instanceof BlockItem bi
                && isGenericCasing(bi.getBlock());
    }

    // Held items of item-application recipes whose result is a non-generic casing block.
    private static java.util.Set<Item> DEDICATED_CASING_HELD = java.util.Set.of();

    // Narrow every generic application+casing recipe's held ingredient with
    // DifferenceIngredient(generic, dedicated-held), so a dedicated casing material no longer matches
    // the generic recipe.
    public static void preferDedicatedCasingRecipes(net.minecraft.world.item.crafting.RecipeManager rm) {
        // A LinkedHashSet removes duplicate held items across dedicated recipes and keeps them in
        // the order they were found.
        var dedicatedHeld = new java.util.LinkedHashSet<Item>();
        var generic = new java.util.ArrayList<com.simibubi.create.content.kinetics.deployer
                .ItemApplicationRecipe>();
        for (var holder : rm.getAllRecipesFor(
                com.simibubi.create.AllRecipeTypes.ITEM_APPLICATION.getType())) {
            if (!(holder.value() instanceof com.simibubi.create.content.kinetics.deployer
                    .ItemApplicationRecipe r)) {
                continue;
            }
            // Only the first rollable result decides whether a recipe produces a casing. Recipes
            // with no results give EMPTY and are skipped.
            ItemStack result = applicationResult(r);
            if (result.isEmpty() || !isCasingItem(result)) continue;
            // Sorts recipes in two ways. Generic-casing results are collected to be narrowed
            // later. Every other casing result adds its held items to the dedicated set.
            if (isGenericCasingItem(result)) {
                generic.add(r);
            } else {
                try {
                    // getItems lists every stack the held ingredient accepts, so one dedicated
                    // recipe can add several items.
                    for (ItemStack held : r.getRequiredHeldItem().getItems()) {
                        if (!held.isEmpty()) dedicatedHeld.add(held.getItem());
                    }
                } catch (RuntimeException ignored) {
                    // malformed recipe: leave it untouched
                }
            }
        }
        // The set is published before the early return, so it reflects this recipe manager even
        // when there are no generic recipes to narrow.
        DEDICATED_CASING_HELD = dedicatedHeld.isEmpty()
                ? java.util.Set.of() : java.util.Collections.unmodifiableSet(dedicatedHeld);
        // There is nothing to narrow if either side is empty.
        if (generic.isEmpty() || dedicatedHeld.isEmpty()) return;
        // All dedicated held items are merged into one Ingredient, which is subtracted from every
        // generic recipe.
        net.minecraft.world.item.crafting.Ingredient dedicated =
                net.minecraft.world.item.crafting.Ingredient.of(dedicatedHeld.toArray(
                        new net.minecraft.world.level.ItemLike[0]));
        int narrowed = 0;
        for (var r : generic) {
            var ingredients = r.getIngredients();
            // Index 1 is treated as the held ingredient. Recipes with fewer than two ingredients
            // are skipped and not counted in narrowed.
            if (ingredients.size() < 2) continue;
            // Replaces the ingredient in the recipe's own list. For example, if the generic held
            // ingredient accepts items A and B and a dedicated recipe uses B, the generic recipe
            // then accepts only A.
            ingredients.set(1, net.neoforged.neoforge.common.crafting.DifferenceIngredient.of(
                    ingredients.get(1), dedicated));
            narrowed++;
        }
        NbtCompatMod.LOGGER.info("Generic casing recipes skip {} dedicated casing material(s) "
                + "({} recipe(s) narrowed)", dedicatedHeld.size(), narrowed);
    }

    // True iff `held` is a material of a dedicated casing recipe, as collected by
    // {@link #preferDedicatedCasingRecipes}.
    public static boolean isDedicatedCasingMaterial(ItemStack held) {
        // Looks up the Item only, so data components on the held stack do not affect the result.
        return !held.isEmpty() && DEDICATED_CASING_HELD.contains(held.getItem());
    }

    public static boolean isGenericCasingApplication(
            com.simibubi.create.content.kinetics.deployer.ItemApplicationRecipe recipe) {
        // Uses the same first-roll result as preferDedicatedCasingRecipes. A recipe with no
        // results gives EMPTY, which is never a generic casing item.
        return isGenericCasingItem(applicationResult(recipe));
    }

    private static ItemStack applicationResult(
            com.simibubi.create.content.kinetics.deployer.ItemApplicationRecipe recipe) {
        var rolls = recipe.getRollableResultsAsItemStacks();
        return rolls.isEmpty() ? ItemStack.EMPTY : rolls.getFirst();
    }

    // Non-generic Create casing items carrying a wood stamp.
    public static boolean isWoodStampedCreateCasing(ItemStack stack) {
        // Requires a Create CasingBlock item that is not the generic casing and has a WOOD
        // component. The metal component is not checked.
        if (stack.isEmpty() || !(stack.getItem() instanceof BlockItem bi)) return false;
        return bi.getBlock() instanceof CasingBlock
                && !isGenericCasing(bi.getBlock())
                && stack.get(ModDataComponents.WOOD.get()) != null;
    }

    // A copy of the held stack with a metal filled in when missing: derived from a dedicated Create
    // casing, else the default metal.
    public static ItemStack heldForEncasedStamp(ItemStack held) {
        // Works on a copy, so the caller's stack keeps its components.
        ItemStack copy = held.copy();
        // A metal already on the stack is kept as it is.
        if (copy.get(ModDataComponents.METAL.get()) != null) return copy;

        if (copy.getItem() instanceof BlockItem bi
                && bi.getBlock() instanceof CasingBlock
                && !isGenericCasing(bi.getBlock())) {
            // A dedicated casing gets its metal from its block id. For example,
            // create:andesite_casing gives create:andesite.
            copy.set(ModDataComponents.METAL.get(),
                    metalFromCreateCasing(bi.getBlock()));
        } else if (copy.get(ModDataComponents.METAL.get()) == null) {
            copy.set(ModDataComponents.METAL.get(), MetalInfo.DEFAULT_ID);
        }
        return copy;
    }

    public static ResourceLocation metalFromCreateCasing(Block block) {
        // Unlike rimMetalKey, this only strips a trailing "_casing". An id such as
        // create:foo_casing_bar therefore falls through to the default.
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        String path = id.getPath();
        if (path.endsWith("_casing")) {
            return ResourceLocation.fromNamespaceAndPath(
                    id.getNamespace(), path.substring(0, path.length() - "_casing".length()));
        }
        return MetalInfo.DEFAULT_ID;
    }

    // Bare Create kinetic -> our encased variant.
    @Nullable
    public static Block nbtEncasedVariant(Block bareKinetic) {
        // Maps shaft, cogwheel and large cogwheel one-to-one to the mod's encased blocks. Any
        // other block gives null, which callers must handle.
        if (bareKinetic == AllBlocks.SHAFT.get()) return ModBlocks.ENCASED_SHAFT.get();
        if (bareKinetic == AllBlocks.COGWHEEL.get()) return ModBlocks.ENCASED_COGWHEEL.get();
        if (bareKinetic == AllBlocks.LARGE_COGWHEEL.get()) return ModBlocks.ENCASED_LARGE_COGWHEEL.get();
        return null;
    }

    // Our encased kinetic blocks.
    public static boolean isOurEncased(Block block) {
        // Matches by class, so any block built on these two classes counts.
        return block instanceof NbtEncasedShaftBlock
                || block instanceof NbtEncasedCogwheelBlock;
    }

    public static boolean isOurEncased(BlockState state) {
        return isOurEncased(state.getBlock());
    }

    // The generic casing or one of our encased blocks.
    public static boolean isGenericCasingFamily(Block block) {
        return isGenericCasing(block) || isOurEncased(block);
    }

    public static boolean isGenericCasingFamily(BlockState state) {
        return isGenericCasingFamily(state.getBlock());
    }

    // The generic casing family plus Create's own casing blocks.
    public static boolean isTrimCtFamily(Block block) {
        // Adds every Create CasingBlock to the generic family.
        return isGenericCasingFamily(block) || block instanceof CasingBlock;
    }

    public static boolean isTrimCtFamily(BlockState state) {
        return isTrimCtFamily(state.getBlock());
    }

    // The metal a casing-family state represents: a stored identity wins; a dedicated Create casing
    // derives it from its id; anything else gets the default.
    public static ResourceLocation effectiveMetal(BlockState state, @Nullable ResourceLocation stored) {
        // A dedicated casing gets the suffix-stripped id from metalFromCreateCasing. The generic
        // casing and non-casing states fall back to the default, not to the contains-based
        // fallback in rimMetalKey.
        if (stored != null) return stored;
        Block block = state.getBlock();
        if (block instanceof CasingBlock && !isGenericCasing(block)) {
            return metalFromCreateCasing(block);
        }
        return MetalInfo.DEFAULT_ID;
    }

    // Stamp (wood, metal) from the held casing stack onto an encased shaft/cogwheel BE. Missing
    // components take the defaults. If the BE isn't there yet, the server retries on its executor.
    // Client: updates the BE and cache directly.
    public static void stampEncased(Level level, BlockPos pos, ItemStack held) {
        // The stamped copy always has a METAL component, so the null check on metal below is only
        // a fallback.
        ItemStack stamp = heldForEncasedStamp(held);
        ResourceLocation wood = stamp.get(ModDataComponents.WOOD.get());
        ResourceLocation metal = stamp.get(ModDataComponents.METAL.get());
        if (wood == null) wood = WoodInfo.DEFAULT_ID;
        if (metal == null) metal = MetalInfo.DEFAULT_ID;
        BlockEntity be = level.getBlockEntity(pos);
        // The block entity must expose the nbtcompat$ wood and metal setters. Any other block
        // entity type goes to the deferred path below.
        if (be instanceof EncasedKineticAccess access) {
            access.nbtcompat$setWood(wood);
            access.nbtcompat$setMetal(metal);
            // Records the pair by position on both sides, alongside the block entity fields.
            EncasedIdentityStore.put(pos, wood, metal);
            be.setChanged();
            be.requestModelDataUpdate();
            // Only the server pushes block entity data. The client instead updates its own cache
            // and rebuilds the mesh.
            if (be instanceof SyncedBlockEntity sync && !level.isClientSide) sync.sendData();
            if (level.isClientSide) {
                // seed the client cache and trigger a re-render
                CasingIdentityCache.put(pos, wood, metal);
                BlockState state = level.getBlockState(pos);
                // UPDATE_ALL notifies neighbours and marks the block for clients. On the client this,
                // together with the remesh, makes the new wood/metal show up.
                level.sendBlockUpdated(pos, state, state, Block.UPDATE_ALL);
                MinecraftClientRemesh.schedule(level, pos);
            }
            return;
        }
        // When the block entity is missing, only the server retries, and only once. On the client
        // the call does nothing more.
        if (!level.isClientSide && level instanceof ServerLevel serverLevel) {
            // Copies into effectively final locals so the lambda can capture them after the
            // defaults above have been applied.
            ResourceLocation woodId = wood;
            ResourceLocation metalId = metal;
            // Takes an immutable copy because the caller's position may be a mutable object that
            // changes before the task runs next tick.
            BlockPos immutable = pos.immutable();
            serverLevel.getServer().tell(new net.minecraft.server.TickTask(
                    serverLevel.getServer().getTickCount() + 1,
                    () -> stampEncasedIds(serverLevel, immutable, woodId, metalId)));
        }
    }

    /**
     * Runs from the scheduled task. If the block entity is still absent it does nothing and does
     * not reschedule. It does not touch the client cache or remesh.
     */
    private static void stampEncasedIds(ServerLevel level, BlockPos pos,
            ResourceLocation wood, ResourceLocation metal) {
        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof EncasedKineticAccess access) {
            access.nbtcompat$setWood(wood);
            access.nbtcompat$setMetal(metal);
            EncasedIdentityStore.put(pos, wood, metal);
            be.setChanged();
            if (be instanceof SyncedBlockEntity sync) sync.sendData();
        }
    }

    // For a generic casing stack, stamps the block entity's wood and metal onto it.
    public static ItemStack stampCloneIfCasing(ItemStack held, @Nullable BlockEntity be) {
        // An empty or non-generic stack is returned as the same instance, unchanged.
        if (held.isEmpty() || !isGenericCasingItem(held)) return held;
        // For encased kinetics the held stack itself is changed and returned. Null wood or metal
        // is replaced by the defaults.
        if (be instanceof EncasedKineticAccess access) {
            ResourceLocation wood = access.nbtcompat$getWood();
            ResourceLocation metal = access.nbtcompat$getMetal();
            held.set(ModDataComponents.WOOD.get(), wood != null ? wood : WoodInfo.DEFAULT_ID);
            held.set(ModDataComponents.METAL.get(), metal != null ? metal : MetalInfo.DEFAULT_ID);
            return held;
        }
        // In other cases a new stack is built from the block entity's stored identity, as
        // stackFromBlockEntity describes.
        Block block = held.getItem() instanceof BlockItem bi ? bi.getBlock() : ModBlocks.CASING.get();
        return stackFromBlockEntity(block, be);
    }

    // Inferred wood id of a block, via its item.
    public static Optional<ResourceLocation> woodFromBlock(Block block) {
        // Infers the wood from a one-item stack of the block's item. The Optional is empty when
        // the resolver finds no wood.
        return WoodChildResolver.inferWoodFromStack(new ItemStack(block.asItem()))
                .map(WoodInfo::id);
    }

    public static Optional<ResourceLocation> woodFromState(BlockState state) {
        return woodFromBlock(state.getBlock());
    }

    // After an item application turned a block into a casing: stamp the previous block's wood, and for
    // the generic casing the held stack's metal (or the default when none is set).
    public static void stampAfterApplication(ServerLevel level, BlockPos pos, BlockState stateBefore,
                                               ItemStack heldBefore) {
        stampAfterApplication(level, pos, stateBefore, heldBefore, true);
    }

    /**
     * The retryNextTick flag limits this to one retry: the public overload passes true and the
     * scheduled retry passes false.
     */
    private static void stampAfterApplication(ServerLevel level, BlockPos pos, BlockState stateBefore,
                                               ItemStack heldBefore, boolean retryNextTick) {
        BlockState stateAfter = level.getBlockState(pos);
        // Does nothing if the application did not leave a casing at the position.
        if (!isCasing(stateAfter)) return;
        BlockEntity be = level.getBlockEntity(pos);
        if (!(be instanceof CasingWoodBlockEntity casing)) {
            // the block entity may not exist yet: retry once
            if (retryNextTick) {
                BlockPos retryPos = pos.immutable();
                level.getServer().tell(new net.minecraft.server.TickTask(
                        level.getServer().getTickCount() + 1,
                        () -> stampAfterApplication(level, retryPos, stateBefore, heldBefore, false)));
            }
            return;
        }

        // If the previous block has no inferable wood, the block entity keeps whatever wood it
        // already had.
        woodFromState(stateBefore)
                .ifPresent(casing::setWoodIdSilent);

        // Only the generic casing takes its metal from the held stack. Dedicated casings keep
        // their own.
        if (isGenericCasing(stateAfter)) {
            // The held stack's metal wins. Otherwise the default is written only when no metal is
            // set yet, so an existing metal survives.
            MetalIndex.fromStack(heldBefore).ifPresentOrElse(
                    info -> casing.setMetalIdSilent(info.id()),
                    () -> {
                        if (casing.getMetalId() == null) {
                            casing.setMetalIdSilent(MetalInfo.DEFAULT_ID);
                        }
                    }
            );
        }

        // Sync to the client now and again on the next server tick.
        casing.syncToClient();
        // The deferred sync looks the block entity up again by position, so it acts only if a
        // CasingWoodBlockEntity is still there next tick.
        BlockPos immutable = pos.immutable();
        level.getServer().tell(new net.minecraft.server.TickTask(
                level.getServer().getTickCount() + 1,
                () -> {
                    if (level.getBlockEntity(immutable) instanceof CasingWoodBlockEntity deferred) {
                        deferred.syncToClient();
                    }
                }));
    }

    // Server side: carry the previous block's inferred wood onto a casing that replaced it.
    public static void stampFromPrevious(net.minecraft.world.level.Level level, BlockPos pos, BlockState previous) {
        // Runs on the server only, so the client never writes wood here.
        if (level.isClientSide) return;
        if (!isCasing(level.getBlockState(pos))) return;
        java.util.Optional<ResourceLocation> wood = woodFromState(previous);
        if (wood.isEmpty()) return;
        // Uses the non-silent setWoodId. If the previous block gives no wood, or the block entity
        // is another type, nothing changes.
        if (level.getBlockEntity(pos) instanceof VariantWoodBlockEntity onto) {
            onto.setWoodId(wood.get());
        }
    }

    // Placement stamper: applies the stack's wood and metal when present; a casing without a metal gets
    // the default (generic casing) or the one derived from its id (dedicated Create casing).
    public static void stampOnPlace(Level level, BlockPos pos, ItemStack stack) {
        ResourceLocation wood = stack.get(ModDataComponents.WOOD.get());
        ResourceLocation metal = stack.get(ModDataComponents.METAL.get());
        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof CasingWoodBlockEntity casing) {
            // A stack without WOOD leaves the block entity's current wood as it was.
            if (wood != null) {
                casing.setWoodIdSilent(wood);
            }
            if (metal != null) {
                casing.setMetalIdSilent(metal);
            } else if (casing.getMetalId() == null) {
                Block block = level.getBlockState(pos).getBlock();
                if (isGenericCasing(block)) {
                    casing.setMetalIdSilent(MetalInfo.DEFAULT_ID);
                } else if (block instanceof CasingBlock) {
                    casing.setMetalIdSilent(metalFromCreateCasing(block));
                }
            }
            // Syncs and rebuilds the mesh on every placement onto a casing block entity, even if
            // no field changed.
            casing.syncToClient();
            casing.refreshCasingMesh();
        } else if (be instanceof VariantWoodBlockEntity variant && wood != null) {
            // On the client it sets the wood silently and requests a model refresh. On the server
            // it uses setWoodId.
            if (level.isClientSide) {
                variant.setWoodIdSilent(wood);
                variant.requestModelDataUpdate();
            } else {
                variant.setWoodId(wood);
            }
        }
    }

    /**
     * Does the reverse of stampOnPlace. For example, a create:brass_casing block entity with no
     * metal gives a stack whose metal is create:brass.
     */
    public static ItemStack stackFromBlockEntity(Block block, @Nullable BlockEntity be) {
        ItemStack stack = new ItemStack(block);
        if (be instanceof CasingWoodBlockEntity casing) {
            stack.set(ModDataComponents.WOOD.get(), casing.getWoodId());
            if (casing.getMetalId() != null) {
                stack.set(ModDataComponents.METAL.get(), casing.getMetalId());
            } else if (isGenericCasing(block)) {
                stack.set(ModDataComponents.METAL.get(), MetalInfo.DEFAULT_ID);
            } else if (block instanceof CasingBlock) {
                stack.set(ModDataComponents.METAL.get(), metalFromCreateCasing(block));
            }
        } else if (be instanceof VariantWoodBlockEntity variant) {
            stack.set(ModDataComponents.WOOD.get(), variant.getWoodId());
        } else {
            stack.set(ModDataComponents.WOOD.get(), WoodInfo.DEFAULT_ID);
            if (isGenericCasing(block)) {
                stack.set(ModDataComponents.METAL.get(), MetalInfo.DEFAULT_ID);
            }
        }
        return stack;
    }

    /**
     * Ignores the namespace. For example, block/brass_casing passes, while
     * block/brass_encased_cogwheel and any name containing short, belt, piston or gearbox fail.
     */
    public static boolean looksLikeCasingTexture(ResourceLocation texture) {
        String path = texture.getPath();
        if (!path.startsWith("block/")) {
            return false;
        }
        String name = path.substring("block/".length());
        return name.contains("_casing") && !name.contains("encased") && !name.contains("belt")
                && !name.contains("piston") && !name.contains("short") && !name.contains("gearbox");
    }

    // Kind of an encased aux texture (gearbox / cogwheel side), or null if it isn't one.
    @Nullable
    public static String auxKind(ResourceLocation texture) {
        // Takes the first path segment after the aux prefix. For example,
        // block/casing_wm_aux/gearbox/minecraft/oak/create/brass gives gearbox. If there is no
        // further slash, the whole remainder is returned.
        String path = texture.getPath();
        if (path.startsWith("block/casing_wm_aux/")) {
            String rest = path.substring("block/casing_wm_aux/".length());
            int slash = rest.indexOf('/');
            return slash < 0 ? rest : rest.substring(0, slash);
        }
        // Matches the three brass template paths exactly, in any namespace.
        if (path.equals("block/brass_gearbox")) {
            return AUX_GEARBOX;
        }
        if (path.equals("block/brass_encased_cogwheel_side_connected")) {
            return AUX_COG_SIDE_CT;
        }
        if (path.equals("block/brass_encased_cogwheel_side")) {
            return AUX_COG_SIDE;
        }
        return null;
    }

    public static boolean looksLikeEncasedAuxTexture(ResourceLocation texture) {
        return auxKind(texture) != null;
    }

    public static boolean isConnectedCasingTexture(ResourceLocation texture) {
        String path = texture.getPath();
        // Recognises both suffixes used for connected casing textures.
        return path.endsWith("_casing_connected") || path.endsWith("_casing_ct");
    }

    /**
     * An already connected texture is returned unchanged. A plain one gains the suffix, so
     * create:block/brass_casing gives create:block/brass_casing_connected. Anything else gives
     * empty.
     */
    public static Optional<ResourceLocation> connectedVariant(ResourceLocation texture) {
        if (isConnectedCasingTexture(texture)) {
            return Optional.of(texture);
        }
        String path = texture.getPath();
        if (!path.endsWith("_casing")) {
            return Optional.empty();
        }
        return Optional.of(ResourceLocation.fromNamespaceAndPath(texture.getNamespace(), path + "_connected"));
    }

    /**
     * Nests the base texture and the wood as namespace/path pairs. For example, base
     * create:block/brass_casing with wood minecraft:oak gives
     * nbtcompat:block/casing_wood/create/block/brass_casing/minecraft/oak.
     */
    public static ResourceLocation remappedSprite(ResourceLocation base, ResourceLocation wood) {
        return ResourceLocation.fromNamespaceAndPath("nbtcompat",
                "block/casing_wood/" + base.getNamespace() + "/" + base.getPath() + "/"
                + wood.getNamespace() + "/" + wood.getPath());
    }

    /**
     * The path is wood then metal, so minecraft:oak with create:brass gives
     * nbtcompat:block/casing_wm/minecraft/oak/create/brass.
     */
    public static ResourceLocation remappedGenericSprite(ResourceLocation wood, ResourceLocation metal) {
        return ResourceLocation.fromNamespaceAndPath("nbtcompat",
                "block/casing_wm/" + wood.getNamespace() + "/" + wood.getPath() + "/" + metal.getNamespace()
                + "/" + metal.getPath());
    }

    /**
     * The kind segment comes first, which is what lets auxKind read it back from such an id.
     */
    public static ResourceLocation remappedGenericAuxSprite(String kind, ResourceLocation wood,
            ResourceLocation metal) {
        return ResourceLocation.fromNamespaceAndPath("nbtcompat",
                "block/casing_wm_aux/" + kind + "/" + wood.getNamespace() + "/" + wood.getPath() + "/"
                + metal.getNamespace() + "/" + metal.getPath());
    }

    /**
     * True for ids built by remappedGenericSprite, whose paths start with block/casing_wm/.
     */
    public static boolean isRemappedGenericCasing(ResourceLocation texture) {
        String path = texture.getPath();
        return path.startsWith("block/casing_wm/") && !path.startsWith("block/casing_wm_ct/")
                && !path.startsWith("block/casing_wm_tile/") && !path.startsWith("block/casing_wm_aux/");
    }

    public static ResourceLocation remappedGenericConnectedSprite(ResourceLocation wood, ResourceLocation metal) {
        return ResourceLocation.fromNamespaceAndPath("nbtcompat",
                "block/casing_wm_ct/" + wood.getNamespace() + "/" + wood.getPath() + "/"
                + metal.getNamespace() + "/" + metal.getPath());
    }

    /**
     * The tile index becomes the last path segment. For example, tile 3 ends the path in /3.
     */
    public static ResourceLocation remappedGenericCtTile(ResourceLocation wood, ResourceLocation metal, int tile) {
        return ResourceLocation.fromNamespaceAndPath("nbtcompat",
                "block/casing_wm_tile/" + wood.getNamespace() + "/" + wood.getPath() + "/"
                + metal.getNamespace() + "/" + metal.getPath() + "/" + tile);
    }

    public static ResourceLocation remappedWoodCtTile(ResourceLocation base, ResourceLocation wood, int tile) {
        return ResourceLocation.fromNamespaceAndPath("nbtcompat",
                "block/casing_wood_tile/" + base.getNamespace() + "/" + base.getPath() + "/"
                + wood.getNamespace() + "/" + wood.getPath() + "/" + tile);
    }

    // Metal textures for one of Create's own casing textures.
    public static List<ResourceLocation> metalTextureCandidates(ResourceLocation texture) {
        // Only Create's namespace and block textures can produce candidates.
        if (!"create".equals(texture.getNamespace())) {
            return List.of();
        }
        String path = texture.getPath();
        if (!path.startsWith("block/")) {
            return List.of();
        }
        // Removes every "_connected" and "_ct", so connected textures map like plain ones. For
        // example, create:block/brass_casing_connected gives brass_casing, then brass.
        String name = path.substring("block/".length()).replace("_connected", "").replace("_ct", "");
        if (!name.endsWith("_casing")) {
            return List.of();
        }
        // Lists a block texture and then an item texture for each known metal. The railway entry
        // has a single vanilla texture, and unknown names give an empty list.
        return switch (name.substring(0, name.length() - "_casing".length())) {
            case "andesite" -> List.of(ResourceLocation.fromNamespaceAndPath("create", "block/andesite_block"),
                    ResourceLocation.fromNamespaceAndPath("create", "item/andesite_alloy"));
            case "brass" -> List.of(ResourceLocation.fromNamespaceAndPath("create", "block/brass_block"),
                    ResourceLocation.fromNamespaceAndPath("create", "item/brass_ingot"));
            case "copper" -> List.of(ResourceLocation.withDefaultNamespace("block/copper_block"),
                    ResourceLocation.withDefaultNamespace("item/copper_ingot"));
            case "railway" -> List.of(ResourceLocation.withDefaultNamespace("block/obsidian"));
            default -> List.of();
        };
    }

    // Likely texture locations for a metal item, by common naming conventions.
    public static List<ResourceLocation> metalTextureCandidatesForItem(ResourceLocation itemId) {
        String namespace = itemId.getNamespace();
        String path = itemId.getPath();
        String base = path;
        // Strips at most one affix, testing them in this order. For example, brass_ingot gives
        // brass, and andesite_alloy gives andesite.
        if (base.endsWith("_ingot")) {
            base = base.substring(0, base.length() - "_ingot".length());
        } else if (base.startsWith("ingot_")) {
            base = base.substring("ingot_".length());
        } else if (base.endsWith("_nugget")) {
            base = base.substring(0, base.length() - "_nugget".length());
        } else if (base.startsWith("nugget_")) {
            base = base.substring("nugget_".length());
        } else if (base.endsWith("_block")) {
            base = base.substring(0, base.length() - "_block".length());
        } else if (base.startsWith("block_")) {
            base = base.substring("block_".length());
        } else if (base.endsWith("_alloy")) {
            base = base.substring(0, base.length() - "_alloy".length());
        }
        // Keeps a fixed order and may repeat entries. For example, with create:brass_ingot both
        // item/brass_ingot entries appear. The MetalInfo overload removes such duplicates.
        return List.of(
                ResourceLocation.fromNamespaceAndPath(namespace, "block/" + path + "_block"),
                ResourceLocation.fromNamespaceAndPath(namespace, "block/" + base + "_block"),
                ResourceLocation.fromNamespaceAndPath(namespace, "block/" + base),
                ResourceLocation.fromNamespaceAndPath(namespace, "block/block_" + base),
                ResourceLocation.fromNamespaceAndPath(namespace, "block/" + base + "_alloy_block"),
                ResourceLocation.fromNamespaceAndPath(namespace, "block/" + path),
                ResourceLocation.fromNamespaceAndPath(namespace, "block/storage/" + base + "_block"),
                ResourceLocation.fromNamespaceAndPath(namespace, "block/storage_blocks/" + base),
                ResourceLocation.fromNamespaceAndPath(namespace, "block/metal/" + base + "_block"),
                ResourceLocation.fromNamespaceAndPath(namespace, "item/" + path),
                ResourceLocation.fromNamespaceAndPath(namespace, "item/" + base + "_ingot"),
                ResourceLocation.fromNamespaceAndPath(namespace, "item/ingot_" + base),
                ResourceLocation.fromNamespaceAndPath(namespace, "item/" + base + "_alloy"),
                ResourceLocation.fromNamespaceAndPath(namespace, "item/nugget_" + base),
                ResourceLocation.fromNamespaceAndPath(namespace, "item/" + base + "_nugget"));
    }

    public static List<ResourceLocation> metalTextureCandidates(MetalInfo info) {
        List<ResourceLocation> candidates = new ArrayList<>();
        // Block-based candidates are added only when the info has both a block and a block item
        // id, and they come before the item's candidates.
        if (info.block() != null) {
            ResourceLocation blockItemId = info.blockItemId();
            if (blockItemId != null) {
                // When the block is a BlockItem, the texture named after its registered block is
                // tried first.
                if (info.block() instanceof BlockItem blockItem) {
                    ResourceLocation id = BuiltInRegistries.BLOCK.getKey(blockItem.getBlock());
                    candidates.add(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "block/" + id.getPath()));
                }
                candidates.addAll(metalTextureCandidatesForItem(blockItemId));
            }
        }
        candidates.addAll(metalTextureCandidatesForItem(info.itemId()));
        if (info.nugget() != null && info.nuggetItemId() != null) {
            candidates.addAll(metalTextureCandidatesForItem(info.nuggetItemId()));
        }
        // distinct on the ordered stream keeps the first occurrence of each id, so the earlier and
        // more specific candidates keep their place.
        return candidates.stream().distinct().toList();
    }
}
