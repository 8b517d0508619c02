package dev.nathan.nbtcompat.client;

import com.simibubi.create.CreateClient;
import com.simibubi.create.content.decoration.encasing.CasingBlock;
import com.simibubi.create.foundation.block.connected.AllCTTypes;
import com.simibubi.create.foundation.block.connected.CTSpriteShiftEntry;
import com.simibubi.create.foundation.block.connected.CTSpriteShifter;

import dev.nathan.nbtcompat.NbtCompatMod;
import dev.nathan.nbtcompat.create.CasingWood;
import dev.nathan.nbtcompat.registry.ModBlocks;

import net.minecraft.client.renderer.texture.atlas.SpriteSourceType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterSpriteSourceTypesEvent;
import net.neoforged.neoforge.client.model.BakedModelWrapper;

/**
 * Client-only hooks: registers our custom {@link SpriteSourceType}s, sets cutout render layers,
 * and on {@link ModelEvent.ModifyBakingResult} swaps the chipped-stone, -planks, furniture, dyed,
 * roof, awning, gutter and casing/encased models for our remapping wrappers. When Create is
 * loaded, also registers the casing + encased blocks with Create's casing connectivity on
 * {@code FMLClientSetupEvent}.
 */
public final class ClientSetup {

    private ClientSetup() {}

    /**
     * The Create-only setup listener is attached only when Create is loaded, so Create's casing
     * connectivity is never called without it. The colour handlers are registered on the same mod
     * bus.
     */
    public static void register(IEventBus modBus) {
        modBus.addListener(ClientSetup::onRegisterSpriteSources);
        // Run last so our wrappers end up outermost, over models other listeners already wrapped.
        modBus.addListener(EventPriority.LOWEST, ClientSetup::onModifyBaking);
        if (ModList.get().isLoaded("create")) {
            modBus.addListener(ClientSetup::onClientSetup);
        }
        // Cutout render layers for the dyed door/trapdoor, bookshelf and nailed log.
        modBus.addListener(ClientSetup::onDyedWoodClientSetup);
        StoneColors.register(modBus);
        DyedWoodColors.register(modBus);
        StyledWoodColors.register(modBus);
    }

    private static void onDyedWoodClientSetup(FMLClientSetupEvent event) {
        // enqueueWork runs the layer assignments on the main thread after parallel setup, not on
        // the setup worker.
        event.enqueueWork(() -> {
            net.minecraft.client.renderer.ItemBlockRenderTypes.setRenderLayer(
                    ModBlocks.DYED_DOOR.get(), net.minecraft.client.renderer.RenderType.cutout());
            net.minecraft.client.renderer.ItemBlockRenderTypes.setRenderLayer(
                    ModBlocks.DYED_TRAPDOOR.get(), net.minecraft.client.renderer.RenderType.cutout());
            net.minecraft.client.renderer.ItemBlockRenderTypes.setRenderLayer(
                    ModBlocks.BOOKSHELF.get(), net.minecraft.client.renderer.RenderType.cutout());
            net.minecraft.client.renderer.ItemBlockRenderTypes.setRenderLayer(
                    ModBlocks.NAILED_LOG.get(), net.minecraft.client.renderer.RenderType.cutout());
        });
    }

    private static void onRegisterSpriteSources(RegisterSpriteSourceTypesEvent event) {
        // TYPE must be stored before register, because each source's type() returns this static
        // field.
        WoodCraftingTopSpriteSource.TYPE = new SpriteSourceType(WoodCraftingTopSpriteSource.CODEC);
        event.register(ResourceLocation.fromNamespaceAndPath("nbtcompat", "wood_crafting_tops"),
            WoodCraftingTopSpriteSource.TYPE);

        // Without Create this type is never registered and EncasedCogSideSpriteSource.TYPE stays
        // null.
        if (ModList.get().isLoaded("create")) {
            EncasedCogSideSpriteSource.TYPE = new SpriteSourceType(EncasedCogSideSpriteSource.CODEC);
            event.register(ResourceLocation.fromNamespaceAndPath("nbtcompat", "encased_cog_sides"),
                EncasedCogSideSpriteSource.TYPE);
        }

        ChippedTemplateSpriteSource.TYPE = new SpriteSourceType(ChippedTemplateSpriteSource.CODEC);
        event.register(ResourceLocation.fromNamespaceAndPath("nbtcompat", "chipped_templates"),
            ChippedTemplateSpriteSource.TYPE);

        CutLogSpriteSource.TYPE = new SpriteSourceType(CutLogSpriteSource.CODEC);
        event.register(ResourceLocation.fromNamespaceAndPath("nbtcompat", "cut_logs"),
            CutLogSpriteSource.TYPE);

        DyedDoorSpriteSource.TYPE = new SpriteSourceType(DyedDoorSpriteSource.CODEC);
        event.register(ResourceLocation.fromNamespaceAndPath("nbtcompat", "dyed_doors"),
            DyedDoorSpriteSource.TYPE);
    }

