package com.torvatec.b2v.cdalib.backend.serialization;

import com.torvatec.b2v.cdalib.common.Service;
import com.torvatec.b2v.cdalib.exception.TechnicalException;

/**
 * Remote service object used to execute services of CDA type.
 *
 */
public class RemoteService {
	/**
	 * This fixed version, 1.3, is sent with every remote service request.
	 */
	private static final int MAJOR_VERSION = 1;
	private static final int MINOR_VERSION = 3;

	private final String type;
	private final RemoteServiceParameters parameters;
	private final RemoteServiceVersion version;

	/**
	 * Creates a new RemoteService object with given type and given parameters.
	 *
	 * @param type Type of RS action.
	 * @param parameters Parameters of the action.
	 * @throws TechnicalException If type is null.
	 */
	public RemoteService(Service.FineRSType type, RemoteServiceParameters parameters) throws TechnicalException {
		// Only the type is mandatory; parameters may be null.
		if (type == null) {
			throw new TechnicalException(TechnicalException.Reason.MANDATORY_PARAMETER_MISSING);
		}
		this.type = type.toString();
		this.parameters = parameters;
		this.version = new RemoteServiceVersion(MAJOR_VERSION, MINOR_VERSION);
	}

	/**
	 * Creates a new RemoteService object with only the given
	 * type and no parameters.
	 *
	 * @param type Type of RS action.
	 */
	public RemoteService(Service.FineRSType type) {
		// This delegates to the checked constructor, so a null type still throws
		// TechnicalException there.
		this(type, null);
	}

	/**
	 * The parameters of RemoteService object.
	 *
	 * @return The parameters of RemoteService object.
	 * @see RemoteServiceParameters
	 */
	public RemoteServiceParameters getParameters() {
		return parameters;
	}

	@SuppressWarnings("javadoc")
	public String getType() {
		return type;
	}

	@SuppressWarnings("javadoc")
	public RemoteServiceVersion getVersion() {
		return version;
	}


}
