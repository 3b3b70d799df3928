/*
 * Calls the plug-in's functions through CompoundVariable, the way JMeter resolves ${__name(...)},
 * and checks the text each one returns. The random document generators also recompute the mod-11
 * check digits to verify them. Each test runs under an English default locale, and the original
 * locale is restored afterwards.
 */
package br.gov.tordetra.jmeter.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.gov.tordetra.jmeter.JMeterTestSupport;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.jmeter.engine.util.CompoundVariable;
import org.apache.jmeter.threads.JMeterContextService;
import org.apache.jmeter.threads.JMeterVariables;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * As funções como o JMeter as acha e chama: pelo texto ${__nome(...)} num CompoundVariable.
 */
public class FunctionsTest {

	/**
	 * The default locale is saved before any test changes it, so tearDown can restore it for the
	 * rest of the build.
	 */
	private final Locale locale = Locale.getDefault();
	private JMeterVariables vars;

	@Before
	public void setUp() {
		JMeterTestSupport.initJMeter();
		vars = new JMeterVariables();
		JMeterContextService.getContext().setVariables(vars);
		// With English as the default, formatted decimals use '.'; sumDouble switches to pt_BR to
		// check the other separator.
		Locale.setDefault(Locale.ENGLISH);
	}

	@After
	public void tearDown() {
		Locale.setDefault(locale);
	}

	private static String run(String text) {
		return new CompoundVariable(text).execute();
	}

	@Test
	public void calcDateForToday() {
		// The expected value is computed from today's date plus one calendar day, so the test
		// passes on any day it runs.
		Calendar amanha = Calendar.getInstance();
		amanha.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(amanha.getTime()), run("${__calcDateForToday(1, false)}"));
	}

	@Test
	public void calcDateForDateStepsOverWeekends() {
		// 06/12/2024 é uma sexta-feira e 09/12/2024 uma segunda-feira.
		assertEquals("09/12/2024", run("${__calcDateForDate(06/12/2024,1,true)}"));
		// With false the days are counted on the calendar, so Friday plus one gives Saturday
		// 07/12.
		assertEquals("07/12/2024", run("${__calcDateForDate(06/12/2024,1,false)}"));
		assertEquals("06/12/2024", run("${__calcDateForDate(09/12/2024,-1,true)}"));
		assertEquals("02/12/2024", run("${__calcDateForDate(09/12/2024,-5,true)}"));
		// Five calendar days back from 09/12 is 04/12; with true the result is 02/12 because the
		// weekend is skipped.
		assertEquals("04/12/2024", run("${__calcDateForDate(09/12/2024,-5,false)}"));
		// Six business days from Friday 06/12: 09, 10, 11, 12, 13 and then Monday 16, skipping the
		// weekend of 14 and 15.
		assertEquals("16/12/2024", run("${__calcDateForDate(06/12/2024,6,true)}"));
	}

	@Test
	public void randomCPF() {
		String cpf = run("${__randomCPF(cpf)}");
		assertTrue(cpf, cpf.matches("[0-9]{11}"));
		// Besides returning the number, the function stores it in the variable named by its
		// argument.
		assertEquals(cpf, vars.get("cpf"));
		assertEquals(cpf.substring(9), checkDigits(cpf.substring(0, 9), new int[] { 11, 10, 9, 8, 7, 6, 5, 4, 3, 2 }));
	}

	@Test
	public void randomCNPJ() {
		String cnpj = run("${__randomCNPJ(cnpj)}");
		assertTrue(cnpj, cnpj.matches("[0-9]{14}"));
		assertEquals(cnpj, vars.get("cnpj"));
		assertEquals(cnpj.substring(12), checkDigits(cnpj.substring(0, 12), new int[] { 6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2 }));
	}

	/**
	 * Os dois dígitos de módulo 11: pesos[1..] para o primeiro, pesos[0..] para o segundo.
	 */
	private static String checkDigits(String base, int[] pesos) {
		// The first pass uses pesos starting at index 1 over the base digits; the second pass uses
		// pesos from index 0 over the base plus the new digit. For a CPF, the nine digits are
		// weighted 10..2, then the ten digits 11..2.
		String numero = base;
		for (int passo = 1; passo >= 0; passo--) {
			int soma = 0;
			for (int i = 0; i < numero.length(); i++) {
				soma += (numero.charAt(i) - '0') * pesos[passo + i];
			}
			// A remainder of 0 or 1 gives digit 0; otherwise the digit is 11 minus the remainder,
			// so a remainder of 3 gives 8.
			numero += (soma % 11 < 2) ? 0 : 11 - soma % 11;
		}
		return numero.substring(base.length());
	}

	@Test
	public void sumDouble() {
		assertEquals("12.75", run("${__sumDouble(10.5,2.25,#0.00)}"));
		// vírgula ou ponto: os dois valem como separador decimal, em qualquer locale
		assertEquals("11.5", run("${__sumDouble(\"10,5\",1,#0.0)}"));
		// Under pt_BR the #0.0000 pattern prints a decimal comma, so 10000.0000 - 0.0001 comes out
		// as 9999,9999.
		Locale.setDefault(new Locale("pt", "BR"));
		// O JMeter separa os argumentos na vírgula; os pedaços entre aspas são juntados de novo.
		assertEquals("9999,9999", run("${__sumDouble(\"10000,0000\",\"-0,0001\",#0.0000)}"));
		// An undefined variable reaches the function as unresolved text rather than a number, and
		// the result is VALOR_NULO.
		assertEquals("VALOR_NULO", run("${__sumDouble(${naoDefinida},1,#0)}"));
	}

	@Test
	public void value() {
		// Leading and trailing spaces around the argument are dropped.
		assertEquals("abc", run("${__value(  abc  )}"));
	}
}