    private static void onClientSetup(FMLClientSetupEvent event) {
        // Deferred to the main thread like the render layers, so Create's casing connectivity is
        // filled in off the parallel setup worker.
        event.enqueueWork(() -> {
            // One omnidirectional CT entry shared by the casing and all encased variants.
            CTSpriteShiftEntry ct = CTSpriteShifter.getCT(AllCTTypes.OMNIDIRECTIONAL,
                CasingWood.BRASS_TEMPLATE, CasingWood.BRASS_CONNECTED_TEMPLATE);

            CreateClient.CASING_CONNECTIVITY.makeCasing(ModBlocks.CASING.get(), ct);
            // The third argument decides, per block state and face, whether that face takes the
            // connected texture.
            CreateClient.CASING_CONNECTIVITY.make(ModBlocks.ENCASED_SHAFT.get(), ct, ClientSetup::encasedShaftFace);
            CreateClient.CASING_CONNECTIVITY.make(ModBlocks.ENCASED_COGWHEEL.get(), ct, ClientSetup::encasedCogFace);
            // The large cogwheel uses the same face rule as the small one.
            CreateClient.CASING_CONNECTIVITY.make(ModBlocks.ENCASED_LARGE_COGWHEEL.get(), ct, ClientSetup::encasedCogFace);

            NbtCompatMod.LOGGER.info("Registered Create casing connectivity for nbtcompat casing + encased");
        });
    }

    private static boolean encasedShaftFace(net.minecraft.world.level.block.state.BlockState state,
                                             net.minecraft.core.Direction direction) {
        // Faces on the shaft axis don't connect; the shaft passes through them.
        return direction.getAxis() != state.getValue(com.simibubi.create.content.kinetics.simpleRelays.encased.EncasedShaftBlock.AXIS);
    }

    /**
     * Only the two faces on the cog's axis can connect, and only at an end without a protruding
     * shaft. For axis Y, UP connects when TOP_SHAFT is false, and NORTH never connects.
     */
    private static boolean encasedCogFace(net.minecraft.world.level.block.state.BlockState state,
                                           net.minecraft.core.Direction direction) {
        var axis = state.getValue(com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock.AXIS);
        if (direction.getAxis() != axis) return false;
        // TOP_SHAFT / BOTTOM_SHAFT flags are TRUE when the shaft protrudes on that end, so only
        // the end without a shaft connects.
        boolean shaftOpen = state.getValue(direction.getAxisDirection() == net.minecraft.core.Direction.AxisDirection.POSITIVE
            ? com.simibubi.create.content.kinetics.simpleRelays.encased.EncasedCogwheelBlock.TOP_SHAFT
            : com.simibubi.create.content.kinetics.simpleRelays.encased.EncasedCogwheelBlock.BOTTOM_SHAFT);
        return !shaftOpen;
    }

    /** Model paths of the roof variants that get wrapped with {@link RoofRemappingModel}. */
    private static final java.util.Set<String> ROOF_PATHS = java.util.Set.of(
        "roof", "lower_roof", "steep_roof",
        "upper_lower_roof", "upper_steep_roof", "top_roof",
        "attic_roof"
    );

    /** Model paths of the gutters that get wrapped with {@link GutterRemappingModel}. */
    private static final java.util.Set<String> GUTTER_PATHS = java.util.Set.of("rain_gutter", "gutter_downspout");

