/*
 * A titled group: a bold title on a colored strip, with the panels of its monitoring boxes laid
 * out beneath it in a grid three wide. The constructor copies the given boxes and builds both
 * panels at once, so later changes to the caller's list do not affect the grid. The setters for
 * title and color change the field immediately and queue the visible change on the event dispatch
 * thread, and only when the value differs.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.caixa;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class MonitorCaixaTitulo {
    private JPanel panel;
    private JPanel panelCaixas;
    private JLabel lblTitulo;
    private String titulo = "";
    private Color corFundo;
    private List<MonitorCaixa> caixas = new ArrayList<>();

    public MonitorCaixaTitulo(String titulo, Color corFundo, List<MonitorCaixa> caixas) {
        super();
        this.titulo = titulo;
        this.corFundo = corFundo;
        // The list is copied because MonitorCaixaPanel clears the list it passes in right after
        // constructing the group.
        this.caixas.addAll(caixas);

        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:min:grow", "pref, pref"));

        builder.append(criarPanelConteudo());
        builder.append(criarPanelCaixas());

        this.panel = builder.getPanel();
    }

    private JPanel criarPanelConteudo() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:min:grow"));
        builder.append(criarLabelTitulo());
        JPanel panel = builder.getPanel();
        panel.setOpaque(true);
        panel.setBackground(this.corFundo);
        return panel;
    }

    private JLabel criarLabelTitulo() {
        JLabel lbl = new JLabel();
        Font f = lbl.getFont();
        // The title is 8 points above the default font and bold; for example, a 12-point default
        // gives 20-point bold.
        lbl.setFont(f.deriveFont(f.getSize() + 8f).deriveFont(Font.BOLD));
        lbl.setText(this.titulo);
        this.lblTitulo = lbl;
        return lbl;
    }

    private JPanel criarPanelCaixas() {
        // Five columns hold three box columns separated by 4dlu gaps. DefaultFormBuilder skips the
        // gap columns and wraps after the third box, so seven boxes fill rows of 3, 3 and 1.
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:min:grow, 4dlu, fill:min:grow, 4dlu, fill:min:grow"));

        for (MonitorCaixa caixa : this.caixas) {
            builder.append(caixa.getPanel());
        }

        // Grouping columns 1, 3 and 5 forces them to equal width, so boxes line up even when their
        // contents differ.
        builder.getLayout().setColumnGroups(new int[][] { { 1, 3, 5 } });
        builder.border(Borders.DLU4);
        this.panelCaixas = builder.getPanel();
        return this.panelCaixas;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        if (!Objects.equals(this.titulo, titulo)) {
            this.titulo = titulo;
            SwingUtilities.invokeLater(() -> lblTitulo.setText(titulo));
        }
    }
    public void setCorFundo(Color corFundo) {
        if (!Objects.equals(this.corFundo, corFundo)) {
            this.corFundo = corFundo;
            // The title label's parent is the opaque strip built in criarPanelConteudo, so only
            // the strip is recolored, not the box grid.
            SwingUtilities.invokeLater(() -> lblTitulo.getParent().setBackground(corFundo));
        }
    }

    public JPanel getPanel() {
        return this.panel;
    }

}
