/*
 * Three push usage levels whose toString yields a short camel-case word, e.g.
 * pushUsageOnlyRefresh, instead of the constant name.
 */
package com.torvatec.b2v.cdalib.common;

public enum PushUsage {
    RS_CDP_PUSH_USAGE_OFF, RS_CDP_PUSH_USAGE_ONLY_REFRESH, RS_CDP_PUSH_USAGE_ON;

    @Override
    public String toString() {
        String name;
        switch (this) {
        case RS_CDP_PUSH_USAGE_OFF:
            name = "pushUsageOff";
            break;
        case RS_CDP_PUSH_USAGE_ONLY_REFRESH:
            name = "pushUsageOnlyRefresh";
            break;
        case RS_CDP_PUSH_USAGE_ON:
            name = "pushUsageOn";
            break;
        // Unreachable while the switch covers all three constants; adding a constant without a
        // case would throw here.
        default:
            // should never happen
            throw new IllegalStateException("unknown PushUsage type");
        }
        return name;
    };

}
