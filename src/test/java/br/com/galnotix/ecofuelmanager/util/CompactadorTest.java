/*
 * Checks that Compactador.compactarParaZip writes a zip with exactly one entry, named by the bare
 * file name and not its temporary-folder path, that holds the input file's bytes unchanged.
 */
package br.com.galnotix.ecofuelmanager.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * O anexo dos e-mails (TelaEnvioConteudo, TelaEnvioErro) e compactado por Compactador.
 */
public class CompactadorTest {

    @TempDir
    Path pasta;

    @Test
    public void zipGuardaOArquivoInteiroSoComONome() throws Exception {
        // 10,000 bytes of (i * 31) cut to 8 bits give a varied pattern, so a cut-short or altered
        // entry fails the array compare.
        byte[] conteudo = new byte[10_000];
        for (int i = 0; i < conteudo.length; i++) {
            conteudo[i] = (byte) (i * 31);
        }
        File entrada = Files.write(pasta.resolve("mapa.wgn"), conteudo).toFile();
        File saida = pasta.resolve("anexo.zip").toFile();

        Compactador.compactarParaZip(saida, entrada);

        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(saida))) {
            ZipEntry entry = zip.getNextEntry();
            assertEquals("mapa.wgn", entry.getName());
            assertArrayEquals(conteudo, zip.readAllBytes());
            // A second null entry shows that only the one file went into the zip.
            assertNull(zip.getNextEntry());
        }
    }
}
