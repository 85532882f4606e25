/*
 * Carries one question reply: a QuestionHolder as the payload, beside the error code, message and
 * log lines. Each setter simply replaces its field, with no checks or copies.
 */
package pt.wm.timetoquiz.api.nodes.quiz.get;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reply envelope {errorCode, errorMessage, log, data}. A Java class, so callers may read it
 * through getters (getErrorCode(), getData()) as well as property style.
 */
public class GetQuestionObject {

    /**
     * Boxed, so it stays null until set instead of reading as 0.
     */
    private Integer errorCode;
    private String errorMessage;
    /**
     * Starts as an empty list, so getLog() gives an empty list rather than null unless
     * setLog(null) replaces it.
     */
    private List<String> log = new ArrayList<>();
    private QuestionHolder data;
    private Map<String, Object> additionalProperties = new HashMap<>();

    public Integer getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public List<String> getLog() {
        return log;
    }

    public void setLog(List<String> log) {
        this.log = log;
    }

    public QuestionHolder getData() {
        return data;
    }

    public void setData(QuestionHolder data) {
        this.data = data;
    }

    public Map<String, Object> getAdditionalProperties() {
        return additionalProperties;
    }

    /**
     * A second put under the same name replaces the first value.
     */
    public void setAdditionalProperty(String name, Object value) {
        additionalProperties.put(name, value);
    }
}
