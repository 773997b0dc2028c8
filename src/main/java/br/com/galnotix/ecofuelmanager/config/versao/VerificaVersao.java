/*
 * Decides which updates are available by comparing version descriptors fetched from the update
 * server with the constants in VersaoControl and with descriptor files kept in the local firmware
 * directory. Each descriptor, remote or local, is a byte block decoded by CriptoAES into a trimmed
 * text line, which VersaoFirmware or VersaoFirmwareCan then parses. verificarVersao runs the whole
 * check and stores its results in instance fields, so the getters reflect a check only after it
 * has run. The static local readers also pass the binaries named by a local descriptor to
 * ValidaArquivosFirmware and discard the descriptor when that validation throws.
 */
package br.com.galnotix.ecofuelmanager.config.versao;

import br.com.galnotix.ecofuelmanager.config.GerenciadorConfiguracao;
import br.com.galnotix.ecofuelmanager.config.versao.download.CriptoAES;
import br.com.galnotix.ecofuelmanager.config.versao.firmware.ValidaArquivosFirmware;
import br.com.galnotix.ecofuelmanager.config.versao.firmware.VersaoFirmware;
import br.com.galnotix.ecofuelmanager.config.versao.firmware.VersaoFirmwareCan;
import br.com.galnotix.ecofuelmanager.data.ModeloECU;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VerificaVersao {

    public static final String ARQ_UPDATE_TXT = "ecomanager.txt";
    public static final String ARQ_UPDATE_FIRMWARE_1_TXT = "galnotix_firmware_ecofuel1.txt";
    public static final String ARQ_UPDATE_FIRMWARE_DEV_TXT = "galnotix_firmware_ecodev.txt";
    public static final String ARQ_UPDATE_FIRMWARE_1_CAN_TXT = "wogen_ecofuel_can.txt";

    public static final String URL_SERVER = "https://update.fabricante.example/";

    /**
     * Each URL is the server base plus a descriptor file name; the same names are reused as file
     * names inside the local firmware directory.
     */
    public static final String URL_UPDATE_ECU_TXT = URL_SERVER + ARQ_UPDATE_TXT;
    public static final String URL_UPDATE_FIRMWARE_1_TXT = URL_SERVER + ARQ_UPDATE_FIRMWARE_1_TXT;
    public static final String URL_UPDATE_FIRMWARE_DEV_TXT = URL_SERVER + ARQ_UPDATE_FIRMWARE_DEV_TXT;
    public static final String URL_UPDATE_FIRMWARE_1_CAN_TXT = URL_SERVER + ARQ_UPDATE_FIRMWARE_1_CAN_TXT;

    /**
     * Update flags, each set by verificarVersao or forced to true by marcarParaAtualizacaoManual.
     */
    private boolean atualizarSistema;
    private boolean atualizarJvm;
    private boolean atualizarFirmware1;
    private boolean atualizarFirmwareDev;
    private boolean atualizarFirmwareCan;
    /**
     * Only marcarParaAtualizacaoManual sets this flag.
     */
    private boolean atualizacaoManual;
    /**
     * Stays 0 while the server has returned no usable system descriptor.
     */
    private int versaoSistema;
    private int versaoJvm;
    private String arquivoUpdate;
    private String arquivoUpdateJvm;
    private String sha1ArquivoUpdate;
    private String sha1ArquivoUpdateJvm;
    private VersaoFirmware versaoFirmware1Geracao;
    private VersaoFirmware versaoFirmware2Geracao;
    private VersaoFirmware versaoFirmwareDev;
    private VersaoFirmwareCan versaoFirmwareCan;

    /**
     * Compares the system and JVM numbers with the compiled constants, and the monitor,
     * development and CAN firmware with the local descriptors, storing one flag per target. A
     * failed download yields null inside getDataFromServer, so only parsing errors in the system
     * descriptor or errors from the descriptor constructors reach the caller.
     */
    public void verificarVersao() throws Exception {
        String data = getDataFromServer(URL_UPDATE_ECU_TXT);
        if (data != null && !data.equals("")) {
            // The reply is split on a literal '|' and read as version, JVM version, update file,
            // JVM update file and the two SHA-1 strings, in that order; a reply with fewer than
            // six fields makes the indexing throw.
            String[] itens = data.split("\\|");
            versaoSistema = Integer.parseInt(itens[0]);
            versaoJvm = Integer.parseInt(itens[1]);
            arquivoUpdate = itens[2];
            arquivoUpdateJvm = itens[3];
            sha1ArquivoUpdate = itens[4];
            sha1ArquivoUpdateJvm = itens[5];
            // A reply starting "156|" gives versaoSistema 156, above VERSAO 155, so
            // atualizarSistema becomes true; an equal number leaves it false.
            atualizarSistema = versaoSistema > VersaoControl.VERSAO;
            atualizarJvm = versaoJvm > VersaoControl.VERSAO_JVM;
        }
        // When the server gives nothing, a descriptor built from an empty string still gives the
        // comparison below an object to read.
        data = getDataFromServer(URL_UPDATE_FIRMWARE_1_TXT);
        if (data != null && !data.equals("")) {
            versaoFirmware1Geracao = new VersaoFirmware(data, ModeloECU.ECOFUEL_MONITOR_LCD);
        } else {
            versaoFirmware1Geracao = new VersaoFirmware("", ModeloECU.ECOFUEL_MONITOR_LCD);
        }
        try {
            data = getDataFromServer(URL_UPDATE_FIRMWARE_DEV_TXT);
        } catch (Exception ex) {
            ex.printStackTrace();
            data = null;
        }
        if (data != null && !data.equals("")) {
            versaoFirmwareDev = new VersaoFirmware(data, ModeloECU.ECOFUEL_DESENVOLVIMENTO_TFT);
        } else {
            versaoFirmwareDev = new VersaoFirmware("", ModeloECU.ECOFUEL_DESENVOLVIMENTO_TFT);
        }
        // Defaults are built first so the comparisons below still run when reading the local
        // descriptor throws.
        VersaoFirmware versaoFirmwareLocal1Geracao = new VersaoFirmware("", ModeloECU.ECOFUEL_MONITOR_LCD);
        try {
            versaoFirmwareLocal1Geracao = getVersaoDefinicaoFirmwareLocalSistema(ModeloECU.ECOFUEL_MONITOR_LCD);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        VersaoFirmware versaoFirmwareLocalDev = new VersaoFirmware("", ModeloECU.ECOFUEL_DESENVOLVIMENTO_TFT);
        try {
            versaoFirmwareLocalDev = getVersaoDefinicaoFirmwareLocalSistema(ModeloECU.ECOFUEL_DESENVOLVIMENTO_TFT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Strict comparison: an update is flagged only when the server's version is higher, never
        // when they are equal.
        atualizarFirmware1 = versaoFirmwareLocal1Geracao.getVersaoFirmware() < versaoFirmware1Geracao.getVersaoFirmware();
        atualizarFirmwareDev = versaoFirmwareLocalDev.getVersaoFirmware() < versaoFirmwareDev.getVersaoFirmware();
        // The CAN flag is only assigned when the server answered, so otherwise it keeps its
        // earlier value, such as true after marcarParaAtualizacaoManual.
        data = getDataFromServer(URL_UPDATE_FIRMWARE_1_CAN_TXT);
        if (data != null && !data.equals("")) {
            versaoFirmwareCan = new VersaoFirmwareCan(data);
            VersaoFirmwareCan versaoFirmwareLocal = new VersaoFirmwareCan("");
            try {
                versaoFirmwareLocal = getVersaoDefinicaoFirmwareCanLocalSistema();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Any one of the three CAN modules being newer on the server is enough to flag the CAN
            // update.
            atualizarFirmwareCan = versaoFirmwareLocal.getVersaoGas() < versaoFirmwareCan.getVersaoGas() ||
                    versaoFirmwareLocal.getVersaoSpeed() < versaoFirmwareCan.getVersaoSpeed() ||
                    versaoFirmwareLocal.getVersaoWideband49() < versaoFirmwareCan.getVersaoWideband49();
        }
    }

    /**
     * Downloads the whole body into memory in 1024-byte chunks, decodes it with CriptoAES and
     * trims the resulting text. Any exception is printed and swallowed, so the result is null on
     * failure, which verificarVersao treats like an empty reply.
     */
    private String getDataFromServer(String urlArq) throws Exception {
        String linha = null;
        try {
            URL url = new URL(urlArq);
            HttpURLConnection httpcon = (HttpURLConnection) url.openConnection();
            httpcon.addRequestProperty("User-Agent", "Mozilla/4.0");
            try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
                try (BufferedInputStream inputStream = new BufferedInputStream(httpcon.getInputStream())) {
                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                }
                // O conteúdo do servidor vem criptografado
                byte[] b_conteudo = outputStream.toByteArray();
                CriptoAES criptoAES = new CriptoAES();
                byte[] b_conteudo_descriptado = criptoAES.decode(b_conteudo);
                linha = criptoAES.bytesToString(b_conteudo_descriptado).trim();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return linha;
    }

    /**
     * Reads the local descriptor for the model's firmware family, decoded the same way as server
     * replies, and builds a VersaoFirmware from it. A missing file gives a descriptor built from
     * null.
     */
    public static VersaoFirmware getVersaoDefinicaoFirmwareLocalSistema(ModeloECU modeloECU) throws Exception {
        String endArqTxt;
        switch (modeloECU) {
            case ECOFUEL_MONITOR_OLED:
            case ECOFUEL_MONITOR_LCD:
            case ECOFUEL_USB_CAN:
                endArqTxt = ARQ_UPDATE_FIRMWARE_1_TXT;
                break;
            case ECOFUEL_DESENVOLVIMENTO_OLED:
            case ECOFUEL_DESENVOLVIMENTO_TFT:
                endArqTxt = ARQ_UPDATE_FIRMWARE_DEV_TXT;
                break;
            // Models outside both families get an empty file name.
            default:
                endArqTxt = "";
                break;
        }
        File arqTxt = new File(GerenciadorConfiguracao.getCurrentInstance().getLocalFirmware(), endArqTxt);
        String linha = null;
        if (arqTxt.exists()) {
            try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
                try (BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(arqTxt))) {
                    byte[] buffer = new byte[2048];
                    int bytesRead;
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                }
                byte[] b_conteudo = outputStream.toByteArray();
                CriptoAES criptoAES = new CriptoAES();
                byte[] b_conteudo_descriptado = criptoAES.decode(b_conteudo);
                linha = criptoAES.bytesToString(b_conteudo_descriptado).trim();
            }
        }
        VersaoFirmware retorno = new VersaoFirmware(linha, modeloECU);
        // Binaries are only checked when the descriptor holds a positive version.
        if (retorno.getVersaoFirmware() > 0) {
            try {
                File dirFirmware = GerenciadorConfiguracao.getCurrentInstance().getLocalFirmware();
                int versaoFirmware = retorno.getVersaoFirmware();
                File fileBinMonitor = null, fileBinImg = null;
                File fileBinOled = null, fileBinTft = null, fileBinImgTft = null;
                switch (modeloECU) {
                    case ECOFUEL_MONITOR_OLED:
                    case ECOFUEL_MONITOR_LCD:
                    case ECOFUEL_USB_CAN:
                        // The version is zero-padded to three digits, so version 7 maps to
                        // galnotix_firm_eco1_monitor_007.bin.
                        fileBinMonitor = new File(dirFirmware, String.format("galnotix_firm_eco1_monitor_%03d.bin", versaoFirmware));
                        break;
                    case ECOFUEL_DESENVOLVIMENTO_OLED:
                    case ECOFUEL_DESENVOLVIMENTO_TFT:
                        String nome = "galnotix_firm_ecodev_%s_%03d.bin";
                        fileBinOled = new File(dirFirmware, String.format(nome, "oled", versaoFirmware));
                        fileBinTft = new File(dirFirmware, String.format(nome, "tft", versaoFirmware));
                        // Development firmware needs three binaries, OLED, TFT and a TFT image,
                        // all with the same padded version.
                        fileBinImgTft = new File(dirFirmware, String.format("galnotix_image_ecodev_tft_%03d.bin", versaoFirmware));
                        break;
                }
                // fileBinOled is only set for development models, so it selects the three-file
                // overload; other models use the two-file overload with fileBinImg left null.
                if (fileBinOled == null) {
                    new ValidaArquivosFirmware(retorno).validarArquivosVersao(fileBinMonitor, fileBinImg);
                } else {
                    new ValidaArquivosFirmware(retorno).validarArquivosVersao(fileBinOled, fileBinTft, fileBinImgTft);
                }
            } catch (Exception ex) {
                TrataErro.gravarLog(ex);
                retorno = new VersaoFirmware(null, modeloECU);
            }
        }
        return retorno;
    }

    /**
     * Same read-and-decode path as the monitor reader, but for the single CAN descriptor holding
     * separate gas, speed and wideband versions.
     */
    public static VersaoFirmwareCan getVersaoDefinicaoFirmwareCanLocalSistema() throws Exception {
        File arqTxt = new File(GerenciadorConfiguracao.getCurrentInstance().getLocalFirmware(), ARQ_UPDATE_FIRMWARE_1_CAN_TXT);
        String linha = null;
        if (arqTxt.exists()) {
            try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
                try (BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(arqTxt))) {
                    byte[] buffer = new byte[2048];
                    int bytesRead;
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                }
                byte[] b_conteudo = outputStream.toByteArray();
                CriptoAES criptoAES = new CriptoAES();
                byte[] b_conteudo_descriptado = criptoAES.decode(b_conteudo);
                linha = criptoAES.bytesToString(b_conteudo_descriptado).trim();
            }
        }
        VersaoFirmwareCan retorno = new VersaoFirmwareCan(linha);
        // Validation runs only when all three versions are positive; otherwise the parsed
        // descriptor is returned unchecked.
        if (retorno.getVersaoGas() > 0 && retorno.getVersaoSpeed() > 0 && retorno.getVersaoWideband49() > 0) {
            try {
                File dirFirmware = GerenciadorConfiguracao.getCurrentInstance().getLocalFirmware();
                // Each module binary uses its own version, so gas version 12 maps to
                // wogen_ecofuel_ecu_012.bin.
                File fileBinGas = new File(dirFirmware, String.format("wogen_ecofuel_ecu_%03d.bin", retorno.getVersaoGas()));
                File fileBinSpeed = new File(dirFirmware, String.format("wogen_ecofuel_speed_%03d.bin", retorno.getVersaoSpeed()));
                File fileBinWideband49 = new File(dirFirmware, String.format("wogen_ecofuel_leanburn_%03d.bin", retorno.getVersaoWideband49()));
                // Only the three module binaries are passed; the two null slots and the final true
                // go to the six-argument overload.
                new ValidaArquivosFirmware(retorno).validarArquivosVersao(fileBinGas, null, fileBinSpeed, null, fileBinWideband49, true);
            } catch (Exception ex) {
                // As in the monitor reader, a failed check yields a descriptor built from null.
                TrataErro.gravarLog(ex);
                retorno = new VersaoFirmwareCan(null);
            }
        }
        return retorno;
    }

    public boolean isAtualizarSistema() {
        return atualizarSistema;
    }

    public boolean isAtualizarJvm() {
        return atualizarJvm;
    }

    public boolean isAtualizarFirmware1() {
        return atualizarFirmware1;
    }

    public boolean isAtualizacaoManual() {
        return atualizacaoManual;
    }

    public boolean isAtualizarFirmwareCan() {
        return atualizarFirmwareCan;
    }

    public int getVersaoSistema() {
        return versaoSistema;
    }

    public int getVersaoJvm() {
        return versaoJvm;
    }

    public String getArquivoUpdate() {
        return arquivoUpdate;
    }

    public String getArquivoUpdateJvm() {
        return arquivoUpdateJvm;
    }

    public String getSha1ArquivoUpdate() {
        return sha1ArquivoUpdate;
    }

    public String getSha1ArquivoUpdateJvm() {
        return sha1ArquivoUpdateJvm;
    }

    public VersaoFirmware getVersaoFirmware1Geracao() {
        return versaoFirmware1Geracao;
    }

    public VersaoFirmware getVersaoFirmware2Geracao() {
        return versaoFirmware2Geracao;
    }

    public VersaoFirmwareCan getVersaoFirmwareCan() {
        return versaoFirmwareCan;
    }

    /**
     * Forces the system, monitor firmware and CAN flags on; the JVM and development flags are
     * untouched. Calling verificarVersao afterwards can overwrite atualizarSistema when the server
     * answers, and always overwrites atualizarFirmware1.
     */
    public void marcarParaAtualizacaoManual() {
        atualizarSistema = true;
        atualizarFirmware1 = true;
        atualizacaoManual = true;
        atualizarFirmwareCan = true;
    }
}
