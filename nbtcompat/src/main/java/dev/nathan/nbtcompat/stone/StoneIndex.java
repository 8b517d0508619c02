package dev.nathan.nbtcompat.stone;

import dev.nathan.nbtcompat.registry.ModBlocks;
import dev.nathan.nbtcompat.registry.ModDataComponents;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.jetbrains.annotations.Nullable;

/**
 * Index of stone variants, built from a seeded vanilla/modded set, every registered block that
 * looks like stone, and the user overrides. Each entry records its cobble/gravel/sand siblings
 * where such blocks exist in the registry.
 */
public final class StoneIndex {
    /**
     * Each rebuild() replaces these fields with new immutable collections. Until the first rebuild
     * they are empty, so lookups return empty and getOrDefault returns fallback().
     */
    private static Map<ResourceLocation, StoneInfo> BY_ID = Map.of();
    private static Map<ResourceLocation, StoneInfo> BY_STONE_BLOCK = Map.of();
    private static Map<ResourceLocation, StoneInfo> BY_COBBLE_BLOCK = Map.of();
    private static Map<ResourceLocation, StoneInfo> BY_GRAVEL_BLOCK = Map.of();
    private static Map<ResourceLocation, StoneInfo> BY_SAND_BLOCK = Map.of();
    private static List<StoneInfo> ALL = List.of();

    private StoneIndex() {
    }

