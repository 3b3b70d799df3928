package br.gov.tordetra.jmeter.jsfhelper.jid;

import br.gov.tordetra.jmeter.JMeterPluginsNodeUtils;
import br.gov.tordetra.jmeter.filter.ICDArgumentsFilter;
import br.gov.tordetra.jmeter.filter.URLEncodingArgumentsFilter;
import br.gov.tordetra.jmeter.jsfhelper.jid.find.FindXPath;
import br.gov.tordetra.jmeter.jsfhelper.jid.find.FindXPathFactory;
import br.gov.tordetra.jmeter.jsfhelper.jid.find.FindXPathReturn;
import br.gov.tordetra.jmeter.util.JMeterExtUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.jmeter.config.Argument;
import org.apache.jmeter.config.Arguments;
import org.apache.jmeter.engine.event.LoopIterationEvent;
import org.apache.jmeter.extractor.XPathExtractor;
import org.apache.jmeter.gui.GuiPackage;
import org.apache.jmeter.gui.tree.JMeterTreeModel;
import org.apache.jmeter.gui.tree.JMeterTreeNode;
import org.apache.jmeter.protocol.http.control.RecordingController;
import org.apache.jmeter.protocol.http.sampler.HTTPSamplerProxy;
import org.apache.jmeter.samplers.AbstractSampler;
import org.apache.jmeter.samplers.Entry;
import org.apache.jmeter.samplers.SampleEvent;
import org.apache.jmeter.samplers.SampleListener;
import org.apache.jmeter.samplers.SampleResult;
import org.apache.jmeter.testelement.TestListener;
import org.apache.jmeter.testelement.TestPlan;
import org.apache.jmeter.testelement.WorkBench;
import org.apache.jorphan.logging.LoggingManager;
import org.apache.log.Logger;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Recording listener: after each sample it edits the target HTTP sampler in the GUI tree,
 * replacing JSF generated ids and the ViewState with extracted variables.
 */
public class OccurrenceListener extends AbstractSampler implements TestListener, SampleListener {

	/**
	 * Serial 
	 */
	private static final long serialVersionUID = 1L;
	
	private static final Logger log = LoggingManager.getLoggerForClass();
		
	private String ARGS_FILTER_ENCODING = "argsFilterEncoding";
	private String ARGS_FILTER_IDCL = "argsFilterIdcl";
	
	private static final String REPLACE_IDS = "replaceIds";

	/**
	 * Propriedade utilizada para habilitar\desabilitar a remoção de XPaths que não estou sendo usados no script.
	 */
	private static final String ENABLED_GARBAGE = "enableGarbage";
	
	/**
	 * Propriedade utilizada para habilitar\desabilitar a detecção do j_id.
	 */
	private static final String ENABLED_JID = "enabledJId";	
	
	private static final String VIEW_STATE_REFERENCE = "ViewState";	
	private static final String VIEW_STATE_ELEMENT_ID = "javax.faces.ViewState";
	private static final String XPATH_EXPRESSION = "//input[contains(@id, 'javax.faces.ViewState')]/@value";
	private static final String XPATH_EXPRESSION_AJAX = "//update[contains(@id, 'javax.faces.ViewState')]/text()";	
	/**
	 * Propriedade utilizada para habilitar\desabilitar a detecção do view state do JSF.
	 */
	private static final String ENABLED_VIEW_STATE = "enabledViewState";	
	
	public void setArgsFilterEncoding(boolean enabled) {
		setProperty(ARGS_FILTER_ENCODING, enabled);
	}	
	
	public boolean getArgsFilterEncoding() {
		return getPropertyAsBoolean(ARGS_FILTER_ENCODING);
	}
	
	public void setArgsFilterIdcl(boolean enabled) {
		setProperty(ARGS_FILTER_IDCL, enabled);
	}	

	public boolean getArgsFilterIdcl() {
		return getPropertyAsBoolean(ARGS_FILTER_IDCL);
	}

	public void setReplaceIds(String ids) {
		setProperty(REPLACE_IDS, ids);
	}

