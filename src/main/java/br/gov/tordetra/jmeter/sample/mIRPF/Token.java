/*
 * Holds the ten string fields of one table entry as a plain mutable bean, with a setter and getter
 * for each field and no checks, conversion or defaults. TabelaToken fills one instance per entry
 * through the setters and hands the same instance to every caller, so a value set afterwards is
 * seen by all later readers.
 */
package br.gov.tordetra.jmeter.sample.mIRPF;

public class Token
{

    /**
     * Every field starts as null and stays null until its setter is called; values are kept
     * exactly as given, including numbers and ranges held as text, such as "2013" or "0-23".
     */
    private String palavra1;
    private String palavra2;
    private String palavra3;
    private String palavra4;
    private String versaoAPP;
    private String ano;
    private String mes;
    private String dia;
    private String hora;
    private String grupoMinutos;

    public void setPalavra1(String vPalavra1)
    {
        palavra1 = vPalavra1;
    }

    public String getPalavra1()
    {
        return palavra1;
    }

    public void setPalavra2(String vPalavra2)
    {
        palavra2 = vPalavra2;
    }

    public String getPalavra2()
    {
        return palavra2;
    }

    public void setPalavra3(String vPalavra3)
    {
        palavra3 = vPalavra3;
    }

    public String getPalavra3()
    {
        return palavra3;
    }

    public void setPalavra4(String vPalavra4)
    {
        palavra4 = vPalavra4;
    }

    public String getPalavra4()
    {
        return palavra4;
    }

    public void setVersaoAPP(String vVersaoAPP)
    {
        versaoAPP = vVersaoAPP;
    }

    public String getVersaoAPP()
    {
        return versaoAPP;
    }

    public void setAno(String vAno)
    {
        ano = vAno;
    }

    public String getAno()
    {
        return ano;
    }

    public void setMes(String vMes)
    {
        mes = vMes;
    }

    public String getMes()
    {
        return mes;
    }

    public void setDia(String vDia)
    {
        dia = vDia;
    }

    public String getDia()
    {
        return dia;
    }

    public void setHora(String vHora)
    {
        hora = vHora;
    }

    public String getHora()
    {
        return hora;
    }

    public void setGrupoMinutos(String vGrupoMinutos)
    {
        grupoMinutos = vGrupoMinutos;
    }

    public String getGrupoMinutos()
    {
        return grupoMinutos;
    }
}
