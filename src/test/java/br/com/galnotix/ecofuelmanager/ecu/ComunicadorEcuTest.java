/*
 * Runs ComunicadorEcu against a simulated gas ECU plugged in once for the whole class. A priority
 * listener turns connect and disconnect callbacks into strings in a queue, and the tests wait on
 * that queue for each event. The comunicador, the ECU and the MotorMonitor singleton are shared by
 * all tests, so most tests call getIdentificacao before anything else. The tests cover
 * identification, reading and writing the password-locked map, monitoring commands, stored
 * datalogger logs, TBI and output tests, the hour meter, and a request that gets no reply.
 */
package br.com.galnotix.ecofuelmanager.ecu;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.galnotix.ecofuelmanager.data.ModeloECU;
import br.com.galnotix.ecofuelmanager.data.ModuloCan;
import br.com.galnotix.ecofuelmanager.data.enuns.MonitoramentoComandoEnum;
import br.com.galnotix.ecofuelmanager.data.enuns.SenhaEnum;
import br.com.galnotix.ecofuelmanager.ecu.datalogger.LogEcu;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuErrorResultException;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.MonitoramentoEnum;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.MotorMonitor;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.MotorMonitorMapaEnum;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.usb.UsbException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.ecu.EcuSimulada;

/**
 * As tarefas de ECU por USB, por ComunicadorEcu como TelaPrincipal o junta (ouvinte prioritario que recebe a
 * conexao), contra a ECU simulada de stubs/ecu (org.usb4java.javax.Services substituto no classpath).
 */
public class ComunicadorEcuTest {

    /**
     * Password of the simulated ECU, used to unlock the map and for the TBI test.
     */
    private static final String SENHA = "4321";
    private static final EcuSimulada ECU_GAS = new EcuSimulada(false, SENHA);
    /**
     * Connection events in the order the listener received them, shared by every test.
     */
    private static final BlockingQueue<String> eventos = new LinkedBlockingQueue<>();
    private static ComunicadorEcu comunicador;

    @BeforeAll
    public static void plugarEcu() throws Exception {
        EcuSimulada.plugar(ECU_GAS);
        comunicador = ComunicadorEcu.getCurrentInstance();
        comunicador.setListenerPrioritario(new ComunicadorEcuListener() {
            @Override
            public void dispositivoConectado(TipoConexaoEcu tipo) {
                eventos.add("conectado " + tipo);
            }

            @Override
            public void dispositivoDesconectado(TipoConexaoEcu tipo) {
                eventos.add("desconectado " + tipo);
            }
        });
        // poll returns null after 20 s, so a missing connection fails the assertion instead of
        // blocking the run.
        assertEquals("conectado ECU", eventos.poll(20, TimeUnit.SECONDS));
    }

    @Test
    public void conectaEIdentificaAEcu() throws Exception {
        EcuIdentificacao id = comunicador.getIdentificacao();

        assertTrue(comunicador.isEcuConectada());
        assertEquals(ModeloECU.ECOFUEL_MONITOR_LCD, id.getModelo());
        assertEquals("6001-0A17", id.getSerial());
        assertEquals(id.getSerial(), comunicador.getNumSerieFormatado());
        // Only a lower bound on the firmware version is checked.
        assertTrue(comunicador.getVersaoSoftwareEcu() >= 58);
    }

