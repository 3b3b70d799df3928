/*
 * Stand-in (stubs/) da biblioteca de mensageria br.gov.tordetra.mensageria, que não é distribuída:
 * tipo JAXB escrito à mão, só com os membros que HornetQFunctions, ReceiverThread e ServicoAtivacaoHornetQ usam.
 */
package br.gov.tordetra.mensageria.bean.xjc;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Confirmação de recebimento (servico-id REPLY) que o serviço manda antes da resposta; retorno diferente de 000 quando a mensagem não foi entendida.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "reply")
public class Reply {

	protected CabecalhoType cabecalho;
	protected Corpo corpo;

	public CabecalhoType getCabecalho() { return cabecalho; }
	public void setCabecalho(CabecalhoType value) { this.cabecalho = value; }
	public Corpo getCorpo() { return corpo; }
	public void setCorpo(Corpo value) { this.corpo = value; }

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	public static class Corpo {

		protected RetornoType retorno;

		public RetornoType getRetorno() { return retorno; }
		public void setRetorno(RetornoType value) { this.retorno = value; }
	}
}
