/*
 * Builds an HTML page listing j_id occurrences: a heading and a bordered, full-width table with
 * one row per occurrence, holding its id and its XPath expression.
 */
package br.gov.tordetra.jmeter.jsfhelper.jid;

import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class GenerateHTML {
    public static String generateHTML(List<Occurrence> occurrences) {
        
        String startHtml = "<html><head><title></title></head><body></body></html>";
        
        Document doc = Jsoup.parse(startHtml);
        
        Element body = doc.getElementsByTag("body").get(0);
        body.appendElement("h1").appendText("JSF Helper (j_id) - Listagem de Ocorrências");

        Element table = body.appendElement("table");
        
        table.attr("border", "1");
        table.attr("width","100%");
        
        String lastLabel = "";
        for (Occurrence occurrence : occurrences) {
            // A grey label row is added whenever the label differs from the previous occurrence's,
            // so runs of the same label share one header. A label that comes back later gets
            // another header, and an empty first label gets none.
            if (!lastLabel.equals(occurrence.getLabel())) {
            	table.appendElement("tr")
            		.appendElement("td").attr("colspan","2")
            		.attr("style","background:#eaeaea;font-size:10px;font-weight:bold;")
            		.appendText(occurrence.getLabel());
            }
        	
            Element tr = table.appendElement("tr");
        	tr.appendElement("td").appendText(occurrence.getId());
        	
            // Green marks an XPath reported unique, orange any other.
            String color = (occurrence.getXpath().isUnique() ? "#CEFFBC" : "#FFDAB2");
        	tr.appendElement("td").attr("style","background: " + color).appendText(occurrence.getXpath().getXpathExpression());
        	lastLabel = occurrence.getLabel();
        }

        return doc.toString();
    }
}
