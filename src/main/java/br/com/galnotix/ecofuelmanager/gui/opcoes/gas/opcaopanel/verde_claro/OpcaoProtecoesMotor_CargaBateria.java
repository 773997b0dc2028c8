/*
 * Configures battery-charge protection. The page has a checkbox bound to
 * GAS_LIMITADORES_LIMITADOR_CARGA_BAT_LIG_DESLIG, a note on how the alternator check works, and a
 * warning that starts hidden. eventoCarregar reads the two GAS input assignments from the
 * MotorMapa instance that MotorMapaGasFactory returns. It shows the warning only when neither
 * input is set to battery charge. eventoCarregar writes to panelEntradaCargaBat, so
 * criarPanelConteudo must run first; otherwise that field is null.
 */
package br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.verde_claro;

import br.com.galnotix.ecofuelmanager.data.MapaEnum;
import br.com.galnotix.ecofuelmanager.data.MotorMapa;
import br.com.galnotix.ecofuelmanager.data.MotorMapaGasFactory;
import br.com.galnotix.ecofuelmanager.data.enuns.EntradasEnum;
import br.com.galnotix.ecofuelmanager.gui.control.CheckCampo;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.gui.principal.opcaopanel.PanelOpcao;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Painel de configuração da proteção de carga de bateria
 */
public class OpcaoProtecoesMotor_CargaBateria extends PanelOpcao {

	private CheckCampo chkBatLigDeslig;
	private JPanel panelEntradaCargaBat;

	private final String LAYOUT_POSITION = "right:260dlu, 4dlu, pref, 4dlu, 150dlu";

	public OpcaoProtecoesMotor_CargaBateria() {
		super("Proteções do motor",
				"Carga de bateria",
				ItemOpcaoCor.VERDE_CLARO);
	}

	@Override
	protected JPanel criarPanelConteudo() {
		//LAYOUT
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(
				LAYOUT_POSITION));
		builder.border(Borders.DIALOG);
		
		//COMPONENTES
		builder.append("", criarCheckBatLigDeslig(), 3);
		builder.append(criarPanelAvisoCargaBateria(), 5);
		builder.append(criarPanelAvisoEntradaCargaBat(), 5);
		return builder.getPanel();
	}

	private CheckCampo criarCheckBatLigDeslig() {
		CheckCampo chk = new CheckCampo("Ativar proteção")
				.setCampoMapa(MapaEnum.GAS_LIMITADORES_LIMITADOR_CARGA_BAT_LIG_DESLIG);
		chkBatLigDeslig = chk;
		return chk;
	}

	private JPanel criarPanelAvisoCargaBateria() {
		ImageIcon img = new ImageIcon(getClass().getResource(
				"/images/info.png"));
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(
				"135dlu, pref, 4dlu, pref"));
		builder.nextColumn();
		builder.append(new JLabel(img));
		builder.appendTitle("<html>A proteção contra correia de alternador arrebentada ou alternador com<br/>defeito inicia 10 segundos após a partida do motor e é esperado ler no mínimo<br/>2 Volts para declarar que o sistema de carga de bateria está OK. Caso com o<br/>motor em funcionamento a tensão fique abaixo de 2 Volts por 10 segundos<br/>então é executado o corte de ignição e forçado o desligamento do motor.</html>");
		return builder.getPanel();
	}

	private JPanel criarPanelAvisoEntradaCargaBat() {
		ImageIcon img = new ImageIcon(getClass().getResource("/images/aviso.png"));
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(
				"135dlu, pref, 4dlu, pref", "15dlu, pref"));
		builder.nextLine();
		builder.nextColumn();
		builder.append(new JLabel(img));
		builder.appendTitle("<html>É necessário configurar uma entrada com a função de \"Carga de bateria\" e<br/>conectá-la ao fio de excitação/feedback/carga do alternador para que seja<br/>feito a diagnose pelo módulo.</html>");
		JPanel panel = builder.getPanel();
		// The warning is hidden when built and becomes visible only through eventoCarregar, after
		// the input assignments have been checked.
		panel.setVisible(false);
		panelEntradaCargaBat = panel;
		return panel;
	}
	
	@Override
	public void eventoCarregar() {
		MotorMapa motorMapa = MotorMapaGasFactory.getInstance();
		// The values are cast to Integer and unboxed, so a null map entry throws
		// NullPointerException here. They are compared with EntradasEnum ordinals, so reordering
		// that enum would change which stored number means battery charge.
		int entrada1 = (Integer) motorMapa.get(MapaEnum.GAS_ENTRADA_1);
		int entrada2 = (Integer) motorMapa.get(MapaEnum.GAS_ENTRADA_2);
		// aviso visível apenas se nenhuma entrada estiver configurada como carga de bateria
		boolean visivel = entrada1!=EntradasEnum.E_CARGA_BATERIA.ordinal()&&entrada2!=EntradasEnum.E_CARGA_BATERIA.ordinal();
		panelEntradaCargaBat.setVisible(visivel);
	}
	
}
