/*
 * Builds a Swing side panel for a datalogger view. It has a white title strip showing the current
 * position in seconds and the selection distance, and a tabbed pane holding a channel table and a
 * tag panel. The caller pushes state in through setLog, setPosicao, setPosicaoDistancia and
 * setTempoFrequencia. User actions go out to two listener lists: table clicks, visibility
 * checkboxes, the follow-pointer checkbox, and the min/max and configuration dialogs. Table rows
 * are read straight from log.getListaDados() by row index, so the table and the log's list must
 * stay in the same order.
 */
package br.com.galnotix.ecofuelmanager.datalogger;

import br.com.galnotix.ecofuelmanager.datalogger.data.Canal;
import br.com.galnotix.ecofuelmanager.datalogger.data.DataCanal;
import br.com.galnotix.ecofuelmanager.datalogger.data.Log;
import br.com.galnotix.ecofuelmanager.datalogger.data.TempoFrequencia;
import br.com.galnotix.ecofuelmanager.datalogger.draganddrop.RowTransferHandler;
import br.com.galnotix.ecofuelmanager.datalogger.tables.tableinfocanal.BooleanCanalInfoTableRenderer;
import br.com.galnotix.ecofuelmanager.datalogger.tables.tableinfocanal.CanalInfoColumnEnum;
import br.com.galnotix.ecofuelmanager.datalogger.tables.tableinfocanal.CanalInfoDescricaoColumnType;
import br.com.galnotix.ecofuelmanager.datalogger.tables.tableinfocanal.CanalInfoTableModel;
import br.com.galnotix.ecofuelmanager.datalogger.tables.tableinfocanal.CanalInfoTableRenderer;
import br.com.galnotix.ecofuelmanager.datalogger.tables.tableinfocanal.CheckBoxHeader;
import br.com.galnotix.ecofuelmanager.datalogger.tables.tableinfocanal.ColorCanalInfoTableRenderer;
import br.com.galnotix.ecofuelmanager.datalogger.tables.tableinfocanal.DescricaoCanalInfoTableRenderer;
import br.com.galnotix.ecofuelmanager.datalogger.tables.tableinfocanal.ValorCanalInfoTableRenderer;
import br.com.galnotix.ecofuelmanager.datalogger.util.DataloggerEventoSetas;
import br.com.galnotix.ecofuelmanager.gui.principal.TelaPrincipal;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DropMode;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableColumnModel;

/**
 * Holds the current log, sample position and widgets; callers add the result of getPanel to their
 * own layout.
 */
public class LogInfoPanel {

	private JPanel panel;

	private Log log;

	private TempoFrequencia tempoFrequencia;

	/**
	 * Last sample index given to setPosicao; it is sent along with every channel selection raised
	 * from this panel.
	 */
	private int posicao;

	private LogTagPanel logTagPanel;

	private JLabel lblTituloPosicao;
	private JLabel lblDistanciaSelecao;

	/**
	 * Takes two floats with three decimals in the default locale, e.g. 1.5f and 0.25f give
	 * "(Selecionado: 1.500 s - Distância: 0.250 s)".
	 */
	private String msgDistancia = "(Selecionado: %.3f s - Dist\u00e2ncia: %.3f s)";

	private JCheckBox chkAcompanharPonteiro;
	private JCheckBox chkSelecionarTodosCanais;

	/**
	 * True only while verificarStatusSelecionarTodos changes the header checkbox, so the header
	 * listener ignores that change instead of checking or unchecking every row.
	 */
	private boolean processoStatusSelecaoTodosCanais;

	private JTabbedPane panelTabs;
	private JTable tableCanais;
	private CanalInfoTableModel tableCanaisModel;

	/**
	 * Notified of channel selection, visibility, configuration and follow-pointer changes, in the
	 * order listeners were added.
	 */
	private List<SelecaoCanalEventListener> listaSelecaoCanalEventListenter = new ArrayList<>();
	private List<SelecaoPosicaoEventListener> listaSelecaoPosicaoEventListener = new ArrayList<>();

