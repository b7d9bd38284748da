package com.pelvevia.testautomation.configuration;

import java.util.Map;

import org.apache.commons.configuration2.BaseConfiguration;

/**
 * InMemoryConfigurationSource configures a ConfigurationSource from a native Map
 *
 */
public class InMemoryConfigurationSource extends ConfigurationSource {
    /**
     * Constructor for building a ConfigurationSource from a native Map
     * @param configMap the keys and values to hold
     */
    public InMemoryConfigurationSource(Map<String,String> configMap) {

        baseConfiguration = new BaseConfiguration();

        // Each entry is copied into a fresh BaseConfiguration, so later changes to configMap do
        // not affect this source.
        configMap.forEach((k,v)->baseConfiguration.setProperty(k, v));
    }
}
