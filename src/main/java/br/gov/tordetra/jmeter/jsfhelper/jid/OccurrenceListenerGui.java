/*
 * Swing editor for OccurrenceListener. It builds five check boxes and a text area of id
 * replacements, copies their state into the element in modifyTestElement and back from it in
 * configure, and resets them in clearGui. Every field is created in init, which the constructor
 * runs before anything else, so the other methods can rely on the components existing. The list
 * button reads the occurrences held by the OccurrenceController singleton and shows them as HTML
 * in a separate window.
 */
package br.gov.tordetra.jmeter.jsfhelper.jid;

import br.gov.tordetra.jmeter.JMeterPluginsUtils;
import br.gov.tordetra.jmeter.util.JMeterExtUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.jmeter.gui.util.VerticalPanel;
import org.apache.jmeter.testelement.TestElement;
import org.apache.jmeter.visualizers.gui.AbstractListenerGui;

/**
 * Tela do JSF Helper (OccurrenceListener), adicionada sob o HTTP Proxy Server.
 */
public class OccurrenceListenerGui extends AbstractListenerGui {

	private static final long serialVersionUID = 1L;

	private JCheckBox argsFilterEncoding;
	private JCheckBox argsFilterIdcl;
	private JCheckBox enabledJId;
	private JCheckBox enabledViewState;
	private JCheckBox enableGarbage;
	private JTextArea replaceIds;

	/**
	 * init builds the components and ends with clearGui, so a new editor already shows the default
	 * options.
	 */
	public OccurrenceListenerGui() {
		super();
		init();
	}

	@Override
	public String getStaticLabel() {
		// The menu label is the bundle text for jsfhelper.title behind the plug-in prefix, so all
		// of the plug-in's components sort together.
		return JMeterPluginsUtils.prefixLabel(getText("jsfhelper.title"));
	}

	@Override
	public String getLabelResource() {
		// The label resource is the canonical class name, not a bundle key.
		return this.getClass().getCanonicalName();
	}

	@Override
	public TestElement createTestElement() {
		// The new element is filled from the current widgets, so it starts with whatever the
		// editor shows, which is the clearGui defaults on a fresh editor.
		OccurrenceListener listener = new OccurrenceListener();
		modifyTestElement(listener);
		return listener;
	}

	@Override
	public void modifyTestElement(TestElement element) {
		// configureTestElement copies the common name, comment and class properties before the
		// plug-in options. The cast fails with ClassCastException for any element other than an
		// OccurrenceListener.
		configureTestElement(element);
		OccurrenceListener listener = (OccurrenceListener) element;
		listener.setArgsFilterEncoding(argsFilterEncoding.isSelected());
		listener.setArgsFilterIdcl(argsFilterIdcl.isSelected());
		listener.setEnabledJId(enabledJId.isSelected());
		listener.setEnabledViewState(enabledViewState.isSelected());
		listener.setEnabledGarbage(enableGarbage.isSelected());
		listener.setReplaceIds(replaceIds.getText());
	}

	@Override
	public void configure(TestElement element) {
		// super.configure restores the name and comment; the options below mirror
		// modifyTestElement field for field, so a value set in one has to be read back in the
		// other.
		super.configure(element);
		OccurrenceListener listener = (OccurrenceListener) element;
		argsFilterEncoding.setSelected(listener.getArgsFilterEncoding());
		argsFilterIdcl.setSelected(listener.getArgsFilterIdcl());
		enabledJId.setSelected(listener.getEnabledJId());
		enabledViewState.setSelected(listener.getEnabledViewState());
		enableGarbage.setSelected(listener.getEnabledGarbage());
		replaceIds.setText(listener.getReplaceIds());
	}

	@Override
	public void clearGui() {
		super.clearGui();
		// Defaults: both argument filters off, the three detections on, and no id replacements.
		argsFilterEncoding.setSelected(false);
		argsFilterIdcl.setSelected(false);
		enabledJId.setSelected(true);
		enabledViewState.setSelected(true);
		enableGarbage.setSelected(true);
		replaceIds.setText("");
	}

	private void init() {
		setLayout(new BorderLayout(0, 5));
		setBorder(makeBorder());
		add(makeTitlePanel(), BorderLayout.NORTH);

		VerticalPanel options = new VerticalPanel();
		argsFilterEncoding = new JCheckBox(getText("jsfhelper.argsFilterEncoding"));
		argsFilterIdcl = new JCheckBox(getText("jsfhelper.argsFilterIdcl"));
		enabledJId = new JCheckBox(getText("jsfhelper.enabledJId"));
		enabledViewState = new JCheckBox(getText("jsfhelper.enabledViewState"));
		enableGarbage = new JCheckBox(getText("jsfhelper.enableGarbage"));
		options.add(argsFilterEncoding);
		options.add(argsFilterIdcl);
		options.add(enabledJId);
		options.add(enabledViewState);
		options.add(enableGarbage);

		// um old=new por linha, como parseIds lê
		JPanel ids = new JPanel(new BorderLayout());
		ids.setBorder(BorderFactory.createTitledBorder(getText("jsfhelper.replaceIds")));
		// Eight rows by forty columns; the scroll pane lets longer lists be edited.
		replaceIds = new JTextArea(8, 40);
		ids.add(new JScrollPane(replaceIds), BorderLayout.CENTER);

		JButton list = new JButton(getText("jsfhelper.list"));
		// The listing is rebuilt on every click, so it shows the occurrences recorded up to that
		// moment.
		list.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showOccurrences();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(list);

		JPanel main = new JPanel(new BorderLayout());
		main.add(options, BorderLayout.NORTH);
		main.add(ids, BorderLayout.CENTER);
		main.add(buttons, BorderLayout.SOUTH);
		add(main, BorderLayout.CENTER);

		// This has to stay last, because clearGui touches every check box and the text area
		// created above.
		clearGui();
	}

	/**
	 * Mostra numa janela a listagem das ocorrências encontradas na gravação.
	 */
	private void showOccurrences() {
		// The occurrences come from the shared controller, not from this element, so the window
		// lists everything the controller holds for the whole recording.
		String html = GenerateHTML.generateHTML(OccurrenceController.getInstance().listOccurrences());
		JEditorPane pane = new JEditorPane("text/html", html);
		pane.setEditable(false);
		JFrame frame = new JFrame(getText("jsfhelper.listTitle"));
		// DISPOSE_ON_CLOSE closes only this listing window and frees it, leaving JMeter open.
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.getContentPane().add(new JScrollPane(pane));
		frame.setSize(800, 600);
		frame.setLocationRelativeTo(this);
		frame.setVisible(true);
	}

	private static String getText(String key) {
		// ResourceBundle.getString throws MissingResourceException when a key is absent, so each
		// jsfhelper key used above must exist in the bundle.
		ResourceBundle bundle = JMeterExtUtil.getResourceBundle();
		return bundle.getString(key);
	}
}
