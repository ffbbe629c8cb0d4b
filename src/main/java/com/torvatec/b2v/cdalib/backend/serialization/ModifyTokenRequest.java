package com.torvatec.b2v.cdalib.backend.serialization;

import com.torvatec.b2v.cdalib.common.Question;
import com.torvatec.b2v.cdalib.common.Service;

import java.util.Set;

/**
 * Modify token request to be de/serialised. Includes the token to be modified,
 * services to be added and removed and question answers.
 *
 */
public class ModifyTokenRequest extends CreateTokenRequest {

	/**
	 * Token that is to be modfied.
	 */
	private final String token;
	/**
	 * The string form of the services to be added.
	 */
	private final Set<String> addServices;
	/**
	 * The string form of the services to be removed.
	 */
	private final Set<String> deleteServices;

	@SuppressWarnings("javadoc")
	public ModifyTokenRequest(String vin,
	                          String token,
	                          Set<Service> addServices, Set<Service> deleteServices,
	                          Set<Question> questionAnswers) {
		// The two null arguments leave the parent's own service data empty; the services to change
		// travel in addServices and deleteServices instead.
		super(vin, null, null, questionAnswers);
		this.token = token;
		// Both service sets are stored in their string form, as produced by the parent's
		// conversion helper.
		this.addServices = convertServices(addServices);
		this.deleteServices = convertServices(deleteServices);
	}

	@SuppressWarnings("javadoc")
	public String getToken() {
		return token;
	}

	@SuppressWarnings("javadoc")
	public Set<String> getAddServices() {
		return addServices;
	}

	@SuppressWarnings("javadoc")
	public Set<String> getDeleteServices() {
		return deleteServices;
	}
}
