package br.gov.tordetra.jmeter.sample.hornetq;

import br.gov.tordetra.jmeter.sample.HornetQRequest;

import java.util.HashMap;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.log4j.Logger;
import org.hornetq.api.core.TransportConfiguration;
import org.hornetq.api.jms.HornetQJMSClient;
import org.hornetq.jms.client.HornetQConnectionFactory;

/**
 * Keeps one connection, one session, one input and one output queue, and one ReceiverThread for
 * each tiv, all keyed by the tiv string. The five maps are plain HashMaps, so they rely on the
 * synchronized methods for safe access.
 */
public class Manager {
	
	private static Logger log = Logger.getLogger(Manager.class);
	
	/**
	 * Instancia do Manager. -------------- TEM QUE SER SINGLETON
	 */
	private static Manager managerInstance;
	private Map<String, ReceiverThread> receiverThreadsList; // THREAD para fazer o RECEIVE das mensagens de retorno. (mainReceiver)
	private Map<String, Connection> connectionList; // Lista de conexões do JMeter para os HornetQ
	private Map<String, Session> sessionList; // Lista com as Sessions do HornetQ
	private Map<String, Queue> queueOutputList; // Lista com as filas de OutputQueue
	private Map<String, Queue> queueInputList; // Lista com as filas de InputQueue
	
	// SUFIXOS DOS NOMES DAS FILAS
	private final String QUEUE_OUTPUT_SUFIX = "_OutputQueue"; // sufixo da fila de saida
	private final String QUEUE_INPUT_SUFIX = "_InputQueue"; // sufixo da fila de entrada
	
	private String hostName;
	private String port;

	/**
	 * Construtor privado
	 */
	private Manager() {
		// Cria uma lista para controlar as requisições enviadas 
		// aguardando o retorno do recebimento das mensagens.
		receiverThreadsList = new HashMap<String, ReceiverThread>();
		
		// Lista de conexões do JMeter para os HornetQ
		connectionList = new HashMap<String, Connection>();
		// Lista com as Sessions do HornetQ
		sessionList = new HashMap<String, Session>();
		// Lista com as filas de OutputQueue
		queueOutputList = new HashMap<String, Queue>();
		// Lista com as filas de InputQueue
		queueInputList = new HashMap<String, Queue>();
	}
	
