/*
 * The dialog lists the CAN devices found by a background search, and each row's button starts a
 * worker that loads that module's firmware file, enters bootloader, writes flash while reporting
 * progress, and leaves bootloader. A listener on the ECU communicator searches again when a
 * connection comes up and empties the table when one drops. The flag emPesquisaPorDispositivos,
 * together with habilitarControles, keeps searches from overlapping. While a module is being
 * written, the dialog's close operation is DO_NOTHING_ON_CLOSE, and the Esc handler reads that as
 * its busy marker. Log lines from any thread go through exibirSaida, and every write ends with a
 * new search.
 */
package br.com.galnotix.ecofuelmanager.gui.principal;

import br.com.galnotix.ecofuelmanager.config.versao.firmware.ArquivosFirmwareLoader;
import br.com.galnotix.ecofuelmanager.config.versao.firmware.VersaoFirmware;
import br.com.galnotix.ecofuelmanager.config.versao.firmware.VersaoFirmwareCan;
import br.com.galnotix.ecofuelmanager.data.ModuloCan;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcu;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcuListener;
import br.com.galnotix.ecofuelmanager.ecu.DispositivoRedeCan;
import br.com.galnotix.ecofuelmanager.ecu.TipoConexaoEcu;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuErrorResultException;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuException;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.opcao.tablealertas.ButtonColumn;
import br.com.galnotix.ecofuelmanager.gui.principal.redecan.DispositivoRedeCanTableEnum;
import br.com.galnotix.ecofuelmanager.gui.principal.redecan.DispositivoRedeCanTableModel;
import br.com.galnotix.ecofuelmanager.remoto.ComunicadorRemoto;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Updates the firmware of the CAN modules with the files downloaded by the firmware check
 * (wogen_ecofuel_*.bin, versions in VersaoFirmwareCan). A module is put in bootloader, written
 * block by block and taken out of bootloader, over the remote unit when it is connected,
 * otherwise over the ECU. Over the ECU the interface itself is listed too; it is updated through
 * TelaUpdateInterface. The constructor blocks until the modal dialog closes.
 */
public class TelaUpdateRedeCan {

	/**
	 * Its default close operation doubles as the flag that a write is in progress, which
	 * tratarEscFechar reads.
	 */
	private JDialog tela;
	private JProgressBar progressBar;
	/**
	 * This is enabled and disabled together with the table in habilitarControles, and a disabled
	 * column ignores clicks.
	 */
	private ButtonColumn botaoAtualizar;
	private JTable tableDispositivo;
	/**
	 * Workers change it only through invokeLater, so rows are added and removed on the event
	 * thread in the order the calls were queued.
	 */
	private DispositivoRedeCanTableModel tableDispositivoModel;
	private JTextArea txtSaida;

	/**
	 * This holds the per-module versions that getVersaoDisponivel maps onto each CAN device found.
	 */
	private VersaoFirmwareCan versaoDisponivelCan;
	/**
	 * The interface firmware version is given to the monitor row and passed on to
	 * TelaUpdateInterface.
	 */
	private VersaoFirmware versaoDisponivel;

	/**
	 * It is set when a search starts and cleared in done() or at the bootloader early return, so a
	 * later call runs again.
	 */
	private boolean emPesquisaPorDispositivos = false;
	/**
	 * It is kept in a field so that the exact instance added can be removed once the modal dialog
	 * returns.
	 */
	private ComunicadorEcuListener listener;

