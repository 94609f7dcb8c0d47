package com.ge.ams.domain.asset;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One data point of a meter's time series, as exchanged with the time-series server.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TimeSeriesData {

    private Long time;
    private Object value;
    private String uri;

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
