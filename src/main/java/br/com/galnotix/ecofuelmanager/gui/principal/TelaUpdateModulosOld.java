/*
 * Modal Swing dialog that lists the modules found on the CAN network, plus a row for the connected
 * interface, and starts a firmware update on the one the user picks. The constructor builds the
 * panels, registers a connection listener on the shared ComunicadorEcu instance and then blocks in
 * setVisible until the dialog closes. Device search runs in a SwingWorker that polls the update
 * status and then fills the table through adicionarDispositivo. An update runs redeCanStartUpdate
 * in one worker, and monitorarAtualizacao then polls progress in a second worker before searching
 * again. The PIC18 version fields written during the search are later read when rows are built.
 */
package br.com.galnotix.ecofuelmanager.gui.principal;

import br.com.galnotix.ecofuelmanager.config.versao.firmware.VersaoFirmware;
import br.com.galnotix.ecofuelmanager.data.ModuloCan;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcu;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcuListener;
import br.com.galnotix.ecofuelmanager.ecu.DispositivoRedeCan;
import br.com.galnotix.ecofuelmanager.ecu.EcuStatusRedeCanUpdate;
import br.com.galnotix.ecofuelmanager.ecu.TipoConexaoEcu;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuErrorResultException;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuException;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.opcao.tablealertas.ButtonColumn;
import br.com.galnotix.ecofuelmanager.gui.principal.redecan.DispositivoRedeCanTableEnum;
import br.com.galnotix.ecofuelmanager.gui.principal.redecan.DispositivoRedeCanTableModel;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Not a component itself: it owns a JDialog built and shown entirely inside the constructor.
 */
public class TelaUpdateModulosOld {

	private JDialog tela;

	private JProgressBar progressBar;
	private ButtonColumn botaoAtualizar;
	private JButton botaoNovidadesVersao;
	/**
	 * Latest versions reported by the last status poll of a search, used as the available version
	 * for GAS/SPEED and WIDEBAND rows respectively.
	 */
	private int versaoSoftwarePic18;
	private int versaoSoftwarePic18Wideband;
	private VersaoFirmware versaoDisponivel;

	private JTable tableDispositivo;
	private DispositivoRedeCanTableModel tableDispositivoModel;

	/**
	 * Guard so only one search runs at a time. It is cleared in the worker's done() or right away
	 * when only the bootloader is connected.
	 */
	private boolean emPesquisaPorDispositivos = false;

	private JTextArea txtSaida;

	/**
	 * Kept so the same listener instance can be removed once the dialog closes.
	 */
	private ComunicadorEcuListener listener;

	/**
	 * Each error code is a distinct power of two. getErro matches only single values, so a
	 * combined code such as 3 falls to its default text.
	 */
	private static final int PIC18_ERRO_NAO_ENTROU_BOOTLOADER = 1;
	private static final int PIC18_ERRO_CRC_INVALIDO = 2;
	private static final int PIC18_ERRO_GRAVACAO_FLASH = 4;
	private static final int PIC18_ERRO_TENTATIVAS = 8;
	private static final int PIC18_ERRO_ADDRESS_INVALIDO = 16;
	private static final int PIC18_ERRO_STEP_CHAR = 32;
	private static final int PIC18_ERRO_TIMEOUT = 64;
	private static final int PIC18_ERRO_VERSAO_SOFTWARE = 128;
	private static final int PIC18_ERRO_NAO_SAIU_BOOTLOADER = 256;
	private static final int PIC18_ERRO_AUTO_UPDATE_PELO_APP = 512;

	/* ============================== CONSTRUTOR ============================= */

