/*
 * Converts a RuntimeErrorAnalysis to an XML string and back, and reads every XML file in a
 * directory into analyses. Writing builds a DOM under a RuntimeErrorAnalysis root with three
 * plain-text elements and five CDATA elements, then serializes it with a default Transformer.
 * Reading parses a string or file with a builder that does not load external entities or DTDs,
 * then looks each element up by tag name and copies its text or first CDATA section into a new
 * analysis. Parse failures surface as CoreException; the directory reader logs them per file and
 * keeps going.
 */
package com.velrerix.sts.internal.runtimeerroranalysis.core;

import com.velrerix.sts.internal.runtimeerroranalysis.RuntimeErrorAnalysisPlugin;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Converts runtime error analyses to and from XML. 
 * 
 */
public class XmlRuntimeErrorAnalysisExternalizer {

	
	/**
	 * Tag names shared by the writer and the reader; renaming one changes the format, so files
	 * written with the old name no longer yield that field.
	 */
	private static final String ELEMENT_RUNTIME_ERROR_ANALYSIS = "RuntimeErrorAnalysis";
	private static final String ELEMENT_SUMMARY = "Summary";
	private static final String ELEMENT_AUTHOR_AFFILIATION = "AuthorAffiliation";
	private static final String ELEMENT_REGEXP = "RegExpPattern";
	private static final String ELEMENT_SAMPLE_LOG_OUTPUT = "SampleLogOutput";
	private static final String ELEMENT_PROBLEM_HTML = "ProblemDetailHtml";
	private static final String ELEMENT_SOLUTION_HTML = "SolutionDetailHtml";
	private static final String ELEMENT_ADDITIONAL_RESOURCES_HTML = "AdditionalResourcesDetailHtml";
	private static final String ELEMENT_TERMS_ACCEPTED = "AuthorTermsAccepted";
	
	/**
	 * Matches the start of the XML declaration that the default Transformer writes at the top of
	 * generateXmlString output.
	 */
	public static final String EXTERNALIZED_CONTENT_START_TAG = "<?xml";
	
	
	/**
	 * Writes "true" or "false"; the reader turns it back with Boolean.parseBoolean, which gives
	 * true only for "true" in any letter case.
	 */
	protected void appendAuthorTerms(RuntimeErrorAnalysis analysis, Element parent) {
		Element element = parent.getOwnerDocument().createElement(ELEMENT_TERMS_ACCEPTED);
		element.setTextContent(Boolean.toString(analysis.isAuthorTermsAccepted()));
		parent.appendChild(element);
	}
	
	/**
	 * CDATA keeps regex and HTML text such as "a<b" literal in the output instead of escaping it
	 * to entities.
	 */
	protected void appendCdataNode(Element parent, String tagName, String cdataString) {
		Element element = parent.getOwnerDocument().createElement(tagName);
		CDATASection cdata = parent.getOwnerDocument().createCDATASection(cdataString);
		element.appendChild(cdata);
		parent.appendChild(element);
	}
	
	protected void appendSummary(RuntimeErrorAnalysis analysis, Element parent) {
		Element element = parent.getOwnerDocument().createElement(ELEMENT_SUMMARY);
		element.setTextContent(analysis.getSolutionSummary());
		parent.appendChild(element);
	}
	
	protected void appendAuthorAffiliation(RuntimeErrorAnalysis analysis, Element parent) {
		Element element = parent.getOwnerDocument().createElement(ELEMENT_AUTHOR_AFFILIATION);
		element.setTextContent(analysis.getAuthorAffiliation());
		parent.appendChild(element);
	}

