/*
 * Shows the gas map engine's debug rows in a table that allows only single selection. The table
 * starts with an empty model. Each eventoCarregar then replaces the model with rows from the
 * MotorMapa instance given by MotorMapaGasFactory. If the read fails, the table is left empty and
 * an error dialog appears.
 */
package br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel;

import br.com.galnotix.ecofuelmanager.data.MotorMapa;
import br.com.galnotix.ecofuelmanager.data.MotorMapaGasFactory;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.gui.principal.opcaopanel.PanelOpcao;
import br.com.galnotix.ecofuelmanager.util.debugmapa.DebugMapaTableModel;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;

@SuppressWarnings("serial")
public class OpcaoDebugMapa extends PanelOpcao {

	private JTable table;

	public OpcaoDebugMapa() {
		super("Debug", "Debug Mapa - Gás", ItemOpcaoCor.ROXO);
	}

	@Override
	protected JPanel criarPanelConteudo() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:min:grow", "fill:min:grow"));
		builder.append(new JScrollPane(criarTable()));
		return builder.getPanel();
	}

	private TableModel criarModel() throws IOException {
		MotorMapa motorMapa = MotorMapaGasFactory.getInstance();
		return new DebugMapaTableModel(motorMapa.debug());
	}

	private JTable criarTable() {
		JTable table = new JTable(new DebugMapaTableModel(new ArrayList<>()));
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.table = table;
		return table;
	}

	@Override
	public void eventoCarregar() {
		try {
			table.setModel(criarModel());
			// The width is set after setModel because JTable rebuilds its columns from a new model
			// by default, which would discard a width set earlier.
			table.getColumnModel().getColumn(0).setPreferredWidth(600);
		} catch (IOException e) {
			e.printStackTrace();
			// An empty model replaces the rows from any earlier load, so old data is not left on
			// screen beside the error.
			table.setModel(new DebugMapaTableModel(new ArrayList<>()));
			JOptionPane.showMessageDialog(table, "Erro ao carregar o debug do mapa: " + e.getMessage(),
					"Debug Mapa - Gás", JOptionPane.ERROR_MESSAGE);
		}
	}

}