    /**
     * The steps must run in this order: seeds, registry walk, removals, additions, then the final
     * pass. Seeds come first so they win over auto-derived rows for the same stone block or stone
     * id.
     */
    public static synchronized void rebuild() {
        Map<ResourceLocation, StoneInfo> byId = new LinkedHashMap<>();
        Map<ResourceLocation, StoneInfo> byStoneBlock = new LinkedHashMap<>();

        // Seed with the vanilla set.
        seed(byId, byStoneBlock, Blocks.STONE, "Stone");
        seed(byId, byStoneBlock, Blocks.GRANITE, "Granite");
        seed(byId, byStoneBlock, Blocks.DIORITE, "Diorite");
        seed(byId, byStoneBlock, Blocks.ANDESITE, "Andesite");
        seed(byId, byStoneBlock, Blocks.DEEPSLATE, "Deepslate");
        seed(byId, byStoneBlock, Blocks.TUFF, "Tuff");
        seed(byId, byStoneBlock, Blocks.CALCITE, "Calcite");
        seed(byId, byStoneBlock, Blocks.DRIPSTONE_BLOCK, "Dripstone");
        seed(byId, byStoneBlock, Blocks.BASALT, "Basalt");
        seed(byId, byStoneBlock, Blocks.BLACKSTONE, "Blackstone");
        seed(byId, byStoneBlock, Blocks.END_STONE, "End Stone");
        seed(byId, byStoneBlock, Blocks.NETHERRACK, "Netherrack");
        seed(byId, byStoneBlock, Blocks.SANDSTONE, "Sandstone");
        seed(byId, byStoneBlock, Blocks.RED_SANDSTONE, "Red Sandstone");
        seed(byId, byStoneBlock, Blocks.PRISMARINE, "Prismarine");

        seedIfPresent(byId, byStoneBlock, "create", "asurine", "Asurine");
        seedIfPresent(byId, byStoneBlock, "create", "crimsite", "Crimsite");
        seedIfPresent(byId, byStoneBlock, "create", "veridium", "Veridium");
        seedIfPresent(byId, byStoneBlock, "create", "ochrum", "Ochrum");
        seedIfPresent(byId, byStoneBlock, "create", "scoria", "Scoria");
        seedIfPresent(byId, byStoneBlock, "create", "scorchia", "Scorchia");
        seedIfPresent(byId, byStoneBlock, "create", "limestone", "Limestone");
        // Aether's holystone and icestone, when the mod is present.
        seedIfPresent(byId, byStoneBlock, "aether", "holystone", "Holystone");
        seedIfPresent(byId, byStoneBlock, "aether", "icestone", "Icestone");

        // Walk the live block registry and pick up anything that looks like stone — name ends
        // in `_stone`, or it's one of the known stone words without the suffix. Excludes derived
        // forms (cobble, bricks, slabs, …) and decorative-stone namespaces.
        for (Block block : BuiltInRegistries.BLOCK) {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
            if (id == null) continue;
            // Seeded blocks are skipped so their hand-written display names are not replaced by
            // derived ones.
            if (byStoneBlock.containsKey(id)) continue; // already seeded
            if (!looksLikeStoneBlock(id)) continue;
            ResourceLocation stoneId = guessStoneId(id);
            // The derived stone id keeps the block's namespace, so example:granite_stone becomes
            // example:granite and never collides with minecraft:granite. Within one namespace, the
            // first block in registry iteration order claims the id. For example, if both
            // example:slate_stone and example:slate_rock exist, only the one iterated first is
            // indexed.
            if (byId.containsKey(stoneId)) continue; // another block already claimed this stone id
            // An auto-found row's name comes from the derived id path with underscores turned into
            // spaces, so example:red_granite_stone gives path red_granite and then "red granite"
            // before title-casing.
            String displayName = titleCase(stoneId.getPath().replace('_', ' '));
            StoneInfo info = new StoneInfo(
                    stoneId,
                    block,
                    displayName,
                    findSibling(stoneId, id, SiblingKind.COBBLE),
                    findSibling(stoneId, id, SiblingKind.GRAVEL),
                    findSibling(stoneId, id, SiblingKind.SAND)
            );
            put(byId, byStoneBlock, info);
        }

        // Apply user overrides after the registry walk so a `removals` actually removes and
        // an `additions` entry can replace an auto-derived row. Removals are applied first so
        // they're not shadowed by an addition targeting the same id.
        for (ResourceLocation removeId : StoneOverrides.removals()) {
            // Removing an id that is not indexed does nothing. Because removals run before
            // additions, an id listed in both ends up as the addition.
            var prev = byId.remove(removeId);
            if (prev != null) {
                byStoneBlock.entrySet().removeIf(e -> e.getValue().id().equals(removeId));
            }
        }
        for (StoneOverrides.Entry e : StoneOverrides.additions()) {
            StoneInfo addInfo = e.toInfo();
            // Resolve auto-sibling for any slot the user didn't pin and didn't auto-resolve in toInfo.
            Block cb = addInfo.existingCobble() != null ? addInfo.existingCobble() : findSibling(addInfo.id(), addInfo.stoneId(), SiblingKind.COBBLE);
            Block gr = addInfo.existingGravel() != null ? addInfo.existingGravel() : findSibling(addInfo.id(), addInfo.stoneId(), SiblingKind.GRAVEL);
            Block sa = addInfo.existingSand() != null ? addInfo.existingSand() : findSibling(addInfo.id(), addInfo.stoneId(), SiblingKind.SAND);
            StoneInfo info = new StoneInfo(addInfo.id(), addInfo.stone(), addInfo.displayName(), cb, gr, sa);
            byId.put(info.id(), info);
            byStoneBlock.put(info.stoneId(), info);
        }

        // Post-process: now that overrides + the registry-walked seed are merged, fill in any
        // missing cobble/gravel/sand sibling found in the registry and build the lookup maps
        // from the final entries.
        Map<ResourceLocation, StoneInfo> byStone = new LinkedHashMap<>();
        Map<ResourceLocation, StoneInfo> byCobble = new LinkedHashMap<>();
        Map<ResourceLocation, StoneInfo> byGravel = new LinkedHashMap<>();
        Map<ResourceLocation, StoneInfo> bySand = new LinkedHashMap<>();
        Map<ResourceLocation, StoneInfo> resolved = new LinkedHashMap<>();
        // The final maps are rebuilt from byId alone, in its insertion order. That order is seeds,
        // then registry-walk rows, then overrides. An addition that replaces an existing id keeps
        // that id's original position, and an id that was removed and then re-added moves to the
        // end. ALL and every lookup follow this order.
        for (StoneInfo raw : byId.values()) {
            StoneInfo info = new StoneInfo(
                    raw.id(),
                    raw.stone(),
                    raw.displayName(),
                    raw.existingCobble() != null ? raw.existingCobble() : findSibling(raw.id(), raw.stoneId(), SiblingKind.COBBLE),
                    raw.existingGravel() != null ? raw.existingGravel() : findSibling(raw.id(), raw.stoneId(), SiblingKind.GRAVEL),
                    raw.existingSand()   != null ? raw.existingSand()   : findSibling(raw.id(), raw.stoneId(), SiblingKind.SAND)
            );
            resolved.put(info.id(), info);
            byStone.put(info.stoneId(), info);
            // Sibling maps are keyed by the sibling block's registry id. If two stones resolve to
            // the same cobble, gravel or sand block, the later one in byId order overwrites the
            // earlier in that map.
            if (info.existingCobble() != null) byCobble.put(BuiltInRegistries.BLOCK.getKey(info.existingCobble()), info);
            if (info.existingGravel() != null) byGravel.put(BuiltInRegistries.BLOCK.getKey(info.existingGravel()), info);
            if (info.existingSand()   != null) bySand.put(BuiltInRegistries.BLOCK.getKey(info.existingSand()), info);
        }

        // Everything is built in locals and only assigned to the static fields here. The published
        // maps are therefore always complete and are never changed afterwards.
        BY_ID = Collections.unmodifiableMap(resolved);
        BY_STONE_BLOCK = Collections.unmodifiableMap(byStone);
        BY_COBBLE_BLOCK = Collections.unmodifiableMap(byCobble);
        BY_GRAVEL_BLOCK = Collections.unmodifiableMap(byGravel);
        BY_SAND_BLOCK = Collections.unmodifiableMap(bySand);
        ALL = List.copyOf(resolved.values());
    }

