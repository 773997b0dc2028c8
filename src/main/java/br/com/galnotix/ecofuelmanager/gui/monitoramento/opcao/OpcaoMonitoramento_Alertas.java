/*
 * Monitoring panel that shows two alert tables side by side, one for the ECU (gas) and one for
 * SPEED. Both read the static `AlertaTableModel` instances held by `MonitoramentoPanel`.
 * `criarTable` gives each table type-based renderers for its columns and a button column that
 * sends a confirmation for the selected active alert through `ComunicadorEcu`. Listeners on each
 * shared model keep a first row selected as alerts arrive, and `finalizar` detaches them. The
 * Limpar button clears both models, then re-enables alerting in a `SwingWorker`.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.opcao;

import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcu;
import br.com.galnotix.ecofuelmanager.gui.alertas.MotorAlerta;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.MonitoramentoPanel;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.opcao.tablealertas.AlertaColumnEnum;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.opcao.tablealertas.AlertaData;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.opcao.tablealertas.AlertaTableModel;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.opcao.tablealertas.ButtonColumn;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.gui.principal.opcaopanel.PanelOpcao;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;

public class OpcaoMonitoramento_Alertas extends PanelOpcao
{
	private JButton botaoLimpar;
	private JTable tableAlertasGas;
	private JTable tableAlertasSpeed;
	private TableModelListener modelListenerGas;
	private TableModelListener modelListenerSpeed;

	public OpcaoMonitoramento_Alertas() {
		super("Monitoramento - Alertas", "Alertas", ItemOpcaoCor.VERDE_CLARO);
	}

	@Override
	protected JPanel criarPanelConteudo() {
		// Two fixed 320dlu columns separated by a 10dlu gap. The builder fills row by row: first
		// the two titles, then the two tables, then the button panel spanning all three columns.
		FormLayout layout = new FormLayout("fill:320dlu, 10dlu, fill:320dlu");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);

		builder.appendTitle("EcoFuel ECU");
		builder.appendTitle("EcoFuel SPEED");

		builder.append(criarPanelGas());
		builder.append(criarPanelSpeed());

		JPanel panelBotaoLimpar = criarPanelBotaoLimpar();
		builder.append(panelBotaoLimpar, 3);

		builder.border(Borders.DIALOG);

		// Indicando a primeira linha como selecionada para que o confirmar já vá
		this.selecionarPrimeiroRegistro(tableAlertasGas);
		this.selecionarPrimeiroRegistro(tableAlertasSpeed);

		return builder.getPanel();
	}

	/**
	 * Selects row 0 only when the table has rows and nothing is selected, so a user's selection is
	 * never overwritten. Example: an empty table does nothing; when the first alert is added, the
	 * model event triggers this and row 0 becomes selected.
	 */
	private void selecionarPrimeiroRegistro(JTable table) {
		if (table.getRowCount() > 0 && table.getSelectedRow() == -1) {
			table.setRowSelectionInterval(0, 0);
		}
	}


	// ===============================================================
	// GRADE ALERTAS GAS (ECU)
	// ===============================================================
	private JScrollPane criarPanelGas() {
		JTable table = criarTable(MonitoramentoPanel.tableModelAlertasGas);
		this.tableAlertasGas = table;

		// The listener is stored in a field so that `finalizar` can remove the same instance from
		// the static model.
		this.modelListenerGas = e -> selecionarPrimeiroRegistro(tableAlertasGas);

		// The model is a static shared object, so this listener stays attached after the panel is
		// gone unless `finalizar` removes it.
		MonitoramentoPanel.tableModelAlertasGas.addTableModelListener(this.modelListenerGas);

		// The vertical scrollbar is always shown and the horizontal one never, so the fixed-width
		// columns must fit the 320dlu column.
		return new JScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	}

	// ===============================================================
	// GRADE ALERTAS SPEED
	// ===============================================================
	private JScrollPane criarPanelSpeed() {
		JTable table = criarTable(MonitoramentoPanel.tableModelAlertasSpeed);
		this.tableAlertasSpeed = table;

		this.modelListenerSpeed = e -> selecionarPrimeiroRegistro(tableAlertasSpeed);

		MonitoramentoPanel.tableModelAlertasSpeed.addTableModelListener(this.modelListenerSpeed);

		return new JScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	}

	// ===============================================================
	// MONTAR A TABLE
	// ===============================================================
	private JTable criarTable(AlertaTableModel model) {
		JTable table = new JTable(model);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getTableHeader().setReorderingAllowed(false);
		table.getTableHeader().setResizingAllowed(false);
		table.setRowHeight(40);

		// Columns are looked up by `AlertaColumnEnum` ordinal. This works because reordering is
		// disabled, so the view column index matches the model column order that the enum follows.
		table.getColumnModel().getColumn(AlertaColumnEnum.COR.ordinal()).setPreferredWidth(10);
		table.getColumnModel().getColumn(AlertaColumnEnum.DESCRICAO.ordinal()).setPreferredWidth(300);
		table.getColumnModel().getColumn(AlertaColumnEnum.NUM_OCORRENCIAS.ordinal()).setPreferredWidth(20);
		table.getColumnModel().getColumn(AlertaColumnEnum.ATIVO.ordinal()).setPreferredWidth(10);
		table.getColumnModel().getColumn(AlertaColumnEnum.CONFIRMA.ordinal()).setPreferredWidth(30);

		// Colour cells show no text, only a background taken from the row's `AlertaData`. The view
		// row is passed straight to `getByIndice`, which holds because no row sorter is installed
		// on this table.
		table.setDefaultRenderer(Color.class, new DefaultTableCellRenderer() {

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				JLabel component = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				component.setText("");
				component.setBackground(model.getByIndice(row).getCor());
				return component;
			}
		});

		table.setDefaultRenderer(String.class, new DefaultTableCellRenderer() {

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				JLabel component = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				component.setHorizontalAlignment(SwingConstants.CENTER);
				return component;
			}
		});

		// Total ocorrencia
		table.setDefaultRenderer(Integer.class, new DefaultTableCellRenderer() {

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				JLabel component = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				component.setHorizontalAlignment(SwingConstants.CENTER);
				// An occurrence count of 0 is shown blank. Example: 0 displays nothing, while 3
				// displays "3" centred.
				int ocorrencia = (Integer) value;
				if (ocorrencia == 0) {
					component.setText("");
				}
				return component;
			}
		});

		table.setDefaultRenderer(Boolean.class, new DefaultTableCellRenderer() {

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				// The empty string is passed instead of the Boolean, so the cell never shows
				// "true" or "false". It shows only the warning icon when the value is true.
				JLabel component = (JLabel) super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
				Icon icone = null;
				if ((Boolean) value) {
					icone = new ImageIcon(getClass().getResource("/images/aviso.png"));
				}
				component.setHorizontalAlignment(SwingConstants.CENTER);
				component.setIcon(icone);
				return component;
			}
		});

		// This action is run by the button column on the CONFIRMA column. It works on whichever
		// row is selected when the queued task runs, which is why the first-row selection above
		// matters.
		Action confirmarAction = new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e) {
				// The selection is read when the queued task runs and converted to a model index.
				// Only active alerts are sent, and any exception is printed and reported to the user.
				SwingUtilities.invokeLater(() -> {
					try {
						int selected = table.convertRowIndexToModel(table.getSelectedRow());
						AlertaData item = model.getByIndice(selected);
						// Inactive alerts are skipped silently: no message is sent and no dialog
						// is shown.
						if (item.isAtivo()) {
							ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();
							comunicadorEcu.enviarAlerta(item.getAlerta().getMapaAlerta(), false);
						}
					}
					catch (Exception ex) {
						ex.printStackTrace();
						JOptionPane.showMessageDialog(table, "Não foi possível enviar a confirmação do alerta.", "Alertas", JOptionPane.ERROR_MESSAGE);
					}
				});
			}
		};

		// `ButtonColumn` attaches `confirmarAction` to the CONFIRMA column of this table, using
		// the same ordinal-based indexing as the widths above.
		ButtonColumn buttonColumn = new ButtonColumn(table, confirmarAction, AlertaColumnEnum.CONFIRMA.ordinal());
		buttonColumn.setEnabled(true);
		buttonColumn.setIcon(new ImageIcon(getClass().getResource("/images/botao/confirmar.png")));

		return table;
	}

	// ===============================================================
	// PAINEL DO BOTAO P/ LIMPAR
	// ===============================================================
	private JPanel criarPanelBotaoLimpar() {
		FormLayout layout = new FormLayout("pref, fill:min:grow, pref");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.append("");
		builder.append(criarBotaoLimpar());
		return builder.getPanel();
	}

	// ===============================================================
	// BOTAO P/ LIMPAR OS DADOS DA GRADE
	// ===============================================================
	private JButton criarBotaoLimpar() {
		JButton botao = new JButton();
		botao.setText("Limpar");
		botao.setMnemonic('L');
		botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/limpar.png")));
		// `limparGrade` is queued with `invokeLater`, so both models are cleared on the event
		// dispatch thread.
		botao.addActionListener(e -> SwingUtilities.invokeLater(this::limparGrade));
		this.botaoLimpar = botao;
		return botao;
	}

	/**
	 * The table models are cleared and the button is disabled on the UI thread. The calls to
	 * `MotorAlerta` and `ComunicadorEcu` run on a worker thread. Disabling the button blocks a
	 * second clear until the worker finishes, and `done` re-enables it whether or not the
	 * background work failed.
	 */
	private void limparGrade() {
		MonitoramentoPanel.tableModelAlertasGas.limpar();
		MonitoramentoPanel.tableModelAlertasSpeed.limpar();
		this.botaoLimpar.setEnabled(false);
		SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>()
		{
			@Override
			protected Void doInBackground() throws Exception {
				MotorAlerta.getInstance().habilitarPrimeiraVez();
				ComunicadorEcu.getCurrentInstance().desbloquearAlertas();
				return null;
			}

			@Override
			protected void done() {
				botaoLimpar.setEnabled(true);
				try {
					// `get()` rethrows any exception from `doInBackground`, which is then printed.
					// Without this call, a background failure would pass unnoticed.
					this.get();
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		worker.execute();
	}

	/**
	 * Removes the two selection listeners from the static models. If this is not called, the
	 * shared models keep this panel's tables reachable and keep selecting rows on them.
	 */
	public void finalizar() {
		MonitoramentoPanel.tableModelAlertasGas.removeTableModelListener(this.modelListenerGas);
		MonitoramentoPanel.tableModelAlertasSpeed.removeTableModelListener(this.modelListenerSpeed);
	}
}
