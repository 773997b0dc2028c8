/*
 * Runs a TCP server that accepts Modbus clients, relays each request they send to the device
 * through ComunicadorRemoto and writes the device's answer back on the same connection. One accept
 * thread connects the device for every new client. Each client gets its own read thread, and each
 * relayed request runs on a further worker thread. All of them share the started flag, the
 * deviceConnected flag and the leituraIniciada gate, so only one request is in flight at a time
 * across all clients. Each start, stop and client close also queues a mode update for the main
 * screen on the Swing event thread.
 */
package br.com.galnotix.ecofuelmanager.remoto.modbus;

import br.com.galnotix.ecofuelmanager.gui.principal.TelaPrincipal;
import br.com.galnotix.ecofuelmanager.remoto.ComunicadorRemoto;
import br.com.galnotix.ecofuelmanager.remoto.modbus.data.ResultadoModbusMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

public class ModbusMotor {

    /**
     * Created lazily by getCurrentInstance on its first call; later calls return the same object.
     */
    private static ModbusMotor instance;

    private ServerSocket serverSocket;
    /**
     * Guarded by its own monitor, since the accept thread, parar and each client's fechar all
     * change it.
     */
    private final List<ClienteModebus> listaClientes = new ArrayList<>();
    /**
     * Each Runnable is queued on the Swing event thread by setStatus every time started changes.
     */
    private List<Runnable> eventosListerner = new ArrayList<>();

    private boolean started;
    private boolean deviceConnected = false;
    /**
     * True while a request is being relayed; recebido test-and-sets it under the ModbusMotor
     * monitor and the worker clears it in finally.
     */
    private volatile boolean leituraIniciada = false;

    private final ComunicadorRemoto comunicadorRemoto;

    private ModbusMotor(){
        comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();
    }

    public static ModbusMotor getCurrentInstance(){
        if(instance == null)
            instance = new ModbusMotor();
        return instance;
    }

    public void iniciar(int porta) throws IOException {
        // A second call while running is ignored, so the port is opened once per start.
        if(started)
            return;
        try {
            // started becomes true before the server socket exists, so if the ServerSocket
            // constructor fails, the catch below can still run parar, which only acts when started
            // is true.
            setStatus(true);
            SwingUtilities.invokeLater(() -> {
                TelaPrincipal.instance.setModoModbus(started,false);
            });
            listaClientes.clear();
            deviceConnected = false;
            leituraIniciada = false;
            serverSocket = new ServerSocket(porta);
            new Thread(() -> {
                try {
                    // parar sets started to false and closes the server socket, which makes accept
                    // throw; the outer catch then calls parar again, which returns at once.
                    while (started){
                        Socket socket = null;
                        try {
                            //Aguarda conexão
                            socket = serverSocket.accept();
                        } catch (SocketTimeoutException e){
                            e.printStackTrace();
                        }
                        if (socket != null ){
                            ClienteModebus cliente = new ClienteModebus(socket);
                            synchronized (listaClientes) {
                                // The constructor has already started the read thread; if that
                                // thread has already ended and run fechar, processando is false
                                // and the client is not listed.
                                if (cliente.processando)
                                    listaClientes.add(cliente);
                            }
                            // The device is connected once per accepted client; 0 means success,
                            // and any other code closes the client straight away.
                            int msgErroConnect = comunicadorRemoto.modbusConnectToDevice();
                            if (msgErroConnect == 0) {
                                SwingUtilities.invokeLater(() -> {
                                    TelaPrincipal.instance.setModoModbus(true,true);
                                });
                                cliente.conectouDispositivo = true;
                                deviceConnected = true;
                            } else {
                                SwingUtilities.invokeLater(() -> {
                                    TelaPrincipal.instance.setModoModbus(true,false);
                                });
                                cliente.fechar();
                            }
                        }
                    }
                } catch (Exception ex){
                    ex.printStackTrace();
                    this.parar();
                }
            }).start();
        } catch (IOException ex){
            this.parar();
            throw ex;
        }
    }

    public void parar(){
        if (!started)
            return;
        setStatus(false);
        SwingUtilities.invokeLater(() -> {
            TelaPrincipal.instance.setModoModbus(started,false);
        });
        List<ClienteModebus> listaCopia;
        // Iterates a copy because fechar also removes clients from listaClientes, which would
        // change the list under the loop.
        synchronized (listaClientes) {
            listaCopia = new ArrayList<>(listaClientes);
        }
        for (ClienteModebus cliente : listaCopia){
            try{
                cliente.fechar();
                synchronized (listaClientes) {
                    listaClientes.remove(cliente);
                }
            } catch (Exception ex){ex.printStackTrace();}
        }
        try {
            // Closing the server socket unblocks accept in the accept thread.
            if (!this.serverSocket.isClosed())
                this.serverSocket.close();
        } catch (Exception ex){ex.printStackTrace();}
    }

    private void setStatus(boolean estado){
        this.started = estado;
        for (Runnable evento : eventosListerner){
            SwingUtilities.invokeLater(evento);
        }
    }

