// Stand-in for Create's AllCTTypes: the connected-texture layouts this mod uses.
package com.simibubi.create.foundation.block.connected;

public enum AllCTTypes implements CTType {
    /**
     * Needs only the four edge neighbours here; Create's omnidirectional layout also reads the
     * diagonals.
     */
    OMNIDIRECTIONAL(new ConnectedTextureBehaviour.ContextRequirement(true, true, true, true));

    private final ConnectedTextureBehaviour.ContextRequirement requirement;

    AllCTTypes(ConnectedTextureBehaviour.ContextRequirement requirement) {
        this.requirement = requirement;
    }

    @Override
    public ConnectedTextureBehaviour.ContextRequirement getContextRequirement() {
        return requirement;
    }
}
