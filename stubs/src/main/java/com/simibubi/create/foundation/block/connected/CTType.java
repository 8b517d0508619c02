// Stand-in for Create's CTType: a connected-texture layout, saying which neighbours it needs to know about.
package com.simibubi.create.foundation.block.connected;

public interface CTType {
    ConnectedTextureBehaviour.ContextRequirement getContextRequirement();
}