    public boolean isStarted() { return started; }

    public void addEventoListener(Runnable evento){this.eventosListerner.add(evento);}

    public void removeEventoListener(Runnable evento){this.eventosListerner.remove(evento);}

    private class ClienteModebus{
        private final Socket socket;
        private final InputStream in;
        private final OutputStream out;
        /**
         * Set by iniciarLeitura and cleared by fechar; the read loop stops once it is false.
         */
        private volatile boolean processando = false;
        /**
         * Set when the device answers with status 'B'; fechar then skips the device disconnect
         * call.
         */
        private boolean recebeuBusy = false;
        /**
         * True only for the client whose accept step connected the device; fechar disconnects the
         * device only for such a client.
         */
        private volatile boolean conectouDispositivo = false;

        public ClienteModebus(Socket socket) throws IOException {
            this.socket = socket;
            this.in = socket.getInputStream();
            this.out = socket.getOutputStream();
            this.iniciarLeitura();
        }

        private void iniciarLeitura(){
            if (processando)
                return;
            processando = true;
            new Thread(() -> {
                byte[] buffer = new byte[2048];
                try {
                    while (processando && !this.socket.isInputShutdown() && !this.socket.isClosed()){
                        int read = in.read(buffer);
                        // -1 means the client closed its side; the loop ends and fechar runs.
                        if (read == -1)
                            break;
                        if (read == 0)
                            continue;
                        // Copies exactly the bytes read, so the next read can overwrite the shared
                        // buffer while the worker still uses the copy.
                        this.recebido(Arrays.copyOf(buffer, read));
                    }
                } catch (Exception e){ e.printStackTrace();}
                this.fechar();
            }).start();
        }

        private void recebido(byte[] bytes){
            if (bytes.length == 0)
                return;
            boolean livre;
            // The check and the set happen together under the ModbusMotor monitor, so two clients
            // cannot both start a request. Bytes that arrive while a request is in flight are
            // dropped, not queued.
            synchronized (ModbusMotor.this) {
                livre = !leituraIniciada;
                leituraIniciada = true;
            }
            if (livre) {
                new Thread(() -> {
                    try {
                        ResultadoModbusMessage resposta = comunicadorRemoto.modbusSend(bytes);
                        // A non-zero send error is only logged; the finally block still frees the
                        // gate, and the client stays open.
                        if (resposta.getMsgError() != 0) {
                            System.out.println(">>>>>>>>> Msg Error Modbus Send: " + resposta.getMsgError());
                            return;
                        }
                        // Any status other than 'C' closes this client, and 'B' also marks it
                        // busy.
                        if (resposta.getStatus() != 'C') {
                            if (resposta.getStatus() == 'B')
                                recebeuBusy = true;
                            this.fechar();
                            return;
                        }
                        long inicio = System.currentTimeMillis();
                        // Aguarda a resposta do dispositivo por até 2 segundos
                        while (System.currentTimeMillis() - inicio <= 2000 && started && leituraIniciada) {
                            resposta = comunicadorRemoto.modbusGetNew();
                            if (resposta.getStatus() != 'C') {
                                if (resposta.getStatus() == 'B')
                                    recebeuBusy = true;
                                this.fechar();
                                return;
                            }
                            if (resposta.getResponse() == 'Y') {
                                // Sends the device's message to the client as the reply, and the
                                // worker then returns.
                                out.write(resposta.getMessage());
                                return;
                            }
                            Thread.sleep(50);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        // Runs on every exit path, so the next request from any client can
                        // proceed.
                        leituraIniciada = false;
                    }
                }).start();
            }
        }

        public void fechar(){
            // Stops the read loop; closing the streams and socket below also unblocks a read that
            // is still waiting.
            this.processando = false;
            SwingUtilities.invokeLater(() -> {
                TelaPrincipal.instance.setModoModbus(started,false);
            });
            try {
                if (!this.socket.isInputShutdown())
                    in.close();
                if (!this.socket.isOutputShutdown())
                    out.close();
                if (!this.socket.isClosed())
                    socket.close();
            } catch (Exception ex) {ex.printStackTrace();}

            // Removing does nothing when the client was never listed or parar has already removed
            // it.
            synchronized (listaClientes) {
                listaClientes.remove(this);
            }

            if (deviceConnected && this.conectouDispositivo){
                // After a busy answer the device gets no disconnect call and is only marked free.
                // Otherwise deviceConnected stays true when the disconnect call returns a non-zero
                // code.
                if(this.recebeuBusy){
                    deviceConnected = false;
                } else {
                    try {
                        int msgErroDisconnect = comunicadorRemoto.modbusDisconnectToDevice();
                        if (msgErroDisconnect == 0)
                            deviceConnected = false;
                        else
                            System.out.println(">>>>>>>>> Msg Error Modbus disconected: " + msgErroDisconnect);
                    } catch (Exception ex) {ex.printStackTrace();}
                }
            }
        }

    }

}
