package com.pelvevia.testautomation.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads a CSV into one ordered map per record, keyed by header name or by column index.
 */
public class CsvReader {
	private File csvFile;
	// Set for a classpath csv, which is read through its URL: its path may be escaped or lie inside a jar
	private URL csvUrl;
    private CSVFormat csvFormat;

	private static Logger logger = LoggerFactory.getLogger(CsvReader.class);
    
    private static final String CSV_FILE_LOCATION = "csv";
    
    /**
     * Looks the file up under the csv folder on the classpath; if it is absent, getResource
     * returns null and this throws NullPointerException.
     */
    public CsvReader(String fileName) {
    	this(fileName, true, (char)0);
    }
    
	/**
	 * CSV Reader Util
	 * @param csvFile
	 */
    public CsvReader(File csvFile) {
    	this(csvFile, true, (char)0);
    }
    
    public CsvReader(String fileName, boolean firstRecordAsHeader, char fileDelimieter) {
    	this(new File(CsvReader.class.getClassLoader().getResource(CSV_FILE_LOCATION + "/" + fileName).getFile()), firstRecordAsHeader, fileDelimieter);
    	this.csvUrl = CsvReader.class.getClassLoader().getResource(CSV_FILE_LOCATION + "/" + fileName);
    }
    
    /**
     *
     * @param csvFile The {@link File} pointing to the csv file to read
     * @param firstRecordAsHeader True to treat the first record as headers, false otherwise
     * @param fieldDelimeter Field delimiter character. Uses the default format's delimiter if '\0'
     */
    public CsvReader(File csvFile, boolean firstRecordAsHeader, char fieldDelimeter) {
        this.csvFile = csvFile;
        this.csvFormat = CSVFormat.DEFAULT;
        // A delimiter of '\0' keeps the default comma.
        if (fieldDelimeter != 0 ) {
            this.csvFormat = this.csvFormat.withDelimiter(fieldDelimeter);
        }

        if (firstRecordAsHeader) {
            // The first record is consumed as the header, so it is never returned as a data row.
            this.csvFormat = this.csvFormat.withFirstRecordAsHeader();
        }
    }

    private Reader openReader() throws IOException {
        return new BufferedReader(csvUrl != null ? new InputStreamReader(csvUrl.openStream()) : new FileReader(this.csvFile));
    }

    /**
     * Returns the csv as List of map of key and value pair String, String
     *
     * @param rowLimit Maximum number of records to read; no limit if zero or negative
     * @return The list of the csv
     */
    public List<Map<String, String>> readFile( int rowLimit )
    {
        List<Map<String, String>> records = new ArrayList<>();
        try (Reader in = openReader()) {
            CSVParser csvParser = this.csvFormat.parse(in);
            List<String> headers = getHeaders(csvParser);

            for (CSVRecord r : csvParser) {
                Map<String, String> indexedMap = new LinkedHashMap<>();
                for (String val : r) {
                    // Load the headers if present
                    // Or load each record key index as key-value pair, consider record key as index value
                    if (headers.isEmpty() || (!headers.isEmpty() && headers.size() > indexedMap.size())) {
                        String mapKey = !headers.isEmpty() ? headers.get(indexedMap.size()) : String.valueOf(indexedMap.size());
                        indexedMap.put(mapKey, val);
                    }
                }

                records.add(indexedMap);

                // The check runs after the add, so a limit of 2 returns exactly 2 records.
                if ( rowLimit > 0 && records.size() >= rowLimit ){
                    break;
                }
            }
        } catch (Exception e) {
        	// Any failure is only logged; the records read before it are still returned, so
        	// callers may get a partial list.
        	logger.error("Failed to read: {}", this.csvFile.getAbsoluteFile(), e);
        }

        return records;
    }

    public List<Map<String, String>> readFile()
    {
        // -1 means no row limit.
        return readFile( -1 );
    }

    /**
     * Retrieve the headers from a csv
     * @param csvParser
     * @return the header names, empty if the csv has none
     */
    private List<String> getHeaders(CSVParser csvParser) {
        List<String> headers = new ArrayList<>();
        // The header map is null when the format has no header, which yields an empty list and
        // index keys.
        if (csvParser.getHeaderMap() != null && csvParser.getHeaderMap().size() > 0) {
            headers.addAll(csvParser.getHeaderMap().keySet());
            // Drop a trailing blank header
            if (StringUtils.isBlank(headers.get(headers.size() - 1))) {
                headers.remove(headers.size() - 1);
            }
        }
        return headers;
    }

    /**
     * Retrieve the headers
     * @return the header names, empty if the csv has none or cannot be read
     */
    public List<String> getHeaders() {
        // Opens and parses the file again on every call.
        try (Reader in = openReader()) {
            CSVParser csvParser = this.csvFormat.parse(in);
            return getHeaders(csvParser);
        } catch (Exception e) {
            logger.error("Failed to read CSV headers", e);
        }
        return Collections.emptyList();
    }
}
