/*
 * Shows a modal dialog for managing the logs stored on the connected datalogger device: list,
 * download, delete, reset the numbering, format, and email them. The constructor builds the
 * panels, loads the device status and registers a connection listener. It then starts a polling
 * thread that reloads the controls when the device starts or stops recording. Actions run on the
 * event thread. While a command runs they raise aguardarExecucaoComandos so the poller stays idle.
 * abrir blocks on the modal dialog and returns the logs downloaded by carregarLog(false). fechar
 * stops the poller, drops the listener and disposes the dialog.
 */
package br.com.galnotix.ecofuelmanager.datalogger;

import br.com.galnotix.ecofuelmanager.config.GerenciadorConfiguracao;
import br.com.galnotix.ecofuelmanager.data.ModeloECU;
import br.com.galnotix.ecofuelmanager.datalogger.arquivo.log.LogArquivoGravacao;
import br.com.galnotix.ecofuelmanager.datalogger.data.Log;
import br.com.galnotix.ecofuelmanager.datalogger.data.LogInformacao;
import br.com.galnotix.ecofuelmanager.datalogger.tables.tableaberturadatalogger.AberturaDataloggerTableColumnEnum;
import br.com.galnotix.ecofuelmanager.datalogger.tables.tableaberturadatalogger.AberturaDataloggerTableModel;
import br.com.galnotix.ecofuelmanager.datalogger.tables.tableinfocanal.BooleanCanalInfoTableRenderer;
import br.com.galnotix.ecofuelmanager.datalogger.tables.tableinfocanal.CheckBoxHeader;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcu;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcuListener;
import br.com.galnotix.ecofuelmanager.ecu.TipoConexaoEcu;
import br.com.galnotix.ecofuelmanager.ecu.datalogger.LogEcu;
import br.com.galnotix.ecofuelmanager.ecu.datalogger.StatusDataloggerEcu;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.gui.principal.TelaPrincipal;
import br.com.galnotix.ecofuelmanager.gui.principal.email.IEmailVariosArquivos;
import br.com.galnotix.ecofuelmanager.gui.principal.email.TelaEnvioConteudo;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class TelaAberturaDataloggerEcu {

	private JDialog tela;
	private JButton botaoCarregar;
	private JButton botaoRemover;
	private JButton botaoReiniciarSeq;
	private JButton botaoFormatar;
	private JButton botaoEnviarPorEmail;
	private JButton botaoFrequencia;

	private JCheckBox chkSelecionarTodos;
	private JLabel lblModeloEcu;
	private JLabel lblNumSerie;
	private JProgressBar barraProgressoLogs;
	private JProgressBar barraProgressoMemoria;
	private JLabel lblUltimaSeqLog;
	private JLabel lblEcuGravando;
	private JTable tableLogs;

	private AberturaDataloggerTableModel model;
	private List<LogEcu> logs;
	/**
	 * Result handed back by abrir; only carregarLog(false) adds to it, and it is cleared at the
	 * start of each load and on any load failure.
	 */
	private List<Log> logsSelecionados = new ArrayList<Log>();

	private ComunicadorEcuListener eventoDispositivo;
	/**
	 * The communicator captured once at construction; listener registration and removal instead
	 * fetch ComunicadorEcu.getCurrentInstance() again.
	 */
	private ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();

	/**
	 * Cached recording flag, written by carregarValoresDatalogger and read by the poller, abrir
	 * and carregarLogs; volatile because the poller reads it from another thread.
	 */
	private volatile boolean ecuGravandoLog;
	/**
	 * Set only by fechar; the poller checks it once per cycle, so it can take up to one sleep
	 * period to stop.
	 */
	private volatile boolean finalizaProcessoThread;
	/**
	 * Raised by carregarLog, removerLog, reinicializarSequencia and formatar while they talk to
	 * the device, so the poller neither queries the device nor rebuilds the controls underneath
	 * them.
	 */
	private volatile boolean aguardarExecucaoComandos;

	public TelaAberturaDataloggerEcu(Frame parent) {
		FormLayout layout = new FormLayout("fill:pref:grow", "pref, fill:pref:grow");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.append(criarPanelCabecalho());
		builder.append(criarPanelConteudo());

		tela = new JDialog(parent);
		tela.add(builder.getPanel());
		tela.setTitle("Datalogger - Wogen EcoFuel Manager");
		tela.setModal(true);
		tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		tela.setResizable(false);
		tela.pack();
		tela.setLocationRelativeTo(parent);

		// Must come after the panels are built, because it writes to the button, label and table
		// fields. When connected, it also sets ecuGravandoLog, which abrir checks before showing
		// the dialog.
		habilitarControlesEcu(TelaPrincipal.instance.isEcuConectada);

		// Adiciona um processo para tratar alterações na conexão do dispositivo
		eventoDispositivo = new ComunicadorEcuListener() {

			@Override
			public void dispositivoConectado(TipoConexaoEcu tipoConexaoEcu) {
				// Connection events are moved to the event thread because habilitarControlesEcu
				// touches Swing components.
				SwingUtilities.invokeLater(() -> habilitarControlesEcu(true));
			}

			@Override
			public void dispositivoDesconectado(TipoConexaoEcu tipoConexaoEcu) {
				SwingUtilities.invokeLater(() -> habilitarControlesEcu(false));
			}
		};
		// The listener is added to the shared communicator's list and removed again in fechar, so
		// the closed dialog stops reacting to connection changes.
		ComunicadorEcu.getCurrentInstance().getListeners().add(eventoDispositivo);
		// The poller starts here, before the dialog is shown, and runs until fechar sets
		// finalizaProcessoThread.
		criarThreadDispositvoOcupado();

		tela.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				fechar();
			}
		});
		tratarEscFechar();
	}

	/**
	 * Polls the device every 2 seconds on a plain background thread to notice when it starts or
	 * stops recording on its own.
	 */
	private void criarThreadDispositvoOcupado() {
		Thread processo = new Thread(() -> {
			try {
				while (!finalizaProcessoThread) {
					try {
						// Skipped while disconnected or while a dialog action holds the device, so
						// the poll does not interleave with that action's commands.
						if (comunicadorEcu.isEcuConectada() && !aguardarExecucaoComandos) {
							boolean ecuOcupada = verificarEcuOcupada();
							// Reload only when the device's busy state differs from the cached
							// ecuGravandoLog flag. habilitarControlesEcu(true) re-reads the status,
							// which brings the flag back in line, so an unchanged state causes no
							// extra traffic. The controls change on the event thread, and not while
							// a dialog action started meanwhile holds aguardarExecucaoComandos.
							if ((ecuOcupada && !ecuGravandoLog) || (!ecuOcupada && ecuGravandoLog)) {
								SwingUtilities.invokeAndWait(() -> {
									if (!aguardarExecucaoComandos) {
										habilitarControlesEcu(true);
									}
								});
							}
						}
					} catch (Exception e) {
						// A failed query is only printed; polling goes on.
						e.printStackTrace();
					}
					// An interrupt during the sleep escapes to the outer catch and ends the loop
					// for good.
					Thread.sleep(2000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		processo.start();
	}

	/**
	 * Returns the downloaded logs, or an empty list if the device was recording at construction
	 * time, if the user closed the dialog without loading, or if loading failed.
	 */
	public List<Log> abrir() {
		if (ecuGravandoLog) {
			JOptionPane.showMessageDialog(TelaPrincipal.instance.getTela(),
					"ATEN\u00c7\u00c3O:  LOGGER SENDO GRAVADO!\n\nPara fazer a leitura de LOGGER gravado no Monitor ou "
							+ "Interface USB-CAN, finalize a grava\u00e7\u00e3o do LOGGER.",
					"Aten\u00e7\u00e3o!", JOptionPane.INFORMATION_MESSAGE);
			fechar();
		} else {
			// The dialog is modal, so this call blocks until fechar disposes it; only then is
			// logsSelecionados returned.
			tela.setVisible(true);
		}
		return logsSelecionados;
	}

	/**
	 * Header strip: icon in column 2, title in column 4, and the bar image right-aligned in the
	 * growing last column.
	 */
	private JPanel criarPanelCabecalho() {
		// Cria o layout da linha pai (ImageIcon + Título + Barra)
		DefaultFormBuilder builder = new DefaultFormBuilder(
				new FormLayout("8dlu, pref, 8dlu, pref, 4dlu, right:pref:grow"));

		// Adiciona o ícone do datalogger na tela (1ª linha, 2ª coluna)
		builder.nextColumn();
		// getResource returns null if the image is not on the classpath, and ImageIcon then fails,
		// so the dialog cannot be built without these resources.
		builder.append(new JLabel(new ImageIcon(getClass().getResource("/images/datalogger.png"))));

		// Adiciona o título da Tela (1ª linha, 4ª coluna)
		builder.append(criarLabelCabecalho());

		// Adiciona o ícone da barra na tela (1ª linha, 6ª coluna)
		builder.append(criarIconeBarra());

		// Armazena o painel criado
		JPanel panel = builder.getPanel();
		panel.setBackground(Color.WHITE);
		panel.setOpaque(true);
		panel.setBorder(new EtchedBorder());

		// Retorna o Panel
		return panel;
	}

	private JLabel criarLabelCabecalho() {
		JLabel label = new JLabel("Datalogger - Wogen EcoFuel Manager");
		Font f = label.getFont();
		label.setFont(new Font(f.getName(), Font.BOLD, 16));

		return label;
	}

	private JLabel criarIconeBarra() {
		Icon iconeBarra = new ImageIcon(getClass().getResource("/images/logo_barra.jpg"));
		return new JLabel(iconeBarra);
	}

	private JPanel criarPanelConteudo() {
		// Four components side by side: the button column, a vertical separator, the log table and
		// the device data panel.
		FormLayout layout = new FormLayout("pref, 4dlu, pref, 4dlu, pref, 4dlu, pref", "fill:pref:grow");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.append(criarPanelBotoes());
		builder.append(new JSeparator(SwingConstants.VERTICAL));
		builder.append(criarPanelConteudoLista());
		builder.append(criarPanelDadosEcu());
		builder.border(Borders.DLU4);

		return builder.getPanel();
	}

	private JPanel criarPanelConteudoLista() {
		DefaultFormBuilder builder = new DefaultFormBuilder(
				new FormLayout("fill:420dlu:grow", "pref, 4dlu, fill:260dlu:grow"));
		builder.append(criarPanelTituloLista());

		// Cria a tabela com rolagem
		builder.nextRow();
		// The vertical scrollbar is always shown, so the table width stays the same whether or not
		// the list overflows.
		builder.append(new JScrollPane(criarTableLogs(), ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED));

		return builder.getPanel();
	}

	private JPanel criarPanelTituloLista() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow, 4dlu, pref"));

		// Adiciona o título
		builder.appendTitle("Logs gravados no dispositivo");

		return builder.getPanel();
	}

	private JPanel criarPanelDadosEcu() {
		// Fixed 300px width, with a 164px first row for the device model image and name set by
		// carregarValoresDatalogger.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:300px", "164px, 25dlu, pref"));
		builder.append(criarLabelModeloEcu());
		builder.append(criarPanelConfigurarFrequencia());
		builder.append(criarPanelDadosDatalogger());

		return builder.getPanel();
	}

	private JLabel criarLabelModeloEcu() {
		JLabel lbl = new JLabel();
		lbl.setVerticalTextPosition(SwingConstants.BOTTOM);
		lbl.setHorizontalTextPosition(SwingConstants.CENTER);
		lbl.setHorizontalAlignment(SwingConstants.CENTER);
		lbl.setIconTextGap(0);
		lblModeloEcu = lbl;

		return lbl;
	}

	private JPanel criarPanelConfigurarFrequencia() {
		DefaultFormBuilder builder = new DefaultFormBuilder(
				new FormLayout("15dlu, fill:pref:grow, 15dlu", "center:pref"));
		builder.nextColumn();
		builder.append(criarBotaoConfigurarFrequencia());

		return builder.getPanel();
	}

	/**
	 * The button starts hidden; habilitarControlesEcu shows it only while a device is connected.
	 */
	private JButton criarBotaoConfigurarFrequencia() {
		JButton botao = new JButton("Configurar frequ\u00eancia");
		botao.setMnemonic('Q');
		botao.setToolTipText("Configura a frequ\u00eancia do Datalogger");
		botao.setVisible(false);
		botao.addActionListener(e -> {
			SwingUtilities.invokeLater(() -> {
				// The frequency dialog is owned by the main window rather than this dialog.
				new TelaConfiguracaoFrequencia(TelaPrincipal.instance.getTela()).abrir();
			});
		});

		botaoFrequencia = botao;
		return botao;
	}

	private JPanel criarPanelDadosDatalogger() {
		// Placeholder texts, replaced by carregarValoresDatalogger on connect or by "-" in
		// zerarValoresDatalogger.
		lblNumSerie = new JLabel("9999.9999");
		lblUltimaSeqLog = new JLabel("#99");

		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, fill:pref:grow"));
		builder.append(new JLabel("Logs gravados"), 3);
		builder.append(criarBarraProgressoLogs(), 3);
		builder.append(new JLabel("Memoria ocupada"), 3);
		builder.append(criarBarraProgressoMemoria(), 3);
		builder.appendRow("10dlu");
		builder.append("", new JLabel());
		builder.nextColumn(2);
		builder.append("N\u00famero de s\u00e9rie", lblNumSerie);
		builder.append("\u00daltimo log gravado", lblUltimaSeqLog);
		builder.append(criarLabelEcuGravandoLog());

		return builder.getPanel();
	}

	private JProgressBar criarBarraProgressoLogs() {
		JProgressBar barraProgresso = new JProgressBar(SwingConstants.HORIZONTAL);
		barraProgresso.setStringPainted(true);
		barraProgressoLogs = barraProgresso;

		return barraProgresso;
	}

	private JProgressBar criarBarraProgressoMemoria() {
		JProgressBar barraProgresso = new JProgressBar(SwingConstants.HORIZONTAL);
		barraProgresso.setStringPainted(true);
		barraProgressoMemoria = barraProgresso;

		return barraProgresso;
	}

	/**
	 * Builds the log table with a select-all header checkbox and sets the column widths and
	 * alignment, storing the table and model in the fields the other methods use.
	 */
	private JTable criarTableLogs() {
		AberturaDataloggerTableModel model = new AberturaDataloggerTableModel();
		JTable table = new JTable(model);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// Cria os acontecimentos do clique
		table.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				// Verifica se foi um duplo clique com o botão esquerdo
				if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
					// Verifica se o clique não foi na coluna de seleção
					int row = table.rowAtPoint(e.getPoint());
					int col = table.columnAtPoint(e.getPoint());
					// Double-clicking on the selection column is ignored, so clicking a checkbox
					// there does not trigger a download.
					if (row >= 0 && col > AberturaDataloggerTableColumnEnum.SELECAO.ordinal()) {
						// Carrega o log selecionado
						SwingUtilities.invokeLater(() -> carregarLog(false));
					}
				}
			}
		});

		// Cria o checkbox para o cabeçalho
		CheckBoxHeader checkBoxHeader = new CheckBoxHeader(new ItemListener() {
			// Guards against re-entry: check.setSelected below fires itemStateChanged again, and
			// without the flag that second event would call selecionarTodos a second time.
			private boolean emProcessamento = false;

			@Override
			public void itemStateChanged(ItemEvent e) {
				if (emProcessamento)
					return;

				try {
					emProcessamento = true;
					JCheckBox check = (JCheckBox) e.getSource();
					// The model toggles every row and reports the resulting state, which the
					// header checkbox is then forced to show.
					boolean status = model.selecionarTodos();
					if (status != check.isSelected())
						check.setSelected(status);
				} finally {
					emProcessamento = false;
				}
			}
		});
		chkSelecionarTodos = checkBoxHeader;
		table.getColumnModel().getColumn(AberturaDataloggerTableColumnEnum.SELECAO.ordinal())
				.setHeaderRenderer(checkBoxHeader);
		table.setDefaultRenderer(Boolean.class,
				new BooleanCanalInfoTableRenderer(table.getDefaultRenderer(Boolean.class)));

		// Armazena os dados nas variáveis globais
		tableLogs = table;
		this.model = model;

		// Organiza as colunas
		DefaultTableCellRenderer centerCellRenderer = new DefaultTableCellRenderer();
		centerCellRenderer.setHorizontalAlignment(JLabel.CENTER);

		// Modifica os tamanhos
		int qtdColunas = table.getColumnCount();
		for (int i = 0; i < qtdColunas; i++) {
			// Relies on the table model's columns being in the same order as the enum constants,
			// because column i is looked up as values()[i].
			AberturaDataloggerTableColumnEnum colEnum = AberturaDataloggerTableColumnEnum.values()[i];
			boolean centralizar = true;
			int width = 0;

			switch (colEnum) {
			case SELECAO:
				centralizar = false;
				break;
			case LOG:
				width = 10;
				break;
			case FREQUENCIA:
				width = 20;
				break;
			case CANAIS:
				width = 10;
				break;
			case TEMPO:
				width = 14;
				break;
			default:
				break;
			}

			TableColumn column = table.getColumnModel().getColumn(i);
			// The selection column is capped at 40 pixels and keeps the Boolean renderer; every
			// other column is centered, and columns not named in the switch get a preferred width
			// of 0.
			if (colEnum == AberturaDataloggerTableColumnEnum.SELECAO)
				column.setMaxWidth(40);
			else
				column.setPreferredWidth(width);

			if (centralizar)
				column.setCellRenderer(centerCellRenderer);
		}

		return table;
	}

	/**
	 * Buttons are stacked in one column, with a glue row pushing Voltar to the bottom. Each action
	 * is queued with invokeLater so the button finishes its click handling first.
	 */
	private JPanel criarPanelBotoes() {
		// Cria os botões
		botaoCarregar = criarBotaoOpcao("Carregar log", "/images/carregar_log.png", 'C');
		botaoRemover = criarBotaoOpcao("Remover log", "/images/remover_log.png", 'R');
		botaoReiniciarSeq = criarBotaoOpcao("Reiniciar contagem", "/images/reiniciar_seq.png", 'N');
		botaoFormatar = criarBotaoOpcao("Formatar", "/images/formatar_log.png", 'F');
		botaoEnviarPorEmail = criarBotaoOpcao("Enviar p/ Email", "/images/enviar_email.png", 'E');
		JButton botaoVoltar = criarBotaoOpcao("Voltar", "/images/fechar.png", 'V');

		// Cria a coluna única
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref"));
		builder.append(botaoCarregar);
		builder.append(botaoRemover);
		builder.append(botaoReiniciarSeq);
		builder.append(botaoFormatar);
		builder.append(botaoEnviarPorEmail);
		builder.appendGlueRow();
		builder.append(new JLabel());
		builder.append(botaoVoltar);

		// Cria os acontecimentos dos botões
		botaoCarregar.addActionListener(e -> {
			SwingUtilities.invokeLater(() -> carregarLog(false));
		});
		botaoRemover.addActionListener(e -> {
			SwingUtilities.invokeLater(() -> removerLog());
		});
		botaoReiniciarSeq.addActionListener(e -> {
			SwingUtilities.invokeLater(() -> reinicializarSequencia());
		});
		botaoFormatar.addActionListener(e -> {
			SwingUtilities.invokeLater(() -> formatar());
		});
		botaoEnviarPorEmail.addActionListener(e -> {
			SwingUtilities.invokeLater(() -> enviarPorEmail());
		});
		botaoVoltar.addActionListener(e -> {
			SwingUtilities.invokeLater(() -> fechar());
		});

		// Retorna o painel
		return builder.getPanel();
	}

	/**
	 * Icon path is a classpath resource; the text sits centered under the icon.
	 */
	private JButton criarBotaoOpcao(String titulo, String icone, char atalho) {
		JButton botao = new JButton(titulo);
		botao.setMnemonic(atalho);
		botao.setIcon(new ImageIcon(getClass().getResource(icone)));
		botao.setVerticalTextPosition(SwingConstants.BOTTOM);
		botao.setHorizontalTextPosition(SwingConstants.CENTER);

		return botao;
	}

	private JLabel criarLabelEcuGravandoLog() {
		JLabel lbl = new JLabel();
		lbl.setText(" Dispositivo gravando log... ");
		lbl.setForeground(Color.WHITE);
		lbl.setBackground(Color.RED);
		lbl.setFont(lbl.getFont().deriveFont(Font.BOLD));
		lbl.setHorizontalTextPosition(SwingConstants.CENTER);
		lbl.setVisible(false);
		lbl.setOpaque(true);
		lblEcuGravando = lbl;

		return lbl;
	}

	/**
	 * Turns the controls on or off for the connection state. When connected, it reloads the device
	 * status and then the log list; when disconnected, it clears every value. Load errors are
	 * printed and logged, never shown to the user.
	 */
	private void habilitarControlesEcu(boolean conectada) {
		botaoCarregar.setEnabled(conectada);
		botaoRemover.setEnabled(conectada);
		botaoReiniciarSeq.setEnabled(conectada);
		botaoFormatar.setEnabled(conectada);
		botaoEnviarPorEmail.setEnabled(conectada);
		chkSelecionarTodos.setEnabled(conectada);
		botaoFrequencia.setVisible(conectada);
		botaoFrequencia.setEnabled(conectada);

		if (!conectada) {
			zerarValoresDatalogger();
		} else {
			// Carrega os valores
			try {
				// Order matters: carregarValoresDatalogger sets ecuGravandoLog and disables the
				// buttons while recording, and carregarLogs reads that flag. Because carregarLogs
				// only re-enables buttons when not recording, the disable is kept.
				carregarValoresDatalogger();
				carregarLogs();
			} catch (Exception e) {
				e.printStackTrace();
				TrataErro.gravarLog(e);
			}
		}
	}

	/**
	 * Reads the device model, the status, the serial number and the last log number, and fills the
	 * side panel. A recording device (status 1) also disables every action button.
	 */
	private void carregarValoresDatalogger() throws Exception {
		// Carrega o nome e a imagem da ECU
		ModeloECU modeloECU = comunicadorEcu.getModeloECU();
		lblModeloEcu.setIcon(new ImageIcon(getClass().getResource(modeloECU.getImagem())));
		lblModeloEcu.setText(modeloECU.getNome());

		// Carrega o status do datalogger
		StatusDataloggerEcu status = comunicadorEcu.dataloggerGetStatus();

		// Carrega a quantidade de logs em uso
		int qtdDiretoriosEmUso = status.getQtdTotalDiretorios() - status.getQtdDiretoriosLivres();
		barraProgressoLogs.setMaximum(status.getQtdTotalDiretorios());
		barraProgressoLogs.setValue(qtdDiretoriosEmUso);
		barraProgressoLogs.setString(
				String.format("%03d/%03d", qtdDiretoriosEmUso, status.getQtdTotalDiretorios()));

		// Carrega a memória em uso
		int qtdMemoriaEmUso = status.getQtdTotalMemoria() - status.getQtdMemoriaDisponivel();
		barraProgressoMemoria.setMaximum(status.getQtdTotalMemoria());
		barraProgressoMemoria.setValue(qtdMemoriaEmUso);

		// Calcula o percentual em uso
		double porcMemoriaEmUso = 0;
		// A total of 0 would divide by zero, so the bar then shows 0.0%. For example, 2000 total
		// and 1500 available gives 500 used, shown as "25.0%".
		if (status.getQtdTotalMemoria() > 0)
			porcMemoriaEmUso = qtdMemoriaEmUso * 100d / status.getQtdTotalMemoria();
		barraProgressoMemoria.setString(String.format("%.01f%%", porcMemoriaEmUso));

		// Carrega o numero de serie
		lblNumSerie.setText(comunicadorEcu.getNumSerieFormatado());

		// Carrega a ultima sequencia gravada
		lblUltimaSeqLog.setText(String.format("#%,d", status.getSeqUltimoLog()));

		// Verifica se a ECU está gravando (status 1 = log sendo gravado)
		ecuGravandoLog = (status.getStatus() == 1);
		lblEcuGravando.setVisible(ecuGravandoLog);
		// Runs after habilitarControlesEcu(true) has just enabled everything, so here it overrides
		// that for the recording case.
		if (ecuGravandoLog) {
			// Desabilita os botões
			botaoCarregar.setEnabled(false);
			botaoRemover.setEnabled(false);
			botaoReiniciarSeq.setEnabled(false);
			botaoFormatar.setEnabled(false);
			botaoEnviarPorEmail.setEnabled(false);
			chkSelecionarTodos.setEnabled(false);
			botaoFrequencia.setEnabled(false);
		}
	}

	/**
	 * Resets every status field to "-" and empties the table; the bars keep their last maximum and
	 * only their value goes to 0.
	 */
	private void zerarValoresDatalogger() {
		// Zera os valores da ECU
		lblModeloEcu.setIcon(null);
		lblModeloEcu.setText("-");
		barraProgressoLogs.setValue(0);
		barraProgressoLogs.setString("-");
		barraProgressoMemoria.setValue(0);
		barraProgressoMemoria.setString("-");
		lblNumSerie.setText("-");
		lblUltimaSeqLog.setText("-");
		lblEcuGravando.setVisible(false);

		// Zera a lista
		model.setLogs(new ArrayList<>());
	}

	/**
	 * Downloads the log list only when not recording. While recording, the table is emptied and
	 * the button states set earlier are kept.
	 */
	private void carregarLogs() throws Exception {
		if (!ecuGravandoLog) {
			logs = comunicadorEcu.dataloggerCarregarLogs();
			model.setLogs(logs);

			// Seleciona a primeira linha e o primeiro item
			if (logs.size() > 0) {
				tableLogs.setRowSelectionInterval(0, 0);
				// Selects the first row across all columns so that Carregar and Remover have a
				// target without any user click.
				tableLogs.setColumnSelectionInterval(0, this.model.getColumnCount() - 1);
				botaoCarregar.setEnabled(true);
				botaoRemover.setEnabled(true);
				botaoEnviarPorEmail.setEnabled(true);
			} else {
				// Não tem nenhum log no dispositivo
				botaoCarregar.setEnabled(false);
				botaoRemover.setEnabled(false);
				botaoEnviarPorEmail.setEnabled(false);
			}
		} else {
			model.setLogs(new ArrayList<>());
		}
	}

	/**
	 * ESC works from any focused component in the dialog and runs the same fechar as the close
	 * button.
	 */
	private void tratarEscFechar() {
		// Cria a ação do ESC com o botão de ESC em todos componentes.
		tela.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Fechar");
		tela.getRootPane().getActionMap().put("Fechar", new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				fechar();
			}
		});
	}

	/**
	 * Downloads the checked logs, or the highlighted row if none is checked, one loading screen
	 * each, and attaches a LogInformacao to each. With enviarPorEmail false, the results go to the
	 * field and the dialog closes; with true, they are only returned to the email callback.
	 */
	private List<Log> carregarLog(boolean enviarPorEmail) {
		List<Log> retorno = new ArrayList<Log>();

		// A fresh status query rejects the load if the device began recording since the last poll.
		try {
			// Limpa os logs selecionados na tela
			logsSelecionados.clear();

			// Verifica se a ECU está ocupada
			if (verificarEcuOcupada())
				return retorno;

			// Carrega os logs a serem feitos download
			List<LogEcu> logsSelecionados = model.getLogsSelecionados();
			// With no checkbox ticked, the highlighted row is used instead, so this path depends
			// on a row being selected.
			if (logsSelecionados.size() == 0) {
				int posLog = tableLogs.getSelectedRow();

				// Carrega os dados do log a ser baixado
				LogEcu log = logs.get(posLog);
				logsSelecionados.add(log);
			}

			try {
				// Raised before the first download and dropped in finally, so the poller waits
				// through the whole batch.
				aguardarExecucaoComandos = true;
				for (LogEcu log : logsSelecionados) {
					// Cria a tela de loading
					TelaLoadingEcu telaLoadingEcu = new TelaLoadingEcu(TelaPrincipal.instance.getTela(), false);
					Log logRetornado = telaLoadingEcu.carregarLog(log);
					// A null result ends the batch: logs already downloaded in this call are
					// dropped too, and an empty list is returned.
					if (logRetornado == null) {
						this.logsSelecionados.clear();
						return new ArrayList<>();
					}

					// Modela a informação do monitor
					SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
					LogInformacao logInfo = new LogInformacao();
					logInfo.setIdLog(log.getNumLog());
					logInfo.setNomeLog(String.format("%s#%d", log.getNomeEcu(), log.getNumLog()));
					logInfo.setFrequencia(log.getFrequencia());
					logInfo.setDataDownload(dateFormat.format(new Date()));
					logInfo.setModeloMonitor(comunicadorEcu.getModeloECU().ordinal());
					logInfo.setNumSerieMonitor(comunicadorEcu.getNumSerieFormatado());

					// Modela a informação da ECU
					int codigoModeloEcu = (log.getNumSerieEcu() >> 24) & 0xFF;
					ModeloECU modeloECU = ModeloECU.getByCodigo(codigoModeloEcu);
					logInfo.setModeloEcu(modeloECU.ordinal());
					logInfo.setNumSerieEcu(log.getNumSerieEcuFormatado());
					// A log with no recording date gets a fixed zero text instead of a formatted
					// date.
					if (log.getDataGravacao() != null)
						logInfo.setDataGravacao(dateFormat.format(log.getDataGravacao()));
					else
						logInfo.setDataGravacao("00/00/0000 00:00:00");

					// Armazena a informação no log
					logRetornado.setInformacao(logInfo);
					// Every downloaded log goes into the returned list; the field below is filled
					// only when the logs are being loaded into the application.
					retorno.add(logRetornado);

					// Salva o registro carregado
					if (!enviarPorEmail)
						this.logsSelecionados.add(logRetornado);
				}

				// Fecha a tela ou retorna os logs carregados
				if (!enviarPorEmail)
					fechar();
			} catch (Exception e) {
				e.printStackTrace();
				TrataErro.gravarLog(e);
				this.logsSelecionados.clear();
				JOptionPane.showMessageDialog(tela, "Tente novamente!", "Aten\u00e7\u00e3o",
						JOptionPane.WARNING_MESSAGE);
			} finally {
				aguardarExecucaoComandos = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			TrataErro.gravarLog(e);
			JOptionPane.showMessageDialog(tela, "Tente novamente!", "Aten\u00e7\u00e3o", JOptionPane.WARNING_MESSAGE);
		}

		return retorno;
	}

	/**
	 * Deletes the highlighted log after confirmation. It then refreshes the counters, removes the
	 * row locally instead of reloading the list, and keeps a valid row selected.
	 */
	private void removerLog() {
		try {
			// Verifica se a ECU está ocupada
			if (verificarEcuOcupada())
				return;

			// Raised before the confirmation dialog, so the poller also stays idle while the user
			// decides.
			aguardarExecucaoComandos = true;
			int posLog = tableLogs.getSelectedRow();

			// Carrega o log
			LogEcu log = logs.get(posLog);

			// Pede a confirmação para remover o log
			int resp = JOptionPane.showConfirmDialog(tela, "Deseja remover o log #" + log.getNumLog() + "?",
					"Aten\u00e7\u00e3o!", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

			// In JOptionPane, OK_OPTION and YES_OPTION share the same value, so this matches a Yes
			// answer.
			if (resp == JOptionPane.OK_OPTION) {
				// Exclui o log
				comunicadorEcu.dataloggerExcluirLog(log.getNumLog(), log.getNumFisico());

				// Atualiza os valores no formulário
				carregarValoresDatalogger();

				// Remove o item da lista
				model.removerItem(posLog);

				// Habilita ou não os botões
				int qtdItens = model.getRowCount();
				// With the list empty, the actions that need a row are turned off.
				if (qtdItens == 0) {
					botaoCarregar.setEnabled(false);
					botaoRemover.setEnabled(false);
					botaoEnviarPorEmail.setEnabled(false);
				} else {
					// The selection stays at the same index, or moves to the new last row: for
					// example, removing row 4 of 5 leaves rows 0 to 3, so row 3 is selected.
					int linhaSelecionada = posLog;
					int ultimaLinha = model.getRowCount() - 1;
					if (linhaSelecionada > ultimaLinha)
						linhaSelecionada = ultimaLinha;

					tableLogs.setRowSelectionInterval(linhaSelecionada, linhaSelecionada);
					tableLogs.setColumnSelectionInterval(0, this.model.getColumnCount() - 1);
				}

				// Foca no JTable
				tableLogs.requestFocus();

				// Emite uma mensagem de sucesso
				JOptionPane.showMessageDialog(tela, "Log removido!", "Sucesso!", JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			TrataErro.gravarLog(e);
			JOptionPane.showMessageDialog(tela, "Tente novamente!", "Aten\u00e7\u00e3o", JOptionPane.WARNING_MESSAGE);
		} finally {
			aguardarExecucaoComandos = false;
		}
	}

	/**
	 * Resets the device's log numbering to 1 after confirmation, then refreshes the side panel so
	 * the last log number shows the new value.
	 */
	private void reinicializarSequencia() {
		try {
			// Verifica se a ECU está ocupada
			if (verificarEcuOcupada())
				return;

			int resp = JOptionPane.showConfirmDialog(tela,
					"Deseja reinicializar a sequ\u00eancia do n\u00famero de log?", "Aten\u00e7\u00e3o!",
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (resp == JOptionPane.OK_OPTION) {
				// Here the flag is raised only after the user confirms, unlike in removerLog.
				aguardarExecucaoComandos = true;

				// Reinicializa a sequencia do log
				comunicadorEcu.dataloggerAlterarSeqNumerica(1);

				// Atualiza os valores no formulário
				carregarValoresDatalogger();

				// Foca no JTable
				tableLogs.requestFocus();

				// Emite uma mensagem de sucesso
				JOptionPane.showMessageDialog(tela, "Sequ\u00eancia num\u00e9rica do log reiniciada!", "Sucesso!",
						JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			TrataErro.gravarLog(e);
			JOptionPane.showMessageDialog(tela, "Tente novamente!", "Aten\u00e7\u00e3o!", JOptionPane.WARNING_MESSAGE);
		} finally {
			aguardarExecucaoComandos = false;
		}
	}

	/**
	 * Formats the device after confirmation, erasing every stored log. The table is emptied
	 * locally instead of re-read from the device.
	 */
	private void formatar() {
		try {
			// Verifica se a ECU está ocupada
			if (verificarEcuOcupada())
				return;

			int resp = JOptionPane.showConfirmDialog(tela,
					"Deseja formatar o datalogger?\nAten\u00e7\u00e3o: Essa opera\u00e7\u00e3o apagar\u00e1 todos os logs gravados no Datalogger!",
					"Aten\u00e7\u00e3o!", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (resp == JOptionPane.OK_OPTION) {
				// The flag stays up from the format command until the success message closes,
				// through the finally block.
				aguardarExecucaoComandos = true;

				// Formata a ECU
				comunicadorEcu.dataloggerFormatarEcu(true);

				// Atualiza os valores no formulário
				carregarValoresDatalogger();

				// Limpa a lista
				model.setLogs(new ArrayList<>());

				// Foca no JTable
				tableLogs.requestFocus();

				// Emite uma mensagem de sucesso
				JOptionPane.showMessageDialog(tela, "Datalogger formatado!", "Sucesso!",
						JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			TrataErro.gravarLog(e);
			JOptionPane.showMessageDialog(tela, "Tente novamente!", "Aten\u00e7\u00e3o!", JOptionPane.WARNING_MESSAGE);
		} finally {
			aguardarExecucaoComandos = false;
		}
	}

	/**
	 * Opens the email dialog with a callback that downloads the chosen logs and writes them as
	 * files to a new temporary folder when asked for attachments.
	 */
	private void enviarPorEmail() {
		new TelaEnvioConteudo(TelaPrincipal.instance.getTela(), null, "Datalogger",
				new IEmailVariosArquivos() {
					// Cache of the written files: once filled, later calls return it without
					// downloading again.
					private List<File> arquivos = new ArrayList<File>();

					@Override
					public List<File> carregarArquivos() {
						try {
							// An empty result from carregarLog, whether busy, cancelled or failed,
							// returns an empty list and leaves the cache empty, so the next call
							// tries again.
							if (arquivos.size() == 0) {
								// Carrega os logs do dispositivo
								List<Log> logs = carregarLog(true);
								if (logs.size() == 0)
									return new ArrayList<>();

								// Mapeia os logs para o Temporário
								SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH_mm_ss_SSS");
								// The folder name includes the time down to milliseconds, so each
								// send normally gets its own folder under the configured temp
								// location.
								File tempDir = GerenciadorConfiguracao.getCurrentInstance().getLocalTemp();
								// deleteOnExit applies to the folder only; the files written into
								// it are not registered.
								File dir = new File(tempDir, "EnvioEmail-" + dateFormat.format(new Date()));
								if (dir.exists())
									dir.delete();
								dir.mkdir();
								dir.deleteOnExit();

								LogArquivoGravacao gravacao = new LogArquivoGravacao();
								for (Log log : logs) {
									String nomeLog = log.getInformacao().getNomeLog();
									// The file name comes from the name set in carregarLog, "<ECU
									// name>#<log number>", with the .lwogen extension; errors are
									// passed to TrataErro.tratar and the files written so far are
									// returned.
									File arq = new File(dir, nomeLog + ".lwogen");
									gravacao.salvarArquivo(log, arq);
									arquivos.add(arq);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							TrataErro.tratar(e);
						}

						return arquivos;
					}

				});
	}

	/**
	 * Asks the device directly instead of trusting the cached ecuGravandoLog, so each action sees
	 * the current state; communication errors propagate to the caller's catch.
	 */
	private boolean verificarEcuOcupada() throws Exception {
		// Carrega o status do datalogger (status 1 = log sendo gravado)
		StatusDataloggerEcu status = comunicadorEcu.dataloggerGetStatus();
		return (status.getStatus() == 1);
	}

	/**
	 * Disposing the dialog is what makes the modal abrir call return.
	 */
	private void fechar() {
		// Finaliza o processo do thread
		finalizaProcessoThread = true;

		// Remove o evento da ECU
		ComunicadorEcu.getCurrentInstance().getListeners().remove(eventoDispositivo);

		// Fecha a tela
		tela.dispose();
	}
}
