package com.torvatec.b2v.cdalib.common;

import com.torvatec.b2v.cdalib.exception.TechnicalException;

import java.util.HashSet;
import java.util.Set;

/**
 * Represents one service, e.g. LBS.
 */
public final class Service {

    private final String name;

    private final Status status;

    /**
     * 
     * @param name of the service; a non-null String, but there are no restrictions on its contents; check whether the
     *            service names you need are defined as constants in the CDA Lib
     * @param status of the service
     * @throws TechnicalException if name or status are null
     */
    public Service(String name, Status status) {
        if (name == null || status == null) {
            throw new TechnicalException(TechnicalException.Reason.MANDATORY_PARAMETER_MISSING);
        }
        // A fine remote-service name is stored as its coarse group, e.g. "unlock_door" becomes
        // "RD". Any other name keeps its original case.
        this.name = normalizeServiceName(name);
        this.status = status;
    }

    /**
     * 
     * @param name of the service; a non-null String, but there are no restrictions on its contents; check whether the
     *            service names you need are defined as constants in the CDA Lib
     * @param status of the service
     */
    public Service(String name, String status) {
        if (name == null || status == null) {
            throw new TechnicalException(TechnicalException.Reason.MANDATORY_PARAMETER_MISSING);
        }
        this.name = normalizeServiceName(name);
        // Trimmed and upper-cased first, so " activated " resolves to ACTIVATED. An unknown text
        // makes valueOf throw IllegalArgumentException.
        this.status = Status.valueOf(status.trim().toUpperCase());
    }

    public String getName() {
        return name;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Returns service names, as strings, for passing to SD Backend. All names are translated to SD naming convention.
     * @return set of service names, as strings
     */
    public Set<String> serviceNamesForBackend() {
        return serviceNamesForBackend(name);
    }

    /**
     * Returns service names, as strings, for passing to SD Backend. All names are translated to SD naming convention.
     * @return set of service names, as strings
     */
    public static Set<String> serviceNamesForBackend(String serviceName) {
        Set<String> serviceNames;
        if (serviceName == null) {
            serviceNames = null;
        } else {
            serviceNames = new HashSet<String>();
            if (serviceName.equalsIgnoreCase(CoarseRSType.RD.name())) {
                serviceNames.add(FineRSType.LOCK_DOOR.name());
                serviceNames.add(FineRSType.UNLOCK_DOOR.name());
            } else if (serviceName.equalsIgnoreCase(CoarseRSType.RHL.name())) {
                serviceNames.add(FineRSType.BLOW_HORN.name());
                serviceNames.add(FineRSType.FLASH_LIGHT.name());
            } else if (serviceName.equalsIgnoreCase(CoarseRSType.VF.name())) {
                serviceNames.add(FineRSType.POSITION_ON.name());
                serviceNames.add(FineRSType.POSITION_OFF.name());
            } else if (serviceName.equalsIgnoreCase(CoarseRSType.RCC.name())) {
                serviceNames.add(FineRSType.CLIMATE_ON.name());
            } else {
                serviceNames.add(serviceName);
            }
        }
        return serviceNames;
    }

    /**
     * Returns only services with the provided status. All services, if any, returned in response to Service request or
     * Registration request, should have their status attribute set.
     * @return set of services with the specified status
     */
    public static Set<Service> filterServicesWithStatus(Set<Service> services, Status status) {
        Set<Service> filtered = new HashSet<Service>();
        for (Service service : services) {
            if (service.getStatus().equals(status)) {
                filtered.add(service);
            }
        }
        return filtered;
    }

    /**
     * Returns only remote services from the set of services provided. All services that are valid remote services
     * should
     * be named with the CoarseRSType enumeration. Coarse service names are returned from the Backend in response to
     * Service request and Registration request.
     * @return set of services that are remote services
     */
    public static Set<Service> filterRemoteServices(Set<Service> services) {
        Set<Service> filtered = new HashSet<Service>();
        for (Service service : services) {
            if (service.getName().equalsIgnoreCase(CoarseRSType.RD.name()) ||
                    service.getName().equalsIgnoreCase(CoarseRSType.RHL.name()) ||
                    service.getName().equalsIgnoreCase(CoarseRSType.RCC.name()) ||
                    service.getName().equalsIgnoreCase(CoarseRSType.VF.name())) {
                filtered.add(service);
            }
        }
        return filtered;
    }

    @Override
    public String toString() {
        return String.format("Service {name = %s, status = %s}", name, status);
    }

    /**
     * Only the name takes part, matching equals. So a HashSet keeps just one Service per name,
     * whatever its status.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    /**
     * Compares names case-sensitively. Normalization only rewrites remote-service names, so "LBS"
     * and "lbs" are two different services.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = true;
        if (this == obj) {
            result = true;
        } else if (obj == null) {
            result = false;
        } else if (!(obj instanceof Service)) {
            result = false;
        } else {
            Service other = (Service) obj;
            if (name == null) {
                if (other.name != null) {
                    result = false;
                }
            } else if (!name.equals(other.name)) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Returns service name, normalized to SD naming convention. Supports mapping of fine service names into coarse
     * service names.
     * @return SD-normalized service name
     */
    private static String normalizeServiceName(String name) {
        if (name == null) {
            name = null;
        } else if (name.equalsIgnoreCase(FineRSType.LOCK_DOOR.name()) ||
                name.equalsIgnoreCase(FineRSType.UNLOCK_DOOR.name())) {
            name = CoarseRSType.RD.name();
        } else if (name.equalsIgnoreCase(FineRSType.BLOW_HORN.name()) ||
                name.equalsIgnoreCase(FineRSType.FLASH_LIGHT.name())) {
            name = CoarseRSType.RHL.name();
        } else if (name.equalsIgnoreCase(FineRSType.POSITION_ON.name()) ||
                name.equalsIgnoreCase(FineRSType.POSITION_OFF.name())) {
            name = CoarseRSType.VF.name();
        } else if (name.equalsIgnoreCase(FineRSType.CLIMATE_ON.name())) {
            name = CoarseRSType.RCC.name();
        }
        return name;
    }

    /**
     * All available service types.
     */
    public static enum Type {
        TSBG_E82E, RCC, RD, VF, RHL
    }

    public static enum FineRSType {
        LOCK_DOOR, UNLOCK_DOOR, BLOW_HORN, FLASH_LIGHT, POSITION_ON, POSITION_OFF, CLIMATE_ON
    }

    public static enum CoarseRSType {
        RD, RCC, RHL, VF
    }

    public static enum Status {
        DEACTIVATED, ACTIVATED, TOKEN;

        @Override
        public String toString() {
            String name;
            switch (this) {
            case DEACTIVATED:
                name = "deactivated";
                break;
            case ACTIVATED:
                name = "activated";
                break;
            case TOKEN:
                name = "token";
                break;
            default:
                // Unlike the other status-like enums, this branch throws AssertionError instead of
                // IllegalStateException.
                throw new AssertionError("unknown service status");
            }
            return name;
        }
    }
}
