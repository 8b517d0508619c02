// Stand-in for Create's CogWheelBlock: the bare small or large cogwheel.
package com.simibubi.create.content.kinetics.simpleRelays;

import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;

public class CogWheelBlock extends RotatedPillarKineticBlock {
    public CogWheelBlock(Properties properties) {
        super(properties);
    }
}
