/*
 * Drives the remote unit through the same communicator calls the screens make and checks what the
 * unit reports back. Each test gets a new connection in setup and releases it afterwards, and the
 * shared ComunicadorRemoto singleton is fetched once the connection is up. Monitoring values are
 * read by having MotorMonitor process one IoT command and then reading channels through a small
 * numeric helper. Two tests end by sending 0x41 through the manual start/stop request and
 * expecting the next action to be refused.
 */
package br.com.galnotix.ecofuelmanager.remoto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import br.com.galnotix.ecofuelmanager.data.ModuloCan;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuErrorResultException;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.MonitoramentoEnum;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.MotorMonitor;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.painel.data.PainelMarcaEnum;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.painel.data.PainelModBusCommModeEnum;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.painel.data.PainelModeloEnum;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.painel.data.PainelVpnCommModeEnum;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.painel.data.ResultadoPainelConfig;
import br.com.galnotix.ecofuelmanager.remoto.painel.EcuAlarmePainelVirtual;
import br.com.galnotix.ecofuelmanager.remoto.painel.EcuPainelVirtualStatus;
import br.com.galnotix.ecofuelmanager.remoto.util.ByteUtil;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Tarefas com a unidade remota conectada em vez da ECU USB, pelas chamadas que as telas fazem: a aba Painel
 * Controlador (botoes, alarmes, TelaPainelConfig) e, na aba Monitoramento, zerar min/max, testes de atuadores
 * e horimetro. So dentro de stubs/rede.sh (a conexao pela rede local faz broadcast).
 */
public class TarefasPelaUnidadeTest {

    /**
     * Module ids passed to zerarMinimosMaximos and testarTbi to pick which module a command acts
     * on.
     */
    private static final int GAS = ModuloCan.GAS.getId(), SPEED = ModuloCan.SPEED.getId();
    private ComunicadorRemoto comunicador;
    private UnidadeConectada unidade;

    @BeforeEach
    public void conectar() throws Exception {
        // A failed assumption marks the test skipped, not failed; unidade then stays null, which
        // is why desconectar checks it.
        assumeTrue(UnidadeConectada.redePropria(), "conexao pela rede local: so dentro de stubs/rede.sh");
        unidade = UnidadeConectada.conectar();
        comunicador = ComunicadorRemoto.getCurrentInstance();
    }

    @AfterEach
    public void desconectar() throws Exception {
        if (unidade != null) {
            unidade.desconectar();
        }
    }

    /**
     * Channel values come back as Object; casting to Number accepts any boxed numeric type and
     * widens it to float, while a non-numeric value would throw ClassCastException.
     */
    private static float valor(MotorMonitor monitor, MonitoramentoEnum canal) {
        return ((Number) monitor.get(canal)).floatValue();
    }

    /** Os botoes da barra (PainelControladorPanel.alterarModoOperacao) e o que a aba le do status. */
    @Test
    public void operaOControladorDoGerador() throws Exception {
        // Starting state the stub unit reports: mode 'M', stop and MCB LEDs lit, GCB off.
        EcuPainelVirtualStatus status = comunicador.painelStatusPainelVirtual();
        assertEquals('M', status.getOperationMode());
        assertTrue(status.isLedsBitsStop() && status.isLedsBitsMcb() && !status.isLedsBitsGcb());

        // Start e Generator: como a aba, pelo mapa do painel controlador
        comunicador.painelControladorAlterarModoOperacao('P');
        comunicador.painelControladorAlterarModoOperacao('G');
        // Reads through the controller-panel monitor instance, filled from the raw monitoring
        // read, instead of the status call.
        MotorMonitor painel = MotorMonitor.getInstancePainelControlador();
        painel.popularDadosPainelControlador(comunicador.lerMonitoramentoPainelControlador());
        // Casting the float LED channel to long before the bit tests is exact here, because a
        // float holds every integer up to 2^24 and the highest bit tested is 8.
        long leds = (long) valor(painel, MonitoramentoEnum.PN_CTRL_LEDS_BITS);
        assertFalse(ByteUtil.bitFlag(leds, 0)); // stop
        assertFalse(ByteUtil.bitFlag(leds, 6)); // MCB
        assertTrue(ByteUtil.bitFlag(leds, 8)); // GCB
        assertEquals(60f, valor(painel, MonitoramentoEnum.PN_CTRL_GENERATOR_FREQUENCY), 0.01f);

        // Each mode letter is followed by a new status read; 'T' leaves the engine in 'R', while
        // 'S' and 'O' leave it in 'S'.
        comunicador.painelControladorAlterarModoOperacao('R'); // Mains
        status = comunicador.painelStatusPainelVirtual();
        assertTrue(status.isLedsBitsMcb() && !status.isLedsBitsGcb());
        comunicador.painelControladorAlterarModoOperacao('S'); // Stop
        assertEquals('S', comunicador.painelStatusPainelVirtual().getEngineState());
        comunicador.painelControladorAlterarModoOperacao('A');
        assertTrue(comunicador.painelStatusPainelVirtual().isLedsBitsAuto());
        comunicador.painelControladorAlterarModoOperacao('T');
        status = comunicador.painelStatusPainelVirtual();
        assertTrue(status.isLedsBitsTest());
        assertEquals('R', status.getEngineState());
        comunicador.painelControladorAlterarModoOperacao('O');
        status = comunicador.painelStatusPainelVirtual();
        assertTrue(status.isLedsBitsOffline());
        assertEquals('S', status.getEngineState());
    }

