package com.torvatec.b2v.cdalib.common;

/**
 * data types available to be retrieve in traffic information request.
 * TRAFFIC_FLOW - Traffic flow data
 * TRAFFIC_EVENTS - Traffic events data
 */
public enum TrafficDataType {
    /**
     * TRAFFIC_FLOW - Traffic flow data
     * TRAFFIC_EVENTS - Traffic events data
     */
    TRAFFIC_FLOW, TRAFFIC_EVENTS;

    /**
     * Lower-case form with underscores, e.g. TRAFFIC_EVENTS becomes "traffic_events".
     */
    @Override
    public String toString() {
        String name;
        switch (this) {
        case TRAFFIC_FLOW:
            name = "traffic_flow";
            break;
        case TRAFFIC_EVENTS:
            name = "traffic_events";
            break;
        default:
            // should never happen
            throw new IllegalStateException("unknown TrafficDataType type");
        }
        return name;
    }
}
