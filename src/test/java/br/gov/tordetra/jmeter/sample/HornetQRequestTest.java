/*
 * Runs HornetQRequest samplers against the broker and activation service that
 * ServicoAtivacaoHornetQ starts once per class on a free port. Each test builds its sampler
 * context through contexto and sends on its own queue. The tests cover two threads sharing a
 * queue, ending the sample at the reply, an invalid message, a timeout followed by a normal
 * sample, a failure before sending, and an unreadable reply that stops the queue's receiver. Every
 * test calls teardownTest after its samples, so the Manager releases that queue's state.
 */
package br.gov.tordetra.jmeter.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.gov.tordetra.jmeter.sample.hornetq.Manager;
import br.gov.tordetra.jmeter.sample.hornetq.ReceiverThread;
import br.gov.tordetra.jmeter.stubs.ServicoAtivacaoHornetQ;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.jms.Connection;
import javax.jms.Session;

import org.apache.jmeter.config.Arguments;
import org.apache.jmeter.protocol.java.sampler.JavaSamplerContext;
import org.apache.jmeter.samplers.SampleResult;
import org.hornetq.api.core.TransportConfiguration;
import org.hornetq.api.jms.HornetQJMSClient;
import org.hornetq.core.remoting.impl.netty.NettyConnectorFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * O HornetQRequest contra um HornetQ real em processo e o stand-in do serviço de ativação. O Manager guarda
 * estado por fila e o teardownTest da última thread fecha a conexão da fila: cada teste usa a sua fila.
 */
public class HornetQRequestTest {

	/**
	 * Free port chosen in iniciarServico and shared by the broker and every sampler context.
	 */
	private static String porta;
	private static ServicoAtivacaoHornetQ servico;

	@BeforeClass
	public static void iniciarServico() throws Exception {
		// Port 0 lets the system pick a free port; the socket is closed at once so the broker can
		// bind that port.
		ServerSocket socket = new ServerSocket(0);
		porta = String.valueOf(socket.getLocalPort());
		socket.close();
		// The service creates the input and output queues only for the names listed here, so a
		// test can send only on one of these queues.
		servico = ServicoAtivacaoHornetQ.iniciar("localhost", porta, "E2E", "SEMESPERA", "INVALIDA", "TIMEOUT", "ERRO", "VENENO");
	}

	@AfterClass
	public static void pararServico() throws Exception {
		servico.parar();
	}

	/**
	 * Starts from the sampler's default parameters, applies the fixed connection values, then the
	 * caller's pairs. Each pair is removed and then added, so a later pair replaces an earlier
	 * one: "TIMEOUT", "-1" overrides "10000". nomesEValores must hold name/value pairs, since an
	 * odd length makes lista[i + 1] throw. A null value is added as it is.
	 */
	private static JavaSamplerContext contexto(String fila, String transacao, String... nomesEValores) {
		Arguments args = new HornetQRequest().getDefaultParameters();
		String[] valores = { "HOST_NAME", "localhost", "PORT", porta, "QUEUE_NAME", fila, "TRANSACTIONID", transacao,
				"THREADNAME", "1", "UF", "SP", "TIMEOUT", "10000" };
		for (String[] lista : new String[][] { valores, nomesEValores }) {
			for (int i = 0; i < lista.length; i += 2) {
				args.removeArgument(lista[i]);
				args.addArgument(lista[i], lista[i + 1]);
			}
		}
		return new JavaSamplerContext(args);
	}

	/**
	 * A waiting sample succeeds with the responder-solicitacao-ativacao as its own data and
	 * exactly one "reply" sub-result, both correlated to the transaction. The response text is the
	 * assertion message, so a failure shows the payload.
	 */
	private static void assertResposta(String transacao, SampleResult resultado) {
		String resposta = resultado.getResponseDataAsString();
		assertTrue(resposta, resultado.isSuccessful());
		assertTrue(resposta, resposta.contains("<servico-id>RESPONDER_SOLICITACAO_ATIVACAO</servico-id>"));
		assertTrue(resposta, resposta.contains("<correlacao-id-origem>" + transacao + "</correlacao-id-origem>"));
		assertEquals(1, resultado.getSubResults().length);
		SampleResult reply = resultado.getSubResults()[0];
		assertEquals("reply", reply.getSampleLabel());
		assertTrue(reply.getResponseDataAsString().contains("<codigo>000</codigo>"));
		assertTrue(reply.getResponseDataAsString().contains("<correlacao-id-origem>" + transacao + "<"));
	}

	/**
	 * Each thread runs its own sampler, with THREADNAME 1 or 2, through three transactions on one
	 * queue. The keys run E2E-0-0 to E2E-1-2, six distinct names, so a size of 6 shows that no
	 * result was lost. Checking each result against its own key shows that no response reached the
	 * other thread.
	 */
	@Test
	public void duasThreadsRecebemCadaUmaARespostaDaSuaTransacao() throws Exception {
		// Both threads write to the map at once.
		final Map<String, SampleResult> resultados = new ConcurrentHashMap<String, SampleResult>();
		final HornetQRequest[] samplers = { new HornetQRequest(), new HornetQRequest() };
		Thread[] threads = new Thread[2];
		for (int t = 0; t < 2; t++) {
			final int numero = t;
			threads[t] = new Thread(() -> {
				for (int i = 0; i < 3; i++) {
					String transacao = "E2E-" + numero + "-" + i;
					resultados.put(transacao, samplers[numero].runTest(
							contexto("E2E", transacao, "THREADNAME", String.valueOf(numero + 1))));
				}
			});
			threads[t].start();
		}
		for (Thread thread : threads) {
			thread.join();
		}
		assertEquals(6, resultados.size());
		for (Map.Entry<String, SampleResult> resultado : resultados.entrySet()) {
			assertResposta(resultado.getKey(), resultado.getValue());
		}

		// A saída da última thread fecha a conexão, e o receptor da fila termina.
		ReceiverThread receptor = Manager.getInstance().getReceiverThreadsList().get("E2E");
		// teardownTest receives a null context. After the first sampler's teardown the receiver
		// stays alive, because the other sampler still uses the queue; only the second one stops
		// it. The join is bounded to 5 seconds.
		samplers[0].teardownTest(null);
		assertTrue(receptor.isAlive());
		samplers[1].teardownTest(null);
		receptor.join(5000);
		assertFalse(receptor.isAlive());
		assertFalse(Manager.getInstance().getReceiverThreadsList().containsKey("E2E"));
	}