    /** Furniture and log model paths mapped to the {@link WoodRemappingModel.Kind} they are remapped as. */
    private static final java.util.Map<String, WoodRemappingModel.Kind> FURNITURE = java.util.Map.ofEntries(
        java.util.Map.entry("crafting_table", WoodRemappingModel.Kind.CRAFTING_TABLE),
        java.util.Map.entry("bookshelf", WoodRemappingModel.Kind.BOOKSHELF),
        java.util.Map.entry("nailed_log", WoodRemappingModel.Kind.NAILED_LOG),
        java.util.Map.entry("center_cut_log", WoodRemappingModel.Kind.CENTER_CUT_LOG),
        java.util.Map.entry("edge_cut_log", WoodRemappingModel.Kind.EDGE_CUT_LOG),
        java.util.Map.entry("damaged_log", WoodRemappingModel.Kind.DAMAGED_LOG),
        java.util.Map.entry("planked_log", WoodRemappingModel.Kind.PLANKED_LOG),
        java.util.Map.entry("overgrown_log", WoodRemappingModel.Kind.OVERGROWN_LOG),
        java.util.Map.entry("flowering_log", WoodRemappingModel.Kind.FLOWERING_LOG),
        java.util.Map.entry("firewood_log", WoodRemappingModel.Kind.FIREWOOD_LOG),
        java.util.Map.entry("mixed_log", WoodRemappingModel.Kind.MIXED_LOG)
    );

    /** @return the wrapping {@link WoodRemappingModel.Kind} for {@code path}, or null if not a known kind. */
    @org.jetbrains.annotations.Nullable
    private static WoodRemappingModel.Kind furnitureKind(String path) {
        // An exact match wins first. crafting_table and bookshelf have no prefix rule, so a path
        // like "bookshelf_x" gives null and is left unwrapped.
        WoodRemappingModel.Kind direct = FURNITURE.get(path);
        if (direct != null) return direct;
        // Log variant models carry their base name as a prefix, so match those by prefix.
        if (path.startsWith("nailed_log"))       return WoodRemappingModel.Kind.NAILED_LOG;
        if (path.startsWith("center_cut_log"))   return WoodRemappingModel.Kind.CENTER_CUT_LOG;
        if (path.startsWith("edge_cut_log"))     return WoodRemappingModel.Kind.EDGE_CUT_LOG;
        if (path.startsWith("damaged_log"))      return WoodRemappingModel.Kind.DAMAGED_LOG;
        if (path.startsWith("planked_log"))      return WoodRemappingModel.Kind.PLANKED_LOG;
        if (path.startsWith("overgrown_log"))    return WoodRemappingModel.Kind.OVERGROWN_LOG;
        if (path.startsWith("flowering_log"))    return WoodRemappingModel.Kind.FLOWERING_LOG;
        if (path.startsWith("firewood_log"))     return WoodRemappingModel.Kind.FIREWOOD_LOG;
        if (path.startsWith("mixed_log"))        return WoodRemappingModel.Kind.MIXED_LOG;
        return null;
    }