	public LogInfoPanel() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:min:grow",
				"pref, pref, fill:min:grow"));

		// Gives the tag panel and the table handlers a non-null log before the first setLog call.
		log = new Log(); // Setado para vazio

		builder.append(criarPanelTitulo());
		builder.appendSeparator();
		// Creating the tabs also creates tableCanais and logTagPanel, so the arrow-key handler
		// below and every public setter depend on this running first.
		builder.append(criarPanelTabs());

		// Adiciona evento para setas cima baixo
		DataloggerEventoSetas.tratarKeyPressed(tableCanais);

		panel = builder.getPanel();
		panel.setOpaque(true);
	}

	private JPanel criarPanelTitulo() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(
				"pref, 6dlu, pref, 8dlu, pref, 4dlu, pref, 4dlu, pref:grow, 4dlu, pref", "4dlu, pref, 1dlu, pref, 4dlu"));

		builder.nextLine();
		builder.append("");
		builder.append(new JLabel(new ImageIcon(getClass().getResource("/images/clock.png"))));
		builder.append(criarLabelRotuloPosicao(), criarLabelTituloPosicao(), criarLabelRotuloPosicaoUnidade());
		builder.append(criarCheckAcompanharPonteiro());
		builder.nextRow();
		builder.append("");
		builder.append("");
		// Skips the two leading columns so the distance label starts under the position labels and
		// spans seven columns, through the checkbox column.
		builder.append(criarPanelDistanciaSelecao(), 7);

		JPanel panel = builder.getPanel();
		panel.setBackground(Color.WHITE);
		panel.setOpaque(true);

		return panel;
	}

	private JTabbedPane criarPanelTabs() {
		// With WRAP_TAB_LAYOUT the tabs wrap onto extra rows instead of scrolling when the panel
		// is narrow.
		JTabbedPane panel = new JTabbedPane(SwingConstants.TOP, JTabbedPane.WRAP_TAB_LAYOUT);
		panel.setFocusable(false);

		panel.addTab("Canais", new ImageIcon(getClass().getResource("/images/datalogger_small.png")),
				criarPanelCanais());
		panel.addTab("#Tags", new ImageIcon(getClass().getResource("/images/tag_small.png")), criarPanelTags());

		// Tab 0 is the channel table and tab 1 is the tags; selecionarCanal switches tabs by these
		// indexes.
		panelTabs = panel;
		return panel;
	}

	private JPanel criarPanelTags() {
		// tempoFrequencia is still null here; setTempoFrequencia hands the real value to the tag
		// panel later.
		LogTagPanel tagPanel = new LogTagPanel(log, tempoFrequencia);
		// Forwards positions picked in the tag panel to this panel's own position listeners.
		tagPanel.addSelecaoPosicaoEventListenter(posicao -> {
			for (SelecaoPosicaoEventListener eventListener : listaSelecaoPosicaoEventListener) {
				eventListener.eventSelecionaPosicao(posicao);
			}
		});
		logTagPanel = tagPanel;
		return tagPanel.getPanel();
	}

	private JPanel criarPanelCanais() {
		JScrollPane tableScrollPane = new JScrollPane(criarTableCanais(),
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		tableScrollPane.getViewport().setBackground(Color.WHITE);

		DefaultFormBuilder builderCanais = new DefaultFormBuilder(new FormLayout("fill:pref:grow, 4dlu, fill:pref:grow"));
		builderCanais.append(criarBotaoPropCanais());
		builderCanais.append(criarBotaoMinMax());
		// Grouping columns 1 and 3 gives both buttons the same width.
		builderCanais.getLayout().setColumnGroups(new int[][] { { 1, 3 } });

		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:360px:grow",
				"fill:min:grow, 2dlu, pref"));
		builder.append(tableScrollPane);
		builder.nextRow();
		builder.append(builderCanais.getPanel());
		builder.border(Borders.DLU4);

		return builder.getPanel();
	}

	private JButton criarBotaoMinMax() {
		JButton botao = new JButton("M\u00ednimos e m\u00e1ximos");
		botao.setIcon(new ImageIcon(getClass().getResource("/images/min_max_small.png")));
		botao.setToolTipText("Abre a tela dos valores m\u00ednimos e m\u00e1ximos");
		// invokeLater opens the dialog after the button's action event has finished.
		botao.addActionListener(e -> SwingUtilities.invokeLater(this::exibirMinMax));
		return botao;
	}

	private JButton criarBotaoPropCanais() {
		JButton botao = new JButton("Configura\u00e7\u00f5es");
		botao.setIcon(new ImageIcon(getClass().getResource("/images/config_canal_small.png")));
		botao.setToolTipText("Configura\u00e7\u00e3o das propriedades de todos os canais");
		botao.addActionListener(e -> SwingUtilities.invokeLater(this::abrirPropCanais));
		return botao;
	}

	private JLabel criarLabelRotuloPosicao() {
		JLabel lbl = new JLabel("Posi\u00e7\u00e3o");
		lbl.setFont(lbl.getFont().deriveFont(14f).deriveFont(Font.BOLD));
		return lbl;
	}

	private JLabel criarLabelTituloPosicao() {
		// Placeholder text until the first setPosicao call.
		JLabel lbl = new JLabel("0,00");
		lbl.setFont(lbl.getFont().deriveFont(14f).deriveFont(Font.BOLD));

		lblTituloPosicao = lbl;

		return lbl;
	}

	private JLabel criarLabelRotuloPosicaoUnidade() {
		JLabel lbl = new JLabel("segundos");
		lbl.setFont(lbl.getFont().deriveFont(14f).deriveFont(Font.BOLD));
		return lbl;
	}

	private JPanel criarPanelDistanciaSelecao() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:min:grow"));
		builder.append(criarLabelDistanciaPosicao());

		return builder.getPanel();
	}

	private JLabel criarLabelDistanciaPosicao() {
		JLabel lbl = new JLabel(String.format(msgDistancia, 0f, 0f));
		lblDistanciaSelecao = lbl;
		return lbl;
	}

	private JPanel criarCheckAcompanharPonteiro() {
		String textoAjuda = "Acompanhar ponteiro do mouse";

		// CheckBox
		JCheckBox check = new JCheckBox();
		check.setToolTipText(textoAjuda);
		check.setOpaque(false);
		check.setFocusable(false);
		// A ChangeListener fires on any button-model change (rollover, press, arm) as well as on
		// selection, so listeners may get the same value several times.
		check.addChangeListener(e -> {
			for (SelecaoCanalEventListener event : listaSelecaoCanalEventListenter) {
				event.acompanharPonteiro(check.isSelected());
			}
		});
		chkAcompanharPonteiro = check;

		// Label Com icone
		JLabel icon = new JLabel(new ImageIcon(getClass().getResource("/images/mousetrack.png")));
		icon.setToolTipText(textoAjuda);
		icon.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Clicking the icon toggles the checkbox, which in turn fires the change listener
				// above.
				chkAcompanharPonteiro.setSelected(!chkAcompanharPonteiro.isSelected());
			}
		});

		// Formulario
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 0dlu, pref"));
		builder.append(check, icon);

		return builder.getPanel();
	}

	private JTable criarTableCanais() {
		CanalInfoTableModel model = new CanalInfoTableModel();

		JTable table = new JTable();
		table.setModel(model);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setRowSelectionAllowed(true);
		// Without a row sorter, view row indexes equal model indexes. The click handler and
		// configurarCanal rely on this when indexing log.getListaDados().
		table.setAutoCreateRowSorter(false);
		table.getTableHeader().setReorderingAllowed(false);
		table.getTableHeader().setResizingAllowed(false);
		table.setDragEnabled(true);
		table.setDropMode(DropMode.ON_OR_INSERT_ROWS);
		// Rows can be dragged to reorder them; RowTransferHandler works on both the table and its
		// model.
		table.setTransferHandler(new RowTransferHandler(table, model));
		table.setRowHeight(24);
		table.setFillsViewportHeight(true);
		// Wraps the table's stock Boolean renderer rather than replacing it.
		table.setDefaultRenderer(Boolean.class, new BooleanCanalInfoTableRenderer(table.getDefaultRenderer(Boolean.class)));
		table.setDefaultRenderer(CanalInfoDescricaoColumnType.class, new DescricaoCanalInfoTableRenderer());
		table.setDefaultRenderer(Color.class, new ColorCanalInfoTableRenderer());
		table.setDefaultRenderer(Float.class, new ValorCanalInfoTableRenderer());
		table.setDefaultRenderer(String.class, new CanalInfoTableRenderer());

		// Controla a edicao da informacao
		table.getDefaultEditor(Boolean.class).addCellEditorListener(new CellEditorListener() {
			@Override
			public void editingStopped(ChangeEvent e) {
				listaSelecaoCanalEventListenter.forEach(SelecaoCanalEventListener::eventExibeOcultaCanal);
			}

			@Override
			public void editingCanceled(ChangeEvent e) {

			}
		});

		// Abre a tela de propriedades do canal ao fazer o double click
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {

				// A double click first arrives as a single click, so the channel is selected
				// before configurarCanal opens its dialog.
				if (SwingUtilities.isLeftMouseButton(e)) {
					int row = table.rowAtPoint(e.getPoint());
					int col = table.columnAtPoint(e.getPoint());

					// Ignores clicks that land outside every row or column, such as empty viewport
					// space below the last row.
					if (row >= 0 && col >= 0) {
						// Uses the selected row, which is normally the clicked row, because
						// selection is single-row.
						int rowIndex = table.getSelectedRow();
						
						if (rowIndex > -1) {
							if (e.getClickCount() == 2) {
								configurarCanal();
							} else {
								int idCanal = log.getListaDados().get(rowIndex).getCanal().getId();
								selecionarCanal(idCanal);
							}
						}
					}
				}
			}
		});

		// Ajusta as colunas
		TableColumnModel columnModel = table.getColumnModel();

		columnModel.getColumn(CanalInfoColumnEnum.SELECIONA.ordinal()).setPreferredWidth(3);
		columnModel.getColumn(CanalInfoColumnEnum.COR.ordinal()).setMaxWidth(20);
		columnModel.getColumn(CanalInfoColumnEnum.DESCRICAO.ordinal()).setPreferredWidth(125);
		columnModel.getColumn(CanalInfoColumnEnum.VALOR.ordinal()).setPreferredWidth(65);
		columnModel.getColumn(CanalInfoColumnEnum.UNIDADE.ordinal()).setPreferredWidth(25);

		// Check de selecionar todos
		CheckBoxHeader checkBoxHeader = new CheckBoxHeader(e -> {
			if (processoStatusSelecaoTodosCanais) {
				return;
			}

			JCheckBox check = (JCheckBox) e.getSource();
			tableCanaisModel.marcarOuDesmarcarTodosChecks(check.isSelected());
			listaSelecaoCanalEventListenter.forEach(SelecaoCanalEventListener::eventExibeOcultaCanal);
		});
		columnModel.getColumn(CanalInfoColumnEnum.SELECIONA.ordinal()).setHeaderRenderer(checkBoxHeader);

		chkSelecionarTodosCanais = checkBoxHeader;

		tableCanais = table;
		tableCanaisModel = model;

		return table;
	}

	/**
	 * An id of -1 only switches to the tags tab and notifies nobody. Any other id selects the
	 * channel in the model, shows the channel tab and notifies listeners with the current posicao.
	 */
	public void selecionarCanal(int idCanal) {
		if (idCanal == -1) {
			panelTabs.setSelectedIndex(1);
			return;
		}
		
		tableCanaisModel.selecionarCanal(idCanal);
		panelTabs.setSelectedIndex(0);
		
		for (SelecaoCanalEventListener listener : listaSelecaoCanalEventListenter) {
			listener.eventSelecionaCanal(posicao, idCanal);
		}
	}

	/**
	 * Does nothing when no row is selected; otherwise it opens the property dialog for that row's
	 * channel.
	 */
	public void configurarCanal() {
		int rowIndex = tableCanais.getSelectedRow();
		if (rowIndex == -1) {
			return;
		}

		// Obtem o canal selecionado
		Canal canalSelecionado = log.getListaDados().get(rowIndex).getCanal();

		// Abre tela de configuracao do canal
		TelaConfiguracaoCanalProp telaProp = new TelaConfiguracaoCanalProp(TelaPrincipal.instance.getTela(),
				canalSelecionado);

		// A non-null result counts as a change: listeners reconfigure the channels and the row is
		// repainted.
		Canal canal = telaProp.abrir();
		if (canal != null) {
			// Avisa que a config foi feita
			listaSelecaoCanalEventListenter.forEach(SelecaoCanalEventListener::configurarCanais);
			// Only the colour cell of the selected row is refreshed here; other cells keep their
			// rendered values until the next table update.
			tableCanaisModel.fireTableCellUpdated(tableCanais.getSelectedRow(), CanalInfoColumnEnum.COR.ordinal());
		}
	}

	/**
	 * Skips an empty log. The dialog's choice is read right after it is constructed, and position
	 * listeners hear of it before channel listeners.
	 */
	private void exibirMinMax() {
		if (log == null || log.getListaDados().size() == 0) {
			return;
		}

		TelaValoresMinMax telaValoresMinMax = new TelaValoresMinMax(TelaPrincipal.instance.getTela(), log,
				tempoFrequencia);
		if (telaValoresMinMax.isIrParaPosicao()) {
			int posicao = telaValoresMinMax.getPosicao();
			int idCanal = telaValoresMinMax.getIdCanal();
			for (SelecaoPosicaoEventListener eventListener : listaSelecaoPosicaoEventListener) {
				eventListener.eventSelecionaPosicao(posicao);
			}

			for (SelecaoCanalEventListener eventListener : listaSelecaoCanalEventListenter) {
				eventListener.eventSelecionaCanal(posicao, idCanal);
			}
		}
	}

	/**
	 * Once the all-channels dialog is confirmed, listeners reconfigure the channels and the whole
	 * table is redrawn, because any row may have changed.
	 */
	private void abrirPropCanais() {
		if (log == null || log.getListaDados().size() == 0) {
			return;
		}

		TelaConfiguracaoCanalTodos telaConfg = new TelaConfiguracaoCanalTodos(TelaPrincipal.instance.getTela(), log);
		if (telaConfg.abrir()) {
			listaSelecaoCanalEventListenter.forEach(SelecaoCanalEventListener::configurarCanais);
			tableCanaisModel.fireTableDataChanged();
		}
	}

	/**
	 * The log must not be null because its list size is read. A non-empty log gets its first row
	 * selected. The header checkbox is synced last, once the model holds the new data.
	 */
	public void setLog(Log log, boolean acompanharPonterio) {
		this.log = log;
		tableCanaisModel.setLog(log);
		if (log.getListaDados().size() > 0) {
			tableCanais.setRowSelectionInterval(0, 0);
		}
		this.chkAcompanharPonteiro.setSelected(acompanharPonterio);
		this.logTagPanel.setLog(log);

		verificarStatusSelecionarTodos();
	}

	/**
	 * Checks the header box only when every channel is visible. For example, with three channels
	 * and one hidden it is unchecked; an empty list leaves it checked.
	 */
	private void verificarStatusSelecionarTodos() {
		boolean todosSelecionados = true;

		for (DataCanal dataCanal : log.getListaDados()) {
			if (!dataCanal.isVisivel()) {
				todosSelecionados = false;
				break;
			}
		}
		
		final boolean finalTodosSelecionados = todosSelecionados;
		
		// The finally block clears the guard even if setSelected throws, so later header clicks
		// still work.
		try {
			processoStatusSelecaoTodosCanais = true;
			if (chkSelecionarTodosCanais.isSelected() != finalTodosSelecionados) {
				chkSelecionarTodosCanais.setSelected(finalTodosSelecionados);
				tableCanais.getTableHeader().repaint();
			}
		} finally {
			processoStatusSelecaoTodosCanais = false;
		}
	}

	/**
	 * Stores the sample index for later channel events and shows the time with two decimals in the
	 * default locale, e.g. 3.14159f becomes "3.14". Only when selecaoPonto is true does the tag
	 * panel get the time as well.
	 */
	public void setPosicao(float tempo, int posicao, boolean selecaoPonto) {
		this.posicao = posicao;
		this.tableCanaisModel.setPosicao(posicao);
		this.lblTituloPosicao.setText(String.format("%.2f", tempo));

		if (selecaoPonto) {
			logTagPanel.setPosicaoSelecionada(tempo);
		}
	}

	/**
	 * Both values are shown in seconds using msgDistancia.
	 */
	public void setPosicaoDistancia(float pontoSelecionado, float distancia) {
		this.lblDistanciaSelecao.setText(String.format(msgDistancia, pontoSelecionado, distancia));
	}

	public void addSelecaoCanalEventListenter(SelecaoCanalEventListener eventListener) {
		listaSelecaoCanalEventListenter.add(eventListener);
	}

	public void addSelecaoPosicaoEventListenter(SelecaoPosicaoEventListener eventListener) {
		listaSelecaoPosicaoEventListener.add(eventListener);
	}

	/**
	 * Graph-update listeners go to the tag panel, which raises those events itself.
	 */
	public void addAtualizaGraficoEventListener(AtualizaGraficoEventListener eventListener) {
		logTagPanel.addAtualizaGraficoEventListener(eventListener);
	}

	/**
	 * Keeps the value for the min/max dialog and passes it on to the tag panel, which was built
	 * before it was known.
	 */
	public void setTempoFrequencia(TempoFrequencia tempoFrequencia) {
		this.tempoFrequencia = tempoFrequencia;
		this.logTagPanel.setTempoFrequencia(tempoFrequencia);
	}

	/**
	 * Asks the tag panel to rebuild its tag grid, e.g. after tags change outside this panel.
	 */
	public void atualizarGradeTags() {
		logTagPanel.atualizarGrade();
	}

	public JPanel getPanel() {
		return this.panel;
	}

}
