/*
 * Runs MQIBMRequest with only HOST_NAME and PORT set to localhost. Against a closed port the
 * sample must fail with code 500 and the MQ completion and reason codes. Against a plain socket
 * that accepts but speaks no MQ, the test checks that the sampler connects to its own host and
 * port. It also checks that the static MQEnvironment fields are neither used nor changed.
 */
package br.gov.tordetra.jmeter.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.net.Socket;

import com.ibm.mq.MQEnvironment;

import org.apache.jmeter.config.Arguments;
import org.apache.jmeter.protocol.java.sampler.JavaSamplerContext;
import org.apache.jmeter.samplers.SampleResult;
import org.junit.Test;

public class MQIBMRequestTest {

	private static SampleResult runOnLocalhost(int port) {
		MQIBMRequest sampler = new MQIBMRequest();
		Arguments args = sampler.getDefaultParameters();
		args.removeArgument("HOST_NAME");
		args.addArgument("HOST_NAME", "localhost");
		args.removeArgument("PORT");
		args.addArgument("PORT", String.valueOf(port));
		return sampler.runTest(new JavaSamplerContext(args));
	}

	@Test
	public void refusedConnectionFailsWithMQCodes() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();

		SampleResult result = runOnLocalhost(port);

		assertFalse(result.isSuccessful());
		assertEquals("500", result.getResponseCode());
		String response = result.getResponseDataAsString();
		// Completion code 2 with a four-digit reason code from 2000 to 2999.
		assertTrue(response, response.matches("An MQSeries error occurred : Completion code 2 Reason code 2[0-9]{3}"));
		assertTrue(result.getTime() > 0);
		// Time is positive and latency equals the elapsed time.
		assertEquals(result.getTime(), result.getLatency());
	}

	@Test
	public void connectsWithItsOwnSettingsAndLeavesMQEnvironmentAlone() throws Exception {
		final ServerSocket socket = new ServerSocket(0);
		// An array so that the server thread's lambda can record the accept.
		final boolean[] accepted = new boolean[1];
		Thread server = new Thread(() -> {
			try (Socket client = socket.accept()) {
				accepted[0] = true;
			} catch (Exception e) {
				// o teste falha pela asserção
			}
		});
		server.start();
		// o que outra thread do sampler teria posto nos campos estáticos
		MQEnvironment.hostname = "outra-thread";
		MQEnvironment.port = 1;

		SampleResult result = runOnLocalhost(socket.getLocalPort());
		server.join(5000);
		socket.close();

		assertFalse(result.isSuccessful());
		// The accept shows the connection went to the sampler's own port even though MQEnvironment
		// pointed elsewhere. The fields still hold the values set before the run.
		assertTrue(accepted[0]);
		assertEquals("outra-thread", MQEnvironment.hostname);
		assertEquals(1, MQEnvironment.port);
	}
}