    /** O quadro de alarmes e os botoes ACK e Reset de AlarmePanel. */
    @Test
    public void alarmesDoPainel() throws Exception {
        EcuAlarmePainelVirtual alarmes = comunicador.painelAlarmePainelVirtual();
        // The stub starts with exactly one active alarm, code 65575, with the alarm and horn LEDs
        // lit.
        assertEquals(List.of(65575L), alarmes.getActiveAlarms());
        assertTrue(alarmes.isLedsBitsAlarm() && alarmes.isLedsBitsHorn());

        // Lower-case 'a' acknowledges: the alarm stays, with a count of 1, but the horn goes off.
        comunicador.painelControladorAlterarModoOperacao('a');
        alarmes = comunicador.painelAlarmePainelVirtual();
        assertEquals(1, alarmes.getQtdAlarms());
        assertFalse(alarmes.isLedsBitsHorn());

        // Lower-case 'r' resets: the alarm LED goes off and the active list is empty.
        comunicador.painelControladorAlterarModoOperacao('r');
        assertFalse(comunicador.painelStatusPainelVirtual().isLedsBitsAlarm());
        assertTrue(comunicador.painelAlarmePainelVirtual().getActiveAlarms().isEmpty());
    }

    /** TelaPainelConfig: le, altera e grava; a aba passa a mostrar a marca e o modelo gravados. */
    @Test
    public void configuraOLinkDoPainel() throws Exception {
        ResultadoPainelConfig config = comunicador.painelGetConfig();
        assertTrue(config.isEnabled());
        byte[] ip = {(byte) 192, (byte) 168, 0, 10};
        // Changes every field the screen edits, then writes the whole object back in one call.
        config.setMark(PainelMarcaEnum.PANEL_MARK_SICES.getId());
        config.setModel(PainelModeloEnum.PANEL_SICES_GC400.getId());
        config.setDeviceId(5);
        config.setModbusCommMode(PainelModBusCommModeEnum.TCPIP.getId());
        config.setTcpIpAddress(ip);
        config.setTcpPort(1502);
        config.setVpnCommMode(PainelVpnCommModeEnum.SHARED.getId());
        config.setAccessPassword(4444);
        comunicador.painelSetConfig(config);

        // Read back from the unit, so each value checked has made the round trip; the model is
        // resolved from model and mark together.
        ResultadoPainelConfig lida = comunicador.painelGetConfig();
        assertEquals(5, lida.getDeviceId());
        assertEquals(PainelModBusCommModeEnum.TCPIP, PainelModBusCommModeEnum.getById(lida.getModbusCommMode()));
        assertArrayEquals(ip, lida.getTcpIpAddress());
        assertEquals(1502, lida.getTcpPort());
        assertEquals(PainelVpnCommModeEnum.SHARED, PainelVpnCommModeEnum.getById(lida.getVpnCommMode()));
        assertEquals(4444, lida.getAccessPassword());
        EcuPainelVirtualStatus status = comunicador.painelStatusPainelVirtual();
        assertEquals(PainelModeloEnum.PANEL_SICES_GC400, PainelModeloEnum.getById(status.getPanelModel(), status.getPanelMark()));

        // um IP sem 4 bytes desloca o resto do pacote: a unidade recusa
        config.setTcpIpAddress(new byte[3]);
        // The same object with a 3-byte IP; the unit's error result comes back as
        // EcuErrorResultException.
        assertThrows(EcuErrorResultException.class, () -> comunicador.painelSetConfig(config));
    }

