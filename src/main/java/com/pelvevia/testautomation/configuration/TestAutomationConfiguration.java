/*
 * Builds one process-wide configuration by layering system properties and several properties files
 * into a composite, then creates and registers the test management services it declares.
 * getInstance runs two guarded, synchronized phases on every call: loading moves the state from
 * UNCONFIGURED to CONFIGURED, and service initialization moves it through INITIALIZING to
 * INITIALIZED. Each phase runs at most once. Each registered service gets its own source, which
 * holds only its own keys with the service-name prefix stripped.
 */
package com.pelvevia.testautomation.configuration;

import com.pelvevia.testautomation.testmanagementservice.TestManagementService;
import com.pelvevia.testautomation.testmanagementservice.TestManagementServiceRegistry;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;

import org.apache.commons.configuration2.AbstractConfiguration;
import org.apache.commons.configuration2.CompositeConfiguration;
import org.apache.commons.configuration2.SystemConfiguration;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

/**
 * The main configuration entry point for Test Automation.  Manages configuration and initialization
 * of core services.  Adheres to singleton pattern.
 * 
 * Get a reference to the working instance via {@link #getInstance()}
 */
public class TestAutomationConfiguration extends ConfigurationSource {

    private static final Logger logger = LoggerFactory.getLogger(TestAutomationConfiguration.class);
    
    /**
     * Created when the class loads, but nothing is read until getInstance runs the two phases.
     */
    private static final TestAutomationConfiguration singleton = new TestAutomationConfiguration();
    
    public static void initialize() {
        getInstance();
    }
    
    private static enum InitStates { UNCONFIGURED, CONFIGURED, INITIALIZING, INITIALIZED };
    /**
     * Only ever moves forward; both phases check it under the instance lock, so concurrent first
     * calls do not load or register twice.
     */
    private InitStates initState = InitStates.UNCONFIGURED;

    private final static String CFGKEY_CORE_TESTMANAGEMENTSERVICES = "core.testmanagementservices";

    /**
     * get a reference to the working copy of {@link TestAutomationConfiguration}
     * @return a reference to working copy of {@link TestAutomationConfiguration}
     */
    public static TestAutomationConfiguration getInstance() {
        // Loading must come first, because initialization reads the service list from the loaded
        // configuration.
        singleton.loadConfiguration();
        singleton.initializeServices();
        return singleton;
    } 

    public String getBuildDir() {
        return getValue("build.dir");
    }

    
    public String getGeneratedDir() {
        String genDir = getValue("generated.dir");
        // build.dir must resolve to an existing directory only when generated.dir starts with
        // "build"; it is null when it did not resolve at load time.
        Assert.isTrue(!genDir.startsWith("build") || getValue("build.dir")!=null && resolveBuildDir(getValue("build.dir"))!=null, "Failed to find build path for generated dir");
        return getValue("generated.dir");
    }
    
    /**
     * Null is skipped, so a properties source that failed to load adds no layer.
     */
    private void addConfiguration(AbstractConfiguration abstractConfiguration) {
        if(abstractConfiguration!=null) {
            ((CompositeConfiguration)baseConfiguration).addConfiguration(abstractConfiguration);
        }
    }
    private void addConfiguration(ConfigurationSource configurationSource) {
        addConfiguration(configurationSource.getBaseConfiguration());
    }    
    
    /**
     * dump configuration to a single string (keys + values)
     * @return configuration dump as a multi-line string
     */
    public String printConfiguration() {
        // Produces one "key=value" line per key, taking the first value of any list-valued key.
        StringBuilder cfgString = new StringBuilder();
        Iterator<String> cfgKeys = baseConfiguration.getKeys();
        while(cfgKeys.hasNext()) {
            String cfgKey = cfgKeys.next();
            cfgString.append(String.format("%s=%s\n", cfgKey, baseConfiguration.getString(cfgKey)));
        }
        return cfgString.toString();
    }