	public String getReplaceIds() {
		return getPropertyAsString(REPLACE_IDS);
	}	

	public void setEnabledGarbage(boolean enabled) {
		setProperty(ENABLED_GARBAGE, enabled);
	}

	public boolean getEnabledGarbage() {
		return getPropertyAsBoolean(ENABLED_GARBAGE);
	}
	
	public void setEnabledJId(boolean enable) {
		setProperty(ENABLED_JID, enable);
	}
	
	public boolean getEnabledJId() {
		return getPropertyAsBoolean(ENABLED_JID);
	}	

	public void setEnabledViewState(boolean enable) {
		setProperty(ENABLED_VIEW_STATE, enable);
	}	
	
	public boolean getEnabledViewState() {
		return getPropertyAsBoolean(ENABLED_VIEW_STATE);
	}	
	
	/**
	 * Encoding and idcl filters run first, then j_id replacement, then ViewState, each switched by
	 * its own property.
	 */
	public void sampleOccurred(SampleEvent sample) {
				
		JMeterTreeNode nodeTarget = JMeterPluginsNodeUtils.findTargetControllerNode();
		// Com o agrupamento em controladores o alvo é o controlador novo: pula só o que pede um sampler.
		HTTPSamplerProxy sampler = nodeTarget.getTestElement() instanceof HTTPSamplerProxy ? (HTTPSamplerProxy) nodeTarget.getTestElement() : null;

		if (getArgsFilterEncoding() && sampler != null) {
			URLEncodingArgumentsFilter filter = new URLEncodingArgumentsFilter();
			filter.filter(sampler);
		}
		
		if (getArgsFilterIdcl() && sampler != null) {
			ICDArgumentsFilter filter = new ICDArgumentsFilter();
			filter.filter(sampler);
		}
		
		// Errors in j_id handling are only logged so the ViewState step still runs.
		if (getEnabledJId()) {				
			try {
				jIdOccurrence(sample);
			} catch (Throwable e) {
			    log.error(e.getMessage(), e);
			}
		}
		
		if (getEnabledViewState()) {
			viewStateOccurrence(sample);
		}
	}
	
	public void jIdOccurrence(SampleEvent sample) throws Throwable {

		Hashtable<String, String> hashReplaces = parseIds();		
		
		// recupera o código fonte resposta para fazer a quebra em tokens
		String saida = new String(sample.getResult().getResponseData());
		
		// Descobre as ocorrencias e a respectivas XPATH 
		List<Occurrence> list = findOccurrence(sample.getResult().getSampleLabel(), saida);
		
		for (Occurrence occurrence : list) {
			// Adiciona para o controller utilizar depois na listagem de XPaths.
			OccurrenceController.getInstance().addOccurrence(occurrence);
		}

		JMeterTreeNode nodeTarget = JMeterPluginsNodeUtils.findTargetControllerNode();
		
		// The occurrences are already stored above, so they still appear in the listing when the
		// target node is not an HTTP sampler.
		if ( !( nodeTarget.getTestElement() instanceof HTTPSamplerProxy ) ) return;

		JMeterTreeModel treeModel = GuiPackage.getInstance().getTreeModel();
		
		// insere na árvore
		for (Occurrence occur : list) {
			JMeterPluginsNodeUtils.addXPath(treeModel, nodeTarget, getVarName(hashReplaces, occur.getId()), getVarName(hashReplaces, occur.getId()), occur.getXpath().getXpathExpression());
		}

		// percorrer todos os id e ajusta os parametros
		for (Occurrence occur : OccurrenceController.getInstance().listOccurrences()) {
			// passa todos os argumentos para tratar

			HTTPSamplerProxy sampler = (HTTPSamplerProxy) nodeTarget.getTestElement();	
			if (sampler.getArguments().getArgumentCount() > 0 && sampler.getArguments().toString().contains(occur.getId())) {
				// replaceArgs altera cada argumento no lugar, então a ordem da volta não importa.
				for (int v=sampler.getArguments().getArgumentCount()-1; v >= 0; v--) {
					replaceArgs( sampler.getArguments().getArgument(v), occur, hashReplaces);
				}
			}
		}
	}
	
