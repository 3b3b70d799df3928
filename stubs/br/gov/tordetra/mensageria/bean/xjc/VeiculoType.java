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
@XmlType(name = "veiculo-type")
public class VeiculoType {

	protected String placa;
	protected String chassi;
	protected String renavam;
	@XmlElement(name = "proprietario-documento")
	protected String proprietarioDocumento;
	@XmlElement(name = "proprietario-nome")
	protected String proprietarioNome;

	public void setPlaca(String value) { this.placa = value; }
	public void setChassi(String value) { this.chassi = value; }
	public void setRenavam(String value) { this.renavam = value; }
	public void setProprietarioDocumento(String value) { this.proprietarioDocumento = value; }
	public void setProprietarioNome(String value) { this.proprietarioNome = value; }
}