	public TelaUpdateRedeCan(JFrame parent, VersaoFirmwareCan versaoDisponivelCan, VersaoFirmware versaoDisponivel) {
		this.versaoDisponivelCan = versaoDisponivelCan;
		this.versaoDisponivel = versaoDisponivel;

		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref"));
		builder.append(criarPanelCabecalho());
		builder.append(criarPanelDados());

		tela = new JDialog(parent);
		tela.add(builder.getPanel());
		tela.setTitle("Atualização de módulos EcoFuel");
		tela.setModal(true);
		// DISPOSE_ON_CLOSE is the idle state; atualizar switches to DO_NOTHING_ON_CLOSE for the
		// write, and done() switches back.
		tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		tela.setResizable(false);
		tela.pack();
		tela.setLocationRelativeTo(parent);

		// The key binding needs tela's root pane, so it comes after the dialog is built.
		tratarEscFechar();

		ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();
		ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();
		comunicadorEcu.getListeners().add(listener = new ComunicadorEcuListener() {

			@Override
			public void dispositivoConectado(TipoConexaoEcu tipoConexaoEcu) {
				// Other connection types leave the screen as it is, but a disconnect of any type
				// clears it.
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

		// A first search is started before the dialog is shown, so its worker runs while the modal
		// dialog opens.
		if (isConectado()) {
			localizarDispositivos();
		} else {
			habilitarControles(false);
		}

		// The check runs once the dialog is on screen, so the message has a visible parent; fechar
		// then ends the modal wait.
		tela.addWindowListener(new WindowAdapter() {

			@Override
			public void windowOpened(WindowEvent e) {
				if (!isConectado()) {
					JOptionPane.showMessageDialog(tela,
							"Nenhum módulo foi encontrado.\nVerifique se os módulos estão ligados e conectados na rede EcoFuel!",
							"Atenção!", JOptionPane.INFORMATION_MESSAGE);
					fechar();
				}
			}
		});

		// Modal: returns when the dialog is closed; the listener lives as long as the dialog.
		tela.setVisible(true);
		// After setVisible returns, the listener is removed, so later connection events no longer
		// touch the closed dialog.
		comunicadorEcu.getListeners().remove(listener);
	}

	/**
	 * This is true if any one of three links is up: the ECU, the interface in bootloader, or the
	 * remote unit.
	 */
	private boolean isConectado() {
		ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();
		return comunicadorEcu.isEcuConectada() || comunicadorEcu.isBootloaderConectado() || ComunicadorRemoto.getCurrentInstance().isIotConectado();
	}

	private void tratarEscFechar() {
		// WHEN_IN_FOCUSED_WINDOW makes Esc work whichever component in the dialog has focus.
		tela.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Fechar");
		tela.getRootPane().getActionMap().put("Fechar", new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Esc is ignored while a module is being written (DO_NOTHING_ON_CLOSE).
				if (tela.getDefaultCloseOperation() != JDialog.DO_NOTHING_ON_CLOSE) {
					fechar();
				}
			}
		});
	}

	private JPanel criarPanelCabecalho() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref"));
		builder.append(new JLabel(new ImageIcon(getClass().getResource("/images/atualizar_can.png"))));
		JLabel label = new JLabel("Atualização do firmware dos módulos EcoFuel");
		Font f = label.getFont();
		label.setFont(new Font(f.getName(), Font.BOLD, 16));
		label.setForeground(Color.WHITE);
		builder.append(label);
		builder.border(Borders.DLU4);

		JPanel panel = builder.getPanel();
		// A background colour set on a panel is only painted when the panel is opaque.
		panel.setBackground(ItemOpcaoCor.CINZA.getValue());
		panel.setOpaque(true);
		return panel;
	}

	private JPanel criarPanelDados() {
		// Horizontal scrolling is off, so the columns share the fixed width; the vertical bar
		// stays so that width does not change when rows are added.
		JScrollPane scrollPane = new JScrollPane(criarTableDispositivos(),
				ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("410dlu", "pref, 4dlu, pref, 4dlu, pref, 4dlu, pref"));
		builder.appendTitle("Dispositivos conectados ao sistema");
		builder.nextRow();
		builder.append(scrollPane);
		builder.nextRow();
		builder.append(criarPanelAviso());
		builder.nextRow();
		builder.append(criarPanelStatus());
		builder.border(Borders.DIALOG);
		return builder.getPanel();
	}

