/*
 * Debug option panel that lists the speed map's debug rows in a single-selection table. The table
 * starts with an empty model. Each eventoCarregar replaces it with rows from the
 * MotorMapaSpeedFactory map. If the read throws IOException, it installs an empty model instead
 * and shows an error dialog.
 */
package br.com.galnotix.ecofuelmanager.gui.opcoes.speed.opcaopanel;

import br.com.galnotix.ecofuelmanager.data.MotorMapa;
import br.com.galnotix.ecofuelmanager.data.MotorMapaSpeedFactory;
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

public class OpcaoDebugMapa extends PanelOpcao {

	/**
	 * Kept so that eventoCarregar can swap the model of the table created in criarPanelConteudo.
	 */
	private JTable table;
	
	public OpcaoDebugMapa() {
		super("Debug", "Debug Mapa - Speed", ItemOpcaoCor.ROXO);
	}

	@Override
	protected JPanel criarPanelConteudo() {
		DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:min:grow", "fill:min:grow"));

		builder.append(new JScrollPane(criarTable()));

		return builder.getPanel();
	}

	/**
	 * Builds a fresh model on every call, and any IOException goes to the caller.
	 */
	private TableModel criarModel() throws IOException {
		MotorMapa motorMapa = MotorMapaSpeedFactory.getInstance();
		return new DebugMapaTableModel(motorMapa.debug());
	}

	private JTable criarTable(){
		JTable table = new JTable(new DebugMapaTableModel(new ArrayList<>()));
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		this.table = table;
		return table;
	}

	@Override
	public void eventoCarregar() {
		try {
			table.setModel(criarModel());
			// Set after setModel, because a new model makes the table rebuild its columns and drop
			// earlier widths.
			table.getColumnModel().getColumn(0).setPreferredWidth(600);
		} catch (IOException e) {
			 // If the read fails, the table is emptied and the error is shown.
			 e.printStackTrace();
			 table.setModel(new DebugMapaTableModel(new ArrayList<>()));
			 JOptionPane.showMessageDialog(table, "Erro ao carregar o debug do mapa: " + e.getMessage(),
					 "Debug Mapa - Speed", JOptionPane.ERROR_MESSAGE);
		}
	}
}
