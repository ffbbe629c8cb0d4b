package com.torvatec.b2v.cdalib.common;

import com.torvatec.b2v.cdalib.exception.TechnicalException;

/**
 * All information assigned to a phone
 */
public final class Phone {

    private final String number;

    private final Type type;

    /**
     * @param number the phone number
     * @param type the context of the phone number
     * @throws TechnicalException if type is null
     */
    public Phone(String number, Type type) {
        if (type == null) {
            throw new TechnicalException(TechnicalException.Reason.MANDATORY_PARAMETER_MISSING);
        }
        this.number = number;
        this.type = type;
    }

    public String getNumber() {
        return number;
    }

    public Type getType() {
        return type;
    }

    @Override
    public String toString() {
        return String.format("Phone {number = %s, type = %s}", number, type);
    }

    /**
     * PoI contact phone number context
     */
    public static enum Type {
        UNKNOWN, HOME, WORK, CELL;

        /**
         * Lower-case wire form, e.g. CELL becomes "cell"; valueOf(toString()) does not round-trip.
         */
        @Override
        public String toString() {
            String name;
            switch (this) {
            case UNKNOWN:
                name = "unknown";
                break;
            case HOME:
                name = "home";
                break;
            case WORK:
                name = "work";
                break;
            case CELL:
                name = "cell";
                break;
            default:
                // should never happen
                throw new IllegalStateException("unknown phone type");
            }
            return name;
        }
    }
}