	/**
	 * @return the hostName
	 */
	public String getHostName() {
		return hostName;
	}
	/**
	 * @param hostName the hostName to set
	 */
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}
	/**
	 * @return the port
	 */
	public String getPort() {
		return port;
	}
	/**
	 * @param port the port to set
	 */
	public void setPort(String port) {
		this.port = port;
	}


	/**
	 * Método para criar a instancia do Manager
	 * 
	 * @return Manager
	 */
	public synchronized static Manager getInstance() {
		/*
		 * Cria a instancia do Manager somente se ainda não existir uma instancia
		 * dele já criada
		 */
		if (managerInstance == null) {
			// Only getInstance is synchronized on the class; resetManager is not, so a reset that
			// runs alongside getInstance can leave callers holding different instances.
			managerInstance = new Manager();
		}
		
		/* 
		 * Retorna a instancia do manager para usar o método do mesmo sem precisar
		 * ficar criando instancias do mesmo toda hora
		 */
		return managerInstance;
	}
	
	
	/**
	 * Reseta o Manager.
	 */
	public static void resetManager() {
		// Only drops the reference. Receiver threads, connections and sessions that are already
		// open stay alive, and the next getInstance starts with empty maps.
		managerInstance = null;
	}
	
	
	/**
	 * Subscreve a thread do JMeter na lista.
	 * 
	 * @param tiv
	 * @param jmeterThreadName
	 */
	public synchronized void subscribeJMeterThread(String tiv, String jmeterThreadName) {
		
		ReceiverThread receiver = getReceiverThreadsList().get(tiv);
		
		if (receiver == null) {
			log.error("TIV: " + tiv + " | Não foi possível encontrar a receiver thread da tiv para cadastrar a jmeter thread.");
		} else {
			// Each JMeter thread name is added only once. The receiver uses the size of this list
			// to decide when to stop.
			if (receiver.getJmeterThreadList().indexOf(jmeterThreadName) == -1) {
				receiver.getJmeterThreadList().add(jmeterThreadName);
				log.debug("TIV: " + tiv + " | JMeter thread " + jmeterThreadName + " adder to list. | Total: " + receiver.getJmeterThreadList().size());
			}
		}
	}
	
	/**
	 * Subscreve a resposta na lista.
	 * 
	 * @param requestJMeter
	 * @param String tiv
	 * @param String transactionid
	 * @throws Exception 
	 */
	public synchronized void subscribe(HornetQRequest requestJMeter, String tiv, String transactionid, boolean waitResposta) throws Exception {
		ReceiverThread receiver = getReceiverThreadsList().get(tiv);
		
		// Ver se já existe alguma THREAD cadastrada para uma solicitação da mesma tiv
		//  -> Caso não haja cria uma nova THREAD
		if (receiver == null) {
			// Cria uma nova thread de recebimento de mensagens para esta nova
			// fila de Output.
			// -------------
			// NOTA: UMA THREAD PARA CADA TIV.
			// -------------
			Queue outputQueue = getOutputQueue(tiv);
			// The receiver is started before it is put in the map, but it cannot pick up requests
			// before the subscribe call below. That call runs in the same synchronized block, so
			// messages that arrive first find no request and are only logged.
			receiver = new ReceiverThread(getHornetQConnection(tiv), 
					getHornetQSession(tiv),
					outputQueue,
					tiv,
					waitResposta);
			
			receiver.start();
			
			// One receiver per tiv. Later subscribe calls reuse it even if they pass a different
			// waitResposta, because the receiver keeps the value it was created with.
			getReceiverThreadsList().put(tiv, receiver);
			log.debug("TIV: " + tiv
				+ " | Transaction-id: " + transactionid
				+ " | Thread for receive created...");
		}
		
		// Coloca a request na lista de requisições do Receiver
		receiver.subscribe(transactionid, requestJMeter);
	}

	/**
	 * Remove a resposta da lista.
	 * 
	 * @param String tiv
	 * @param String transactionid
	 */
	public synchronized void unsubscribe(String tiv, String transactionid) {
		// Remove a requisição da lista; sem receiver da tiv (falha antes dele) não há o que remover.
		ReceiverThread receiver = getReceiverThreadsList().get(tiv);
		if (receiver != null) {
			receiver.unsubscribe(transactionid);
		}
		log.debug("TIV: " + tiv + " | Transaction-id: " + transactionid + " | Unsubscribed...");
	}
	
	/**
	 * Desubscreve a thread do JMeter na lista.
	 * 
	 * @param tiv
	 * @param jmeterThreadName
	 * @throws Exception 
	 */
	public synchronized void unsubscribeJMeterThread(String tiv, String jmeterThreadName) throws Exception {
		
		ReceiverThread receiver = getReceiverThreadsList().get(tiv);
		
		if (receiver == null) {
			log.error("TIV: " + tiv + " | Não foi possível encontrar a receiver thread da tiv para DEScadastrar a jmeter thread.");
		} else {
			if (receiver.getJmeterThreadList().indexOf(jmeterThreadName) != -1) {
				receiver.getJmeterThreadList().remove(jmeterThreadName);
				log.debug("TIV: " + tiv + " | JMeter thread " + jmeterThreadName + " removed to list. | Total: " + receiver.getJmeterThreadList().size());
			}
			
			// The connection is closed only once the last JMeter thread for this tiv has left.
			// Calling getHornetQConnection here creates a new connection if none is cached, and
			// the map entry is not removed after closing.
			if (receiver.getJmeterThreadList().size() == 0
				&& getHornetQConnection(tiv) != null) {
				// fecha a conexão com o hornetQ
				try {
					getHornetQConnection(tiv).close();
					log.debug("TIV: " + tiv + " | A conexão com o HornetQ foi fechada.");
				} catch (JMSException e) {
					log.error("Thread de recebimento de mensagens do HornetQ.", e);
				}
			}
		}
	}
	
	/**
	 * Envia a fila de InputQueue a mensagem de requisição para a Thread de
	 * controle do HornetQ.
	 * 
	 * @param hostName
	 * @param port
	 * @param tiv
	 * @param message
	 * @param transactionid
	 * @throws Exception 
	 */
	public synchronized void sendRequestMessage(String hostName, String port,
			String tiv, String message, String transactionid) throws Exception {
		// The hostName and port parameters are not used. The connection is built from the fields
		// set through setHostName and setPort.
		Queue inputQueue = getInputQueue(tiv);
		sendMessage(tiv, inputQueue, message, transactionid);
	}
	
	
	/**
	 * Método para enviar a mensagem request para a Thread de controle do HornetQ.
	 * 
	 * @param tiv
	 * @param queue
	 * @param message
	 * @param transactionid
	 */
	private void sendMessage(String tiv, Queue queue, String message, String transactionid) throws Exception {
		// A producer is created for each send and closed after it. Every error, including a failure
		// to create the session, is logged and thrown again, so the sample fails at once.
		MessageProducer producer;
		try {
			// Obtém a JMS session da TIV
			Session session = getHornetQSession(tiv);
			
			// Cria um JMS producer para a fila
			producer = session.createProducer(queue);
			
			// Cria mensagem
			TextMessage textMessage = session.createTextMessage(message);
			
			// Envia mensagem
			producer.send(textMessage);
			producer.close();
			
			log.debug("TIV: " + tiv
					+ " | Transaction-id: " + transactionid
					+ " | Message SENT...");
			
		} catch (JMSException e) {
			log.error("Enviando mensagem para a fila.", e);
			throw e;
		} catch (Throwable e) {
			log.error("Enviando mensagem para a fila.", e);
			throw e;
		}
	}
	
	
	/**
	 * Synchronized like the other methods that touch the maps, and it only removes the map entries
	 * without closing anything. It is called from the receiver thread when that thread ends.
	 */
	public synchronized void clearTiv(String tiv) {
		receiverThreadsList.remove(tiv);
		connectionList.remove(tiv);
		sessionList.remove(tiv);
		queueOutputList.remove(tiv);
		queueInputList.remove(tiv);
		
		log.debug("TIV: " + tiv + " | Limpa todas as coleções da TIV.");
	}
	
	// ######################################################
	// ##            ROTINAS GERADORAS DO HORNEQ           ##
	// ######################################################
	
	
	/**
	 * Retorna a conexão do JMeter com o HornetQ de acordo
	 * com a TIV passada por parâmetro.<br><br>
	 *
	 * Caso a conexão não exista para a TIV passada, tenta conectar e 
	 * adiciona no MAPA de conexões.
	 * 
	 * @param tiv TIV para o qual se deseja a conexão
	 * @return
	 * @throws Exception 
	 */
	private synchronized Connection getHornetQConnection(String tiv) throws Exception {
		// Cached per tiv, so a connection that has been closed stays in the map and is returned
		// again. hostName and port must be set before the first call for a tiv.
		if (!getConnectionList().containsKey(tiv)) {
			Connection connection = createHornetQConnection(hostName, port, tiv);
			getConnectionList().put(tiv, connection);
		}
		
		return getConnectionList().get(tiv);
	}
	
	
	/**
	 * Cria uma conexão com o HornetQ.
	 * 
	 * @param hostName
	 * @param port
	 * @param tiv
	 * @return
	 * @throws Exception
	 */
	private synchronized Connection createHornetQConnection(String hostName,
			String port, String tiv) throws Exception {
		Connection connection = null;
		try {
			// Monta os parâmetros do conector Netty
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("host", hostName);
			params.put("port", port);
			
			// Netty connector parameters taken from the configured host and port, which are passed
			// on as strings.
			TransportConfiguration cfg = new TransportConfiguration("org.hornetq.core.remoting.impl.netty.NettyConnectorFactory", params);
			HornetQConnectionFactory cf = HornetQJMSClient.createConnectionFactory(cfg);
			
			connection = cf.createConnection();
			
			log.debug("TIV: " + tiv
					+ " | Host: " + hostName
					+ " | Port: " + port
					+ " | CONNECTED to HornetQ server...");
			
			return connection;
		} catch (Exception e) {
			log.error("Error to CONNECT to HornetQ server [TIV: " + tiv
							+ " | Host: " + hostName
							+ " | Port: " + port + "]", e);
			
			// Relança a exceção
			throw(e);
		}
	}
	
	
	/**
	 * Retorna a session do HornetQ de acordo
	 * com a TIV passada por parâmetro.<br><br>
	 *
	 * Caso a sessão não exista para a TIV passada, tenta criar uma sessão e 
	 * adiciona no MAPA de sessions do HornetQ.
	 * 
	 * @param tiv TIV para o qual se deseja a sessão
	 * @return
	 * @throws Exception 
	 */
	private synchronized Session getHornetQSession(String tiv) throws Exception {
		// Only one session per tiv, and it is shared by the sender (producers) and by the receiver
		// thread's consumer.
		if (!getSessionList().containsKey(tiv)) {
			Connection connection = getHornetQConnection(tiv);
			Session session = createHornetQSession(connection, tiv);
			
			getSessionList().put(tiv, session);
		}
		
		return getSessionList().get(tiv);
	}
	
	
	/**
	 * Cria uma sessão do HornetQ.
	 * 
	 * @param tiv
	 * @return
	 * @throws Exception 
	 */
	private synchronized Session createHornetQSession(Connection connection, String tiv) throws Exception {
		Session session = null;
		try {
			// Obtém a JMS connection da TIV
			connection = getHornetQConnection(tiv);
			
			// Create a JMS session
			session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			
			log.debug("TIV: " + tiv + " | Session CREATED to HornetQ server...");
			
			return session;
		} catch (Exception e) {
			// Relança a exceção
			throw(e);
		}
	}
	
	/**
	 * Retorna a fila de entrada.
	 * 
	 * @param tiv
	 * @throws Exception 
	 */
	private synchronized Queue getInputQueue(String tiv) throws Exception {
		// Cria o nome da fila de entrada 
		if (!getQueueInputList().containsKey(tiv)) {
			// The queue name is the tiv plus a suffix, e.g. tiv "T01" gives "T01_InputQueue".
			String queueInputName = tiv + QUEUE_INPUT_SUFIX;
			
			Session hornetQSession = getHornetQSession(tiv);
			Queue queue = createQueue(hornetQSession, queueInputName);
			
			getQueueInputList().put(tiv, queue);
		}
		
		return getQueueInputList().get(tiv);
	}
	
	
	/**
	 * Retorna a fila de saida.
	 * 
	 * @param tiv
	 * @return
	 * @throws Exception 
	 */
	private synchronized Queue getOutputQueue(String tiv) throws Exception {
		// Cria o nome da fila de saida 
		if (!getQueueOutputList().containsKey(tiv)) {
			String queueFinalName = tiv + QUEUE_OUTPUT_SUFIX;
			
			Session hornetQSession = getHornetQSession(tiv);
			Queue queue = createQueue(hornetQSession, queueFinalName);
			
			getQueueOutputList().put(tiv, queue);
		}
		
		return getQueueOutputList().get(tiv);
	}
	
	
	private synchronized Queue createQueue(Session hornetQSession, String queueName) {
		// Only builds a client-side reference to the queue by name; the hornetQSession parameter
		// is not used.
		Queue queue = HornetQJMSClient.createQueue(queueName);
		
		log.debug("Queue " + queueName + " CREATED...");
		
		return queue;
	}
	
	
	/*
	 * GETTER/SETTERs
	 */
	
	/**
	 * @return the receiverThreadsList
	 */
	public Map<String, ReceiverThread> getReceiverThreadsList() {
		return receiverThreadsList;
	}


	/**
	 * @return the connectionList
	 */
	private Map<String, Connection> getConnectionList() {
		return this.connectionList;
	}


	/**
	 * @return the sessionList
	 */
	private Map<String, Session> getSessionList() {
		return sessionList;
	}


	/**
	 * @return the queueOutputList
	 */
	private Map<String, Queue> getQueueOutputList() {
		return queueOutputList;
	}
	
	/**
	 * @return the queueInputList
	 */
	private Map<String, Queue> getQueueInputList() {
		return queueInputList;
	}

}
