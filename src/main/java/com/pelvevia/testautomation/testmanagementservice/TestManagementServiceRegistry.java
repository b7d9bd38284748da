/*
 * Holds the test management services by name in one lazily created shared registry, which
 * TestManagementServiceDelegate reads to find where to post results. Registration can be limited
 * to one instance per service class through the core.testmanagementservice.singletons setting.
 */
package com.pelvevia.testautomation.testmanagementservice;

import com.pelvevia.testautomation.configuration.TestAutomationConfiguration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestManagementServiceRegistry {
    private static final Logger logger = LoggerFactory.getLogger(TestManagementServiceRegistry.class);
    private static TestManagementServiceRegistry singleton;
    private Map<String, TestManagementService> tmServiceMap = new HashMap<>();

    private TestManagementServiceRegistry() {
    }

    public static TestManagementServiceRegistry getInstance() {
        if (singleton == null) {
            singleton = new TestManagementServiceRegistry();
        }
        return singleton;
    }

    /**
     * With that setting on, registration is skipped when an existing service's class is the new
     * service's class or one of its superclasses, and the passed service is returned either way,
     * not the registered one. Otherwise put replaces any service already stored under the same
     * name.
     */
    public TestManagementService registerService(String tmsName, TestManagementService tms) {
        if( TestAutomationConfiguration.getInstance().getBooleanValue(
                "core.testmanagementservice.singletons")){
            // if we've configured the registry to support singletons, check the registry...
            List<TestManagementService> existingServices = tmServiceMap.values().stream().filter(svc -> {
                return svc.getClass().isAssignableFrom(tms.getClass());
            }).collect(Collectors.toList());
            if (existingServices.size() > 0){
                logger.warn("Already registered {}",tms.getClass());
                return tms;
            }
        }

        tmServiceMap.put(tmsName, tms);
        logger.info("Registered test management service {} ({})", tmsName, tms.getClass().getName());

        return tms;
    }

    public TestManagementService getRegisteredService(String tmsName) {
        if (tmServiceMap.containsKey(tmsName)) {
            return tmServiceMap.get(tmsName);
        }
        return null;
    }
    /**
     * Returns the registry's own map, not a copy, so changes made by callers change the registry.
     */
    public Map<String, TestManagementService> getRegisteredServiceMap() {
        return tmServiceMap;
    }

    /**
     * Returns the live values view when it is non-empty, otherwise a new empty list.
     */
    public Collection<TestManagementService> getRegisteredServices() {
        if (tmServiceMap != null && tmServiceMap.values().size() > 0) {
            return tmServiceMap.values();
        } else return new ArrayList<>();
    }
}
