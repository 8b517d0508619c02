package dev.nathan.nbtcompat.recipe;

import java.util.ArrayList;
import java.util.List;

/** Specifies which artisan table a recipe uses and which tools it requires. */
public record ArtisanSpec(String tableId, List<ArtisanToolRequirement> tools) {

    /**
     * The table id is empty, so enabled() returns false.
     */
    public static final ArtisanSpec DISABLED = new ArtisanSpec("", List.of());

    public ArtisanSpec(String tableId, List<ArtisanToolRequirement> tools) {
        // Null becomes empty, and the copy keeps later changes to the caller's list out.
        List<ArtisanToolRequirement> copiedTools = tools == null ? List.of() : List.copyOf(tools);
        // " Foo " becomes "foo". Null or blank becomes "", which disables the spec.
        this.tableId = tableId == null ? "" : tableId.trim().toLowerCase();
        this.tools = copiedTools;
    }

    /** Returns whether this artisan requirement describes a usable recipe. */
    public boolean enabled() {
        return !tableId.isEmpty();
    }

    /** Returns a copy of this spec with another tool appended. */
    public ArtisanSpec withTool(ArtisanToolRequirement tool) {
        ArrayList<ArtisanToolRequirement> result = new ArrayList<>(tools);
        result.add(tool);
        return new ArtisanSpec(tableId, result);
    }
}
