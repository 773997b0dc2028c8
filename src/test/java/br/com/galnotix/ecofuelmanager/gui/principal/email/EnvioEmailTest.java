/*
 * Runs two e-mail sending paths end to end against a minimal SMTP receiver in the same JVM. A
 * daemon thread accepts one connection at a time, answers the dialog with fixed replies and parses
 * each DATA body into a MimeMessage. It queues that message together with the RCPT recipients.
 * Each test builds the screen object without its constructor, fills only the fields enviarLog
 * reads and calls that private method by reflection. It then takes the next message from the queue
 * and checks recipients, subject and attachment bytes.
 */
package br.com.galnotix.ecofuelmanager.gui.principal.email;

import br.com.galnotix.ecofuelmanager.config.GerenciadorConfiguracao;
import br.com.galnotix.ecofuelmanager.gui.control.TxtCampo;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipInputStream;

import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Mandar mapa ou log e mandar os logs de erro por e-mail: o envio de TelaEnvioConteudo e de
 * TelaEnvioErro (enviarLog, commons-email) entrega a mensagem e o anexo inteiros a um receptor SMTP sem
 * STARTTLS e sem AUTH. O codigo fixa smtp.office365.com:587: o receptor escuta na porta 587 do endereco que o
 * arquivo hosts (-Djdk.net.hosts.file) da a esse nome. As telas sao modais e o teste roda sem tela
 * (java.awt.headless): o objeto e criado sem o construtor e os campos de texto que enviarLog le sao
 * preenchidos por reflexao.
 */
class EnvioEmailTest {

    /**
     * One delivered message: the raw RCPT TO arguments, angle brackets included, and the parsed
     * message.
     */
    private record Recebida(List<String> destinatarios, MimeMessage mensagem) {
    }

    private static ServerSocket receptor;
    /**
     * Hands messages from the receiver thread to the tests. Tests poll with a timeout, so a send
     * that never arrives fails the test instead of hanging it.
     */
    private static final BlockingQueue<Recebida> RECEBIDAS = new LinkedBlockingQueue<>();

    @BeforeAll
    static void iniciarReceptor() throws Exception {
        // The fixed SMTP host name must resolve to loopback through the hosts file. The assertion
        // stops the class before any mail could leave the machine.
        InetAddress endereco = InetAddress.getByName("smtp.office365.com");
        assertTrue(endereco.isLoopbackAddress(), "smtp.office365.com deve ir para loopback (-Djdk.net.hosts.file)");
        // Binds port 587 on that loopback address with a backlog of 5. The class cannot start if
        // the port is already in use.
        receptor = new ServerSocket(587, 5, endereco);
        Thread atendente = new Thread(() -> {
            // Closing receptor makes accept throw. The catch swallows that, and the loop then
            // exits because isClosed is true. A failed session is also swallowed, and the loop
            // accepts the next connection.
            while (!receptor.isClosed()) {
                try (Socket conexao = receptor.accept()) {
                    atender(conexao);
                } catch (Exception e) {
                    // receptor fechado
                }
            }
        });
        // Daemon, so the JVM can exit while this thread is blocked in accept.
        atendente.setDaemon(true);
        atendente.start();
    }

    @AfterAll
    static void pararReceptor() throws IOException {
        receptor.close();
    }

