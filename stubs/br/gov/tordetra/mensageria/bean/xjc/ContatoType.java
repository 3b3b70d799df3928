/*
 * Stand-in (stubs/) da biblioteca de mensageria br.gov.tordetra.mensageria, que não é distribuída:
 * tipo JAXB escrito à mão, só com os membros que HornetQFunctions, ReceiverThread e ServicoAtivacaoHornetQ usam.
 */
package br.gov.tordetra.mensageria.bean.xjc;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contato-type")
public class ContatoType {

	@XmlElement(name = "contato-telefone-residencial")
	protected String contatoTelefoneResidencial;

	public void setContatoTelefoneResidencial(String value) { this.contatoTelefoneResidencial = value; }
}
