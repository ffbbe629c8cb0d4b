package com.torvatec.b2v.cdalib.common;

/**
 * ClimateAction indicator used to control Ventilation Seat and Remote Combustion Engine.
 * ACTIVATE - activate Service
 * DEACTIVATE - deactivate Service
 * NO_ACTION - no action
 */
public enum ClimateAction {
    ACTIVATE, DEACTIVATE, NO_ACTION;

    /**
     * Returns the lower-camel wire form, e.g. NO_ACTION becomes "noAction", so toString differs
     * from name() and must not be fed back into valueOf.
     */
    @Override
    public String toString() {
        String name;
        switch (this) {
        case ACTIVATE:
            name = "activate";
            break;
        case DEACTIVATE:
            name = "deactivate";
            break;
        case NO_ACTION:
            name = "noAction";
            break;
        default:
            // should never happen
            throw new IllegalStateException("unknown ClimateAction type");
        }
        return name;
    }
}
