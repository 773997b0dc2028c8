/*
 * Builds raw monitoring replies byte by byte, copies their data into MotorMonitor's shared map,
 * and checks the converted values and the cells MonitorTable shows. It also checks the
 * panel-controller layout and that every channel fits inside its map row. MotorMonitor is a
 * singleton, so the tests share its map, and each test writes only the bytes it asserts on. The
 * default locale is forced to US for the whole class because the DecimalFormat built in mostrar
 * follows it, giving '.' decimals and ',' grouping in the expected strings.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.galnotix.ecofuelmanager.data.enuns.MonitoramentoComandoEnum;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.table.MonitorColunaEnum;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.table.MonitorTable;

import java.text.DecimalFormat;
import java.util.Locale;

import javax.swing.table.TableModel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Respostas cruas do monitoramento, no formato que ComunicadorEcu.lerMonitoramento
 * devolve ('*', comando, 60 bytes de dados a partir do byte 4), viram os valores, unidades e mínimos/máximos
 * que MotorMonitor e MonitorTable mostram. As posições fixadas aqui são o leiaute de MotorMonitorVinculador.
 */
public class MotorMonitorVinculadorTest {

	private static Locale localeOriginal;
	/**
	 * Shared instance: bytes written by one test stay visible to the others.
	 */
	private static final MotorMonitor monitor = MotorMonitor.getInstance();

	@BeforeAll
	public static void fixarLocale() {
		localeOriginal = Locale.getDefault();
		// Expected cells such as "12.5 " and "2,500 " assume US separators.
		Locale.setDefault(Locale.US);
	}

	@AfterAll
	public static void restaurarLocale() {
		Locale.setDefault(localeOriginal);
	}

	private static byte[] resposta(MonitoramentoComandoEnum comando, int tamanho) {
		byte[] r = new byte[tamanho];
		r[0] = '*';
		// The command letters come from positions 8 and 9 of the enum name: COMANDO_F1 gives 'F'
		// and '1'. Byte 3 and all data bytes stay 0.
		r[1] = (byte) comando.name().charAt(8);
		r[2] = (byte) comando.name().charAt(9);
		return r;
	}

	/** Little-endian, como os conversores leem. */
	private static void escrever(byte[] r, int pos, int tamanho, long valor) {
		for (int i = 0; i < tamanho; i++) {
			// Byte i takes bits 8i to 8i+7. For example, 2500 in two bytes gives 0xC4 then 0x09.
			// The shift keeps the sign, so -5 in two bytes becomes 0xFB 0xFF.
			r[pos + i] = (byte) (valor >> (8 * i));
		}
	}

	/** O que MotorMonitor.popularDados faz com a resposta de um comando. */
	private static void receber(byte[] resposta, MonitoramentoComandoEnum comando) {
		// Skips the four header bytes and copies exactly 60 data bytes into the default map's row
		// for the command, so a reply shorter than 64 bytes makes arraycopy throw.
		System.arraycopy(resposta, 4, monitor.getMapa()[MotorMonitorMapaEnum.MAPA_PADRAO.ordinal()][comando.ordinal()], 0, 60);
	}

	/** A formatação padrão de MonitoramentoPanel.iniciarLeitura. */
	private static void mostrar(MonitorTable table, MonitoramentoEnum id) {
		Canal canal = CanalMonitorProvider.getInstance().procurarPorId(id);
		DecimalFormat format = new DecimalFormat(canal.getFormato());
		// A channel without a min or max id shows "---". A space is appended to every text, as the
		// expected cells show.
		String min = canal.getIdValorMin() == null ? "---" : format.format(monitor.get(canal.getIdValorMin()));
		String max = canal.getIdValorMax() == null ? "---" : format.format(monitor.get(canal.getIdValorMax()));
		table.setarValores(id, format.format(monitor.get(id)) + " ", min + " ", max + " ", null, null, false, null);
	}

	private static String celula(TableModel model, int row, MonitorColunaEnum coluna) {
		return (String) model.getValueAt(row, coluna.ordinal());
	}