    /**
     * There is no presence check here because the argument is a vanilla block constant. A later
     * seed with the same derived id would overwrite this one.
     */
    private static void seed(Map<ResourceLocation, StoneInfo> byId, Map<ResourceLocation, StoneInfo> byStoneBlock,
                             Block stone, String displayName) {
        ResourceLocation stoneId = BuiltInRegistries.BLOCK.getKey(stone);
        ResourceLocation derived = guessStoneId(stoneId);
        StoneInfo info = new StoneInfo(
                derived,
                stone,
                displayName,
                findSibling(derived, stoneId, SiblingKind.COBBLE),
                findSibling(derived, stoneId, SiblingKind.GRAVEL),
                findSibling(derived, stoneId, SiblingKind.SAND)
        );
        put(byId, byStoneBlock, info);
    }

    private static void seedIfPresent(Map<ResourceLocation, StoneInfo> byId, Map<ResourceLocation, StoneInfo> byStoneBlock,
                                      String namespace, String path, String displayName) {
        ResourceLocation stoneBlockId = ResourceLocation.fromNamespaceAndPath(namespace, path);
        // Nothing is added when the owning mod is absent. The row is also skipped if its stone
        // block or derived id is already taken, so an earlier seed wins.
        if (!BuiltInRegistries.BLOCK.containsKey(stoneBlockId)) return;
        if (byStoneBlock.containsKey(stoneBlockId)) return;
        Block stone = BuiltInRegistries.BLOCK.get(stoneBlockId);
        ResourceLocation derived = guessStoneId(stoneBlockId);
        if (byId.containsKey(derived)) return;
        StoneInfo info = new StoneInfo(
                derived,
                stone,
                displayName,
                findSibling(derived, stoneBlockId, SiblingKind.COBBLE),
                findSibling(derived, stoneBlockId, SiblingKind.GRAVEL),
                findSibling(derived, stoneBlockId, SiblingKind.SAND)
        );
        put(byId, byStoneBlock, info);
    }

    private static void put(Map<ResourceLocation, StoneInfo> byId, Map<ResourceLocation, StoneInfo> byStoneBlock,
                            StoneInfo info) {
        byId.put(info.id(), info);
        byStoneBlock.put(info.stoneId(), info);
    }

