/*
 * Builds a request message asking for activation and marshals it to XML, for use as the payload of
 * a load-test sample. The header takes the caller's tiv and transaction id and the current time.
 * The body mixes the caller's vehicle and owner data with fixed account, contract, address and
 * contact values. simrav, vin and ufProprietario only appear in the debug log. The XML can be
 * turned into an invalid message on request, and the method returns "ERRO" when binding fails.
 */
package br.gov.tordetra.jmeter.sample.hornetq;

import br.gov.tordetra.mensageria.bean.xjc.CabecalhoType;
import br.gov.tordetra.mensageria.bean.xjc.ContaTivOperadoraType;
import br.gov.tordetra.mensageria.bean.xjc.ContatoType;
import br.gov.tordetra.mensageria.bean.xjc.ContratoType;
import br.gov.tordetra.mensageria.bean.xjc.EnderecoType;
import br.gov.tordetra.mensageria.bean.xjc.SolicitarAtivacao;
import br.gov.tordetra.mensageria.bean.xjc.TipoLogradouroType;
import br.gov.tordetra.mensageria.bean.xjc.TransacaoCanalOrigemType;
import br.gov.tordetra.mensageria.bean.xjc.TransacaoServicoType;
import br.gov.tordetra.mensageria.bean.xjc.UfType;
import br.gov.tordetra.mensageria.bean.xjc.VeiculoType;
import br.gov.tordetra.mensageria.exception.MensageriaException;
import br.gov.tordetra.mensageria.util.DataUtil;
import br.gov.tordetra.mensageria.util.XmlBind;
import br.gov.tordetra.mensageria.util.XmlFactory;

import java.util.Date;

import javax.xml.bind.JAXBException;
import javax.xml.datatype.DatatypeConfigurationException;

import org.apache.log4j.Logger;

public class HornetQFunctions {
	
	private static Logger log = Logger.getLogger(HornetQFunctions.class);
	
	
	/**
	 * Gera a mensagem de Solicitar ativação baseada nos dados recebidos.
	 * 
	 * @param tiv
	 * @param transactionid
	 * @param simrav
	 * @param vin
	 * @param placa
	 * @param renavam
	 * @param uf
	 * @param proprietario
	 * @param cpfCnpj
	 * @param ufProprietario
	 * @param cep
	 * @param municipio
	 * @param chassi
	 * @param generateInvalidMessage
	 * @return o XML gerado, ou "ERRO" em caso de falha
	 */
	public static String generateRequestMessage(String tiv, String transactionid, String simrav, String vin, String placa,
			String renavam, String uf, String proprietario, String cpfCnpj, String ufProprietario, String cep,
			String municipio, String chassi, boolean generateInvalidMessage) {
		
		SolicitarAtivacao tipo = new SolicitarAtivacao();
			
		CabecalhoType cabecalho = new CabecalhoType();
		cabecalho.setTransacaoId(transactionid);
		cabecalho.setServicoId(TransacaoServicoType.SOLICITAR_ATIVACAO);
		cabecalho.setEntidadeIdOrigem(tiv);
		cabecalho.setCanalIdOrigem(TransacaoCanalOrigemType.SISTEMA);
		// If the calendar cannot be built, the trace is printed and the header is sent without an
		// origin date instead of aborting the message.
		try {
			cabecalho.setDataHoraOrigem(DataUtil.getXMLGregorianCalendar(new Date()));
		} catch (DatatypeConfigurationException e) {
			e.printStackTrace();
		}
		cabecalho.setContador("1");
		
		SolicitarAtivacao.Corpo corpo = new SolicitarAtivacao.Corpo();
		ContaTivOperadoraType conta = new ContaTivOperadoraType();
		conta.setCodOperadora("09");
		conta.setIdConta("123456789012345");
		VeiculoType veiculo = new VeiculoType();
		veiculo.setPlaca(placa);
		veiculo.setChassi(chassi);
		veiculo.setRenavam(renavam);
		veiculo.setProprietarioDocumento(cpfCnpj);
		veiculo.setProprietarioNome(proprietario);
		ContratoType contrato = new ContratoType();
		contrato.setContratoNumero("123456789012");
		contrato.setContratoServico("00");
		contrato.setContratoDocumentoEstadual("123456789");
		contrato.setContratoOrgaoEstadual("SSP");
		EnderecoType endereco = new EnderecoType();
		endereco.setEnderecoLogradouroTipo(TipoLogradouroType.RUA);
		endereco.setEnderecoLogradouroNome("DAS BATATAS");
		endereco.setEnderecoNumero("00010");
		endereco.setEnderecoComplemento("SEM COMPLEMENTO");
		endereco.setEnderecoBairro("ALTO DE PINHEIROS");
		endereco.setEnderecoMunicipio(municipio);
		// This conversion runs outside any try block, so an exception from it reaches the caller
		// rather than producing "ERRO".
		endereco.setEnderecoUf(UfType.fromValue(uf));
		endereco.setEnderecoCep(cep);
		ContatoType contato = new ContatoType();
		contato.setContatoTelefoneResidencial("1234567890");
		
		// codTiv is the last two characters of tiv, so "123409" gives "09". A tiv shorter than two
		// characters throws StringIndexOutOfBoundsException before any XML is built.
		String codTiv = tiv.substring(tiv.length() - 2, tiv.length());
		corpo.setCodTiv(codTiv);
		corpo.setConta(conta);
		corpo.setDddVeiculo("11");
		corpo.setDadosVeiculo(veiculo);
		corpo.setDadosContrato(contrato);
		corpo.setDadosEndereco(endereco);
		corpo.setDadosContato(contato);
		
		tipo.setCabecalho(cabecalho);
		tipo.setCorpo(corpo);
		
		try {
			XmlBind xmlBind = XmlFactory.getBind();
			String xml = xmlBind.toXml(tipo);
			
			log.debug("Criou a mensagem com os dados recebidos. simrav: " + simrav
					+ " | vin: " + vin
					+ " | placa: " + placa
					+ " | renavam: " + renavam
					+ " | uf: " + uf
					+ " | proprietario: " + proprietario
					+ " | cpfCnpj: " + cpfCnpj
					+ " | ufProprietario: " + ufProprietario
					+ " | cep: " + cep
					+ " | municipio: " + municipio
					+ " | chassi: " + chassi
					+ " | codTiv: " + codTiv);
			
			// String.replace changes every occurrence, so both the opening and closing tags are
			// renamed, such as "<solicitar-ativacao>" to "<solicitar-ativacao-MENSAGEM-INVALIDA>".
			// This keeps the XML well formed while the element name becomes unknown.
			if (generateInvalidMessage) {
				xml = xml.replace("solicitar-ativacao", "solicitar-ativacao-MENSAGEM-INVALIDA");
			}
			
			return xml;
		} catch (JAXBException e) {
			log.error("Erro ao gerar a mensagem.", e);
		} catch (MensageriaException e) {
			log.error("Erro ao gerar a mensagem.", e);
		}
		
		// This line is reached only after a JAXBException or MensageriaException has been logged.
		// Any other runtime exception from binding propagates to the caller.
		return "ERRO";
	}

}
