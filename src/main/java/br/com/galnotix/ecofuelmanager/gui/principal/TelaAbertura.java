/*
 * Builds and runs the startup options window that sits over the main window: a header, a left
 * column of map and ECU actions, a recent-files list, a right column of backup, update and manual
 * actions, and a status bar. A listener on the ECU communicator enables or disables buttons as the
 * interface or bootloader connects and disconnects. A startup thread later refreshes the controls
 * and can open the interface update. An online version check runs in a SwingWorker and chains
 * dialogs for program, manual and firmware updates, while a local update package can be unzipped,
 * decrypted, version-checked, validated and copied into the firmware folder. Every way of closing
 * removes the listener and shows the main window again, and it ends the process unless
 * executouOperacao was set first.
 */
package br.com.galnotix.ecofuelmanager.gui.principal;

import br.com.galnotix.ecofuelmanager.config.ArquivoRecenteItem;
import br.com.galnotix.ecofuelmanager.config.GerenciadorConfiguracao;
import br.com.galnotix.ecofuelmanager.config.versao.VerificaVersao;
import br.com.galnotix.ecofuelmanager.config.versao.VersaoControl;
import br.com.galnotix.ecofuelmanager.config.versao.download.CriptoAES;
import br.com.galnotix.ecofuelmanager.config.versao.download.TelaVerificarVersaoManual;
import br.com.galnotix.ecofuelmanager.config.versao.download.TelaVersaoDownloadOld;
import br.com.galnotix.ecofuelmanager.config.versao.firmware.ValidaArquivosFirmware;
import br.com.galnotix.ecofuelmanager.config.versao.firmware.VersaoFirmware;
import br.com.galnotix.ecofuelmanager.data.ModeloECU;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcu;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcuListener;
import br.com.galnotix.ecofuelmanager.ecu.EcuIdentificacao;
import br.com.galnotix.ecofuelmanager.ecu.TipoConexaoEcu;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuArquivoCorrompidoException;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.gui.manuais.ManuaisEnum;
import br.com.galnotix.ecofuelmanager.gui.manuais.download.TelaManualDownload;
import br.com.galnotix.ecofuelmanager.gui.manuais.loader.ManuaisLoader;
import br.com.galnotix.ecofuelmanager.gui.principal.backup.TelaOpcaoBackupRestore;
import br.com.galnotix.ecofuelmanager.gui.principal.email.TelaEnvioErro;
import br.com.galnotix.ecofuelmanager.gui.principal.remoto.TelaConexaoGradeAccessListIot;
import br.com.galnotix.ecofuelmanager.remoto.ComunicadorRemoto;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Tela do menu principal de abertura do programa
 */
public class TelaAbertura {

	/**
	 * Static guard checked by atualizarMonitor and atualizarModulos before they queue an update
	 * dialog; it is raised while that dialog's constructor runs on the event thread.
	 */
	public static boolean telaAtualizacaoFirmwareAberta = false;
	/**
	 * Static, so it is shared by every instance: while it is true the constructor returns before
	 * building anything. fechar and windowClosed clear it.
	 */
	private static boolean executando;
	private JFrame tela;
	private JButton botaoBackup;
	private JButton botaoLerLogEcu;
	private JButton botaoLerGas;
	private JButton botaoLerSpeed;
	private JButton botaoMonitoramento;
	private JButton botaoAtualizarMonitor;
	private JButton botaoManuais;
	private JButton botaoAtualizarModulos;
	private ComunicadorEcuListener eventoEcu;
	private JButton botaoConexaoIot;
	private JLabel lblStatusConectado;
	private JLabel lblStatusDesatualizado;
	private JLabel lblStatusModoDtc;
	private JLabel lblStatusDadosEcu;
	private JButton botaoSelecionarArquivoRecente;
	private JButton botaoExcluirArquivoRecente;
	/**
	 * Set by the startup thread once its bootloader wait is over; until then a bootloader
	 * connection event neither enables the update buttons nor opens the interface update.
	 */
	private boolean emModoBootoaderVerificadoNoInicio = false;
	/**
	 * Volatile because it is written on the event thread and polled by the startup thread. Each
	 * outcome of verificarAtualizacao sets it; on one path the set happens in a task queued for
	 * later.
	 */
	private volatile boolean questionouUpdateFirmware = false;
	/**
	 * Holds the result of the last online check; its isAtualizar flags are read in done() and it
	 * is handed to the download windows.
	 */
	private VerificaVersao verificaVersao = new VerificaVersao();
	private JList<ArquivoRecenteItem> listArquivosRecentes;
	private DefaultListModel<ArquivoRecenteItem> modelList;
	/**
	 * Points to the most recent instance; it is assigned only after the frame is fully built.
	 */
	public static TelaAbertura instance;
	/**
	 * Read by abrir and by fecharELiberarEventos: if it is still false when the window closes, the
	 * whole program exits.
	 */
	private boolean executouOperacao;