	@Test
	public void semEsperarARespostaOReplyTerminaOSample() {
		HornetQRequest sampler = new HornetQRequest();
		// With WAITRESPOSTA false the sample's own data is the reply, labelled "reply", with no
		// sub-results.
		SampleResult resultado = sampler.runTest(contexto("SEMESPERA", "SE-1", "WAITRESPOSTA", "false"));
		sampler.teardownTest(null);

		assertTrue(resultado.isSuccessful());
		assertEquals("reply", resultado.getSampleLabel());
		assertEquals(0, resultado.getSubResults().length);
		assertTrue(resultado.getResponseDataAsString().contains("<correlacao-id-origem>SE-1<"));
		// a resposta, que vem logo depois do reply, não chega mais ao sample
		assertTrue(resultado.getResponseDataAsString().contains("<servico-id>REPLY</servico-id>"));
	}

	@Test
	public void mensagemInvalidaFalhaPelaMensagemOriginalDoReply() {
		HornetQRequest sampler = new HornetQRequest();
		// GENERATEINVALIDMESSAGE makes the service answer code 999 with no correlation id. The
		// sample fails and carries that reply, in which the original text appears XML-escaped, as
		// the &lt;transacao-id&gt; check shows.
		SampleResult resultado = sampler.runTest(contexto("INVALIDA", "INV-1", "GENERATEINVALIDMESSAGE", "true"));
		sampler.teardownTest(null);

		String resposta = resultado.getResponseDataAsString();
		assertFalse(resposta, resultado.isSuccessful());
		assertTrue(resposta, resposta.contains("<codigo>999</codigo>"));
		assertFalse(resposta, resposta.contains("<correlacao-id-origem>"));
		assertTrue(resposta, resposta.contains("&lt;transacao-id&gt;INV-1&lt;/transacao-id&gt;"));
	}

	@Test
	public void depoisDeUmTimeoutOSamplerRecebeAProximaResposta() {
		HornetQRequest sampler = new HornetQRequest();
		// TIMEOUT negativo: a espera estoura na primeira volta, antes de qualquer resposta.
		SampleResult resultado = sampler.runTest(contexto("TIMEOUT", "TO-1", "TIMEOUT", "-1"));
		assertFalse(resultado.isSuccessful());
		// A timeout fails the sample with response code 408.
		assertEquals("408", resultado.getResponseCode());

		// sem esperar: o reply e a resposta atrasados de TO-1 não chegam ao sample seguinte
		resultado = sampler.runTest(contexto("TIMEOUT", "TO-2"));
		sampler.teardownTest(null);
		// TO-2 must get its own correlated response, so the late messages of TO-1 were not taken
		// for it.
		assertResposta("TO-2", resultado);
	}

	@Test
	public void erroAntesDoEnvioTerminaOSampleComCodigo500() {
		HornetQRequest sampler = new HornetQRequest();
		// sem TIV a mensagem não é gerada: um NullPointerException, sem mensagem como no Java 8
		SampleResult resultado = sampler.runTest(contexto("ERRO", "ERR-1", "TIV", null));
		assertFalse(resultado.isSuccessful());
		// A failure before sending gives code 500, and the data is the exception's toString. The
		// end time is still set.
		assertEquals("500", resultado.getResponseCode());
		assertEquals("java.lang.NullPointerException", resultado.getResponseDataAsString());
		assertTrue(resultado.getEndTime() > 0);
		sampler.teardownTest(null);
	}

	/**
	 * The first sample starts the queue's receiver. An unclosed XML sent straight to the output
	 * queue cannot be converted and ends that receiver. The second sample still succeeds, so the
	 * queue is served again after the receiver has died.
	 */
	@Test
	public void mensagemIlegivelNaFilaDeSaidaNaoDeixaAFilaSemReceptor() throws Exception {
		HornetQRequest sampler = new HornetQRequest();
		assertResposta("VE-1", sampler.runTest(contexto("VENENO", "VE-1")));
		ReceiverThread receptor = Manager.getInstance().getReceiverThreadsList().get("VENENO");

		// um reply que não se converte termina o receptor
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("host", "localhost");
		params.put("port", porta);
		// A separate JMS connection with the same Netty host and port parameters, used to write to
		// the output queue the sampler reads from.
		Connection conexao = HornetQJMSClient.createConnectionFactory(
				new TransportConfiguration(NettyConnectorFactory.class.getName(), params)).createConnection();
		Session sessao = conexao.createSession(false, Session.AUTO_ACKNOWLEDGE);
		sessao.createProducer(HornetQJMSClient.createQueue("VENENO_OutputQueue"))
				.send(sessao.createTextMessage("<reply><servico-id>REPLY</servico-id>"));
		conexao.close();
		receptor.join(5000);
		assertFalse(receptor.isAlive());

		assertResposta("VE-2", sampler.runTest(contexto("VENENO", "VE-2")));
		sampler.teardownTest(null);
	}
}