    @Test
    public void mapaTravadoPorSenhaELidoEGravado() throws Exception {
        // desplugar e plugar de novo trava o mapa outra vez
        EcuSimulada.desplugar();
        // Unplugging must be seen as a disconnect before the ECU is plugged in again.
        assertEquals("desconectado ECU", eventos.poll(20, TimeUnit.SECONDS));
        assertFalse(comunicador.isEcuConectada());
        EcuSimulada.plugar(ECU_GAS);
        assertEquals("conectado ECU", eventos.poll(20, TimeUnit.SECONDS));
        // The test identifies the ECU again after it reconnects and before sending map commands.
        comunicador.getIdentificacao();

        // travado, a leitura pede a senha numa tela (que nao abre sem monitor)
        assertThrows(RuntimeException.class, () -> comunicador.lerMapaEcoFuel('1'));
        // A wrong password is answered with ERROR_SENHA-style refusal (ERROU_SENHA), and the
        // correct one still works right after it.
        assertEquals(SenhaEnum.ERROU_SENHA, comunicador.enviarSenha("1111"));
        assertEquals(SenhaEnum.ACERTOU_SENHA, comunicador.enviarSenha(SENHA));

        byte[] mapa = comunicador.lerMapaEcoFuel('1');
        // A module map is 512 bytes.
        assertEquals(512, mapa.length);
        // Flipping bits in the first and last bytes checks that the write covers the whole map,
        // not just part of it.
        mapa[0] ^= 0x5A;
        mapa[511] ^= 0x33;
        comunicador.enviarMapaEcoFuel(mapa, '1');
        assertArrayEquals(mapa, comunicador.lerMapaEcoFuel('1'));

        // esta ECU e de gas: o modulo speed ('2') nao responde
        assertThrows(EcuErrorResultException.class, () -> comunicador.lerMapaEcoFuel('2'));
    }

    @Test
    public void leValoresDeMonitoramento() throws Exception {
        comunicador.getIdentificacao();

        byte[] n1 = comunicador.lerMonitoramento(MonitoramentoComandoEnum.COMANDO_N1);

        assertEquals('*', n1[0]);
        // Byte 5 is an unsigned model code. & 0xFF turns the signed Java byte into 0 to 255 before
        // the comparison.
        assertEquals(1, n1[4]);
        assertEquals(ModeloECU.ECOFUEL_BIOGAS.getCodigo(), n1[5] & 0xFF);
        assertEquals(comunicador.getVersaoSoftwareEcu(), n1[9] & 0xFF);
        assertEquals('F', comunicador.lerMonitoramento(MonitoramentoComandoEnum.COMANDO_F1)[1]);
    }

    @Test
    public void listaEBaixaUmLogGuardadoGravaEApaga() throws Exception {
        List<LogEcu> logs = comunicador.dataloggerCarregarLogs();
        int qtd = logs.size();
        assertTrue(qtd >= 1);

        LogEcu guardado = logs.get(0);
        LogEcu log = comunicador.dataloggerLerLog(guardado.getNumLog(), guardado.getNumFisico(), null);
        // Each sample takes two raw bytes, so for example 100 samples give 200 bytes.
        assertEquals(guardado.getQtdAmostras(), log.getValores().get(0).getRawBytes().size() / 2);
        assertEquals(guardado.getNumeroCanais(), log.getValores().size());
        assertEquals(1, log.getValores().get(0).getCanalId());

        // gravar um log novo ("Gravar log") e apaga-lo
        assertTrue(comunicador.processarComandoRapidoDatalogger(false).isGravando());
        Thread.sleep(500);
        assertFalse(comunicador.processarComandoRapidoDatalogger(false).isGravando());
        logs = comunicador.dataloggerCarregarLogs();
        // The new log is added at the end of the list, which is why the test takes the last entry.
        assertEquals(qtd + 1, logs.size());
        LogEcu novo = logs.get(logs.size() - 1);
        comunicador.dataloggerExcluirLog(novo.getNumLog(), novo.getNumFisico());
        assertEquals(qtd, comunicador.dataloggerCarregarLogs().size());
        // Once a log is deleted it cannot be read again.
        assertThrows(EcuErrorResultException.class,
                () -> comunicador.dataloggerLerLog(novo.getNumLog(), novo.getNumFisico(), null));
    }

