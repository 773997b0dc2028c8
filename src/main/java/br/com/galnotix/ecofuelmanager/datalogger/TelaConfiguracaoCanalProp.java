/*
 * Modal editor for one Canal's chart settings: colour, line thickness, fixed or automatic minimum
 * and maximum range, and the percent offsets where the line starts and stops. The constructor
 * builds the controls, each creator storing its control in a field and seeding it from the
 * channel, and popularControles then copies the channel's values in; the dialog is shown only by
 * abrir. On Confirmar the range is checked, the offsets are reduced until their sum is below 100,
 * and popularObjeto writes the control values back into the same Canal instance, which abrir
 * returns. Cancelar or Esc makes abrir return null and leaves the channel as it was. Restaurar
 * padrões reloads only the controls, from CanalProvider's default for the channel's id.
 */
package br.com.galnotix.ecofuelmanager.datalogger;

import br.com.galnotix.ecofuelmanager.datalogger.data.Canal;
import br.com.galnotix.ecofuelmanager.datalogger.data.CanalProvider;
import br.com.galnotix.ecofuelmanager.gui.control.CheckCampo;
import br.com.galnotix.ecofuelmanager.gui.control.TxtDouble;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

import javax.swing.AbstractAction;
import javax.swing.FocusManager;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.colorchooser.AbstractColorChooserPanel;

public class TelaConfiguracaoCanalProp {

    private JDialog tela;
    /** Usado para controlar se o usuário selecionou confirmar ou não. */
    private boolean selecionouConfirmar = false;

    private CheckCampo chkHabilitado;
    private JButton botaoCor;
    private TxtDouble txtEspessuraLinha;
    private TxtDouble txtRangeMin;
    private TxtDouble txtRangeMax;
    private CheckCampo chkAutoRangeMin;
    private CheckCampo chkAutoRangeMax;

    private TxtDouble txtFatorMin;
    private TxtDouble txtFatorMax;

    /**
     * The channel being edited; popularObjeto changes it in place, so the caller's object changes
     * only when the user confirms.
     */
    private Canal canal;

    public TelaConfiguracaoCanalProp(Frame parent, Canal canal) {
        this.canal = canal;
        // Three rows: the header, the data panel that takes any extra height, and the button bar.
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow", "pref, fill:pref:grow, pref"));
        builder.append(criarPanelCabecalho());
        builder.append(criarPanelDados());
        builder.append(criarPanelBotoes());

        tela = new JDialog(parent);
        tela.setTitle("Configuração dos canais");
        tela.add(builder.getPanel());
        tela.setModal(true);
        tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        tela.setResizable(false);
        tela.pack();
        tela.setLocationRelativeTo(parent);

        // Must come after criarPanelDados, which creates the controls this call fills; setting the
        // auto-range boxes here also lets their change listeners enable or disable the range
        // fields.
        popularControles(this.canal);
        tratarEscFechar();
    }

