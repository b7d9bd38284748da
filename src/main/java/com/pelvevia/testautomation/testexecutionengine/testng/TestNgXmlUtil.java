package com.pelvevia.testautomation.testexecutionengine.testng;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class is responsible for creating the testng.xml file based on the
 * provided test methods
 *
 */

public class TestNgXmlUtil {
	private static Logger logger = LoggerFactory.getLogger(TestNgXmlUtil.class);

	private static final String LOGGER_ERROR_STRING = "FAILURE: .. Exception: {}";

	private String suiteName = null;
	private String testName = null;
	private File generatedDir = null;
	private boolean validate = true; // default to always validating the xml

	/**
	 * Optionally set the suite name
	 * 
	 * @param suiteName test suite name
	 */
	public void setSuiteName(final String suiteName) {
		this.suiteName = suiteName;
	}

	/**
	 * Optionally set the test name
	 * 
	 * @param testName test name
	 */
	public void setTestName(final String testName) {
		this.testName = testName;
	}

	/**
	 * Set the directory where the testng.xml file will be saved
	 * 
	 * @param generatedDir testng.xml save path
	 */
	public void setGeneratedDir(final File generatedDir) {
		this.generatedDir = generatedDir;
	}

	/**
	 * Flag indicating if the TestNg xml file the document should be validated. By
	 * default validate is true.
	 * 
	 * @param validate set to false if you don't want validate the xml
	 */
	public void setValidate(boolean validate) {
		this.validate = validate;
	}

	/**
	 * Responsible for creating the testng.xml file containing the classes and
	 * methods for each test.
	 * 
	 * @param testMethodMap test methods keyed by test name
	 * @return The testng.xml file path
	 */
	public String testSuiteXML(Map<String, Method> testMethodMap) {
		try {

			logger.debug("Generated directory: {}", generatedDir);
			logger.debug("Test list size: {}", testMethodMap.size());

			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();

			// With validation off, DTD grammar and external DTD loading are disabled, so parsing
			// does not load any external DTD named by the starter file. With validation on, the
			// factory defaults apply.
			if (!validate) {
				docFactory.setValidating(false);
				docFactory.setNamespaceAware(true);
				docFactory.setFeature("http://xml.org/sax/features/namespaces", false);
				docFactory.setFeature("http://xml.org/sax/features/validation", false);
				docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-dtd-grammar", false);
				docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			}

			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

			// get the starter testng.xml file from resources
			InputStream inputStream = getClass().getClassLoader().getResourceAsStream("testng-starter.xml");

			// parse the file to create a Document
			Document testNgXmlDocument = docBuilder.parse(inputStream);

			// create the classes and test methods
			createTestElementNodes(testNgXmlDocument, testMethodMap);

			// save out the new testng.xml file
			return generateXmlFile(generatedDir, testNgXmlDocument);
		} catch (Exception e) {
			// Every failure ends here: it is logged and null is returned instead of a path.
			logger.error(LOGGER_ERROR_STRING, e.getLocalizedMessage(), e);
		}
		return null;
	}

	/**
	 * Adds the classes and test method nodes for each test
	 * 
	 * @param document      The document representation of the XML
	 * @param testMethodMap A list of test methods to create into test classes/test
	 *                      methods
	 */
	private void createTestElementNodes(Document document, Map<String, Method> testMethodMap) {

		// get the current "test" node existing in the default starter xml
		Node testNode = document.getElementsByTagName("test").item(0);

		// update name values if suite or test name values are provided (exist)
		if (testName != null) {
			// Assumes the first test element has a name attribute. If the element or the attribute
			// is absent this throws, and testSuiteXML returns null.
			testNode.getAttributes().getNamedItem("name").setNodeValue(testName);
		}

		// update the suite name
		if (suiteName != null) {
			Node suiteNode = document.getElementsByTagName("suite").item(0);
			// Same assumption for the first suite element and its name attribute.
			suiteNode.getAttributes().getNamedItem("name").setNodeValue(suiteName);
		}

		// Only create classes/methods if classMap  exists
		if (testMethodMap != null && testMethodMap.size() > 0) {

			// Added only when at least one method is given, so an empty map leaves the starter's
			// test element without classes.
			Element classesNode = document.createElement("classes");
			testNode.appendChild(classesNode);

			// Maps a declaring class name to its methods element, giving one class element per
			// class. Two tests in LoginTest produce one class element with two include elements.
			final Map<String, Element> testClassMap = new HashMap<>();

			// HashMap iteration order is unspecified, so the order of classes and methods in the
			// file can vary between runs.
			testMethodMap.forEach((testName, testMethod) -> {
				// Grouped by declaring class, so an inherited test method is listed under the
				// superclass that declares it.
				String testClassName = testMethod.getDeclaringClass().getName();
				Element testMethodsElement = null;

				if (!testClassMap.containsKey(testClassName)) {

					// create a new test class
					Element classElement = document.createElement("class");
					classElement.setAttribute("name", testClassName);

					// create new test methods node for each class
					testMethodsElement = document.createElement("methods");

					// append methods node to class
					classesNode.appendChild(classElement);
					classElement.appendChild(testMethodsElement);

					// add testClass to class
					testClassMap.put(testClassName, testMethodsElement);

				} else {
					// get the test class and methods from testClassMap
					testMethodsElement = testClassMap.get(testClassName);
				}

				// create a testMethod from test method and add to class
				Element methodIncludeElement = document.createElement("include");
				methodIncludeElement.setAttribute("name", testMethod.getName());
				testMethodsElement.appendChild(methodIncludeElement);

			});
		}
	}

	/**
	 * Saves the testng.xml file ( TransformerFactory, DocType, test-method...etc)
	 * 
	 * @param generatedDir The generate directory to store the generated testng.xml
	 *                     file.
	 * @param document     The xml document representation containing test package
	 *                     classes and test methods
	 * @return the testng.xml file path
	 */
	private String generateXmlFile(File generatedDir, Document document) {

		String systemId = null;

		try {
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();

			DOMSource source = new DOMSource(document);

			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// The TestNG DTD reference is written into the output whether or not the input was
			// validated.
			transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, "http://testng.org/testng-1.0.dtd");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

			File genDirectory = new File(generatedDir.getAbsolutePath());
			
			if (!genDirectory.exists()) {
				// Parent directories are created too. The mkdirs result is only logged; a failure
				// surfaces when transform cannot open the file.
				boolean dirFlag = genDirectory.mkdirs();
				logger.debug("Directory created: {}", dirFlag);
			}

			// The file is always named testng.xml, and it overwrites any earlier file in that
			// directory.
			StreamResult result = new StreamResult(String.format("%s/testng.xml", genDirectory));
			transformer.transform(source, result);

			// return the path
			systemId = result.getSystemId();
		} catch (Exception e) {
			logger.error("Failed to generate testng.xml file", e);
		}

		// Null if any step above failed.
		return systemId;
	}
}
