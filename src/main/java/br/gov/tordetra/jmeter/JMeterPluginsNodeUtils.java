package br.gov.tordetra.jmeter;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.jmeter.config.Arguments;
import org.apache.jmeter.engine.util.CompoundVariable;
import org.apache.jmeter.engine.util.ReplaceFunctionsWithStrings;
import org.apache.jmeter.exceptions.IllegalUserActionException;
import org.apache.jmeter.extractor.XPathExtractor;
import org.apache.jmeter.extractor.gui.XPathExtractorGui;
import org.apache.jmeter.functions.InvalidVariableException;
import org.apache.jmeter.gui.GuiPackage;
import org.apache.jmeter.gui.tree.JMeterTreeModel;
import org.apache.jmeter.gui.tree.JMeterTreeNode;
import org.apache.jmeter.protocol.http.control.RecordingController;
import org.apache.jmeter.protocol.http.proxy.ProxyControl;
import org.apache.jmeter.testelement.TestElement;
import org.apache.jmeter.testelement.TestPlan;
import org.apache.jmeter.testelement.WorkBench;
import org.apache.jmeter.testelement.property.CollectionProperty;
import org.apache.jmeter.testelement.property.PropertyIterator;
import org.apache.jmeter.testelement.property.StringProperty;
import org.apache.jmeter.threads.AbstractThreadGroup;
import org.apache.jmeter.util.JMeterUtils;
import org.apache.jorphan.logging.LoggingManager;
import org.apache.log.Logger;
import org.apache.oro.text.MalformedCachePatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;

public class JMeterPluginsNodeUtils {
	private static final Logger log = LoggingManager.getLoggerForClass();

    /**
     * Returns true when the URL passes the enabled proxy's filters: it must match an include
     * pattern if any exist, and must match no exclude pattern. Without an enabled proxy there is
     * no filter, and every URL passes.
     */
    public static boolean filterUrl(String url) {
        ProxyControl proxy = getProxyControl();
        if (proxy == null) {
            return true;
        }

        // Check if we have any content to include or exclude
        CollectionProperty includePatterns =  proxy.getIncludePatterns();
        // An empty include list means everything is included, so the include check only applies
        // when patterns are present.
        if (includePatterns.size() > 0) {
            if (!JMeterPluginsNodeUtils.matchesPatterns(url, includePatterns)) {
                return false; // No match, so ignore
            }
        }

        CollectionProperty excludePatterns =  proxy.getExcludePatterns();
        if (excludePatterns.size() > 0) {
            if (matchesPatterns(url, excludePatterns)) {
                return false; // Match, so ignore
            }
        }

        return true;
    }

    /**
     * @param url        url to be matched
     * @param patterns contains a collection of values 
     * @return true if there is a match
     */
    public static boolean matchesPatterns(String url, CollectionProperty patterns) {
        PropertyIterator iter = patterns.iterator();
        while (iter.hasNext()) {
            final String item = iter.next().getStringValue();
            Pattern pattern = null;
            try {
                // This will be a perl5 pattern
                pattern = JMeterUtils.getPatternCache().getPattern(item, Perl5Compiler.READ_ONLY_MASK | Perl5Compiler.SINGLELINE_MASK);
                if (JMeterUtils.getMatcher().matches(url, pattern)) {
                    return true;
                }
            } catch (MalformedCachePatternException e) {
                log.warn("Skipped invalid pattern: " + item, e);
            }
        }

        return false;
    }
    
    /**
     * Resolves where recorded samples go, in fallback order: the proxy's own target, then the last
     * enabled recording controller, thread group, and workbench. Each candidate is the last child
     * of that node, not the node itself.
     */
    public static JMeterTreeNode findTargetControllerNode() {
    	JMeterTreeNode myTarget = JMeterPluginsNodeUtils.getTarget();

        if (myTarget != null) {
            return myTarget;
        }
        // Go popping back up the tree until we find it
        myTarget = JMeterPluginsNodeUtils.findLastNodeOfType(RecordingController.class);
        if (myTarget != null) {
            return myTarget;
        }
        myTarget = JMeterPluginsNodeUtils.findLastNodeOfType(AbstractThreadGroup.class);
        if (myTarget != null) {
            return myTarget;
        }
        myTarget = JMeterPluginsNodeUtils.findLastNodeOfType(WorkBench.class);
        if (myTarget != null) {
            return myTarget;
        }
        // Reached only when no candidate node has children; callers must handle null.
        log.error("Program error: proxy recording target not found.");
        return null;
    }
    
    /**
     * @return Returns the proxyControl.
     */
    public static ProxyControl getProxyControl() {
        JMeterTreeModel treeModel = GuiPackage.getInstance().getTreeModel();
        List<JMeterTreeNode> nodes = treeModel.getNodesOfType(ProxyControl.class);
        
        JMeterTreeNode nodeProxy = null;
        
        for (JMeterTreeNode node : nodes) {
        	if (node.isEnabled()) {
        		nodeProxy = node;
        		break;
        	}
        }
        
    	if(nodeProxy != null && nodeProxy.getTestElement() != null){
            return (ProxyControl) nodeProxy.getTestElement();
        }

    	return null;
    }

    /**
     * @return Returns the target controller node.
     */
    public static JMeterTreeNode getTarget() {
    	// No enabled proxy, or a target with no children, yields null, so the caller falls
    	// through to its next fallback.
    	ProxyControl proxy = getProxyControl();
    	JMeterTreeNode mainNode = proxy != null ? proxy.getTarget() : null;    	
    	
    	if (mainNode != null && mainNode.getChildCount() > 0) {
    		return (JMeterTreeNode)mainNode.getLastChild();	
    	}

    	return null;
    }
    
