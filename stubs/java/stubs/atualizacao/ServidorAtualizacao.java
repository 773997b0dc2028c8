/*
 * Substituto (stand-in) do host de atualizacao, update.fabricante.example: por https (config/versao/VerificaVersao,
 * gui/manuais/loader/ManuaisLoader, TelaManualDownload e config/versao/download/TelaVersaoDownload), e tambem por
 * http, serve, num endereco de loopback, os arquivos que o programa busca:
 *   ecomanager.txt, galnotix_firmware_ecofuel1.txt, galnotix_firmware_ecodev.txt, wogen_ecofuel_can.txt e
 *   manuais.txt, cifrados com CriptoAES do projeto;
 *   galnotix_firmware_ecofuel1_NNN.zip e wogen_ecofuel_can.zip, com os .bin que ValidaArquivosFirmware confere;
 *   os PDFs dos manuais (ManuaisEnum), um PDF de uma pagina gerado aqui.
 * Tudo e gerado no inicio. Nao oferece atualizacao do programa (o instalador roda por cmd.exe, so no Windows):
 * ecomanager.txt anuncia a versao do proprio programa (VersaoControl), sem instalador. Nem firmware de
 * desenvolvimento: galnotix_firmware_ecodev.txt vem vazio. O firmware oferecido e a versao 61, acima da 60
 * da ECU de stubs.ecu. O programa chega aqui sem mudar codigo: -Djdk.net.hosts.file mapeia
 * update.fabricante.example para o endereco de bind e -Djavax.net.ssl.trustStore confia no certificado
 * (feito com keytool no inicio). As URLs do programa nao tem porta: 443 (e 80 no http).
 *
 * Uso: java stubs.atualizacao.ServidorAtualizacao <endereco de loopback> <porta http> <porta https>
 *      <keystore PKCS12> <senha>
 */
package stubs.atualizacao;

import br.com.galnotix.ecofuelmanager.config.versao.VersaoControl;
import br.com.galnotix.ecofuelmanager.config.versao.download.CriptoAES;
import br.com.galnotix.ecofuelmanager.gui.manuais.ManuaisEnum;
import br.com.galnotix.ecofuelmanager.mapa.GeradorSHA1;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.SSLContext;

import stubs.api.ServidorApi;

public class ServidorAtualizacao {

    private static final int VERSAO_FIRMWARE = 61;
    /** ModeloECU.getCodigo() de cada placa, no cabecalho do .bin. */
    private static final int MONITOR_LCD = 0x60, GAS = 0x5C, SPEED = 0x5F, LEANBURN = 0x39;

    private final HttpServer http;
    private final HttpsServer https;
    private final PrintStream console;
    private final Map<String, byte[]> arquivos = new HashMap<>();

    public ServidorAtualizacao(InetSocketAddress enderecoHttp, InetSocketAddress enderecoHttps, SSLContext ssl, PrintStream console) throws Exception {
        if (!enderecoHttp.getAddress().isLoopbackAddress() || !enderecoHttps.getAddress().isLoopbackAddress()) {
            throw new IllegalArgumentException("Somente loopback: " + enderecoHttp + " " + enderecoHttps);
        }
        this.console = console;
        gerarArquivos();
        http = HttpServer.create(enderecoHttp, 0);
        http.createContext("/", this::tratar);
        https = HttpsServer.create(enderecoHttps, 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::tratar);
    }

    public void iniciar() {
        http.start();
        https.start();
    }

