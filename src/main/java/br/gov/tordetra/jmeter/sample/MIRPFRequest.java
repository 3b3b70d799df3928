/*
 * Times one fetch of a declaration page through AutenticadorToken per JMeter sample. runTest
 * builds an AutenticadorToken from the configured URL and header, asks it for a URL and passes
 * that URL back to abreDeclaracao. The URL is stored as sampler data and the returned text as the
 * response. Any Throwable becomes a failed sample with code 500; either way, the finally block
 * ends the timer and copies the elapsed time into latency.
 */
package br.gov.tordetra.jmeter.sample;

import br.gov.tordetra.jmeter.sample.mIRPF.AutenticadorToken;

import org.apache.jmeter.config.Arguments;
import org.apache.jmeter.protocol.java.sampler.AbstractJavaSamplerClient;
import org.apache.jmeter.protocol.java.sampler.JavaSamplerContext;
import org.apache.jmeter.samplers.SampleResult;
import org.apache.log4j.Logger;

public class MIRPFRequest extends AbstractJavaSamplerClient {
    /**
     * The parameter keys are label texts, spaces and colon included, and getDefaultParameters and
     * runTest must use the same strings.
     */
    private static final String PARAM_URL = "Url de acesso:";
    private static final String PARAM_HEADER = "Header para dispositivo movel:";
    private static Logger log = Logger.getLogger(MIRPFRequest.class);

    public SampleResult runTest(JavaSamplerContext context) {
        String url = context.getParameter(PARAM_URL);
        String header = context.getParameter(PARAM_HEADER);
        
        SampleResult sampleResult = new SampleResult();
        
        try {
            sampleResult.sampleStart();
            AutenticadorToken at = new AutenticadorToken(url, header);
            String urlMIRPF = at.getURL();
            String resultMIRPF =  at.abreDeclaracao(urlMIRPF);
            sampleResult.setDataType(SampleResult.TEXT);
            sampleResult.setSuccessful(true);
            sampleResult.setResponseCodeOK();
            sampleResult.setResponseMessage("Ok");
            sampleResult.setSamplerData(urlMIRPF);
            sampleResult.setResponseData(resultMIRPF.getBytes());
        } catch (Throwable e) {	
            setError(sampleResult, e);
            // The return inside catch still runs the finally first, so a failed sample also gets
            // its end time and latency.
            return sampleResult;
        } finally {
            sampleResult.sampleEnd();	
            // A latência é o tempo da amostra, lido depois do sampleEnd.
            sampleResult.setLatency(sampleResult.getTime());
        }
        return sampleResult;
    }

    public Arguments getDefaultParameters() {
        Arguments params = new Arguments();
        params.addArgument(PARAM_URL, "http://www.receita.fazenda.gov.br/Aplicacoes/ATRJO/DARFIRPF/index.asp");
        params.addArgument(PARAM_HEADER, "Safari iPhone");
        return params;
    }

    /**
     * The response data is the error's message, or the error itself when it has no message.
     */
    private void setError(SampleResult sampleResult, Throwable error) {
        // The sampler data becomes the error's message, replacing anything set before the failure.
        sampleResult.setSuccessful(false);
        sampleResult.setResponseCode("500");	
        sampleResult.setSamplerData(error.getMessage());
        sampleResult.setResponseData((error.getMessage() != null ? error.getMessage() : error.toString()).getBytes());
    }

    /**
     * Runs the same two AutenticadorToken calls outside JMeter and logs both results at debug
     * level.
     */
    public static void main(String[] args) {
        AutenticadorToken at = new AutenticadorToken("http://www.receita.fazenda.gov.br/Aplicacoes/ATRJO/DARFIRPF/index.asp", "Safari iPhone");
        String url = at.getURL();
        log.debug(url);
        String resultMIRPF =  at.abreDeclaracao(url);
        log.debug(resultMIRPF);
    }


}
