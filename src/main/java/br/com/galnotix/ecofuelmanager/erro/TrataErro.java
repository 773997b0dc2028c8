/*
 * Central error handler for the application. tratar prints the stack trace and picks a parent
 * window, falling back to the main screen when none is given. It then shows a modal dialog on the
 * Swing event thread. An EcuException shows only its own message and is not logged. Any other
 * exception gets a text built from an optional caller message plus up to six links of its cause
 * chain, and gravarLog appends it to erros.log on a background thread. isNetworkError separately
 * walks a cause chain looking for java.net, URI or Jersey provider failures.
 */
package br.com.galnotix.ecofuelmanager.erro;

import br.com.galnotix.ecofuelmanager.config.GerenciadorConfiguracao;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuException;
import br.com.galnotix.ecofuelmanager.gui.principal.TelaPrincipal;

import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.BindException;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.glassfish.jersey.message.internal.MessageBodyProviderNotFoundException;

public class TrataErro {

    /**
     * Set to true just before a dialog opens and back to false when the modal call returns. It is
     * public, static and mutable, so other code can read or change it.
     */
    public static boolean EM_ERRO = false;

    /**
     * Shortcut with no parent and no extra text; the main screen is still used as parent when it
     * exists.
     */
    public static void tratar(Exception e) {
        tratar(null, null, e);
    }

    public static void tratar(Window parentComponent, Exception e) {
        tratar(parentComponent, null, e);
    }

    /**
     * A null exception is reported on stderr and nothing else happens: no dialog and no log entry.
     */
    public static void tratar(Window parentComponent, String mensagem, Exception e) {
        if (e == null) {
            System.err.println("Erro exception nula");
            return;
        }

        // Falls back to the main screen's window only when a TelaPrincipal instance exists.
        // Otherwise the dialog gets a null parent, which JOptionPane centres on the screen.
        if (parentComponent == null && TelaPrincipal.instance != null) {
            parentComponent = TelaPrincipal.instance.getTela();
        }

        // The parameter is reassigned above, so an effectively final copy is needed for the
        // lambdas below.
        final Window parent = parentComponent;
        e.printStackTrace();
        // ECU errors are treated as expected user-facing conditions: the dialog shows
        // e.getMessage() only, and gravarLog is not called.
        if (e instanceof EcuException) {
            SwingUtilities.invokeLater(() -> {
                try {
                    TrataErro.EM_ERRO = true;
                    JOptionPane.showMessageDialog(parent, e.getMessage(), "Atenção!", JOptionPane.INFORMATION_MESSAGE);
                } finally {
                    // finally resets the flag even if showing the dialog throws.
                    TrataErro.EM_ERRO = false;
                }
            });
        } else {
            StringBuilder msg = new StringBuilder();
            if (mensagem != null) {
                // The caller's text comes first, followed by a header before the system-generated
                // lines.
                msg.append(mensagem).append("\n\n").append("Mensagem gerada pela sistema:").append("\n");
            }
            Throwable throwable = e;
            int i = 0;
            // One line per throwable, in the form "SimpleName - message". For example, a
            // RuntimeException caused by an IOException gives two lines. A null message prints as
            // "null". The counter stops after six lines even if the chain is longer.
            do {
                msg.append(String.format("%s - %s\n", throwable.getClass().getSimpleName(), throwable.getMessage()));
                throwable = throwable.getCause();
                i++;
            } while (throwable != null && i < 6);

            // Logging starts before the dialog is queued, so the file is written even while the
            // dialog waits for the event thread.
            TrataErro.gravarLog(e);
            SwingUtilities.invokeLater(() -> {
                try {
                    TrataErro.EM_ERRO = true;
                    JOptionPane.showMessageDialog(parent, msg.toString(), "Atenção!", JOptionPane.INFORMATION_MESSAGE);
                } finally {
                    TrataErro.EM_ERRO = false;
                }
            });
        }
    }

    /**
     * Each call starts its own thread, so the caller never waits on disk I/O. Concurrent calls may
     * interleave entries in the same file.
     */
    public static void gravarLog(Exception e) {
        Thread thread = new Thread(() -> {
            PrintWriter writer = null;
            try {
                File dir = GerenciadorConfiguracao.getCurrentInstance().getLocalConfig();
                // The config directory is created on demand; failing to create it becomes an
                // IOException and only reaches stderr.
                if (!dir.exists() && !dir.mkdirs()) {
                    throw new IOException("Erro ao criar a pasta " + dir.getAbsolutePath());
                }
                // The FileWriter is opened in append mode, so each entry is added after earlier
                // ones instead of overwriting them.
                writer = new PrintWriter(new FileWriter(new File(dir, "erros.log"), true));
                // A new SimpleDateFormat per call avoids sharing that non-thread-safe class
                // between logging threads.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                // Each entry is two blank lines, a local timestamp, then the full stack trace
                // including causes.
                writer.append("\n\n").append(format.format(new Date())).append("\n");
                e.printStackTrace(writer);
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                if (writer != null) {
                    writer.close();
                }
            }
        });
        thread.start();
    }

    /**
     * Returns true as soon as the exception or any of its causes matches. For example, a
     * RuntimeException wrapping a ConnectException yields true; a plain IllegalStateException with
     * no cause yields false.
     */
    public static boolean isNetworkError(Exception ex) {
        Throwable item = ex;
        do {
            if (isNetworkErrorItem(item)) {
                return true;
            }
            item = item.getCause();
        } while (item != null);

        return false;
    }

    /**
     * The checks use instanceof, so subclasses also match. Every branch yields true, so the order
     * of the checks does not change the result.
     */
    private static boolean isNetworkErrorItem(Throwable ex) {
        boolean retorno = false;
        if (ex instanceof BindException) {
            retorno = true;
        } else if (ex instanceof ConnectException) {
            retorno = true;
        } else if (ex instanceof HttpRetryException) {
            retorno = true;
        } else if (ex instanceof MalformedURLException) {
            retorno = true;
        } else if (ex instanceof NoRouteToHostException) {
            retorno = true;
        } else if (ex instanceof PortUnreachableException) {
            retorno = true;
        } else if (ex instanceof ProtocolException) {
            retorno = true;
        } else if (ex instanceof SocketException) {
            retorno = true;
        } else if (ex instanceof SocketTimeoutException) {
            retorno = true;
        } else if (ex instanceof UnknownHostException) {
            retorno = true;
        } else if (ex instanceof UnknownServiceException) {
            retorno = true;
        } else if (ex instanceof URISyntaxException) {
            retorno = true;
        } else if (ex instanceof MessageBodyProviderNotFoundException) {
            retorno = true;
        }
        return retorno;
    }

}
