/*
 * Talks to a device over a USB serial port picked by its port description, using jSerialComm.
 * iniciar opens the port and registers a data listener that, on the library's event thread,
 * appends incoming bytes to a shared 3000-byte buffer and wakes waiters on a lock. enviar writes a
 * packet, and receber waits on the same lock and then drains the buffer. iniciar must run first,
 * because enviar and receber return early until the connected flag is set, and desconectar clears
 * that flag again.
 */
package br.com.galnotix.ecofuelmanager.remoto.conexao.serial;

import br.com.galnotix.ecofuelmanager.remoto.conexao.IConexaoRemoto;
import br.com.galnotix.ecofuelmanager.remoto.conexao.RespostaRemoto;
import br.com.galnotix.ecofuelmanager.remoto.conexao.TipoIpEnum;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortDataListener;
import com.fazecast.jSerialComm.SerialPortEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class SerialConexaoRemoto implements IConexaoRemoto {

    private String porta;
    private SerialPort serialPorta;
    private InputStream serialIn;
    private OutputStream serialOut;
    private boolean serialConectado;
    /**
     * Milliseconds receber waits; 2000 by default. Setting 0 makes the wait unbounded, since
     * Object.wait(0) waits until notified, and a negative value makes wait throw
     * IllegalArgumentException.
     */
    private int timeout = 2000;
    /**
     * Lock shared by the listener thread and receber; notifyAll on it is what ends receber's wait
     * early.
     */
    private final Object aguardandoResposta = new Object();
    /**
     * Filled by the listener from bufferLen onward and emptied by receber; bufferLen is the count
     * of valid bytes from index 0.
     */
    byte[] buffer = new byte[3000];
    int bufferLen = 0;
    @Override
    public byte[] getIpLocal() {
        throw new RuntimeException("Não implementado");
    }

    @Override
    public void iniciar() {
        try {

            SerialPort[] portList = SerialPort.getCommPorts();

            SerialPort serialPort = null;

            // the last matching port found is the one used
            for (SerialPort port : portList) {
                String descricao =port.getPortDescription();
                // A port matches only when its description equals one of these two strings
                // exactly.
                if(descricao.equals("WOGEN CDC Device") || descricao.equals("WOGEN REMOTE")) {
                    System.out.printf("DescriptivePortName: %s%n", port.getDescriptivePortName());
                    System.out.printf("PortDescription: %s%n", port.getPortDescription());
                    System.out.printf("PortLocation: %s%n", port.getPortLocation());
                    System.out.printf("SystemPortName: %s%n", port.getSystemPortName());
                    System.out.printf("SystemPortPath: %s%n", port.getSystemPortPath());
                    serialPort = port;
                    porta = port.getSystemPortName();
                }
            }

            // With no match, porta stays as it was and nothing is opened.
            if(serialPort == null) throw new RuntimeException("Nenhuma porta localizada.");

            boolean success  = serialPort.openPort(1000);

            if(!success ) throw new RuntimeException("Falha ao abrir porta serial " + porta);

            // Baud rate 3000000, 8 data bits, and jSerialComm's codes for one stop bit and no
            // parity.
            serialPort.setComPortParameters(3000000, 8, 1, 0);

            InputStream in = serialPort.getInputStream();
            OutputStream out = serialPort.getOutputStream();

            // Registered before the fields below are assigned, so bytes can already be buffered
            // when iniciar returns.
            serialPort.addDataListener(new SerialPortDataListener() {
                @Override
                public int getListeningEvents() {
                    return SerialPort.LISTENING_EVENT_DATA_AVAILABLE;
                }

                @Override
                public void serialEvent(SerialPortEvent event)
                {
                    try {
                        if (event.getEventType() != SerialPort.LISTENING_EVENT_DATA_AVAILABLE)
                            return;

                        int available = in.available();

                        // Sized to what is available now, so one event copies just the bytes
                        // present at that moment.
                        byte[] readBuffer = new byte[available];

                        if(available >0) {
                            int len = in.read(readBuffer);

                            // Append and notify under the lock, so receber never copies a
                            // half-updated buffer and a waiting receber wakes on each chunk.
                            synchronized (aguardandoResposta) {
                                System.arraycopy(readBuffer,0,buffer,bufferLen,len);
                                bufferLen+=len;
                                aguardandoResposta.notifyAll();
                            }

                        }
                    }catch (IOException e) { throw new RuntimeException(e);}
                }
            });



            // Fields are set only after opening and registering succeed; any earlier failure,
            // including the RuntimeExceptions thrown above, is caught below and rewrapped, leaving
            // serialConectado false.
            serialConectado = true;
            serialPorta = serialPort;
            serialIn = in;
            serialOut = out;
        } catch (Exception ex) { throw new RuntimeException(ex);}
    }

    @Override
    public int getPortaInterna() {
        throw new RuntimeException("Não implementado");
    }

    @Override
    public String getPorta() {
        return porta;
    }

    @Override
    public void bind(TipoIpEnum tipoIp) {
        throw new RuntimeException("Não implementado");
    }

    @Override
    public void unbind() {

    }

    @Override
    public void setIpServidorApp(byte[] ip, int porta) {
        throw new RuntimeException("Não implementado");
    }

    @Override
    public void setIpServidorCnt(byte[] ip, int porta) {
        throw new RuntimeException("Não implementado");
    }

    @Override
    public void setIpServidorRtr(byte[] ip, int porta) {
        throw new RuntimeException("Não implementado");
    }

    @Override
    public void setIpBroadcast(byte[] ip, int porta) {
        throw new RuntimeException("Não implementado");
    }

    @Override
    public void setIpExternoLocal(byte[] ip, int porta) {
        throw new RuntimeException("Não implementado");
    }

    @Override
    public void setIpInternoIot(byte[] ip, int porta) {
        throw new RuntimeException("Não implementado");
    }

    @Override
    public void setIpExternoIot(byte[] ip, int porta) {
        throw new RuntimeException("Não implementado");
    }

    @Override
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public void enviar(byte[] pacote) {
        if(!serialConectado) return;
        // Clears leftover bytes before writing, so the next receber returns only what arrives
        // after this packet.
        bufferLen = 0;
        try { serialOut.write(pacote); } catch (IOException e) { throw new RuntimeException(e);}
    }

    @Override
    public void enviar(byte[] pacote, TipoIpEnum tipoip) {
        if(!serialConectado) return;
        // Unlike the one-argument overload, this leaves bufferLen untouched, so bytes already
        // buffered stay in front of the reply; tipoip is not used.
        try { serialOut.write(pacote); } catch (IOException e) { throw new RuntimeException(e);}
    }

    @Override
    public byte[] receber() {
        // Before iniciar or after desconectar this returns an empty array at once instead of
        // waiting.
        if(!serialConectado) return new byte[0];
        try {

            synchronized (aguardandoResposta) {
                // Returns on the listener's next notifyAll or after timeout ms, whichever comes
                // first. For example, with timeout 2000, a 5-byte chunk arriving after 300 ms
                // yields those 5 bytes at about 300 ms; if nothing arrives, an empty array comes
                // back after 2000 ms.
                aguardandoResposta.wait(timeout);

                // Copies only the valid prefix, then resets the count, so each byte is returned
                // once.
                byte[] retorno = Arrays.copyOfRange(buffer,0,bufferLen);
                bufferLen = 0;
                return retorno;
            }

        } catch (Exception ex) { throw new RuntimeException(ex);}
    }

    @Override
    public RespostaRemoto receberComIp() {
        // A serial link reads no sender address, so the reply carries a new all-zero four-byte
        // array and 0 alongside the received bytes.
        return new RespostaRemoto(receber(),new byte[4],0);
    }

    @Override
    public void desconectar() {
        // Cleared first so enviar and receber stop touching the streams while they are being
        // closed.
        serialConectado = false;

        // Each close is wrapped separately, but a failure throws at once, so the closes after it
        // are not attempted.
        try { if(serialIn != null ) serialIn.close(); } catch (Exception e) { throw new RuntimeException(e);}
        try { if(serialOut != null) serialOut.close(); } catch (Exception e) { throw new RuntimeException(e);}
        try { if(serialPorta != null) serialPorta.closePort(); } catch (Exception e) { throw new RuntimeException(e);}

        System.out.println("Serial desconectado");
    }

}