    /**
     * Returns true if this block's registry path looks like a "stone" of some kind:
     *
     *   <ul>
     *     <li>Path is {@code stone} or ends in {@code _stone}, {@code _rock} or {@code _rough}.</li>
     *     <li>Path ends in {@code sandstone}.</li>
     *     <li>Path is one of the known stone words ({@code holystone}, {@code icestone},
     *         {@code limestone}, {@code blackstone}, {@code deepslate}, {@code tuff},
     *         {@code calcite}, {@code basalt}, {@code netherrack}, {@code end_stone},
     *         {@code granite}, {@code diorite}, {@code andesite}, {@code prismarine},
     *         {@code dripstone_block}) or a Create palette stone.</li>
     *   </ul>
     *
     * Anything with a derived-form word is excluded, as are this mod's own cobble/gravel/sand
     * blocks and every block from the decorative-stone namespaces.
     */
    public static boolean looksLikeStoneBlock(ResourceLocation id) {
        if (id == null) return false;
        if (isDecorativeStoneNamespace(id.getNamespace())) return false;
        String path = id.getPath();
        // Derived-form words are matched as substrings anywhere in the path, not as whole words.
        // For example, "ore" also rejects a path like forest_stone. The namespace and form checks
        // run before any positive test, so polished_asurine is rejected even though asurine is
        // accepted.
        if (isExcludedForm(path)) return false;
        // Explicit excludes that contain stone-like words but aren't stone-equivalent.
        if (id.getNamespace().equals("nbtcompat") && (
                path.equals("cobbled_stone")
                        || path.equals("cobbled_stone_stairs")
                        || path.equals("cobbled_stone_slab")
                        || path.equals("cobbled_stone_wall")
                        || path.equals("stone_gravel")
                        || path.equals("stone_sand")
                        || path.equals("chipped_stone"))) return false;

        // Create palette stones that don't follow the `*_stone` registry pattern.
        if (isCreatePaletteStone(path)) return true;

        // A bare "stone" path matches in any namespace, not only minecraft.
        return path.equals("stone")
                || path.endsWith("_stone")
                || isSolidStoneWord(path)
                || path.endsWith("_rock")
                || path.endsWith("_rough")
                || path.equals("deepslate")
                || path.equals("tuff")
                || path.equals("calcite")
                || path.equals("basalt")
                || path.equals("netherrack")
                || path.equals("end_stone")
                || path.equals("granite")
                || path.equals("diorite")
                || path.equals("andesite")
                || path.equals("prismarine")
                || path.equals("dripstone_block")
                || path.endsWith("_sandstone")
                || path.endsWith("sandstone");
    }

    /** Namespaces blanket-excluded from the stone registry. */
    private static boolean isDecorativeStoneNamespace(String namespace) {
        return "chipped".equals(namespace)
                || "athena".equals(namespace)
                || "connectedglass".equals(namespace);
    }

    /** Stone words that don't end in {@code _stone} but are semantically solid stone. */
    private static boolean isSolidStoneWord(String path) {
        return path.equals("holystone")
                || path.equals("icestone")
                || path.equals("limestone")
                || path.equals("blackstone");
    }

    /**
     * Create mod's decorative palette stones — asurine, crimsite, etc. These don't follow
     * the `*_stone` pattern in their registry path, but they're solid stone variants.
     */
    private static boolean isCreatePaletteStone(String path) {
        return path.equals("asurine")
                || path.equals("crimsite")
                || path.equals("veridium")
                || path.equals("ochrum")
                || path.equals("scoria")
                || path.equals("scorchia")
                || path.equals("limestone");
    }

    private static boolean isExcludedForm(String path) {
        // Cobble, gravel and sand forms.
        if (path.contains("cobble")) return true;
        if (path.contains("gravel")) return true;
        if (path.endsWith("_sand") || path.equals("sand") || path.equals("red_sand")) return true;
        // Derived/structured forms.
        if (path.contains("brick") || path.contains("tile") || path.contains("slab")
                || path.contains("stair") || path.contains("wall") || path.contains("fence")
                || path.contains("button") || path.contains("pressure")
                || path.contains("ore") || path.contains("polished") || path.contains("smooth")
                || path.contains("chiseled") || path.contains("cracked")
                || path.contains("mossy") || path.contains("cut_") || path.startsWith("cut_")
                || path.startsWith("layered_") || path.contains("pillar") || path.contains("infested")
                || path.contains("budding") || path.contains("cluster")
                || path.contains("lamp") || path.contains("lantern") || path.contains("torch")
                || path.contains("sign") || path.contains("door") || path.contains("trapdoor")
                || path.contains("framed") || path.contains("casing")
                || path.contains("millstone") || path.contains("grindstone")
                || path.equals("lodestone") || path.equals("glowstone")
                || path.equals("redstone") || path.startsWith("locked_") || path.startsWith("trapped_")
                || path.contains("doorway_") || path.contains("angelic") || path.contains("hellfire")
                || path.contains("sentry")) return true;
        // Decorative singletons that aren't their own stone variant.
        if (path.equals("carved_stone") || path.startsWith("carved_")
                || path.startsWith("angry_") || path.startsWith("glad_") || path.startsWith("sad_")
                || path.startsWith("crying_") || path.startsWith("duh_") || path.startsWith("unamused_")
                || path.startsWith("weathered_") || path.startsWith("sanded_") || path.startsWith("trodden_")
                || path.startsWith("rough_") || path.startsWith("engraved_") || path.startsWith("inscribed_")
                || path.startsWith("blank_") || path.contains("treasure_") || path.contains("boss_")) return true;
        return false;
    }