    private synchronized void loadConfiguration() {
        if(initState == InitStates.UNCONFIGURED) {
            // In a composite, a lookup returns the value from the first layer that has the key.
            // The add order below therefore gives precedence: system properties first, then the
            // explicit or main file, then the enterprise file, then the default file.
            baseConfiguration = new CompositeConfiguration();

            logger.debug("* Loading system config...");
            addConfiguration(new SystemConfiguration());

            // The property may hold a comma-separated list, for example "a.properties,
            // b.properties"; each entry is trimmed and loaded in order, and an entry that fails to
            // load is logged and skipped.
            if(System.getProperty("testautomationconfig")!=null) {
                String overrideConfigs = System.getProperty("testautomationconfig");
                logger.debug("Loading additional configs: {}",overrideConfigs);
                for(String overrideConfig : overrideConfigs.split(",")) {
                    PropertiesConfigurationSource cfgSource = new PropertiesConfigurationSource(overrideConfig.trim());
                    if(!cfgSource.isLoaded()) {
                        logger.error("Failed to load configuration: {}",overrideConfig);
                    } else {
                        addConfiguration(cfgSource);
                    }
                }
            } else {
                addConfiguration(new PropertiesConfigurationSource("classpath*:/testautomation.properties"));
            }
            
            addConfiguration(new PropertiesConfigurationSource("classpath*:/testautomation-enterprise.properties"));
            addConfiguration(new PropertiesConfigurationSource("classpath*:/testautomation-default.properties"));

            // Replaces build.dir with its resolved absolute path, or with null when no existing
            // directory is found.
            baseConfiguration.setProperty("build.dir",resolveBuildDir(getValue("build.dir")));
            
            logger.debug("configuration loaded: \n {}", printConfiguration());
            
            initState = InitStates.CONFIGURED;
        }
    }

    /**
     * Returns the absolute path of an existing directory. When the given path is not one, it looks
     * for the first stack frame whose file name ends with ".gradle" and resolves the path against
     * that file's directory. For example, "build" with a frame at /proj/app.gradle becomes
     * /proj/build. It returns null when neither candidate is an existing directory.
     */
    private String resolveBuildDir(String buildDirStr) {
        Path buildDir = Paths.get(buildDirStr);
        if(!buildDir.toFile().exists() || !buildDir.toFile().isDirectory()) {
            logger.warn("WARNING: build.dir '{}' doesn't exist; looking for alternates...",buildDirStr);
            // look for a gradle script on the call stack and resolve relative to its directory
            for(StackTraceElement ste : new Exception().getStackTrace()) {
                if(ste.getFileName()!=null && ste.getFileName().endsWith(".gradle")) {
                    File gradlePath = Paths.get(ste.getFileName()).toFile().getParentFile();
                    buildDir = Paths.get(gradlePath.getAbsolutePath()+"/"+buildDirStr);
                    logger.warn("INFO: Using new build.dir [{}].", buildDir.toFile().getAbsolutePath());
                    break;
                }
            }
        }
        if(buildDir.toFile().exists() && buildDir.toFile().isDirectory()) {
            return buildDir.toFile().getAbsolutePath();
        }
        logger.error("ERROR: unable to find build.dir '{}'.  Please set build.dir as an absolute path or things may not go as planned.",buildDirStr);
        return null;
    }

    private synchronized void initializeServices() {
        logger.debug("initializing services... {}",initState);
        // Both UNCONFIGURED and CONFIGURED order before INITIALIZING, so this block runs only on
        // the first call.
        if(initState.ordinal()<InitStates.INITIALIZING.ordinal()) {
            initState = InitStates.INITIALIZING;
            
            if(baseConfiguration.containsKey(CFGKEY_CORE_TESTMANAGEMENTSERVICES)) {
                // The key holds a comma-separated list of service names; each name is trimmed
                // before it is used as a key prefix and as the registry name.
                for(String tmServiceName : baseConfiguration.getString(CFGKEY_CORE_TESTMANAGEMENTSERVICES).split(",")) {
                    String tmClassName = baseConfiguration.getString(String.format("%s.classname",tmServiceName.trim()));
                    // This check sits outside the try, so a blank classname propagates out of
                    // getInstance. The state stays INITIALIZING, and later calls skip this phase.
                    Assert.isTrue(!StringUtils.isBlank(tmClassName), String.format("Missing configuration key: define a property '%s.classname' for any configured testmanagementservice class", tmServiceName.trim()));
                    
                    try {
                        logger.info("Registering {} ({}) service", tmServiceName.trim(), tmClassName);
                        
                        // Each service class must have a public constructor that takes a
                        // ConfigurationSource.
                        Constructor c = Class.forName(tmClassName).getConstructor(ConfigurationSource.class);
                        // For a service named tms1, a key such as tms1.url reaches the service as
                        // url.
                        ConfigurationSource tmsConfig = getConfigurationSourceForPrefix(tmServiceName.trim());
                        TestManagementService tms = (TestManagementService)c.newInstance(tmsConfig);
                        TestManagementServiceRegistry.getInstance().registerService(tmServiceName.trim(), tms);
                    }catch(Exception ex) {
                        // A class or constructor failure is logged with its stack trace, and the
                        // loop moves on to the next service.
                        logger.warn("Failed to register {} ({}) service",tmServiceName.trim(), tmClassName,ex);
                    }
                }
            } else {
                logger.info("{} not declared.",CFGKEY_CORE_TESTMANAGEMENTSERVICES);
            }
    
            // Reached even when some services failed to register, so those services are never
            // retried.
            initState = InitStates.INITIALIZED;
        }
    }
}
