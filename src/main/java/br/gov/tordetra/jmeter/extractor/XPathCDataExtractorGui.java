/*
 * GUI for the CDATA-stripping extractor that reuses all of XPathExtractorGui's fields;
 * createTestElement builds an XPathCDataExtractor and fills it from those fields through
 * modifyTestElement.
 */
package br.gov.tordetra.jmeter.extractor;

import br.gov.tordetra.jmeter.JMeterPluginsUtils;

import org.apache.jmeter.extractor.gui.XPathExtractorGui;
import org.apache.jmeter.testelement.TestElement;

public class XPathCDataExtractorGui extends XPathExtractorGui {

	private static final long serialVersionUID = 1L;

	@Override
	public String getStaticLabel() {
		return JMeterPluginsUtils.prefixLabel("XPath CData");
	}

	@Override
	public String getLabelResource() {
		// The canonical class name is the label resource key.
		return this.getClass().getCanonicalName();
	}

	@Override
	public TestElement createTestElement() {
		XPathCDataExtractor extractor = new XPathCDataExtractor();
		modifyTestElement(extractor);
		return extractor;
	}

}
