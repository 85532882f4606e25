/*
 * Carries one ranking reply, with a RankingArray as its payload beside the error code, message and
 * log lines. Each accessor reads or replaces one field directly.
 */
package pt.wm.timetoquiz.api.nodes.user.ranking;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reply envelope {errorCode, errorMessage, log, data}. A Java class, so callers may read it
 * through getters (getErrorCode(), getData()) as well as property style.
 */
public class RankingObject {

    private Integer errorCode;
    private String errorMessage;
    /**
     * Starts empty; setLog stores the caller's list itself, so later changes to that list show
     * here.
     */
    private List<String> log = new ArrayList<>();
    private RankingArray data;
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

    public RankingArray getData() {
        return data;
    }

    public void setData(RankingArray data) {
        this.data = data;
    }

    public Map<String, Object> getAdditionalProperties() {
        return additionalProperties;
    }

    /**
     * Stored in a HashMap: the same name given twice keeps only the later value.
     */
    public void setAdditionalProperty(String name, Object value) {
        additionalProperties.put(name, value);
    }
}
