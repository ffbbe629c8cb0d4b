package com.torvatec.b2v.cdalib.backend.serialization;

/**
 * Interface that defines the RemoteServiceParameters object used to store the
 * service parameters.
 *
 */
public interface RemoteServiceParameters {

}
