/*
 * Drives OccurrenceListener the way recording does: an HTTP Proxy Server is placed on the
 * WorkBench with a RecordController as its target and the listener as its child, and samplers with
 * prepared responses are delivered through the proxy. The tests then check the tree: the XPath
 * extractors added under each sampler, the values those extractors take from a later response, the
 * rewritten arguments, and the occurrences collected by the OccurrenceController singleton. Other
 * cases cover the argument filters, AJAX partial responses and prefix detection.
 */
package br.gov.tordetra.jmeter.jsfhelper.jid;

import static org.junit.Assert.*;

import br.gov.tordetra.jmeter.JMeterTestSupport;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.jmeter.extractor.XPathExtractor;
import org.apache.jmeter.gui.GuiPackage;
import org.apache.jmeter.gui.tree.JMeterTreeListener;
import org.apache.jmeter.gui.tree.JMeterTreeModel;
import org.apache.jmeter.gui.tree.JMeterTreeNode;
import org.apache.jmeter.protocol.http.control.gui.HttpTestSampleGui;
import org.apache.jmeter.protocol.http.control.gui.RecordController;
import org.apache.jmeter.protocol.http.proxy.ProxyControl;
import org.apache.jmeter.protocol.http.proxy.gui.ProxyControlGui;
import org.apache.jmeter.protocol.http.sampler.HTTPSamplerProxy;
import org.apache.jmeter.samplers.SampleResult;
import org.apache.jmeter.testelement.TestElement;
import org.apache.jmeter.testelement.WorkBench;
import org.apache.jmeter.threads.JMeterContextService;
import org.apache.jmeter.threads.JMeterVariables;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.junit.Before;
import org.junit.Test;

/**
 * O helper sob o HTTP Proxy Server: o proxy entrega as amostras gravadas e chama o helper.
 */
public class OccurrenceListenerTest {

	/**
	 * The format takes extra markup followed by three numbers for the text input, the submit
	 * button and the Mojarra link. Each %<d repeats the previous number, so every element's id and
	 * name, or both onclick keys, match.
	 */
	private static final String PAGE = "<html><body><form id=\"form\" name=\"form\" method=\"post\" action=\"/app/page.jsf\">"
			+ "%s<input type=\"text\" id=\"form:j_idt%d\" name=\"form:j_idt%<d\" title=\"Nome\"/>"
			+ "<input type=\"submit\" id=\"form:j_idt%d\" name=\"form:j_idt%<d\" value=\"Salvar\"/>"
			+ "<a href=\"#\" onclick=\"mojarra.jsfcljs(document.getElementById('form'),{'form:j_idt%d':'form:j_idt%<d'},'');return false\">Excluir</a>"
			+ "<input type=\"hidden\" name=\"javax.faces.ViewState\" id=\"javax.faces.ViewState\" value=\"123:456\"/>"
			+ "</form></body></html>";

	private JMeterTreeModel model;
	private ProxyControl proxy;
	private OccurrenceListener listener;

	@Before
	public void setUp() throws Exception {
		// The JMeter properties are loaded once for the whole run, so each test can call this
		// safely.
		JMeterTestSupport.initJMeter();
		// o GuiPackage é criado uma vez só; cada teste recomeça a árvore
		if (GuiPackage.getInstance() == null) {
			model = new JMeterTreeModel();
			GuiPackage.getInstance(new JMeterTreeListener(model), model);
		}
		model = GuiPackage.getInstance().getTreeModel();
		// The GuiPackage singleton survives between tests, so the test plan is cleared to start
		// every test from an empty tree.
		model.clearTestPlan();
		JMeterTreeNode workBench = model.getNodesOfType(WorkBench.class).get(0);
		proxy = (ProxyControl) new ProxyControlGui().createTestElement();
		proxy.setPort(0);
		JMeterTreeNode proxyNode = model.addComponent(proxy, workBench);
		// Recorded samplers go under this RecordController.
		proxy.setTarget(model.addComponent(new RecordController().createTestElement(), workBench));
		// The listener is placed under the proxy node, where the proxy finds it and calls it for
		// each delivered sample.
		listener = (OccurrenceListener) new OccurrenceListenerGui().createTestElement();
		model.addComponent(listener, proxyNode);
	}

	/** Grava uma requisição pelo proxy; args são pares nome, valor. */
	private JMeterTreeNode record(String path, String body, String... args) throws Exception {
		// args are consumed in name and value pairs, so an odd count fails with an index error on
		// the last name.
		HTTPSamplerProxy sampler = (HTTPSamplerProxy) new HttpTestSampleGui().createTestElement();
		sampler.setDomain("localhost");
		sampler.setPath(path);
		for (int i = 0; i < args.length; i += 2) {
			sampler.addArgument(args[i], args[i + 1]);
		}
		// The sampler is added to the tree, so the node can be looked up afterwards.
		proxy.deliverSampler(sampler, new TestElement[0], result(path, body));
		return model.getNodeOf(sampler);
	}

