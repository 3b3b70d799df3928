/*
 * Removes CDATA markers from the response data of the samples chosen by the element's scope
 * setting, then runs the inherited XPath extraction, so text inside CDATA sections is parsed as
 * ordinary XML.
 */
package br.gov.tordetra.jmeter.extractor;

import java.util.List;

import org.apache.jmeter.extractor.XPathExtractor;
import org.apache.jmeter.samplers.SampleResult;
import org.apache.jmeter.threads.JMeterContext;

public class XPathCDataExtractor extends XPathExtractor {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Processa a extração usando uma CDATA
	 */
	@Override
	public void process() {
        JMeterContext context = getThreadContext();
        SampleResult previousResult = context.getPreviousResult();
        // With no previous result, nothing runs, not even the inherited extraction.
        if (previousResult == null) {
            return;
        }
        
        List<SampleResult> samples = getSampleList(previousResult);
        
        // Response data is rewritten in place, so later elements reading the same sample also see
        // the stripped text.
        for (SampleResult res : samples) {
        	//limpa CDATA
            res.setResponseData(res.getResponseDataAsString().replace("<![CDATA[", "").replace("]]>", ""), res.getDataEncodingWithDefault());
        } 

		super.process();
	}
}
