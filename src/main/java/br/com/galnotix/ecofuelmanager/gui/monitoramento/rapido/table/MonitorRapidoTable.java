/*
 * Read-only table of monitored channels whose rows are staged first and then shown in one step.
 * addCanal, addGrupo and addLinhaEmBranco append items to a pending list, and aplicar hands that
 * list to MonitorRapidoTableModel. setarValores then forwards live readings to the model, matched
 * by channel id. MonitorRapidoTableRenderer draws every cell, and a double-click on a row in alert
 * opens the alerts screen.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.rapido.table;

import br.com.galnotix.ecofuelmanager.gui.monitoramento.TelaAlertas;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.Canal;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.CanalMonitorProvider;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.MonitoramentoEnum;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.table.MonitorItem;
import br.com.galnotix.ecofuelmanager.gui.principal.TelaPrincipal;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

public class MonitorRapidoTable extends JTable {

    /**
     * Kept as the concrete model type so aplicar, setarValores and the mouse listener can reach
     * methods that TableModel lacks.
     */
    private MonitorRapidoTableModel model;
    private List<MonitorItem> lista;

    public MonitorRapidoTable() {

        lista = new ArrayList<>();

        setModel(criarModel());
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setOpaque(false);
        setFocusable(false);
        // The model reports String for every column, so this renderer draws every cell.
        setDefaultRenderer(String.class, new MonitorRapidoTableRenderer());
        setShowGrid(false);
        setIntercellSpacing(new Dimension(0, 0));

        // Column indexes come from the enum ordinals, the same order the model uses for its
        // columns.
        getColumnModel().getColumn(MonitorRapidoColunaEnum.PARAMETRO.ordinal()).setPreferredWidth(205);
        getColumnModel().getColumn(MonitorRapidoColunaEnum.VALOR.ordinal()).setPreferredWidth(110);
        getColumnModel().getColumn(MonitorRapidoColunaEnum.UNIDADE.ordinal()).setPreferredWidth(100);

        // A left double-click on a row whose item is in alert opens the alerts screen; invokeLater
        // defers the dialog until the current mouse event has finished.
        addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {

                if (SwingUtilities.isLeftMouseButton(e)) {

                    // Skips lookup when the table has no rows.
                    if (MonitorRapidoTable.this.getRowCount() > 0) {

                        int row = rowAtPoint(e.getPoint());
                        int col = columnAtPoint(e.getPoint());

                        if (e.getClickCount() == 2) {

                            MonitorItem item = model.getByRow(row);

                            if (item.isEmAlerta()) {

                                SwingUtilities.invokeLater(() -> new TelaAlertas(TelaPrincipal.instance.getTela()).abrir());

                            }

                        }

                    }

                }

            }

        });

    }

    private TableModel criarModel() {

        MonitorRapidoTableModel model = new MonitorRapidoTableModel();
        this.model = model;
        return model;

    }

    /**
     * Stages a header row that the renderer draws with a dark background and white text.
     */
    public void addGrupo(String titulo) {

        MonitorItem grupo = new MonitorItem();
        grupo.setRotulo(titulo);
        grupo.setGrupo(true);
        lista.add(grupo);

    }

    /**
     * Stages a spacer row whose cells all read as empty.
     */
    public void addLinhaEmBranco() {

        MonitorItem linha = new MonitorItem();
        linha.setLinhaEmBranco(true);
        lista.add(linha);

    }

    /**
     * Looks up the channel metadata by id. When nothing is found, only the id is set, so the title
     * and unit stay at the item's defaults until setarValores supplies them.
     */
    public void addCanal(String titulo, MonitoramentoEnum id) {

        CanalMonitorProvider canalProvider = CanalMonitorProvider.getInstance();
        Canal canal = canalProvider.procurarPorId(id);

        MonitorItem item = new MonitorItem();
        item.setId(id);

        if (canal != null) {

            if (titulo != null) {

                item.setParametro(titulo);

            } else {

                item.setParametro(canal.getTitulo());

            }

            item.setUnidadeMedida(canal.getUnidadeMedida());

        }

        lista.add(item);

    }

    /**
     * The model copies the list, so clearing the pending list leaves the shown rows intact. A
     * later aplicar replaces all rows with only the items added since the previous call.
     */
    public void aplicar() {

        model.setLista(lista);
        lista.clear();

    }

    public void setarValores(MonitoramentoEnum id, String valor, String valorMinimo, String valorMaximo, String parametro, String unidadeMedida, boolean emAlerta, Color corAlerta) {

        model.setarValores(id, valor, valorMinimo, valorMaximo, parametro, unidadeMedida, emAlerta, corAlerta);

    }

}