	private static SampleResult result(String path, String body) throws Exception {
		SampleResult result = new SampleResult();
		result.setURL(new URL("http://localhost" + path));
		result.setSampleLabel(path);
		result.setContentType("text/html");
		result.setResponseData(body.getBytes("UTF-8"));
		return result;
	}

	private static List<XPathExtractor> extractors(JMeterTreeNode node) {
		List<XPathExtractor> list = new ArrayList<XPathExtractor>();
		for (int i = 0; i < node.getChildCount(); i++) {
			TestElement element = ((JMeterTreeNode) node.getChildAt(i)).getTestElement();
			if (element instanceof XPathExtractor) {
				list.add((XPathExtractor) element);
			}
		}
		return list;
	}

	/** Roda o extrator sobre a resposta, como o JMeter faz depois da amostra. */
	private static String extract(XPathExtractor extractor, String path, String body) throws Exception {
		// Fresh variables on each call keep one extractor's result from showing up in the next.
		JMeterContextService.getContext().setVariables(new JMeterVariables());
		JMeterContextService.getContext().setPreviousResult(result(path, body));
		extractor.process();
		return JMeterContextService.getContext().getVariables().get(extractor.getRefName());
	}

	private static String args(JMeterTreeNode node) {
		// The arguments print as name=value pairs joined by '&', which is the form the assertions
		// compare.
		return ((HTTPSamplerProxy) node.getTestElement()).getArguments().toString();
	}

	@Test
	public void gravacaoTrocaIdsEViewStateEDescartaExtratoresNaoUsados() throws Exception {
		// Maps the id form:j_idt5 to the variable name nome, replacing the default name, which is
		// the id itself.
		listener.setReplaceIds("form:j_idt5=nome\n");
		proxy.startProxy();
		// The first page has ids 5, 7 and 9; the second request sends two of them back along with
		// the ViewState.
		JMeterTreeNode first = record("/app/page.jsf", String.format(PAGE, "", 5, 7, 9));
		JMeterTreeNode second = record("/app/page.jsf", "<html><body>ok</body></html>", "form", "form",
				"form:j_idt5", "Ana+Bia", "form:j_idt5", "50%", "form:j_idt7", "Salvar", "javax.faces.ViewState", "123:456");

		// uma resposta posterior, com outros números e um campo a mais antes
		String later = String.format(PAGE, "<input type=\"text\" id=\"form:j_idt3\" title=\"Outro\"/>", 15, 17, 19);
		// The extra input has title Outro, so the nome extractor, which selects by title Nome,
		// still lands on form:j_idt15. Every other id gains a leading 1; for example, form:j_idt9
		// becomes form:j_idt19.
		List<String> names = new ArrayList<String>();
		for (XPathExtractor extractor : extractors(first)) {
			names.add(extractor.getRefName());
			String value = extract(extractor, "/app/page.jsf", later);
			assertEquals(extractor.getRefName(), extractor.getRefName().equals("ViewState") ? "123:456"
					: extractor.getRefName().equals("nome") ? "form:j_idt15"
					: extractor.getRefName().replace("j_idt", "j_idt1"), value);
		}
		// While the proxy runs, extractors are kept for all three ids on the page and for the
		// ViewState.
		assertEquals("[nome, form:j_idt7, form:j_idt9, ViewState]", names.toString());
		// os dois argumentos de mesmo nome ficam, com os valores como gravados
		assertEquals("form=form&${nome}=Ana+Bia&${nome}=50%&${form:j_idt7}=Salvar&javax.faces.ViewState=${ViewState}", args(second));
		// Only the two inputs and the link are counted as occurrences; the ViewState is not.
		assertEquals(3, OccurrenceController.getInstance().listOccurrences().size());

		// Stopping the proxy removes the extractors no recorded argument references. Only
		// form:j_idt9, the link id that was never sent, is gone; the second response had no ids,
		// so its sampler has none.
		proxy.stopProxy();
		names.clear();
		for (XPathExtractor extractor : extractors(first)) {
			names.add(extractor.getRefName());
		}
		assertEquals("[nome, form:j_idt7, ViewState]", names.toString());
		assertTrue(extractors(second).isEmpty());
	}

