// Stand-in for Create's ShaftBlock: the bare shaft.
package com.simibubi.create.content.kinetics.simpleRelays;

public class ShaftBlock extends AbstractSimpleShaftBlock {
    public ShaftBlock(Properties properties) {
        super(properties);
    }
}
