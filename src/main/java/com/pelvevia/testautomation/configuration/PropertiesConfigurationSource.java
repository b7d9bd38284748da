/*
 * Loads one properties file into the inherited configuration: it takes the first resource that a
 * Spring location pattern resolves to, and reads it by URL or, failing that, as a plain filesystem
 * path. The constructor does all the work and never throws. On any failure it logs, leaves the
 * base configuration null and leaves the loaded flag false, so callers must check isLoaded before
 * using the source.
 */
package com.pelvevia.testautomation.configuration;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.builder.FileBasedConfigurationBuilder;
import org.apache.commons.configuration2.builder.fluent.Parameters;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * A {@link ConfigurationSource} implementation that wraps a Commons
 * configurations2 {@link PropertiesConfiguration} using the
 * {@link FileBasedConfigurationBuilder}.
 *
 */
public class PropertiesConfigurationSource extends ConfigurationSource {

    private static Logger logger = LoggerFactory.getLogger(PropertiesConfigurationSource.class);

    /**
     * Set only after a configuration was built; it stays false when nothing matched or loading
     * failed.
     */
    private boolean loaded = false;

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * File path + filters to the property files that should be read; only the first
     * matching resource is loaded.
     * 
     * @param fileLocationPattern The location (or pattern) of the properties file
     */
    public PropertiesConfigurationSource(String fileLocationPattern) {

        logger.debug("* Loading config {}...", fileLocationPattern);

        try {

            PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();

            // A "classpath*:" pattern returns every match across the classpath, possibly none; a
            // plain path without a prefix yields one resource handle whether or not the file
            // exists.
            Resource[] resources = resolver.getResources(fileLocationPattern);

            if (resources != null) {

                logger.debug("Found {} resources", resources.length);

                if (resources.length > 0) {
                    Resource resource = resources[0];
                    Parameters params = new Parameters();
                    FileBasedConfigurationBuilder<PropertiesConfiguration> builder = new FileBasedConfigurationBuilder<>(
                            PropertiesConfiguration.class);

                    try {
                        logger.debug("Configuring from {}", resource.getURL());
                        // For a plain path such as conf/app.properties, the resource is a
                        // classpath lookup whose getURL throws FileNotFoundException when the file
                        // is not on the classpath, which sends control to the filesystem fallback.
                        builder.configure(params.properties().setURL(resource.getURL()));
                    } catch (FileNotFoundException fnfEx) {
                        logger.debug("File not found in the classpath; looking for explicit filesystem location [{}]",
                                fileLocationPattern);
                        builder.configure(params.properties().setFile(new File(fileLocationPattern)));
                    }

                    // The builder reads the file here, so a missing or malformed file throws into
                    // the outer catch before loaded is set.
                    baseConfiguration = builder.getConfiguration();

                    loaded = true;
                }
            }
        } catch (Exception ex) {
            logger.info("Failed to load {}: {}", fileLocationPattern, ex.toString());
        }
    }
}