	@Test
	public void valoresAoVivoComMinimoEMaximo() {
		byte[] f1 = resposta(MonitoramentoComandoEnum.COMANDO_F1, 64);
		escrever(f1, 4, 2, 2500); // F1_GAS_RPM
		escrever(f1, 4 + 21, 2, 125); // F1_GAS_BAT, décimos de volt
		receber(f1, MonitoramentoComandoEnum.COMANDO_F1);
		byte[] d1 = resposta(MonitoramentoComandoEnum.COMANDO_D1, 64);
		escrever(d1, 4, 2, 6200); // D1_GAS_DD_RPM_MAX
		escrever(d1, 4 + 12, 2, 118); // D1_GAS_DD_BAT_MIN
		escrever(d1, 4 + 14, 2, 141); // D1_GAS_DD_BAT_MAX
		receber(d1, MonitoramentoComandoEnum.COMANDO_D1);

		MonitorTable table = new MonitorTable();
		table.addCanal(null, "Sensores", MonitoramentoEnum.F1_GAS_BAT);
		table.addCanal(null, "", MonitoramentoEnum.F1_GAS_RPM);
		table.aplicar();
		mostrar(table, MonitoramentoEnum.F1_GAS_BAT);
		mostrar(table, MonitoramentoEnum.F1_GAS_RPM);

		TableModel model = table.getModel();
		assertEquals("Tensão de bateria", celula(model, 0, MonitorColunaEnum.PARAMETRO));
		// Battery 125 tenths gives 12.5 in the channel format, and rpm 2500 is grouped as 2,500
		// under the US locale.
		assertEquals("12.5 ", celula(model, 0, MonitorColunaEnum.VALOR));
		assertEquals("V", celula(model, 0, MonitorColunaEnum.UNIDADE));
		assertEquals("11.8 ", celula(model, 0, MonitorColunaEnum.VALOR_MINIMO));
		assertEquals("14.1 ", celula(model, 0, MonitorColunaEnum.VALOR_MAXIMO));
		assertEquals("2,500 ", celula(model, 1, MonitorColunaEnum.VALOR));
		assertEquals("rpm", celula(model, 1, MonitorColunaEnum.UNIDADE));
		// F1_GAS_RPM has no minimum id, so only its maximum, from D1, is shown.
		assertEquals("--- ", celula(model, 1, MonitorColunaEnum.VALOR_MINIMO));
		assertEquals("6,200 ", celula(model, 1, MonitorColunaEnum.VALOR_MAXIMO));
	}

	@Test
	public void testeDeBorboletaEHorimetro() {
		byte[] f1 = resposta(MonitoramentoComandoEnum.COMANDO_F1, 64);
		escrever(f1, 4 + 29, 2, 455); // F1_GAS_BORB_ABERTURA, décimos de %
		escrever(f1, 4 + 31, 2, 123); // F1_GAS_BORB_CORRENTE, centésimos de A
		receber(f1, MonitoramentoComandoEnum.COMANDO_F1);
		byte[] c1 = resposta(MonitoramentoComandoEnum.COMANDO_C1, 64);
		escrever(c1, 4 + 13, 2, 2048); // C1_GAS_AD_PISTA_A, AD de 0 a 4095 = 0 a 5 V
		receber(c1, MonitoramentoComandoEnum.COMANDO_C1);
		byte[] s1 = resposta(MonitoramentoComandoEnum.COMANDO_S1, 64);
		escrever(s1, 4, 4, 90061); // S1_GAS_TEMPO_INICIALIZACAO, s
		escrever(s1, 4 + 16, 4, 12346); // S1_GAS_HORIMETRO_TOTAL, décimos de hora (como configurarHorimetro envia)
		escrever(s1, 4 + 29, 2, 4095); // S1_GAS_PISTA_A_100
		receber(s1, MonitoramentoComandoEnum.COMANDO_S1);

		// get returns the scaled value and getRaw the stored integer: 455 tenths of a percent
		// gives 45.5, with raw 455.
		assertEquals(45.5f, monitor.get(MonitoramentoEnum.F1_GAS_BORB_ABERTURA));
		assertEquals(455f, monitor.getRaw(MonitoramentoEnum.F1_GAS_BORB_ABERTURA));
		assertEquals(1.23f, monitor.get(MonitoramentoEnum.F1_GAS_BORB_CORRENTE));
		assertEquals(2.5f, monitor.get(MonitoramentoEnum.C1_GAS_AD_PISTA_A));
		assertEquals(90061f, monitor.get(MonitoramentoEnum.S1_GAS_TEMPO_INICIALIZACAO));
		// 12346 tenths of an hour gives 1234.6.
		assertEquals(1234.6f, monitor.get(MonitoramentoEnum.S1_GAS_HORIMETRO_TOTAL));
		assertEquals(5f, monitor.get(MonitoramentoEnum.S1_GAS_PISTA_A_100));
	}

