package br.com.galnotix.ecofuelmanager.datalogger.remoto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.MotorMonitor;
import br.com.galnotix.ecofuelmanager.remoto.ComunicadorRemoto;
import br.com.galnotix.ecofuelmanager.remoto.UnidadeConectada;

import org.junit.jupiter.api.Test;

/**
 * "Gravar log" com a unidade remota conectada: DataloggerRemotoMonitor pede os canais dos modulos que o
 * monitoramento mostra conectados, recebe as amostras em blocos enquanto grava e, no "Parar log", esvazia o
 * resto. So dentro de stubs/rede.sh (a conexao pela rede local faz broadcast).
 */
public class DataloggerRemotoMonitorTest {

    @Test
    public void gravaOLogPelaUnidade() throws Exception {
        assumeTrue(UnidadeConectada.redePropria(), "conexao pela rede local: so dentro de stubs/rede.sh");
        UnidadeConectada unidade = UnidadeConectada.conectar();
        try {
            ComunicadorRemoto.getCurrentInstance().painelControladorSolicitarStartStopManual((char) 0x41);
            MotorMonitor.getInstance().processarComandoIotIndivual();
            DataloggerRemotoMonitor log = DataloggerRemotoMonitor.getInstance();
            log.startStop();
            assertTrue(log.isExecutando());
            Thread.sleep(2000);
            log.startStop();
            for (int i = 0; i < 100 && log.isExecutandoInicioOuFinalizacao(); i++) {
                Thread.sleep(100);
            }
            assertFalse(log.isExecutando() || log.isExecutandoInicioOuFinalizacao());
            // 25 amostras por segundo, inteiras
            int amostras = log.getQtdAmostrasCompletas();
            assertTrue(amostras >= 40 && amostras <= 70, "amostras: " + amostras);
            assertEquals(amostras, log.getQtdTotalAmostrasRecebidas());
        } finally {
            unidade.desconectar();
        }
    }
}
