package br.gov.tordetra.jmeter.jsfhelper.jid.find;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Element;

/**
 * Link do Mojarra (h:commandLink): o onclick leva o id que a requisição envia, como primeira
 * chave dos parâmetros, por exemplo
 * mojarra.jsfcljs(document.getElementById('form'),{'form:j_idt7':'form:j_idt7'},'').
 */
public class FindXPathMojarraLink extends FindXPath {

	/**
	 * Captures the first single-quoted key after "{", e.g. {'form:j_idt7':... gives form:j_idt7.
	 */
	private static final Pattern ONCLICK_ID = Pattern.compile("\\{\\s*'([^']*)'");

	@Override
	public String getJId(Element element) {
		Matcher matcher = ONCLICK_ID.matcher(element.attr("onclick"));
		// With no match the id is empty, which the factory's JID test rejects.
		return matcher.find() ? matcher.group(1) : "";
	}

	/**
	 * Devolve a primeira chave dos parâmetros do onclick.
	 */
	@Override
	protected String getExpression(String select) {
		// Takes the text between {' and the next quote in the onclick attribute.
		return "substring-before(substring-after(" + select + "/@onclick, \"{'\"), \"'\")";
	}
}
