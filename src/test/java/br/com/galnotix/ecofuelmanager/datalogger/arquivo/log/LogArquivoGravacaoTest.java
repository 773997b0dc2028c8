/*
 * Checks that a Log survives being written to a .lwogen file by LogArquivoGravacao.salvarArquivo
 * and read back by lerArquivo. criarLog builds a two-channel log with ECU information and one tag.
 * The round-trip test compares the channels, values, tags and file path, and follows the change
 * flag from verificarAlteracaoConfiguracao through saving, reading and editing. A second test
 * feeds lerArquivo a plain-text file and another XStream document, and expects XStreamException
 * for both.
 */
package br.com.galnotix.ecofuelmanager.datalogger.arquivo.log;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.galnotix.ecofuelmanager.data.enuns.DataloggerEnum;
import br.com.galnotix.ecofuelmanager.datalogger.arquivo.config.ArquivoConfigDatalogger;
import br.com.galnotix.ecofuelmanager.datalogger.data.Canal;
import br.com.galnotix.ecofuelmanager.datalogger.data.CanalProvider;
import br.com.galnotix.ecofuelmanager.datalogger.data.DataCanal;
import br.com.galnotix.ecofuelmanager.datalogger.data.Log;
import br.com.galnotix.ecofuelmanager.datalogger.data.LogInformacao;
import br.com.galnotix.ecofuelmanager.datalogger.data.Tag;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;
import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * O log e salvo (DataloggerPanel.salvarLogArquivo) e aberto (DataloggerPanel.lerLogArquivo)
 * por LogArquivoGravacao, num arquivo .lwogen.
 */
public class LogArquivoGravacaoTest {

    /**
     * JUnit creates a fresh directory for each test and deletes it afterwards, so the saved files
     * never clash between tests.
     */
    @TempDir
    Path pasta;

    /**
     * Progress reports are ignored and isCanceled always returns false, so lerArquivo always reads
     * the whole file.
     */
    private final LogLoadingNotifier notifier = new LogLoadingNotifier() {
        @Override
        public void nofity(long bytesLidos, long tamanhoTotal) {
        }

        @Override
        public boolean isCanceled() {
            return false;
        }
    };

    /** Log como TelaLoadingEcu o monta: canais do CanalProvider e informacao da ECU. */
    private Log criarLog() {
        // Channels come from the CanalProvider singleton by their DataloggerEnum id, the same way
        // a log read from the ECU gets them.
        CanalProvider provider = CanalProvider.getInstance();
        Canal rpm = provider.procurar(DataloggerEnum.H_RPM.getValue());
        // Description and color are both changed so that the round trip can show the color is
        // stored in the file and the description is not.
        rpm.setDescricao("Nome antigo");
        rpm.setCor(new Color(1, 2, 3));
        Log log = new Log();
        log.getListaDados().add(new DataCanal(rpm, new float[] {800, 3000, 6500, 6400, 1200}));
        log.getListaDados().add(new DataCanal(provider.procurar(DataloggerEnum.H_MAP.getValue()),
                new float[] {-0.5f, 0.25f, 1.75f, -0.75f, 0}));
        LogInformacao info = new LogInformacao();
        info.setNomeLog("ECU#7");
        info.setFrequencia(25);
        info.setNumSerieEcu("0102-0304");
        log.setInformacao(info);
        Tag tag = new Tag();
        tag.setNome("largada");
        tag.setPosicao(0.08f);
        log.getListaTags().add(tag);
        // Set to false so the test can check that lerArquivo restores it.
        log.setAcompanharPonteiro(false);
        return log;
    }

    @Test
    public void logSalvoEAbertoTemOsMesmosCanaisValoresETags() throws Exception {
        Log log = criarLog();
        // A log that has never been saved reports a pending change.
        assertTrue(log.verificarAlteracaoConfiguracao(), "log vindo da ECU ainda nao foi salvo");
        File arq = pasta.resolve("ecu7.lwogen").toFile();

        new LogArquivoGravacao().salvarArquivo(log, arq);
        // Saving clears the change flag and records the absolute path in the log.
        assertFalse(log.verificarAlteracaoConfiguracao());
        assertEquals(arq.getAbsolutePath(), log.getEnderecoArquivo());

        // A new LogArquivoGravacao does the reading, so nothing carries over from the instance
        // that saved.
        Log lido = new LogArquivoGravacao().lerArquivo(arq, notifier);

        assertEquals(arq.getAbsolutePath(), lido.getEnderecoArquivo());
        assertEquals("ECU#7", lido.getInformacao().getNomeLog());
        assertEquals(25, lido.getInformacao().getFrequencia());
        assertEquals("0102-0304", lido.getInformacao().getNumSerieEcu());
        assertFalse(lido.isAcompanharPonteiro());
        assertEquals(2, lido.getListaDados().size());
        for (int i = 0; i < 2; i++) {
            Canal original = log.getListaDados().get(i).getCanal();
            Canal canal = lido.getListaDados().get(i).getCanal();
            assertEquals(original.getId(), canal.getId());
            assertEquals(original.getCor(), canal.getCor());
            assertEquals(original.getFormato(), canal.getFormato());
            assertEquals(original.getDesconectado(), canal.getDesconectado());
            // Float arrays are compared exactly, so any loss of precision in the file fails here.
            assertArrayEquals(log.getListaDados().get(i).getValores(), lido.getListaDados().get(i).getValores());
        }
        // A descricao vem do catalogo de canais atual, nao do arquivo
        assertEquals("Rotação do motor", lido.getListaDados().get(0).getCanal().getDescricao());
        assertEquals(6500, lido.getListaDados().get(0).getValorMax());
        assertEquals(1, lido.getListaTags().size());
        assertEquals("largada", lido.getListaTags().get(0).getNome());
        assertEquals(0.08f, lido.getListaTags().get(0).getPosicao());

        // Aberto sem mudar nada nao pede para salvar; mover uma tag ou mudar um canal pede
        assertFalse(lido.verificarAlteracaoConfiguracao());
        // Moving the tag from 0.08 to 0.12 is enough to raise the flag.
        lido.getListaTags().get(0).setPosicao(0.12f);
        assertTrue(lido.verificarAlteracaoConfiguracao());
        lido.getListaTags().get(0).setPosicao(0.08f);
        lido.getListaDados().get(1).getCanal().setCor(new Color(9, 9, 9));
        assertTrue(lido.verificarAlteracaoConfiguracao());
    }

    @Test
    public void arquivoQueNaoELogERecusado() throws Exception {
        // Text that is not XML must fail with XStreamException, not return a partial Log.
        File texto = Files.writeString(pasta.resolve("texto.lwogen"), "isto nao e um log").toFile();
        assertThrows(XStreamException.class, () -> new LogArquivoGravacao().lerArquivo(texto, notifier));

        // Outro XML do proprio programa: a configuracao dos canais do datalogger
        File config = pasta.resolve("config.lwogen").toFile();
        // Well-formed XStream XML with a different root alias must also be refused, so lerArquivo
        // does not take just any XML document.
        XStream xstream = new XStream();
        xstream.alias("configdatalogger", ArquivoConfigDatalogger.class);
        Files.writeString(config.toPath(), xstream.toXML(new ArquivoConfigDatalogger()));
        assertThrows(XStreamException.class, () -> new LogArquivoGravacao().lerArquivo(config, notifier));
    }
}