    /**
     * Each pass skips models whose outer wrapper is already its own type, so a second run of this
     * event does not stack the same wrapper twice.
     */
    private static void onModifyBaking(ModelEvent.ModifyBakingResult event) {
        // Each pass collects its entries first so the map can be mutated safely afterwards.

        // Chipped stone.
        java.util.List<java.util.Map.Entry<ModelResourceLocation, BakedModel>> chipped = event.getModels().entrySet().stream()
            .filter(e -> e.getKey().id().getNamespace().equals("nbtcompat")
                      && e.getKey().id().getPath().equals("chipped_stone")
                      && !(e.getValue() instanceof ChippedStoneRemappingModel))
            .toList();
        for (var entry : chipped) {
            event.getModels().put(entry.getKey(), new ChippedStoneRemappingModel(entry.getValue()));
        }

        // Chipped planks, same wrapping pattern as chipped_stone.
        java.util.List<java.util.Map.Entry<ModelResourceLocation, BakedModel>> chippedPlanks = event.getModels().entrySet().stream()
            .filter(e -> e.getKey().id().getNamespace().equals("nbtcompat")
                      && e.getKey().id().getPath().equals("chipped_planks")
                      && !(e.getValue() instanceof ChippedPlanksRemappingModel))
            .toList();
        for (var entry : chippedPlanks) {
            event.getModels().put(entry.getKey(), new ChippedPlanksRemappingModel(entry.getValue()));
        }

        // Furniture and log models with a known wood kind.
        java.util.List<java.util.Map.Entry<ModelResourceLocation, BakedModel>> furniture = event.getModels().entrySet().stream()
            .filter(e -> e.getKey().id().getNamespace().equals("nbtcompat")
                      && !(e.getValue() instanceof WoodRemappingModel))
            .toList();
        // The filter above matches the whole namespace; paths with no known kind are dropped here.
        for (var entry : furniture) {
            WoodRemappingModel.Kind kind = furnitureKind(entry.getKey().id().getPath());
            if (kind == null) continue;
            event.getModels().put(entry.getKey(), new WoodRemappingModel(entry.getValue(), kind));
        }

        // Dyed wood: every nbtcompat:dyed_* model.
        java.util.List<java.util.Map.Entry<ModelResourceLocation, BakedModel>> dyed = event.getModels().entrySet().stream()
            .filter(e -> e.getKey().id().getNamespace().equals("nbtcompat")
                      && e.getKey().id().getPath().startsWith("dyed_")
                      && !(e.getValue() instanceof DyedPlanksRemappingModel))
            .toList();
        for (var entry : dyed) {
            event.getModels().put(entry.getKey(), new DyedPlanksRemappingModel(entry.getValue()));
        }

        // Roof variants.
        java.util.List<java.util.Map.Entry<ModelResourceLocation, BakedModel>> roof = event.getModels().entrySet().stream()
            .filter(e -> e.getKey().id().getNamespace().equals("nbtcompat")
                      && ROOF_PATHS.contains(e.getKey().id().getPath())
                      && !(e.getValue() instanceof RoofRemappingModel))
            .toList();
        for (var entry : roof) {
            event.getModels().put(entry.getKey(), new RoofRemappingModel(entry.getValue()));
        }

        // Striped awning and the two gutters: their dyed sprites are swapped in here.
        for (var entry : event.getModels().entrySet().stream().toList()) {
            ResourceLocation id = entry.getKey().id();
            if (!id.getNamespace().equals("nbtcompat")) continue;
            if (id.getPath().equals("striped_awning") && !(entry.getValue() instanceof AwningRemappingModel)) {
                event.getModels().put(entry.getKey(), new AwningRemappingModel(entry.getValue()));
            } else if (GUTTER_PATHS.contains(id.getPath()) && !(entry.getValue() instanceof GutterRemappingModel)) {
                event.getModels().put(entry.getKey(), new GutterRemappingModel(entry.getValue()));
            }
        }

        // Casing + encased models (Create only): peel existing CT wrappers, then wrap the base in
        // our wood/metal remapping model under a CasingCTModel.
        if (!ModList.get().isLoaded("create")) return;
        // Shared across every wrapped casing/encased model.
        CasingCTBehaviour behaviour = new CasingCTBehaviour();
        // Only used for the summary log line.
        int wrappedCaseOrEncased = 0;
        // Iterates a copied list because put() changes the live map during the loop.
        for (var entry : event.getModels().entrySet().stream().toList()) {
            // A model already under our CT wrapper is left as it is, so only one CasingCTModel
            // layer ever exists.
            if (entry.getValue() instanceof CasingCTModel) continue;  // defend against stacking
            if (isCasingOrEncasedModel(entry.getKey())) {
                // Strip any existing CT wrapper before layering ours on top.
                BakedModel base = unwrapCreateCt(entry.getValue());
                // unwrapCreateCt can stop at our wood wrapper when nothing below it peels. Taking
                // its parent keeps two WoodCasingRemappingModels from nesting.
                if (base instanceof WoodCasingRemappingModel preExisting) {
                    // Already wrapped by us once; rewrap its parent instead of stacking.
                    base = preExisting.getParent();
                }
                BakedModel shaded = new WoodCasingRemappingModel(base);
                event.getModels().put(entry.getKey(), new CasingCTModel(shaded, behaviour));
                wrappedCaseOrEncased++;
            }
        }
        NbtCompatMod.LOGGER.info("Wrapped {} casing/encased models with wood/metal CT", wrappedCaseOrEncased);
    }