    public void parar() {
        http.stop(0);
        https.stop(0);
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 5) {
            System.err.println("Uso: ServidorAtualizacao <endereco de loopback> <porta http> <porta https> <keystore PKCS12> <senha>");
            System.exit(2);
        }
        InetAddress endereco = InetAddress.getByName(args[0]);
        ServidorAtualizacao servidor = new ServidorAtualizacao(new InetSocketAddress(endereco, Integer.parseInt(args[1])),
                new InetSocketAddress(endereco, Integer.parseInt(args[2])),
                ServidorApi.contextoSsl(Path.of(args[3]), args[4].toCharArray()), System.out);
        servidor.iniciar();
        System.out.printf("Host de atualizacao substituto em http://%s:%s/ e https://%s:%s/%n", args[0], args[1], args[0], args[2]);
    }

    private void tratar(HttpExchange troca) throws IOException {
        String nome = troca.getRequestURI().getPath().substring(1);
        byte[] conteudo = "GET".equals(troca.getRequestMethod()) ? arquivos.get(nome) : null;
        console.printf("[atualizacao] %s %s -> %s%n", troca.getRequestMethod(), nome, conteudo == null ? "404" : conteudo.length + " bytes");
        if (conteudo == null) {
            troca.sendResponseHeaders(404, -1);
        } else {
            // Content-Length real: a barra de progresso de VersaoDownloadTask depende dele
            troca.sendResponseHeaders(200, conteudo.length);
            try (OutputStream corpo = troca.getResponseBody()) {
                corpo.write(conteudo);
            }
        }
        troca.close();
    }

    private void gerarArquivos() throws Exception {
        CriptoAES cripto = new CriptoAES();
        // Sem instalador: os nomes e SHA-1 dos instaladores ficam "-"
        arquivos.put("ecomanager.txt", cripto.encode(String.format("%d|%d|-|-|-|-", VersaoControl.VERSAO, VersaoControl.VERSAO_JVM).getBytes(StandardCharsets.UTF_8)));
        arquivos.put("galnotix_firmware_ecodev.txt", cripto.encode(new byte[0]));

        // Firmware da ECU: "versao|SHA-1 do .bin" (VersaoFirmware), o zip leva o .bin, a definicao e as novidades
        byte[] binMonitor = gerarBin(MONITOR_LCD, VERSAO_FIRMWARE);
        byte[] txtFirmware = cripto.encode((VERSAO_FIRMWARE + "|" + sha1(binMonitor)).getBytes(StandardCharsets.UTF_8));
        arquivos.put("galnotix_firmware_ecofuel1.txt", txtFirmware);
        arquivos.put(String.format("galnotix_firmware_ecofuel1_%03d.zip", VERSAO_FIRMWARE), zip(
                String.format("galnotix_firm_eco1_monitor_%03d.bin", VERSAO_FIRMWARE), binMonitor,
                "galnotix_firmware_ecofuel1.txt", txtFirmware,
                String.format("galnotix_ecofuel_%03d.pdf", VERSAO_FIRMWARE), gerarPdf("Novidades do firmware " + VERSAO_FIRMWARE)));

        // Modulos CAN: "gas|speed|leanburn|SHA-1 gas|SHA-1 speed|SHA-1 leanburn" (VersaoFirmwareCan)
        byte[] binGas = gerarBin(GAS, VERSAO_FIRMWARE);
        byte[] binSpeed = gerarBin(SPEED, VERSAO_FIRMWARE);
        byte[] binLeanburn = gerarBin(LEANBURN, VERSAO_FIRMWARE);
        byte[] txtCan = cripto.encode(String.format("%d|%d|%d|%s|%s|%s", VERSAO_FIRMWARE, VERSAO_FIRMWARE, VERSAO_FIRMWARE,
                sha1(binGas), sha1(binSpeed), sha1(binLeanburn)).getBytes(StandardCharsets.UTF_8));
        arquivos.put("wogen_ecofuel_can.txt", txtCan);
        arquivos.put("wogen_ecofuel_can.zip", zip(
                String.format("wogen_ecofuel_ecu_%03d.bin", VERSAO_FIRMWARE), binGas,
                String.format("wogen_ecofuel_speed_%03d.bin", VERSAO_FIRMWARE), binSpeed,
                String.format("wogen_ecofuel_leanburn_%03d.bin", VERSAO_FIRMWARE), binLeanburn,
                "wogen_ecofuel_can.txt", txtCan));

        // Manuais: "CODIGO|SHA-1" por linha (ManuaisLoader)
        StringBuilder lista = new StringBuilder();
        for (ManuaisEnum manual : ManuaisEnum.values()) {
            byte[] pdf = gerarPdf("Manual " + manual.getNome());
            arquivos.put(manual.getArquivo(), pdf);
            lista.append(manual.name()).append('|').append(sha1(pdf)).append("\r\n");
        }
        arquivos.put("manuais.txt", cripto.encode(lista.toString().getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Um .bin como ArquivosFirmwareLoader o le e ValidaArquivosFirmware o confere: cabecalho (constante, modelo,
     * versao, endereco inicial e final em hexa nas colunas 20 a 36), linhas de dados (os bytes da imagem em ordem
     * inversa, cada um com os dois digitos trocados) e o SHA-1 das linhas de dados unidas por CRLF mais o cabecalho.
     * A imagem, 4 KiB a partir de 0x1000, e pseudoaleatoria, a mesma a cada inicio.
     */
    private static byte[] gerarBin(int modelo, int versao) throws Exception {
        int inicio = 0x1000, tamanho = 4096;
        String cabecalho = String.format("50414E444F4F%02X%06X%08X%08X", modelo, versao, inicio, inicio + tamanho - 1);
        byte[] imagem = new byte[tamanho];
        new Random(modelo * 1000L + versao).nextBytes(imagem);
        StringBuilder dados = new StringBuilder();
        for (int i = 0; i < tamanho; i++) {
            if (i > 0 && i % 32 == 0) {
                dados.append("\r\n");
            }
            String hex = String.format("%02X", imagem[tamanho - 1 - i]);
            dados.append(hex.charAt(1)).append(hex.charAt(0));
        }
        String hash = GeradorSHA1.getSHA1(dados + cabecalho);
        return (cabecalho + "\r\n" + dados + "\r\n" + hash + "\r\n").getBytes(StandardCharsets.US_ASCII);
    }

    /** PDF 1.4 de uma pagina com o titulo, Helvetica WinAnsi; xref com os deslocamentos reais. */
    private static byte[] gerarPdf(String titulo) {
        String texto = "BT /F1 20 Tf 72 720 Td (" + titulo + ") Tj ET";
        String[] objetos = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
                "<< /Length " + texto.length() + " >>\nstream\n" + texto + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objetos.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objetos.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objetos[i]).append("\nendobj\n");
        }
        int inicioXref = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objetos.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(inicioXref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** Pares nome, conteudo. */
    private static byte[] zip(Object... entradas) throws IOException {
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(saida)) {
            for (int i = 0; i < entradas.length; i += 2) {
                zip.putNextEntry(new ZipEntry((String) entradas[i]));
                zip.write((byte[]) entradas[i + 1]);
                zip.closeEntry();
            }
        }
        return saida.toByteArray();
    }

    private static String sha1(byte[] conteudo) throws Exception {
        return HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("SHA-1").digest(conteudo));
    }
}
