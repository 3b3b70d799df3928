/*
 * Runs the XPath extractor created by XPathCDataExtractorGui against a prepared previous result.
 * One case checks that the query reaches markup wrapped in a CDATA section, the other that
 * ISO-8859-1 text is decoded correctly.
 */
package br.gov.tordetra.jmeter.extractor;

import static org.junit.Assert.assertEquals;

import br.gov.tordetra.jmeter.JMeterTestSupport;

import org.apache.jmeter.extractor.XPathExtractor;
import org.apache.jmeter.samplers.SampleResult;
import org.apache.jmeter.threads.JMeterContext;
import org.apache.jmeter.threads.JMeterContextService;
import org.apache.jmeter.threads.JMeterVariables;
import org.junit.Test;

public class XPathCDataExtractorTest {

	/**
	 * process reads the previous result from the thread context and stores the match in the
	 * context variables, so both are set before the extractor runs.
	 */
	private static String extract(SampleResult previous) {
		JMeterTestSupport.initJMeter();
		JMeterContext context = JMeterContextService.getContext();
		JMeterVariables vars = new JMeterVariables();
		context.setVariables(vars);
		context.setPreviousResult(previous);

		XPathExtractor extractor = (XPathExtractor) new XPathCDataExtractorGui().createTestElement();
		extractor.setRefName("valor");
		extractor.setXPathQuery("//b");
		extractor.process();
		return vars.get("valor");
	}

	@Test
	public void extractsInsideCData() {
		SampleResult previous = new SampleResult();
		previous.setResponseData("<r><![CDATA[<a><b>42</b></a>]]></r>".getBytes());
		assertEquals("42", extract(previous));
	}

	@Test
	public void keepsTheResponseEncoding() throws Exception {
		// sem encoding informado a resposta é ISO-8859-1, o padrão do JMeter, e não o da plataforma
		SampleResult previous = new SampleResult();
		previous.setResponseData("<r><![CDATA[<b>ação</b>]]></r>".getBytes("ISO-8859-1"));
		assertEquals("ação", extract(previous));
		// The stored response is also rewritten with the CDATA section unwrapped and the accents
		// intact.
		assertEquals("<r><b>ação</b></r>", previous.getResponseDataAsString());
	}
}
