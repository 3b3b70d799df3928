/*
 * Stand-in (stubs/) da biblioteca de mensageria br.gov.tordetra.mensageria, que não é distribuída.
 */
package br.gov.tordetra.mensageria.util;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/**
 * Converte as mensagens entre objeto e XML (sem namespace).
 */
public class XmlBind {

	private final JAXBContext context;

	XmlBind(JAXBContext context) {
		this.context = context;
	}

	public String toXml(Object mensagem) throws JAXBException {
		Marshaller marshaller = context.createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		StringWriter xml = new StringWriter();
		marshaller.marshal(mensagem, xml);
		return xml.toString();
	}

	/**
	 * Converte o XML no tipo indicado pelo elemento raiz.
	 */
	public Object toObject(String xml) throws JAXBException {
		return context.createUnmarshaller().unmarshal(new StringReader(xml));
	}
}
