package com.pelvevia.testautomation;

import com.pelvevia.testautomation.testexecutionengine.pytest.PytestExecutionEngine;
import com.pelvevia.testautomation.testmanagementservice.TestManagementServiceDelegate;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Commander provides the main point of entry for firing up specific services within testautomation.
 * 
 * <pre>
 * {@code
 * testautomation commander -x python
 * }
 * </pre>
 *
 */
public class Commander {

    private static final Logger logger = LoggerFactory.getLogger(Commander.class);
            
    private static final String OPT_TEST_EXECUTION_ENGINE="test-execution-engine";
    
    /**
     * Main entry point for the Commander.
     * 
     * @param args command-line arguments
     * @throws Exception may throw exceptions from starting up the test execution engines
     */
    public static void main(String... args) throws Exception {
        
        Options options = new Options();
        options.addOption("x",OPT_TEST_EXECUTION_ENGINE, true, "test execution engine");
       
        CommandLineParser parser = new DefaultParser();
        // An unknown option or a -x without a value makes parse throw, and main passes that
        // exception on.
        CommandLine cmd = parser.parse( options, args);

        // Without -x, only the usage text is printed and nothing is started.
        if (cmd.hasOption(OPT_TEST_EXECUTION_ENGINE)){

            // The delegate is fetched before the engine name is checked, so it is obtained even
            // for an unknown name.
            TestManagementServiceDelegate tmsd = TestManagementServiceDelegate.getInstance();
            
            String executionEngine = cmd.getOptionValue(OPT_TEST_EXECUTION_ENGINE);
            logger.debug("Kicking off execution engine: {}",executionEngine);
    
            switch ( executionEngine ) {
            case "python":
                // Only the constructor is called and the instance is not kept, so the engine must
                // start itself from its constructor.
                new PytestExecutionEngine(tmsd);
                logger.debug("Gateway Server Started");
                break;
            default:
                // Unknown engine names are only logged; main still returns normally.
                logger.warn("Unable to find execution engine: {}",executionEngine);
            }    
            
        } else {
            HelpFormatter helpFmt = new HelpFormatter();
            helpFmt.printHelp("testautomation commander",options);
        }
    }
}
