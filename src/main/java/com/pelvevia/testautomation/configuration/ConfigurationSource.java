package com.pelvevia.testautomation.configuration;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.configuration2.AbstractConfiguration;
import org.apache.commons.lang3.StringUtils;

/**
 * ConfigurationSource provides a base class for defining where values are
 * coming from within Test Automation properties.
 * 
 *
 */
abstract public class ConfigurationSource {
    
    /**
     * Stays null until a subclass assigns it; until then the getters throw IllegalStateException.
     */
    protected AbstractConfiguration baseConfiguration = null;
 
    public AbstractConfiguration getBaseConfiguration() {
        return baseConfiguration;
    }

    /**
     * Returns a boolean configuration value from under the {key} placeholder; otherwise returns false.
     * 
     * Throws IllegalStateException if the configuration hasn't been initialized.
     * @param key The CFG key to lookup
     * @return the value or false
     */
    public Boolean getBooleanValue(String key) {
        if(baseConfiguration==null) throw new IllegalStateException("the configuration hasn't been initialized");
        return baseConfiguration.getBoolean(key,false);
    }

    /**
     * Returns a String configuration value for the {key} placeholder; otherwise
     * defaultValue is returned.
     * 
     * Throws IllegalStateException if the configuration hasn't been initialized.
     * 
     * @param key The CFG key to lookup
     * @param defaultValue the value returned when the key is absent
     * @return property value or specified default value
     */
    public String getValue(String key, String defaultValue) {
        if(baseConfiguration==null) throw new IllegalStateException("the configuration hasn't been initialized");
        return baseConfiguration.getString(key, defaultValue);
    }

    /**
     * Returns the value for the {key} placeholder; otherwise returns null.
     * 
     * Throws IllegalStateException if the configuration hasn't been initialized.
     * @param key The CFG key to lookup
     * @return property value or null
     */
    public String getValue(String key) {
        if(baseConfiguration==null) throw new IllegalStateException("the configuration hasn't been initialized");
        // Passing a null default means an absent key yields null rather than an exception.
        return getValue(key,null);
    }

    /**
     * Returns true if the key is present in configuration; otherwise return false.
     * 
     * Throws IllegalStateException if the configuration hasn't been initialized.
     * @param key The CFG key to lookup
     * @return whether the key is present
     */
    public boolean containsKey(String key) {
        if(baseConfiguration==null) throw new IllegalStateException("the configuration hasn't been initialized");
        return baseConfiguration.containsKey(key);
    }

    /**
     * Gets a configuration source for a prefix; e.g., if a source is configured with
     * 'mongo.service.interval', the ConfigurationSource for the 'mongo.service' can
     * be returned with key 'interval' redefined to present the value for the original 'interval' key. 
     * 
     * The returned source only holds the keys under the prefix, with the prefix stripped;
     * {trimPrefix} currently has no effect.
     * 
     * @param configPrefix The prefix to restrip
     * @param trimPrefix unused
     * @return a new ConfigurationSource with stripped keys
     */
    public ConfigurationSource getConfigurationSourceForPrefix(String configPrefix, boolean trimPrefix) {
        // Unlike the getters, this method does not check for initialization, so baseConfiguration
        // must already be set. getKeys(prefix) yields the keys under the prefix, such as
        // "mongo.service.interval" for "mongo.service".
        Iterator<String> keyIter = baseConfiguration.getKeys(configPrefix);

        Map<String,String> cfgMap = new HashMap<String,String>();
        while(keyIter.hasNext()) {
            String cfgKey = keyIter.next();
            // For example, "mongo.service.interval" is stored as "interval". A key equal to the
            // prefix itself has no trailing dot and keeps its full name. Values are read with
            // getString, so the copy holds plain strings.
            cfgMap.put(StringUtils.removeStart(cfgKey, configPrefix + "."), baseConfiguration.getString(cfgKey));            
        }
        // The result is a separate copy, so later changes to this source do not reach it.
        return new InMemoryConfigurationSource(cfgMap);
    }

    /**
     * Returns a ConfigurationSource for a prefix, holding the keys under the prefix with the prefix stripped
     * 
     * @param configPrefix The prefix to restrip
     * @return a new ConfigurationSource with stripped keys
     */
    public ConfigurationSource getConfigurationSourceForPrefix(String configPrefix) {
        // The value of trimPrefix makes no difference.
        return getConfigurationSourceForPrefix(configPrefix,true);
    }
}
