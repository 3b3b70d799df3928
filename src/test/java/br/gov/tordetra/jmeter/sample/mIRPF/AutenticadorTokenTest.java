/*
 * Checks the token URL that AutenticadorToken builds, appending &token= to a base URL that already
 * has a query. The group in the hashed text follows hora * 12 + minuto / 5 + 1: 0:00 gives 1,
 * 12:04 gives 144 + 0 + 1 = 145, and 23:59 gives 276 + 11 + 1 = 288.
 */
package br.gov.tordetra.jmeter.sample.mIRPF;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class AutenticadorTokenTest
{

    private static String url(int dia, int hora, int minuto)
    {
        // Only the day, hour and minute vary; the year and month are fixed for all three cases.
        return new AutenticadorToken("http://localhost/d?a=1", "x").getURL(new GregorianCalendar(2013, Calendar.MARCH, dia, hora, minuto));
    }

    /**
     * Linha do dia = TabelaToken.get(dia - 1); no dia 31 get cai na linha de indice 1 (alagoas).
     * Tokens esperados: sha256sum de palavras|versaoAPP|hora|grupo.
     */
    @Test
    public void tokenUsaLinhaDoDiaHoraEGrupoDeCincoMinutos()
    {
        // acre|barro|abacate|hospedar|1.0.0|0|1
        assertEquals("http://localhost/d?a=1&token=fdc91790a7af675ad81522bac6bb760ae2ae80d6d02eae4f6c3fc7cdd96127c0", url(1, 0, 0));
        // tocantins|derramar|xixa|humoristico|1.0.0|12|145
        assertEquals("http://localhost/d?a=1&token=35f492db047d059f0176b36c0c3e92eee7b217f5b953822127deed64d7428941", url(30, 12, 4));
        // alagoas|forro|abacaxi|hospedaria|1.0.0|23|288
        assertEquals("http://localhost/d?a=1&token=59fd7e3e8b97a36a8612550261a8ebf175b31bcb5998ce2bf633ef09150be72c", url(31, 23, 59));
    }
}
