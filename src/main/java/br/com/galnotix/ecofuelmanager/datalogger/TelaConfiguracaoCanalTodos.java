/*
 * Modal dialog that offers one action for all channels of a loaded log: restoring each channel's
 * default properties. The confirm button starts disabled and follows the state of its single
 * checkbox. Confirming swaps each DataCanal's channel for the provider's default with the same id,
 * then gives every rpm channel one shared scale. The caller builds the dialog and calls abrir,
 * which blocks until the dialog is disposed and reports whether confirm was used.
 */
package br.com.galnotix.ecofuelmanager.datalogger;

import br.com.galnotix.ecofuelmanager.datalogger.data.Canal;
import br.com.galnotix.ecofuelmanager.datalogger.data.CanalProvider;
import br.com.galnotix.ecofuelmanager.datalogger.data.DataCanal;
import br.com.galnotix.ecofuelmanager.datalogger.data.Log;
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
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class TelaConfiguracaoCanalTodos {

    private JDialog tela;

    /**
     * Set only by confirmar; closing by Esc, Cancel or the window button leaves it false, so abrir
     * reports that nothing was applied.
     */
    private boolean selecionouConfirmar = false;

    private CheckCampo chkRestaurarCores;

    private CheckCampo chkDefinirEspessuraLinha;

    private CheckCampo chkRestaurarTodasPropriedades;

    private JButton botaoConfirmar;

    private TxtDouble txtEspessuraLinha;

    private Log log;

    /**
     * Panels are created in the order header, data, buttons, so botaoConfirmar is assigned only
     * after the checkbox exists; the checkbox listener relies on it being set by the time the user
     * clicks the box.
     */
    public TelaConfiguracaoCanalTodos(Frame parent, Log log) {
        this.log = log;

        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow", "pref, fill:pref:grow, pref"));

        builder.append(criarPanelCabecalho());

        builder.append(criarPanelDados());

        builder.append(criarPanelBotoes());

        tela = new JDialog(parent);
        tela.setTitle("Configuração dos canais");

        tela.add(builder.getPanel());

        tela.setModal(true);

        tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        tela.pack();

        tela.setLocationRelativeTo(parent);

        tratarEscFechar();
    }

    private void tratarEscFechar() {
        // Esc works wherever focus is inside the dialog, because the binding sits on the root pane
        // with WHEN_IN_FOCUSED_WINDOW.
        tela.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Fechar");
        tela.getRootPane().getActionMap().put("Fechar", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fechar();
            }
        });
    }

    /**
     * Because the dialog is modal, setVisible blocks here until confirmar or fechar disposes it,
     * and only then is the flag read.
     */
    public boolean abrir() {
        tela.setVisible(true);

        return selecionouConfirmar;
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
        JLabel label = new JLabel("Opções de configuração para todos os canais");

        Font f = label.getFont();

        label.setFont(new Font(f.getName(), Font.BOLD, 16));
        label.setForeground(Color.WHITE);

        return label;
    }

    private JPanel criarPanelDados() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref"));

        builder.append(criarCheckRestaurarPropriedades());

        builder.border(Borders.DIALOG);

        return builder.getPanel();
    }

    private JCheckBox criarCheckRestaurarPropriedades() {
        CheckCampo check = new CheckCampo("Restaurar todas as propriedades padrão dos canais");

        // Confirm is enabled only while this box is ticked, so a click on Confirmar comes with the
        // restore selected.
        check.addChangeListener(e -> {
            botaoConfirmar.setEnabled(chkRestaurarTodasPropriedades.isSelected());
        });

        chkRestaurarTodasPropriedades = check;

        return check;
    }

    private JPanel criarPanelBotoes() {
        FormLayout layout = new FormLayout("fill:pref:grow, 4dlu, pref, 4dlu, pref");

        DefaultFormBuilder builder = new DefaultFormBuilder(layout);

        builder.append("");
        builder.append(criarBotaoConfirmar());
        builder.append(criarBotaoCancelar());

        // Agrupa as colunas dos botões, para ficarem do mesmo tamanho.
        layout.setColumnGroups(new int[][] { { 3, 5 } });

        builder.border(Borders.DLU4);

        return builder.getPanel();
    }

    private JButton criarBotaoConfirmar() {
        JButton botao = new JButton("Confirmar");

        botao.setMnemonic('C');
        botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/confirmar.png")));
        botao.setEnabled(false);

        botao.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    // Enter on the focused button is handled here and deferred to the event queue,
                    // while a mouse click or mnemonic goes through the action listener below.
                    SwingUtilities.invokeLater(() -> confirmar());
                }
            }
        });

        botao.addActionListener(e -> confirmar());

        botaoConfirmar = botao;

        return botao;
    }

    private JButton criarBotaoCancelar() {
        JButton botao = new JButton("Cancelar");

        botao.setMnemonic('a');
        botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/cancelar.png")));

        botao.addActionListener(e -> SwingUtilities.invokeLater(() -> fechar()));

        return botao;
    }
    
    /**
     * The first pass replaces each channel with the provider's default, looked up by the current
     * channel id, and tracks the largest valorMax among rpm channels, starting from 1.0. The
     * second pass applies the range. Example: rpm channels reading 6500 and 7200 get the range 0
     * to 7300; if no rpm channel reads above 1.0, the range becomes 0 to 101.
     */
    private void restaurarPropriedadesCanais() {
        CanalProvider provider = CanalProvider.getInstance();

        float rangeMinRpm = Float.MAX_VALUE;
        float rangeMaxRpm = 1.0F;
        
        for(DataCanal dataCanal : log.getListaDados()) {
            int idCanal = dataCanal.getCanal().getId();
            
            Canal canalPadrao = provider.procurar(idCanal);
            
            dataCanal.setCanal(canalPadrao);

            // The unit is read from the default channel, so a channel counts as rpm by its default
            // definition.
            if (Objects.equals(canalPadrao.getUnidadeMedida(), "rpm") && dataCanal.getValorMax() > rangeMaxRpm) {
                rangeMaxRpm = dataCanal.getValorMax();
            }
        }

        // Todos os canais de rpm compartilham a mesma escala, de 0 até o maior valor lido mais uma folga.
        rangeMaxRpm += 100.0F;
        rangeMinRpm = 0.0F;

        // The range depends on the whole log, so it has to be complete before any rpm channel is
        // updated, which is why there is a second pass.
        for(DataCanal dataCanal : log.getListaDados()) {
            if (Objects.equals(dataCanal.getCanal().getUnidadeMedida(), "rpm")) {
                dataCanal.getCanal().setRangeMin(rangeMinRpm);
                dataCanal.getCanal().setRangeMax(rangeMaxRpm);
            }
        }
    }

    private void confirmar() {
        // The channels in the log are changed before the flag is set and the dialog closes, so the
        // caller sees the restored channels as soon as abrir returns.
        if (chkRestaurarTodasPropriedades.isSelected()) {
            restaurarPropriedadesCanais();
        }
        
        selecionouConfirmar = true;
        
        tela.dispose();
    }

    private void fechar() {
        tela.dispose();
    }

}
