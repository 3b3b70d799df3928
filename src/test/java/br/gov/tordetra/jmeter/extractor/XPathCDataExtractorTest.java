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

	@Test
	public void extractsInsideCData() {
		JMeterTestSupport.initJMeter();
		JMeterContext context = JMeterContextService.getContext();
		JMeterVariables vars = new JMeterVariables();
		context.setVariables(vars);
		SampleResult previous = new SampleResult();
		previous.setResponseData("<r><![CDATA[<a><b>42</b></a>]]></r>".getBytes());
		context.setPreviousResult(previous);

		XPathExtractor extractor = (XPathExtractor) new XPathCDataExtractorGui().createTestElement();
		extractor.setRefName("valor");
		extractor.setXPathQuery("//b");
		extractor.process();

		assertEquals("42", vars.get("valor"));
	}
}
