package com.ge.ams.common.service;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Locale;
import java.util.Properties;

import org.springframework.stereotype.Component;

/**
 * The service's settings: the classpath file ams.properties, where a Java system property of the same key,
 * or else an environment variable (key upper-cased, dots as underscores), overrides the file.
 */
@Component("configurator")
public class Configurator {

    private static final String SETTINGS_FILE = "ams.properties";

    private volatile Properties settings = load();

    /** The value of key, or null when it is not set. */
    public String getProperty(String key) {
        String value = System.getProperty(key);
        if (value == null) {
            value = System.getenv(key.toUpperCase(Locale.ROOT).replace('.', '_'));
        }
        return value != null ? value : settings.getProperty(key);
    }

    /** As getProperty(key); with reload true the settings file is read again first, so edits apply without a restart. */
    public String getProperty(String key, boolean reload) {
        if (reload) {
            settings = load();
        }
        return getProperty(key);
    }

    private static Properties load() {
        Properties properties = new Properties();
        try (InputStream in = Configurator.class.getClassLoader().getResourceAsStream(SETTINGS_FILE)) {
            if (in != null) {
                properties.load(in);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read " + SETTINGS_FILE, e);
        }
        return properties;
    }
}
