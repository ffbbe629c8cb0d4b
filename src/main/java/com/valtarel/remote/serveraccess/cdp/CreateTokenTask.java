/*
 * Creates remote-service tokens for a set of vehicles and stops at the first vehicle whose token
 * request needs security questions answered. Callers set the vehicles and any earlier answers
 * before execution. For each vehicle, doExecute loads its services, from the local app first and
 * the backend second. It then narrows them to remote services that are activated or
 * token-available and asks the CarESI to create a token. The outcome is kept in returnCode and, on
 * failure, in resultQuestionsToBeAnswered, which onPostExecuteCustom reads to hand the questions
 * to the subclass's onRequireSecurityQuestions.
 */
package com.valtarel.remote.serveraccess.cdp;

import com.torvatec.b2v.cdalib.common.Question;
import com.torvatec.b2v.cdalib.common.Service;
import com.torvatec.b2v.cdalib.common.TokenResult;
import com.torvatec.b2v.cdalib.common.Vehicle;
import com.valtarel.remote.application.Log;
import com.valtarel.remote.application.MyBmwRemoteApp;
import com.valtarel.remote.data.transfer.QuestionTO;
import com.valtarel.remote.exception.ErrorCodeEnum;
import com.valtarel.remote.exception.TechnicalException;
import com.valtarel.remote.serveraccess.common.AbstractFetchTask;
import com.valtarel.remote.serveraccess.remoteservices.CarESI;
import com.valtarel.remote.utils.Precondition;

import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public abstract class CreateTokenTask extends AbstractFetchTask<Void> {

	// set-params:
	private Set<Vehicle> vehicles;
	/**
	 * Answers from an earlier attempt, converted by QuestionTO.toQuestionSet and sent with every
	 * vehicle's token request in this run.
	 */
	private Set<QuestionTO> questionAnswers;

	// return-params:
	private ReturnCode returnCode = ReturnCode.Unset;
	/**
	 * Stays null unless a token request fails; then it holds the questions in the chosen language,
	 * possibly an empty set.
	 */
	private Set<QuestionTO> resultQuestionsToBeAnswered = null;

	CreateTokenTask(MyBmwRemoteApp application) {
		super(application);
	}

	@Override
	protected Void doExecute() throws Exception {
		//
		// precondition-check:
		//
		this.returnCode = ReturnCode.Unset;
		if (this.vehicles == null) {
			Precondition.fail("vehicles is null!");
		}
		//
		// do create-token for each vehicle:
		//
		final CarESI esi = getApplication().getCarESI();
		for (final Vehicle vehicle : this.vehicles) {
			// step-1: get all (local) services of vehicle
			Set<Service> services = null;
			// first try to load these services from locally installed app ...
			try {
				services = esi.getLocalServices(vehicle.getVin());
			} catch (final Exception e) {
				// ... fail -> try to load them via the central backend
			}
			// An empty local result counts as a failure too, so the backend is asked whenever the
			// local call threw, returned null or returned no services; a backend failure ends the
			// whole task.
			if (services == null || services.size() == 0) {
				try {
					services = esi.getServices(vehicle.getVin());
				} catch (final Exception e) {
					throw new TechnicalException(
							ErrorCodeEnum.TEC_FAILED_LOADING_SERVICES);
				}
			}
			// step-2: filter list for activated or token-available services
			final Set<Service> activatedServices = new HashSet<Service>(
					Service.filterServicesWithStatus(services,
							Service.Status.ACTIVATED));
			final Set<Service> tokenServices = new HashSet<Service>(
					Service.filterServicesWithStatus(services,
							Service.Status.TOKEN));
			// The union is taken before the remote-service filter, so remote services with either
			// status are kept.
			final Set<Service> activatedAndTokenServices = new HashSet<Service>();
			activatedAndTokenServices.addAll(activatedServices);
			activatedAndTokenServices.addAll(tokenServices);
			// step-3: filter for remote-services
			final Set<Service> remoteServices = new HashSet<Service>(
					Service.filterRemoteServices(activatedAndTokenServices));
			// step-4: always add the "TSBG_E82E" service if available
			for (final Service service : services) {
				// Added by name regardless of its status or of filterRemoteServices; the literal
				// comes first so a service with a null name is simply passed over.
				if ("TSBG_E82E".equals(service.getName())) {
					remoteServices.add(service);
					break;
				}
			}
			// skip token creation if no remote services available:
			if (remoteServices.size() == 0) {
				Log.i(getTag(), "No remote services available for vehicle "
						+ vehicle.getVin());
				// A vehicle without remote services gets no token but does not stop the loop, so
				// such vehicles still end in ReturnCode.Ok.
				continue;
			}
			// step-5: create vehicle token
			final TokenResult tokenResult = esi.createToken(vehicle.getVin(),
					remoteServices, QuestionTO.toQuestionSet(questionAnswers));
			if (!tokenResult.isSuccess()) {
				Log.w(getTag(), "Failed creating token for vehicle "
						+ vehicle.getVin()
						+ "; returning security questions to caller");
				// try to find an appropriate language for the security-questions
				final String lang = Locale.getDefault().getLanguage();
				final Map<String, Set<Question>> allQuestions = tokenResult
						.getQuestions();
				Set<Question> questions;
				// Language choice, e.g. device language de: use the de questions if present, else
				// en, else whichever entry the map's iterator yields first, else an empty set.
				if (allQuestions.containsKey(lang)) {
					questions = allQuestions.get(lang);
				} else if (allQuestions.containsKey("en")) {
					questions = allQuestions.get("en");
				} else if (allQuestions.size() > 0) {
					// set to questions for the first entry in the list
					questions = allQuestions.values().iterator().next();
				} else {
					questions = new HashSet<Question>();
				}
				this.resultQuestionsToBeAnswered = QuestionTO
						.toQuestionImplSet(questions);
				setReturnCode(ReturnCode.SecurityQuestionsRequired);
				// Returns at the first failing vehicle: vehicles after it are not tried, and
				// tokens already created for earlier ones are left as they are.
				return null;
			}
		}
		// if here, tokens were successfully created :
		setReturnCode(ReturnCode.Ok);
		return null;
	}

	@Override
	protected boolean onPostExecuteCustom(Void result) {
		Log.d(getTag(), "onPostExecuteCustom");
		boolean isHandled = false;
		// Only the security-question case is handled here, and true is returned just for that
		// case.
		if (getReturnCode() == ReturnCode.SecurityQuestionsRequired) {
			Log.d(getTag(), "calling onRequireSecurityQuestions");
			this.onRequireSecurityQuestions(resultQuestionsToBeAnswered);
			isHandled = true;
		}
		return isHandled;
	}

	protected abstract void onRequireSecurityQuestions(
			Collection<QuestionTO> questionsToBeAnswered);

	// -----------
	public void setVehicles(final Set<Vehicle> vehicles) {
		this.vehicles = vehicles;
	}

	public void setQuestionAnswers(final Set<QuestionTO> questionAnswers) {
		this.questionAnswers = questionAnswers;
	}

	public Set<QuestionTO> getResultQuestionsToBeAnswered() {
		return resultQuestionsToBeAnswered;
	}

	// ---------------
	private void setReturnCode(final ReturnCode returnCode) {
		this.returnCode = returnCode;
	}

	public ReturnCode getReturnCode() {
		return returnCode;
	}

	public enum ReturnCode {
		Unset, //
		Ok, //
		SecurityQuestionsRequired;
	}

}
