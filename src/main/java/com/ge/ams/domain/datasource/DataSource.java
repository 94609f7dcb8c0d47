package com.ge.ams.domain.datasource;

/**
 * A configured time-series data source: a name and the base URL of its server.
 */
public class DataSource {

    private final String name;
    private final String description;
    private final String url;

    public DataSource(String name, String description, String url) {
        this.name = name;
        this.description = description;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }
}
