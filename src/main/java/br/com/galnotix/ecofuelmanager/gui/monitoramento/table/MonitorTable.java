/*
 * Provides a single-selection, gridless JTable that shows monitor channels under collapsible group
 * headers. Callers first build a private master list with addGrupo, addCanal and addLinhaEmBranco,
 * and nothing is shown until aplicar or ocultar copies it into the MonitorTableModel. After that,
 * setarValores pushes live values into the visible rows by id. Mouse clicks toggle groups and can
 * open the alerts window.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.table;

import br.com.galnotix.ecofuelmanager.gui.monitoramento.TelaAlertas;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.Canal;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.CanalMonitorProvider;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.MonitoramentoEnum;
import br.com.galnotix.ecofuelmanager.gui.principal.TelaPrincipal;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

public class MonitorTable extends JTable {
    private MonitorTableModel model;
    private final List<MonitorItem> lista = new ArrayList<>();

    public MonitorTable() {
        this(false);
    }

    /**
     * With semMinMax true the model reports two fewer columns, so widths are set only for the
     * columns that exist.
     */
    public MonitorTable(boolean semMinMax) {
        // criarModel stores the model in the field as well, because the mouse listener and the
        // other methods call its own methods instead of going through getModel.
        setModel(criarModel(semMinMax));
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setDefaultRenderer(String.class, new MonitorTableRenderer());
        setShowGrid(false);
        setIntercellSpacing(new Dimension(0, 0));
        getColumnModel().getColumn(MonitorColunaEnum.FLAG.ordinal()).setMinWidth(25);
        getColumnModel().getColumn(MonitorColunaEnum.FLAG.ordinal()).setMaxWidth(25);
        getColumnModel().getColumn(MonitorColunaEnum.ROTULO.ordinal()).setPreferredWidth(100);
        getColumnModel().getColumn(MonitorColunaEnum.PARAMETRO.ordinal()).setPreferredWidth(205);
        getColumnModel().getColumn(MonitorColunaEnum.VALOR.ordinal()).setPreferredWidth(110);
        getColumnModel().getColumn(MonitorColunaEnum.UNIDADE.ordinal()).setPreferredWidth(100);
        if (!semMinMax) {
            getColumnModel().getColumn(MonitorColunaEnum.VALOR_MINIMO.ordinal()).setPreferredWidth(55);
            getColumnModel().getColumn(MonitorColunaEnum.VALOR_MAXIMO.ordinal()).setPreferredWidth(55);
        }
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // getRowCount is checked first so that clicks on an empty table never reach
                // lista.get.
                if(SwingUtilities.isLeftMouseButton(e) && getRowCount() > 0) {
                    int row = rowAtPoint(e.getPoint());
                    int col = columnAtPoint(e.getPoint());
                    // On the flag column a single click toggles the group; on any other column a
                    // double click is needed. For example, a double click on a header's label
                    // collapses or expands it, while a single click there only selects.
                    if(col == MonitorColunaEnum.FLAG.ordinal() ? e.getClickCount() == 1 : e.getClickCount() == 2) {
                        model.expandirRecolherGrupo(row);
                    }
                    // Only alert rows open TelaAlertas. The window is opened on the event queue
                    // after this click has been fully handled.
                    if(e.getClickCount() == 2) {
                        MonitorItem item = model.getByRow(row);
                        if(item.isEmAlerta()) {
                            SwingUtilities.invokeLater(() -> new TelaAlertas(TelaPrincipal.instance.getTela()).abrir());
                        }
                    }
                }

            }
        });
    }

    private TableModel criarModel(boolean semMinMax) {
        MonitorTableModel model = new MonitorTableModel(semMinMax);
        this.model = model;
        return model;
    }

    /**
     * Adds to the master list only; the row appears after the next aplicar or ocultar.
     */
    public void addGrupo(String titulo) {
        MonitorItem grupo = new MonitorItem();
        grupo.setRotulo(titulo);
        grupo.setGrupo(true);
        lista.add(grupo);
    }

    public void addLinhaEmBranco() {
        MonitorItem linha = new MonitorItem();
        linha.setLinhaEmBranco(true);
        lista.add(linha);
    }

    /**
     * If the provider has no channel for the id, the line keeps empty parameter and unit text
     * until setarValores supplies them.
     */
    public void addCanal(Color cor, String rotulo, MonitoramentoEnum id) {
        CanalMonitorProvider canalProvider = CanalMonitorProvider.getInstance();
        Canal canal = canalProvider.procurarPorId(id);
        MonitorItem item = new MonitorItem();
        item.setId(id);
        item.setRotulo(rotulo);
        item.setCorRotulo(cor);
        if(canal != null) {
            item.setParametro(canal.getTitulo());
            item.setUnidadeMedida(canal.getUnidadeMedida());
        }
        lista.add(item);
    }

    /**
     * Rebuilds the visible list without channels whose id is in ids. Headers and blank lines have
     * a null id, so they stay unless null is passed. For example, ocultar(X) on [G, X, Y] shows
     * [G, Y], and with no arguments everything is shown.
     */
    public void ocultar(MonitoramentoEnum... ids) {
        if(ids == null || ids.length == 0) {
            model.setLista(lista);
        } else {
            model.setLista(lista.stream()
                .filter(m -> Arrays.stream(ids).noneMatch(id -> id == m.getId()))
                .collect(Collectors.toList()));
        }
    }

    /**
     * Must be called again after adding rows, since the model works on its own copy of the list.
     */
    public void aplicar() {
        model.setLista(lista);
    }

    public void setarValores(MonitoramentoEnum id, String valor, String valorMinimo, String valorMaximo,
                             String parametro, String unidadeMedida, boolean emAlerta, Color corAlerta) {
        model.setarValores(id, valor, valorMinimo, valorMaximo, parametro, unidadeMedida, emAlerta, corAlerta);
    }
}
