/*
 * Request body for creating a token. It holds the VIN and device name, the requested services
 * flattened to backend service-name strings, and the question answers wrapped in a QuestionAnswer.
 * Both conversions run once in the constructor, and each maps a null or empty input to null rather
 * than to an empty value.
 */
package com.torvatec.b2v.cdalib.backend.serialization;

import com.torvatec.b2v.cdalib.common.Question;
import com.torvatec.b2v.cdalib.common.Service;

import java.util.HashSet;
import java.util.Set;

public class CreateTokenRequest {
    protected String vin;

    protected QuestionAnswer questionAnswers;
    private final Set<String> services;
    private final String deviceName;

    public CreateTokenRequest(String vin, String deviceName, Set<Service> services, Set<Question> questionAnswers) {
        this.vin = vin;
        this.deviceName = deviceName;
        this.services = convertServices(services);
        this.questionAnswers = convertQuestionAnswers(questionAnswers);
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getVin() {
        return vin;
    }

    public QuestionAnswer getQuestionAnswers() {
        return questionAnswers;
    }

    public Set<String> getServices() {
        return services;
    }

    /**
     * Each Service may contribute several names through serviceNamesForBackend; collecting them in
     * a HashSet drops names repeated across services.
     */
    protected Set<String> convertServices(Set<Service> services) {
        Set<String> serviceStrings;

        if (services != null && !services.isEmpty()) {
            serviceStrings = new HashSet<>();
            for (Service service : services) {
                serviceStrings.addAll(service.serviceNamesForBackend());
            }
        } else {
            serviceStrings = null;
        }
        return serviceStrings;
    }

    /**
     * A single QuestionAnswer wraps the whole set, e.g. three answered questions give one object
     * holding all three.
     */
    private QuestionAnswer convertQuestionAnswers(Set<Question> questionAnswers) {
        QuestionAnswer questionAnswer;

        if (questionAnswers != null && !questionAnswers.isEmpty()) {
            questionAnswer = new QuestionAnswer();
            questionAnswer.setQuestionAnswers(questionAnswers);
        } else {
            questionAnswer = null;
        }
        return questionAnswer;
    }

}
