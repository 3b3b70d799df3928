package br.gov.tordetra.jmeter.sample.mIRPF;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;

import org.apache.log4j.Logger;

/**
 * Autentica o acesso do dispositivo movel com o token do dia e abre a declaracao.
 *
 * Derivacao do token: a linha do dia e TabelaToken.get(dia do mes - 1) (no dia 31 vale o
 * retorno padrao de TabelaToken.get). Com a hora corrente (0 a 23) e o grupo de cinco minutos
 * do dia, grupo = (hora * 60 + minuto) / 5 + 1 (1 a 288), o token e o SHA-256 em hexadecimal
 * minusculo dos bytes UTF-8 de
 * palavra1|palavra2|palavra3|palavra4|versaoAPP|hora|grupo
 * e vai na URL de acesso como o parametro token (url?token=... ou url&token=...).
 */
public class AutenticadorToken
{

    private static Logger log = Logger.getLogger(AutenticadorToken.class);

    private String url;
    private String header;

    public AutenticadorToken(String url, String header)
    {
        this.url = url;
        this.header = header;
    }

    /**
     * URL de acesso com o token do momento corrente.
     */
    public String getURL()
    {
        // The hour and minute come from the JVM's default time zone.
        return getURL(Calendar.getInstance());
    }

    /**
     * The moment is passed in, so the same Calendar always yields the same URL.
     */
    String getURL(Calendar agora)
    {
        // Day 1 reads row 0, and day 31 asks for index 30.
        Token token = TabelaToken.get(agora.get(Calendar.DAY_OF_MONTH) - 1);
        int hora = agora.get(Calendar.HOUR_OF_DAY);
        // Uses integer division: 14:37 gives (840 + 37) / 5 + 1 = 176. 00:00 gives 1 and 23:59
        // gives 288.
        int grupoMinutos = (hora * 60 + agora.get(Calendar.MINUTE)) / 5 + 1;
        // Changing the field order or the separators changes the hash.
        String campos = token.getPalavra1() + "|" + token.getPalavra2() + "|" + token.getPalavra3() + "|"
                + token.getPalavra4() + "|" + token.getVersaoAPP() + "|" + hora + "|" + grupoMinutos;
        // Uses & when the url already has a query, e.g. a?x=1 becomes a?x=1&token=...
        String urlToken = url + (url.indexOf('?') < 0 ? "?" : "&") + "token=" + sha256(campos);
        log.debug("URL autenticada: " + urlToken);
        return urlToken;
    }

    /**
     * Faz o GET da URL com o header como User-Agent do dispositivo e devolve o corpo da resposta.
     * Conexao recusada ou resposta diferente de 200 lancam IllegalStateException.
     */
    public String abreDeclaracao(String url)
    {
        try
        {
            HttpURLConnection conexao = (HttpURLConnection) new URL(url).openConnection();
            // The header value is sent as the device's User-Agent.
            conexao.setRequestProperty("User-Agent", header);
            // This call sends the request; any non-200 code fails before the body is read.
            int codigo = conexao.getResponseCode();
            if (codigo != HttpURLConnection.HTTP_OK)
            {
                throw new IllegalStateException("Declaracao nao aberta: resposta HTTP " + codigo + " "
                        + conexao.getResponseMessage() + " de " + url);
            }
            try (InputStream entrada = conexao.getInputStream())
            {
                ByteArrayOutputStream corpo = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int lidos;
                while ((lidos = entrada.read(buffer)) != -1)
                {
                    corpo.write(buffer, 0, lidos);
                }
                // The body is always decoded as UTF-8, whatever the response declares.
                return new String(corpo.toByteArray(), StandardCharsets.UTF_8);
            }
        }
        catch (IOException e)
        {
            log.error("Falha ao abrir a declaracao em " + url, e);
            // The IOException is logged, then rethrown unchecked with the original as the cause.
            throw new IllegalStateException("Falha ao abrir a declaracao em " + url + ": " + e, e);
        }
    }

    private static String sha256(String texto)
    {
        try
        {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(texto.getBytes(StandardCharsets.UTF_8));
            StringBuilder hexa = new StringBuilder();
            for (byte b : hash)
            {
                // %02x keeps leading zeros and treats a negative byte as unsigned, so the result
                // is always 64 hex characters.
                hexa.append(String.format("%02x", b));
            }
            return hexa.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            // Every Java platform must provide SHA-256, so this is not expected to happen.
            throw new IllegalStateException("SHA-256 indisponivel", e);
        }
    }
}
