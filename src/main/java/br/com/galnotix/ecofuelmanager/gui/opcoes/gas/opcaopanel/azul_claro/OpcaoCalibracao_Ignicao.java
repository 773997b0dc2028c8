/*
 * Provides a settings panel with one button that starts ignition-timing calibration for the gas
 * module. A click disables the button and reads the module's map in a background worker, over the
 * remote IoT link when connected and otherwise over the ECU link. The map is kept in mapaBackup
 * and compared with the map open on the PC, and the calibration dialog opens only when the two are
 * identical. After the dialog closes, the result is confirmed over IoT; on the ECU link the map is
 * read again on success, or the backup is written back on failure. Every path ends by restarting
 * TelaPrincipal monitoring and re-enabling the button according to the links still up.
 */
package br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.azul_claro;

import br.com.galnotix.ecofuelmanager.data.MapaEnum;
import br.com.galnotix.ecofuelmanager.data.ModuloCan;
import br.com.galnotix.ecofuelmanager.data.MotorMapa;
import br.com.galnotix.ecofuelmanager.data.MotorMapaGasFactory;
import br.com.galnotix.ecofuelmanager.data.enuns.EcoFuelDispositivoEnum;
import br.com.galnotix.ecofuelmanager.data.enuns.LeituraRotacaoEnum;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcu;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcuListener;
import br.com.galnotix.ecofuelmanager.ecu.TipoConexaoEcu;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuException;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.gui.calibracao.TelaCalibrarIgnicao;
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

@SuppressWarnings("serial")
public class OpcaoCalibracao_Ignicao extends PanelOpcao {

	/**
	 * Assigned by criarBotaoCalibrarIgnicao during criarPanelConteudo; habilitarBotoes
	 * dereferences it, so it must not run before the content panel is built.
	 */
	private JButton botaoCalibrarIgnicao;

	/**
	 * Module map read just before calibration; the compare step fills it, and enviarBackup and the
	 * failed IoT path restore it. It is cleared on load and close, so it only lives for one
	 * calibration.
	 */
	private byte[] mapaBackup;
	
	private ComunicadorEcu comunicadorEcu;
	private ComunicadorRemoto comunicadorRemoto;

	public OpcaoCalibracao_Ignicao() {
		super("Calibrações", "Avanço de Ignição", ItemOpcaoCor.AZUL_CLARO);
	}