    /** Zerar min/max da aba Monitoramento. */
    @Test
    public void zeraMinimosEMaximos() throws Exception {
        MotorMonitor monitor = MotorMonitor.getInstance();
        // After 0x41 is sent, the GAS RPM maximum reads about 1800, within 5.
        comunicador.painelControladorSolicitarStartStopManual((char) 0x41);
        monitor.processarComandoIotIndivual();
        assertEquals(1800f, valor(monitor, MonitoramentoEnum.D1_GAS_DD_RPM_MAX), 5f);

        // 0x42 is sent before zeroing; zerarMinimosMaximos(GAS) clears only the GAS maximum, so
        // the SPEED maximum still reads about 1800.
        comunicador.painelControladorSolicitarStartStopManual((char) 0x42);
        comunicador.zerarMinimosMaximos(GAS);
        monitor.processarComandoIotIndivual();
        assertEquals(0f, valor(monitor, MonitoramentoEnum.D1_GAS_DD_RPM_MAX));
        assertEquals(1800f, valor(monitor, MonitoramentoEnum.D3_SPEED_DD_RPM_MAX), 5f);
    }

    /** TelaTesteBorboleta (ECU e SPEED) e TelaTesteSaida; com o motor girando o teste e recusado. */
    @Test
    public void testaOsAtuadores() throws Exception {
        MotorMonitor monitor = MotorMonitor.getInstance();
        // Setpoints are in half percent: GAS 100 reads back as 50.0 and SPEED 61 as 30.5; output
        // 'H' is sent with them and its result is not checked.
        comunicador.testarTbi(GAS, 100);
        comunicador.testarTbi(SPEED, 61);
        comunicador.testarSaida('H');
        monitor.processarComandoIotIndivual();
        assertEquals(50f, valor(monitor, MonitoramentoEnum.F1_GAS_BORB_OBJETIVO), 0.01f);
        assertEquals(30.5f, valor(monitor, MonitoramentoEnum.F3_SPEED_BORB_ABERTURA), 0.01f);

        // 201, which would be 100.5, is rejected with a message starting with SETPOINT ERROR.
        EcuErrorResultException erro = assertThrows(EcuErrorResultException.class, () -> comunicador.testarTbi(GAS, 201));
        assertTrue(erro.getMessage().startsWith("SETPOINT ERROR"));
        // After 0x41, the same valid setpoint of 100 is refused with MOTOR ERROR, the
        // engine-running case in the method's description.
        comunicador.painelControladorSolicitarStartStopManual((char) 0x41);
        erro = assertThrows(EcuErrorResultException.class, () -> comunicador.testarTbi(GAS, 100));
        assertTrue(erro.getMessage().startsWith("MOTOR ERROR"));
    }

    /** TelaHorimetro: Resetar o parcial; o total fica; com o motor girando e recusado. */
    @Test
    public void zeraOHorimetroParcial() throws Exception {
        MotorMonitor monitor = MotorMonitor.getInstance();
        // One refresh before the reset records the total and requires a nonzero partial, since
        // zeroing an already-zero partial would prove nothing.
        monitor.processarComandoIotIndivual();
        float total = valor(monitor, MonitoramentoEnum.S1_GAS_HORIMETRO_TOTAL);
        assertTrue(valor(monitor, MonitoramentoEnum.S1_GAS_HORIMETRO_PARCIAL) > 0);

        // After the reset and a new refresh, the partial must be exactly 0 and the total must
        // equal exactly the value read earlier.
        comunicador.resetarHorimetroParcial();
        monitor.processarComandoIotIndivual();
        assertEquals(0f, valor(monitor, MonitoramentoEnum.S1_GAS_HORIMETRO_PARCIAL));
        assertEquals(total, valor(monitor, MonitoramentoEnum.S1_GAS_HORIMETRO_TOTAL));

        // With 0x41 sent, the reset is refused; the method reference lets assertThrows make the
        // call itself.
        comunicador.painelControladorSolicitarStartStopManual((char) 0x41);
        assertThrows(EcuErrorResultException.class, comunicador::resetarHorimetroParcial);
    }
}
