/*
 * Stand-in (stubs/) da biblioteca de mensageria br.gov.tordetra.mensageria, que não é distribuída:
 * tipo JAXB escrito à mão, só com os membros que HornetQFunctions, ReceiverThread e ServicoAtivacaoHornetQ usam.
 */
package br.gov.tordetra.mensageria.bean.xjc;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Pedido de ativação de uma TIV, enviado à fila de entrada do serviço.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "solicitar-ativacao")
public class SolicitarAtivacao {

	protected CabecalhoType cabecalho;
	protected Corpo corpo;

	public CabecalhoType getCabecalho() { return cabecalho; }
	public void setCabecalho(CabecalhoType value) { this.cabecalho = value; }
	public void setCorpo(Corpo value) { this.corpo = value; }

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	public static class Corpo {

		@XmlElement(name = "cod-tiv")
		protected String codTiv;
		protected ContaTivOperadoraType conta;
		@XmlElement(name = "ddd-veiculo")
		protected String dddVeiculo;
		@XmlElement(name = "dados-veiculo")
		protected VeiculoType dadosVeiculo;
		@XmlElement(name = "dados-contrato")
		protected ContratoType dadosContrato;
		@XmlElement(name = "dados-endereco")
		protected EnderecoType dadosEndereco;
		@XmlElement(name = "dados-contato")
		protected ContatoType dadosContato;

		public void setCodTiv(String value) { this.codTiv = value; }
		public void setConta(ContaTivOperadoraType value) { this.conta = value; }
		public void setDddVeiculo(String value) { this.dddVeiculo = value; }
		public void setDadosVeiculo(VeiculoType value) { this.dadosVeiculo = value; }
		public void setDadosContrato(ContratoType value) { this.dadosContrato = value; }
		public void setDadosEndereco(EnderecoType value) { this.dadosEndereco = value; }
		public void setDadosContato(ContatoType value) { this.dadosContato = value; }
	}
}
