/*
 * Stand-in (stubs/) da biblioteca de mensageria br.gov.tordetra.mensageria, que não é distribuída:
 * tipo JAXB escrito à mão, só com os membros que HornetQFunctions, ReceiverThread e ServicoAtivacaoHornetQ usam.
 */
package br.gov.tordetra.mensageria.bean.xjc;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Retorno do serviço: código (000 = sucesso) e, quando a mensagem recebida não foi entendida, o texto dela.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "retorno-type")
public class RetornoType {

	protected String codigo;
	@XmlElement(name = "mensagem-original")
	protected String mensagemOriginal;

	public String getCodigo() { return codigo; }
	public void setCodigo(String value) { this.codigo = value; }
	public String getMensagemOriginal() { return mensagemOriginal; }
	public void setMensagemOriginal(String value) { this.mensagemOriginal = value; }
}
