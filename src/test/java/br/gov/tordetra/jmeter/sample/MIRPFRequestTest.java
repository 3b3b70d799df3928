/*
 * Runs MIRPFRequest against the ServicoMIRPF HTTP stub, which is started once on a port chosen by
 * the system. One test opens the declaration and checks the token and device the stub echoes back.
 * The other checks the failure messages for a refused connection, a 404 path and a missing URL.
 * executa changes only "Url de acesso:" in the default parameters and runs a new sampler each
 * time.
 */
package br.gov.tordetra.jmeter.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.gov.tordetra.jmeter.JMeterTestSupport;
import br.gov.tordetra.jmeter.stubs.ServicoMIRPF;

import java.net.ServerSocket;

import org.apache.jmeter.config.Arguments;
import org.apache.jmeter.protocol.java.sampler.JavaSamplerContext;
import org.apache.jmeter.samplers.SampleResult;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class MIRPFRequestTest {

    private static HttpServer servidor;

    @BeforeClass
    public static void inicia() throws Exception {
        JMeterTestSupport.initJMeter();
        servidor = ServicoMIRPF.inicia(0);
    }

    @AfterClass
    public static void para() {
        servidor.stop(0);
    }

    /**
     * The url may be null; it is passed on as the argument value, which the last test uses.
     */
    private static SampleResult executa(String url) {
        Arguments args = new MIRPFRequest().getDefaultParameters();
        args.removeArgument("Url de acesso:");
        args.addArgument("Url de acesso:", url);
        return new MIRPFRequest().runTest(new JavaSamplerContext(args));
    }

    private static String base(int porta) {
        return "http://localhost:" + porta + ServicoMIRPF.CAMINHO;
    }

    @Test
    public void abreDeclaracaoComTokenEDispositivo() {
        SampleResult resultado = executa(base(servidor.getAddress().getPort()));
        assertTrue(resultado.isSuccessful());
        assertEquals("200", resultado.getResponseCode());
        String urlToken = resultado.getSamplerData();
        // The sampler data is the URL actually requested: the base plus ?token= and 64 lowercase
        // hex characters. \Q...\E makes the dots and slashes of the base literal in the regex.
        assertTrue(urlToken, urlToken.matches("\\Q" + base(servidor.getAddress().getPort()) + "\\E\\?token=[0-9a-f]{64}"));
        String pagina = resultado.getResponseDataAsString();
        assertTrue(pagina, pagina.contains("Declaracao aberta"));
        // The token is taken after "token=", 6 characters. The stub echoes it followed by "<", so
        // the whole token must match, not just a prefix. The device line is the User-Agent the
        // sampler sent.
        assertTrue(pagina, pagina.contains("Token: " + urlToken.substring(urlToken.indexOf("token=") + 6) + "<"));
        assertTrue(pagina, pagina.contains("Dispositivo: Safari iPhone<"));
        assertEquals(resultado.getTime(), resultado.getLatency());
    }

    @Test
    public void conexaoRecusadaOuRespostaNao200FalhamComMensagem() throws Exception {
        // The port is released before use, so the connection is refused.
        ServerSocket livre = new ServerSocket(0);
        int porta = livre.getLocalPort();
        livre.close();
        SampleResult recusada = executa(base(porta));
        assertFalse(recusada.isSuccessful());
        assertEquals("500", recusada.getResponseCode());
        assertTrue(recusada.getResponseDataAsString(), recusada.getResponseDataAsString().startsWith("Falha ao abrir a declaracao em " + base(porta) + "?token="));
        assertTrue(recusada.getResponseDataAsString(), recusada.getResponseDataAsString().contains("ConnectException"));

        SampleResult semPagina = executa("http://localhost:" + servidor.getAddress().getPort() + "/outro");
        assertFalse(semPagina.isSuccessful());
        assertEquals("500", semPagina.getResponseCode());
        // The stub answers 404 for any path other than CAMINHO.
        assertTrue(semPagina.getResponseDataAsString(), semPagina.getResponseDataAsString().contains("resposta HTTP 404"));

        // sem a URL: um NullPointerException, que não traz mensagem como no Java 8 (argLine do surefire)
        SampleResult semUrl = executa(null);
        assertFalse(semUrl.isSuccessful());
        assertEquals("java.lang.NullPointerException", semUrl.getResponseDataAsString());
    }
}
