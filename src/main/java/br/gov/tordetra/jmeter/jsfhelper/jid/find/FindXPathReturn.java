package br.gov.tordetra.jmeter.jsfhelper.jid.find;

/**
 * Expressão XPath encontrada para um id JSF e se ela seleciona um único elemento da página.
 */
public class FindXPathReturn {

	private String xpathExpression;
	private boolean unique;

	/**
	 * unique false means the expression matched zero or several elements on the recorded page.
	 */
	public FindXPathReturn(String xpathExpression, boolean unique) {
		this.xpathExpression = xpathExpression;
		this.unique = unique;
	}

	public String getXpathExpression() {
		return xpathExpression;
	}

	public boolean isUnique() {
		return unique;
	}
}
