package com.ge.ams.me;

import com.ge.ams.domain.datasource.DataSource;

import java.util.Map;

/**
 * TimeseriesDataSources
 *
 */
public interface TimeseriesDataSources {

    /**
     * Get the data source for specified class.
     *
     * @param clazUri the class uri
     * @return data source
     */
        public DataSource getDataSource(String clazUri);
        
        /**
         * Get time series data sources
         *
         * @return Map of data source key to data source
         */
        public Map<String, DataSource> getDataSources();

}
