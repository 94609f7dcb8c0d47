/*
 * Proxies time-series reads and writes for one meter of an asset to an external REST data source.
 * getTimeSeriesUrl builds the base URL from the asset's meter entry, using its source tag id and
 * the URL of its data source. restCallForTimeSeries appends either a filter query or a time path
 * segment and calls RestClient. It parses the body as a TimeSeriesData array, stamps each item
 * with a URI, and copies range headers and the status into a QueryResult.
 */
package com.ge.ams.me.services;

import com.ge.ams.common.JsonMapper;
import com.ge.ams.common.rest.client.RestClient;
import com.ge.ams.domain.QueryParameter;
import com.ge.ams.domain.asset.Asset;
import com.ge.ams.domain.asset.TimeSeriesData;
import com.ge.ams.domain.datasource.DataSource;
import com.ge.ams.domain.metamodel.AssetMeter;
import com.ge.ams.domain.query.QueryResult;
import com.ge.ams.me.Assets;
import com.ge.ams.me.TimeSeries;
import com.ge.ams.me.TimeseriesDataSources;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional(propagation = Propagation.REQUIRED)
public class TimeSeriesService implements TimeSeries {

	@Autowired
	private TimeseriesDataSources timeseriesDataSourceService;

	@Autowired
	private Assets assetService;

	@Override
	public QueryResult<TimeSeriesData> query(QueryParameter queryParameter) {
		return null;
	}

	@Override
	public QueryResult<TimeSeriesData> getSingle(String assetId, String meterKey, String time) {
		// The time becomes a path segment after the tag id instead of a filter.
		return restCallForTimeSeries(HttpMethod.GET, assetId, meterKey, null, time, null);
	}

	@Override
	public QueryResult<TimeSeriesData> get(String assetId, String meterKey, String filter) {
		return restCallForTimeSeries(HttpMethod.GET, assetId, meterKey, filter, null, null);
	}

	@Override
	public void save(String assetId, String meterKey, List<TimeSeriesData> timeSeriesData) {
		// The POST sends the list as the body; the parsed result is discarded.
		restCallForTimeSeries(HttpMethod.POST, assetId, meterKey, null, null, timeSeriesData);
	}

	@Override
	public void save(String assetId, String meterKey, String time, List<TimeSeriesData> timeSeriesData) {
		// The PUT targets the single time segment, so only the entry at that time is addressed.
		restCallForTimeSeries(HttpMethod.PUT, assetId, meterKey, null, time, timeSeriesData);
	}

	/**
	 * When both are non-blank, filter wins and time is ignored. A filter "x y" becomes
	 * "?filter=x+y", since '+' is valid in a query string. A time "a b" becomes "/a%20b", because
	 * in a path '+' would not read as a space.
	 */
	private QueryResult<TimeSeriesData> restCallForTimeSeries(HttpMethod httpMethod, String assetId, String meterKey,
			String filter, String time, List<TimeSeriesData> timeSeriesData) {
		String url = getTimeSeriesUrl(assetId, meterKey);
		if (StringUtils.isNotBlank(filter)) {
			url += "?filter=" + encodeUrlComponent(filter);
		} else if (StringUtils.isNotBlank(time)) {
			url += "/" + encodeUrlComponent(time).replace("+", "%20");
		}
		ResponseEntity<String> response = RestClient.call(httpMethod, url, timeSeriesData);

		// Each item gets a URI of asset, meter key and its own time. For example, asset 7, meter
		// temp and time 100 give "/asset/7/temp/100".
		List<TimeSeriesData> timeSeriesDatas = JsonMapper.fromJsonArray(TimeSeriesData.class, response.getBody());
		for (TimeSeriesData element : timeSeriesDatas) {
			element.setUri("/asset/" + assetId + "/" + meterKey + "/" + element.getTime());
		}

		QueryResult<TimeSeriesData> result = new QueryResult<>();
		result.items = timeSeriesDatas;

		// Only headers the data source actually returned are copied, so callers can relay range
		// paging.
		if (response.getHeaders().getFirst("Accept-Ranges") != null)
			result.headers.put("Accept-Ranges", response.getHeaders().getFirst("Accept-Ranges"));

		if (response.getHeaders().getFirst("Content-Range") != null)
			result.headers.put("Content-Range", response.getHeaders().getFirst("Content-Range"));

		result.status = response.getStatusCode().value();

		return result;
	}

	/**
	 * The JVM must support UTF-8, so the checked exception is not expected and is rethrown
	 * unchecked.
	 */
	private static String encodeUrlComponent(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Resolves the asset and takes the first meter whose key matches, ignoring case. Each missing
	 * link is reported as not found: asset, source tag id, data source key, data source or its
	 * URL.
	 */
	private String getTimeSeriesUrl(String assetId, String meterKey) {

		Asset asset = assetService.findById(assetId);
		if (asset == null)
			ServiceCommon.raiseObjectNotFoundException("/asset/" + assetId, "cannot find this asset.");

		List<AssetMeter> assetMeters = asset.getMeters();
		for (AssetMeter assetMeter : assetMeters) {

			if (assetMeter.getMeterKey().equalsIgnoreCase(meterKey)) {

				String tsTagId = assetMeter.getSourceTagId();
				if (tsTagId == null)
					ServiceCommon.raiseObjectNotFoundException("/asset/" + assetId + " with meterKey " + meterKey,
							"cannot find source tag id.");

				String dataSourceKey = assetMeter.getDataSource();
				if (dataSourceKey == null)
					ServiceCommon.raiseObjectNotFoundException("/asset/" + assetId + " with meterKey " + meterKey,
							"must provide dataSource.");

				// The data source key chosen on the asset meter indexes the map of configured
				// time-series data sources.
				DataSource datasource = timeseriesDataSourceService.getDataSources().get(dataSourceKey);
				if (datasource == null)
					ServiceCommon.raiseObjectNotFoundException("/asset/" + assetId + " with meterKey " + meterKey,
							"cannot find datasource: " + dataSourceKey);

				if (datasource.getUrl() == null)
					ServiceCommon.raiseObjectNotFoundException("/asset/" + assetId + " with meterKey " + meterKey,
							"cannot find url for datasource: " + dataSourceKey);

				// The tag id becomes a URL path segment, so it is encoded
				try {
					// For example, a tag id "a b" with data source URL U gives "U/a%20b".
					return datasource.getUrl() + "/" + URLEncoder.encode(tsTagId, "UTF-8").replace("+", "%20");
				} catch (UnsupportedEncodingException e) {
					ServiceCommon.raiseInvalidValueException(e, "/asset/" + assetId + " with meterKey " + meterKey,
							"The source tag id for this asset-meter includes unsupported character(s).");
				}
			}
		}

		// Reached when no meter on the asset has the requested key.
		ServiceCommon.raiseObjectNotFoundException("/asset/" + assetId + " with meterKey " + meterKey,
				"cannot find meterKey " + meterKey + " for asset: " + "/asset/" + assetId);
		return null;
	}

}
