/*
 * Stand-in (stubs/) da biblioteca de mensageria br.gov.tordetra.mensageria, que não é distribuída.
 */
package br.gov.tordetra.mensageria.util;

import br.gov.tordetra.mensageria.bean.xjc.Reply;
import br.gov.tordetra.mensageria.bean.xjc.ResponderSolicitacaoAtivacao;
import br.gov.tordetra.mensageria.bean.xjc.SolicitarAtivacao;
import br.gov.tordetra.mensageria.exception.MensageriaException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

public class XmlFactory {

	private static XmlBind bind;

	/**
	 * Devolve o binder das mensagens, criado uma vez só (o JAXBContext pode ser usado por várias threads).
	 */
	public static synchronized XmlBind getBind() throws MensageriaException {
		if (bind == null) {
			try {
				bind = new XmlBind(JAXBContext.newInstance(SolicitarAtivacao.class, Reply.class, ResponderSolicitacaoAtivacao.class));
			} catch (JAXBException e) {
				throw new MensageriaException("Não foi possível criar o contexto JAXB das mensagens.", e);
			}
		}
		return bind;
	}
}
