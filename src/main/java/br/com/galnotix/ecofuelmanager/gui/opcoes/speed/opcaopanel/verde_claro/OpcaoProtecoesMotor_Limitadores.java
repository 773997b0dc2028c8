/*
 * Builds the battery-voltage protection form: an enable check box, minimum and maximum voltage
 * fields and a warning note about the fixed 30 V shutdown. criarPanelConteudo calls the creators
 * in layout order, and each creator stores its control in a field that the change handlers later
 * read. The minimum and maximum fields are cross-wired, so a change to either runs a handler that
 * shifts the other and keeps the minimum below the maximum. The Vel creators and handlers follow
 * the same pattern and keep each tolerance value at or beyond its stable value.
 */
package br.com.galnotix.ecofuelmanager.gui.opcoes.speed.opcaopanel.verde_claro;

import br.com.galnotix.ecofuelmanager.data.MapaEnum;
import br.com.galnotix.ecofuelmanager.gui.control.CheckCampo;
import br.com.galnotix.ecofuelmanager.gui.control.TxtDouble;
import br.com.galnotix.ecofuelmanager.gui.control.TxtInt;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.gui.principal.opcaopanel.PanelOpcao;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class OpcaoProtecoesMotor_Limitadores extends PanelOpcao {
	// componentes
	private TxtInt txtRpmMax;
	private CheckCampo chkMapLigDeslig;
	private TxtDouble txtMapMax;
	private TxtInt txtTempMax;
	private TxtDouble txtOleoMin;
	private CheckCampo chkEgtMaxLigDeslig;
	private TxtInt txtEgtMax;
	private CheckCampo chkVelLigDeslig;
	private TxtInt txtVelEstavelAcima;
	private TxtInt txtVelEstavelAbaixo;
	private TxtInt txtVelEstavelTempo;
	private TxtInt txtVelToleranciaAcima;
	private TxtInt txtVelToleranciaAbaixo;
	private TxtInt txtVelToleranciaTempo;
	private TxtDouble txtVelToleranciaTempoFora;
	private CheckCampo chkBatLigDeslig;
	private TxtDouble txtBatMin;
	private TxtDouble txtBatMax;

	/**
	 * This uses the same five-column label, gap, input, gap, unit grid, with a wider unit column.
	 */
	private final String LAYOUT_POSITION = "right:260dlu, 4dlu, pref, 4dlu, 160dlu";

	public OpcaoProtecoesMotor_Limitadores() {
		super("Proteções do motor", "Proteções do motor", ItemOpcaoCor.VERDE_CLARO);
	}

	/**
	 * Retorna um JPanel com o conteudo deste opcao
	 */
	@Override
	protected JPanel criarPanelConteudo() {
		// formatação
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(LAYOUT_POSITION));
		builder.border(Borders.DIALOG);

		builder.appendSeparator("Tensão de bateria");
		builder.append("", criarCheckBatLigDeslig(), 3);
		builder.append("Tensão mínima", criarCampoBatMin(), new JLabel("V"));
		builder.append("Tensão máxima", criarCampoBatMax(), new JLabel("V"));
		// A span of 5 makes the warning panel cover all five layout columns.
		builder.append(criarPanelAvisoTensaoBat30V(), 5);

		return builder.getPanel();
	}

	private JPanel criarPanelAvisoTensaoBat30V() {
		ImageIcon img = new ImageIcon(getClass().getResource("/images/aviso.png"));
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("135dlu, pref, 4dlu, pref"));
		builder.nextColumn();
		builder.append(new JLabel(img));
		builder.appendTitle("<html>Mesmo que a proteção da tensão de bateria esteja desabilitada ou inativa,<br/>"
				+ "o monitoramento continuará a ser feito de forma automática. Caso a tensão<br/>"
				+ "de bateria ultrapasse 30 Volts, o motor será desligado imediatamente como<br/>"
				+ "tentativa de proteger os componentes eletrônicos.</html>");
		return builder.getPanel();
	}

	private JPanel criarPanelTitulo(String texto) {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow"));
		builder.appendTitle(texto);
		return builder.getPanel();
	}

	private CheckCampo criarCheckVelLigDeslig() {
		CheckCampo chk = new CheckCampo("Ativado").setCampoMapa(MapaEnum.SPEED_OPERACAO_MOTOR_PROTECAO_LIG_DESLIG);
		return (chkVelLigDeslig = chk);
	}

	private TxtInt criarCampoVelEstavelAcima() {
		// Signed offsets from 5 to 50 are accepted in steps of 5. Every change runs
		// tratarVelTorelanciaAcima, which reads txtVelToleranciaAcima, so that field must be
		// created before this one changes.
		TxtInt txt = new TxtInt(2).minMax(5, 50).setIncrDescr(5).format("#0").fixedSignal()
				.setCampoMapa(MapaEnum.SPEED_OPERACAO_MOTOR_ESTAVEL_ACIMA);
		txt.setGatilhoAteracaoValor(this::tratarVelTorelanciaAcima);
		return (txtVelEstavelAcima = txt);
	}

	private TxtInt criarCampoVelEstavelAbaixo() {
		// This mirrors the upper field with a range of -50 to -5, and every change runs
		// tratarVelTorelanciaAbaixo.
		TxtInt txt = new TxtInt(2).minMax(-50, -5).setIncrDescr(5).format("#0").fixedSignal()
				.setCampoMapa(MapaEnum.SPEED_OPERACAO_MOTOR_ESTAVEL_ABAIXO);
		txt.setGatilhoAteracaoValor(this::tratarVelTorelanciaAbaixo);
		return (txtVelEstavelAbaixo = txt);
	}

	private TxtInt criarCampoVelEstavelTempo() {
		TxtInt txt = new TxtInt(2).minMax(5, 60).setIncrDescr(1).format("#0")
				.setCampoMapa(MapaEnum.SPEED_OPERACAO_MOTOR_ESTAVEL_TEMPO);
		return (txtVelEstavelTempo = txt);
	}

	private TxtInt criarCampoVelToleranciaAcima() {
		TxtInt txt = new TxtInt(3).minMax(5, 200).setIncrDescr(5).format("#0").fixedSignal()
				.setCampoMapa(MapaEnum.SPEED_OPERACAO_MOTOR_TOLERANCIA_ACIMA);
		return (txtVelToleranciaAcima = txt);
	}

	private TxtInt criarCampoVelToleranciaAbaixo() {
		TxtInt txt = new TxtInt(3).minMax(-200, -5).setIncrDescr(5).format("#0").fixedSignal()
				.setCampoMapa(MapaEnum.SPEED_OPERACAO_MOTOR_TOLERANCIA_ABAIXO);
		return (txtVelToleranciaAbaixo = txt);
	}

	private TxtInt criarCampoVelToleranciaTempo() {
		// Unlike the stable time field, whose range starts at 5, this range starts at 0.
		TxtInt txt = new TxtInt(2).minMax(0, 60).setIncrDescr(1).format("#0")
				.setCampoMapa(MapaEnum.SPEED_OPERACAO_MOTOR_TOLERANCIA_TEMPO);
		return (txtVelToleranciaTempo = txt);
	}

	private TxtDouble criarCampoVelToleranciaTempoFora() {
		// One decimal place is used, from 0.0 to 10.0 in 0.1 steps.
		TxtDouble txt = new TxtDouble(2, 1).minMax(0.0, 10.0).setIncrDescr(0.1).format("#0.0")
				.setCampoMapa(MapaEnum.SPEED_OPERACAO_MOTOR_TOLERANCIA_TEMPO_FORA);
		return (txtVelToleranciaTempoFora = txt);
	}

	private CheckCampo criarCheckBatLigDeslig() {
		CheckCampo chk = new CheckCampo("Ativado").setCampoMapa(MapaEnum.SPEED_LIMITADORES2_LIMITADOR_BAT_LIG_DESLIG);
		return (chkBatLigDeslig = chk);
	}

	private TxtDouble criarCampoBatMin() {
		// The minimum's range of 8.0–24.0 overlaps the maximum's range of 12.0–29.0, so the
		// handlers keep the minimum below the maximum, not the ranges alone. A change here runs
		// tratarBatMax, which moves the maximum rather than this field.
		TxtDouble txt = new TxtDouble(2, 1).minMax(8.0, 24.0).setIncrDescr(0.5).format("#0.0")
				.setCampoMapa(MapaEnum.SPEED_LIMITADORES2_LIMITADOR_BAT_MIN);
		txt.setGatilhoAteracaoValor(this::tratarBatMax);
		return (txtBatMin = txt);
	}

	private TxtDouble criarCampoBatMax() {
		TxtDouble txt = new TxtDouble(2, 1).minMax(12.0, 29.0).setIncrDescr(0.5).format("#0.0")
				.setCampoMapa(MapaEnum.SPEED_LIMITADORES2_LIMITADOR_BAT_MAX);
		// A change to the maximum runs tratarBatMin, which moves the minimum. The handler reads
		// txtBatMin, so criarCampoBatMin must have run before.
		txt.setGatilhoAteracaoValor(this::tratarBatMin);
		return (txtBatMax = txt);
	}

	/**
	 * This raises the upper tolerance to at least the upper stable value and narrows its range so
	 * it cannot go below that value. For example, stable 30 with tolerance 20 gives a range of
	 * 30–200 and a tolerance of 30, while a tolerance of 50 stays at 50.
	 */
	private void tratarVelTorelanciaAcima() {
		int rpmEstavel = txtVelEstavelAcima.getValue();
		int rpmTolerancia = txtVelToleranciaAcima.getValue();
		// trata o rpm de tolerancia para não ficar menor que o rpm estavel
		if (rpmEstavel > rpmTolerancia) {
			rpmTolerancia = rpmEstavel;
		}
		// regera o mapeamento de limites
		txtVelToleranciaAcima.minMax(rpmEstavel, 200);
		txtVelToleranciaAcima.setValue(rpmTolerancia);
	}

	/**
	 * This mirrors the upper handler on the negative side. For example, stable -30 with tolerance
	 * -20 gives a range of -200 to -30 and a tolerance of -30.
	 */
	private void tratarVelTorelanciaAbaixo() {
		int rpmEstavel = txtVelEstavelAbaixo.getValue();
		int rpmTolerancia = txtVelToleranciaAbaixo.getValue();
		// trata o rpm de tolerancia para não ficar maior que o rpm estavel
		if (rpmEstavel < rpmTolerancia) {
			rpmTolerancia = rpmEstavel;
		}
		// regera o mapeamento de limites
		txtVelToleranciaAbaixo.minMax(-200, rpmEstavel);
		txtVelToleranciaAbaixo.setValue(rpmTolerancia);
	}

	/**
	 * This runs when the maximum changes. If the minimum is at or above the maximum, it drops to
	 * 0.5 V under it, so a maximum of 12.0 with a minimum of 13.0 gives a minimum of 11.5, which
	 * is still inside 8.0–24.0. setValue is called even when nothing changed.
	 */
	private void tratarBatMin() {
		double tensaoMin = txtBatMin.getValue();
		double tensaoMax = txtBatMax.getValue();
		// trata os valores
		if (tensaoMin >= tensaoMax) {
			tensaoMin = tensaoMax - 0.5;
		}
		txtBatMin.setValue(tensaoMin);
	}

	/**
	 * This runs when the minimum changes. A minimum of 14.0 with a maximum of 13.5 gives a maximum
	 * of 14.5. At the top of the minimum's range, 24.0, the maximum becomes 24.5, which is still
	 * within 12.0–29.0.
	 */
	private void tratarBatMax() {
		double tensaoMin = txtBatMin.getValue();
		double tensaoMax = txtBatMax.getValue();
		// trata os valores
		if (tensaoMin >= tensaoMax) {
			tensaoMax = tensaoMin + 0.5;
		}
		txtBatMax.setValue(tensaoMax);
	}
}