    /** Uma sessao SMTP: EHLO sem extensoes, MAIL, RCPT, DATA ate ".", QUIT. */
    private static void atender(Socket conexao) throws Exception {
        // ISO-8859-1 maps each byte to one char and back. Any 8-bit bytes in the DATA part
        // therefore survive the round trip through String unchanged.
        BufferedReader entrada = new BufferedReader(new InputStreamReader(conexao.getInputStream(), StandardCharsets.ISO_8859_1));
        PrintStream saida = new PrintStream(conexao.getOutputStream(), true, StandardCharsets.ISO_8859_1);
        List<String> destinatarios = new ArrayList<>();
        saida.print("220 receptor\r\n");
        String linha;
        while ((linha = entrada.readLine()) != null) {
            // Commands are matched in upper case, but the recipient is cut from the original line.
            // substring(8) drops the eight characters of "RCPT TO:".
            String comando = linha.toUpperCase();
            if (comando.startsWith("RCPT TO:")) {
                destinatarios.add(linha.substring(8).trim());
            } else if (comando.equals("DATA")) {
                saida.print("354 termine com .\r\n");
                ByteArrayOutputStream dados = new ByteArrayOutputStream();
                // Reads up to the lone "." line. A leading dot is removed to undo SMTP
                // dot-stuffing, so a body line "..x" is stored as ".x". A closed connection gives
                // null here and ends the session through an exception.
                while (!(linha = entrada.readLine()).equals(".")) {
                    dados.write((linha.startsWith(".") ? linha.substring(1) : linha).getBytes(StandardCharsets.ISO_8859_1));
                    dados.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
                }
                // The collected lines, rejoined with CRLF, are parsed as a complete MIME message
                // using an empty Session.
                RECEBIDAS.add(new Recebida(destinatarios, new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(dados.toByteArray()))));
            } else if (comando.equals("QUIT")) {
                saida.print("221 fim\r\n");
                return;
            }
            // Every command other than QUIT gets a 250, including EHLO, MAIL and RCPT, and any
            // command not listed. After DATA this 250 is the final reply once the body is stored.
            // EHLO advertises no extensions, so the client neither starts TLS nor authenticates.
            saida.print(comando.equals("DATA") ? "250 recebida\r\n" : "250 ok\r\n");
        }
    }

    /** Cria a tela sem o construtor (que abre um JDialog modal) e preenche os campos dados, pares nome, valor. */
    private static <T> T telaSemJanela(Class<T> classe, Object... campos) throws Exception {
        // Unsafe.allocateInstance creates the object without running any constructor, so no modal
        // dialog opens in headless mode. Every field stays null, zero or false except those set
        // below.
        Class<?> unsafe = Class.forName("sun.misc.Unsafe");
        Field f = unsafe.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        T tela = classe.cast(unsafe.getMethod("allocateInstance", Class.class).invoke(f.get(null), classe));
        // campos alternates name and value: index i holds a declared field name and i+1 its value.
        // An odd count makes campos[i + 1] throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < campos.length; i += 2) {
            // getDeclaredField only sees fields declared by classe itself, not inherited ones.
            Field campo = classe.getDeclaredField((String) campos[i]);
            campo.setAccessible(true);
            campo.set(tela, campos[i + 1]);
        }
        return tela;
    }

    private static TxtCampo texto(String valor) {
        TxtCampo campo = new TxtCampo();
        campo.setText(valor);
        return campo;
    }

    /**
     * Expects a multipart body with exactly two parts, the text at index 0 and the attachment at
     * index 1.
     */
    private static BodyPart anexo(MimeMessage mensagem) throws Exception {
        Multipart partes = (Multipart) mensagem.getContent();
        assertEquals(2, partes.getCount(), "texto e um anexo");
        return partes.getBodyPart(1);
    }

    @Test
    void telaEnvioConteudoEntregaOArquivo() throws Exception {
        File mapa = Files.createTempFile("mapa", ".ecf").toFile();
        // 70000 random bytes from a fixed seed make the attachment repeatable and long enough to
        // span many encoded lines.
        byte[] conteudo = new byte[70000];
        new java.util.Random(7).nextBytes(conteudo);
        Files.write(mapa.toPath(), conteudo);

        TelaEnvioConteudo tela = telaSemJanela(TelaEnvioConteudo.class, "descricao", "Mapa",
                "txtNomeRemetente", texto("JOSÉ"), "txtEmailRemetente", texto("jose@cliente.example"),
                "txtNomeDestinatario", texto("MARIA"), "txtEmailDestinatario", texto("maria@oficina.example"),
                "txtMensagem", new JTextArea("Segue o mapa"));
        // enviarLog is private and takes the list of files to attach.
        Method enviarLog = TelaEnvioConteudo.class.getDeclaredMethod("enviarLog", List.class);
        enviarLog.setAccessible(true);
        enviarLog.invoke(tela, List.of(mapa));

        Recebida recebida = RECEBIDAS.poll(30, TimeUnit.SECONDS);
        assertNotNull(recebida, "nada chegou ao receptor");
        // The destination address comes first and the sender second, so the sender also receives a
        // copy.
        assertEquals(List.of("<maria@oficina.example>", "<jose@cliente.example>"), recebida.destinatarios());
        // The subject joins a fixed tag, the descricao field and the sender name. The accented
        // name checks that non-ASCII text survives the header encoding.
        assertEquals("[EcoFuel Manager] Mapa - JOSÉ", recebida.mensagem().getSubject());
        BodyPart anexo = anexo(recebida.mensagem());
        assertEquals(mapa.getName(), anexo.getFileName());
        // The decoded attachment must match the file byte for byte, all 70000 bytes.
        assertArrayEquals(conteudo, anexo.getInputStream().readAllBytes());
    }

    @Test
    void telaEnvioErroEntregaOsLogsCompactados() throws Exception {
        byte[] log = "java.io.IOException: falha de teste\r\n\tat Algum.lugar(Algum.java:1)\r\n".getBytes(StandardCharsets.ISO_8859_1);
        File dirConfig = GerenciadorConfiguracao.getCurrentInstance().getLocalConfig();
        // The error log is written into the configuration folder, where enviarLog reads it. The
        // fixed text ends its lines with CRLF.
        try (OutputStream saida = Files.newOutputStream(new File(dirConfig, "erros.log").toPath())) {
            saida.write(log);
        }

        TelaEnvioErro tela = telaSemJanela(TelaEnvioErro.class, "txtNome", texto("JOSÉ"),
                "txtEmail", texto("jose@cliente.example"), "txtDescricao", new JTextArea("Travou ao abrir"));
        Method enviarLog = TelaEnvioErro.class.getDeclaredMethod("enviarLog");
        enviarLog.setAccessible(true);
        enviarLog.invoke(tela);

        Recebida recebida = RECEBIDAS.poll(30, TimeUnit.SECONDS);
        assertNotNull(recebida, "nada chegou ao receptor");
        // The error report goes to one fixed recipient that none of the filled fields supplies.
        assertEquals(List.of("<logs@suporte.example>"), recebida.destinatarios());
        BodyPart anexo = anexo(recebida.mensagem());
        // The log is zipped before sending. The attachment is named after the log plus ".zip" and
        // holds one entry with the original bytes.
        assertEquals("erros.log.zip", anexo.getFileName());
        try (ZipInputStream zip = new ZipInputStream(anexo.getInputStream())) {
            assertEquals("erros.log", zip.getNextEntry().getName());
            assertArrayEquals(log, zip.readAllBytes());
        }
    }
}
