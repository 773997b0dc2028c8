package br.com.galnotix.ecofuelmanager.gui.manuais.loader;

import br.com.galnotix.ecofuelmanager.config.GerenciadorConfiguracao;
import br.com.galnotix.ecofuelmanager.config.versao.VerificaVersao;
import br.com.galnotix.ecofuelmanager.config.versao.download.CriptoAES;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuArquivoCorrompidoException;
import br.com.galnotix.ecofuelmanager.gui.manuais.ManuaisEnum;
import br.com.galnotix.ecofuelmanager.mapa.GeradorSHA1;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.EnumMap;
import java.util.Map;

/**
 * Knows which manuals the update host offers and which of them are missing or outdated in the
 * manuais folder of the configuration folder. The host's list, manuais.txt (CriptoAES), has one
 * line "CODIGO|SHA1" per manual, CODIGO being the ManuaisEnum constant name. A local PDF whose
 * SHA-1 differs from the listed one is downloaded again.
 */
public class ManuaisLoader {

    public static final String ARQ_MANUAIS_TXT = "manuais.txt";

    private static ManuaisLoader instance;

    // Replaced whole by each check, so readers on other threads never see a half-filled map.
    private volatile Map<ManuaisEnum, String> sha1Disponiveis = new EnumMap<>(ManuaisEnum.class);

    private ManuaisLoader() {
    }

    public static synchronized ManuaisLoader getInstance() {
        if (instance == null) {
            instance = new ManuaisLoader();
        }
        return instance;
    }

    /**
     * Reads the host's list. A network or decryption failure throws and keeps the previous list.
     */
    public void verificarAtualizacoes() throws Exception {
        HttpURLConnection httpcon = (HttpURLConnection) new URL(VerificaVersao.URL_SERVER + ARQ_MANUAIS_TXT).openConnection();
        httpcon.addRequestProperty("User-Agent", "Mozilla/4.0");
        byte[] conteudo;
        try (InputStream inputStream = httpcon.getInputStream()) {
            conteudo = inputStream.readAllBytes();
        } finally {
            httpcon.disconnect();
        }

        CriptoAES criptoAES = new CriptoAES();
        String texto = criptoAES.bytesToString(criptoAES.decode(conteudo));

        Map<ManuaisEnum, String> lista = new EnumMap<>(ManuaisEnum.class);
        for (String linha : texto.split("\\R")) {
            String[] itens = linha.trim().split("\\|");
            // Codes this version does not know are skipped.
            for (ManuaisEnum manual : ManuaisEnum.values()) {
                if (itens.length >= 2 && manual.name().equals(itens[0])) {
                    lista.put(manual, itens[1]);
                }
            }
        }
        sha1Disponiveis = lista;
    }

    /**
     * True when the host offers the manual and the local copy is missing or differs from it.
     * Before any successful check nothing is offered, so this is false.
     */
    public boolean precisaBaixarManual(ManuaisEnum manual) throws Exception {
        String sha1 = sha1Disponiveis.get(manual);
        if (sha1 == null) {
            return false;
        }
        File arquivo = getArquivo(manual);
        return !arquivo.exists() || !GeradorSHA1.getSHA1FromFile(arquivo).equalsIgnoreCase(sha1);
    }

    public File getArquivo(ManuaisEnum manual) throws IOException {
        return new File(GerenciadorConfiguracao.getCurrentInstance().getLocalManuais(), manual.getArquivo());
    }

    public String getUrl(ManuaisEnum manual) {
        return VerificaVersao.URL_SERVER + manual.getArquivo();
    }

    /**
     * Moves a downloaded PDF into the manuais folder, only if its SHA-1 is the one listed by the
     * host. Otherwise the file is deleted and EcuArquivoCorrompidoException is thrown.
     */
    public void instalar(ManuaisEnum manual, File arquivoBaixado) throws Exception {
        String sha1 = sha1Disponiveis.get(manual);
        if (sha1 == null || !GeradorSHA1.getSHA1FromFile(arquivoBaixado).equalsIgnoreCase(sha1)) {
            Files.deleteIfExists(arquivoBaixado.toPath());
            throw new EcuArquivoCorrompidoException(String.format("Arquivo:  %s corrompido.", manual.getArquivo()));
        }
        Files.move(arquivoBaixado.toPath(), getArquivo(manual).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

}
