package br.gov.tordetra.jmeter.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.apache.jmeter.config.Arguments;
import org.apache.jmeter.protocol.java.sampler.JavaSamplerContext;
import org.apache.jmeter.samplers.SampleResult;
import org.junit.Test;

public class MQIBMRequestTest {

	@Test
	public void refusedConnectionFailsWithMQCodes() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();

		MQIBMRequest sampler = new MQIBMRequest();
		Arguments args = sampler.getDefaultParameters();
		args.removeArgument("HOST_NAME");
		args.addArgument("HOST_NAME", "localhost");
		args.removeArgument("PORT");
		args.addArgument("PORT", String.valueOf(port));
		SampleResult result = sampler.runTest(new JavaSamplerContext(args));

		assertFalse(result.isSuccessful());
		assertEquals("500", result.getResponseCode());
		String response = result.getResponseDataAsString();
		assertTrue(response, response.matches("An MQSeries error occurred : Completion code 2 Reason code 2[0-9]{3}"));
		assertTrue(result.getTime() > 0);
		assertEquals(result.getTime(), result.getLatency());
	}
}