	public TelaUpdateModulosOld(Frame parent, VersaoFirmware versaoDisponivel) {
		// Static flag raised while the dialog is open and lowered after the modal setVisible
		// returns below.
		TelaAbertura.telaAtualizacaoFirmwareAberta = true;
		this.versaoDisponivel = versaoDisponivel;

		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref"));
		builder.append(criarPanelCabecalho());
		builder.append(criarPanelDados());

		// The panels must exist before the listener and habilitarControles run, because those
		// touch the table, button and model fields the builders assign.
		tela = new JDialog(parent);

		tela.add(builder.getPanel());

		tela.setTitle("Atualização de módulos EcoFuel");
		tela.setModal(true);
		tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		tela.setResizable(false);
		tela.pack();
		tela.setLocationRelativeTo(parent);

		tratarEscFechar();

		ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();
		comunicadorEcu.getListeners().add(listener = new ComunicadorEcuListener() {

			@Override
			public void dispositivoConectado(TipoConexaoEcu tipoConexaoEcu) {
				// Any other connection type is ignored here, so the table keeps its rows until a
				// disconnect arrives.
				if (tipoConexaoEcu == TipoConexaoEcu.ECU || tipoConexaoEcu == TipoConexaoEcu.BOOTLOADER) {
					habilitarControles(true);
					localizarDispositivos();
				}
			}

			@Override
			public void dispositivoDesconectado(TipoConexaoEcu tipoConexaoEcu) {
				tableDispositivoModel.removerTodos();
				habilitarControles(false);
			}
		});

		// On opening, controls are disabled when nothing is connected, otherwise a search starts
		// at once. windowOpened then shows a notice and closes the dialog in the not-connected
		// case.
		if (!comunicadorEcu.isEcuConectada()
				&& !comunicadorEcu.isBootloaderConectado()) {
			habilitarControles(false);
		} else {
			localizarDispositivos();
		}

		tela.addWindowListener(new WindowAdapter() {

			@Override
			public void windowOpened(WindowEvent e) {
				if (!comunicadorEcu.isEcuConectada()
						&& !comunicadorEcu.isBootloaderConectado()) {
					JOptionPane.showMessageDialog(
							tela,
							"Nenhum módulo foi encontrado.\nVerifique se os módulos estão ligados e conectados na rede EcoFuel!",
							"Atenção!", JOptionPane.INFORMATION_MESSAGE);

					fechar();
				}
			}
		});

		// The dialog is modal, so setVisible blocks until it is disposed. The two following lines
		// therefore run only after closing.
		tela.setVisible(true);
		TelaAbertura.telaAtualizacaoFirmwareAberta = false;
		ComunicadorEcu.getCurrentInstance().getListeners().remove(listener);
	}

	/* ============================= PRIVADOS ================================ */

