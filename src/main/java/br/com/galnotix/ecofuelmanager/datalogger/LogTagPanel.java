/*
 * Shows a log's tags as a single-selection table with Add, Edit and Remove buttons above it,
 * keeping the tag list sorted by position and the table selection on the affected row. Add, edit
 * and remove all work directly on the log's tag list, then refresh the shared TagTableModel and
 * call each AtualizaGraficoEventListener's atualizaTags. Adding targets the position last passed
 * to setPosicaoSelecionada. Double-clicking a row converts that tag's time to a sample index
 * through TempoFrequencia and sends it to each SelecaoPosicaoEventListener.
 */
package br.com.galnotix.ecofuelmanager.datalogger;

import br.com.galnotix.ecofuelmanager.datalogger.data.Log;
import br.com.galnotix.ecofuelmanager.datalogger.data.Tag;
import br.com.galnotix.ecofuelmanager.datalogger.data.TempoFrequencia;
import br.com.galnotix.ecofuelmanager.datalogger.tables.tabletag.PosTagTableRenderer;
import br.com.galnotix.ecofuelmanager.datalogger.tables.tabletag.TagTableColumnEnum;
import br.com.galnotix.ecofuelmanager.datalogger.tables.tabletag.TagTableModel;
import br.com.galnotix.ecofuelmanager.datalogger.util.DataloggerEventoSetas;
import br.com.galnotix.ecofuelmanager.gui.principal.TelaPrincipal;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumnModel;

public class LogTagPanel {

	private JPanel panel;
	/**
	 * The constructor always replaces this initial Log with the one it is given.
	 */
	private Log log = new Log();
	private TempoFrequencia tempoFrequencia;
	/**
	 * Time position used by adicionar; it stays 0 until setPosicaoSelecionada is called.
	 */
	private float posicaoSelecionada;
	
	/**
	 * Reads the same Log object as this panel, so changes to the tag list show up only after a
	 * fire... call on it.
	 */
	private TagTableModel model;
	private JTable table;
	
	// botoes
	private JButton botaoEditar;
	private JButton botaoRemover;
	
	// listeners
	private List<AtualizaGraficoEventListener> listaAtualizaGraficoEventListener = new ArrayList<>();
	/**
	 * Both lists are called in the order listeners were added, and the same listener can be added
	 * more than once.
	 */
	private List<SelecaoPosicaoEventListener> listaSelecaoPosicaoEventListener = new ArrayList<>();
	
	public LogTagPanel(Log log, TempoFrequencia tempoFrequencia) {
		this.log = log;
		this.tempoFrequencia = tempoFrequencia;
		panel = criarPanelDados();
		// This must run after criarPanelDados, because the table field is assigned inside
		// criarTable and would still be null before that.
		DataloggerEventoSetas.tratarKeyPressed(table);
	}