	@Test
	public void comAgrupamentoEmControladoresAsOcorrenciasChegamAListagem() throws Exception {
		proxy.setGroupingMode(2); // "Put each group in a new controller": o alvo é o controlador novo
		// The occurrence list lives in a singleton shared by all tests, so it is emptied before
		// counting.
		OccurrenceController.getInstance().clearOccurrences();
		record("/app/page.jsf", String.format(PAGE, "", 5, 7, 9));
		assertEquals(3, OccurrenceController.getInstance().listOccurrences().size());
	}

	@Test
	public void semProxyHabilitadoOAlvoEOUltimoDoRecordingController() throws Exception {
		// The proxy node is disabled here, and the sampler still ends up under the recording
		// controller.
		model.getNodeOf(proxy).setEnabled(false);
		JMeterTreeNode node = record("/app/page.jsf", String.format(PAGE, "", 5, 7, 9), "javax.faces.ViewState", "1:2");
		// The three page ids plus the ViewState give four extractors under the sampler.
		assertEquals(4, extractors(node).size());
		assertEquals("javax.faces.ViewState=${ViewState}", args(node));
	}

	@Test
	public void respostaAjaxTrazAViewStateNoUpdate() throws Exception {
		// A JSF partial response: the new ViewState comes inside the CDATA of an update element,
		// not in a hidden input.
		String ajax = "<?xml version='1.0' encoding='UTF-8'?>\n<partial-response><changes>"
				+ "<update id=\"j_id1:javax.faces.ViewState:0\"><![CDATA[-42:7]]></update></changes></partial-response>";
		JMeterTreeNode node = record("/app/page.jsf", ajax, "javax.faces.partial.ajax", "true", "javax.faces.ViewState", "1:2");
		assertEquals(1, extractors(node).size());
		XPathExtractor extractor = extractors(node).get(0);
		// The response is XML, so the extractor is not tolerant.
		assertFalse(extractor.isTolerant());
		assertEquals("-42:7", extract(extractor, "/app/page.jsf", ajax));
		assertEquals("javax.faces.partial.ajax=true&javax.faces.ViewState=${ViewState}", args(node));
	}

	@Test
	public void filtrosMantemValoresDeMesmoNomeDecodificamETrocamIdcl() throws Exception {
		listener.setArgsFilterEncoding(true);
		listener.setArgsFilterIdcl(true);
		listener.setEnabledJId(false);
		listener.setEnabledViewState(false);
		// Both detections are off, so only the two filters act. Duplicate sel values are kept,
		// %2541 is decoded once to %41, and the form part j_id5 of the _idcl name becomes
		// ${j_id5}.
		JMeterTreeNode node = record("/app/page.jsf", "<html/>", "sel", "1", "sel", "2", "q", "%2541", "j_id5:_idcl", "j_id5:j_id12");
		// cada filtro põe os argumentos no fim, em ordem inversa; os dois juntos voltam à ordem gravada
		assertEquals("sel=1&sel=2&q=%41&${j_id5}:_idcl=j_id5:j_id12", args(node));
	}

	@Test
	public void prefixosJIdtEJIdEListagem() throws Throwable {
		// j_idt is chosen whenever any id carries it followed by digits. Without digits after the
		// prefix, as in j_idx, no prefix is found.
		assertEquals("j_idt", listener.getPrefix("<a id=\"j_id1:x\"/><a id=\"f:j_idt12\"/>"));
		assertEquals("j_id", listener.getPrefix("<a id=\"f:j_id12\"/>"));
		assertNull(listener.getPrefix("<a id=\"j_idx\"/>"));

		// Each list starts with the page label p1 or p2, followed by that page's occurrences.
		List<Occurrence> list = listener.findOccurrence("p1", "<form id=\"f\"><input type=\"text\" id=\"f:j_idt5\"/>"
				+ "<input type=\"text\" id=\"f:j_idt6\"/><input type=\"hidden\" id=\"j_id1:javax.faces.ViewState:0\"/></form>");
		list.addAll(listener.findOccurrence("p2", "<form id=\"j_id3\"><input type=\"submit\" id=\"j_id3:j_id7\" value=\"OK\"/></form>"));
		StringBuilder rows = new StringBuilder();
		// Rows whose first cell has a colspan are page labels, marked with '#'. The other rows
		// show the id, then '+' when the second cell's style has #CEFFBC and '-' otherwise.
		for (Element tr : Jsoup.parse(GenerateHTML.generateHTML(list)).select("tr")) {
			Element td = tr.child(0);
			rows.append(td.hasAttr("colspan") ? "#" + td.text()
					: td.text() + (tr.child(1).attr("style").contains("#CEFFBC") ? "+" : "-")).append(' ');
		}
		// os dois campos de texto iguais não são únicos
		assertEquals("#p1 f:j_idt5- f:j_idt6- #p2 j_id3+ j_id3:j_id7+ ", rows.toString());
	}
}