	private void tratarEscFechar() {
		// Esc is bound at window level so it works whatever component has focus.
		tela.getRootPane()
				.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Fechar");

		tela.getRootPane().getActionMap().put("Fechar", new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// monitorarAtualizacao switches the close operation to DO_NOTHING_ON_CLOSE during
				// an update, which blocks Esc as well as the window close button until it
				// finishes.
				if (tela.getDefaultCloseOperation() != JDialog.DO_NOTHING_ON_CLOSE) {
					fechar();
				}
			}
		});
	}

	private JPanel criarPanelCabecalho() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(
				"pref, 4dlu, pref"));

		builder.append(new JLabel(new ImageIcon(getClass().getResource(
				"/images/atualizar_ecu.png"))));
		builder.append(criarLabelCabecalho());
		builder.border(Borders.DLU4);

		JPanel panel = builder.getPanel();
		panel.setBackground(ItemOpcaoCor.CINZA.getValue());
		panel.setOpaque(true);

		return panel;
	}

	private JLabel criarLabelCabecalho() {
		JLabel label = new JLabel("Atualização do firmware dos módulos EcoFuel");
		Font f = label.getFont();
		label.setFont(new Font(f.getName(), Font.BOLD, 16));
		label.setForeground(Color.WHITE);
		return label;
	}

	/**
	 * Stacks four rows in a 410dlu column: title with button, device table, warning and status
	 * area.
	 */
	private JPanel criarPanelDados() {
		JScrollPane scrollPane = new JScrollPane(criarTableDispositivos(),
				ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		DefaultFormBuilder builder = new DefaultFormBuilder(
				new FormLayout("410dlu", "pref, 4dlu, pref, 4dlu, pref, 4dlu, pref"));

		builder.append(criarPanelTitutoEBotaoNovidadesVersao());
		builder.nextRow();

		builder.append(scrollPane);
		builder.nextRow();

		builder.append(criarPanelAviso());
		builder.nextRow();

		builder.append(criarPanelStatus());

		builder.border(Borders.DIALOG);

		return builder.getPanel();
	}

	private JPanel criarPanelTitutoEBotaoNovidadesVersao() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow, 4dlu, pref"));
		builder.appendTitle("Dispositivos conectados ao sistema");
		builder.append(criarBotaoNovidadesVersao());
		return builder.getPanel();
	}

	/**
	 * Starts disabled; habilitarControles enables it whenever the release-notes PDF of the
	 * available version exists on disk.
	 */
	private JButton criarBotaoNovidadesVersao() {
		JButton botao = new JButton("Novidades da versão...");
		botao.setMnemonic('N');
		botao.setIcon(new ImageIcon(getClass().getResource("/images/info_small.png")));
		botao.setEnabled(false);
		botao.setBounds(0, 0, 0, 0);
		botao.addActionListener(e -> {
			// The file lookup runs later on the event thread. Any exception, including from the
			// file lookup, is only logged.
			SwingUtilities.invokeLater(() -> {
				try {
					File arq = versaoDisponivel.getArquivoAtualizacoesPdf();
					if (arq.exists()) {
						new TelaNovidadesVersao(tela, "da versão de Firmware", arq);
					}
				} catch (Exception ex) {
					TrataErro.gravarLog(ex);
				}
			});
		});

		this.botaoNovidadesVersao = botao;
		return botao;
	}

	private JPanel criarPanelAviso() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(
				"pref, 4dlu, pref"));

		builder.append(criarIconeAviso());
		builder.append(criarLabelAviso());

		DefaultFormBuilder builderCenter = new DefaultFormBuilder(new FormLayout(
				"center:pref:grow"));
		builderCenter.append(builder.getPanel());
		return builderCenter.getPanel();
	}

	private JLabel criarIconeAviso() {
		ImageIcon img = new ImageIcon(getClass().getResource("/images/aviso.png"));
		return new JLabel(img);
	}

	private JLabel criarLabelAviso() {
		JLabel lbl = new JLabel();
		lbl.setText("Mantenha a ECU e os módulos EcoFuel ligados durante todo o processo de atualização.");
		lbl.setFont(lbl.getFont().deriveFont(Font.BOLD));

		return lbl;
	}

	/**
	 * Also stores the table, its model and the button column in fields, because habilitarControles
	 * and atualizar use them.
	 */
	private JTable criarTableDispositivos() {
		DispositivoRedeCanTableModel model = new DispositivoRedeCanTableModel();
		JTable table = new JTable(model);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getTableHeader().setReorderingAllowed(false);
		table.setRowHeight(50);
		table.setDefaultRenderer(String.class, new DefaultTableCellRenderer() {

			@Override
			public Component getTableCellRendererComponent(
					JTable table,
					Object value,
					boolean isSelected,
					boolean hasFocus,
					int row,
					int column) {
				JLabel lbl = (JLabel) super.getTableCellRendererComponent(table,
						value, isSelected, hasFocus, row, column);

				// The product name column is left-aligned; every other String column is centered.
				if (column == DispositivoRedeCanTableEnum.NOME_PRODUTO.ordinal()) {
					lbl.setHorizontalAlignment(JLabel.LEFT);
				} else {
					lbl.setHorizontalAlignment(JLabel.CENTER);
				}

				return lbl;
			}
		});
		table.getColumnModel().getColumn(DispositivoRedeCanTableEnum.NOME_PRODUTO.ordinal()).setPreferredWidth(110);

		Action atualizarAction = new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Clicking a row's button runs atualizar later, after the click has been processed
				// and the row selected.
				SwingUtilities.invokeLater(() -> {
					atualizar();
				});
			}
		};

		ButtonColumn buttonColumn = new ButtonColumn(table, atualizarAction,
				DispositivoRedeCanTableEnum.BOTAO.ordinal());

		// Viewport height shows four rows: 4 × 50 px = 200 px.
		table.setPreferredScrollableViewportSize(new Dimension(table.getPreferredScrollableViewportSize().width,
				4 * table.getRowHeight()));

		this.tableDispositivo = table;
		this.tableDispositivoModel = model;
		this.botaoAtualizar = buttonColumn;

		return table;
	}

	/**
	 * The news button ignores the flag: its state depends only on whether the PDF exists. An
	 * IOException while resolving the file leaves the button's state unchanged.
	 */
	private void habilitarControles(boolean habilitar) {
		try {
			botaoNovidadesVersao.setEnabled(versaoDisponivel.getArquivoAtualizacoesPdf().exists());
		} catch (IOException e) {
			e.printStackTrace();
		}
		tableDispositivo.setEnabled(habilitar);
		botaoAtualizar.setEnabled(habilitar);
	}

	private JPanel criarPanelStatus() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:min:grow"));
		builder.append(criarBarraProgresso());
		builder.append(new JScrollPane(criarCaixaSaida()));
		return builder.getPanel();
	}

	private JProgressBar criarBarraProgresso() {
		JProgressBar progressBar = new JProgressBar(0, 100);
		progressBar.setStringPainted(true);
		this.progressBar = progressBar;
		return progressBar;
	}

	private JTextArea criarCaixaSaida() {
		JTextArea txt = new JTextArea(6, 30);
		txt.setEditable(false);
		txt.setFocusable(false);
		this.txtSaida = txt;
		return txt;
	}

	/**
	 * Safe to call from worker threads: the append is posted to the event thread. The caret moves
	 * to the end so the newest line stays visible.
	 */
	private void exibirSaida(String texto) {
		SwingUtilities.invokeLater(() -> {
			txtSaida.setText(txtSaida.getText() + texto + "\n");
			txtSaida.setCaretPosition(txtSaida.getDocument().getLength());
		});
	}

	private void localizarDispositivos() {
		// A second call during a running search returns at once without queuing another search.
		if (emPesquisaPorDispositivos) {

			return;
		}

		emPesquisaPorDispositivos = true;
		// In bootloader mode the network is not queried; only the interface row is added and the
		// guard is cleared right away.
		if (ComunicadorEcu.getCurrentInstance().isBootloaderConectado()) {
			adicionarDispositivo(getDispositivoMonitor());
			emPesquisaPorDispositivos = false;

			return;
		}

		habilitarControles(false);

		tela.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {

			private Exception exception;
			private boolean emAtualizacao;

			@Override
			protected Void doInBackground() throws Exception {
				// Exceptions are caught into the field below instead of being thrown, so done()
				// reads that field instead of calling get().
				exibirSaida("Procurando dispositivos...");

				try {
					SwingUtilities.invokeLater(() -> tableDispositivoModel.removerTodos());
					ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();

					String erro = null;
					// Reads the status 20 times, and only the last read is kept in the fields.
					// Each pause is 1 s while a step is non-zero and 10 ms otherwise, so a device
					// stuck mid-update makes the search take about 20 s.
					for (int i = 0; i < 20; i++) {
						EcuStatusRedeCanUpdate status = comunicadorEcu.redeCanStatusUpdate();
						versaoSoftwarePic18 = status.getPic18AppVersion();
						versaoSoftwarePic18Wideband = status.getPic18AppVersionWideband();
						emAtualizacao = (status.getStepProdutoEmBootloader() != 0) || (status.getStepAtualizaPic18() != 0);

						erro = null;
						if (status.getPic18Erro() != 0) {
							erro = getErro(status.getPic18Erro());
						}

						if (emAtualizacao) {
							Thread.sleep(1000);
						} else {
							Thread.sleep(10);
						}
					}

					if (emAtualizacao) {
						String msg = "Desconecte a interface da USB e conecte novamente...";
						if (erro != null) {
							msg += "\n" + erro;
						}
						final String aviso = msg;
						// invokeAndWait holds the worker until the user dismisses the message and
						// the dialog is disposed, so the table is never filled in this case.
						SwingUtilities.invokeAndWait(() -> {
							JOptionPane.showMessageDialog(tela, aviso, "Atenção!", JOptionPane.INFORMATION_MESSAGE);

							fechar();
						});
					} else {
						List<DispositivoRedeCan> lista = comunicadorEcu.redeCanListarDispositivos();
						// The interface row is built here in the worker and then added on the
						// event thread ahead of the network modules.
						DispositivoRedeCan monitor = getDispositivoMonitor();
						SwingUtilities.invokeLater(() -> adicionarDispositivo(monitor));

						for (DispositivoRedeCan disp : lista) {
							exibirSaida(String.format("Encontrado: %s (Serial: %s - %s)",
									disp.getModuloCan().getNome(),
									disp.getNumeroSerieFormatado(),
									disp.getVersaoSoftwareFormatado()));
							SwingUtilities.invokeLater(() -> adicionarDispositivo(disp));
						}

						// The count adds one for the interface row. For example, three CAN modules
						// report "4 módulo(s)".
						exibirSaida(String.format("Fim da pesquisa. (%d módulo(s) encontrado(s))", (lista.size() + 1)));
						exibirSaida("");
					}
				} catch (Exception ex) {
					this.exception = ex;
				}

				return null;
			}

			@Override
			protected void done() {
				// done() runs on the event thread, so it re-enables controls and restores the
				// cursor whether or not the search failed.
				habilitarControles(true);
				tela.setCursor(Cursor.getDefaultCursor());

				if (exception != null) {
					exception.printStackTrace();
					exibirSaida("INFORMATION: " + (exception.getMessage() != null ? exception.getMessage() : exception.getClass().getSimpleName()));
					JOptionPane.showMessageDialog(
							tela,
							"Desconecte a interface da USB e conecte novamente...",
							"Localizar dispositivos",
							JOptionPane.INFORMATION_MESSAGE);
				}

				// The guard is cleared last, so a search requested during this worker is dropped
				// rather than run later.
				emPesquisaPorDispositivos = false;
			}
		};

		worker.execute();
	}

	/**
	 * Builds a synthetic row for the connected interface from the communicator's model, serial and
	 * software version. Its available version comes from the downloaded firmware, not from the CAN
	 * status.
	 */
	private DispositivoRedeCan getDispositivoMonitor() {
		DispositivoRedeCan disp = new DispositivoRedeCan();
		ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();

		disp.setMonitor(true);
		disp.setModeloECU(comunicadorEcu.getModeloECU());
		disp.setCodigoProduto(comunicadorEcu.getModeloECU().getCodigo());
		disp.setNumeroSerieMonitor(comunicadorEcu.getNumSerieFormatado());
		disp.setVersaoSofware(comunicadorEcu.getVersaoSoftwareEcu());
		disp.setVersaoDisponivel(versaoDisponivel.getVersaoFirmware());

		return disp;
	}

	/**
	 * Normalises a reported device into a table row. Non-interface devices are looked up by
	 * product code and serial bytes and updated in place, so repeat reports refresh a row instead
	 * of duplicating it. For the interface, the product code is its ECU model code rather than a
	 * CAN module id.
	 */
	private DispositivoRedeCan adicionarDispositivo(DispositivoRedeCan resposta) {
		boolean monitor = resposta.isMonitor();
		int codigoProduto = monitor
				? resposta.getModeloECU().getCodigo()
				: resposta.getModuloCan().getId();
		byte numSerieHi = resposta.getNumSerieHi();
		byte numSerieLo = resposta.getNumSerieLo();
		int idPlaca = resposta.getIdPlaca();
		int versaoSoftware = resposta.getVersaoSofware();
		char bootloader = resposta.getBootloader();
		char replicando = resposta.getReplicando();
		DispositivoRedeCan dispositivo = null;

		if (!monitor) {
			dispositivo = tableDispositivoModel.localizar(codigoProduto, numSerieHi, numSerieLo);
		}

		if (dispositivo == null) {
			dispositivo = new DispositivoRedeCan();
		}

		// Copies the identifying and state fields onto the row whether it was found or newly
		// created.
		dispositivo.setModuloCan(ModuloCan.getById(codigoProduto));
		dispositivo.setNumSerieHi(numSerieHi);
		dispositivo.setNumSerieLo(numSerieLo);
		dispositivo.setIdPlaca(idPlaca);
		dispositivo.setVersaoSofware(versaoSoftware);
		dispositivo.setBootloader(bootloader);
		dispositivo.setReplicando(replicando);

		if (monitor) {
			dispositivo.setMonitor(true);
			dispositivo.setModeloECU(resposta.getModeloECU());
			dispositivo.setNumeroSerieMonitor(resposta.getNumeroSerieMonitor());
			dispositivo.setVersaoDisponivel(resposta.getVersaoDisponivel());
		} else {
			int versaoDisponivel = 0;

			// The available version depends on the module type: GAS and SPEED use
			// versaoSoftwarePic18, both WIDEBAND variants use the wideband value, and any other
			// module gets 0.
			switch (dispositivo.getModuloCan()) {
				case GAS:
				case SPEED:
					versaoDisponivel = versaoSoftwarePic18;
					break;
				case WIDEBAND42:
				case WIDEBAND49:
					versaoDisponivel = versaoSoftwarePic18Wideband;
					break;
			}

			dispositivo.setVersaoDisponivel(versaoDisponivel);
		}

		// The model decides whether this row is added or an existing one replaced.
		tableDispositivoModel.atualizarOuAdicionarDispositivo(dispositivo);

		return dispositivo;
	}

	/**
	 * Runs on the event thread from the button column. It needs a selected row and then either
	 * opens the interface updater or starts a CAN module update.
	 */
	private void atualizar() {
		if (tableDispositivo.getSelectedRowCount() == 0) {
			JOptionPane.showMessageDialog(
					tela,
					"Selecione um dispositivo para continuar...",
					"Atenção!",
					JOptionPane.WARNING_MESSAGE);
			return;
		}

		final DispositivoRedeCan dispositivoAtualizando = tableDispositivoModel.getByIndice(tableDispositivo.getSelectedRow());

		// Returns without any message when the installed version is newer than the available one.
		// For example, available 12 and installed 14 stops here. An installed value of 255 is
		// exempt from this check.
		if (dispositivoAtualizando.getVersaoDisponivel() < dispositivoAtualizando.getVersaoSofware()
				&& dispositivoAtualizando.getVersaoSofware() != 255) {

			return;
		}

		// The interface row is not updated over CAN; a separate TelaUpdateInterface dialog is
		// opened instead.
		if (dispositivoAtualizando.isMonitor()) {
			new TelaUpdateInterface(tela, versaoDisponivel, true);
			return;
		}

		habilitarControles(false);
		tela.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {

			@Override
			protected Void doInBackground() throws Exception {
				exibirSaida(String.format("Iniciando processo de atualização: %s (Serial: %s)...",
						dispositivoAtualizando.getModuloCan().getNome(),
						dispositivoAtualizando.getNumeroSerieFormatado()));
				ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();

				// Only sends the start command; progress is followed afterwards by
				// monitorarAtualizacao once this worker succeeds.
				comunicadorEcu.redeCanStartUpdate(dispositivoAtualizando.getModuloCan());

				return null;
			}

			@Override
			protected void done() {
				try {
					get();
					monitorarAtualizacao();
				} catch (Exception ex) {
					Exception cause = (Exception) ex.getCause();

					if (cause == null) {
						cause = ex;
					}

					habilitarControles(true);
					tela.setCursor(Cursor.getDefaultCursor());

					cause.printStackTrace();
					exibirSaida(String.format("INFORMATION: [%s] %s\n",
							cause.getClass().getSimpleName(),
							cause.getMessage() != null ? cause.getMessage() : ""));

					TrataErro.gravarLog(cause);

					String msg;

					// EcuException messages are shown to the user as they are; any other failure
					// gets a generic restart message. A new search then refreshes the table.
					if (cause instanceof EcuException) {
						msg = cause.getMessage();
					} else {
						msg = "Atualização interrompida! Reinicie o processo...";
					}

					JOptionPane.showMessageDialog(tela, msg, "Atenção!", JOptionPane.INFORMATION_MESSAGE);
					localizarDispositivos();
				}
			}
		};

		worker.execute();
	}

	/**
	 * Must be called on the event thread after the start command succeeds. It blocks closing the
	 * dialog until the worker's done() restores DISPOSE_ON_CLOSE.
	 */
	private void monitorarAtualizacao() {
		progressBar.setValue(0);
		habilitarControles(false);
		tela.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		SwingWorker<Void, Integer> worker = new SwingWorker<Void, Integer>() {

			@Override
			protected Void doInBackground()
					throws Exception {
				// Waits one second after the start command before the first status read.
				Thread.sleep(1000);
				long inicio = System.currentTimeMillis();
				boolean processoConcluido = false;
				ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();

				// Polls every 500 ms and publishes the firmware progress value. A non-zero error
				// code aborts with its text, and a zero update step means success. After 60 s
				// without reaching step 0, it fails with a timeout.
				do {
					EcuStatusRedeCanUpdate status = comunicadorEcu.redeCanStatusUpdate();
					publish(status.getProgressBarFirmware());

					if (status.getPic18Erro() != 0) {
						String erro = getErro(status.getPic18Erro());
						throw new EcuErrorResultException(erro);
					}

					if (status.getStepAtualizaPic18() == 0) {
						processoConcluido = true;
						break;
					} else {
						Thread.sleep(500);
					}
				} while (System.currentTimeMillis() - inicio <= 60 * 1000);

				if (!processoConcluido) {
					throw new EcuErrorResultException(
							"Processo atingiu o tempo limite para concluir. Erro de timeout. Tente novamnte...");
				}

				return null;
			}

			@Override
			protected void process(List<Integer> progress) {
				if (progress != null) {
					progress.forEach(p -> {
						progressBar.setValue(p);
					});
				}
			}

			@Override
			protected void done() {
				try {
					// Closing is re-enabled before get(), so the dialog can be closed after a
					// failure as well as after a success.
					tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
					get();
					exibirSaida("Dispositvo atualizado com sucesso!");
					exibirSaida("");
					JOptionPane.showMessageDialog(tela,
							"Dispositivo atualizado com sucesso!",
							"Atualização",
							JOptionPane.INFORMATION_MESSAGE);
				} catch (Exception e) {
					Exception cause = (Exception) e.getCause();

					if (cause == null) {
						cause = e;
					}

					exibirSaida(String.format("INFORMATION: [%s] %s\n",
							cause.getClass().getSimpleName(),
							cause.getMessage() != null ? cause.getMessage() : ""));

					// Only EcuException causes, which include the error-code and timeout failures
					// above, get a dialog; other failures are only written to the output box and
					// the log.
					if (cause instanceof EcuException) {
						TrataErro.gravarLog(cause);
						cause.printStackTrace();
						JOptionPane.showMessageDialog(
								tela,
								cause.getMessage(),
								"Atenção!",
								JOptionPane.INFORMATION_MESSAGE);
					} else {
						TrataErro.gravarLog(e);
						e.printStackTrace();
					}
				}
				// Runs after both success and failure so the table shows the versions reported
				// after the update.
				localizarDispositivos();
			}
		};

		worker.execute();
	}

	/**
	 * Maps a single PIC18 error code to a message by exact match; an unknown or combined value
	 * yields "Erro [n]", for example "Erro [6]".
	 */
	private String getErro(int status) {
		String erro;

		switch (status) {
			case PIC18_ERRO_NAO_ENTROU_BOOTLOADER:
				erro = "Não iniciou modo de atualização!";
				break;
			case PIC18_ERRO_CRC_INVALIDO:
				erro = "CRC inválido!";
				break;
			case PIC18_ERRO_GRAVACAO_FLASH:
				erro = "Gravação do firmware!";
				break;
			case PIC18_ERRO_TENTATIVAS:
				erro = "Número máximo de tentativas!";
				break;
			case PIC18_ERRO_ADDRESS_INVALIDO:
				erro = "Endereço memória inválido!";
				break;
			case PIC18_ERRO_STEP_CHAR:
				erro = "Passos de gravação.";
				break;
			case PIC18_ERRO_TIMEOUT:
				erro = "Não obteve resposta da ECU.";
				break;
			case PIC18_ERRO_VERSAO_SOFTWARE:
				erro = "ECU mais recente. Atualize a interface.";
				break;
			case PIC18_ERRO_NAO_SAIU_BOOTLOADER:
				erro = "Não saiu do modo de atualização!";
				break;
			case PIC18_ERRO_AUTO_UPDATE_PELO_APP:
				erro = "Módulo(s) atualizado(s)!";
				break;
			default:
				erro = "Erro [" + status + "]";
				break;
		}

		return erro;
	}

	/**
	 * Sends the enter-bootloader command, then checks the device up to four times at 500 ms
	 * intervals. In bootloader with replicando 'V', the row is refreshed. In bootloader with any
	 * other replicando value, the whole command sequence starts again from the top. If the fourth
	 * check still shows no bootloader, it fails.
	 */
	private void entrarEmBootloader(DispositivoRedeCan dispositivo) throws Exception {
		int codigoProduto = dispositivo.getModuloCan().getId();
		ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();
		comunicadorEcu.redeCanEntrarBootloader(codigoProduto, dispositivo.getNumSerie());

		for (int i = 1; i <= 4; i++) {
			Thread.sleep(500);

			DispositivoRedeCan disp = comunicadorEcu.redeCanIdentificarDispositivo(codigoProduto, dispositivo.getNumSerie());

			if (disp.getBootloader() == 'S') {

				if (disp.getReplicando() != 'V') {
					entrarEmBootloader(dispositivo);
				} else {
					adicionarDispositivo(disp);
				}

				break;
			} else if (i == 4) {
				throw new Exception("Não foi possível entrar em modo bootloader. Tente novamente...");
			}
		}
	}

	/**
	 * Sends the leave command and marks the row as out of bootloader locally, without asking the
	 * device to confirm.
	 */
	private void sairDoBootloader(DispositivoRedeCan dispositivo) throws Exception {
		int codigoProduto = dispositivo.getModuloCan().getId();
		ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();

		comunicadorEcu.redeCanSairBootloader(codigoProduto, dispositivo.getNumSerie());

		dispositivo.setBootloader('N');
		adicionarDispositivo(dispositivo);
	}

	/**
	 * Disposing the modal dialog lets the blocked setVisible in the constructor return, which
	 * lowers the flag and removes the listener.
	 */
	private void fechar() {
		tela.dispose();
	}

}
