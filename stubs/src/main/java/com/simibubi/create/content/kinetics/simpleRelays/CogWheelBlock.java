// Stand-in for Create's CogWheelBlock: the bare small or large cogwheel.
package com.simibubi.create.content.kinetics.simpleRelays;

public class CogWheelBlock extends AbstractSimpleShaftBlock {
    public CogWheelBlock(Properties properties) {
        super(properties);
    }
}
