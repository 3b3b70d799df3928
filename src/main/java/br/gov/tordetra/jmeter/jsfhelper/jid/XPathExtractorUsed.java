package br.gov.tordetra.jmeter.jsfhelper.jid;

import br.gov.tordetra.jmeter.util.JMeterExtUtil;

import java.util.HashSet;
import java.util.Set;

import org.apache.jmeter.extractor.XPathExtractor;

/**
 * Guarda os nomes de variáveis (${...}) referenciados pelos argumentos dos samplers, para saber
 * quais XPathExtractor ainda são usados.
 */
public class XPathExtractorUsed {

	private Set<String> variables = new HashSet<String>();

	public void clean() {
		variables.clear();
	}

	/**
	 * Adiciona as variáveis referenciadas no texto (nome ou valor de um argumento).
	 */
	public void add(String text) {
		// The set keeps each name once, so adding the same text again changes nothing.
		variables.addAll(JMeterExtUtil.splitVariables(text));
	}

	/**
	 * O extrator é usado quando o seu nome de referência está entre as variáveis referenciadas.
	 */
	public boolean isUsed(XPathExtractor xpath) {
		// This is an exact match on refName. An extractor whose name was never added counts as
		// unused.
		return variables.contains(xpath.getRefName());
	}
}
