package br.gov.tordetra.jmeter.jsfhelper.jid;

import br.gov.tordetra.jmeter.jsfhelper.jid.find.FindXPathReturn;

/**
 * Um id JSF (j_id) encontrado na resposta de uma amostra, com a expressão XPath que o recupera.
 */
public class Occurrence {

	private String label;
	private String id;
	private FindXPathReturn xpath;

	/**
	 * There are no setters, so the id, its label and its XPath stay paired as they were found.
	 */
	public Occurrence(String label, String id, FindXPathReturn xpath) {
		this.label = label;
		this.id = id;
		this.xpath = xpath;
	}

	public String getLabel() {
		return label;
	}

	public String getId() {
		return id;
	}

	public FindXPathReturn getXpath() {
		return xpath;
	}
}
