/*
 * Serves a fixed table of thirty Token entries, chosen by a numeric index. The first call to get
 * creates the list and has populaTabela fill it, with one incluiToken call per entry, so the order
 * of those calls fixes each entry's index. All three methods are static and synchronized on the
 * class, so the one-time build cannot run twice even when several threads call get at once. After
 * the build, get hands out the same Token objects on every call, and since Token has public
 * setters, a change made by one caller is seen by later callers.
 */
package br.gov.tordetra.jmeter.sample.mIRPF;

import java.util.ArrayList;

public class TabelaToken
{

    /**
     * Null until the first get call; from then on it holds the thirty entries and is never
     * replaced or cleared.
     */
    private static ArrayList<Token> tabelaToken;

    /**
     * Private so the class is only used through its static get method.
     */
    private TabelaToken()
    {
    }

    /**
     * Appends the entries in day order, so position 0 holds the entry whose dia is "1" and
     * position 29 the one whose dia is "30". The entries share the same versaoAPP, ano, mes, hora
     * and grupoMinutos strings; only the four words and dia differ. A word may repeat across
     * entries, as "forro" does.
     */
    private static synchronized void populaTabela(ArrayList<Token> tabelaToken)
    {
        incluiToken(tabelaToken, "acre", "barro", "abacate", "hospedar", "1.0.0", "2013", "4", "1", "0-23", "1-288");
        incluiToken(tabelaToken, "alagoas", "forro", "abacaxi", "hospedaria", "1.0.0", "2013", "4", "2", "0-23", "1-288");
        incluiToken(tabelaToken, "amapa", "churros", "acai", "honra", "1.0.0", "2013", "4", "3", "0-23", "1-288");
        incluiToken(tabelaToken, "amazonas", "guitarra", "acerola", "hospede", "1.0.0", "2013", "4", "4", "0-23", "1-288");
        incluiToken(tabelaToken, "bahia", "borra", "ameixa", "hospedeira", "1.0.0", "2013", "4", "5", "0-23", "1-288");
        incluiToken(tabelaToken, "carajas", "burro", "caju", "hospicio", "1.0.0", "2013", "4", "6", "0-23", "1-288");
        incluiToken(tabelaToken, "ceara", "pirralho", "grapefruit", "hospital", "1.0.0", "2013", "4", "7", "0-23", "1-288");
        incluiToken(tabelaToken, "distrito federal", "sarro", "groselha", "hospitaleiro", "1.0.0", "2013", "4", "8", "0-23", "1-288");
        incluiToken(tabelaToken, "espirito santo", "ferrolho", "guarana", "hospitalidade", "1.0.0", "2013", "4", "9", "0-23", "1-288");
        incluiToken(tabelaToken, "goias", "zorra", "inga", "hospitalizar", "1.0.0", "2013", "4", "10", "0-23", "1-288");
        incluiToken(tabelaToken, "guanabara", "arrancar", "jabuticaba", "hostia", "1.0.0", "2013", "4", "11", "0-23", "1-288");
        incluiToken(tabelaToken, "maranhao", "arraigado", "jaca", "hostil", "1.0.0", "2013", "4", "12", "0-23", "1-288");
        incluiToken(tabelaToken, "mato grosso", "forro", "jurubeba", "hostilidade", "1.0.0", "2013", "4", "13", "0-23", "1-288");
        incluiToken(tabelaToken, "mato grosso do sul", "terremoto", "limao", "hostilizar", "1.0.0", "2013", "4", "14", "0-23", "1-288");
        incluiToken(tabelaToken, "minas gerais", "terreno", "maca", "humanidade", "1.0.0", "2013", "4", "15", "0-23", "1-288");
        incluiToken(tabelaToken, "para", "birra", "macadamia", "humanismo", "1.0.0", "2013", "4", "16", "0-23", "1-288");
        incluiToken(tabelaToken, "paraiba", "horrivel", "manga", "humanista", "1.0.0", "2013", "4", "17", "0-23", "1-288");
        incluiToken(tabelaToken, "parana", "serralheiro", "maracuja", "humanitario", "1.0.0", "2013", "4", "18", "0-23", "1-288");
        incluiToken(tabelaToken, "pernambuco", "terrivel", "melao", "humano", "1.0.0", "2013", "4", "19", "0-23", "1-288");
        incluiToken(tabelaToken, "piaui", "marrom", "nectarina", "humidade", "1.0.0", "2013", "4", "20", "0-23", "1-288");
        incluiToken(tabelaToken, "rio de janeiro", "morrer", "nespera", "humido", "1.0.0", "2013", "4", "21", "0-23", "1-288");
        incluiToken(tabelaToken, "rio grande do norte", "guerreiro", "pequi", "humildade", "1.0.0", "2013", "4", "22", "0-23", "1-288");
        incluiToken(tabelaToken, "rio grande do sul", "garra", "pessego", "humilde", "1.0.0", "2013", "4", "23", "0-23", "1-288");
        incluiToken(tabelaToken, "rondonia", "marrocos", "pinha", "humilhacao", "1.0.0", "2013", "4", "24", "0-23", "1-288");
        incluiToken(tabelaToken, "roraima", "amarrar", "pitanga", "humilhante", "1.0.0", "2013", "4", "25", "0-23", "1-288");
        incluiToken(tabelaToken, "santa catarina", "arranhar", "roma", "humilhar", "1.0.0", "2013", "4", "26", "0-23", "1-288");
        incluiToken(tabelaToken, "sao paulo", "carretel", "tucuma", "humor", "1.0.0", "2013", "4", "27", "0-23", "1-288");
        incluiToken(tabelaToken, "sergipe", "varrer", "umari", "humorismo", "1.0.0", "2013", "4", "28", "0-23", "1-288");
        incluiToken(tabelaToken, "tapajos", "borrar", "umbu", "humorista", "1.0.0", "2013", "4", "29", "0-23", "1-288");
        incluiToken(tabelaToken, "tocantins", "derramar", "xixa", "humoristico", "1.0.0", "2013", "4", "30", "0-23", "1-288");
    }

    /**
     * Copies the ten strings unchanged into a new Token and appends it to the end of the given
     * list; it does not check for duplicates or empty values.
     */
    private static synchronized void incluiToken(ArrayList<Token> tabelaToken, String palavra1, String palavra2, String palavra3, String palavra4, String versaoAPP, String ano, String mes, String dia, String hora, String grupoMinutos)
    {
        Token token = new Token();
        token.setPalavra1(palavra1);
        token.setPalavra2(palavra2);
        token.setPalavra3(palavra3);
        token.setPalavra4(palavra4);
        token.setVersaoAPP(versaoAPP);
        token.setAno(ano);
        token.setMes(mes);
        token.setDia(dia);
        token.setHora(hora);
        token.setGrupoMinutos(grupoMinutos);
        tabelaToken.add(token);

    }

    /**
     * Returns the entry at list position diaCorrente, not the one whose dia field equals it:
     * get(0) gives dia "1" and get(1) gives dia "2".
     */
    public static synchronized Token get(int diaCorrente)
    {
        if (tabelaToken == null)
        {
            tabelaToken = new ArrayList<Token>();
            populaTabela(tabelaToken);
        }
        // Any index of 30 or more falls back to position 1, so get(30) returns the entry with dia
        // "2". A negative index is not caught here and makes ArrayList.get throw
        // IndexOutOfBoundsException.
        if (diaCorrente >= tabelaToken.size())
        {
            diaCorrente = 1;
        }
        return tabelaToken.get(diaCorrente);
    }
}