	private JPanel criarPanelAviso() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref"));
		builder.append(new JLabel(new ImageIcon(getClass().getResource("/images/aviso.png"))));
		JLabel lbl = new JLabel("Mantenha a ECU e os módulos EcoFuel ligados durante todo o processo de atualização.");
		lbl.setFont(lbl.getFont().deriveFont(Font.BOLD));
		builder.append(lbl);

		// The warning is centred inside the wide single column.
		DefaultFormBuilder builderCenter = new DefaultFormBuilder(new FormLayout("center:pref:grow"));
		builderCenter.append(builder.getPanel());
		return builderCenter.getPanel();
	}

	private JTable criarTableDispositivos() {
		DispositivoRedeCanTableModel model = new DispositivoRedeCanTableModel();
		JTable table = new JTable(model);
		// With single selection, atualizar can act on one device through getSelectedRow.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Reordering is off so that view column indexes equal the enum ordinals used by the
		// renderer and by ButtonColumn.
		table.getTableHeader().setReorderingAllowed(false);
		table.setRowHeight(50);
		// Product names are left-aligned and every other String column is centred.
		table.setDefaultRenderer(String.class, new DefaultTableCellRenderer() {

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				JLabel lbl = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				if (column == DispositivoRedeCanTableEnum.NOME_PRODUTO.ordinal()) {
					lbl.setHorizontalAlignment(SwingConstants.LEFT);
				} else {
					lbl.setHorizontalAlignment(SwingConstants.CENTER);
				}
				return lbl;
			}
		});
		table.getColumnModel().getColumn(DispositivoRedeCanTableEnum.NOME_PRODUTO.ordinal()).setPreferredWidth(110);

		Action atualizarAction = new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// atualizar runs on a later event turn, after the button's editing stop has been
				// handled; it uses the table selection, not the model row in the action command.
				SwingUtilities.invokeLater(() -> atualizar());
			}
		};
		ButtonColumn buttonColumn = new ButtonColumn(table, atualizarAction, DispositivoRedeCanTableEnum.BOTAO.ordinal());

		// Four rows visible: 4 × 50 px.
		table.setPreferredScrollableViewportSize(new Dimension(table.getPreferredScrollableViewportSize().width, 4 * table.getRowHeight()));

		this.tableDispositivo = table;
		this.tableDispositivoModel = model;
		this.botaoAtualizar = buttonColumn;
		return table;
	}

	private void habilitarControles(boolean habilitar) {
		tableDispositivo.setEnabled(habilitar);
		botaoAtualizar.setEnabled(habilitar);
	}

	private JPanel criarPanelStatus() {
		// The bar runs from 0 to 100, and the write worker publishes percentages into it.
		progressBar = new JProgressBar(0, 100);
		progressBar.setStringPainted(true);

		txtSaida = new JTextArea(6, 30);
		txtSaida.setEditable(false);
		txtSaida.setFocusable(false);

		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:min:grow"));
		builder.append(progressBar);
		builder.append(new JScrollPane(txtSaida));
		return builder.getPanel();
	}

	/**
	 * Safe from worker threads: the text is appended on the event thread.
	 */
	private void exibirSaida(String texto) {
		SwingUtilities.invokeLater(() -> {
			// The whole text is rebuilt on each append, then the caret is moved to the end so the
			// newest line scrolls into view.
			txtSaida.setText(txtSaida.getText() + texto + "\n");
			txtSaida.setCaretPosition(txtSaida.getDocument().getLength());
		});
	}

	private void localizarDispositivos() {
		// Calls made while a search runs are dropped.
		if (emPesquisaPorDispositivos) {
			return;
		}
		emPesquisaPorDispositivos = true;

		// An interface in bootloader answers no CAN command: only its own row is listed.
		if (ComunicadorEcu.getCurrentInstance().isBootloaderConectado()) {
			// No worker runs here, so the flag is reset before returning.
			tableDispositivoModel.removerTodos();
			tableDispositivoModel.adicionarDispositivo(getDispositivoMonitor());
			emPesquisaPorDispositivos = false;
			return;
		}

		// Controls stay disabled and the wait cursor stays until done(), whether the search worked
		// or not.
		habilitarControles(false);
		tela.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {

			private Exception exception;

			@Override
			protected Void doInBackground() throws Exception {
				exibirSaida("Procurando dispositivos...");
				try {
					// Since invokeLater runs tasks in order, this clear happens before any row
					// added below.
					SwingUtilities.invokeLater(() -> tableDispositivoModel.removerTodos());

					ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();
					List<DispositivoRedeCan> lista;
					// When the remote unit is connected it is used, even if the ECU is also up,
					// and then no monitor row is added.
					if (comunicadorRemoto.isIotConectado()) {
						lista = comunicadorRemoto.redeCanListarDispositivos();
					} else {
						lista = ComunicadorEcu.getCurrentInstance().redeCanListarDispositivos();
						DispositivoRedeCan monitor = getDispositivoMonitor();
						// The monitor row is queued before the loop's rows, so it appears first in
						// the table.
						SwingUtilities.invokeLater(() -> tableDispositivoModel.adicionarDispositivo(monitor));
					}

					int qtdLocalizados = 0;
					for (DispositivoRedeCan disp : lista) {
						// Products this program does not know are skipped.
						if (disp.getModuloCan() == null) {
							continue;
						}
						// The available version is set before the row is queued; it is 0 for
						// modules without a file, and atualizar then refuses them.
						disp.setVersaoDisponivel(getVersaoDisponivel(disp.getModuloCan()));
						SwingUtilities.invokeLater(() -> tableDispositivoModel.atualizarOuAdicionarDispositivo(disp));
						exibirSaida(String.format("Encontrado: %s (Serial: %s - %s)", disp.getModuloCan().getNome(),
								disp.getNumeroSerieFormatado(), disp.getVersaoSoftwareFormatado()));
						// Only known modules are counted: a list of three with one unknown product
						// ends with "2 módulo(s)".
						qtdLocalizados++;
					}

					exibirSaida(String.format("Fim da pesquisa. (%d módulo(s) encontrado(s))", qtdLocalizados));
					exibirSaida("");
				} catch (Exception ex) {
					// The failure is only stored here and reported in done() on the event thread,
					// because doInBackground still returns normally.
					this.exception = ex;
				}
				return null;
			}

			@Override
			protected void done() {
				// Controls are re-enabled and the cursor restored even when the search failed.
				habilitarControles(true);
				tela.setCursor(Cursor.getDefaultCursor());
				if (exception != null) {
					exception.printStackTrace();
					exibirSaida("INFORMATION: " + (exception.getMessage() != null ? exception.getMessage() : exception.getClass().getSimpleName()));
					JOptionPane.showMessageDialog(tela, "Tente novamente...", "Localizar dispositivos", JOptionPane.INFORMATION_MESSAGE);
				}
				emPesquisaPorDispositivos = false;
			}
		};
		worker.execute();
	}

	/**
	 * The interface connected by USB; its available version is the interface firmware's.
	 */
	private DispositivoRedeCan getDispositivoMonitor() {
		ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();
		// The monitor row is built from the ECU communicator's own data, not from a CAN listing.
		DispositivoRedeCan disp = new DispositivoRedeCan();
		disp.setMonitor(true);
		disp.setModeloECU(comunicadorEcu.getModeloECU());
		disp.setNumeroSerieMonitor(comunicadorEcu.getNumSerieFormatado());
		disp.setVersaoSofware(comunicadorEcu.getVersaoSoftwareEcu());
		disp.setVersaoDisponivel(versaoDisponivel.getVersaoFirmware());
		return disp;
	}

	/**
	 * 0 when no firmware file is offered for the module (WIDEBAND42).
	 */
	private int getVersaoDisponivel(ModuloCan modulo) {
		// Any module other than these three gets 0, as WIDEBAND42 does.
		switch (modulo) {
			case GAS:
				return versaoDisponivelCan.getVersaoGas();
			case SPEED:
				return versaoDisponivelCan.getVersaoSpeed();
			case WIDEBAND49:
				return versaoDisponivelCan.getVersaoWideband49();
			default:
				return 0;
		}
	}

	private void atualizar() {
		if (tableDispositivo.getSelectedRowCount() == 0) {
			JOptionPane.showMessageDialog(tela, "Selecione um dispositivo para continuar...", "Atenção!", JOptionPane.WARNING_MESSAGE);
			return;
		}

		// The selected row is used as the model index.
		final DispositivoRedeCan dispositivo = tableDispositivoModel.getByIndice(tableDispositivo.getSelectedRow());

		// A value of 0 or less means no file is offered, as getVersaoDisponivel returns for
		// unknown modules.
		if (dispositivo.getVersaoDisponivel() <= 0) {
			JOptionPane.showMessageDialog(tela, "Não há firmware disponível para este dispositivo.\nBusque as atualizações de firmware novamente...",
					"Atenção!", JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		// As in the interface update, a newer installed version is left alone; the same version
		// can be written again. 255 means no valid firmware, so it is always updated.
		if (dispositivo.getVersaoDisponivel() < dispositivo.getVersaoSofware() && dispositivo.getVersaoSofware() != 255) {
			// For example, with 12 available and 14 installed, the method returns with no message;
			// with 12 installed, the module is written again.
			return;
		}

		if (dispositivo.isMonitor()) {
			// The monitor row is handed to the interface update screen, and a new search follows.
			new TelaUpdateInterface(tela, versaoDisponivel, true);
			localizarDispositivos();
			return;
		}

		// On the event thread, before the worker starts, the controls are locked, the cursor
		// changed and progress reset.
		habilitarControles(false);
		tela.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// Closing is blocked while the module is being written.
		tela.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		progressBar.setValue(0);

		SwingWorker<Void, Integer> worker = new SwingWorker<Void, Integer>() {

			@Override
			protected Void doInBackground() throws Exception {
				ModuloCan modulo = dispositivo.getModuloCan();
				exibirSaida(String.format("Iniciando processo de atualização: %s (Serial: %s)...", modulo.getNome(), dispositivo.getNumeroSerieFormatado()));

				// The loader is picked by module, available version and board id; it supplies both
				// the bytes and the flash address range.
				ArquivosFirmwareLoader loader = new ArquivosFirmwareLoader(modulo, dispositivo.getVersaoDisponivel(), dispositivo.getIdPlaca());
				byte[] conteudo = loader.carregarConteudoCan();

				int codigoProduto = modulo.getId();
				int numSerie = dispositivo.getNumSerie();
				ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();
				ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();
				// The link is chosen once, so bootloader entry, the write and the exit all go
				// through the same communicator.
				boolean remoto = comunicadorRemoto.isIotConectado();

				// If bootloader entry fails, an exception is thrown here, no flash is written, and
				// done() reports the failure.
				entrarEmBootloader(codigoProduto, numSerie, remoto);
				exibirSaida("Gravando firmware...");

				if (remoto) {
					comunicadorRemoto.redeCanGravarDadosMemoriaFlash(codigoProduto, numSerie, loader.getEnderecoInicial(), loader.getEnderecoFinal(), conteudo,
							(qtdProcessado, qtdTotal, progresso) -> publish(progresso));
					// Over the remote unit, leaving bootloader is the same command as entering it,
					// with false.
					comunicadorRemoto.redeCanBootloader(false, codigoProduto, numSerie);
				} else {
					comunicadorEcu.redeCanGravarDadosMemoriaFlash(codigoProduto, numSerie, loader.getEnderecoInicial(), loader.getEnderecoFinal(), conteudo,
							(qtdProcessado, qtdTotal, progresso) -> publish(progresso));
					comunicadorEcu.redeCanSairBootloader(codigoProduto, numSerie);
				}
				// Once bootloader is left, the bar is forced to 100.
				publish(100);
				return null;
			}

			@Override
			protected void process(List<Integer> chunks) {
				// publish may combine several values into one call, so only the newest is shown.
				progressBar.setValue(chunks.get(chunks.size() - 1));
			}

			@Override
			protected void done() {
				// Closing is allowed again before get(), whether the write worked or failed.
				tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
				tela.setCursor(Cursor.getDefaultCursor());
				habilitarControles(true);
				try {
					get();
					exibirSaida("Dispositvo atualizado com sucesso!");
					exibirSaida("");
					JOptionPane.showMessageDialog(tela, "Dispositivo atualizado com sucesso!", "Atualização", JOptionPane.INFORMATION_MESSAGE);
				} catch (Exception ex) {
					// get() wraps the failure; only an EcuException message is shown as it is.
					Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
					// The failure is logged with TrataErro using the wrapper, while the message
					// shown comes from its cause.
					cause.printStackTrace();
					// The trailing newline plus the one from exibirSaida leaves a blank line after
					// the error.
					exibirSaida(String.format("INFORMATION: [%s] %s\n", cause.getClass().getSimpleName(), cause.getMessage() != null ? cause.getMessage() : ""));
					TrataErro.gravarLog(ex);
					String msg = cause instanceof EcuException ? cause.getMessage() : "Atualização interrompida! Reinicie o processo...";
					JOptionPane.showMessageDialog(tela, msg, "Atenção!", JOptionPane.INFORMATION_MESSAGE);
				}
				// Searched again after success or failure, so the table shows the new versions.
				localizarDispositivos();
			}
		};
		worker.execute();
	}

	/**
	 * Sends the bootloader command and checks the module up to 4 times, 500 ms apart. A module
	 * in bootloader whose replicando is not 'V' gets the command again.
	 */
	private void entrarEmBootloader(int codigoProduto, int numSerie, boolean remoto) throws Exception {
		ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();
		ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();

		// Trace: pass 1 sends the command, waits 500 ms and identifies the module. If it reports
		// 'S' with 'V', the method returns. If it is not in bootloader, later passes only wait and
		// check again.
		for (int i = 1; i <= 4; i++) {
			if (i == 1) {
				if (remoto) {
					comunicadorRemoto.redeCanBootloader(true, codigoProduto, numSerie);
				} else {
					comunicadorEcu.redeCanEntrarBootloader(codigoProduto, numSerie);
				}
			}
			Thread.sleep(500);

			DispositivoRedeCan disp = remoto
					? comunicadorRemoto.redeCanIdentificarDispositivo(codigoProduto, numSerie)
					: comunicadorEcu.redeCanIdentificarDispositivo(codigoProduto, numSerie);
			// A module in bootloader without 'V' gets the command again, and the next pass checks
			// it after another 500 ms.
			if (disp.getBootloader() == 'S') {
				if (disp.getReplicando() == 'V') {
					return;
				}
				if (remoto) {
					comunicadorRemoto.redeCanBootloader(true, codigoProduto, numSerie);
				} else {
					comunicadorEcu.redeCanEntrarBootloader(codigoProduto, numSerie);
				}
			}
		}
		// This is reached after the fourth check fails, about 2 s of waiting in total.
		throw new EcuErrorResultException("Não foi possível entrar em modo bootloader. Tente novamente...");
	}

	private void fechar() {
		// Disposing ends the modal setVisible in the constructor, which then removes the listener.
		tela.dispose();
	}

}
