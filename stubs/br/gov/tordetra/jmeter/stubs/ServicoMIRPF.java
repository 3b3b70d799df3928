package br.gov.tordetra.jmeter.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in (substituto local) do servico da Receita que o mIRPF Request acessa: um servidor HTTP
 * em localhost que responde no caminho de acesso (CAMINHO) com uma pagina montada com o token
 * (parametro token) e o dispositivo (User-Agent) recebidos, e recusa com 401 o pedido sem token
 * ou sem header de dispositivo. Outros caminhos respondem 404. Nao confere o valor do token.
 * Uso: mvn -B -q compile exec:java -Dexec.mainClass=br.gov.tordetra.jmeter.stubs.ServicoMIRPF -Dexec.args="8089"
 */
public class ServicoMIRPF {

    public static final String CAMINHO = "/Aplicacoes/ATRJO/DARFIRPF/index.asp";

    /**
     * Inicia o servidor na porta dada (0 escolhe uma porta livre; ver getAddress().getPort()).
     */
    public static HttpServer inicia(int porta) throws IOException {
        HttpServer servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
        servidor.createContext("/", new HttpHandler() {
            public void handle(HttpExchange troca) throws IOException {
                responde(troca);
            }
        });
        servidor.start();
        return servidor;
    }

    private static void responde(HttpExchange troca) throws IOException {
        String token = parametro(troca.getRequestURI().getRawQuery(), "token");
        String dispositivo = troca.getRequestHeaders().getFirst("User-Agent");
        int codigo;
        String pagina;
        if (!CAMINHO.equals(troca.getRequestURI().getPath())) {
            codigo = 404;
            pagina = "<html><body><h1>404 - caminho desconhecido</h1></body></html>";
        } else if (token == null || token.isEmpty() || dispositivo == null || dispositivo.isEmpty()) {
            codigo = 401;
            pagina = "<html><body><h1>401 - token ou dispositivo ausente</h1></body></html>";
        } else {
            codigo = 200;
            pagina = "<html><head><title>mIRPF - Declaracao</title></head><body>"
                    + "<h1>Declaracao aberta</h1>"
                    + "<p>Token: " + token + "</p>"
                    + "<p>Dispositivo: " + dispositivo + "</p>"
                    + "</body></html>";
        }
        byte[] corpo = pagina.getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        troca.sendResponseHeaders(codigo, corpo.length);
        OutputStream saida = troca.getResponseBody();
        saida.write(corpo);
        saida.close();
    }

    private static String parametro(String query, String nome) throws UnsupportedEncodingException {
        if (query == null) {
            return null;
        }
        for (String par : query.split("&")) {
            int igual = par.indexOf('=');
            if (igual > 0 && par.substring(0, igual).equals(nome)) {
                return URLDecoder.decode(par.substring(igual + 1), "UTF-8");
            }
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        int porta = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer servidor = inicia(porta);
        System.out.println("ServicoMIRPF em http://localhost:" + servidor.getAddress().getPort() + CAMINHO);
    }
}
