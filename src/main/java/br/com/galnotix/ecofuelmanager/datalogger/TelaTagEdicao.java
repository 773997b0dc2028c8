/*
 * Shows a modal dialog that edits the position, in seconds, and the name of one tag of a log, and
 * writes both into that tag only when the edit is confirmed. The constructor builds the header,
 * data and button panels. The builders of the position and name fields store those fields as a
 * side effect, so the panels must exist before the tag's values are loaded into them. abrir blocks
 * on the modal dialog until confirmar or fechar hides it, then reports whether confirmar
 * succeeded. confirmar checks the position against the log's other tags and rejects an empty name
 * before it changes anything.
 */
package br.com.galnotix.ecofuelmanager.datalogger;

import br.com.galnotix.ecofuelmanager.datalogger.data.Log;
import br.com.galnotix.ecofuelmanager.datalogger.data.Tag;
import br.com.galnotix.ecofuelmanager.datalogger.data.TempoFrequencia;
import br.com.galnotix.ecofuelmanager.gui.control.ControlConstantes;
import br.com.galnotix.ecofuelmanager.gui.control.TxtDouble;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.FocusManager;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class TelaTagEdicao {

    private JDialog tela;

    /**
     * Edited in place: its position and name change only on a successful confirmation.
     */
    private Tag tag;
    /**
     * Supplies the other tags whose positions must not collide with the edited one.
     */
    private Log log;
    /**
     * Gives the allowed range and the step value of the position field.
     */
    private TempoFrequencia tempoFrequencia;

    private TxtDouble txtPosicao;
    private JComboBox<String> cboNome;

    /**
     * Set only by confirmar after both checks pass; Esc or Cancelar leave it false, so abrir
     * returns false.
     */
    private boolean confirmouOperacao;

    public TelaTagEdicao(Frame parent, Tag tag, Log log, TempoFrequencia tempoFrequencia) {
        this.tag = tag;
        this.log = log;
        this.tempoFrequencia = tempoFrequencia;

        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow"));
        builder.append(criarPanelCabecalho());
        builder.append(criarPanelDados());
        builder.append(criarPanelBotoes());

        tela = new JDialog(parent);
        tela.setTitle("#Tag");
        tela.add(builder.getPanel());
        tela.setModal(true);
        tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        tela.setResizable(false);
        tela.pack();
        tela.setLocationRelativeTo(parent);

        // Runs after the panels are built because txtPosicao and cboNome are only assigned inside
        // criarCampoPosicao and criarCampoNome.
        txtPosicao.setValorInicial(tag.getPosicao());
        txtPosicao.setValue(tag.getPosicao());
        // Because the combo is editable, a name outside the preset list is still shown as the
        // selection.
        cboNome.setSelectedItem(tag.getNome());
        cboNome.requestFocus();

        tratarEscFechar();
    }

    private void tratarEscFechar() {
        // WHEN_IN_FOCUSED_WINDOW makes Esc work whichever component inside the dialog has focus;
        // it only hides the dialog and leaves the tag untouched.
        tela.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Fechar");

        tela.getRootPane().getActionMap().put("Fechar", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fechar();
            }
        });
    }

    public boolean abrir() {
        // On a modal dialog setVisible(true) blocks until the dialog is hidden, so the flag read
        // next reflects what the user chose.
        tela.setVisible(true);
        return confirmouOperacao;
    }

    private JPanel criarPanelCabecalho() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref"));
        builder.append(new JLabel(new ImageIcon(getClass().getResource("/images/tag.png"))));
        builder.append(criarLabelCabecalho());
        builder.border(Borders.DIALOG);

        JPanel panel = builder.getPanel();
        panel.setBackground(ItemOpcaoCor.CINZA.getValue());
        panel.setOpaque(true);
        return panel;
    }

    private JLabel criarLabelCabecalho() {
        JLabel label = new JLabel("#Tag");
        Font f = label.getFont();
        label.setFont(new Font(f.getName(), Font.BOLD, 16));
        label.setForeground(Color.WHITE);
        return label;
    }

    private JPanel criarPanelDados() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, left:pref:grow"));
        builder.append("Posição", criarPanelCampoPosicao());
        builder.append("Nome", criarCampoNome());
        builder.border(Borders.DIALOG);
        return builder.getPanel();
    }

    private JPanel criarPanelCampoPosicao() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref"));
        builder.append(criarCampoPosicao(), new JLabel("segundos"));
        return builder.getPanel();
    }

    private TxtDouble criarCampoPosicao() {
        float[] tempos = tempoFrequencia.getTempos();
        // The range runs from the first to the last element of getTempos, so that array must be
        // non-empty. The value given to setIncrDescr is getFracaoTempo rounded half-up to two
        // decimals, matching the two-decimal format, so 0.125 becomes 0.13.
        TxtDouble txt = new TxtDouble(8, 2).minMax(tempos[0], tempos[tempos.length -1])
                .format("#,##0.00")
                .setIncrDescr(new BigDecimal(tempoFrequencia.getFracaoTempo()).setScale(2, RoundingMode.HALF_UP).doubleValue());
        txtPosicao = txt;
        return txt;
    }

    private JComboBox<String> criarCampoNome() {
        JComboBox<String> combo = new JComboBox<>(new DefaultComboBoxModel<>(
                new String[] {"Partida", "Carga alta", "Carga baixa", "Alinhamento de tensão"}));
        combo.setEditable(true);
        // Fifty zero characters fix the combo's preferred width no matter which names are listed.
        combo.setPrototypeDisplayValue(String.format("%050d", 0));
        combo.getEditor().getEditorComponent().addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                // The cast relies on the editor component being a JTextField; gaining focus paints
                // it with COR_FOCO and losing focus restores the look-and-feel text field
                // background.
                JTextField component = (JTextField) e.getSource();
                component.setBackground(ControlConstantes.COR_FOCO);
            }

            @Override
            public void focusLost(FocusEvent e) {
                JTextField component = (JTextField) e.getSource();
                component.setBackground(UIManager.getColor("TextField.background"));
            }
        });

        combo.getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Enter in the name editor moves focus on to the next component instead of
                // confirming.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    FocusManager.getCurrentManager().focusNextComponent();
                }
            }
        });

        cboNome = combo;
        return combo;
    }

    private JPanel criarPanelBotoes() {

        FormLayout layout = new FormLayout("fill:pref:grow, 4dlu, pref, 4dlu, pref");

        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        // The empty cell fills the growing first column, which pushes both buttons to the right
        // edge.
        builder.append("");
        builder.append(criarBotaoConfirmar());
        builder.append(criarBotaoCancelar());

        // Grouping columns 3 and 5 gives Confirmar and Cancelar the same width.
        layout.setColumnGroups(new int[][]{{3, 5}});

        builder.border(Borders.DLU4);

        return builder.getPanel();
    }

    private JButton criarBotaoConfirmar() {
        JButton botao = new JButton("Confirmar");
        botao.setMnemonic('C');
        botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/confirmar.png")));
        botao.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Enter on the focused button confirms just as a click does; both paths defer
                // confirmar with invokeLater.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    SwingUtilities.invokeLater(() -> confirmar());
                }
            }
        });
        botao.addActionListener(e -> SwingUtilities.invokeLater(this::confirmar));
        return botao;
    }

    private JButton criarBotaoCancelar() {
        JButton botao = new JButton("Cancelar");
        botao.setMnemonic('a');
        botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/cancelar.png")));
        botao.addActionListener(e -> SwingUtilities.invokeLater(this::fechar));
        return botao;
    }

    /**
     * Tags are matched by exact float equality of position and by reference, so the edited tag
     * never matches itself. When another tag already sits at this position, the edit is refused
     * with a message, both tags are left unchanged and the dialog stays open.
     */
    private void confirmar() {
        float posicao = (float) txtPosicao.getValue();

        Tag tagPosicaoOcupada = null;
        for (Tag tagLog: log.getListaTags()) {
            if (tag != tagLog && tagLog.getPosicao() == posicao) {
                tagPosicaoOcupada = tagLog;
                break;
            }
        }

        if (tagPosicaoOcupada != null) {
            txtPosicao.requestFocus();
            JOptionPane.showMessageDialog(tela, "Já existe uma #tag nesta posição!",
                    "Atenção!", JOptionPane.INFORMATION_MESSAGE);
        } else {

            String nome = (String)cboNome.getSelectedItem();
            // A name made only of spaces is not equal to "" and is accepted.
            if (nome == null || nome.equals("")) {
                cboNome.requestFocus();
                JOptionPane.showMessageDialog(tela, "Nome da #tag não pode ser vazio!",
                        "Atenção!", JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            tag.setPosicao((float) txtPosicao.getValue());
            tag.setNome(nome);

            // The flag is set before hiding so that abrir, resumed by fechar, returns true.
            confirmouOperacao = true;
            fechar();
        }
    }

    /**
     * Hides rather than disposes; either way the modal wait in abrir ends and abrir returns the
     * current flag.
     */
    private void fechar() {
        tela.setVisible(false);
    }
}