    /**
     * Recursively peel CT + wood wrappers down to the original base model.
     * Loops while the outer wrapper matches a known CT pattern (class name or BakedModelWrapper
     * with an {@code originalModel} field) and never strips an unknown wrapper — that way a
     * non-CT wrapper on top of a CT wrapper is preserved rather than lost.
     */
    private static BakedModel unwrapCreateCt(BakedModel entry) {
        // Peels one layer per pass and stops at the first layer it cannot identify or open.
        while (true) {
            if (entry instanceof CasingCTModel ctModel) {
                entry = ctModel.getOriginalModel();
                continue;
            }
            if (entry instanceof WoodCasingRemappingModel wrapper) {
                // Look through our wood wrapper: if something underneath peels, continue from
                // there, otherwise keep the wrapper itself.
                BakedModel deeper = wrapper.getParent();
                // Recursion looks below our wrapper without discarding it. A CT layer underneath
                // is removed together with the wrapper above it.
                BakedModel peeledDeeper = unwrapCreateCt(deeper);
                // A reference comparison: the same object back means nothing below could be
                // peeled.
                if (peeledDeeper != deeper) {
                    entry = peeledDeeper;
                    continue;
                }
                return entry;
            }
            if (!isCtStyleWrapper(entry)) return entry;
            BakedModel peeled = peekOriginal(entry);
            // null means the model is not a BakedModelWrapper or its field could not be read, so
            // it is treated as the base.
            if (peeled == null) return entry;
            entry = peeled;
        }
    }

    private static boolean isCtStyleWrapper(BakedModel entry) {
        // The simple-name check also matches classes called TierCTModel or CTModel that do not
        // extend Create's CTModel, without importing them.
        if (entry instanceof com.simibubi.create.foundation.block.connected.CTModel) return true;
        String simpleName = entry.getClass().getSimpleName();
        return "TierCTModel".equals(simpleName) || "CTModel".equals(simpleName);
    }

    private static BakedModel peekOriginal(BakedModel entry) {
        // Only BakedModelWrapper declares the originalModel field read below.
        if (!(entry instanceof BakedModelWrapper<?>)) return null;
        try {
            // The field is looked up on BakedModelWrapper itself, because getDeclaredField does
            // not search superclasses; this works for any subclass instance.
            java.lang.reflect.Field field = net.neoforged.neoforge.client.model.BakedModelWrapper.class
                .getDeclaredField("originalModel");
            field.setAccessible(true);
            Object raw = field.get(entry);
            return raw instanceof BakedModel baked ? baked : null;
        } catch (ReflectiveOperationException ex) {
            // A failed read only logs a warning; the model is kept unpeeled and the caller goes
            // on.
            NbtCompatMod.LOGGER.warn("Could not unwrap baked model {}", entry.getClass().getName(), ex);
            return null;
        }
    }

    /**
     * Whether {@code key} is a casing or encased model. Models outside the nbtcompat namespace
     * count only as plain casing blocks (no encased/belt/gearbox paths). Our own models may carry
     * a {@code _top/_bottom/_top_bottom} model-file suffix, which is stripped to find the block;
     * the item lookup uses the unstripped path.
     */
    private static boolean isCasingOrEncasedModel(ModelResourceLocation key) {
        ResourceLocation id = key.id();
        String path = id.getPath();
        // Normalises "create:block/andesite_casing" to "andesite_casing" so it matches the
        // registry id.
        if (path.startsWith("block/")) path = path.substring("block/".length());
        if (!id.getNamespace().equals("nbtcompat")) {
            // Models from other mods with these words in the path are excluded before any registry
            // lookup.
            if (path.contains("encased") || path.contains("belt") || path.contains("gearbox")) return false;
            // The block and item registries return air, not null, for unknown ids, so an unmatched
            // path simply fails the instanceof checks.
            Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), path));
            if (block instanceof CasingBlock) return true;
            // Falls back to the item registry for model keys that name an item rather than a
            // block.
            return BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), path))
                instanceof BlockItem bi
                && bi.getBlock() instanceof CasingBlock;
        }
        String blockPath = path;
        // "_top_bottom" must be tried before "_bottom", because "x_top_bottom" also ends in
        // "_bottom" and would leave "x_top". Only the first matching suffix is removed:
        // "casing_top_bottom" becomes "casing".
        for (String suffix : new String[] {"_top_bottom", "_top", "_bottom"}) {
            if (blockPath.endsWith(suffix) && !blockPath.equals("encased_shaft")) {
                blockPath = blockPath.substring(0, blockPath.length() - suffix.length());
                break;
            }
        }
        Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), blockPath));
        if (block instanceof CasingBlock || CasingWood.isOurEncased(block)) return true;
        return BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), path))
            instanceof BlockItem bi
            && (bi.getBlock() instanceof CasingBlock || CasingWood.isOurEncased(bi.getBlock()));
    }
}
