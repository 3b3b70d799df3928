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
@XmlType(name = "endereco-type")
public class EnderecoType {

	@XmlElement(name = "endereco-logradouro-tipo")
	protected TipoLogradouroType enderecoLogradouroTipo;
	@XmlElement(name = "endereco-logradouro-nome")
	protected String enderecoLogradouroNome;
	@XmlElement(name = "endereco-numero")
	protected String enderecoNumero;
	@XmlElement(name = "endereco-complemento")
	protected String enderecoComplemento;
	@XmlElement(name = "endereco-bairro")
	protected String enderecoBairro;
	@XmlElement(name = "endereco-municipio")
	protected String enderecoMunicipio;
	@XmlElement(name = "endereco-uf")
	protected UfType enderecoUf;
	@XmlElement(name = "endereco-cep")
	protected String enderecoCep;

	public void setEnderecoLogradouroTipo(TipoLogradouroType value) { this.enderecoLogradouroTipo = value; }
	public void setEnderecoLogradouroNome(String value) { this.enderecoLogradouroNome = value; }
	public void setEnderecoNumero(String value) { this.enderecoNumero = value; }
	public void setEnderecoComplemento(String value) { this.enderecoComplemento = value; }
	public void setEnderecoBairro(String value) { this.enderecoBairro = value; }
	public void setEnderecoMunicipio(String value) { this.enderecoMunicipio = value; }
	public void setEnderecoUf(UfType value) { this.enderecoUf = value; }
	public void setEnderecoCep(String value) { this.enderecoCep = value; }
}