	/**
	 * Recupera o view state da resposta e troca o parametro da requisição.
	 * 
	 * @param sample
	 */
	public void viewStateOccurrence(SampleEvent sample) {
		JMeterTreeNode nodeTarget = JMeterPluginsNodeUtils.findTargetControllerNode();
		
		if ( !( nodeTarget.getTestElement() instanceof HTTPSamplerProxy ) ) return;
		
		if (!JMeterPluginsNodeUtils.filterUrl(sample.getResult().getURL().getPath())) return;
		
		HTTPSamplerProxy sampler = (HTTPSamplerProxy) nodeTarget.getTestElement();
		
		JMeterTreeModel treeModel = GuiPackage.getInstance().getTreeModel();

		// recupera o código fonte resposta para fazer a quebra em tokens
		String saida = new String(sample.getResult().getResponseData());
		
		// A partial-response body is a JSF AJAX update, so the value comes from the update
		// element's text rather than an input's value attribute.
		if (saida.contains(VIEW_STATE_ELEMENT_ID)) {
			if (saida.contains("partial-response")) {
				JMeterPluginsNodeUtils.addXPath(treeModel, nodeTarget, VIEW_STATE_REFERENCE, VIEW_STATE_REFERENCE, XPATH_EXPRESSION_AJAX, false);
			} else {
				JMeterPluginsNodeUtils.addXPath(treeModel, nodeTarget, VIEW_STATE_REFERENCE, VIEW_STATE_REFERENCE, XPATH_EXPRESSION);
			}
		}
		
		// Replaces the recorded ViewState argument with ${ViewState}, the variable name given to
		// the extractor above.
		if (sampler.getArguments().toString().contains(VIEW_STATE_ELEMENT_ID)) {
			sampler.getArguments().removeArgument(VIEW_STATE_ELEMENT_ID);
			sampler.addArgument(VIEW_STATE_ELEMENT_ID, "${ViewState}");
		}		
	}

	/**
	 * Handles three cases: the id as parameter name, as the whole value, or as one space-separated
	 * word of a value. The first two branches can both apply to the same argument. O próprio
	 * argumento gravado é alterado: os outros de mesmo nome e a ordem ficam, e o valor fica
	 * como gravado, sem nova decodificação.
	 */
	public void replaceArgs(Argument arg, Occurrence occur, Hashtable<String, String> hashReplaces) {
		String argName = arg.getName(); // chave do parametro
		String argValue = arg.getValue(); // valor do parametro
		
		// procura se tem o id
		if (argName.equals(occur.getId())) {
			arg.setName("${" + getVarName(hashReplaces, occur.getId()) + "}");
		} 
		
		if (argValue.equals(occur.getId())) {
			arg.setValue("${" + getVarName(hashReplaces, occur.getId()) + "}");
		}
		
		// troca a parte\os do valor que tem o id caso numa requisição pode ver varios ids
		// separados por espaço ou só um.
		if ( argValue.indexOf(" ") != -1 && argValue.indexOf(occur.getId()) != -1) {
			// Rebuilds the value word by word and trims the trailing space; words other than the
			// id are kept as they were.
			String[] values = argValue.split(" ");
			String ret = "";
			for (String str : values) {
				if (str.equals(occur.getId())) {
					ret += "${" + getVarName(hashReplaces, str) + "} ";
				} else {
					ret += str + " ";
				}
			}
			arg.setValue(ret.trim());
		}
	}
	
