package br.gov.tordetra.jmeter.jsfhelper.jid.find;

import java.util.regex.Pattern;

import org.jsoup.nodes.Element;

/**
 * Escolhe o FindXPath de cada elemento: o do link do Mojarra, mais específico, ou o dos elementos
 * cujo id contém o j_id.
 */
public class FindXPathFactory {

	/**
	 * Matches j_id or j_idt followed by digits anywhere in the text, e.g. f:j_id12 or form:j_idt7.
	 */
	private static final Pattern JID = Pattern.compile("j_idt?[0-9]+");

	private static FindXPathFactory instance;

	private FindXPath findXPath = new FindXPath();
	private FindXPath findXPathMojarraLink = new FindXPathMojarraLink();

	private FindXPathFactory() {}

	/**
	 * Created lazily. The method is synchronized so two threads never build two instances.
	 */
	public static synchronized FindXPathFactory getInstance() {
		if (instance == null) {
			instance = new FindXPathFactory();
		}
		return instance;
	}

	/**
	 * @return o FindXPath do elemento, ou null quando nenhum se aplica.
	 */
	public FindXPath findXPath(Element element) {
		// The link case is checked first because its id comes from onclick, not from the element's
		// own id.
		if ("a".equals(element.tagName()) && element.attr("onclick").contains("mojarra")
				&& JID.matcher(findXPathMojarraLink.getJId(element)).find()) {
			return findXPathMojarraLink;
		}
		if (JID.matcher(element.id()).find()) {
			return findXPath;
		}
		// No finder applies, so the element carries no j_id to extract.
		return null;
	}
}