	/**
	 * Used for all parsing; createXmlDocument uses a plain factory because it only creates empty
	 * documents and never parses input.
	 */
	private DocumentBuilder createDocumentBuilder() throws CoreException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db;
		try {
			// Keep parsed documents from pulling in external entities or DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setXIncludeAware(false);
			dbf.setExpandEntityReferences(false);
			db = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.velrerix.sts.internal.runtimeerroranalysis.outputlisteners", "Could not create document builder", e));
		}
		return db;
	}
	
	protected Element createDocumentRoot(Document document) {
		Element rootElement = document.createElement(ELEMENT_RUNTIME_ERROR_ANALYSIS);
		document.appendChild(rootElement);
		return rootElement;
	}
	
	/**
	 * Parses with the same restricted builder used for files; malformed input raises CoreException
	 * rather than returning null.
	 */
	public RuntimeErrorAnalysis createRuntimeErrorAnalysisFromXmlString(String xml) throws CoreException {
		// Turn a closing anchor tag encoded as &lt;/a> back into </a>
		xml = xml.replaceAll("&lt;/a>", "</a>");
		Document xmlDoc = getXmlDocFromString(xml);
		return readAnalysisFromXmlDocument(xmlDoc);
	}

	private Document createXmlDocument() throws CoreException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = null;
		try {
			docBuilder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.velrerix.sts.internal.runtimeerroranalysis.outputlisteners", "Could not create new XML document", e));
		}
		Document document = docBuilder.newDocument();
		return document;
	}

	/**
	 * The element order here is the order in the output; the reader looks elements up by name, so
	 * it does not depend on this order.
	 */
	public String generateXmlString(RuntimeErrorAnalysis analysis) throws CoreException {
		Document document = createXmlDocument();
		Element documentRoot = createDocumentRoot(document);
		
		// Append source info
		appendAuthorAffiliation(analysis, documentRoot);
		appendSummary(analysis, documentRoot);
		appendAuthorTerms(analysis, documentRoot);
		
		// Append data elements
		appendCdataNode(documentRoot, ELEMENT_SAMPLE_LOG_OUTPUT, analysis.getSampleConsoleLogOutput());
		appendCdataNode(documentRoot, ELEMENT_REGEXP, analysis.getRegExpPattern());
		appendCdataNode(documentRoot, ELEMENT_PROBLEM_HTML, analysis.getProblemDetailHtml());
		appendCdataNode(documentRoot, ELEMENT_SOLUTION_HTML, analysis.getSolutionDetailHtml());
		appendCdataNode(documentRoot, ELEMENT_ADDITIONAL_RESOURCES_HTML, analysis.getAdditionalResourcesDetailHtml());
		
		return getXmlStringFromDocument(document);
	}
	
	/**
	 * Returns the text of the first CDATA child only and ignores plain text, so
	 * <RegExpPattern>abc</RegExpPattern> gives "" while
	 * <RegExpPattern><![CDATA[abc]]></RegExpPattern> gives "abc".
	 */
	private String getCdataSectionContent(Element element) {
		NodeList nodeList = element.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			if (nodeList.item(i) instanceof CDATASection) {
				return nodeList.item(i).getTextContent();
			}
		}
		return "";
	}
	
	/**
	 * Searches all descendants of root in document order and returns the first match, or null when
	 * there is none, because NodeList.item returns null past its end.
	 */
	private Element getElementByTagName(Element root, String tagName) {
		NodeList elementsByTagName = root.getElementsByTagName(tagName);
		Node node = elementsByTagName.item(0);
		return (Element) node;
	}
	
	private Document getXmlDocFromFile(File file) throws CoreException {
		DocumentBuilder documentBuilder = createDocumentBuilder();
		Document doc = null;
		try {
			doc = documentBuilder.parse(file);
		} catch (SAXException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.velrerix.sts.internal.runtimeerroranalysis.outputlisteners", "Could not read XML document from file", e));
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.velrerix.sts.internal.runtimeerroranalysis.outputlisteners", "Could not read XML document from file", e));
		}
		
		return doc;
	}
	
	private Document getXmlDocFromString(String xmlString) throws CoreException {
		DocumentBuilder documentBuilder = createDocumentBuilder();
		Document doc = null;
		try {
			doc = documentBuilder.parse(new InputSource(new StringReader(xmlString)));
		} catch (SAXException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.velrerix.sts.internal.runtimeerroranalysis.outputlisteners", "Could not read XML document from file", e));
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.velrerix.sts.internal.runtimeerroranalysis.outputlisteners", "Could not read XML document from file", e));
		}
		
		return doc;
	}
	
	/**
	 * No output properties are set, so the result carries an XML declaration and no added
	 * indentation.
	 */
	private String getXmlStringFromDocument(Document document) throws CoreException {
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		Transformer transformer = null;
		try {
			transformer = transformerFactory.newTransformer();
		} catch (TransformerConfigurationException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.velrerix.sts.internal.runtimeerroranalysis.outputlisteners", "Could not create XML transformer", e));
		}
		Source input = new DOMSource(document);
		StringWriter stringOutputWriter = new StringWriter();
		Result output = new StreamResult(stringOutputWriter);
		try {
			transformer.transform(input, output);
		} catch (TransformerException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.velrerix.sts.internal.runtimeerroranalysis.outputlisteners", "Could not transform XML document", e));
		}
		return stringOutputWriter.toString();
	}

	private RuntimeErrorAnalysis readAnalysisFromXmlDocument(Document xmlDoc) {
		
		RuntimeErrorAnalysis analysis = new RuntimeErrorAnalysis();
		
		// Read summary
		Element element = getElementByTagName(xmlDoc.getDocumentElement(), ELEMENT_SUMMARY);
		// Summary is read without a null check, so every file needs a Summary element, which may
		// be empty. The four CDATA elements read below must be present as well.
		analysis.setSolutionSummary(element.getTextContent());
		
		// Read author affiliation
		element = getElementByTagName(xmlDoc.getDocumentElement(), ELEMENT_AUTHOR_AFFILIATION);
		// Author affiliation, the terms flag and the sample output are optional; when one is
		// absent the analysis keeps the value it had after construction.
		if (element != null)
			analysis.setAuthorAffiliation(element.getTextContent());
		
		// Read "Terms Accepted" flag
		element = getElementByTagName(xmlDoc.getDocumentElement(), ELEMENT_TERMS_ACCEPTED);
		// Parses the text of the element's first child node, so the element needs text content
		// whenever it is present.
		if (element != null)
			analysis.setAuthorTermsAccepted(Boolean.parseBoolean(element.getFirstChild().getTextContent()));
		
		// Read sample log output
		element = getElementByTagName(xmlDoc.getDocumentElement(), ELEMENT_SAMPLE_LOG_OUTPUT);
		if (element != null)
			analysis.setSampleConsoleLogOutput(getCdataSectionContent(element));
		
		// Read regexp
		element = getElementByTagName(xmlDoc.getDocumentElement(), ELEMENT_REGEXP);
		// The search engine compiles this string as a regex, so an empty pattern read from a
		// missing CDATA section matches at the start of any log output.
		analysis.setRegExpPattern(getCdataSectionContent(element));

		// Read problem-related html
		element = getElementByTagName(xmlDoc.getDocumentElement(), ELEMENT_PROBLEM_HTML);
		analysis.setProblemDetailHtml(getCdataSectionContent(element));
		
		// Read solution-related html
		element = getElementByTagName(xmlDoc.getDocumentElement(), ELEMENT_SOLUTION_HTML);
		analysis.setSolutionDetailHtml(getCdataSectionContent(element));
		
		// Read additional-resources-related html
		element = getElementByTagName(xmlDoc.getDocumentElement(), ELEMENT_ADDITIONAL_RESOURCES_HTML);
		analysis.setAdditionalResourcesDetailHtml(getCdataSectionContent(element));

		return analysis;
	}

	
	/**
	 * Returns a list of analyses read from all of the XML files in the specified directory.
	 * Files that cannot be read are logged and skipped.
	 */
	public List<RuntimeErrorAnalysis> readRuntimeErrorAnalysesFromDirectory(String directoryPath) throws CoreException {
		List<RuntimeErrorAnalysis> analyses = new ArrayList<RuntimeErrorAnalysis>();
		
		File analysisDirectory = new File(directoryPath);
		File[] analysisFiles = analysisDirectory.listFiles();
		// listFiles returns null when the path is not a directory or cannot be listed, which
		// yields an empty list instead of an error.
		if (analysisFiles == null) {
			return analyses;
		}
		// Results follow the order listFiles returns, which it does not guarantee; only names
		// ending in lowercase ".xml" are read.
		for (File currFile : analysisFiles) {
			if (currFile.getName().endsWith(".xml")) {
				try {
					Document xmlDoc = getXmlDocFromFile(currFile);
					RuntimeErrorAnalysis analysis = readAnalysisFromXmlDocument(xmlDoc);

					analyses.add(analysis);
				} catch (CoreException e) {
					RuntimeErrorAnalysisPlugin.log(new Status(IStatus.ERROR, "com.velrerix.sts.internal.runtimeerroranalysis.outputlisteners", "Could not read error analysis file: " + currFile, e), false);
				}
			}
		}
		
		return analyses;
	}
	
}
