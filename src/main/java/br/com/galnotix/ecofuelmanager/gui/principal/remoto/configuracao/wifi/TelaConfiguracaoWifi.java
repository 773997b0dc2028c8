/*
 * Modal dialog that shows the device's current Wi-Fi connection above a list of networks found by
 * a discovery scan, and opens connect or status dialogs from them. The constructor builds the
 * layout first, then starts two background loops: a "StatusConfig" thread that polls the Wi-Fi
 * configuration every second, and a SwingWorker that runs the scan. The loops and the event thread
 * share the volatile flags processandoStatus and procurandoRedes; clearing a flag stops its loop
 * at the next check, which abrir does once the modal dialog is hidden. The polling thread feeds
 * panelConectado through invokeLater and asks for a new scan once the device stops reporting 'T'.
 * PanelConexaoWifi renders one row and only touches its labels when a shown value changes.
 */
package br.com.galnotix.ecofuelmanager.gui.principal.remoto.configuracao.wifi;

import br.com.galnotix.ecofuelmanager.ecu.exception.EcuErrorResultException;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuException;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.remoto.ComunicadorRemoto;
import br.com.galnotix.ecofuelmanager.remoto.wifibleconfig.WifiConfigRemoto;
import br.com.galnotix.ecofuelmanager.remoto.wifibleconfig.WifiDiscorevyRemoto;
import br.com.galnotix.ecofuelmanager.remoto.wifibleconfig.WifiDiscorevyRemotoItem;
import br.com.galnotix.ecofuelmanager.remoto.wifibleconfig.enums.NetworkStatusEnum;
import br.com.galnotix.ecofuelmanager.remoto.wifibleconfig.enums.WifiAuthEnum;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class TelaConfiguracaoWifi {
	/**
	 * Tela
	 */
	private JDialog tela;

	/**
	 * Campos da tela
	 */
	private JCheckBox chkAtivado;
	private JPanel panelConteudo;
	private JPanel panelDados;
	private JPanel panelRedes;
	private JButton botaoProcurarRedes;
	private JLabel lblRedesDisponiveis;
	private PanelConexaoWifi panelConectado;

	/**
	 * Campos de dados
	 */
	private List<PanelConexaoWifi> listaPanelRedes = new ArrayList<>();
	/**
	 * Latest configuration read by the polling thread; null until the first poll returns. Read by
	 * the row click handler and getConfig.
	 */
	private WifiConfigRemoto config;
	/**
	 * True while the polling loop should keep running; it also keeps iniciarMonitoramento from
	 * starting a second thread.
	 */
	private volatile boolean processandoStatus;
	/**
	 * True while a scan worker is active. Clearing it makes the worker stop retrying, or switch
	 * its request from 'S' to 'B' in the results phase.
	 */
	private volatile boolean procurandoRedes;
	/**
	 * Set by the polling thread while the device reports 'T'; cleared when procurarRedes actually
	 * starts a scan.
	 */
	private boolean agendarBuscaRede;

	/**
	 * The builders must run before iniciarMonitoramento and procurarRedes, because both use
	 * panelConectado, lblRedesDisponiveis and botaoProcurarRedes right away.
	 */
	public TelaConfiguracaoWifi(Window parent) {
		/**
		 * Montar tela
		 */
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:350dlu:grow", "pref, 3dlu, fill:300dlu"));
		builder.append(criarPanelCabecalho());
		builder.nextRow();
		builder.append(criarPanelConteudo());

		// Instanciar tela
		tela = new JDialog(parent);
		tela.add(builder.getPanel());
		tela.setTitle("Wogen Remote");
		tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		tela.setModal(true);
		tela.setResizable(false);
		// pack comes before setLocationRelativeTo so the dialog's final size is known when it is
		// centered on the parent.
		tela.pack();
		tela.setLocationRelativeTo(parent);

		/**
		 * Tratar ESC para fechar a tela
		 */
		tratarEscFechar();

		/**
		 * Iniciar monitoramento de status para obter as configuração de WIFI
		 * e caso esteja desconectado a tela sera fechada automaticamente
		 */
		iniciarMonitoramento();

		/**
		 * Começar procura de redes
		 */
		procurarRedes();
	}

	private void tratarEscFechar() {
		// Binds ESC anywhere in the window to the "Fechar" action key. That action hides the
		// dialog, which ends the modal wait in abrir.
		tela.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Fechar");
		tela.getRootPane().getActionMap().put("Fechar", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				fechar();
			}
		});
	}

	/**
	 * Blocks in setVisible until the dialog is hidden by fechar, ESC or the close button, then
	 * clears both flags. Each background loop exits at its next flag check, up to about a second
	 * later.
	 */
	public void abrir() {
		/**
		 * Entrar em modo bloqueante com a abertura da tela
		 */
		tela.setVisible(true);

		/**
		 * Ao fechar a tela a procura e monitoramento de status de WIFI sera finalizado
		 */
		finalziarProcuraRede();
		finalziarMonitoramento();
	}

	private void iniciarMonitoramento() {
		// Only one polling thread may run; a call made while it is active does nothing.
		if (processandoStatus) {
			return;
		}

		processandoStatus = true;
		new Thread(new Runnable() {
			// The communicator is fetched once, when the thread is created, and reused for every
			// poll.
			private final ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();

			@Override
			public void run() {
				try {
					while (processandoStatus) {

						// If the device link drops, polling ends and the dialog is hidden on the
						// event thread.
						if (!comunicadorRemoto.isIotConectado()) {
							processandoStatus = false;
							SwingUtilities.invokeLater(() -> fechar());
							break;
						}

						config = comunicadorRemoto.wifiSolicitarConfig();
						// The lambda reads the config field when it runs, not the value just
						// assigned, so it may show a newer reading.
						SwingUtilities.invokeLater(() -> panelConectado.setDados(config));

						// Example: statuses T, T, D across three polls. The two T polls set the
						// flag, and the D poll queues procurarRedes, which clears it. If a scan is
						// already running, procurarRedes returns early and the flag stays set, so
						// the request repeats every second until a scan starts.
						if (config.getWifiStatus() == 'T') {
							agendarBuscaRede = true;
						} else if (agendarBuscaRede) {
							SwingUtilities.invokeLater(TelaConfiguracaoWifi.this::procurarRedes);
						}

						// No sleep once polling was stopped, so the loop exits promptly.
						if (processandoStatus) {
							Thread.sleep(1000);
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					processandoStatus = false;

					if (!comunicadorRemoto.isIotConectado()) {
						processandoStatus = false;
						SwingUtilities.invokeLater(() -> fechar());
					}
				}
			}
		}, "StatusConfig").start();
	}

	private void finalziarMonitoramento() {
		processandoStatus = false;
	}

	/**
	 * Runs on the event thread at startup, from the button and, once a scheduled search is due,
	 * through invokeLater from the StatusConfig thread. The procurandoRedes flag keeps a second
	 * search from starting while one is running.
	 */
	private void procurarRedes() {
		/**
		 * Evitar que seja executado em paralelo
		 */
		if (procurandoRedes) {
			// A second request while a scan runs is dropped; the running scan keeps its results.
			return;
		}

		/**
		 * Limpar lista de redes e atualizar a interface
		 */
		lblRedesDisponiveis.setText("Procurando redes...");
		botaoProcurarRedes.setEnabled(false);

		listaPanelRedes.clear();
		// The list is cleared now, but the visible rows are rebuilt in a later event-thread task.
		SwingUtilities.invokeLater(this::atualizarPanelRedes);

		/**
		 * Iniciar worker para buscar redes conforme chamada de discovery
		 */
		procurandoRedes = true;
		agendarBuscaRede = false;
		SwingWorker<Void, WifiDiscorevyRemotoItem> worker = new SwingWorker<Void, WifiDiscorevyRemotoItem>() {
			@Override
			protected Void doInBackground() throws Exception {
				ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();
				WifiDiscorevyRemoto retorno = null;
				char status = ' ';

				/**
				 * Tentar até 10 vezes, lendo retorno até começar a escanear
				 */
				int tentativa = 0;
				// Start phase: request 'D' up to 10 times. 'X' waits 1s and retries, 'E' fails at
				// once, and any other status leaves the loop. With 'X' on attempts 0 to 8 the loop
				// retries; 'X' on attempt 9 throws. If the flag is cleared meanwhile, the loop
				// ends with status 'X' and the worker returns with no results.
				while (tentativa < 10 && procurandoRedes) {
					retorno = comunicadorRemoto.wifiDiscovery('D');
					status = retorno.getStatus();
					switch (status) {
						case 'X':
							if (tentativa == 9) {
								throw new EcuErrorResultException("Não foi possivel iniciar o discovery WI-FI");
							} else {
								// Monitorar status para parar de procurar redes
								if (procurandoRedes) {
									Thread.sleep(1000);
								}

								tentativa++;
								continue;
							}
						case 'E':
							throw new EcuErrorResultException("Não foi possivel iniciar o discovery WI-FI");
					}

					break;
				}

				/**
				 * Se o discovery iniciou com sucesso, devem começar a vir os dados
				 */
				if (status == 'R') {
					// The reply that confirmed the start already carries the first batch of
					// networks.
					publish(retorno.getRedes().toArray(new WifiDiscorevyRemotoItem[0]));
					Thread.sleep(200);

					// Results phase: each 'R' reply publishes a batch and waits 500ms. 'S' ends
					// normally, and anything else throws. The loop ends only by return or
					// exception, so after the flag is cleared it keeps sending 'B' until the
					// device answers 'S'.
					while (true) {
						// Ao parar de procurar redes o status deve ser alterado tambem
						retorno = comunicadorRemoto.wifiDiscovery(procurandoRedes ? 'S' : 'B');
						status = retorno.getStatus();
						switch (status) {
							case 'R':
								publish(retorno.getRedes().toArray(new WifiDiscorevyRemotoItem[0]));
								Thread.sleep(500);
								break;
							case 'S':
								return null;
							default:
								throw new EcuErrorResultException("Não foi possivel iniciar o discovery WI-FI");
						}
					}
				}

				return null;
			}

			@Override
			protected void process(List<WifiDiscorevyRemotoItem> redes) {
				// Runs on the event thread with all items published since the last call. Each item
				// gets a new row appended to the existing ones.
				if (redes != null) {
					for (WifiDiscorevyRemotoItem rede : redes) {
						PanelConexaoWifi panelRede = new PanelConexaoWifi(TelaConfiguracaoWifi.this, false);
						panelRede.setRede(rede);
						listaPanelRedes.add(panelRede);
					}

					// Strongest signal first: rows at -70, -45 and -55 become -45, -55, -70.
					listaPanelRedes.sort((o1, o2) -> Integer.compare(o2.getRede().getWifiSignal(), o1.getRede().getWifiSignal()));

					/**
					 * Atualizar painel com a lista ordenada pelo sinal
					 */
					SwingUtilities.invokeLater(() -> atualizarPanelRedes());
				}
			}

			@Override
			protected void done() {
				// Runs on the event thread whether the worker returned or threw, so the flag,
				// label and button are always restored.
				procurandoRedes = false;
				lblRedesDisponiveis.setText("Outras redes disponíveis:");
				botaoProcurarRedes.setEnabled(true);

				// get rethrows a worker failure wrapped in an exception. An EcuException cause is
				// passed to TrataErro; anything else is only printed.
				try {
					get();
				} catch (Exception ex) {
					if (ex.getCause() instanceof EcuException) {
						TrataErro.tratar((Exception) ex.getCause());
					} else {
						ex.printStackTrace();
					}
				}
			}
		};

		worker.execute();
	}

	/**
	 * Stops the scan through the flag only; the worker notices at its next request or retry.
	 */
	public void finalziarProcuraRede() {
		procurandoRedes = false;
	}

	/* **************************************************************************************************
	 * Montagem da tela
	 * **************************************************************************************************/
	private JPanel criarPanelCabecalho() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref"));
		builder.append(new JLabel(new ImageIcon(getClass().getResource("/images/ecu.png"))));
		builder.append(criarLabelCabecalho());

		builder.border(Borders.DLU4);

		JPanel panel = builder.getPanel();
		panel.setBackground(ItemOpcaoCor.CINZA.getValue());
		// Without opaque the grey background would not be painted.
		panel.setOpaque(true);

		return panel;
	}

	private JLabel criarLabelCabecalho() {
		JLabel label = new JLabel("Configuração do Wi-Fi");
		Font f = label.getFont();
		label.setFont(new Font(f.getName(), Font.BOLD, 16));
		label.setForeground(Color.WHITE);
		return label;
	}

	private JPanel criarPanelConteudo() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:min:grow", "pref, 3dlu, fill:min:grow"));
		builder.append(criarPanelAtivado());
		builder.nextRow();
		builder.append(criarPanelDados());

		builder.border(Borders.DIALOG);

		JPanel panel = builder.getPanel();
		// Kept so the field points at the content panel after it is built.
		panelConteudo = panel;
		return panel;
	}

	private JPanel criarPanelAtivado() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref"));
		builder.append(criarCheckAtivado());
		return builder.getPanel();
	}

	private JCheckBox criarCheckAtivado() {
		JCheckBox chk = new JCheckBox("Ativado");
		chk.setSelected(true);
		// Only toggles the visibility of the data area; nothing is sent to the device from here.
		chk.addChangeListener(e -> {
			boolean ativado = chk.isSelected();
			panelDados.setVisible(ativado);
		});

		chkAtivado = chk;
		return chk;
	}

	private JPanel criarPanelDados() {
		// Rows: separator, connected-network row, title with search button, and the scrolling list
		// of found networks.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:min:grow", "pref, 3dlu, pref, 3dlu, pref, 3dlu, fill:min:grow"));

		builder.appendSeparator();
		builder.nextRow();

		builder.append(criarPanelConectado());
		builder.nextRow();

		builder.append(criarPanelTituloRede());
		builder.nextRow();

		// Keeping the vertical bar always shown means the list width does not change as rows are
		// added or removed.
		JScrollPane scrollPane = new JScrollPane(criarPanelRedes(), JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.getVerticalScrollBar().setUnitIncrement(16);
		builder.append(scrollPane);

		JPanel panel = builder.getPanel();
		panelDados = panel;
		return panel;
	}

	private JPanel criarPanelTituloRede() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, fill:min:grow, pref", "bottom:pref"));

		// appendTitle returns the label, which procurarRedes and done rewrite during and after
		// each scan.
		lblRedesDisponiveis = builder.appendTitle("Outras redes disponíveis:");
		builder.append(criarBotaoProcurarRedes());
		return builder.getPanel();
	}

	private JButton criarBotaoProcurarRedes() {
		JButton botao = new JButton("Procurar redes...");
		botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/pesquisar.png")));
		botao.setFocusable(false);
		// The button is disabled while scanning, and procurarRedes also checks the flag, so
		// repeated clicks cannot start parallel scans.
		botao.addActionListener(e -> SwingUtilities.invokeLater(this::procurarRedes));

		botaoProcurarRedes = botao;
		return botao;
	}

	private JPanel criarPanelConectado() {
		PanelConexaoWifi panel = new PanelConexaoWifi(this, true);
		panelConectado = panel;
		return panel.getPanel();
	}

	private JPanel criarPanelRedes() {
		JPanel panel = new JPanel();
		// The vertical BoxLayout panel receives one row and one separator per network from
		// atualizarPanelRedes.
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panelRedes = panel;

		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:min:grow", "pref"));
		builder.append(panel);
		return builder.getPanel();
	}

	/**
	 * Rebuilds the list from listaPanelRedes in its current order, adding a separator after each
	 * row. updateUI then refreshes the panel so the new rows appear.
	 */
	private void atualizarPanelRedes() {
		panelRedes.removeAll();

		listaPanelRedes.forEach(p -> {
			panelRedes.add(p.getPanel());
			panelRedes.add(new JSeparator(SwingConstants.HORIZONTAL));
		});

		panelRedes.updateUI();
	}

	private void fechar() {
		tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Hiding ends the modal setVisible in abrir, which then stops both background loops.
		tela.setVisible(false);
	}

	/* **************************************************************************************************
	 * Componentes auxiliares
	 * **************************************************************************************************/
	class PanelConexaoWifi {
		private JPanel panel;
		private TelaConfiguracaoWifi telaConfig;

		private boolean conexaoPrincipal;
		/**
		 * Shared by the row click and the info button, so only one child dialog opens from a row
		 * at a time. It is reset in finally after that dialog's abrir returns.
		 */
		private boolean processandoClique;

		private WifiConfigRemoto dados;
		private WifiDiscorevyRemotoItem rede;

		/**
		 * Componentes da redes
		 */
		private JLabel lblSsid;
		private JLabel lblStatus;
		private JLabel lblSignal;
		private JLabel lblAuth;
		private JButton botaoInfo;

		private Border bordaPadding;
		private Border bordaSelecao = new LineBorder(Color.GRAY);
		private Border bordaPressionada = new BevelBorder(BevelBorder.LOWERED);

		public PanelConexaoWifi(TelaConfiguracaoWifi telaConfig, boolean conexaoPrincipal) {
			this.telaConfig = telaConfig;
			this.conexaoPrincipal = conexaoPrincipal;

			if (conexaoPrincipal) {
				bordaPadding = new EmptyBorder(10, 10, 10, 25);
			} else {
				bordaPadding = new EmptyBorder(10, 10, 10, 10);
			}

			DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:min:grow, 4dlu, pref, 4dlu, pref, 4dlu, pref", "center:pref"));
			builder.append(criarPanelSsidEStatus());
			builder.append(criarLabelSignal());
			builder.append(criarLabelAuth());
			builder.append(criarBotaoInfo());

			JPanel panel = builder.getPanel();
			panel.setBorder(bordaPadding);
			panel.setOpaque(true);

			this.panel = builder.getPanel();
			// Must run last, because the listeners use panel and botaoInfo, which are assigned
			// above.
			aplicarEfeitosMouse();
		}

		private JLabel criarLabelSsid() {
			JLabel lbl = new JLabel();
			Font f = lbl.getFont();
			lbl.setFont(f.deriveFont(Font.BOLD));

			lblSsid = lbl;
			return lbl;
		}

		private JPanel criarPanelSsidEStatus() {
			DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref", "pref, pref"));
			builder.append(criarLabelSsid());
			// Scan rows have no status label, so lblStatus stays null for them; popular only
			// touches it for the main row.
			if (conexaoPrincipal) {
				builder.append(criarLabelStatus());
			}

			return builder.getPanel();
		}

		private JLabel criarLabelStatus() {
			JLabel lbl = new JLabel();
			lbl.setOpaque(true);
			lbl.setBorder(new BevelBorder(BevelBorder.RAISED));
			lbl.setForeground(Color.WHITE);

			lblStatus = lbl;
			return lbl;
		}

		private JLabel criarLabelSignal() {
			JLabel lbl = new JLabel();
			lblSignal = lbl;
			return lbl;
		}

		private JLabel criarLabelAuth() {
			JLabel lbl = new JLabel();
			lblAuth = lbl;
			return lbl;
		}

		private JButton criarBotaoInfo() {
			JButton botao = new JButton();
			botao.setIcon(new ImageIcon(getClass().getResource("/images/info_small.png")));
			botao.setOpaque(true);
			botao.setFocusable(false);
			botao.setToolTipText("Informações...");
			botao.addActionListener(e -> {
				if (processandoClique) {
					return;
				}

				processandoClique = true;
				SwingUtilities.invokeLater(() -> {
					try {
						// The main row opens the general status dialog; a scan row opens details
						// for its own network.
						if (conexaoPrincipal) {
							new TelaConfiguracaoWifiStatus(telaConfig).abrir();
						} else {
							new TelaConfiguracaoWifiStatusRede(telaConfig, rede).abrir();
						}
					} finally {
						// Evitar que tela seja aberta várias vezes
						processandoClique = false;
					}
				});
			});

			botaoInfo = botao;
			return botao;
		}

		private void aplicarEfeitosMouse() {
			/**
			 * Adicionar efeito de hover/click ao painel com MouseListener
			 */
			Color corFundo = panel.getBackground();
			panel.addMouseListener(new MouseAdapter() {
				private boolean selecionado;
				private boolean presionado;

				@Override
				public void mouseClicked(MouseEvent e) {
					if (processandoClique) {
						return;
					}

					processandoClique = true;
					// Scan rows always open the connect dialog. The main row opens it unless the
					// last polled status is 'C', in which case it shows status. For the main row
					// rede is null; for scan rows dados is null.
					boolean abrirTelaConectar = true;
					if (conexaoPrincipal) {
						// Se estiver conectado abrir apenas tela de status
						abrirTelaConectar = config.getWifiStatus() != 'C';
					}

					if (abrirTelaConectar) {
						SwingUtilities.invokeLater(() -> {
							try {
								new TelaConfiguracaoWifiConectar(telaConfig, dados, rede).abrir();
							} finally {
								processandoClique = false;
							}
						});
					} else {
						SwingUtilities.invokeLater(() -> {
							try {
								new TelaConfiguracaoWifiStatus(telaConfig).abrir();
							} finally {
								processandoClique = false;
							}
						});
					}
				}

				@Override
				public void mousePressed(MouseEvent e) {
					presionado = true;
					updateComponente();
				}

				@Override
				public void mouseReleased(MouseEvent e) {
					presionado = false;
					updateComponente();
				}

				@Override
				public void mouseEntered(MouseEvent e) {
					selecionado = true;
					updateComponente();
				}

				@Override
				public void mouseExited(MouseEvent e) {
					selecionado = false;
					updateComponente();
				}

				// Priority is pressed, then hovered, then idle.
				private void updateComponente() {
					if (presionado) {
						panel.setBorder(new CompoundBorder(bordaPressionada, bordaPadding));
						panel.setBackground(corFundo.darker());
						botaoInfo.setBackground(corFundo.darker());
					} else if (selecionado) {
						panel.setBorder(new CompoundBorder(bordaSelecao, bordaPadding));
						panel.setBackground(corFundo);
						botaoInfo.setBackground(corFundo);
					} else {
						panel.setBorder(bordaPadding);
						panel.setBackground(corFundo);
						botaoInfo.setBackground(corFundo);
					}
				}
			});

			/**
			 * Manter o efeito de seleção do painel com o mouse sobre o botão
			 */
			botaoInfo.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseEntered(MouseEvent e) {
					panel.setBorder(new CompoundBorder(bordaSelecao, bordaPadding));
				}

				@Override
				public void mouseExited(MouseEvent e) {
					panel.setBorder(bordaPadding);
				}
			});
		}

		public void setRede(WifiDiscorevyRemotoItem rede) {
			this.rede = rede;
			// Scan rows carry no connection state, so a blank status and a network status of 0 are
			// passed.
			popular(rede.getWifiSSID(), rede.getWifiBSSID(), rede.getWifiSignal(), rede.getWifiAuth(), ' ', 0);
		}

		public void setDados(WifiConfigRemoto dados) {
			this.dados = dados;
			popular(dados.getConnectedWifiSsid(), dados.getConnectedWifiBssid(), dados.getConnectedWifiRssiSignal(),
					dados.getConnectedWifiAuth(), dados.getWifiStatus(), dados.getNetworkStatus());
		}

		private boolean primeiraVez = true;
		private String lastSsid;
		private SignalEnum lastSignal;
		private boolean lastRedeAberta;
		private char lastStatus;
		private boolean lastSemConfiguracao;

		/**
		 * Refreshes the row's labels, skipping any value equal to the one last shown. The last*
		 * fields start as null, false or '\0', and primeiraVez forces the lock icon on the first
		 * call.
		 */
		private void popular(String ssid, byte[] bssid, int signalRssi, int auth, char status, int networkStatus) {
			/**
			 * Se ssid estiver vazio usar o bssid
			 */
			if (ssid.isEmpty()) {
				// For example, BSSID bytes 0A and FF show as "0A:FF".
				ssid = getBssID(bssid);
			}

			/**
			 * Sinal
			 */
			SignalEnum signal = SignalEnum.INEXISTENTE;
			if (signalRssi > -50) {
				signal = SignalEnum.EXCELENTE;
			}
			if (signalRssi <= -50 && signalRssi >= -60) {
				signal = SignalEnum.BOM;
			}
			if (signalRssi <= -61 && signalRssi >= -70) {
				signal = SignalEnum.FRACO;
			}
			if (signalRssi <= -71 && signalRssi >= -99) {
				signal = SignalEnum.PESSIMO;
			}
			if (signalRssi <= -100 && signalRssi >= -128) {
				signal = SignalEnum.INEXISTENTE;
			}
			// Compared with the enum ordinal, so the device's auth code must follow WifiAuthEnum's
			// declaration order.
			boolean redeAberta = auth == WifiAuthEnum.WIFI_AUTH_OPEN.ordinal();

			/**
			 * Atualizar valores somente se houve alteração um alteração para evitar calculo e processamento desnecessário da interface
			 * assim evitando tiltes na interface
			 */
			if (!ssid.equals(lastSsid)) {
				lblSsid.setText(ssid);
				lastSsid = ssid;
			}

			if (signal != lastSignal) {
				switch (signal) {
					case EXCELENTE -> {
						lblSignal.setIcon(new ImageIcon(getClass().getResource("/images/wifi/wifi.png")));
						lblSignal.setToolTipText("Sinal excelente");
					}
					case BOM -> {
						lblSignal.setIcon(new ImageIcon(getClass().getResource("/images/wifi/wifi-3.png")));
						lblSignal.setToolTipText("Sinal bom");
					}
					case FRACO -> {
						lblSignal.setIcon(new ImageIcon(getClass().getResource("/images/wifi/wifi-2.png")));
						lblSignal.setToolTipText("Sinal fraco");
					}
					case PESSIMO -> {
						lblSignal.setIcon(new ImageIcon(getClass().getResource("/images/wifi/wifi-1.png")));
						lblSignal.setToolTipText("Sinal péssimo");
					}
					case INEXISTENTE -> {
						lblSignal.setIcon(new ImageIcon(getClass().getResource("/images/wifi/wifi-1.png")));
						lblSignal.setToolTipText("Sinal inexistente");
					}
				}
				lastSignal = signal;
			}

			if (redeAberta != lastRedeAberta || primeiraVez) {
				if (redeAberta) {
					lblAuth.setIcon(new ImageIcon(getClass().getResource("/images/wifi/unlock.png")));
					lblAuth.setToolTipText("Rede aberta");
				} else {
					lblAuth.setIcon(new ImageIcon(getClass().getResource("/images/wifi/lock.png")));
					lblAuth.setToolTipText("Rede fechada");
				}
				lastRedeAberta = redeAberta;
			}

			/**
			 * Somente para conexão principal
			 */
			if (conexaoPrincipal && status != lastStatus) {
				// Statuses other than D, C, T and O leave the label unchanged but are still
				// recorded as the last status.
				switch (status) {
					case 'D' -> {
						lblStatus.setBackground(new Color(178, 34, 34));
						lblStatus.setText(" DESCONECTADO ");
					}
					case 'C' -> {
						lblStatus.setBackground(new Color(0, 100, 0));
						lblStatus.setText(" CONECTADO ");
					}
					case 'T' -> {
						lblStatus.setBackground(new Color(54, 112, 148));
						lblStatus.setText(" CONECTANDO... ");
					}
					case 'O' -> {
						lblStatus.setBackground(Color.BLACK);
						lblStatus.setText(" DESLIGADO ");
					}
				}
				lastStatus = status;
			}

			// The row is hidden while the network status matches WIFI_CONFIG_NOT_FOUND by ordinal,
			// and shown again when it no longer does.
			boolean semConfiguracao = networkStatus == NetworkStatusEnum.WIFI_CONFIG_NOT_FOUND.ordinal();
			if (semConfiguracao != lastSemConfiguracao) {
				panel.setVisible(!semConfiguracao);
				lastSemConfiguracao = semConfiguracao;
			}

			if (primeiraVez) {
				primeiraVez = false;
			}
		}

		public WifiConfigRemoto getDados() {
			return dados;
		}

		public WifiDiscorevyRemotoItem getRede() {
			return rede;
		}

		public JPanel getPanel() {
			return panel;
		}

		private String getBssID(byte[] bssid) {
			StringBuilder str = new StringBuilder();
			boolean primeiro = true;
			for (byte item : bssid) {
				if (primeiro) {
					primeiro = false;
				} else {
					str.append(':');
				}

				// Formatting a byte as %02X gives two unsigned hex digits, so a byte of -1 becomes
				// "FF".
				str.append(String.format("%02X", item));
			}
			return str.toString();
		}
	}


	/**
	 * Signal buckets ordered from best to worst, chosen in popular from RSSI ranges.
	 */
	enum SignalEnum {
		EXCELENTE, BOM, FRACO, PESSIMO, INEXISTENTE
	}

	/**
	 * Written by the polling thread; null until the first poll completes.
	 */
	public WifiConfigRemoto getConfig() {
		return config;
	}

	/**
	 * Becomes false once polling is stopped, fails, or finds the link down.
	 */
	public boolean isProcessandoStatus() {
		return processandoStatus;
	}

	public JDialog getTela() {
		return tela;
	}
}
