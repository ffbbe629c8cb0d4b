package com.torvatec.b2v.cdalib.backend.serialization;

import com.torvatec.b2v.cdalib.common.PositionQueryType;
import com.torvatec.b2v.cdalib.exception.TechnicalException;

/**
 * Object used for sending parameters for starting CDA position on service.
 *
 */
public class PositionOnParameters implements RemoteServiceParameters {
	/**
	 * Gson writes this nested object under the key "posConfig".
	 */
	private final InnerParameters posConfig;

	/**
	 * Creates a new PositionOnParameters object with keepGPSAlive and queryType
	 * parameters. keepGPSAlive should be specified as an integer from 0 to 255.
	 *
	 * @param keepGPSAlive Time to keep GPS alive.
	 * @param queryType Type of query that's starting the service.
	 * @throws TechnicalException If keepGPSAlive is not 0..255.
	 */
	public PositionOnParameters(int keepGPSAlive, PositionQueryType queryType)
			throws TechnicalException {
		// Validation happens in InnerParameters, so an invalid value never produces an instance.
		this.posConfig = new InnerParameters(keepGPSAlive, queryType);
	}

	/**
	 * The InnerParameters object containing the keepGPSAlive and queryType fields.
	 *
	 * @return The inner parameters object.
	 */
	public InnerParameters getPosConfig() {
		return posConfig;
	}

	/**
	 * Inner static class that contains the keepGPSAlive and queryType fields.
	 *
	 */
	static class InnerParameters {
		/**
		 * Lower bound for keepGPSAlive parameter.
		 */
		private static final int KEEPGPSALIVE_LOWER_BOUND = 0;
		/**
		 * Upper bound for keepGPSAlive parameter.
		 */
		private static final int KEEPGPSALIVE_UPPER_BOUND = 255;
		private final int keepGPSAlive;
		private final String queryType;

		/**
		 * Creates a new PositionOnParameters object with keepGPSAlive and
		 * queryType parameters.
		 *
		 * @param keepGPSAlive Time to keep GPS alive.
		 * @param queryType Type of query that's starting the service.
		 * @throws TechnicalException If keepGPSAlive is not 0..255.
		 */
		public InnerParameters(int keepGPSAlive, PositionQueryType queryType)
				throws TechnicalException {
			// The null check comes first, so a null queryType reports a missing parameter even
			// when keepGPSAlive is also out of range.
			if (queryType == null) {
				throw new TechnicalException(TechnicalException.Reason.MANDATORY_PARAMETER_MISSING);
			}
			// Both bounds are inclusive: 0 and 255 are accepted, while -1 and 256 are rejected.
			if (keepGPSAlive < KEEPGPSALIVE_LOWER_BOUND ||
					keepGPSAlive > KEEPGPSALIVE_UPPER_BOUND) {
				throw new TechnicalException(TechnicalException.Reason.VALUE_OUT_OF_RANGE);
			}
			this.keepGPSAlive = keepGPSAlive;
			// The query type is stored as its toString form, which is what gets serialized.
			this.queryType = queryType.toString();
		}

		@SuppressWarnings("javadoc")
		public int getKeepGPSAlive() {
			return keepGPSAlive;
		}

		@SuppressWarnings("javadoc")
		public String getQueryType() {
			return queryType;
		}
	}

}
