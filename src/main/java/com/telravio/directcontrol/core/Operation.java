/*
 * Carries one command as Jackson maps it to and from JSON. The "AppInfo" and "UDID" properties get
 * explicit names, and the rest take their names from their getters and setters.
 */
package com.telravio.directcontrol.core;

import java.util.Map;

import org.codehaus.jackson.annotate.JsonProperty;

public class Operation {
    private Map<String, Object> appInfo;
    private String commandId;
    private Object content;
    private String deviceId;
    private String identifier;
    private String operation;
    private String queries;

    @JsonProperty("AppInfo")
    public Map<String, Object> getAppInfo() {
        return this.appInfo;
    }

    /**
     * Jackson names this property cmdUid after the accessor, though the value is kept in
     * commandId.
     */
    public String getCmdUid() {
        return this.commandId;
    }

    /**
     * Typed as Object, so Jackson fills it with whatever shape the JSON holds, such as a map,
     * list, string or number.
     */
    public Object getContent() {
        return this.content;
    }

    public String getIdentifier() {
        return this.identifier;
    }

    public String getOperation() {
        return this.operation;
    }

    public String getQueries() {
        return this.queries;
    }

    /**
     * The JSON key "UDID" maps to the deviceId field.
     */
    @JsonProperty("UDID")
    public String getUdid() {
        return this.deviceId;
    }

    @JsonProperty("AppInfo")
    public void setAppInfo(Map<String, Object> value) {
        this.appInfo = value;
    }

    public void setCmdUid(String value) {
        this.commandId = value;
    }

    public void setContent(Object value) {
        this.content = value;
    }

    public void setIdentifier(String value) {
        this.identifier = value;
    }

    public void setOperation(String value) {
        this.operation = value;
    }

    public void setQueries(String value) {
        this.queries = value;
    }

    @JsonProperty("UDID")
    public void setUdid(String value) {
        this.deviceId = value;
    }
}