	@Override
	protected JPanel criarPanelConteudo() {
		// Captured when the content is built; every other method uses these fields, including
		// eventoCarregar.
		this.comunicadorEcu = ComunicadorEcu.getCurrentInstance();
		this.comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();

		// @formatter:off
		DefaultFormBuilder builder = new DefaultFormBuilder(
				new FormLayout("pref"));
		builder.append(criarPanelDados());
		builder.append(criarPanelAvisoInfo());
		builder.append(criarPanelAvisoUso());
		builder.border(Borders.DIALOG);
		// @formatter:on

		this.comunicadorEcu.getListeners().add(new ComunicadorEcuListener() {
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
		// @formatter:off
		DefaultFormBuilder builder = new DefaultFormBuilder(
				new FormLayout("200dlu"));
		builder.appendSeparator();
		builder.append(criarBotaoCalibrarIgnicao());
		return builder.getPanel();
		// @formatter:on
	}

	private JPanel criarPanelAvisoInfo() {
		ImageIcon img = new ImageIcon(getClass().getResource(
				"/images/info.png"));
		// @formatter:off
		DefaultFormBuilder builder = new DefaultFormBuilder(
				new FormLayout("10dlu, pref, 4dlu, pref"));
		builder.nextColumn();
		builder.append(new JLabel(img));
		builder.appendTitle("<html>A calibração da ignição é necessária para que o módulo sincronize<br/>"
				+ "a leitura de rotação com o posicionamento mecânico do sensor de<br/>"
				+ "rotação em relação a roda fônica instalada.</html>");

		return builder.getPanel();
		// @formatter:on
	}

	private JPanel criarPanelAvisoUso() {
		ImageIcon img = new ImageIcon(getClass().getResource(
				"/images/info.png"));
		// @formatter:off
		DefaultFormBuilder builder = new DefaultFormBuilder(
				new FormLayout("10dlu, pref, 4dlu, pref", "10dlu, pref"));
		builder.nextLine();
		builder.nextColumn();
		builder.append(new JLabel(img));
		builder.appendTitle("<html>Para executar a calibração deixe o motor em marcha lenda e clique no<br/>"
				+ "botão acima CALIBRAR IGNIÇÃO. Desta forma o módulo vai aplicar um<br/>"
				+ "ponto de ignição fixo de 15º APMS. Com o auxilio de uma lampada de<br/>"
				+ "ponto de ignição verifique o ponto de ignição sendo aplicado no motor<br/>"
				+ "em relação ao cilindro #1. Se encontrar ponto de ignição diferente,<br/>"
				+ "ajuste o dente de sincronismo ou utilize o ajuste fino.</html>");

		return builder.getPanel();
		// @formatter:on
	}

	private JButton criarBotaoCalibrarIgnicao() {
		JButton botao = new JButton(
				"<html><big>Calibrar <u>I</u>gnição</big><br/>Sincronismo com a posição angular do motor</html>");
		botao.setMnemonic('I');
		botao.setIcon(new ImageIcon(getClass().getResource(
				"/images/calibrar_ignicao.png")));
		botao.setIconTextGap(10);
		botao.setHorizontalAlignment(SwingConstants.LEFT);
		botao.setMargin(new Insets(10, 10, 10, 30));
		// Starts disabled; habilitarBotoes is the only place that turns it on.
		botao.setEnabled(false);
		botao.addActionListener(e -> {
			// Calibration is queued as a later event-thread task instead of running inside the
			// click handler.
			SwingUtilities.invokeLater(this::calibrarIgnicao);
		});
		this.botaoCalibrarIgnicao = botao;
		return botao;
	}

	private void habilitarBotoes(boolean enable) {
		// The gas map's rotation-reading setting is cast to int and used as an ordinal into
		// LeituraRotacaoEnum.values(), so it must fall within the enum's range.
		LeituraRotacaoEnum leituraRotacao = LeituraRotacaoEnum
				.values()[(int) MotorMapaGasFactory.getInstance()
						.get(MapaEnum.GAS_CONFIG_LEITURA_ROTACAO)];
		// Enabled only when the caller passes true and the setting is not LEITURA_CREMALHEIRA; for
		// example, a live link with LEITURA_CREMALHEIRA still leaves the button disabled.
		this.botaoCalibrarIgnicao
				.setEnabled(enable
						&& leituraRotacao != LeituraRotacaoEnum.LEITURA_CREMALHEIRA);
	}

	private void calibrarIgnicao() {
		// Handed to lerMapaExecutarBackup, which runs it only when the module map matches the PC
		// map, and queued again on the event thread.
		Runnable atividade = () -> SwingUtilities.invokeLater(() -> {
			TelaCalibrarIgnicao tela = new TelaCalibrarIgnicao(
					TelaPrincipal.instance.getTela());

			// The dialog's return value drives both branches below as the success flag.
			boolean sucesso = tela.abrir();
			// IoT is checked first, so when both links are up the IoT confirmation path is taken.
			if (this.comunicadorRemoto.isIotConectado()) {
				this.confirmarOperacaoIot(sucesso,
						tela.getUltimoAjusteFino(),
						tela.getUltimoDenteSincronismo());
			} else if (this.comunicadorEcu.isEcuConectada()) {
				if (sucesso) {
					this.lerMapa();
				} else {					
					// A failed calibration on the ECU link writes the pre-calibration map back to
					// the module.
					this.enviarBackup();
				}
			} else {
				// With neither link up, nothing is read or sent; only monitoring is restarted.
				TelaPrincipal.instance.iniciarMonitoramento();
			}
		});

		lerMapaExecutarBackup(atividade);
	}

	private void lerMapaExecutarBackup(Runnable atividade) {
		habilitarBotoes(false);

		// Monitoring is stopped only when the ECU link is up; the done handler or the activity
		// restarts it.
		if (this.comunicadorEcu.isEcuConectada()) {
			TelaPrincipal.instance.finalizarrMonitoramento();
		}

		TelaCarregandoEcu telaCarregandoEcu = new TelaCarregandoEcu(
				TelaPrincipal.instance.getTela(), true);
		telaCarregandoEcu.abrir();

		SwingWorker<Boolean, Void> worker = new SwingWorker<Boolean, Void>() {
			@Override
			protected Boolean doInBackground() throws Exception {
				MotorMapa motorMapa = MotorMapaGasFactory.getInstance();

				// The IoT read is addressed by ModuloCan.GAS id, while the ECU read uses the
				// BIOGAS device code.
				if (comunicadorRemoto.isIotConectado()) {
					mapaBackup = comunicadorRemoto
							.lerMapaEcoFuel(ModuloCan.GAS.getId());
				} else {
					mapaBackup = comunicadorEcu
							.lerMapaEcoFuel(EcoFuelDispositivoEnum.BIOGAS
									.getCodigo());
				}
				
				byte[] mapaAtual = motorMapa.getMapa();
				// Arrays.equals compares length and every byte, so a map of a different size
				// counts as different.
				return Arrays.equals(mapaBackup, mapaAtual);
			}

			@Override
			protected void done() {
				telaCarregandoEcu.fechar();
				
				try {
					// get rethrows any background failure wrapped in an ExecutionException, which
					// the catch unwraps.
					boolean iguais = this.get();
					if (!iguais) {
						String msg = "Mapa aberto PC é DIFERENTE do mapa do módulo!\n"
								+ "Leia ou Envie o mapa para liberar a calibração!";
						JOptionPane.showMessageDialog(TelaPrincipal.instance
								.getTela(), msg, "Atenção!",
								JOptionPane.INFORMATION_MESSAGE);
						
						// After a mismatch, the button is re-enabled if either link remains, and
						// the dialog is never opened.
						habilitarBotoes(comunicadorEcu.isEcuConectada()
								|| comunicadorRemoto.isIotConectado());
						TelaPrincipal.instance.iniciarMonitoramento();
					} else {
						if (atividade != null) {
							atividade.run();
						}
					}
				} catch (Exception execution) {
					habilitarBotoes(comunicadorEcu.isEcuConectada()
							|| comunicadorRemoto.isIotConectado());
	
					TelaPrincipal.instance.iniciarMonitoramento();
					// The cause is cast to Exception. An EcuException is handed to
					// TrataErro.tratar; anything else is only logged.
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

	private void enviarBackup() {
		habilitarBotoes(false);
		TelaCarregandoEcu telaCarregandoEcu = new TelaCarregandoEcu(
				TelaPrincipal.instance.getTela(), false);
		telaCarregandoEcu.abrir();

		SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
			@Override
			protected Void doInBackground() throws Exception {
				MotorMapa motorMapa = MotorMapaGasFactory.getInstance();
				MotorMapa motorBasedMapa = MotorMapaGasFactory.getBasedMapa();
				// Both the base map and the working map take the backup before the send, so the PC
				// copy is reverted even if the send then fails.
				motorBasedMapa.setMapa(mapaBackup);
				motorMapa.setMapa(mapaBackup);

				comunicadorEcu
					.enviarMapaEcoFuel(mapaBackup,
							EcoFuelDispositivoEnum.BIOGAS.getCodigo());
				return null;
			}

			@Override
			protected void done() {
				// The panel is refreshed from the map whatever the send's outcome, before the
				// result is checked.
				carregarDadosDoMapa();
				telaCarregandoEcu.fechar();
				habilitarBotoes(comunicadorEcu.isEcuConectada()
						|| comunicadorRemoto.isIotConectado());

				try {
					this.get();
				} catch (Exception execution) {
					Exception ex = (Exception) execution.getCause();
					if (ex instanceof EcuException) {
						TrataErro.tratar(ex);
						ex.printStackTrace();
						// Returning inside the catch still runs the finally block, so monitoring
						// restarts on every outcome.
						return;
					}
					execution.printStackTrace();
					TrataErro.gravarLog(execution);
				} finally {
					TelaPrincipal.instance.iniciarMonitoramento();
				}
			}
		};
		worker.execute();
	}

	private void confirmarOperacaoIot(boolean sucesso, int ajusteFino, int denteSincronismo) {
		habilitarBotoes(false);
		
		TelaCarregandoEcu telaCarregandoEcu = new TelaCarregandoEcu(
				TelaPrincipal.instance.getTela(), false);
		telaCarregandoEcu.abrir();
		
		SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
			@Override
			protected Void doInBackground() throws Exception {
				MotorMapa motorMapa = MotorMapaGasFactory.getInstance();
				if (sucesso) {
					// On success the fine adjustment and sync tooth chosen in the dialog are sent
					// with 'E'. On failure the local map is reverted to the backup and 'D' is sent
					// with zero values.
					comunicadorRemoto.calibrarPontoIgnicao('E', ajusteFino, denteSincronismo);
				} else {
					motorMapa.setMapa(mapaBackup);
					comunicadorRemoto.calibrarPontoIgnicao('D', 0, 0);
				}
				return null;
			}

			@Override
			protected void done() {
				telaCarregandoEcu.fechar();
				habilitarBotoes(comunicadorEcu.isEcuConectada()
						|| comunicadorRemoto.isIotConectado());

				try {
					this.get();
					// Only a confirmed operation queues a fresh read of the module map; a failure
					// skips it.
					SwingUtilities.invokeLater(OpcaoCalibracao_Ignicao.this::lerMapa);
				} catch (Exception execution) {
					Exception ex = (Exception) execution.getCause();
					if (ex instanceof EcuException) {
						TrataErro.tratar(ex);
						ex.printStackTrace();
						return;
					}
					
					execution.printStackTrace();
					TrataErro.gravarLog(execution);
				} finally {
					TelaPrincipal.instance.iniciarMonitoramento();
				}
			}
		};
		
		worker.execute();
	}

	private void lerMapa() {
		habilitarBotoes(false);
		TelaCarregandoEcu telaCarregandoEcu = new TelaCarregandoEcu(
				TelaPrincipal.instance.getTela(), true);
		telaCarregandoEcu.abrir();

		SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
			@Override
			protected Void doInBackground() throws Exception {
				byte[] mapa;
				// The IoT read addresses the module through BIOGAS's CAN module id; the ECU read
				// uses its device code.
				if (comunicadorRemoto.isIotConectado()) {
					mapa = comunicadorRemoto.lerMapaEcoFuel(
							EcoFuelDispositivoEnum.BIOGAS.getModuloCan().getId());
				} else {
					mapa = comunicadorEcu.lerMapaEcoFuel(EcoFuelDispositivoEnum.BIOGAS.getCodigo());
				}

				MotorMapa motorMapa = MotorMapaGasFactory.getInstance();
				MotorMapa motorBasedMapa = MotorMapaGasFactory.getBasedMapa();
				// Base and working maps are both replaced, so the PC state matches the module
				// after calibration.
				motorBasedMapa.setMapa(mapa);
				motorMapa.setMapa(mapa);
				return null;
			}

			@Override
			protected void done() {
				carregarDadosDoMapa();
				telaCarregandoEcu.fechar();
				habilitarBotoes(comunicadorEcu.isEcuConectada()
						|| comunicadorRemoto.isIotConectado());

				try {
					this.get();
				} catch (Exception execution) {
					Exception ex = (Exception) execution.getCause();
					if (ex instanceof EcuException) {
						TrataErro.tratar(ex);
						ex.printStackTrace();
						return;
					}
					execution.printStackTrace();
					TrataErro.gravarLog(execution);
				} finally {
					TelaPrincipal.instance.iniciarMonitoramento();
				}
			}
		};
		worker.execute();
	}

	@Override
	public void eventoFechar() {
		// Drops the backup so a later calibration cannot restore a stale map.
		this.mapaBackup = null;
	}

	@Override
	public void eventoCarregar() {
		// Resyncs the button with the current links and settings each time the panel is shown.
		habilitarBotoes(comunicadorEcu.isEcuConectada()
				|| comunicadorRemoto.isIotConectado());
		this.mapaBackup = null;
	}

}
