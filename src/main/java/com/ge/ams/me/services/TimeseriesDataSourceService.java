/*
 * Builds the timeseries data sources named in configuration into a map keyed by source name,
 * ignoring case. A built-in source comes from properties under the prefix timeseries.ds.internal.
 * Each prefix listed in timeseries.ds.prefixes is then read the same way. Nothing is cached, so
 * every lookup rereads all properties through the Configurator.
 */
package com.ge.ams.me.services;

import com.ge.ams.common.service.Configurator;
import com.ge.ams.domain.datasource.DataSource;
import com.ge.ams.me.TimeseriesDataSources;

import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.LinkedCaseInsensitiveMap;

@Component
@Transactional(propagation = Propagation.REQUIRED)
public class TimeseriesDataSourceService implements TimeseriesDataSources {

  private Configurator configurator;

  public TimeseriesDataSourceService() {
  }

  @Autowired
  public TimeseriesDataSourceService(Configurator configurator) {
    this.configurator = configurator;
  }

  @Override
  public DataSource getDataSource(String key) {
    // Builds the whole map and then picks one entry, so the key is matched ignoring case and an
    // unknown key gives null.
    return getDataSources().get(key);
  }

  @Override
  public Map<String, DataSource> getDataSources() {
    Map<String, DataSource> datasources = new LinkedCaseInsensitiveMap<>();

    DataSource builtinDS = getBuiltinDataSource();
    if (builtinDS != null) {
      datasources.put(builtinDS.getName(), builtinDS);
    }

    String prefixList = configurator.getProperty("timeseries.ds.prefixes", true);
    if (StringUtils.isBlank(prefixList)) {
      return datasources;
    }

    // Commas and spaces both act as separators, so "a, b" gives a and b. A leading separator
    // yields an empty first entry, which the blank check skips.
    String[] prefixes = prefixList.split("[, ]+");
    Map<String, DataSource> custDSs = new TreeMap<>();
    for (String prefix : prefixes) {
      if (!StringUtils.isBlank(prefix)) {
        DataSource ds = getDataSourceByPrefix(prefix);
        if (ds != null) {
          custDSs.put(ds.getName(), ds);
        }
      }
    }

    // Custom sources follow the built-in one in name order. A custom source whose name equals the
    // built-in name, ignoring case, replaces it.
    datasources.putAll(custDSs);
    return datasources;
  }

  private DataSource getBuiltinDataSource() {
    return getDataSourceByPrefix("timeseries.ds.internal");
  }

  private DataSource getDataSourceByPrefix(String prefix) {
    String name = configurator.getProperty((prefix + ".name"), true);
    String url = configurator.getProperty((prefix + ".url"), true);
    // A prefix needs both a .name and a .url property to count. The .description property is
    // optional.
    if (StringUtils.isBlank(name) || StringUtils.isBlank(url)) {
      return null;
    }
    String description = configurator.getProperty((prefix + ".description"), true);
    return new DataSource(name, description, url);
  }
}