    /**
     * Strips the {@code _stone}, {@code _rock} or {@code _rough} suffix (or maps
     * {@code dripstone_block} to {@code dripstone}) to derive the stone's id.
     * {@code end_stone} and {@code blackstone} keep their path.
     */
    static ResourceLocation guessStoneId(ResourceLocation source) {
        String ns = source.getNamespace();
        String path = source.getPath();
        // Examples: example:slate_stone becomes example:slate, and example:basalt_rock becomes
        // example:basalt. minecraft:stone has no underscore before "stone", so it is unchanged.
        // end_stone is kept so it does not shrink to "end". Only the first matching suffix is
        // stripped.
        if (path.endsWith("_stone") && !path.equals("end_stone") && !path.equals("blackstone")) {
            path = path.substring(0, path.length() - "_stone".length());
        } else if (path.endsWith("_rock")) {
            path = path.substring(0, path.length() - "_rock".length());
        } else if (path.endsWith("_rough")) {
            path = path.substring(0, path.length() - "_rough".length());
        } else if (path.equals("dripstone_block")) {
            path = "dripstone";
        } else if (path.endsWith("_sandstone")) {
            // Sandstone ids are kept as-is.
        }
        // The namespace is always the source's own, never rewritten to another mod's.
        return ResourceLocation.fromNamespaceAndPath(ns, path);
    }

    private enum SiblingKind { COBBLE, GRAVEL, SAND }

    @org.jetbrains.annotations.Nullable
    static Block findSibling(ResourceLocation stoneId, ResourceLocation sourceId, SiblingKind kind) {
        String path = stoneId.getPath();
        String src = sourceId.getPath();
        String ns = sourceId.getNamespace();
        // The candidates use the source block's namespace, plus fixed vanilla and oks_more_cobble
        // ids. For example:slate_stone with stone id example:slate, the cobble candidates start
        // with example:cobbled_slate, example:cobbled_slate_stone, example:slate_cobble and
        // example:slate_cobblestone.
        List<ResourceLocation> candidates = new ArrayList<>();
        switch (kind) {
            case COBBLE -> {
                // Special-case the vanilla quirk: `stone` → `cobblestone` (no underscore).
                if (path.equals("stone")) {
                    candidates.add(ResourceLocation.withDefaultNamespace("cobblestone"));
                }
                // Vanilla's deepslate cobble.
                if (path.equals("deepslate")) {
                    candidates.add(ResourceLocation.withDefaultNamespace("cobbled_deepslate"));
                }
                candidates.add(ResourceLocation.fromNamespaceAndPath(ns, "cobbled_" + path));
                candidates.add(ResourceLocation.fromNamespaceAndPath(ns, "cobbled_" + src));
                candidates.add(ResourceLocation.fromNamespaceAndPath(ns, path + "_cobble"));
                candidates.add(ResourceLocation.fromNamespaceAndPath(ns, path + "_cobblestone"));
                candidates.add(ResourceLocation.fromNamespaceAndPath(ns, src + "_cobble"));
                candidates.add(ResourceLocation.fromNamespaceAndPath(ns, src + "_cobbled"));
                candidates.add(ResourceLocation.fromNamespaceAndPath(ns, path + "_cobbled"));
                // Cobble blocks from the oks_more_cobble mod.
                candidates.add(ResourceLocation.fromNamespaceAndPath("oks_more_cobble", "cobbled_" + path));
                candidates.add(ResourceLocation.fromNamespaceAndPath("oks_more_cobble", "cobbled_" + src));
                // OKS names the end-stone cobble without an underscore between cobbled + endstone.
                if (path.equals("end_stone") || src.equals("end_stone")) {
                    candidates.add(ResourceLocation.fromNamespaceAndPath("oks_more_cobble", "cobbled_endstone"));
                }
            }
            case GRAVEL -> {
                candidates.add(ResourceLocation.fromNamespaceAndPath(ns, path + "_gravel"));
                candidates.add(ResourceLocation.fromNamespaceAndPath(ns, src + "_gravel"));
                candidates.add(ResourceLocation.fromNamespaceAndPath(ns, "gravel_" + path));
                if (path.equals("stone")) {
                    candidates.add(ResourceLocation.withDefaultNamespace("gravel"));
                }
            }
            case SAND -> {
                candidates.add(ResourceLocation.fromNamespaceAndPath(ns, path + "_sand"));
                candidates.add(ResourceLocation.fromNamespaceAndPath(ns, src + "_sand"));
                candidates.add(ResourceLocation.fromNamespaceAndPath(ns, "sand_" + path));
                // Vanilla red sand / sand.
                if (path.equals("sandstone") || src.equals("sandstone")) {
                    candidates.add(ResourceLocation.withDefaultNamespace("sand"));
                }
                if (path.equals("red_sandstone") || src.equals("red_sandstone")) {
                    candidates.add(ResourceLocation.withDefaultNamespace("red_sand"));
                }
                if (path.equals("stone")) {
                    // No vanilla `sand` for plain stone.
                }
            }
        }
        // The list is ordered by priority: the first registered candidate wins. That is why the
        // vanilla special cases are added ahead of the pattern guesses.
        for (ResourceLocation c : candidates) {
            if (BuiltInRegistries.BLOCK.containsKey(c)) {
                Block block = BuiltInRegistries.BLOCK.get(c);
                // The source itself is not a sibling.
                if (block != BuiltInRegistries.BLOCK.get(sourceId)) return block;
            }
        }
        // null means there is no real sibling, and callers then fall back to the stamped item.
        return null;
    }