	/**
	 * Returns the last child of the last enabled node of the given type. Null when there is no
	 * enabled node or that node has no children; an earlier node that has children is not tried.
	 */
	public static JMeterTreeNode findLastNodeOfType(Class<?> type) {
        JMeterTreeModel treeModel = GuiPackage.getInstance().getTreeModel();
        List<JMeterTreeNode> nodes = treeModel.getNodesOfType(type);
        JMeterTreeNode last = null;
        
        for (JMeterTreeNode node : nodes) {
        	if (node.isEnabled()) {
        		last = node;
        	}
        }
        
		if (last != null && last.getChildCount() > 0) {
    		return (JMeterTreeNode)last.getLastChild();	
    	}

    	return null;
    }
	
    /**
     * Adds the XPath.
     *
     * @param model the treeModel used by JMeter
     * @param node the node currently selected
     * @param label the new node name
     * @param refName new variable name
     * @param expression XPath
     */
    public static void addXPath(JMeterTreeModel model, JMeterTreeNode node, String label, String refName, String expression) {
    	// Defaults to a tolerant, quiet extractor.
    	addXPath(model, node, label, refName, expression, true);
    }
    
    /**
     * Adds the XPath.
     * @param model the treeModel used by JMeter
     * @param node the node currently selected
     * @param label the new node name
     * @param refName new variable name
     * @param expression XPath
     * @param tolerant whether the extractor is tolerant and quiet
     */
    public static void addXPath(JMeterTreeModel model, JMeterTreeNode node, String label, String refName, String expression, boolean tolerant) {
    	try{
	        // User-defined variable values replace their literal occurrences in the expression, so
	        // the stored XPath refers to variables instead of recorded values.
	        StringProperty property = transformPropertyWithVariables(
	                new StringProperty(refName, expression));
	        XPathExtractor extractor = new XPathExtractor();
	        extractor.setProperty(TestElement.GUI_CLASS, XPathExtractorGui.class.getName());
	        extractor.setName(label);
	        extractor.setRefName(property.getName());
	        // A failed extraction leaves this message in the variable instead of an empty value.
	        extractor.setDefaultValue("Erro ao pegar a variável " + refName);
	        extractor.setXPathQuery(property.getStringValue());
	        if(tolerant){
	        	extractor.setTolerant(true);
	        	extractor.setQuiet(true);
	        }
	        model.addComponent(extractor, node);
    	} catch (IllegalUserActionException e) {
			log.error("Erro ao adicionar o XPath: ", e);
		} catch (InvalidVariableException e) {
			log.error("Erro ao adicionar o XPath: ", e);
		}
    }
    
    /**
     * Replaces, in the given property, the enabled user-defined variables applicable
     * to the recording target node.
     *
     * @param property property to process the variables
     * @return the property without variables
     * @throws InvalidVariableException 
     */
    private static StringProperty transformPropertyWithVariables(StringProperty property) throws InvalidVariableException {
    	// A null target gives an empty collection, so the property is returned unchanged.
    	JMeterTreeNode myTarget = JMeterPluginsNodeUtils.findTargetControllerNode();
		Collection<Arguments> userDefinedVariables = (Collection<Arguments>)findApplicableElements(myTarget,Arguments.class, true);
    	
		Iterator<Arguments> vars = userDefinedVariables.iterator();
		
		// Elements arrive root-first because the search uses ascending order, so variables nearer
		// the target are applied last.
		while(vars.hasNext()) {
			// Find the variable values
			ReplaceFunctionsWithStrings replacer = 
				new ReplaceFunctionsWithStrings( new CompoundVariable(), vars.next().getArgumentsAsMap());
			
			property = (StringProperty) replacer.transformValue(property);
		}			
		
		return property;
    }
    /**
     * Finds applicable test elements, starting the search by the JMeter tree node passed as
     * parameter and walking towards the root. The user-defined variables of a
     * {@link TestPlan} found on the way are included as well.
     *
     * @param myTarget
     *            node that designates the starting point for the search
     * @param myClass
     *            {@link TestElement} subtype to be found
     * @param ascending
     *            Should the search return elements in ascending order or not?
     * @return a list containing the elements found
     */
    private static Collection<?> findApplicableElements(
            JMeterTreeNode myTarget, Class<? extends TestElement> myClass,
            boolean ascending) {
        LinkedList<TestElement> elements = new LinkedList<TestElement>();

        JMeterTreeNode controller = myTarget;

        // Scans the children of each level, then moves to the parent. Children of the starting
        // node count, and so do siblings of every ancestor.
        while (controller != null)
        {
            Enumeration<?> kids = controller.children();
            while (kids.hasMoreElements()) {
                JMeterTreeNode subNode = (JMeterTreeNode) kids.nextElement();
                if (subNode.isEnabled()) {
                    TestElement element = (TestElement) subNode.getUserObject();
                    if (myClass.isInstance(element)) {
                        log.debug("Applicable: " + element.getName());
                        if (ascending) {
                            // Inserting at the front reverses the walk, so the highest tree level
                            // comes first in the result.
                            elements.addFirst(element);
                        } else {
                            elements.add(element);
                        }
                    }
                    // put user-defined variables
                    if (element instanceof TestPlan) {
                        TestPlan tp = (TestPlan) element;
                        Arguments args = tp.getArguments();
                        if(myClass.isInstance(args)){
	                        if (ascending) {
	                            elements.addFirst(args);
	                        } else {
	                            elements.add(args);
	                        }
                        }
                    }
                }
            }
            controller = (JMeterTreeNode) controller.getParent();
        }
        return elements;
    }

}
