/*
 * Writes a one-byte file with an accented name into the configured gas folder, records it as a
 * recent-file entry through the configuration singleton, and reads the list back to check that the
 * name, date and type survive the round trip.
 */
package br.com.galnotix.ecofuelmanager.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * A lista de arquivos recentes (arquivos_recentes.xml, XStream) grava e le as entradas.
 */
class ArquivoRecenteItemTest {

    @Test
    void entradaGravadaEVoltaIgual() throws Exception {
        GerenciadorConfiguracao config = GerenciadorConfiguracao.getCurrentInstance();
        // The accented name carries non-ASCII text through the save and the later read.
        File mapa = new File(config.getLocalGas(), "Motor ação.wgn");
        Files.write(mapa.toPath(), new byte[] { 1 });
        // O arquivo guarda a data ate os segundos
        Date data = new Date(System.currentTimeMillis() / 1000 * 1000);

        config.inserirArquivoRecente(new ArquivoRecenteItem("Motor ação", data, mapa.getAbsolutePath(), "L"));

        ArquivoRecenteItem lido = config.getLista(true).stream()
                .filter(item -> item.getEndereco().equals(mapa.getAbsolutePath())).findFirst().orElseThrow();
        assertEquals("Motor ação", lido.getNome());
        assertEquals(data, lido.getData());
        assertEquals("L", lido.getTipo());
    }
}
