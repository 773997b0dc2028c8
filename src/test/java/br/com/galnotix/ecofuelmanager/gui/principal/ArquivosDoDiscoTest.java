package br.com.galnotix.ecofuelmanager.gui.principal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.galnotix.ecofuelmanager.config.ArquivoRecenteItem;
import br.com.galnotix.ecofuelmanager.config.GerenciadorConfiguracao;
import br.com.galnotix.ecofuelmanager.data.MapaEnum;
import br.com.galnotix.ecofuelmanager.data.ModeloECU;
import br.com.galnotix.ecofuelmanager.data.MotorMapa;
import br.com.galnotix.ecofuelmanager.data.MotorMapaGasFactory;
import br.com.galnotix.ecofuelmanager.data.enuns.DataloggerEnum;
import br.com.galnotix.ecofuelmanager.datalogger.arquivo.log.LogArquivoGravacao;
import br.com.galnotix.ecofuelmanager.datalogger.arquivo.log.LogLoadingNotifier;
import br.com.galnotix.ecofuelmanager.datalogger.data.CanalProvider;
import br.com.galnotix.ecofuelmanager.datalogger.data.DataCanal;
import br.com.galnotix.ecofuelmanager.datalogger.data.Log;
import br.com.galnotix.ecofuelmanager.datalogger.data.LogInformacao;
import br.com.galnotix.ecofuelmanager.mapa.GravadorMapaFormatoEcoFuel;
import br.com.galnotix.ecofuelmanager.mapa.MapaFormato;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Abrir do disco um mapa de gas (TelaGasPanel.abrirMapaArquivo) e um log
 * (DataloggerPanel.lerLogArquivo), e, ao sair, a pergunta de mapa nao salvo
 * (TelaGasPanel.verificarMapaEmEdicaoNaoSalvo: o mapa em edicao difere da copia base), pelas classes que os
 * paineis juntam. Os paineis precisam da TelaPrincipal, que nao abre sem tela.
 */
class ArquivosDoDiscoTest {

    @TempDir
    Path pasta;

    private final MotorMapa mapaGas = MotorMapaGasFactory.getInstance();

    /** O mapa em branco de gas, salvo como o programa o salva. */
    private File salvarMapaGas() throws Exception {
        MapaFormato mapa = new MapaFormato();
        try (InputStream in = getClass().getResourceAsStream("/mapa_novo_gas.bin")) {
            mapa.setMapa(in.readAllBytes());
        }
        mapa.setModeloECU(ModeloECU.ECOFUEL_BIOGAS);
        File arquivo = pasta.resolve("Motor.mgwogen").toFile();
        GravadorMapaFormatoEcoFuel.gravarMapa(mapa, arquivo);
        return arquivo;
    }

    /** Como abrirMapaArquivo: o modelo e conferido e o mapa vai para a copia base e para a de edicao. */
    private void abrirMapa(File arquivo) throws Exception {
        MapaFormato lido = GravadorMapaFormatoEcoFuel.lerMapa(arquivo);
        assertEquals(ModeloECU.ECOFUEL_BIOGAS, lido.getModeloECU());
        MotorMapaGasFactory.getBasedMapa().setMapa(lido.getMapa());
        mapaGas.setMapa(lido.getMapa());
    }

    private boolean mapaAlterado() {
        return !Arrays.equals(MotorMapaGasFactory.getBasedMapa().getMapa(), mapaGas.getMapa());
    }

    @Test
    void mapaELogAbertosDoDiscoVaoParaOsRecentes() throws Exception {
        GerenciadorConfiguracao config = GerenciadorConfiguracao.getCurrentInstance();
        File arqMapa = salvarMapaGas();
        abrirMapa(arqMapa);
        config.inserirArquivoRecente(new ArquivoRecenteItem(mapaGas.getNomeMapa(), new Date(), arqMapa.getAbsolutePath(), "G"));

        Log log = new Log();
        log.getListaDados().add(new DataCanal(CanalProvider.getInstance().procurar(DataloggerEnum.H_RPM.getValue()), new float[] {800, 3000}));
        LogInformacao info = new LogInformacao();
        info.setNomeLog("Teste");
        log.setInformacao(info);
        File arqLog = pasta.resolve("Teste.lwogen").toFile();
        new LogArquivoGravacao().salvarArquivo(log, arqLog);
        Log lido = new LogArquivoGravacao().lerArquivo(arqLog, new LogLoadingNotifier() {
            @Override
            public void nofity(long bytesLidos, long tamanhoTotal) {
            }

            @Override
            public boolean isCanceled() {
                return false;
            }
        });
        assertArrayEquals(new float[] {800, 3000}, lido.getListaDados().get(0).getValores());
        config.inserirArquivoRecente(new ArquivoRecenteItem(lido.getInformacao().getNomeLog(), new Date(), arqLog.getAbsolutePath(), "L"));

        // O mais recente fica no fim; o tipo escolhe o painel em TelaPrincipal.abrirMapaArquivoRecente
        List<ArquivoRecenteItem> lista = config.getLista(true);
        assertEquals(List.of(arqMapa.getAbsolutePath() + " G", arqLog.getAbsolutePath() + " L"),
                lista.subList(lista.size() - 2, lista.size()).stream().map(i -> i.getEndereco() + " " + i.getTipo()).toList());
        assertFalse(mapaAlterado(), "mapa recem-aberto nao pede para salvar");
    }

    @Test
    void mapaEditadoPedeParaSalvarAteSerSalvo() throws Exception {
        abrirMapa(salvarMapaGas());
        assertFalse(mapaAlterado());

        mapaGas.set(MapaEnum.GAS_LIMITADORES_LIMITADOR_MAP_MAX, 1.5);
        assertTrue(mapaAlterado());

        // Salvo (executarGravacaoMapa): a copia base recebe o mapa gravado, e uma nova edicao volta a pedir
        MapaFormato mapa = new MapaFormato();
        mapa.setMapa(mapaGas.getMapa());
        mapa.setModeloECU(mapaGas.getModeloECU());
        GravadorMapaFormatoEcoFuel.gravarMapa(mapa, pasta.resolve("Motor.mgwogen").toFile());
        MotorMapaGasFactory.getBasedMapa().setMapa(mapa.getMapa());
        assertFalse(mapaAlterado());
        mapaGas.set(MapaEnum.GAS_LIMITADORES_LIMITADOR_MAP_MAX, 2.0);
        assertTrue(mapaAlterado());
    }
}