	private JPanel criarPanelDados() {
		// There is no horizontal scrollbar, so the columns are squeezed to the viewport width
		// instead of scrolling.
		JScrollPane tableScrollPane = new JScrollPane(criarTable(), JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		tableScrollPane.getViewport().setBackground(Color.WHITE);
		
		// The button bar takes its preferred height, and the table area takes all the remaining
		// height.
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:340px:grow", "pref, 2dlu, fill:min:grow"));
		
		builder.append(criarPanelBotoes());
		builder.nextRow();
		builder.append(tableScrollPane);
		builder.border(Borders.DLU4);
		
		return builder.getPanel();
	}

	private JTable criarTable() {
		model = new TagTableModel(log);

		JTable table = new JTable();
		table.setModel(model);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setRowSelectionAllowed(true);
		// Row indices from the table are used directly as indices into the tag list, so sorting,
		// column reordering and resizing are switched off.
		table.setAutoCreateRowSorter(false);
		table.getTableHeader().setReorderingAllowed(false);
		table.getTableHeader().setResizingAllowed(false);
		
		// Used for every column whose model class is Float.
		table.setDefaultRenderer(Float.class, new PosTagTableRenderer());
		
		TableColumnModel columnModel = table.getColumnModel();
		// The column index is the enum ordinal, so TagTableColumnEnum must list its constants in
		// the model's column order.
		columnModel.getColumn(TagTableColumnEnum.POSICAO.ordinal()).setPreferredWidth(30);
		columnModel.getColumn(TagTableColumnEnum.NOME.ordinal()).setPreferredWidth(150);
		
		// Starts with the first tag selected, across all columns, when there is at least one tag.
		if (log.getListaTags().size() > 0) {
			table.setRowSelectionInterval(0, 0);
			table.setColumnSelectionInterval(0, table.getColumnCount()-1);
		}
		
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Reacts only to left-button double clicks, and only when the list has tags.
				if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2 && log.getListaTags().size() > 0) {
					int linha = table.getSelectedRow();
					if (linha > -1) {
						Tag tagSelecionada = log.getListaTags().get(linha);
						float tempo = tagSelecionada.getPosicao();
						// Converts the tag's time into a sample index. For example, a tag at time
						// 2.5 might become index 125 if TempoFrequencia maps it that way.
						int posicao = tempoFrequencia.getPosicaoByTempo(tempo);
						for (SelecaoPosicaoEventListener eventListener : listaSelecaoPosicaoEventListener) {
							eventListener.eventSelecionaPosicao(posicao);
						}	
					}									
				}
			}				
    	});
		
		// The field is set only here, so anything that uses table must run after criarPanelDados.
		this.table = table;
		return table;
	}
	
	
	/* ------------------- Criar botoes ------------------- */
	
	private JPanel criarPanelBotoes() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref, 4dlu, pref"));

		builder.append(criarBotaoAdicionar());
		builder.append(criarBotaoEditar());
		builder.append(criarBotaoRemover());

		// Columns 1, 3 and 5 hold the three buttons. Grouping them gives all three the width of
		// the widest one.
		builder.getLayout().setColumnGroups(new int[][] { { 1, 3, 5 } });

		return builder.getPanel();
	}

	private JButton criarBotaoAdicionar() {
		JButton botao;
		botao = new JButton();
		botao.setText("Adicionar");
		botao.setMnemonic('A');
		botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/adicionar.png")));
		// The action is queued on the event dispatch thread and runs after the current click event
		// has finished.
		botao.addActionListener(e -> SwingUtilities.invokeLater(this::adicionar));

		return botao;
	}

	private JButton criarBotaoEditar() {
		JButton botao;
		botao = new JButton();
		botao.setText("Editar");
		botao.setMnemonic('E');
		botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/editar.png")));
		botao.addActionListener(e -> SwingUtilities.invokeLater(this::editar));
		// Kept in a field so atualizarEstadosBotoes can enable or disable it.
		botaoEditar = botao;
		
		return botao;
	}

	private JButton criarBotaoRemover() {
		JButton botao;
		botao = new JButton();
		botao.setText("Remover");
		botao.setMnemonic('R');
		botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/remover.png")));
		botao.addActionListener(e -> SwingUtilities.invokeLater(this::remover));
		botaoRemover = botao;
		
		return botao;
	}


	/**
	 * Edit and Remove are enabled only while the table shows at least one row. Add is never
	 * changed here.
	 */
	private void atualizarEstadosBotoes() {
		boolean habilita = table.getRowCount() > 0;
		botaoEditar.setEnabled(habilita);
		botaoRemover.setEnabled(habilita);
	}
	
	
	/* ------------------- Adicionar, editar e remover Tags ------------------- */
	
	private void adicionar() {
		// If the log has no data, all three actions do nothing.
		if (log.getListaDados().size() == 0) {
			return;
		}

		// Looks for a tag exactly at the selected float position. If more than one matches, the
		// last one is kept. A match is edited instead of adding a duplicate.
		Tag tagSelecionada = null;
		for (Tag tag : log.getListaTags()) {
			if (tag.getPosicao() == posicaoSelecionada) {
				tagSelecionada = tag;
			}
		}

		// A new tag joins the list only after the dialog is confirmed, so cancelling leaves the
		// list unchanged.
		boolean novaTag = false;
		if (tagSelecionada == null) {
			novaTag = true;
			tagSelecionada = new Tag();
			tagSelecionada.setPosicao(posicaoSelecionada);
		} 

		// The dialog edits the Tag object it is given, and abrir returns true when the user
		// confirms.
		TelaTagEdicao telaTagEdicao = new TelaTagEdicao(TelaPrincipal.instance.getTela(), tagSelecionada, log, tempoFrequencia);
		boolean confirmou = telaTagEdicao.abrir();

		if (confirmou) {
			if (novaTag) {
				log.getListaTags().add(tagSelecionada);
			}

			// Sorts by ascending position. The edit may have moved the tag, so its row can change
			// and the table needs a full refresh, not a single-row update.
			log.getListaTags().sort((tag1, tag2) -> new Float(tag1.getPosicao()).compareTo(tag2.getPosicao()));
			model.fireTableDataChanged();
			// Finds the tag's row after sorting so that the selection follows the tag.
			int pos = log.getListaTags().indexOf(tagSelecionada);
			table.setRowSelectionInterval(pos, pos);		
			table.setColumnSelectionInterval(0, table.getColumnCount()-1);
			this.atualizarEstadosBotoes();
			// Tells the charts that the tags have changed.
			listaAtualizaGraficoEventListener.forEach(AtualizaGraficoEventListener::atualizaTags);	
		}
	}

	private void editar() {
		// Uses the same guards as remover: there must be data and a selected row.
		if (log.getListaDados().size() == 0) {
			return;
		}

		int pos = table.getSelectedRow();
		if (pos == -1) {
			return;
		}

		// The selected row is the tag's index, because the table is never sorted or filtered.
		Tag tag = log.getListaTags().get(pos);
		TelaTagEdicao telaTagEdicao = new TelaTagEdicao(TelaPrincipal.instance.getTela(), tag, log, tempoFrequencia);
		boolean confirmou = telaTagEdicao.abrir();

		// The dialog has already changed the tag in place. Sorting again keeps the list ordered by
		// position if the position was edited.
		if (confirmou) {
			log.getListaTags().sort((tag1, tag2) -> new Float(tag1.getPosicao()).compareTo(tag2.getPosicao()));
			model.fireTableDataChanged();
			pos = log.getListaTags().indexOf(tag);
			table.setRowSelectionInterval(pos, pos);
			table.setColumnSelectionInterval(0, table.getColumnCount()-1);
			this.atualizarEstadosBotoes();
			listaAtualizaGraficoEventListener.forEach(AtualizaGraficoEventListener::atualizaTags);	
		}
	}

	private void remover() {
		if (log.getListaDados().size() == 0) {
			return;
		}

		int pos = table.getSelectedRow();
		if (pos == -1) {
			return;
		}

		// Removal happens only when the user answers Yes.
		int resp = JOptionPane.showConfirmDialog(TelaPrincipal.instance.getTela(), "Deseja remover a #tag selecionada", "Aten\u00e7\u00e3o!", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

		if (resp == JOptionPane.YES_OPTION) {
			// The row index is also the index in the list.
			log.getListaTags().remove(pos);
			model.fireTableRowsDeleted(pos, pos);
			
			int qtdTags = log.getListaTags().size();
			if (qtdTags > 0) {
				// Keeps the selection at the same index. If the last row was removed, it moves up
				// one. For example, with 3 tags, removing row 2 selects row 1, and removing row 0
				// selects the tag that moved into row 0.
				if (pos >= qtdTags) {
					pos = pos - 1;
				}

				table.setRowSelectionInterval(pos, pos);
				table.setColumnSelectionInterval(0, table.getColumnCount()-1);
			}

			// When the last tag is removed, the table has no rows, so Edit and Remove become
			// disabled.
			this.atualizarEstadosBotoes();
			listaAtualizaGraficoEventListener.forEach(AtualizaGraficoEventListener::atualizaTags);	
		}
	}

	
	/* ---------------- Listeners ---------------- */
	
	public void addAtualizaGraficoEventListener(AtualizaGraficoEventListener eventListener) {
		// Listeners are called after every confirmed add, edit or remove.
		listaAtualizaGraficoEventListener.add(eventListener);
	}
	
	public void addSelecaoPosicaoEventListenter(SelecaoPosicaoEventListener eventListener) {
		// Listeners receive the sample index of the tag that was double-clicked.
		listaSelecaoPosicaoEventListener.add(eventListener);
	}
	
	
	/* ---------------- Geters e Seters ---------------- */
	
	public void setLog(Log log) {
		// Points both this panel and the table model at the new log, then updates the button
		// states for its tag count.
		this.log = log;
		model.setLog(log);
		atualizarEstadosBotoes();
	}

	/**
	 * Use this after the log's tags have changed outside this panel, so the table and buttons show
	 * the current list.
	 */
	public void atualizarGrade() {
		model.fireTableDataChanged();
		atualizarEstadosBotoes();
	}

	/**
	 * Affects later double-click conversions and the edit dialogs that open afterwards.
	 */
	public void setTempoFrequencia(TempoFrequencia tempoFrequencia) {
		this.tempoFrequencia = tempoFrequencia;
	}

	/**
	 * The position that the next Add will look up or create a tag at.
	 */
	public void setPosicaoSelecionada(float posicaoSelecionada) {
		this.posicaoSelecionada = posicaoSelecionada;
	}

	public JPanel getPanel() {
		return panel;
	}
	
}
