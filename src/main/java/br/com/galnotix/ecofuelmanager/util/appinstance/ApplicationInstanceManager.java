package br.com.galnotix.ecofuelmanager.util.appinstance;

import br.com.galnotix.ecofuelmanager.config.GerenciadorConfiguracao;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

/**
 * One running program per user. The first instance holds a lock on instancia.lock in the
 * configuration folder and listens on a loopback port written to instancia.porta. A later
 * instance finds the lock taken, tells the first one through that port and is refused; the first
 * one then calls its ApplicationInstanceListener. The lock is released by the system when the
 * program ends, even on a crash.
 */
public class ApplicationInstanceManager {

    private static final String ARQUIVO_TRAVA = "instancia.lock";
    private static final String ARQUIVO_PORTA = "instancia.porta";
    private static final String MENSAGEM_NOVA_INSTANCIA = "nova-instancia";

    private static ApplicationInstanceListener listener;

    // Kept referenced while the program runs, so the lock is never released by a collected channel.
    private static FileLock trava;

    /**
     * True for the first instance. If the check itself fails (folder, lock or socket error) the
     * program is let through, as a broken check must not keep it from starting.
     */
    public static synchronized boolean registerInstance() {
        try {
            File dirConfig = GerenciadorConfiguracao.getCurrentInstance().getLocalConfig();
            FileChannel canal = FileChannel.open(new File(dirConfig, ARQUIVO_TRAVA).toPath(),
                    StandardOpenOption.CREATE, StandardOpenOption.WRITE);

            FileLock lock;
            try {
                lock = canal.tryLock();
            } catch (OverlappingFileLockException ex) {
                // Already held by this same program.
                lock = null;
            }

            if (lock == null) {
                canal.close();
                avisarInstanciaAberta(new File(dirConfig, ARQUIVO_PORTA));
                return false;
            }
            trava = lock;

            ServerSocket servidor = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
            Files.writeString(new File(dirConfig, ARQUIVO_PORTA).toPath(), String.valueOf(servidor.getLocalPort()));

            Thread thread = new Thread(() -> escutar(servidor), "ApplicationInstanceManager");
            thread.setDaemon(true);
            thread.start();
        } catch (IOException ex) {
            ex.printStackTrace();
            TrataErro.gravarLog(ex);
        }
        return true;
    }

    public static void setApplicationInstanceListener(ApplicationInstanceListener listener) {
        ApplicationInstanceManager.listener = listener;
    }

    /**
     * The listener is called on this thread, not on the event thread. Anything but the expected
     * line is ignored, so other local programs that connect cannot trigger it.
     */
    private static void escutar(ServerSocket servidor) {
        while (true) {
            try (Socket cliente = servidor.accept()) {
                cliente.setSoTimeout(2000);
                BufferedReader reader = new BufferedReader(new InputStreamReader(cliente.getInputStream(), StandardCharsets.UTF_8));
                if (MENSAGEM_NOVA_INSTANCIA.equals(reader.readLine()) && listener != null) {
                    listener.newInstanceCreated();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * A failure to reach the running instance is only logged: this instance is refused anyway.
     */
    private static void avisarInstanciaAberta(File arquivoPorta) {
        try (Socket socket = new Socket()) {
            int porta = Integer.parseInt(Files.readString(arquivoPorta.toPath()).trim());
            socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 2000);
            OutputStream out = socket.getOutputStream();
            out.write((MENSAGEM_NOVA_INSTANCIA + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
            TrataErro.gravarLog(ex);
        }
    }

}
