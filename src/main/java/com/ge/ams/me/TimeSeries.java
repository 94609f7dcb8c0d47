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
     * @param assetId The asset to query
     * @param meterKey Meter key of the asset.
     * @param dataPoints Time series data points to save.
     */
    public void save(String assetId, String meterKey, List<TimeSeriesData> dataPoints);

    /**
     * Saves time series.
     *
     * @param assetId The asset to query
     * @param meterKey Meter key of the asset.
     * @param time time of the data point
     * @param dataPoints Time series data points to save.
     */
    public void save(String assetId, String meterKey, String time, List<TimeSeriesData> dataPoints);

    /**
     * Gets timeseries.
     *
     * @param assetId The asset to query
     * @param meterKey Meter key of the asset.
     * @param time time of the data point
     * @return QueryResult of TimeSeriesData.
     */
    public QueryResult<TimeSeriesData> getSingle(String assetId, String meterKey, String time);

    /**
     * Gets timeseries.
     *
     * @param assetId The asset to query
     * @param meterKey Meter key of the asset.
     * @param filter filter of the query
     * @return QueryResult of TimeSeriesData.
     */
    public QueryResult<TimeSeriesData> get(String assetId, String meterKey, String filter);

    /**
     * Performs a query based on the provided query parameters.
     *
     * @param queryParameter defines the query parameters.
     * @return QueryResult of TimeSeriesData.
     */
    public QueryResult<TimeSeriesData> query(QueryParameter queryParameter);

}
