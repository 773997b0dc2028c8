/*
 * A colored Swing box showing a name on top and, below it, a large bold value beside its unit of
 * measure. The constructor builds the labels and panel and keeps them in fields, so the setters
 * can update them later. Each setter first stores the new value in its field. Only if the value
 * actually changed does it queue the visible update with SwingUtilities.invokeLater, so callers on
 * any thread leave the repaint to the event dispatch thread.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.caixa;

import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.MonitoramentoEnum;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Font;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class MonitorCaixa {
    private JPanel panel;
    private JLabel lblNome;
    private JLabel lblValor;
    private JLabel lblUnidadeMedida;

    /**
     * Key that MonitorCaixaPanel.setarValores matches with == to decide which boxes receive a
     * reading.
     */
    private MonitoramentoEnum id;
    private String nome = "";
    /**
     * Starts empty and the constructor does not set it, so the value label shows nothing until the
     * first setValor with different text.
     */
    private String valor = "";
    private String unidadeMedida = "";
    private Color corFundo;

    public MonitorCaixa(MonitoramentoEnum id, String nome, String unidadeMedida, Color corFundo) {
        super();
        this.id = id;
        this.nome = nome;
        this.unidadeMedida = unidadeMedida;
        this.corFundo = corFundo;

        // One column that stretches to the available width, and two preferred-height rows: the
        // name panel first, then the value-and-unit panel.
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:min:grow", "pref, pref"));

        builder.append(criarPanelNome());
        builder.append(criarPanelConteudo());

        // Etched outline on the outside, with DLU2 padding between it and the contents.
        builder.border(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), Borders.DLU2));

        JPanel panel = builder.getPanel();
        // Opacity is needed for the background color to be painted; a non-opaque panel would show
        // its parent's color instead.
        panel.setOpaque(true);
        panel.setBackground(corFundo);

        this.panel = panel;
    }

    private JPanel criarPanelNome() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:min:grow"));
        builder.append(criarLabelNome());
        return builder.getPanel();
    }

    private JLabel criarLabelNome() {
        JLabel lbl = new JLabel();
        lbl.getFont();
        lbl.setHorizontalAlignment(SwingConstants.CENTER);
        lbl.setText(this.nome);
        this.lblNome = lbl;
        return lbl;
    }

    private JPanel criarPanelConteudo() {
        // The value column takes all spare width, then there is a 4dlu gap and a fixed 25dlu unit
        // column. The bottom-aligned row makes the large value and the small unit share a bottom
        // edge.
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:min:grow, 4dlu, 25dlu", "bottom:pref"));
        builder.append(criarLabelValor());
        builder.append(criarLabelUnidadeMedida());
        return builder.getPanel();
    }

    private JLabel criarLabelValor() {
        JLabel lbl = new JLabel();
        Font f = lbl.getFont();
        // The font is 10 points larger than the look-and-feel default and bold; for example, a
        // 12-point default becomes 22-point bold.
        lbl.setFont(f.deriveFont(f.getSize() + 10f).deriveFont(Font.BOLD));
        lbl.setHorizontalAlignment(SwingConstants.RIGHT);
        lbl.setText(this.valor);
        this.lblValor = lbl;
        return lbl;
    }

    private JLabel criarLabelUnidadeMedida() {
        JLabel lbl = new JLabel();
        Font f = lbl.getFont();
        // The unit is only 2 points above the default size, so it reads as secondary to the value.
        lbl.setFont(f.deriveFont(f.getSize() + 2f));
        lbl.setVerticalAlignment(SwingConstants.BOTTOM);
        lbl.setText(this.unidadeMedida);
        this.lblUnidadeMedida = lbl;
        return lbl;
    }

    public MonitoramentoEnum getId() {
        return this.id;
    }

    public void setId(MonitoramentoEnum id) {
        this.id = id;
    }

    public String getNome() {
        return this.nome;
    }

    public void setNome(String nome) {
        // Objects.equals tolerates nulls, and an unchanged value schedules no repaint. The field
        // changes right away while the label changes later, so getNome can return the new text
        // before it is visible.
        if (!Objects.equals(this.nome, nome)) {
            this.nome = nome;
            // The lambda captures the parameter rather than the field, so each queued update shows
            // its own call's text, applied in the order the calls were made.
            SwingUtilities.invokeLater(() -> lblNome.setText(nome));
        }
    }

    public String getValor() {
        return this.valor;
    }

    public void setValor(String valor) {
        if (!Objects.equals(this.valor, valor)) {
            this.valor = valor;
            SwingUtilities.invokeLater(() -> lblValor.setText(valor));
        }
    }

    public String getUnidadeMedida() {
        return this.unidadeMedida;
    }

    public void setUnidadeMedida(String unidadeMedida) {
        if (!Objects.equals(this.unidadeMedida, unidadeMedida)) {
            this.unidadeMedida = unidadeMedida;
            SwingUtilities.invokeLater(() -> lblUnidadeMedida.setText(unidadeMedida));
        }
    }

    public Color getCorFundo() {
        return corFundo;
    }

    public void setCorFundo(Color corFundo) {
        if (!Objects.equals(this.corFundo, corFundo)) {
            this.corFundo = corFundo;
            // Recolors the whole box panel, which was made opaque in the constructor so the color
            // shows.
            SwingUtilities.invokeLater(() -> panel.setBackground(corFundo));
        }
    }

    public JPanel getPanel() {
        return this.panel;
    }

}
