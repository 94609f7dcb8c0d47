package com.ge.ams.me;

import com.ge.ams.domain.QueryParameter;
import com.ge.ams.domain.asset.TimeSeriesData;
import com.ge.ams.domain.query.QueryResult;

import java.util.List;

/**
 * TimeSeries stores time series data
 */
public interface TimeSeries {

    /**
     * Saves time series.
     *
     * @param assetUri The uri to query
     * @param dataSource Data source.
     * @param dataPoints Time series data points to save.
     */
    public void save(String assetUri, String dataSource, List<TimeSeriesData> dataPoints);

    /**
     * Saves time series.
     *
     * @param assetUri The uri to query
     * @param dataSource Data source.
     * @param attributeName attribute name
     * @param dataPoints Time series data points to save.
     */
    public void save(String assetUri, String dataSource, String attributeName, List<TimeSeriesData> dataPoints);

    /**
     * Gets timeseries.
     *
     * @param assetUri The uri to query
     * @param dataSource Data source.
     * @param attributeUri attribute uri
     * @return QueryResult of TimeSeriesData.
     */
    public QueryResult<TimeSeriesData> getSingle(String assetUri, String dataSource, String attributeUri);

    /**
     * Gets timeseries.
     *
     * @param assetUri The uri to query
     * @param dataSource Data source.
     * @param attributeUri attribute uri
     * @return QueryResult of TimeSeriesData.
     */
    public QueryResult<TimeSeriesData> get(String assetUri, String dataSource, String attributeUri);

    /**
     * Performs a query based on the provided query parameters.
     *
     * @param queryParameter defines the query parameters.
     * @return QueryResult of TimeSeriesData.
     */
    public QueryResult<TimeSeriesData> query(QueryParameter queryParameter);

}
