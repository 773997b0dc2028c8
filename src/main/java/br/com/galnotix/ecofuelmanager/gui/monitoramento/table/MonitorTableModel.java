/*
 * Backs the monitor JTable with a flat list of the rows currently visible, plus a map from each
 * group header to the rows that follow it. setLista rebuilds both, shades group rows alternately
 * and re-collapses headers already marked collapsed. expandirGrupo and recolherGrupo then insert
 * or remove a group's children in the visible list and fire matching insert or delete events.
 * setarValores updates cells by channel id and fires events only for the cells that changed.
 * Listeners are kept in a plain list and called directly, so these methods should run on the Swing
 * event thread.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.table;

import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.MonitoramentoEnum;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class MonitorTableModel implements TableModel {

    private final boolean semMinMax;

    public MonitorTableModel() {
        this(false);
    }


    public MonitorTableModel(boolean semMinMax) {
        this.semMinMax = semMinMax;
    }

    private final List<TableModelListener> eventos = new ArrayList<>();
    /**
     * Keyed by header identity; each value holds every child in master order, including blank
     * lines, whether or not the group is collapsed.
     */
    private final Map<MonitorItem, List<MonitorItem>> grupos = new HashMap<>();
    /**
     * Visible rows only: children of collapsed groups are not in it, so view row indexes map
     * straight onto it.
     */
    private List<MonitorItem> lista = new ArrayList<>();

    @Override
    public int getRowCount() {
        return lista.size();
    }

    @Override
    public int getColumnCount() {
        // Subtracting 2 drops VALOR_MINIMO and VALOR_MAXIMO because they are the last two
        // constants.
        if (semMinMax) {
            return MonitorColunaEnum.values().length - 2;
        } else {
            return MonitorColunaEnum.values().length;
        }
    }

    @Override
    public String getColumnName(int columnIndex) {
        // The column index is used directly as an enum ordinal, which requires the view's columns
        // to stay in enum order.
        MonitorColunaEnum col = MonitorColunaEnum.values()[columnIndex];
        String nome;
        switch (col) {
            case PARAMETRO:
                nome = "Parâmetro";
                break;
            case VALOR:
                nome = "Valor";
                break;
            case UNIDADE:
                nome = "Unidade";
                break;
            case VALOR_MINIMO:
                nome = "Mín.";
                break;
            case VALOR_MAXIMO:
                nome = "Máx.";
                break;
            // FLAG and ROTULO have blank headers.
            default:
                nome = "";
                break;
        }
        return nome;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return String.class;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        MonitorColunaEnum col = MonitorColunaEnum.values()[columnIndex];
        MonitorItem item = lista.get(rowIndex);
        Object valor;
        // Blank lines return empty text for every column, even a flag.
        if(item.isLinhaEmBranco()) {
            valor = "";
        } else {
            switch (col) {
                case PARAMETRO:
                    valor = item.getParametro();
                    break;
                case VALOR:
                    valor = item.getValor();
                    break;
                case UNIDADE:
                    valor = item.getUnidadeMedida();
                    break;
                case VALOR_MINIMO:
                    valor = item.getValorMinimo();
                    break;
                case VALOR_MAXIMO:
                    valor = item.getValorMaximo();
                    break;
                case FLAG:
                    if (item.isGrupo()) {
                        // A collapsed header shows a right-pointing triangle and an expanded one a
                        // down-pointing triangle.
                        valor = item.isRecolhido() ? "\u25BA" : "\u25BC";
                    } else {
                        valor = "";
                    }
                    break;
                case ROTULO:
                    valor = item.getRotulo();
                    break;
                default:
                    valor = "";
                    break;
            }
        }
        return valor;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    }

    @Override
    public void addTableModelListener(TableModelListener l) {
        eventos.add(l);
    }

    @Override
    public void removeTableModelListener(TableModelListener l) {
        eventos.remove(l);
    }

    public void setLista(List<MonitorItem> lista) {
        // Copied so that later collapses, which remove rows, do not change the caller's list; the
        // items themselves are shared.
        this.lista = new ArrayList<>(lista);
        grupos.clear();
        MonitorItem grupoAtual = null;
        boolean zebrado = false;
        // Rows before the first header belong to no group and are never shaded.
        for (int i = 0; i < lista.size(); i++) {
            MonitorItem item = lista.get(i);
            item.setOrdem(i);
            if (item.isGrupo()) {
                grupoAtual = item;
                zebrado = false;
            } else if (grupoAtual != null) {
                List<MonitorItem> itensGrupo = grupos.computeIfAbsent(grupoAtual, k -> new ArrayList<>());
                itensGrupo.add(item);
                // A blank line joins the group and sets zebrado so the next line is shaded. For G,
                // A, B, blank, C the flags are A false, B true, C true.
                if(item.isLinhaEmBranco()) {
                    zebrado = true;
                } else {
                    item.setZebrado(zebrado);
                    zebrado = !zebrado;
                }
            }
        }
        // Collapsed flags survive a rebuild: each is cleared and recolherGrupo is called, because
        // that method returns early for a header that is already collapsed.
        grupos.keySet().stream().filter(MonitorItem::isRecolhido).forEach(g -> {
            g.setRecolhido(false);
            recolherGrupo(g);
        });
        // A TableModelEvent with only a source tells listeners the whole table, structure
        // included, may have changed.
        eventos.forEach(e -> e.tableChanged(new TableModelEvent(this)));
    }

    public void limparTudo() {
        // Empties only the visible list and the map; the items keep their flags.
        lista.clear();
        grupos.clear();
        eventos.forEach(e -> e.tableChanged(new TableModelEvent(this)));
    }

    public void expandirRecolherGrupo(int row) {
        // Throws for a row outside the visible list, such as the -1 returned for a click below the
        // last row.
        MonitorItem item = lista.get(row);
        if (!item.isGrupo()) {
            return;
        }
        if (item.isRecolhido()) {
            expandirGrupo(item);
        } else {
            recolherGrupo(item);
        }
    }

    public void expandirGrupo(MonitorItem grupo) {
        if (grupo.isGrupo() && grupo.isRecolhido()) {
            grupo.setRecolhido(false);
            List<MonitorItem> itensGrupo = grupos.get(grupo);
            if (itensGrupo != null) {
                // A header missing from the visible list (for example, one hidden by ocultar)
                // leaves the group marked expanded with nothing inserted.
                int rowGrupo = lista.indexOf(grupo);
                if (rowGrupo == -1) {
                    return;
                }
                int row = rowGrupo + 1;
                int rowStart = -1, rowEnd = -1;
                for (MonitorItem item : itensGrupo) {
                    // Children go in one after another right below the header, so rowStart is the
                    // first inserted index and rowEnd the last.
                    lista.add(row, item);
                    if (rowStart == -1 || row < rowStart) {
                        rowStart = row;
                    }
                    if (rowEnd == -1 || row > rowEnd) {
                        rowEnd = row;
                    }
                    row++;
                }
                if (rowStart != -1) {
                    int finalRowStart = rowStart;
                    int finalRowEnd = rowEnd;
                    // The flag cell is refreshed so the triangle turns, then the inserted range is
                    // announced with type 1, TableModelEvent.INSERT.
                    eventos.forEach(e -> e.tableChanged(new TableModelEvent(this, rowGrupo, rowGrupo, MonitorColunaEnum.FLAG.ordinal())));
                    eventos.forEach(e -> e.tableChanged(new TableModelEvent(this, finalRowStart, finalRowEnd, 0, 1)));
                }
            }
        }
    }

    public void recolherGrupo(MonitorItem grupo) {
        if (grupo.isGrupo() && !grupo.isRecolhido()) {
            grupo.setRecolhido(true);
            List<MonitorItem> itensGrupo = grupos.get(grupo);
            if (itensGrupo != null) {
                int rowGrupo = lista.indexOf(grupo);
                int rowStart = -1, rowEnd = -1;
                int removidos = 0;
                for (MonitorItem item : itensGrupo) {
                    // Each removal shifts the later rows up, so row += removidos++ turns the
                    // current index back into the row before any removal. With children at 1, 2
                    // and 3, each child is found at index 1 and mapped to 1, 2 and 3.
                    int row = lista.indexOf(item);
                    if (row != -1) {
                        lista.remove(row);
                        row += removidos++;
                        if (rowStart == -1 || row < rowStart) {
                            rowStart = row;
                        }
                        if (rowEnd == -1 || row > rowEnd) {
                            rowEnd = row;
                        }
                    }
                }
                if (rowStart != -1) {
                    int finalRowStart = rowStart;
                    int finalRowEnd = rowEnd;
                    eventos.forEach(e -> e.tableChanged(new TableModelEvent(this, rowGrupo, rowGrupo, MonitorColunaEnum.FLAG.ordinal())));
                    // Type -1 is TableModelEvent.DELETE, covering the rows as they were before
                    // removal.
                    eventos.forEach(e -> e.tableChanged(new TableModelEvent(this, finalRowStart, finalRowEnd, 0, -1)));
                }
            }
        }
    }

    public void setarValores(MonitoramentoEnum id, String valor, String valorMinimo, String valorMaximo,
                             String parametro, String unidadeMedida, boolean emAlerta, Color corAlerta) {
        // Only visible rows are searched, so items hidden by a collapse or by ocultar keep their
        // old values.
        List<Integer> rows = getRowById(id);
        if(rows.size() == 0) {
            return;
        }
        for (int row : rows) {
            List<MonitorColunaEnum> colunas = new ArrayList<>();
            MonitorItem item = lista.get(row);
            // valor, valorMinimo and valorMaximo are always compared and replaced, whereas a null
            // parametro or unidadeMedida means the current text is kept.
            if (!item.getValor().equals(valor)) {
                item.setValor(valor);
                colunas.add(MonitorColunaEnum.VALOR);
            }
            if (!item.getValorMinimo().equals(valorMinimo)) {
                item.setValorMinimo(valorMinimo);
                colunas.add(MonitorColunaEnum.VALOR_MINIMO);
            }
            if (!item.getValorMaximo().equals(valorMaximo)) {
                item.setValorMaximo(valorMaximo);
                colunas.add(MonitorColunaEnum.VALOR_MAXIMO);
            }
            if (parametro != null && !item.getParametro().equals(parametro)) {
                item.setParametro(parametro);
                colunas.add(MonitorColunaEnum.PARAMETRO);
            }
            if (unidadeMedida != null && !item.getUnidadeMedida().equals(unidadeMedida)) {
                item.setUnidadeMedida(unidadeMedida);
                colunas.add(MonitorColunaEnum.UNIDADE);
            }
            boolean alteracaoAlertaCor = false;
            if(item.isEmAlerta() != emAlerta) {
                item.setEmAlerta(emAlerta);
            }
            if(!Objects.equals(item.getCorAlerta(), corAlerta)) {
                item.setCorAlerta(corAlerta);
                alteracaoAlertaCor = true;
            }
            // A changed alert colour repaints the whole row, because the background of every
            // column depends on it, and this replaces the per-column events.
            if(alteracaoAlertaCor) {
                eventos.forEach(e -> e.tableChanged(new TableModelEvent(this, row)));
                continue;
            }
            // Without a colour change, one event is fired for each changed column. For example, if
            // only valor changed, a single VALOR cell event is sent.
            colunas.forEach(c -> eventos.forEach(e -> e.tableChanged(new TableModelEvent(this, row, row, c.ordinal()))));
        }
    }

    public MonitorItem getByRow(int row) {
        return lista.get(row);
    }

    private List<Integer> getRowById(MonitoramentoEnum id) {
        List<Integer> rows = new ArrayList<>();
        int qtd = lista.size();
        for (int i = 0; i < qtd; i++) {
            if(lista.get(i).getId() == id) {
                rows.add(i);
            }
        }
        return rows;
    }
}
