/*
 * Table model for the reset screen, with one row per device in an internal list and one column per
 * ResetRedeCanTableEnum constant, looked up by ordinal. Callers fill rows with
 * adicionarDispositivo or atualizarOuAdicionarDispositivo and clear them with removerTodos. Each
 * of these fires the matching change event so the JTable refreshes. Cell values are read from the
 * DispositivoRedeCan on demand, taken from the ECU model for monitors and from the CAN module
 * otherwise. Only the BOTAO column is editable, and localizar finds a device by product code and
 * the two serial-number bytes.
 */
package br.com.galnotix.ecofuelmanager.gui.principal.reset;

import br.com.galnotix.ecofuelmanager.ecu.DispositivoRedeCan;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

public class ResetRedeCanTableModel extends AbstractTableModel {

    /**
     * Rows appear in insertion order; a row index equals the list index.
     */
    private final List<DispositivoRedeCan> dispositivos = new ArrayList<>();

    /**
     * Retornar o numero de linhas
     * @return
     */
    @Override
    public int getRowCount() {
        return dispositivos.size();
    }

    /**
     * Retornar o numero de colunas
     * @return
     */
    @Override
    public int getColumnCount() {
        // Five columns, one per enum constant, so reordering the enum reorders the columns.
        return ResetRedeCanTableEnum.values().length;
    }

    /**
     * Retornar se a celula for editavel
     * @param rowIndex
     * @param columnIndex
     * @return
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Maps the column index to the enum by ordinal; an index outside 0..4 throws
        // ArrayIndexOutOfBoundsException.
        final ResetRedeCanTableEnum columnEnum = ResetRedeCanTableEnum.values()[columnIndex];
        return columnEnum == ResetRedeCanTableEnum.BOTAO;
    }

    /**
     * Retornar os nomes das colunas
     * @param column
     * @return
     */
    @Override
    public String getColumnName(int column) {
        final ResetRedeCanTableEnum columnEnum = ResetRedeCanTableEnum.values()[column];
        String columnName;

        switch (columnEnum) {
            case NOME_PRODUTO: {
                columnName = "Produto";
                break;
            }
            case NUMERO_SERIE: {
                columnName = "Núm. Série";
                break;
            }
            case VERSAO_SOFTWARE: {
                columnName = "Ver. Software";
                break;
            }
            // IMAGEM and BOTAO get an empty header.
            default: {
                columnName = "";
                break;
            }
        }

        return columnName;
    }


    /**
     * Retornar os tipos de obj das colunas
     * @param columnIndex
     * @return
     */
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        final ResetRedeCanTableEnum columnEnum = ResetRedeCanTableEnum.values()[columnIndex];
        Class<?> clazz;

        switch (columnEnum) {
            case NOME_PRODUTO: {
                clazz = String.class;
                break;
            }
            case NUMERO_SERIE: {
                clazz = String.class;
                break;
            }
            case VERSAO_SOFTWARE: {
                clazz = String.class;
                break;
            }
            case IMAGEM: {
                // Declaring ImageIcon lets JTable's default icon renderer draw the image instead
                // of its text.
                clazz = ImageIcon.class;
                break;
            }
            case BOTAO: {
                clazz = String.class;
                break;
            }
            default: {
                clazz = String.class;
            }
        }

        return clazz;
    }

    /**
     * Retornar o valor a ser exibido na celula
     * @param rowIndex
     * @param columnIndex
     * @return
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        final DispositivoRedeCan dispositivo = dispositivos.get(rowIndex);
        final ResetRedeCanTableEnum columnEnum = ResetRedeCanTableEnum.values()[columnIndex];
        Object retorno;

        switch (columnEnum) {
            case NOME_PRODUTO: {
                // Monitors take their name and image from the ECU model; other devices take them
                // from their CAN module.
                if (dispositivo.isMonitor()) {
                    retorno = dispositivo.getModeloECU().getNome();
                } else {
                    retorno = dispositivo.getModuloCan().getNome();
                }
                break;
            }
            case NUMERO_SERIE: {
                retorno = dispositivo.getNumeroSerieFormatado();
                break;
            }
            case VERSAO_SOFTWARE: {
                // A raw version value of 0xFF is shown as "-" instead of the formatted version.
                if (dispositivo.getVersaoSofware() == 0xFF) {
                    retorno = "-";
                } else {
                    retorno = dispositivo.getVersaoSoftwareFormatado();
                }
                break;
            }
            case IMAGEM: {
                if (dispositivo.isMonitor()) {
                    // Loads a new ImageIcon from the model's small image path on every call; a
                    // non-monitor's module supplies an icon directly.
                    retorno = new ImageIcon(getClass().getResource(dispositivo.getModeloECU().getImagemSmall()));
                } else {
                    retorno = dispositivo.getModuloCan().getImagem();
                }
                break;
            }
            case BOTAO: {
                // Every row shows the same text in the editable column.
                retorno = "Resetar";
                break;
            }
            default: {
                retorno = "";
            }
        }

        return retorno;
    }

    /**
     * Remover todos os dispositivos
     */
    public void removerTodos() {
        dispositivos.clear();
        // A single data-changed event tells the table to drop all rows at once.
        fireTableDataChanged();
    }

    /**
     * Adicionar dispositivo
     * @param dispositivo
     */
    public void adicionarDispositivo(DispositivoRedeCan dispositivo) {
        dispositivos.add(dispositivo);
        // The new row has the last index; for example, adding a third device fires an insert for
        // row 2.
        final int lastIndex = dispositivos.size() - 1;
        fireTableRowsInserted(lastIndex, lastIndex);
    }

    /**
     * Atualizar ou adicionar dispositivo
     * @param dispositivo
     */
    public void atualizarOuAdicionarDispositivo(DispositivoRedeCan dispositivo) {
        // Matched with the device's equals. When a match is found, the object already stored stays
        // in the list and only an update event for that row fires, so the table rereads its cells.
        int index = dispositivos.indexOf(dispositivo);
        if (index == -1) {
            adicionarDispositivo(dispositivo);
        } else {
            fireTableRowsUpdated(index, index);
        }
    }

    /**
     * Retornar dispositivo por indice
     * @param indice
     * @return
     */
    public DispositivoRedeCan getByIndice(int indice) {
        // Throws IndexOutOfBoundsException for an index outside 0 to row count minus 1.
        return dispositivos.get(indice);
    }

    /**
     * Localiza o dispositivo conforme parametros
     * @param codigoProduto
     * @param numSerieHi
     * @param numSerieLo
     * @return
     */
    public DispositivoRedeCan localizar(int codigoProduto, byte numSerieHi, byte numSerieLo) {
        // Matches the first device whose CAN module is present with that id and whose serial high
        // and low bytes both equal the arguments. Devices without a module never match, and the
        // method returns null when nothing matches.
        final Optional<DispositivoRedeCan> result = dispositivos.stream().filter(d ->
                d.getModuloCan() != null && d.getModuloCan().getId() == codigoProduto && d.getNumSerieHi() == numSerieHi && d.getNumSerieLo() == numSerieLo
        ).findFirst();
        return result.orElse(null);
    }
}
