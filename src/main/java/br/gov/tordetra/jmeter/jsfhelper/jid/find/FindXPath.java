package br.gov.tordetra.jmeter.jsfhelper.jid.find;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.jmeter.util.XPathUtil;
import org.apache.jorphan.logging.LoggingManager;
import org.apache.jorphan.util.JOrphanUtils;
import org.apache.log.Logger;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Element;

/**
 * Monta a expressão XPath que recupera o id JSF de um elemento cujo id contém o j_id.
 *
 * Os números do j_id mudam de uma resposta para outra, então o elemento é selecionado pelo que
 * não os contém: a tag, os atributos estáveis, as partes dos atributos em volta dos números e o
 * texto. A expressão devolve o id.
 */
public class FindXPath {

	private static final Logger log = LoggingManager.getLoggerForClass();

	/**
	 * Atributos sem j_id comparados pelo valor inteiro.
	 */
	private static final List<String> ATTRIBUTES = Arrays.asList("type", "name", "value", "title");

	// Última página lida pelo Tidy: todos os elementos de uma resposta usam o mesmo documento.
	private static String lastHtml;
	/**
	 * Holds one parsed page. count is synchronized because lastHtml and lastDocument must change
	 * together.
	 */
	private static org.w3c.dom.Document lastDocument;

	/**
	 * O id inteiro, como as requisições o enviam.
	 */
	public String getJId(Element element) {
		return element.id();
	}

	public FindXPathReturn getXPath(String html, String prefix, Element element) {
		String select = getSelect(prefix, element);
		// unique is true only for exactly one match; a failed evaluation counts as zero and so is
		// not unique.
		return new FindXPathReturn(getExpression(select), count(html, select) == 1);
	}

	/**
	 * Expressão que devolve o id a partir dos elementos selecionados.
	 */
	protected String getExpression(String select) {
		return select + "/@id";
	}

	/**
	 * Seleciona o elemento pela tag e por condições que não dependem dos números do j_id.
	 */
	protected String getSelect(String prefix, Element element) {
		// os números logo depois do prefixo são a parte que muda
		Pattern numbers = Pattern.compile("(?<=" + Pattern.quote(prefix) + ")[0-9]+");
		// Conditions are joined with "and" in attribute order, then the text condition comes last.
		StringBuilder conditions = new StringBuilder();
		for (Attribute attribute : element.attributes()) {
			String key = attribute.getKey();
			String value = attribute.getValue();
			// Only lowercase keys matching this pattern become @key tests; all other keys are
			// skipped.
			if (!key.matches("[a-z][a-z0-9_-]*")) {
				continue;
			}
			// The lookbehind keeps the prefix in the parts. With prefix j_idt, id "form:j_idt5"
			// splits to ["form:j_idt"], giving contains(@id, 'form:j_idt').
			if (numbers.matcher(value).find()) {
				for (String part : numbers.split(value)) {
					// An empty part, when the numbers start or end the value, adds no condition.
					if (part.length() > 0) {
						addCondition(conditions, "contains(@" + key + ", " + literal(part) + ")");
					}
				}
			} else if (ATTRIBUTES.contains(key)) {
				addCondition(conditions, "@" + key + "=" + literal(value));
			}
		}
		// o texto só quando o elemento não tem outros dentro dele
		String text = element.text();
		// Text that holds the numbers would change between responses, so it is left out.
		if (element.children().isEmpty() && text.length() > 0 && !numbers.matcher(text).find()) {
			addCondition(conditions, "normalize-space(.)=" + literal(text));
		}
		// With no conditions the selection is only the tag, e.g. //input, which rarely matches one
		// element.
		return "//" + element.tagName() + (conditions.length() > 0 ? "[" + conditions + "]" : "");
	}

	private void addCondition(StringBuilder conditions, String condition) {
		if (conditions.length() > 0) {
			conditions.append(" and ");
		}
		conditions.append(condition);
	}

	/**
	 * Literal XPath 1.0 do texto, com concat quando ele tem os dois tipos de aspas.
	 */
	protected static String literal(String text) {
		// Examples: it's becomes "it's", and a'b"c becomes concat('a', "'", 'b"c').
		if (text.indexOf('\'') < 0) {
			return "'" + text + "'";
		}
		if (text.indexOf('"') < 0) {
			return "\"" + text + "\"";
		}
		return "concat('" + text.replace("'", "', \"'\", '") + "')";
	}

	/**
	 * Quantos elementos da página a seleção encontra, lendo a página como o XPath Extractor
	 * tolerante do JMeter (Tidy).
	 */
	private static synchronized int count(String html, String select) {
		try {
			// Reparses only when the page text changes, so the elements of one response share one
			// parsed document.
			if (lastDocument == null || !html.equals(lastHtml)) {
				// The same UTF-8 bytes go to isXML and to the parser, so both see the same
				// document.
				byte[] bytes = html.getBytes("UTF-8");
				lastDocument = XPathUtil.makeDocument(new ByteArrayInputStream(bytes), false, false, false, true, true,
						false, false, JOrphanUtils.isXML(bytes), false);
				lastHtml = html;
			}
			return XPathUtil.selectNodeList(lastDocument, select).getLength();
		} catch (Exception e) {
			log.warn("Erro ao avaliar o XPath " + select + ": " + e.getMessage());
			return 0;
		}
	}
}
