package com.torvatec.b2v.cdalib.common;

/**
 * Specifies what type of vehicle position should be returned.
 */
public enum PositionQueryType {
    LAST_STORED_POSITION, CURRENT_POSITION;

    /**
     * Camel-case wire form, e.g. CURRENT_POSITION becomes "currentPosition".
     */
    @Override
    public String toString() {
        String name;
        switch (this) {
        case LAST_STORED_POSITION:
            name = "lastStoredPosition";
            break;
        case CURRENT_POSITION:
            name = "currentPosition";
            break;
        default:
            // should never happen
            throw new IllegalStateException("unknown PositionQueryType");
        }
        return name;
    };

}