    public static Collection<StoneInfo> all() {
        return ALL;
    }

    public static StoneInfo defaultStone() {
        return getOrDefault(StoneInfo.DEFAULT_ID);
    }

    /**
     * Unlike get(), a null or unknown id never yields empty. Null maps to DEFAULT_ID, and an id
     * that is not indexed maps to the default row or fallback().
     */
    public static StoneInfo getOrDefault(@Nullable ResourceLocation id) {
        if (id == null) return BY_ID.getOrDefault(StoneInfo.DEFAULT_ID, fallback());
        return BY_ID.getOrDefault(id, fallback());
    }

    public static Optional<StoneInfo> get(@Nullable ResourceLocation id) {
        if (id == null) return Optional.empty();
        return Optional.ofNullable(BY_ID.get(id));
    }

    public static Optional<StoneInfo> fromStoneBlock(Block block) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        return Optional.ofNullable(BY_STONE_BLOCK.get(id));
    }

    public static Optional<StoneInfo> fromStoneItem(ItemStack stack) {
        if (stack.isEmpty()) return Optional.empty();
        // For an item that is not a block item, Block.byItem gives air, which is never indexed, so
        // the result is empty.
        return fromStoneBlock(Block.byItem(stack.getItem()));
    }

    public static Optional<StoneInfo> fromCobbleStack(ItemStack stack) {
        if (stack.isEmpty()) return Optional.empty();
        ResourceLocation explicit = stack.get(ModDataComponents.STONE.get());
        // The STONE component is honoured only on this mod's cobbled item. On any other item it is
        // ignored and the block lookup decides. An explicit id that is not indexed resolves to the
        // default rather than to empty.
        if (explicit != null && stack.is(ModBlocks.COBBLED_STONE_ITEM.get())) {
            return Optional.of(getOrDefault(explicit));
        }
        Block block = Block.byItem(stack.getItem());
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        return Optional.ofNullable(BY_COBBLE_BLOCK.get(id));
    }

    public static Optional<StoneInfo> fromGravelStack(ItemStack stack) {
        if (stack.isEmpty()) return Optional.empty();
        ResourceLocation explicit = stack.get(ModDataComponents.STONE.get());
        // The same rule applies for gravel: STONE counts only on this mod's gravel item.
        if (explicit != null && stack.is(ModBlocks.STONE_GRAVEL_ITEM.get())) {
            return Optional.of(getOrDefault(explicit));
        }
        Block block = Block.byItem(stack.getItem());
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        return Optional.ofNullable(BY_GRAVEL_BLOCK.get(id));
    }

    public static ItemStack cobbleResult(StoneInfo stone) {
        // A real sibling block is always preferred, and the stamped item is produced only when
        // none was found.
        if (stone.existingCobble() != null) return new ItemStack(stone.existingCobble());
        return stone.stamped(ModBlocks.COBBLED_STONE_ITEM.get());
    }

    public static ItemStack gravelResult(StoneInfo stone) {
        if (stone.existingGravel() != null) return new ItemStack(stone.existingGravel());
        return stone.stamped(ModBlocks.STONE_GRAVEL_ITEM.get());
    }

    public static ItemStack sandResult(StoneInfo stone) {
        if (stone.existingSand() != null) return new ItemStack(stone.existingSand());
        return stone.stamped(ModBlocks.STONE_SAND_ITEM.get());
    }

    /** Returns one stamped ItemStack per stone matching the filter (for a sibling kind: no existing sibling). */
    public static List<ItemStack> stampedStacks(Item item, SiblingKindFilter filter) {
        List<ItemStack> out = new ArrayList<>();
        for (StoneInfo stone : ALL) {
            boolean include = switch (filter) {
                case COBBLE -> stone.needsNbtCobble();
                case GRAVEL -> stone.needsNbtGravel();
                case SAND   -> stone.needsNbtSand();
                case ALL    -> true;
            };
            // The stacks come out in ALL order, one per matching stone.
            if (include) out.add(stone.stamped(item));
        }
        return out;
    }

    /**
     * Mirrors {@link #stampedStacks} for the chipped-shape kinds — emits one stamped stack
     * per stone whose version of {@code kind} still needs the NBT fallback (i.e. no Chipped
     * twin block exists). The stack also carries the {@code CHIPPED_KIND} component.
     */
    public static List<ItemStack> stampedChippedStacks(Item item, String kind) {
        List<ItemStack> out = new ArrayList<>();
        for (StoneInfo stone : ALL) {
            if (!needsNbtChippedKind(stone, kind)) continue;
            ItemStack stack = stone.stamped(item);
            // Both STONE (from stamped) and CHIPPED_KIND are set, so fromChippedKindStack and
            // chippedKindFromStack can read the stack back.
            stack.set(ModDataComponents.CHIPPED_KIND.get(), kind);
            out.add(stack);
        }
        return out;
    }

    public enum SiblingKindFilter { COBBLE, GRAVEL, SAND, ALL }

    // ---- Generic Chipped plain-shape kinds (see ChippedStoneKinds) ----

    /** Chipped's own twin for {@code kind} on this stone, if registered. The twin is keyed by
     *  the stone id's path. */
    public static Optional<Block> findChippedTwin(StoneInfo stone, String kind) {
        ResourceLocation sid = stone.stoneId();
        if (sid == null || kind == null || kind.isEmpty()) return Optional.empty();
        // Only the stone id's path is used and its namespace is dropped. Stones that share a path
        // in different namespaces therefore map to the same Chipped twin.
        ResourceLocation twinId = ResourceLocation.fromNamespaceAndPath(
                "chipped",
                ChippedStoneKinds.twinPath(kind, sid.getPath())
        );
        if (!BuiltInRegistries.BLOCK.containsKey(twinId)) return Optional.empty();
        return Optional.of(BuiltInRegistries.BLOCK.get(twinId));
    }

    /** Whether this stone's {@code kind} shape needs the stamped-NBT fallback (no real twin). */
    public static boolean needsNbtChippedKind(StoneInfo stone, String kind) {
        return findChippedTwin(stone, kind).isEmpty();
    }

    // Convenience wrappers for the mini-tiles kind.
    public static Optional<Block> findChippedMiniTiles(StoneInfo stone) {
        return findChippedTwin(stone, "stone_mini_tiles");
    }

    public static boolean needsNbtMiniTiles(StoneInfo stone) {
        return needsNbtChippedKind(stone, "stone_mini_tiles");
    }

    /** Mod's own polished-stone block for this stone (`<ns>:polished_<path>`), if it was
     *  registered. */
    public static Optional<Block> findPolished(StoneInfo stone) {
        ResourceLocation sid = stone.stoneId();
        if (sid == null) return Optional.empty();
        // The polished id is formed in the stone's own namespace. For example, minecraft:andesite
        // looks up minecraft:polished_andesite.
        ResourceLocation polishedId = ResourceLocation.fromNamespaceAndPath(
                sid.getNamespace(),
                "polished_" + sid.getPath()
        );
        if (!BuiltInRegistries.BLOCK.containsKey(polishedId)) return Optional.empty();
        return Optional.of(BuiltInRegistries.BLOCK.get(polishedId));
    }

    /** Result stack for a plain Chipped kind — either an existing Chipped twin block, or the
     *  stamped chipped-stone item carrying the kind + stone components. Empty when the kind
     *  isn't a plain one. */
    public static ItemStack chippedKindResult(StoneInfo stone, String kind) {
        // The twin is checked before the kind is validated. A non-plain kind still returns a real
        // Chipped block if one is registered under that path, and only the stamped fallback is
        // limited to plain kinds.
        Optional<Block> twin = findChippedTwin(stone, kind);
        if (twin.isPresent()) return new ItemStack(twin.get());
        Item item = chippedKindItem(kind);
        if (item == null) return ItemStack.EMPTY;
        ItemStack stack = stone.stamped(item);
        stack.set(ModDataComponents.CHIPPED_KIND.get(), kind);
        return stack;
    }

    /** Result stack for the mini-tiles kind. */
    public static ItemStack miniTilesResult(StoneInfo stone) {
        return chippedKindResult(stone, "stone_mini_tiles");
    }

    /** Generic chipped-stone item for a kind, or {@code null} when the kind isn't a plain one. */
    @org.jetbrains.annotations.Nullable
    public static Item chippedKindItem(String kind) {
        if (!ChippedStoneKinds.isPlain(kind)) return null;
        return ModBlocks.CHIPPED_STONE_ITEM.get();
    }

    /** Recover the StoneInfo from a Chipped kind stack — either the stamped chipped-stone item
     *  (explicit STONE component) or a Chipped twin block ({@code chipped:<twin path>}). */
    public static Optional<StoneInfo> fromChippedKindStack(ItemStack stack) {
        ResourceLocation explicit = stack.get(ModDataComponents.STONE.get());
        Item item = stack.getItem();
        // STONE is trusted only on the chipped-stone item. The fallback scan visits every stone
        // for every plain kind and returns the first match in ALL order, so with shared paths the
        // earlier stone wins. An empty stack's item is air, in the minecraft namespace, so it
        // falls through to empty.
        if (explicit != null && item == ModBlocks.CHIPPED_STONE_ITEM.get()) {
            return Optional.of(getOrDefault(explicit));
        }
        // Reverse-lookup the twin: compare the item path against every indexed stone's twin
        // path for each plain kind.
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(item);
        if (itemId == null) return Optional.empty();
        if (!"chipped".equals(itemId.getNamespace())) return Optional.empty();
        String itemPath = itemId.getPath();
        for (StoneInfo s : ALL) {
            String stonePath = s.stoneId().getPath();
            for (String kind : ChippedStoneKinds.PLAIN) {
                if (itemPath.equals(ChippedStoneKinds.twinPath(kind, stonePath))) return Optional.of(s);
            }
        }
        return Optional.empty();
    }

    /** The plain Chipped kind this stack represents, or {@code null} if it isn't a Chipped shape.
     *  The explicit {@code CHIPPED_KIND} component is the fast path; otherwise the kind is
     *  inferred from a Chipped twin item's id. */
    @org.jetbrains.annotations.Nullable
    public static String chippedKindFromStack(ItemStack stack) {
        String explicit = stack.get(ModDataComponents.CHIPPED_KIND.get());
        // Unlike STONE above, CHIPPED_KIND is honoured on any item. An empty string counts as
        // absent.
        if (explicit != null && !explicit.isEmpty()) return explicit;
        // Twin-item inference — checked per indexed stone and plain kind.
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (itemId == null || !"chipped".equals(itemId.getNamespace())) return null;
        String itemPath = itemId.getPath();
        for (StoneInfo s : ALL) {
            String stonePath = s.stoneId().getPath();
            for (String kind : ChippedStoneKinds.PLAIN) {
                // When several kinds could match, the first one in PLAIN order is returned.
                if (itemPath.equals(ChippedStoneKinds.twinPath(kind, stonePath))) return kind;
            }
        }
        return null; // Chipped block, but not a plain kind of an indexed stone.
    }

    /** Thin wrapper over {@link #fromChippedKindStack}. */
    public static Optional<StoneInfo> fromMiniTilesStack(ItemStack stack) {
        // Any plain Chipped kind matches here, not only mini tiles.
        return fromChippedKindStack(stack);
    }

    private static StoneInfo fallback() {
        // The fallback has no sand sibling, so sandResult on it always gives the stamped sand
        // item.
        return new StoneInfo(StoneInfo.DEFAULT_ID, Blocks.STONE, "Stone",
                Blocks.COBBLESTONE, Blocks.GRAVEL, null);
    }

    private static String titleCase(String words) {
        return StoneOverrides.titleCase(words);
    }
}