	@Test
	public void painelControladorNasPosicoesDoStatusDoPainel() {
		// Mesmas posições que ComunicadorRemoto.painelStatusPainelVirtual lê na resposta O/C/P
		byte[] r = new byte[332];
		// 'A' is 65, which PN_CTRL_STATUS reports as a plain number.
		r[27] = 'A';
		escrever(r, 45, 4, 321); // leds
		escrever(r, 49, 2, -5); // carga atual, décimos de %
		escrever(r, 105, 4, -1500); // potência ativa total da rede, W
		escrever(r, 141, 2, 6001); // frequência do gerador, centésimos de Hz
		escrever(r, 330, 2, 1800); // rpm do speed, último campo
		MotorMonitor painel = MotorMonitor.getInstancePainelControlador();
		painel.popularDadosPainelControlador(r);

		assertEquals(65f, painel.get(MonitoramentoEnum.PN_CTRL_STATUS));
		assertEquals(321f, painel.get(MonitoramentoEnum.PN_CTRL_LEDS_BITS));
		// Signed decoding: -5 tenths gives -0.5, and -1500 W gives -1.5, so the mains power field
		// is divided by 1000.
		assertEquals(-0.5f, painel.get(MonitoramentoEnum.PN_CTRL_GENSET_ACTUAL_LOAD_LEVEL_PERCENT_KW));
		assertEquals(-1.5f, painel.get(MonitoramentoEnum.PN_CTRL_MAINS_ACTIVE_POWER_TOTAL));
		assertEquals(60.01f, painel.get(MonitoramentoEnum.PN_CTRL_GENERATOR_FREQUENCY));
		assertEquals(1800f, painel.get(MonitoramentoEnum.PN_CTRL_SPEED_RPM));
	}

	@Test
	public void todoCanalDaTelaCabeNaSuaLinhaDosMapasPadraoERemoto() {
		for (DescricaoItemMonitor d : monitor.getCanais()) {
			// Row length depends on both the channel's map (default or remote) and its command, so
			// each channel is checked against its own row.
			int tamanhoLinha = monitor.getMapa()[d.getMonitorMapa().ordinal()][d.getComando().ordinal()].length;
			assertTrue(d.getPosicao() + d.getTamanho() <= tamanhoLinha, d.getCanalId() + " fora da linha");
		}
		// 29 bytes are just enough for F1_GAS_RPM at offsets 27 and 28.
		byte[] remoto = new byte[27 + 2];
		escrever(remoto, 27, 2, 1500); // o primeiro canal do mapa remoto: F1_GAS_RPM
		// Switching the singleton to the remote map is global, so the finally block restores
		// MAPA_PADRAO even when an assertion fails, before the default-map loop below.
		monitor.setMonitorMapaAtual(MotorMonitorMapaEnum.MAPA_REMOTO);
		try {
			monitor.popularDadosRemoto(remoto);
			assertEquals(1500f, monitor.get(MonitoramentoEnum.F1_GAS_RPM));
			for (Canal canal : CanalMonitorProvider.getInstance().getLista()) {
				// PN_CTRL_ channels are filled from the panel-controller reply, so both map checks
				// skip them.
				if (!canal.getId().name().startsWith("PN_CTRL_")) {
					assertNotNull(monitor.get(canal.getId()), canal.getId() + " no mapa remoto");
				}
			}
		} finally {
			monitor.setMonitorMapaAtual(MotorMonitorMapaEnum.MAPA_PADRAO);
		}
		for (Canal canal : CanalMonitorProvider.getInstance().getLista()) {
			if (!canal.getId().name().startsWith("PN_CTRL_")) {
				assertNotNull(monitor.get(canal.getId()), canal.getId() + " no mapa padrão");
			}
		}
	}
}
