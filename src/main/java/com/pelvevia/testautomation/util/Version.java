package com.pelvevia.testautomation.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

public class Version {

	private static Logger logger = LoggerFactory.getLogger(CsvReader.class);

	private static final String IMPLEMENTATION_TITLE = "Implementation-Title";

	private Version() {

	}

	public static String version() {
		return version("com.company.testautoation");
	}

	/**
	 * @return a String listing the version of each manifest whose title starts with appFilter, gathered from the MANIFEST.MF files, or an empty String if none matches
	 */
	public static String version(String appFilter) {
		StringBuilder versionString = new StringBuilder();
		try
		{
			// classpath* returns the manifest of every jar and directory on the classpath, not
			// just the first one found.
			Resource[] resources = new PathMatchingResourcePatternResolver().getResources("classpath*:META-INF/MANIFEST.MF");
			for(Resource r : resources){
				// The stream is closed once its manifest is read.
				try (InputStream manifestStream = r.getURL().openStream())
				{
					Manifest manifest = new Manifest(manifestStream);
					Attributes attributes = manifest.getMainAttributes();
					// Prefix match: a filter "app" matches both "app-core" and "apple".
					if (attributes.containsKey(new Attributes.Name(IMPLEMENTATION_TITLE)) && attributes.getValue(new Attributes.Name(IMPLEMENTATION_TITLE)).startsWith(appFilter))
					{
						String appName = attributes.getValue(new Attributes.Name(IMPLEMENTATION_TITLE));
						// Set for each match, so a manifest without a version or timestamp shows
						// "local" and the current time, not another manifest's values.
						String appVersion = "local";
						String buildDate = new Date().toString();
						if (attributes.containsKey(new Attributes.Name("Implementation-Version")))
						{
							appVersion = attributes.getValue(new Attributes.Name("Implementation-Version"));
						}
						if (attributes.containsKey(new Attributes.Name("Implementation-Timestamp")))
						{
							buildDate = attributes.getValue(new Attributes.Name("Implementation-Timestamp"));
						}
						// One line per matching manifest, ended by the platform line separator.
						versionString.append(String.format("%s [%s] - built %s%n", appName, appVersion, buildDate));

					}
				}
				catch (IOException e)
				{
					// An unreadable manifest is skipped and the scan continues with the next one.
					continue;
				}
			}
		}
		catch (Exception e)
		{
			// Other failures are logged, and whatever lines were gathered so far are returned.
			logger.error("Failed to extract app manifest", e);
		}
		return versionString.toString();
	}

}
