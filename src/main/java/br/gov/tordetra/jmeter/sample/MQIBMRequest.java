/*
 * Puts one text message on an IBM MQ queue per JMeter sample and times it. runTest copies the
 * parameters into fields, then sendMessage connects to the queue manager with per-connection
 * properties, opens the queue, writes the message and closes the queue, disconnecting in its
 * finally block. MQ and I/O errors are rethrown as RuntimeException with the completion and reason
 * codes, and runTest turns any Throwable into a failed sample with code 500. The connection is
 * made and dropped on every sample, so the measured time includes connecting.
 */
package br.gov.tordetra.jmeter.sample;

import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.constants.MQConstants;

import java.io.IOException;
import java.util.Hashtable;

import org.apache.jmeter.config.Arguments;
import org.apache.jmeter.protocol.java.sampler.AbstractJavaSamplerClient;
import org.apache.jmeter.protocol.java.sampler.JavaSamplerContext;
import org.apache.jmeter.samplers.SampleResult;

public class MQIBMRequest extends AbstractJavaSamplerClient {
    private static final String HOST_NAME = "HOST_NAME";
    private static final String CHANNEL = "CHANNEL";
    private static final String QUEUE_MANAGER = "QUEUE_MANAGER";
    private static final String QUEUE_NAME = "QUEUE_NAME";
    private static final String PORT = "PORT";
    private static final String MESSAGE = "MESSAGE";

    /**
     * Per-sample values, rewritten by setupValues at each runTest.
     */
    private String hostName;
    private String channel;
    private String qManager;
    private String nameQUEUE;
    private String message;
    private int port;

    /**
     * Kept as a field, but opened and disconnected within each sendMessage call.
     */
    private MQQueueManager qMgr;

    @Override
    public SampleResult runTest(JavaSamplerContext context) {
        // Runs before the try: a PORT that is not an integer, including one with spaces since
        // nothing is trimmed, ends runTest with NumberFormatException instead of a failed sample.
        setupValues(context);
        SampleResult sampleResult = new SampleResult();
        try {
            sampleResult.sampleStart();
            sendMessage(sampleResult);
            sampleResult.setDataType(SampleResult.TEXT);
            sampleResult.setSuccessful(true);
            sampleResult.setResponseCodeOK();
            // The success message lists host, channel, queue manager, queue, message text and port
            // in that order, so the target can be checked in the results.
            sampleResult.setResponseMessage("Mensagem Enviada para " + hostName
                    + "," + channel + "," + qManager + "," + nameQUEUE + ","
                    + message + "," + port);
        } catch (Throwable e) {
            setError(sampleResult, e);
            // Returning from catch still runs the finally, so failed samples are also ended and
            // given a latency.
            return sampleResult;
        } finally {
            sampleResult.sampleEnd();
            // A latência é o tempo da amostra, lido depois do sampleEnd.
            sampleResult.setLatency(sampleResult.getTime());
        }
        return sampleResult;
    }

    @Override
    public Arguments getDefaultParameters() {
        Arguments params = new Arguments();
        params.addArgument(HOST_NAME, "Servidor");
        params.addArgument(CHANNEL, "Canal");
        params.addArgument(QUEUE_MANAGER, "Nome do gerenciador da fila");
        params.addArgument(QUEUE_NAME, "Nome da fila");
        params.addArgument(PORT, "1414");
        params.addArgument(MESSAGE, "Mensagem");
        return params;
    }

    /**
     * Both branches record the configured message text as sampler data; the response data is the
     * error's message or, when it has none, the error's own text.
     */
    private void setError(SampleResult sampleResult, Throwable error) {
        sampleResult.setSuccessful(false);
        sampleResult.setResponseCode("500");
        if (error == null) {
            String msg = "Mensagem não enviada, causa nao detectada.";
            sampleResult.setSamplerData(message);
            sampleResult.setResponseData(msg.getBytes());
            getLogger().error("Mensagem não enviada, causa nao detectada.",
                    error);
        } else {
            sampleResult.setSamplerData(message);
            sampleResult.setResponseData((error.getMessage() != null ? error.getMessage() : error.toString()).getBytes());
        }
    }

    private void setupValues(JavaSamplerContext context) {
        hostName = context.getParameter(HOST_NAME);
        channel = context.getParameter(CHANNEL);
        qManager = context.getParameter(QUEUE_MANAGER);
        nameQUEUE = context.getParameter(QUEUE_NAME);
        // Integer.parseInt rejects anything but a plain integer, such as "1414".
        port = Integer.parseInt(context.getParameter(PORT));
        message = context.getParameter(MESSAGE);
    }

    private void sendMessage(SampleResult sampleResult) {
        getLogger().debug("sendMessage");
        // As configurações vão só na conexão desta thread: os campos do MQEnvironment são
        // estáticos, de todas as threads do sampler.
        Hashtable<String, Object> properties = new Hashtable<String, Object>();
        // The port goes in as an Integer and the other values as strings; the keys are the
        // property names the queue manager constructor reads.
        properties.put("hostname", hostName);
        properties.put("port", port);
        properties.put("channel", channel);
        properties.put("transport", "MQSeries");
        try {
            qMgr = new MQQueueManager(qManager, properties);
            // The two open flags are combined with bitwise OR, so the queue is opened both for
            // input with the queue's default sharing and for output.
            int openOptions = MQConstants.MQOO_INPUT_AS_Q_DEF | MQConstants.MQOO_OUTPUT;
            MQQueue queue = qMgr.accessQueue(nameQUEUE, openOptions, null, null, null);
            getLogger().debug(Thread.currentThread().toString());
            getLogger().debug("put message");
            MQMessage mqMessage = new MQMessage();
            // writeUTF stores the text in DataOutput form, a two-byte length followed by modified
            // UTF-8, so the reader must decode it the same way.
            mqMessage.writeUTF(message);
            MQPutMessageOptions pmo = new MQPutMessageOptions();
            queue.put(mqMessage, pmo);
            String data = "Mensagem [" + message + "] enviada com sucesso ";
            sampleResult.setSamplerData(message);
            sampleResult.setResponseData(data.getBytes());
            queue.close();
        } catch (MQException ex) {
            // The completion and reason codes go into the message, so they reach the sample's
            // response data through setError.
            throw new RuntimeException("An MQSeries error occurred : Completion code " + ex.completionCode + " Reason code " + ex.reasonCode, ex);
        } catch (IOException ex) {
            throw new RuntimeException("An error occurred whilst writing to the message buffer: " + ex, ex);
        } finally {
            // Disconnects only when a connection exists and is still open; a failed disconnect is
            // rethrown, and being thrown from finally it replaces any exception already on its way
            // out.
            if (qMgr != null && qMgr.isOpen()) {
                try {
                    qMgr.disconnect();
                } catch (MQException ex) {
                    throw new RuntimeException("An MQSeries error occurred : Completion code " + ex.completionCode + " Reason code " + ex.reasonCode, ex);
                }
            }
        }
    }
}