	/**
	 * Encontra as ocorrências de j_idt* 
	 * 
	 * @param html
	 */
	public List<Occurrence> findOccurrence(String label, String html) throws Throwable {

		ArrayList<Occurrence> list = new ArrayList<Occurrence>();

		// usa o jsoup para fazer o parse do html
		Document doc = Jsoup.parse(html);

		// pega o prefixo que tem na resposta
		String prefix = getPrefix(html);
		if (prefix == null)
			return list;

		// cria um seletor que procura as tag com id e que tenha o j_id
		// dentro da string somente nas principais tags
		StringBuffer selec = new StringBuffer();
		selec.append("input[id*=" + prefix + "]").append(",");
		selec.append("button[id*=" + prefix + "]").append(",");
		selec.append("a[id*=" + prefix + "]").append(",");
		selec.append("a[onclick*=mojarra]").append(",");
		selec.append("select[id*=" + prefix + "]").append(",");
		selec.append("textarea[id*=" + prefix + "]").append(",");
		selec.append("form[id*=" + prefix + "]").append(",");
		// sem vírgula no fim: o jsoup não aceita um seletor vazio depois dela
		selec.append("span[id*=" + prefix + "]");

		Elements elements = doc.select( selec.toString() );

		for (Element element : elements) {
			// recupera o factory para verificar se tem uma implementação mais especifica
			FindXPath findId = FindXPathFactory.getInstance().findXPath(element);
			
			// Elements without a matching FindXPath implementation are skipped.
			if (findId != null) {

				// captura o id inteiro (j_ids)
				String jid = findId.getJId(element);

				// procura a melhor expresson XPATH
				FindXPathReturn xpath = findId.getXPath(html, prefix, element);
				
				Occurrence occur = new Occurrence(label, jid, xpath);
				list.add(occur);
			}
		}
		
		return list;
	}

	/**
	 * Retorna o prefixo do jsf
	 * 
	 * @param html
	 * @return
	 */
	public String getPrefix(String html) {
		// j_idt is tested first because every j_idt followed by a digit would also be caught by
		// the broader j_id check.
		if (JMeterExtUtil.contains("j_idt[0-9]",html)) {
			return "j_idt";
		}
		if (JMeterExtUtil.contains("j_id[0-9]",html)) {
			return "j_id";
		}
		return null;
	}

	@Override
	public void testStarted() {
		log.info("Limpou a lista de páginas");
		OccurrenceController.getInstance().clearOccurrences();
		log.info("---------------------------------------------------------------------------------------------");
		log.info("Funcionalidades ativadas:");
		log.info("   Habilitar a detecção de View State do JSF:" + getEnabledViewState());
		log.info("   Habilitar a detecção de campos JSF (j_id):" + getEnabledJId());
		log.info("   Remover do script variáveis não utilizadas:" + getEnabledGarbage());
		log.info("---------------------------------------------------------------------------------------------");
	}

	/**
	 * Cria uma expressão regular substituindo os numeros do j_id pelo metacaracter 
	 * (.) de forma ser qualqer.
	 * 
	 * Exemplo:
	 * 
	 * abc_def_j_id27 será convertido para abc_def_j_id(.+?)
	 * 
	 * @param html
	 * @return
	 */
	public String getRegExp(String html) {
		String prefix = getPrefix(html);
		// Without a prefix getPrefix returns null, and the pattern then looks for "null" followed by
		// digits.
		return html.replaceAll(prefix + "([0-9]+)", prefix + "(.+?)");
	}

	/**
	 * Quebra o texto com os ids e cria a hash com o id original e novo.
	 */
	public Hashtable<String, String> parseIds() {
		
		// Each line is old=new; lines that do not split into exactly two fields around "=" are
		// ignored, including values that contain "=".
		String[] lines = getReplaceIds().split("\\n");
		Hashtable<String, String> hash = new Hashtable<String, String>();
		
		if (lines.length > 0) {
			for (String line : lines) {
				String[] field = line.split("=");
				if (field.length == 2){
					hash.put(field[0], field[1]);
				}
			}
		}
		return hash;
	}
	
	/**
	 * Ids without a configured replacement keep their own name as the variable name.
	 */
	public String getVarName(Hashtable<String, String> hash, String name) {
		if (hash.containsKey(name)){
			return hash.get(name);
		}
		return name;
	}