    /** Le um comando de monitoramento e o guarda como MotorMonitor.popularDados faz. */
    private static MotorMonitor receber(MonitoramentoComandoEnum comando) throws Exception {
        MotorMonitor monitor = MotorMonitor.getInstance();
        byte[] resposta = comunicador.lerMonitoramento(comando);
        // Skips the first 4 bytes of the reply, the header that starts with '*', and copies 60
        // bytes into the row for this command in the standard map. The reply must therefore hold
        // at least 64 bytes. The monitor is a singleton, so values stay in it between tests.
        System.arraycopy(resposta, 4, monitor.getMapa()[MotorMonitorMapaEnum.MAPA_PADRAO.ordinal()][comando.ordinal()], 0, 60);
        return monitor;
    }

    @Test
    public void testeDoTbiEDasSaidasComAberturaNoMonitoramento() throws Exception {
        comunicador.getIdentificacao();
        comunicador.enviarSenha(SENHA);
        // The password and zerarMinimosEMaximos come first in this test.
        comunicador.zerarMinimosEMaximos();

        // objetivo em passos de 0,5 %, como OpcaoMonitoramento_TesteBorboleta envia: 121 = 60,5 %
        comunicador.testarBorbolela(0, 121);
        MotorMonitor monitor = receber(MonitoramentoComandoEnum.COMANDO_F1);
        assertEquals(60.5f, monitor.get(MonitoramentoEnum.F1_GAS_BORB_ABERTURA));
        assertEquals(1f, monitor.get(MonitoramentoEnum.F1_GAS_CALIB_REALIZADA));
        assertEquals(0f, monitor.get(MonitoramentoEnum.F1_GAS_MAP));
        assertEquals(25f, monitor.get(MonitoramentoEnum.F1_GAS_TEMP_MOTOR));
        float bateria = (float) monitor.get(MonitoramentoEnum.F1_GAS_BAT);
        assertTrue(bateria >= 12.4f && bateria <= 12.8f, "bateria " + bateria);
        // 199 steps is 99.5 %, which is accepted; 201 steps is 100.5 %, which is rejected.
        comunicador.testarBorbolela(0, 199);
        assertThrows(EcuErrorResultException.class, () -> comunicador.testarBorbolela(0, 201));

        comunicador.testarSaida(0, 0, 2);
        // esta ECU e de gas: o TBI e as saidas do speed (modulo 1) falham
        assertThrows(EcuErrorResultException.class, () -> comunicador.testarBorbolela(1, 10));
        assertThrows(EcuErrorResultException.class, () -> comunicador.testarSaida(1, 0, 1));
    }

    @Test
    public void horimetroConfiguradoEParcialResetado() throws Exception {
        comunicador.getIdentificacao();

        // decimos de hora, como TelaHorimetro envia; configurar o total zera o parcial
        comunicador.configurarHorimetro(true, 12346);
        comunicador.configurarHorimetro(false, 0);
        MotorMonitor monitor = receber(MonitoramentoComandoEnum.COMANDO_S1);
        assertEquals(1234.6f, monitor.get(MonitoramentoEnum.S1_GAS_HORIMETRO_TOTAL));
        assertEquals(0f, monitor.get(MonitoramentoEnum.S1_GAS_HORIMETRO_PARCIAL));

        // o parcial nao passa do total
        assertThrows(EcuErrorResultException.class, () -> comunicador.configurarHorimetro(false, 12347));
    }

    @Test
    public void semRespostaDaEcuOTempoEsgotaEAProximaRespostaNaoSePerde() throws Exception {
        comunicador.getIdentificacao();

        // nenhum modulo speed nesta rede CAN: a ECU nao responde
        assertThrows(UsbException.class, () -> comunicador.redeCanIdentificarDispositivo(ModuloCan.SPEED.getId(), 0x0A17));
        // The next command must get its own reply, not a late answer to the request that timed
        // out.
        byte[] n1 = comunicador.lerMonitoramento(MonitoramentoComandoEnum.COMANDO_N1);
        assertEquals('*', n1[0]);
        assertEquals(1, n1[4]);
    }
}
