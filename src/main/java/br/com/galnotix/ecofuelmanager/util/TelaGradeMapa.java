/*
 * Shows a two-dimensional byte map in a modal dialog as a read-only 64-column table headed 01 to
 * 64, with one table row per inner array.
 */
package br.com.galnotix.ecofuelmanager.util;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.Frame;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class TelaGradeMapa {

    JDialog tela;

    private byte[][] mapa;

    public TelaGradeMapa(Frame owner, byte[][] mapa) {
        // Must be set before criarGrade runs, because criarGrade reads it while the layout is
        // being built.
        this.mapa = mapa;

        FormLayout layout = new FormLayout("fill:pref:grow");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.appendRow("fill:pref:grow");
        builder.append(new JScrollPane(criarGrade()));
        builder.border(Borders.DIALOG);

        tela = new JDialog(owner);
        tela.add(builder.getPanel());
        tela.setTitle("Mapa - Bytes recebidos");
        tela.setSize(new Dimension(1_600, 900));
        tela.setLocationRelativeTo(owner);
        tela.setModal(true);
        // Because the dialog is modal, setVisible blocks, and the constructor returns only after
        // the user closes the dialog.
        tela.setVisible(true);
    }

    private JTable criarGrade() {
        Vector<String> columnNames = new Vector<>(64);

        for (int i = 0; i < 64; i++) {
            columnNames.add(String.format("%02d", i + 1));
        }

        DefaultTableModel model = new DefaultTableModel(columnNames.toArray(), 0) {

            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }

        };  //model

        JTable table = new JTable(model);
        Vector<String> linha = new Vector<>();

        for (int row = 0; row < this.mapa.length; row++) {
            // Each inner array must hold at least 64 bytes; bytes past the 64th are not shown.
            for (int col = 0; col < 64; col++) {
                byte value = this.mapa[row][col];
                String valueFormated;

                // bytes de controle ou negativos são mostrados em hexadecimal
                if (value < 32) {
                    // %02X on a byte prints its unsigned form: 10 gives "0A" and -1 gives "FF".
                    valueFormated = String.format("%02X", value);
                } else {
                    // Bytes from 32 to 127 show as their character, so 65 shows as "A".
                    valueFormated = String.valueOf(((char) (value)));
                }

                linha.add(valueFormated);
            }

            model.addRow(linha);
            // addRow keeps the passed Vector as the row itself, so each row needs a fresh Vector
            // to avoid rows sharing contents.
            linha = new Vector<>();
        }

        return table;
    }

}
