/*
 * Builds a Swing options panel with one button that starts TBI Trim Valve calibration, plus two
 * explanatory notes. The button is switched on and off by ECU connect and disconnect events and by
 * the current link state when the panel loads. A click stops monitoring, reads the module's map in
 * a background worker, over the remote IoT link when it is connected and otherwise over the ECU,
 * and compares it with the map held by MotorMapaGasFactory. If they differ, a warning is shown and
 * monitoring restarts. If they match, the calibration screen opens, and the map is then reread
 * into the factory maps before monitoring restarts.
 */
package br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.azul_claro;

import br.com.galnotix.ecofuelmanager.data.ModuloCan;
import br.com.galnotix.ecofuelmanager.data.MotorMapa;
import br.com.galnotix.ecofuelmanager.data.MotorMapaGasFactory;
import br.com.galnotix.ecofuelmanager.data.enuns.EcoFuelDispositivoEnum;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcu;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcuListener;
import br.com.galnotix.ecofuelmanager.ecu.TipoConexaoEcu;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuException;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.gui.calibracao.TelaCalibrarBorboleta;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.gui.principal.TelaCarregandoEcu;
import br.com.galnotix.ecofuelmanager.gui.principal.TelaPrincipal;
import br.com.galnotix.ecofuelmanager.gui.principal.opcaopanel.PanelOpcao;
import br.com.galnotix.ecofuelmanager.remoto.ComunicadorRemoto;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Insets;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class OpcaoCalibracao_Borboleta extends PanelOpcao {

	private JButton botaoCalibrarBorboleta;

	/**
	 * Holds the module map read during the last pre-calibration check; it is written on the worker
	 * thread and cleared by eventoFechar and eventoCarregar.
	 */
	private byte[] mapaBackup;

	private ComunicadorEcu comunicadorEcu;
	private ComunicadorRemoto comunicadorRemoto;

	public OpcaoCalibracao_Borboleta() {
		super("Calibrações", "TBI Trim Valve", ItemOpcaoCor.AZUL_CLARO);
	}

	@Override
	protected JPanel criarPanelConteudo() {
		// Both communicators are captured only here, so the listener and every later method rely
		// on this content having been built first.
		this.comunicadorEcu = ComunicadorEcu.getCurrentInstance();
		this.comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();

		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref"));
		builder.append(criarPanelDados());
		builder.append(criarPanelAvisoInfo());
		builder.append(criarPanelAvisoEmErro());
		builder.border(Borders.DIALOG);

		// The listener adds to the communicator's list each time this method runs and toggles the
		// button only on connection events.
		comunicadorEcu.getListeners().add(new ComunicadorEcuListener() {
			@Override
			public void dispositivoConectado(TipoConexaoEcu tipoConexaoEcu) {
				habilitarBotoes(true);
			}

			@Override
			public void dispositivoDesconectado(TipoConexaoEcu tipoConexaoEcu) {
				habilitarBotoes(false);
			}
		});

		return builder.getPanel();
	}

	private JPanel criarPanelDados() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("200dlu"));
		builder.appendSeparator();
		builder.append(criarBotaoCalibrarBorboleta());

		return builder.getPanel();
	}

	private JPanel criarPanelAvisoInfo() {
		ImageIcon img = new ImageIcon(getClass().getResource("/images/info.png"));
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("10dlu, pref, 4dlu, pref"));
		builder.nextColumn();
		builder.append(new JLabel(img));
		builder.appendTitle("<html>A calibração do TBI Trim Valve é necessária para que o módulo<br/>identifique e teste o TBI instalado.<br/><br/>É possível executar a calibração por duas maneiras:<br/>"
				+ " - MANUAL POR DESCONEXÃO: como o módulo ligado, desconecte o<br/>TBI Trim Valve, aguarde 5 segundos e volte a conectar.<br/>"
				+ " - MANUAL POR ORDEM: com o módulo ligado e TBI Trim Valve<br/>conectado, clique no botão acima (CALIBRAR TBI Trim Valve).<br/><br/>"
				+ "Em ambas as possibilidades o módulo executa todo o processo de calibração<br/>e indica pelo monitoramento se houve erro ou sucesso na calibração.</html>");
		return builder.getPanel();
	}

	private JPanel criarPanelAvisoEmErro() {
		ImageIcon img = new ImageIcon(getClass().getResource("/images/info.png"));
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("10dlu, pref, 4dlu, pref", "20dlu, pref"));
		builder.nextLine();
		builder.nextColumn();
		builder.append(new JLabel(img));
		builder.appendTitle("<html>Caso ocorram erros no funcionamento ou calibração do TBI Trim Valve,<br/>serão contabilizados:<br/>"
				+ " - Erro de corrente: quando a corrente elétrica do motor do TBI<br/>Trim Valve permanece acima de 3,5A por mais que 2 segundos.<br/>"
				+ " - Erro de objetivo: quanto a TBI Trim Valve não consegue atingir a<br/>posição objetivo, indicando dano mecânico.</html>");
		return builder.getPanel();
	}

	private JButton criarBotaoCalibrarBorboleta() {
		JButton botao = new JButton("<html><big>Calibrar <u>T</u>BI Trim Valve</big><br/>Calibra o TBI Trim Valve</html>");
		botao.setMnemonic('B');
		botao.setIcon(new ImageIcon(getClass().getResource("/images/calibrar_borboleta.png")));
		botao.setIconTextGap(10);
		botao.setHorizontalAlignment(SwingConstants.LEFT);
		botao.setMargin(new Insets(10, 10, 10, 30));
		// The button stays disabled until a connect event or eventoCarregar finds an active link.
		botao.setEnabled(false);
		// The calibration flow is posted to the event queue, so the click handler returns before
		// it starts.
		botao.addActionListener(e -> SwingUtilities.invokeLater(this::calibrarBorboleta));
		// The field is assigned here, so habilitarBotoes works only after criarPanelDados has run.
		return this.botaoCalibrarBorboleta = botao;
	}

	private void habilitarBotoes(boolean enable) {
		this.botaoCalibrarBorboleta.setEnabled(enable);
	}

	private void calibrarBorboleta() {
		// This task runs only when the maps match, and it posts its work back to the event thread.
		// After abrir returns, monitoring restarts directly if neither link is connected;
		// otherwise lerMapa rereads the map and restarts monitoring itself.
		Runnable atividade = () -> SwingUtilities.invokeLater(() -> {
			TelaCalibrarBorboleta tela = new TelaCalibrarBorboleta(TelaPrincipal.instance.getTela(), EcoFuelDispositivoEnum.BIOGAS);
			tela.abrir();

			if (!this.comunicadorEcu.isEcuConectada() && !this.comunicadorRemoto.isIotConectado()) {
				TelaPrincipal.instance.iniciarMonitoramento();
			} else {
				lerMapa();
			}
		});
		lerMapaExecutarBackup(atividade);
	}

	private void lerMapaExecutarBackup(Runnable atividade) {
		// The button is disabled first, so a second click cannot start a parallel read. Monitoring
		// is stopped only when the ECU link is up, before that link is used for the read.
		habilitarBotoes(false);
		if (this.comunicadorEcu.isEcuConectada()) {
			TelaPrincipal.instance.finalizarrMonitoramento();
		}

		TelaCarregandoEcu telaCarregandoEcu = new TelaCarregandoEcu(TelaPrincipal.instance.getTela(), true);
		telaCarregandoEcu.abrir();

		SwingWorker<Boolean, Void> worker = new SwingWorker<Boolean, Void>() {

			@Override
			protected Boolean doInBackground() throws Exception {
				// The IoT path uses the GAS CAN module id, while the ECU path uses the BIOGAS
				// device code.
				MotorMapa motorMapa = MotorMapaGasFactory.getInstance();
				// BACKUP!!!
				if (comunicadorRemoto.isIotConectado())
					mapaBackup = comunicadorRemoto.lerMapaEcoFuel(ModuloCan.GAS.getId());
				else
					mapaBackup = comunicadorEcu.lerMapaEcoFuel(EcoFuelDispositivoEnum.BIOGAS.getCodigo());

				byte[] mapaAtual = motorMapa.getMapa();

				// Arrays.equals is true only for equal length and equal bytes, or when both arrays
				// are null.
				return Arrays.equals(mapaBackup, mapaAtual);
			}

			@Override
			protected void done() {
				telaCarregandoEcu.fechar();
				try {
					// If doInBackground threw, get rethrows the failure wrapped in an exception
					// whose cause is unwrapped in the catch block below.
					boolean iguais = get().booleanValue();
					if (!iguais) {
						String msg = "Mapa aberto PC é DIFERENTE do mapa do módulo!\nLeia ou Envie o mapa para liberar a calibração!";
						JOptionPane.showMessageDialog(TelaPrincipal.instance.getTela(), msg, "Atenção!", JOptionPane.INFORMATION_MESSAGE);
						// The button is re-enabled only if one of the links is still connected
						// when the warning closes.
						habilitarBotoes(comunicadorEcu.isEcuConectada() || comunicadorRemoto.isIotConectado());
						TelaPrincipal.instance.iniciarMonitoramento();
					} else {
						if (atividade != null) {
							atividade.run();
						}
					}
				} catch (Exception execution) {
					// Every failure re-enables the button and restarts monitoring before it is
					// reported. EcuException goes to TrataErro.tratar, and anything else is logged
					// with gravarLog.
					habilitarBotoes(comunicadorEcu.isEcuConectada() || comunicadorRemoto.isIotConectado());
					TelaPrincipal.instance.iniciarMonitoramento();
					Exception ex = (Exception) execution.getCause();
					if (ex instanceof EcuException) {
						TrataErro.tratar(ex);
						ex.printStackTrace();
					} else {
						execution.printStackTrace();
						TrataErro.gravarLog(execution);
					}

				}
			}
		};

		worker.execute();
	}

	private void lerMapa() {

		// This method runs after the calibration screen closes; the button stays off until the
		// reread finishes.
		habilitarBotoes(false);

		TelaCarregandoEcu telaCarregandoEcu = new TelaCarregandoEcu(TelaPrincipal.instance.getTela(), true);
		// Opening the loading screen is deferred to the event queue, so the worker can be started
		// without waiting for it.
		SwingUtilities.invokeLater(telaCarregandoEcu::abrir);

		SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {

			@Override
			protected Void doInBackground() throws Exception {
				byte[] mapa;
				if (comunicadorRemoto.isIotConectado())
					mapa = comunicadorRemoto.lerMapaEcoFuel(EcoFuelDispositivoEnum.BIOGAS.getModuloCan().getId());
				else
					mapa = comunicadorEcu.lerMapaEcoFuel(EcoFuelDispositivoEnum.BIOGAS.getCodigo());

				// The same bytes go into both the working map and the base map, so both match the
				// module after calibration.
				MotorMapa motorMapa = MotorMapaGasFactory.getInstance();
				MotorMapa motorBasedMapa = MotorMapaGasFactory.getBasedMapa();
				motorBasedMapa.setMapa(mapa);
				motorMapa.setMapa(mapa);
				return null;
			}

			@Override
			protected void done() {
				// This call runs before get is checked, so it also runs when the read threw and
				// the maps were left unchanged.
				carregarDadosDoMapa();
				telaCarregandoEcu.fechar();

				habilitarBotoes(comunicadorEcu.isEcuConectada() || comunicadorRemoto.isIotConectado());
				try {
					get();
				} catch (Exception execution) {
					Exception ex = (Exception) execution.getCause();
					if (ex instanceof EcuException) {
						TrataErro.tratar(ex);
						ex.printStackTrace();
					} else {
						execution.printStackTrace();
						TrataErro.gravarLog(execution);
					}
				} finally {
					// Because this is in the finally block, monitoring restarts on success and on
					// failure alike.
					TelaPrincipal.instance.iniciarMonitoramento();
				}
			}

		};

		worker.execute();
	}

	@Override
	public void eventoFechar() {
		// Dropping the backup on close means the next calibration always reads a fresh copy.
		this.mapaBackup = null;
	}

	@Override
	public void eventoCarregar() {
		// The button is set from the current link state instead of waiting for the next connection
		// event.
		habilitarBotoes(comunicadorEcu.isEcuConectada() || comunicadorRemoto.isIotConectado());
		this.mapaBackup = null;
	}
}