	/**
	 * Abre a tela de abertura do programa com as opções ao usuário
	 */
	public TelaAbertura() {

		// A second construction while a window is open leaves tela null, so abrir on that object
		// returns false and shows nothing.
		if (executando)
			return;

		executando = true;

		// The panels are built first because the listener, the startup thread and criarBarraStatus
		// (through processarStatusEcu) all read the buttons and labels created here.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow", "pref, fill:pref:grow"));
		builder.append(criarPanelCabecalho());
		builder.append(criarPanelDados());
		builder.append(criarBarraStatus());

		tela = new JFrame();
		tela.add(builder.getPanel());
		tela.setTitle("Wogen EcoFuel Manager v" + VersaoControl.getVersion() + " - Opções Iniciais");
		tela.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		tela.setResizable(false);
		tela.pack();
		// TelaPrincipal.instance must already exist, both here and in every close path that shows
		// the main window again.
		tela.setLocationRelativeTo(TelaPrincipal.instance.getTela());
		tela.setIconImage(new ImageIcon(getClass().getResource("/images/icon.png")).getImage());
		instance = this;

		tela.addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosed(WindowEvent e) {
				executando = false;
				// Closing the window hands control back to the main window, which opened it.
				executouOperacao = true;
				fecharELiberarEventos();
				TelaPrincipal.instance.getTela().setVisible(true);
			}
		});

		// On an ECU connection, the controls follow the main screen's connection flag, and the
		// firmware question appears only after the initial version check has run. On a bootloader
		// connection, the update buttons are enabled and the interface update opens directly, but
		// only after the startup thread has finished its wait.
		eventoEcu = new ComunicadorEcuListener() {

			@Override
			public void dispositivoConectado(TipoConexaoEcu tipoConexaoEcu) {
				if (tipoConexaoEcu == TipoConexaoEcu.ECU) {
					if (TelaPrincipal.instance.isEcuConectada) {
						tratarControlesConexaoEcu(true);
					}
					if (VersaoControl.versaoVerificadaNoInicio) {
						liberarAtualizacaoFirwwareEcu(true);
					}
				} else if (tipoConexaoEcu == TipoConexaoEcu.BOOTLOADER) {
					if (emModoBootoaderVerificadoNoInicio) {
						botaoAtualizarMonitor.setEnabled(true);
						botaoAtualizarModulos.setEnabled(true);
						atualizarMonitor();
					}
				}
				// Both connection branches end by refreshing the status bar, including for
				// connection types that neither branch handles.
				processarStatusEcu();
			}

			@Override
			public void dispositivoDesconectado(TipoConexaoEcu tipoConexaoEcu) {
				if (tipoConexaoEcu == TipoConexaoEcu.ECU) {
					tratarControlesConexaoEcu(false);
				}
				// The modules button is disabled on any disconnection, whether ECU or bootloader,
				// while the map and log buttons react only to the ECU.
				botaoAtualizarModulos.setEnabled(false);
				processarStatusEcu();
			}
		};

		// The startup thread waits 1 s and then refreshes the controls on the event thread. If a
		// bootloader is connected at that moment, it polls every 500 ms until the version check
		// has released questionouUpdateFirmware, and then opens the interface update. In either
		// case it then marks the bootloader check as done.
		new Thread(() -> {

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			SwingUtilities.invokeLater(() -> {
				tratarControlesConexaoEcu(true);
				processarStatusEcu();
			});

			// This check runs on the background thread; the loop ends only when abrir's
			// verificarAtualizacao(true), or a later check, sets the volatile flag.
			if (ComunicadorEcu.getCurrentInstance().isBootloaderConectado()) {
				while (!questionouUpdateFirmware) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				SwingUtilities.invokeLater(this::atualizarMonitor);
			}
			emModoBootoaderVerificadoNoInicio = true;
			if (VersaoControl.versaoVerificadaNoInicio) {
				// Passing false refreshes the update buttons and their version labels without
				// asking the user about a firmware update.
				SwingUtilities.invokeLater(() -> liberarAtualizacaoFirwwareEcu(false));
			}
		}).start();

		// The listener is registered here and removed in fecharELiberarEventos, so it receives
		// events only while this window is open.
		ComunicadorEcu.getCurrentInstance().getListeners().add(eventoEcu);

		// By this point the list model has already been filled in criarListaArquivosRecentes, so
		// the Open and Remove buttons reflect whether any recent file exists.
		atualizaStatusBarraListaRecentes();
		tratarEscFechar();
		// With focus on the list, Enter opens the selected entry through the list's key listener.
		listArquivosRecentes.requestFocus();
	}

	private void tratarEscFechar() {
		// WHEN_IN_FOCUSED_WINDOW makes ESC work whichever child component currently has focus.
		tela.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Fechar");
		tela.getRootPane().getActionMap().put("Fechar", new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// ESC returns to the main window; only "Sair do programa" ends the program.
				executouOperacao = true;
				fechar();
			}
		});
	}

	/**
	 * The main screen's connection flag overrides the argument, so callers cannot enable these
	 * buttons while it reports no ECU. The thresholds are the ECU software versions VERSAO_MAPAS (58)
	 * and VERSAO_BACKUP (36).
	 */
	private void tratarControlesConexaoEcu(boolean conectado) {

		if (!TelaPrincipal.instance.isEcuConectada) {
			conectado = false;
		}

		// The version is read even when there is no connection; each && then short-circuits on
		// false, so its value does not matter in that case.
		int versaoSoftware = ComunicadorEcu.getCurrentInstance().getVersaoSoftwareEcu();

		botaoLerLogEcu.setEnabled(conectado);
		botaoLerGas.setEnabled(conectado && versaoSoftware >= VersaoControl.VERSAO_MAPAS);
		botaoLerSpeed.setEnabled(conectado && versaoSoftware >= VersaoControl.VERSAO_MAPAS);
		botaoMonitoramento.setEnabled(conectado);
		botaoBackup.setEnabled(conectado && versaoSoftware >= VersaoControl.VERSAO_BACKUP);
	}

	/**
	 * The local firmware definition for the LCD monitor model decides the labels and which update
	 * buttons are enabled. Only when exibirPergunta is true can this method ask whether to start
	 * the interface update.
	 */
	private void liberarAtualizacaoFirwwareEcu(boolean exibirPergunta) {

		try {

			ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();
			VersaoFirmware versaoDisponivel = VerificaVersao.getVersaoDefinicaoFirmwareLocalSistema(ModeloECU.ECOFUEL_MONITOR_LCD);

			// A version of zero disables only the interface button and returns; the modules button
			// keeps whatever state it already had.
			if (versaoDisponivel.getVersaoFirmware() == 0) {
				botaoAtualizarMonitor.setEnabled(false);
				return;
			}

			botaoAtualizarMonitor.setEnabled(true);
			botaoAtualizarModulos.setEnabled(true);

			// Versions are integers in hundredths: 205 / 100 gives 2.05, which is formatted with
			// two decimals. Replacing the comma keeps the dot in locales that use a comma as the
			// decimal separator.
			String versaoFirmwareDisponivel = String.format("%.02f", versaoDisponivel.getVersaoFirmware() / 100F).replace(',', '.');
			botaoAtualizarMonitor.setText(String.format("Atualizar Interface v%s", versaoFirmwareDisponivel));
			botaoAtualizarModulos.setText(String.format("Atualizar Módulos v%s", versaoFirmwareDisponivel));

			// In bootloader mode the buttons stay enabled with their new labels, and no comparison
			// is made with the ECU's version.
			if (comunicadorEcu.isBootloaderConectado()) {
				return;
			}

			int versaoFirmwareEcu = ComunicadorEcu.getCurrentInstance().getVersaoSoftwareEcu();
			// Example: with a local version of 150, an ECU at 160 disables only the interface
			// button, while an ECU at 140 enables both buttons and may show the question. The
			// question is shown only when exibirPergunta is true, the ECU is at least VERSAO_ECU
			// and the two versions differ. An ECU reporting 0xFF is never disabled by this check.
			if (versaoFirmwareEcu > versaoDisponivel.getVersaoFirmware() && versaoFirmwareEcu != 0xFF) {
				botaoAtualizarMonitor.setEnabled(false);
			} else {
				botaoAtualizarMonitor.setEnabled(true);
				botaoAtualizarModulos.setEnabled(true);
				if (exibirPergunta && versaoFirmwareEcu >= VersaoControl.VERSAO_ECU) {
					if (versaoFirmwareEcu != versaoDisponivel.getVersaoFirmware()) {
						int resp = JOptionPane.showConfirmDialog(tela, "Atualização do firmware disponível. Deseja atualizar?", "Atenção!",
								JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
						if (resp == JOptionPane.YES_OPTION) {
							atualizarMonitor();
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure, such as reading the definition file, is only printed; the buttons keep
			// the state they had reached.
			e.printStackTrace();
		}
	}

	private void verificarAtualizacao(boolean segundoPlano) {

		// After the first check of the session, a background call makes no network request; it
		// only releases the startup thread's wait.
		if (VersaoControl.versaoVerificadaNoInicio && segundoPlano) {
			questionouUpdateFirmware = true;
			return;
		}

		// The manuals prompt is offered only on the first check, and setting the static flag here
		// makes later background calls take the early return above.
		boolean executarVerificacaoManuais = !VersaoControl.versaoVerificadaNoInicio;
		VersaoControl.versaoVerificadaNoInicio = true;

		// The progress window is always created but is opened and closed only for a check the user
		// started with the button.
		final TelaVerificarVersaoManual telaProgresso = new TelaVerificarVersaoManual(tela);

		if (!segundoPlano) {
			SwingUtilities.invokeLater(telaProgresso::abrir);
		}

		// doInBackground returns the exception instead of throwing it, so done() can show the
		// no-internet message separately from get() failures.
		SwingWorker<Exception, Object> processoVerificarVersao = new SwingWorker<Exception, Object>() {

			@Override
			protected Exception doInBackground() throws Exception {

				try {
					verificaVersao.verificarVersao();
				} catch (Exception ex) {
					if (!segundoPlano) {
						// For a check the user started, the progress window stays up 3 more
						// seconds before it closes and the message appears.
						Thread.sleep(3000);
					}
					return ex;
				}

				return null;
			}

			@Override
			protected void done() {

				if (!segundoPlano) {
					telaProgresso.fechar();
				}

				Exception erro;
				try {
					// If get() throws, for example after an interruption, the startup wait is
					// released and nothing is shown.
					erro = get();
				} catch (Exception ex) {
					ex.printStackTrace();
					questionouUpdateFirmware = true;
					return;
				}
				if (erro != null) {
					questionouUpdateFirmware = true;
					erro.printStackTrace();
					TrataErro.gravarLog(erro);
					if (!segundoPlano) {
						JOptionPane.showMessageDialog(tela, "Verifique sua conexão com a internet!", "Sem internet!", JOptionPane.INFORMATION_MESSAGE);
					}
				} else if (isDone()) {
					try {
						// Prompts come in a fixed order: program or JVM update first (accepting
						// opens the download and stops), then manuals (first check only), then
						// firmware.
						if (verificaVersao.isAtualizarSistema() || verificaVersao.isAtualizarJvm()) {
							int resp = JOptionPane.showConfirmDialog(tela, "Existe uma atualização disponível do EcoFuel Manager. Deseja atualizar?",
									"Atualização!", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
							if (resp == JOptionPane.YES_OPTION) {
								SwingUtilities.invokeLater(() -> new TelaVersaoDownloadOld(tela, verificaVersao, false));
								// Returning here, like the error paths above, sets
								// questionouUpdateFirmware first, so the startup polling loop
								// can go on.
								questionouUpdateFirmware = true;
								return;
							}
						}

						// One manual that needs downloading is enough to ask once for all of them.
						if (executarVerificacaoManuais) {
							ManuaisLoader loader = ManuaisLoader.getInstance();
							boolean atualizarManuais = false;
							for (ManuaisEnum manual : ManuaisEnum.values()) {
								if (loader.precisaBaixarManual(manual)) {
									atualizarManuais = true;
									break;
								}
							}
							if (atualizarManuais) {
								int resp = JOptionPane.showConfirmDialog(tela, "Existe novas versões de manuais disponíveis. Deseja baixar?",
										"Atualização!", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
								if (resp == JOptionPane.YES_OPTION) {
									new TelaManualDownload(tela);
								}
							}
						}

						// Accepting the firmware update opens the download window and refreshes
						// the buttons in a queued task, which also releases the startup wait.
						// Declining refreshes the buttons with the question enabled, so
						// liberarAtualizacaoFirwwareEcu may ask again about the connected ECU.
						if (verificaVersao.isAtualizarFirmware1()) {
							int resp = JOptionPane.showConfirmDialog(tela, "Existe uma nova versão de firmware disponível. Deseja atualizar?",
									"Atualização!", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
							if (resp == JOptionPane.YES_OPTION) {
								SwingUtilities.invokeLater(() -> {
									new TelaVersaoDownloadOld(tela, verificaVersao, true);
									liberarAtualizacaoFirwwareEcu(true);
									questionouUpdateFirmware = true;
								});
								return;
							} else {
								liberarAtualizacaoFirwwareEcu(true);
								questionouUpdateFirmware = true;
							}
						} else {
							// The flag is released before any dialog. For a manual check, each
							// re-download offer calls marcarParaAtualizacaoManual, and accepting
							// the program one opens both a firmware and a program download window.
							questionouUpdateFirmware = true;
							if (!segundoPlano) {
								int resp = JOptionPane.showConfirmDialog(tela, "A versão de firmware já está na última versão. Deseja baixar a novamente?",
										"Atenção!", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
								if (resp == JOptionPane.YES_OPTION) {
									verificaVersao.marcarParaAtualizacaoManual();
									new TelaVersaoDownloadOld(tela, verificaVersao, true);
								}

								resp = JOptionPane.showConfirmDialog(tela,
										"O EcoFuel Manager já está na última versão. Deseja baixar a versão mesmo assim?\nObservação: Esse processo pode levar" +
												" alguns minutos dependendo da velocidade de sua internet.",
										"Atenção!", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
								if (resp == JOptionPane.YES_OPTION) {
									verificaVersao.marcarParaAtualizacaoManual();
									new TelaVersaoDownloadOld(tela, verificaVersao, true);
									new TelaVersaoDownloadOld(tela, verificaVersao, false);
								}
							}
						}
					} catch (Exception e) {
						// Failures while showing the prompts are logged, and the startup wait is
						// released so the polling thread can finish.
						questionouUpdateFirmware = true;
						e.printStackTrace();
						TrataErro.gravarLog(e);
					}
				}
			}
		};

		processoVerificarVersao.execute();
	}

	/**
	 * Abre a tela e exibe na interface até que o usuário escolha uma opção.<br>
	 *
	 * @return Retorna se executou alguma operação ou fechou o programa sem execução de alguma função
	 */
	public boolean abrir() {
		// tela is null when the constructor returned early because another window was open.
		if (tela == null)
			return false;
		tela.setVisible(true);
		tela.toFront();
		
		// The check either returns at once or hands the work to the worker, so the value returned
		// below is the flag as it stands right now.
		verificarAtualizacao(true);
		
		return executouOperacao;
	}

	private JPanel criarPanelCabecalho() {
		// The columns are a margin, the home icon, a gap, the title, a gap and the logo pushed to
		// the right by the growing column; nextColumn skips the leading margin.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("8dlu, pref, 8dlu, pref, 4dlu, right:pref:grow"));
		builder.nextColumn();
		builder.append(new JLabel(new ImageIcon(getClass().getResource("/images/home.png"))));
		builder.append(criarLabelCabecalho());
		builder.append(criarIconeBarra());

		JPanel panel = builder.getPanel();
		panel.setBackground(Color.WHITE);
		panel.setOpaque(true);
		panel.setBorder(new EtchedBorder());

		return panel;
	}

	private JLabel criarLabelCabecalho() {
		JLabel label = new JLabel("Opções Iniciais - Wogen EcoFuel Manager");
		Font f = label.getFont();
		label.setFont(new Font(f.getName(), Font.BOLD, 16));
		return label;
	}

	private JLabel criarIconeBarra() {
		Icon iconeBarra = new ImageIcon(getClass().getResource("/images/logo_barra.jpg"));
		JLabel label = new JLabel(iconeBarra);

		// Right-clicking the logo opens the error and diagnostics sender, whose owner is the main
		// window rather than this one.
		label.setComponentPopupMenu(criarMenuLogoBarra());

		return label;
	}

	private JPopupMenu criarMenuLogoBarra() {
		JPopupMenu menuPopup = new JPopupMenu();
		JMenuItem menuEnviarErro = new JMenuItem("Enviar logs de erro e diagnóstico");
		menuEnviarErro.addActionListener(e -> new TelaEnvioErro(TelaPrincipal.instance.getTela()));
		menuPopup.add(menuEnviarErro);
		return menuPopup;
	}

	private JPanel criarPanelDados() {
		// The five columns are the left buttons, a separator, the growing recent-files list, a
		// separator and the right buttons.
		FormLayout layout = new FormLayout(
				"pref, 4dlu, pref, 4dlu, " +
						"fill:pref:grow, 4dlu, pref, 4dlu, " + "pref",
				"fill:300dlu:grow");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);

		builder.append(criarPanelBotoesEsquerda());
		builder.append(new JSeparator(JSeparator.VERTICAL));
		builder.append(criarPanelArquivosRecentes());
		builder.append(new JSeparator(JSeparator.VERTICAL));
		builder.append(criarPanelBotoesDireita());

		// Grouping columns 1 and 9 gives the two button columns the same width.
		builder.getLayout().setColumnGroups(new int[][] { { 1, 9 } });
		builder.border(Borders.DLU4);

		return builder.getPanel();
	}

	private JPanel criarPanelBotoesEsquerda() {
		JButton botaoNovoMapa = criarBotaoOpcao("Novo mapa em branco", "/images/novo.png", 'N');
		JButton botaoAbrir = criarBotaoOpcao("Abrir arquivo", "/images/abrir.png", 'A');
		botaoLerLogEcu = criarBotaoOpcao("Ler log", "/images/ler_log_abertura.png", 'L');
		botaoLerGas = criarBotaoOpcao("Ler mapa ECU", "/images/ler_abertura.png", 'G');
		botaoLerSpeed = criarBotaoOpcao("Ler mapa Speed", "/images/ler_powergrip_abertura.png", 'S');
		botaoMonitoramento = criarBotaoOpcao("Monitoramento", "/images/gauges.png", 'R');

		// These start disabled; tratarControlesConexaoEcu enables them once the main screen
		// reports a connected ECU.
		botaoLerLogEcu.setEnabled(false);
		botaoLerGas.setEnabled(false);
		botaoLerSpeed.setEnabled(false);
		botaoMonitoramento.setEnabled(false);

		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow"));
		builder.append(botaoNovoMapa);
		builder.append(botaoAbrir);
		builder.append(botaoLerGas);
		builder.append(botaoLerSpeed);
		builder.append(botaoLerLogEcu);
		builder.append(botaoMonitoramento);

		// The glue row takes the spare height, which pushes the exit button to the bottom of the
		// column.
		builder.appendGlueRow();

		builder.append(new JLabel());
		builder.append(criarBotaoFechar());

		// The new-map and open-file buttons never depend on a connection, so they are never
		// disabled.
		botaoNovoMapa.addActionListener(e -> criarNovoMapa());

		botaoAbrir.addActionListener(e -> abrirArquivo());

		botaoLerGas.addActionListener(e -> lerGas());

		botaoLerSpeed.addActionListener(e -> lerSpeed());

		botaoLerLogEcu.addActionListener(e -> lerLogEcu());

		botaoMonitoramento.addActionListener(e -> abrirMonitoramento());

		return builder.getPanel();
	}

	private JPanel criarPanelBotoesDireita() {
		botaoBackup = criarBotaoOpcao("Backup & Restore", "/images/backup.png", 'K');
		// The v0.00 labels are replaced by liberarAtualizacaoFirwwareEcu once a local firmware
		// definition with a nonzero version is found.
		botaoAtualizarMonitor = criarBotaoOpcao("Atualizar Interface v0.00", "/images/atualizar_ecu.png", 'M');
		botaoAtualizarModulos = criarBotaoOpcao("Atualizar Módulos v0.00", "/images/atualizar_can.png", 'E');
		JButton botaoBuscarAtualizacaoInternet = criarBotaoOpcao("<html><center>Buscar atualização<br/>na Internet</center></html>", "/images/update_32.png", 'B');
		JButton botaoBuscarAtualizacaoArquivo = criarBotaoOpcao("<html><center>Abrir aquivo<br/>de atualização</center></html>", "/images/update_file_32.png",
				'q');
		JButton botaoManuais = criarBotaoOpcao("Manuais", "/images/manuais_abrir.png", 'U');

		// Backup also needs a minimum ECU software version, which tratarControlesConexaoEcu
		// checks.
		botaoBackup.setEnabled(false);
		botaoAtualizarMonitor.setEnabled(false);
		botaoAtualizarModulos.setEnabled(false);

		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow"));

		builder.append(botaoBackup);
		builder.append(botaoAtualizarMonitor);
		builder.append(botaoAtualizarModulos);
		builder.append(botaoBuscarAtualizacaoInternet);
		builder.append(botaoBuscarAtualizacaoArquivo);
		builder.append(botaoManuais);

		builder.appendGlueRow();

		builder.append(new JLabel());
		builder.append(criarIconLogoP());

		botaoBackup.addActionListener(e -> abrirTelaBackup());

		botaoAtualizarMonitor.addActionListener(e -> atualizarMonitor());

		botaoAtualizarModulos.addActionListener(e -> atualizarModulos());

		// invokeLater runs the check after the current click event has finished processing.
		botaoBuscarAtualizacaoInternet.addActionListener(e -> SwingUtilities.invokeLater(this::buscarAtualizacaoInternet));

		botaoBuscarAtualizacaoArquivo.addActionListener(e -> SwingUtilities.invokeLater(this::buscarAtualizacaoArquivo));

		botaoManuais.addActionListener(e -> abrirManuais());

		return builder.getPanel();
	}

	/**
	 * The mnemonic lets Alt plus the letter press the button; the icon goes above the centred
	 * text.
	 */
	private JButton criarBotaoOpcao(String titulo, String icone, char atalho) {
		JButton botao = new JButton(titulo);
		botao.setMnemonic(atalho);
		botao.setIcon(new ImageIcon(getClass().getResource(icone)));
		botao.setVerticalTextPosition(SwingConstants.BOTTOM);
		botao.setHorizontalTextPosition(SwingConstants.CENTER);
		return botao;
	}

	private JLabel criarIconLogoP() {
		return new JLabel(new ImageIcon(getClass().getResource("/images/logo_p_small.png")));
	}

	private JButton criarBotaoFechar() {
		JButton botao = new JButton("Sair do programa");
		botao.setIcon(new ImageIcon(getClass().getResource("/images/fechar.png")));
		botao.setVerticalTextPosition(SwingConstants.BOTTOM);
		botao.setHorizontalTextPosition(SwingConstants.CENTER);
		// Unlike ESC or the window's close button, this route leaves executouOperacao unchanged,
		// so the program exits unless an action has already set it.
		botao.addActionListener(e -> fechar());
		return botao;
	}

	private JPanel criarPanelArquivosRecentes() {
		// The 350dlu minimum fixes the list's width, and the second row grows with the panel.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:350dlu:grow", "pref, 4dlu, fill:pref:grow"));
		builder.append(criarBarraTarefasArquivosRecentes());

		builder.nextRow();

		// The vertical scroll bar is always shown, so the layout keeps the same width whether the
		// list is short or long.
		builder.append(new JScrollPane(criarListaArquivosRecentes(), ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED));
		return builder.getPanel();
	}

	private JPanel criarBarraTarefasArquivosRecentes() {
		FormLayout layout = new FormLayout("pref, 4dlu, fill:pref:grow, 4dlu, pref, 4dlu, pref, 4dlu, pref");

		DefaultFormBuilder builder = new DefaultFormBuilder(layout);

		builder.appendTitle("Arquivos recentes");

		builder.nextColumn(2);
		builder.append(criarBotaoExplorarPasta());
		builder.append(criarBotaoSelecionarArquivoRecente());
		builder.append(criarBotaoExcluirArquivoRecente());

		// Columns 7 and 9 hold the Open and Remove buttons, which get the same width.
		builder.getLayout().setColumnGroups(new int[][] { { 7, 9 } });

		return builder.getPanel();
	}

	private JButton criarBotaoExplorarPasta() {
		JButton botao = new JButton();

		botao.setText("Abrir pasta EcoFuel Manager");
		botao.setToolTipText("Abre a pasta padrão onde os arquivos são salvos");

		botao.setIcon(new ImageIcon(getClass().getResource("/images/explorar.png")));
		// Toolbar buttons are not focusable, so focus stays on the list and Enter keeps opening
		// the selected item.
		botao.setFocusable(false);

		botao.addActionListener(e -> SwingUtilities.invokeLater(this::explorarPastaHome));

		return botao;
	}

	private JButton criarBotaoSelecionarArquivoRecente() {
		botaoSelecionarArquivoRecente = new JButton();

		Icon icone = new ImageIcon(getClass().getResource("/images/botao/confirmar.png"));

		botaoSelecionarArquivoRecente.setIcon(icone);
		botaoSelecionarArquivoRecente.setToolTipText("Abre o arquivo recente selecionado na lista");
		botaoSelecionarArquivoRecente.setFocusable(false);
		botaoSelecionarArquivoRecente.setText("Abrir");

		botaoSelecionarArquivoRecente.addActionListener(e -> selecionarItem());

		return botaoSelecionarArquivoRecente;
	}

	private JButton criarBotaoExcluirArquivoRecente() {
		botaoExcluirArquivoRecente = new JButton();

		Icon icone = new ImageIcon(getClass().getResource("/images/botao/remover.png"));

		botaoExcluirArquivoRecente.setIcon(icone);
		botaoExcluirArquivoRecente.setToolTipText("Remove da lista de arquivos recentes");
		botaoExcluirArquivoRecente.setFocusable(false);
		botaoExcluirArquivoRecente.setText("Remover");

		botaoExcluirArquivoRecente.addActionListener(e -> SwingUtilities.invokeLater(this::removerItemLista));

		return botaoExcluirArquivoRecente;
	}

	private JList<ArquivoRecenteItem> criarListaArquivosRecentes() {

		modelList = new DefaultListModel<>();

		carregarItensLista();

		listArquivosRecentes = new JList<>(modelList);
		listArquivosRecentes.setCellRenderer(new ArquivosRecentesListCellRenderer());
		// This selects the top row, which is the newest entry; on an empty model JList ignores the
		// index.
		listArquivosRecentes.setSelectedIndex(0);
		listArquivosRecentes.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				// A double-click and Enter both go through selecionarItem, the same path as the
				// Open button.
				if (e.getClickCount() == 2) {
					selecionarItem();
				}
			}
		});

		listArquivosRecentes.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					selecionarItem();
				}
			}
		});

		return listArquivosRecentes;
	}

	private void carregarItensLista() {

		// The model is cleared so that a reload after a failed open does not duplicate entries.
		modelList.clear();

		List<ArquivoRecenteItem> lista = new ArrayList<>();
		try {
			lista = GerenciadorConfiguracao.getCurrentInstance().getLista(true);
		} catch (IOException | ClassNotFoundException e) {
			TrataErro.gravarLog(e);
		}

		int qtdItens = lista.size();

		// The stored list is walked backwards so that its last element appears first; for example,
		// stored [a, b, c] is shown as c, b, a.
		for (int i = qtdItens - 1; i >= 0; i--) {
			modelList.addElement(lista.get(i));
		}
	}

	private void atualizaStatusBarraListaRecentes() {
		// Called at construction and after a removal, so Open and Remove are disabled whenever the
		// list is empty.
		boolean habilitar = modelList.getSize() > 0;
		botaoSelecionarArquivoRecente.setEnabled(habilitar);
		botaoExcluirArquivoRecente.setEnabled(habilitar);
	}

	private void criarNovoMapa() {
		// The main window reports whether a map was created; on false this window stays open for
		// another choice.
		if (TelaPrincipal.instance.gerarNovoMapa()) {
			executouOperacao = true;
			fechar();
		}
	}

	private void abrirArquivo() {
		if (TelaPrincipal.instance.abrirArquivo()) {
			executouOperacao = true;
			fechar();
		}
	}

	private void lerLogEcu() {
		// Here the window closes before the main window starts reading the log, whereas lerGas,
		// lerSpeed and abrirMonitoramento make their call first and close afterwards.
		executouOperacao = true;
		fechar();
		TelaPrincipal.instance.lerLogEcu();
	}

	private void lerGas() {
		// The flag must be set before fechar runs, otherwise fecharELiberarEventos ends the
		// program.
		executouOperacao = true;
		TelaPrincipal.instance.lerGas();
		fechar();
	}

	private void lerSpeed() {
		executouOperacao = true;
		TelaPrincipal.instance.lerSpeed();
		fechar();
	}

	private void abrirMonitoramento() {
		executouOperacao = true;
		TelaPrincipal.instance.abrirMonitoramento();
		fechar();
	}

	private void selecionarItem() {
		// If the entry cannot be opened, the list is reloaded from the configuration and the top
		// row is selected again; on success the window closes.
		if (!TelaPrincipal.instance.abrirMapaArquivoRecente(listArquivosRecentes.getSelectedValue())) {
			carregarItensLista();
			listArquivosRecentes.setSelectedIndex(0);
		} else {
			executouOperacao = true;
			fechar();
		}
	}

	private void abrirTelaBackup() {
		// The backup window is owned by this frame and does not close it, so the user comes back
		// to these options.
		SwingUtilities.invokeLater(() -> new TelaOpcaoBackupRestore(tela));
	}

	private void abrirManuais() {
		SwingUtilities.invokeLater(() -> {
			executouOperacao = true;
			// Manuals open as a tab of the main window, so this window closes afterwards with the
			// flag set.
			TelaPrincipal.instance.setarTabModulo(ModuloEnum.MANUAIS);
			fechar();
		});
	}

	private void atualizarMonitor() {

		try {

			// A dialog already open makes the button press or bootloader event do nothing.
			if (telaAtualizacaoFirmwareAberta)
				return;

			// The definition is read on the calling thread, so a damaged file is reported here,
			// before any dialog is queued.
			final VersaoFirmware versaoDisponivel = VerificaVersao.getVersaoDefinicaoFirmwareLocalSistema(ModeloECU.ECOFUEL_MONITOR_LCD);

			SwingUtilities.invokeLater(() -> {
				try {
					telaAtualizacaoFirmwareAberta = true;
					// The flag is raised for the length of the dialog's constructor and lowered in
					// finally even if the constructor throws.
					new TelaUpdateInterface(tela, versaoDisponivel);
				} finally {
					telaAtualizacaoFirmwareAberta = false;
				}
			});
		} catch (Exception ex) {
			// Any failure reading the definition is logged and reported as a damaged definition
			// file, with advice to fetch the updates again.
			TrataErro.gravarLog(ex);
			JOptionPane.showMessageDialog(tela,
					"Arquivo de definições de atualização de firmware corrompido. Busque as atualizações novamente...",
					"Atenção!", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	private void atualizarModulos() {

		try {

			if (telaAtualizacaoFirmwareAberta)
				return;

			// The modules update reads the same LCD monitor definition as the interface update.
			final VersaoFirmware versaoDisponivel = VerificaVersao.getVersaoDefinicaoFirmwareLocalSistema(ModeloECU.ECOFUEL_MONITOR_LCD);

			SwingUtilities.invokeLater(() -> {
				try {
					telaAtualizacaoFirmwareAberta = true;
					new TelaUpdateModulosOld(tela, versaoDisponivel);
				} finally {
					telaAtualizacaoFirmwareAberta = false;
				}
			});
		} catch (Exception ex) {
			TrataErro.gravarLog(ex);
			JOptionPane.showMessageDialog(tela,
					"Arquivo de definições de atualização de firmware corrompido. Busque as atualizações novamente...",
					"Atenção!", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	private void buscarAtualizacaoInternet() {
		verificarAtualizacao(false);
	}

	private void buscarAtualizacaoArquivo() {
		try {
			// The chooser opens in the folder of the last update file opened.
			JFileChooser chooser = new JFileChooser(GerenciadorConfiguracao.getCurrentInstance().getUltimoLocalAtualizacaoAberto());
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.setMultiSelectionEnabled(false);

			chooser.setFileFilter(new FileNameExtensionFilter("Pacote de Atualização (*.pandooupdate)", "pandooupdate"));

			if (chooser.showOpenDialog(tela) == JFileChooser.APPROVE_OPTION) {
				File arqSelecionado = chooser.getSelectedFile();
				// The name is checked again because the user can type a name or switch the filter.
				// The folder is saved whenever carregarAtualizacaoArquivo returns normally,
				// including after it reports an older version or a damaged file.
				if (arqSelecionado.getName().toLowerCase().endsWith("pandooupdate")) {
					carregarAtualizacaoArquivo(arqSelecionado);
					GerenciadorConfiguracao.getCurrentInstance().setUltimoLocalAtualizacaoAberto(arqSelecionado.getParentFile().getAbsolutePath());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Failures not handled inside carregarAtualizacaoArquivo, such as I/O errors, come
			// here and go to TrataErro.tratar.
			TrataErro.tratar(tela, e);
		}
	}

	/**
	 * The package is extracted into an extract folder, its firmware definition file is decrypted
	 * and compared with the installed version, and the required binaries are validated. Only then
	 * are the files copied into the firmware folder.
	 */
	private void carregarAtualizacaoArquivo(File arquivo) throws Exception {

		try {

			File dirExtracao = new File(GerenciadorConfiguracao.getCurrentInstance().getLocalFirmware(), "extract");

			// Only the files directly inside the folder are deleted, so earlier extractions do not
			// mix with this one; listFiles returns null if the folder cannot be read.
			if (dirExtracao.exists()) {
				File[] files = dirExtracao.listFiles();
				if (files != null) {
					for (File file : files) {
						file.delete();
					}
				}
			} else {
				dirExtracao.mkdirs();
			}

			try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(arquivo))) {

				ZipEntry zipEntry;
				while ((zipEntry = zipInputStream.getNextEntry()) != null) {
					// Each entry is written straight under the extraction folder under its entry
					// name.
					File arquivoDestino = new File(dirExtracao, zipEntry.getName());
					// Ignora entradas que apontariam para fora da pasta de extração
					if (!arquivoDestino.getCanonicalPath().startsWith(dirExtracao.getCanonicalPath() + File.separator)) {
						continue;
					}
					try (OutputStream outputStream = new FileOutputStream(arquivoDestino)) {
						byte[] buffer = new byte[2048];
						int bytesReads;
						// Each entry's bytes are copied in 2 KB blocks until the stream reports no
						// more data for that entry.
						while ((bytesReads = zipInputStream.read(buffer)) > 0)
							outputStream.write(buffer, 0, bytesReads);
					}
				}
			}

			// The model is chosen by which definition file the package contains: the LCD monitor
			// name is looked for first, otherwise the development TFT name is used.
			File arqTxt = new File(dirExtracao, "galnotix_firmware_ecofuel1.txt");
			ModeloECU modeloECU = ModeloECU.ECOFUEL_MONITOR_LCD;

			if (!arqTxt.exists() && !arqTxt.exists()) {
				arqTxt = new File(dirExtracao, "galnotix_firmware_ecodev.txt");
				modeloECU = ModeloECU.ECOFUEL_DESENVOLVIMENTO_TFT;
			}

			// If neither file exists, linha stays null and is passed as it is to VersaoFirmware.
			String linha = null;
			if (arqTxt.exists()) {
				try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
					byte[] buffer = new byte[2048];
					int bytesRead;
					try (BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(arqTxt))) {
						while ((bytesRead = inputStream.read(buffer)) != -1) {
							outputStream.write(buffer, 0, bytesRead);
						}
					}
					// The whole file is read into memory, decrypted with CriptoAES, turned into
					// text and trimmed before parsing.
					byte[] b_conteudo = outputStream.toByteArray();

					CriptoAES criptoAES = new CriptoAES();
					byte[] b_conteudo_descriptado = criptoAES.decode(b_conteudo);
					linha = criptoAES.bytesToString(b_conteudo_descriptado).trim();
				}
			}

			VersaoFirmware versaoFirmware = new VersaoFirmware(linha, modeloECU);
			int versao = versaoFirmware.getVersaoFirmware();
			// Both versions are integers in hundredths. For example, a file at 120 against 125
			// installed shows v1.20 and v1.25 and copies nothing; an equal version is accepted, so
			// a package can be reinstalled.
			final int versaoNoSistema = VerificaVersao.getVersaoDefinicaoFirmwareLocalSistema(modeloECU).getVersaoFirmware();
			String versaoStr = String.format("%.02f", versao / 100D).replace(',', '.');
			String versaoSistemaStr = String.format("%.02f", versaoNoSistema / 100D).replace(',', '.');

			if (versao < versaoNoSistema) {
				JOptionPane.showMessageDialog(tela,
						String.format("Versão do firmware do arquivo (v%s) menor do que o existente no sistema (v%s)", versaoStr, versaoSistemaStr), "Atenção",
						JOptionPane.INFORMATION_MESSAGE);
				return;
			}

			File fileBinMonitor = null;
			File fileBinImg = null;
			File fileBinOled = null;
			File fileBinTft = null;
			File fileBinImgTft = null;
			// Expected file names embed the version zero-padded to three digits, so version 95
			// gives 095.
			File fileNovidadesVersao = new File(dirExtracao, String.format("galnotix_ecofuel_%03d.pdf", versao));

			// The monitor-type models share a single binary, while the development TFT model needs
			// two binaries and an image.
			switch (modeloECU) {
			case ECOFUEL_MONITOR_OLED:
			case ECOFUEL_MONITOR_LCD:
			case ECOFUEL_USB_CAN:
				fileBinMonitor = new File(dirExtracao, String.format("galnotix_firm_eco1_monitor_%03d.bin", versao));
				break;
			case ECOFUEL_DESENVOLVIMENTO_TFT:
				String nome = "galnotix_firm_ecodev_%s_%03d.bin";
				fileBinOled = new File(dirExtracao, String.format(nome, "oled", versao));
				fileBinTft = new File(dirExtracao, String.format(nome, "tft", versao));
				fileBinImgTft = new File(dirExtracao, String.format("galnotix_image_ecodev_tft_%03d.bin", versao));
				break;
			}

			// fileBinOled is set only for the development model, so its null value selects the
			// single-binary validation.
			if (fileBinOled == null) {
				new ValidaArquivosFirmware(versaoFirmware).validarArquivosVersao(fileBinMonitor, fileBinImg);
			} else {
				new ValidaArquivosFirmware(versaoFirmware).validarArquivosVersao(fileBinOled, fileBinTft, fileBinImgTft);
			}

			// Copying starts only after validarArquivosVersao has returned without throwing.
			File dirFirmware = GerenciadorConfiguracao.getCurrentInstance().getLocalFirmware();

			switch (modeloECU) {
			case ECOFUEL_MONITOR_OLED:
			case ECOFUEL_MONITOR_LCD:
			case ECOFUEL_USB_CAN:
				copiarArquvio(new File(dirExtracao, "galnotix_firmware_ecofuel1.txt"), dirFirmware);
				copiarArquvio(fileBinMonitor, dirFirmware);
				break;
			case ECOFUEL_DESENVOLVIMENTO_TFT:
				copiarArquvio(new File(dirExtracao, "galnotix_firmware_ecodev.txt"), dirFirmware);
				copiarArquvio(fileBinOled, dirFirmware);
				copiarArquvio(fileBinTft, dirFirmware);
				copiarArquvio(fileBinImgTft, dirFirmware);
				break;
			}

			// The release-notes PDF is optional; it is copied only when the package contains it.
			if (fileNovidadesVersao.exists()) {
				copiarArquvio(fileNovidadesVersao, dirFirmware);
			}

			JOptionPane.showMessageDialog(tela, String.format("Definições de atualização de Firmware (v%s) baixadas com sucesso!", versaoStr), "Sucesso!",
					JOptionPane.INFORMATION_MESSAGE);

		} catch (EcuArquivoCorrompidoException e) {
			// Only the corrupted-file exception is handled here; others propagate to
			// buscarAtualizacaoArquivo.
			e.printStackTrace();
			TrataErro.gravarLog(e);
			JOptionPane.showMessageDialog(tela, "O arquivo é inválido ou está corrompido.", "Atenção", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	private void copiarArquvio(File arquivoSource, File dirDestino) throws IOException {
		Path fileSource = FileSystems.getDefault().getPath(arquivoSource.getAbsolutePath());
		Path fileDestino = FileSystems.getDefault().getPath(new File(dirDestino, arquivoSource.getName()).getAbsolutePath());
		// An existing target is deleted first because Files.copy without REPLACE_EXISTING throws
		// FileAlreadyExistsException.
		if (Files.exists(fileDestino)) {
			Files.delete(fileDestino);
		}
		Files.copy(fileSource, fileDestino);
	}

	/**
	 * Disposing the frame fires windowClosed only later, so this path clears the flag and releases
	 * the listener itself. Closing with the window button disposes the frame and goes through
	 * windowClosed instead.
	 */
	private void fechar() {
		tela.dispose();
		executando = false;
		fecharELiberarEventos();
		// When executouOperacao is false, fecharELiberarEventos exits the process before this line
		// runs.
		TelaPrincipal.instance.getTela().setVisible(true);
	}

	private void removerItemLista() {

		try {

			// The count only chooses between the singular and plural wording of the question.
			int qtdSelecionados = listArquivosRecentes.getSelectedIndices().length;

			String mensagem;

			if (qtdSelecionados > 1) {
				mensagem = "Deseja remover os itens selecionados da lista de arquivos recentes?\nObs: Os arquivos não " + "serão removidos do computador.";
			} else {
				mensagem = "Deseja remover o item selecionado da lista de arquivos recentes?\nObs: O arquivo não" + " será removido do computador.";
			}

			int opcao = JOptionPane.showConfirmDialog(tela, mensagem, "Atenção!", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (opcao != JOptionPane.YES_OPTION) {
				return;
			}

			// The lowest selected index is kept so that a nearby row can be selected after
			// removal.
			int pos = listArquivosRecentes.getSelectedIndex();

			List<ArquivoRecenteItem> selectedValues = listArquivosRecentes.getSelectedValuesList();
			// Each selected entry is removed from the saved configuration and from the list; the
			// files on disk are not touched.
			for (ArquivoRecenteItem item : selectedValues) {
				GerenciadorConfiguracao.getCurrentInstance().removerArquivoRecente(item);
				modelList.removeElement(item);
			}

			if (modelList.getSize() > 0) {
				// The selection moves to the row above the first removed one, clamped at 0; for
				// example, removing rows 3 and 4 of six selects row 2.
				--pos;
				if (pos < 0)
					pos = 0;
				listArquivosRecentes.setSelectedIndex(pos);
			}

			atualizaStatusBarraListaRecentes();
		} catch (IOException | ClassNotFoundException e1) {
			TrataErro.tratar(e1);
		}
	}

	private void explorarPastaHome() {

		try {

			GerenciadorConfiguracao config = GerenciadorConfiguracao.getCurrentInstance();
			File dirWork = config.getLocalWork();

			// The work folder opens in the system file manager, and any failure is only logged.
			Desktop.getDesktop().open(dirWork);

		} catch (Exception e) {
			e.printStackTrace();
			TrataErro.gravarLog(e);
		}
	}

	private void fecharELiberarEventos() {
		// The listener is removed first so that later ECU events no longer update this window's
		// controls.
		ComunicadorEcu.getCurrentInstance().getListeners().remove(eventoEcu);
		if (!executouOperacao) {
			// Desconecta o remoto em outra thread e encerra o programa
			new Thread(() -> TelaPrincipal.instance.desconectarRemoto()).start();
			System.exit(0);
		}

	}

	/**
	 * Atualiza os status da ECU na barra de status do programa
	 */
	public void processarStatusEcu() {
		// Called at build time, from the ECU listener and from the startup thread. A remote IoT
		// connection counts as connected even when there is no local interface.
		ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();
		ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();

		// With nothing connected, the remote-connection button is shown so the user can connect
		// remotely.
		if (!comunicadorEcu.isEcuConectada() && !comunicadorRemoto.isIotConectado()) {
			lblStatusConectado.setBackground(new Color(0xB2, 0x22, 0x22));
			lblStatusConectado.setText(" INTERFACE DESCONECTADA ");
			lblStatusDadosEcu.setText("");
			lblStatusDesatualizado.setVisible(false);
			lblStatusModoDtc.setVisible(false);
			botaoConexaoIot.setVisible(true);
		} else {
			lblStatusConectado.setBackground(new Color(0, 0x64, 0));

			// When both are connected, the IoT text takes precedence over the local interface
			// text.
			if (comunicadorRemoto.isIotConectado()) {
				lblStatusConectado.setText(" IOT CONECTADO ");
			} else {
				lblStatusConectado.setText(" INTERFACE CONECTADA ");
			}

			lblStatusDesatualizado.setVisible(TelaPrincipal.instance.isFirmwareDesatualizado());
			lblStatusModoDtc.setVisible(comunicadorEcu.isModoDtc());
			// With only a local interface connected, the remote button is hidden.
			botaoConexaoIot.setVisible(comunicadorRemoto.isIotConectado());

			// If there is no identification yet, the label keeps its previous text.
			if (comunicadorEcu.getUltimaIdentificacao() != null) {
				EcuIdentificacao dadosEcu = comunicadorEcu.getUltimaIdentificacao();
				lblStatusDadosEcu.setText(
						String.format("Modelo Interface: %s - Serial: %s - Sofware: v%s - Rev.: %s", dadosEcu.getModelo().getNome(), dadosEcu.getSerial(),
								dadosEcu.getVersaoSoftware(), dadosEcu.getRevisaoProcessador()));
			}
		}
	}

	private JToolBar criarBarraStatus() {
		JToolBar barra = new JToolBar();
		barra.setFloatable(false);

		// The remote button and the status labels must exist before processarStatusEcu is called
		// below.
		barra.add(criarBotaoConectarIot());
		barra.add(criarLabelStatusConectado());
		barra.add(criarLabelStatusModoDtc());
		barra.add(criarLabelStatusDesatualizado());
		barra.addSeparator();
		barra.add(criarLabelStatusDadosEcu());

		processarStatusEcu();

		return barra;
	}

	private JButton criarBotaoConectarIot() {

		JButton botao = new JButton("Wogen Remote");
		botao.setFocusable(false);
		botao.setIcon(new ImageIcon(getClass().getResource("/images/sem_entrada.png")));
		// A zero minimum size and thin margins keep the button compact in the toolbar.
		botao.setMinimumSize(new Dimension(0, 0));
		botao.setMargin(new Insets(0, 10, 0, 10));
		botao.setFont(botao.getFont().deriveFont(Font.BOLD));
		botao.addActionListener(e -> {
			// The remote connection list opens owned by this frame, which stays open behind it.
			SwingUtilities.invokeLater(() -> new TelaConexaoGradeAccessListIot(getTela()));
		});

		botaoConexaoIot = botao;

		return botao;
	}

	private JLabel criarLabelStatusConectado() {
		lblStatusConectado = new JLabel();
		lblStatusConectado.setHorizontalTextPosition(SwingConstants.CENTER);
		lblStatusConectado.setForeground(Color.WHITE);
		Font f = lblStatusConectado.getFont();
		lblStatusConectado.setFont(new Font(f.getName(), Font.BOLD, f.getSize()));
		lblStatusConectado.setOpaque(true);
		lblStatusConectado.setBorder(new BevelBorder(BevelBorder.RAISED));
		return lblStatusConectado;
	}

	private JLabel criarLabelStatusDesatualizado() {
		lblStatusDesatualizado = new JLabel();
		lblStatusDesatualizado.setHorizontalTextPosition(SwingConstants.CENTER);
		lblStatusDesatualizado.setForeground(Color.WHITE);
		lblStatusDesatualizado.setBackground(new Color(0xFF, 0x8C, 0x00));
		Font f = lblStatusDesatualizado.getFont();
		lblStatusDesatualizado.setFont(new Font(f.getName(), Font.BOLD, f.getSize()));
		lblStatusDesatualizado.setOpaque(true);
		lblStatusDesatualizado.setBorder(new BevelBorder(BevelBorder.RAISED));

		// Its visibility is decided by processarStatusEcu from the main window's firmware status.
		lblStatusDesatualizado.setText(" FIRMWARE DESATUALIZADO ");

		return lblStatusDesatualizado;
	}

	private JLabel criarLabelStatusModoDtc() {
		lblStatusModoDtc = new JLabel();
		lblStatusModoDtc.setHorizontalTextPosition(SwingConstants.CENTER);
		lblStatusModoDtc.setForeground(Color.WHITE);
		lblStatusModoDtc.setBackground(new Color(160, 82, 45));
		Font f = lblStatusModoDtc.getFont();
		lblStatusModoDtc.setFont(new Font(f.getName(), Font.BOLD, f.getSize()));
		lblStatusModoDtc.setOpaque(true);
		lblStatusModoDtc.setBorder(new BevelBorder(BevelBorder.RAISED));

		// processarStatusEcu shows this label only when the communicator reports DTC mode.
		lblStatusModoDtc.setText(" MODO DT-C ");
		return lblStatusModoDtc;
	}

	private JLabel criarLabelStatusDadosEcu() {
		lblStatusDadosEcu = new JLabel();
		// The text is filled in by processarStatusEcu once an ECU identification is available.
		return lblStatusDadosEcu;
	}

	/**
	 * Used as the owner of dialogs opened from this window, for example the remote connection
	 * list.
	 */
	public JFrame getTela() {
		return tela;
	}
}