    private void tratarEscFechar() {
        tela.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Fechar");
        tela.getRootPane().getActionMap().put("Fechar", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fechar();
            }
        });
    }

    /**
     * Shows the modal dialog and blocks until it is disposed; it returns the edited channel only
     * if confirmar ran to the end, otherwise null.
     */
    public Canal abrir() {
        tela.setVisible(true);
        if (selecionouConfirmar) {
            // Se usuário pressionou confirmar
            return canal;
        }
        return null;
    }

    /**
     * Each double field is narrowed to float when written; the colour is read back from the colour
     * button's background, which is where selecionarCor keeps the choice.
     */
    private void popularObjeto() {
        canal.setCor(botaoCor.getBackground());
        canal.setEspessuraLinha((float) txtEspessuraLinha.getValue());
        canal.setRangeMin((float) txtRangeMin.getValue());
        canal.setRangeMax((float) txtRangeMax.getValue());
        canal.setAutoRangeMin(chkAutoRangeMin.isSelected());
        canal.setAutoRangeMax(chkAutoRangeMax.isSelected());
        canal.setFatorMin((float) txtFatorMin.getValue());
        canal.setFatorMax((float) txtFatorMax.getValue());
    }

    /**
     * Takes the channel as a parameter so restaurarPadrao can load the defaults from another Canal
     * without replacing the one being edited.
     */
    private void popularControles(Canal canal) {
        botaoCor.setBackground(canal.getCor());
        txtEspessuraLinha.setValue(canal.getEspessuraLinha());
        txtRangeMin.setValue(canal.getRangeMin());
        txtRangeMax.setValue(canal.getRangeMax());
        chkAutoRangeMin.setSelected(canal.isAutoRangeMin());
        chkAutoRangeMax.setSelected(canal.isAutoRangeMax());
        txtFatorMin.setValue(canal.getFatorMin());
        txtFatorMax.setValue(canal.getFatorMax());
    }

    private JPanel criarPanelCabecalho() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref"));
        builder.append(new JLabel(new ImageIcon(getClass().getResource("/images/config_canal.png"))));
        builder.append(criarLabelCabecalho());
        builder.border(Borders.DIALOG);

        JPanel panel = builder.getPanel();
        panel.setBackground(ItemOpcaoCor.CINZA.getValue());
        panel.setOpaque(true);
        return panel;
    }

    private JLabel criarLabelCabecalho() {
        JLabel label = new JLabel("Opções de configuração do canal");

        Font f = label.getFont();
        label.setFont(new Font(f.getName(), Font.BOLD, 16));
        label.setForeground(Color.WHITE);
        return label;
    }

    private JPanel criarPanelDados() {
        // Column 1 is an empty indent, then come label, field, and a last column for the
        // auto-range box or the % sign; the description rows span the last three columns.
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("20dlu, 2dlu, pref, 4dlu, pref, 4dlu, pref"));

        builder.appendSeparator("Dados do canal");
        builder.append("", new JLabel("Descrição"), criarLabelDescricao(), 3);
        builder.append("", new JLabel("Unidade de medida"), criarLabelUnidadeMedida(), 3);
        builder.appendSeparator("Aparência");
        builder.append("", new JLabel("Cor"), criarBotaoCor(), new JLabel());
        builder.append("", new JLabel("Espessura da linha"), criarCampoEspessuraLinha(), new JLabel());
        builder.appendSeparator("Limite dos valores do gráfico");
        // Arguments are evaluated left to right, so txtRangeMin exists before the listener in
        // criarCheckAutoRangeMin uses it; the same holds for the maximum row.
        builder.append("", new JLabel("Range Mínimo"), criarCampoRangeMin(), criarCheckAutoRangeMin());
        builder.append("", new JLabel("Range Máximo"), criarCampoRangeMax(), criarCheckAutoRangeMax());
        builder.appendSeparator("Posição inicial e final no gráfico");
        builder.append("", new JLabel("Inicia a partir de"), criarCampoFatorMin(), new JLabel("%"));
        builder.append("", new JLabel("Recua em"), criarCampoFatorMax(), new JLabel("%"));

        builder.border(Borders.DIALOG);

        return builder.getPanel();
    }

    private JPanel criarPanelBotoes() {
        // The growing middle column separates Restaurar padrões on the left from the equal-width
        // Confirmar and Cancelar on the right.
        FormLayout layout = new FormLayout("pref, fill:pref:grow, pref, 4dlu, pref");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.append(criarBotaoRestaurarPadrao());
        builder.append(criarBotaoConfirmar());
        builder.append(criarBotaoCancelar());
        layout.setColumnGroups(new int[][]{{3, 5}});
        builder.border(Borders.DLU4);
        return builder.getPanel();
    }

    private JButton criarBotaoRestaurarPadrao() {
        JButton botao = new JButton("Restaurar padrões");
        botao.setMnemonic('R');
        // Not focusable, so Tab skips it while moving between the editing fields and Confirmar.
        botao.setFocusable(false);
        botao.addActionListener(e -> restaurarPadrao());
        return botao;
    }

    private JButton criarBotaoConfirmar() {
        JButton botao = new JButton("Confirmar");
        botao.setMnemonic('C');
        botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/confirmar.png")));
        // Enter while this button has focus also confirms, queued on the event thread; clicks,
        // space and the mnemonic go through the action listener.
        botao.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    SwingUtilities.invokeLater(() -> confirmar());
                }
            }
        });
        botao.addActionListener(e -> confirmar());
        return botao;
    }

    private JButton criarBotaoCancelar() {
        JButton botao = new JButton("Cancelar");
        // Mnemonic 'a' because 'C' is already Confirmar's.
        botao.setMnemonic('a');
        botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/cancelar.png")));
        botao.addActionListener(e -> SwingUtilities.invokeLater(this::fechar));
        return botao;
    }

    private JLabel criarLabelDescricao() {
        JLabel lbl = new JLabel();
        lbl.setFont(lbl.getFont().deriveFont(Font.BOLD));
        lbl.setText(canal.getDescricao());
        return lbl;
    }

    private JLabel criarLabelUnidadeMedida() {
        JLabel lbl = new JLabel();
        lbl.setFont(lbl.getFont().deriveFont(Font.BOLD));
        lbl.setText(canal.getUnidadeMedida());
        return lbl;
    }

    private CheckCampo criarCheckHabilitado() {
        CheckCampo check = new CheckCampo("Habilitado");
        check.setSelected(canal.isHabilitado());
        check.setValorInicial(canal.isHabilitado());
        this.chkHabilitado = check;
        return check;
    }

    private JButton criarBotaoCor() {
        // A button with blank text whose background serves as the colour swatch; popularObjeto
        // stores that background as the colour.
        JButton botao = new JButton(" ");
        botao.setToolTipText("Clique para selecionar uma cor");
        botao.setBorderPainted(false);
        // Enter moves focus on instead of opening the chooser, which opens only through the action
        // listener.
        botao.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    FocusManager.getCurrentManager().focusNextComponent();
                }
            }
        });
        botao.addActionListener(e -> SwingUtilities.invokeLater(this::selecionarCor));
        botao.setBackground(canal.getCor());
        this.botaoCor = botao;
        return botao;
    }

    private TxtDouble criarCampoEspessuraLinha() {
        TxtDouble txt = new TxtDouble(2, 1);
        // Line thickness is limited to 0.2–10, in steps of 0.1.
        txt.minMax(0.2d, 10d);
        txt.setIncrDescr(0.1);
        txt.setValorInicial(canal.getEspessuraLinha());
        this.txtEspessuraLinha = txt;
        return txt;
    }

    private TxtDouble criarCampoRangeMin() {
        // Decimal places follow the channel's display pattern: a pattern of 0.00 gives 2 places
        // and a step of 1/10^2 = 0.01, while a pattern with no fraction gives 0 places and a step
        // of 1.
        final DecimalFormat format = new DecimalFormat(canal.getFormato());
        final int casasDecimais = format.getMaximumFractionDigits();
        final double incremento = round(1d / Math.pow(10, casasDecimais), casasDecimais);

        TxtDouble txt = new TxtDouble(7, casasDecimais);
        // Range values are bounded only by the int limits.
        txt.minMax(Integer.MIN_VALUE, Integer.MAX_VALUE);
        txt.setIncrDescr(incremento);
        // The field starts disabled while its auto-range option is on, matching what the checkbox
        // listener below does later.
        txt.setEnabled(!canal.isAutoRangeMin());
        txt.setColumns(8);
        txt.setValorInicial(canal.getRangeMin());
        this.txtRangeMin = txt;
        return txt;
    }

    private TxtDouble criarCampoRangeMax() {
        final DecimalFormat format = new DecimalFormat(canal.getFormato());
        final int casasDecimais = format.getMaximumFractionDigits();
        final double incremento = round(1d / Math.pow(10, casasDecimais), casasDecimais);

        TxtDouble txt = new TxtDouble(7, casasDecimais);
        txt.minMax(Integer.MIN_VALUE, Integer.MAX_VALUE);
        txt.setIncrDescr(incremento);
        txt.setEnabled(!canal.isAutoRangeMax());
        txt.setValorInicial(canal.getRangeMax());
        this.txtRangeMax = txt;
        return txt;
    }

    private CheckCampo criarCheckAutoRangeMin() {
        CheckCampo check = new CheckCampo("Range automático");
        // Keeps the minimum field enabled only while automatic range is off; the listener reads
        // the field, so the field must be created first.
        check.addChangeListener((e) -> txtRangeMin.setEnabled(!check.isSelected()));
        check.setValorInicial(canal.isAutoRangeMin());
        this.chkAutoRangeMin = check;
        return check;
    }

    private CheckCampo criarCheckAutoRangeMax() {
        CheckCampo check = new CheckCampo("Range automático");
        // Same link as for the minimum, between the maximum box and txtRangeMax.
        check.addChangeListener((e) -> txtRangeMax.setEnabled(!check.isSelected()));
        check.setValorInicial(canal.isAutoRangeMax());
        this.chkAutoRangeMax = check;
        return check;
    }

    private TxtDouble criarCampoFatorMin() {
        // Percent offset from 0 to 100 in steps of 0.01; tratarFatorMinMax100 later keeps the sum
        // of both offsets below 100.
        TxtDouble txt = new TxtDouble(3, 2);
        txt.setIncrDescr(0.01);
        txt.minMax(0, 100);
        txt.setValorInicial(canal.getFatorMin());
        this.txtFatorMin = txt;
        return txt;
    }

    private TxtDouble criarCampoFatorMax() {
        TxtDouble txt = new TxtDouble(3, 2);
        txt.setIncrDescr(0.01);
        txt.minMax(0, 100);
        txt.setValorInicial(canal.getFatorMax());
        this.txtFatorMax = txt;
        return txt;
    }

    /**
     * new BigDecimal(double) holds the exact binary value, e.g. 0.1 as 0.1000000000000000055…;
     * setScale with HALF_UP rounds it to the requested places before converting back.
     */
    private double round(double valor, int casasDecimais) {
        return new BigDecimal(valor).setScale(casasDecimais, RoundingMode.HALF_UP).doubleValue();
    }

    private void selecionarCor() {
        // Preview label that copies the chooser's foreground colour into its background, so the
        // picked colour shows behind the chart image.
        JLabel previewLabel = new JLabel(new ImageIcon(getClass().getResource("/images/selecaocor_grafico.png")), JLabel.CENTER) {
            @Override
            public void setForeground(Color fg) {
                super.setForeground(fg);
                setBackground(fg);
            }
        };
        previewLabel.setOpaque(true);

        final JColorChooser seletorCor = new JColorChooser(botaoCor.getBackground());
        seletorCor.setPreviewPanel(previewLabel);
        // Keeps only the chooser's first panel and drops the other colour models.
        seletorCor.setChooserPanels(new AbstractColorChooserPanel[]{seletorCor.getChooserPanels()[0]});
        // Modal dialog; the OK listener copies a non-null colour to the button, and the null
        // cancel listener leaves the button unchanged.
        final JDialog dialog = JColorChooser.createDialog(tela, "Selecione uma cor", true, seletorCor, e -> {
            Color cor = seletorCor.getColor();
            if (cor != null) {
                botaoCor.setBackground(cor);
            }
        }, null);
        dialog.setVisible(true);
    }

    private void restaurarPadrao() {
        final CanalProvider provider = CanalProvider.getInstance();
        // Looks up the stored default channel by id and loads it into the controls only; canal
        // itself changes only when Confirmar succeeds.
        Canal canalPadrao = provider.procurar(canal.getId());
        popularControles(canalPadrao);
    }

    /**
     * Lowers both offsets by 1 per step, never below 0, until their sum is under 100; e.g. 60 and
     * 50 (sum 110) pass 55/45 (100, still too high) and end at 54 and 44 (98). Once one offset
     * reaches 0 the other alone drops by 1 per step, so the loop always ends.
     */
    private void tratarFatorMinMax100() {
        double fatorMin = txtFatorMin.getValue();
        double fatorMax = txtFatorMax.getValue();
        double soma = fatorMin + fatorMax;
        while (soma >= 100) {
            // Reduzir a soma de fatorMin com fatorMax
            fatorMin -= 1;
            fatorMax -= 1;
            if (fatorMin < 0) {
                fatorMin = 0;
            }
            if (fatorMax < 0) {
                fatorMax = 0;
            }
            soma = fatorMin + fatorMax;
        }
        txtFatorMin.setValue(fatorMin);
        txtFatorMax.setValue(fatorMax);
    }

    private void confirmar() {
        // Equal values are rejected too, and the check runs whether or not automatic range is on.
        if (txtRangeMin.getValue() >= txtRangeMax.getValue()) {
            JOptionPane.showMessageDialog(tela, "Range mínimo não pode ser maior que Range máximo",
                    "Atenção!", JOptionPane.INFORMATION_MESSAGE);
            txtRangeMin.requestFocus();
            return;
        }
        // The offsets are corrected in the controls before popularObjeto copies them, so the saved
        // values are the corrected ones.
        tratarFatorMinMax100();
        popularObjeto();
        // Set before dispose because abrir reads it as soon as the modal setVisible call returns.
        selecionouConfirmar = true;
        tela.dispose();
    }

    private void fechar() {
        tela.dispose();
    }
}