	/**
	 * Remove todos os XPathExtractor que não estão sendo usados nos 
	 * HTTPSamplerProxy de TestPlan, RecordingController e WorkBench.
	 */
	@Override
	public void testEnded() {
		// The used-name set is cleared before each root type so each tree section is judged only
		// by the samplers inside it.
		XPathExtractorUsed xPathUsed = new XPathExtractorUsed();
		xPathUsed.clean();
		removeXPathGarbage(WorkBench.class, xPathUsed);
		xPathUsed.clean();
		removeXPathGarbage(RecordingController.class, xPathUsed);
		xPathUsed.clean();
		removeXPathGarbage(TestPlan.class, xPathUsed);
	}

	/**
	 * Procura o nó do tipo clazz e compara todos em busca de expressões XPath utilizadas.
	 * 
	 * @param clazz	Tipo do nó.
	 * @param xPathUsed	Objeto contendo a lista da referências às XPaths utilizadas.
	 */
	private void removeXPathGarbage(Class<?> clazz, XPathExtractorUsed xPathUsed) {
		JMeterTreeModel treeModel = GuiPackage.getInstance().getTreeModel();

		List<JMeterTreeNode> nodes = treeModel.getNodesOfType(clazz);
		// Backwards so removals under a node do not shift the indexes still to visit.
		for (int index = nodes.size() - 1; index >= 0; index--) {
			removeXPathGarbage(nodes.get(index), xPathUsed);
		}
	}	
	
	/**
	 * Compara todos os parametros dos HTTPSamplerProxy, procurando XPathExtractor que não estão sendo utilizadas.
	 * 
	 * @param node
	 * @return
	 */
	private boolean removeXPathGarbage(JMeterTreeNode node, XPathExtractorUsed xPathUsed) {
		int childCount = node.getChildCount();
		// procura por HTTPSamplerProxy que já possua o xpath
		if (node.getTestElement() instanceof HTTPSamplerProxy) {
			
			HTTPSamplerProxy sampler = (HTTPSamplerProxy) node.getTestElement();

			// procura todos os XPATH do plano desnecessários
			
			if (getEnabledGarbage() && getEnabledJId()){
				removeXPathExtractorNotUsed(node, xPathUsed);
			}
		
			Arguments args = sampler.getArguments();
			for(int index = args.getArgumentCount()-1; index >= 0; index--){
				String name = args.getArgument(index).getName();
				String value = args.getArgument(index).getValue();

				xPathUsed.add(name);
				xPathUsed.add(value);
			}
			
			// diz para recarregar o nó que já mudou
			GuiPackage.getInstance().getTreeModel().reload(node);
			
		} else {
			for (int index = childCount - 1; index >= 0; index--) {
				removeXPathGarbage((JMeterTreeNode) node.getChildAt(index), xPathUsed);
			}
		}
		// Always false; the return value is not used by callers.
		return false;
	}

	/**
	 * Remove todos os XPath não usados por HTTPSamplerProxy. 
	 * 
	 * @param node
	 * @return
	 */
	private boolean removeXPathExtractorNotUsed(JMeterTreeNode node, XPathExtractorUsed xPathUsed) {
		int childCount = node.getChildCount();
		// Only leaf XPathExtractors are candidates; returning true tells the parent to remove that
		// child.
		if (childCount == 0) {
			if (node.getTestElement() instanceof XPathExtractor) {
				XPathExtractor xpath = (XPathExtractor) node.getTestElement();
				return (!xPathUsed.isUsed(xpath));
			}
		}

		for (int index = childCount - 1; index >= 0; index--) {
			JMeterTreeNode child = (JMeterTreeNode) node.getChildAt(index);
			if (removeXPathExtractorNotUsed(child, xPathUsed)) {
				node.remove(index);
			}
		}
		return false;
	}	
	
	@Override
	public void sampleStarted(SampleEvent e) {}

	@Override
	public void sampleStopped(SampleEvent e) {}
	
	public void testIterationStart(LoopIterationEvent event) {}

	public void testStarted(String host) {}

	public void testEnded(String host) {}

	public SampleResult sample(Entry e) {return null;}	
}
