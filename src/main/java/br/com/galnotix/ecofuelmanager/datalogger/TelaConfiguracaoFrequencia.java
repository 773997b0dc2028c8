/*
 * Modal dialog that reads the datalogger frequency, lets the user edit it in hertz and writes it
 * back. It goes through the remote monitor when ComunicadorRemoto reports an IoT connection and
 * through the ECU otherwise. The constructor builds the panels, registers an ECU listener that
 * hides the dialog on disconnect, binds Esc and starts the read; confirm stays disabled until a
 * value has been loaded. abrir then blocks while the dialog is shown, removes the listener once it
 * is hidden and returns whether a write succeeded. ECU reads and all writes run in SwingWorkers,
 * whose done methods handle results and errors on the event thread.
 */
package br.com.galnotix.ecofuelmanager.datalogger;

import br.com.galnotix.ecofuelmanager.datalogger.remoto.DataloggerRemotoMonitor;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcu;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcuListener;
import br.com.galnotix.ecofuelmanager.ecu.EcuFrequenciaDatalogger;
import br.com.galnotix.ecofuelmanager.ecu.TipoConexaoEcu;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuException;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.gui.control.TxtFrequenciaDatalogger;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.remoto.ComunicadorRemoto;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class TelaConfiguracaoFrequencia {

    private JDialog tela;

    /**
     * Set only after a write finishes without error; every other way of closing leaves it false.
     */
    private boolean selecionouConfirmar = false;

    private TxtFrequenciaDatalogger txtFrequencia;

    private JButton botaoConfirmar;

    private ComunicadorEcuListener eventoDispositivo;

    /**
     * Taken once at construction and used for both the read and the write, whereas listener
     * registration and removal ask ComunicadorEcu for its current instance each time.
     */
    private ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();

    public TelaConfiguracaoFrequencia(Frame parent) {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow", "pref, fill:pref:grow, pref"));

        builder.append(criarPanelCabecalho());

        builder.append(criarPanelDados());

        builder.append(criarPanelBotoes());

        tela = new JDialog(parent);
        tela.setTitle("Frequência do Datalogger");

        tela.add(builder.getPanel());

        tela.setModal(true);

        tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        tela.pack();

        tela.setLocationRelativeTo(parent);

        // Keeping the listener in eventoDispositivo lets abrir remove this same object later.
        // Until then, a disconnect hides the dialog, which also ends the modal wait in abrir.
        ComunicadorEcu.getCurrentInstance().getListeners().add(eventoDispositivo = new ComunicadorEcuListener() {
            @Override
            public void dispositivoConectado(TipoConexaoEcu tipoConexaoEcu) {
            }

            @Override
            public void dispositivoDesconectado(TipoConexaoEcu tipoConexaoEcu) {
                fechar();
            }
        });

        tratarEscFechar();

        // The read starts here, before abrir shows the dialog: in the remote case the field is
        // filled at once, in the ECU case only when the worker's done runs.
        lerFrequencia();
    }

    private void tratarEscFechar() {
        tela.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Fechar");
        tela.getRootPane().getActionMap().put("Fechar", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fechar();
            }
        });
    }

    /**
     * setVisible blocks because the dialog is modal; fechar only hides it, which is enough to
     * return here. The disconnect listener is then removed so it stops referring to this dialog.
     */
    public boolean abrir() {
        tela.setVisible(true);

        ComunicadorEcu.getCurrentInstance().getListeners().remove(eventoDispositivo);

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
        JLabel label = new JLabel("Configuração da Frequência do Datalogger");

        Font f = label.getFont();

        label.setFont(new Font(f.getName(), Font.BOLD, 16));
        label.setForeground(Color.WHITE);

        return label;
    }

    private JPanel criarPanelDados() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref, 4dlu, pref"));

        // Places the label, the field and the unit in the three content columns of the layout.
        builder.append("Frequência", criarCampoFrequencia(), new JLabel("Hz"));

        builder.border(Borders.DIALOG);

        return builder.getPanel();
    }

    private TxtFrequenciaDatalogger criarCampoFrequencia() {
        TxtFrequenciaDatalogger txt = new TxtFrequenciaDatalogger();
        txtFrequencia = txt;
        return txt;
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

    private void lerFrequencia() {
        // The remote read runs synchronously on the calling thread, and the value is stored both
        // as the field's initial value and as its current value.
        if (ComunicadorRemoto.getCurrentInstance().isIotConectado()) {
            int frequencia = DataloggerRemotoMonitor.getInstance().getFrequencia();
            
            txtFrequencia.setValorInicial(frequencia);
            txtFrequencia.setValue(frequencia);

            botaoConfirmar.setEnabled(true);
        } else {
            // The ECU query runs off the event thread; done runs on it, which is why it can show
            // dialogs and update the field directly.
            SwingWorker<EcuFrequenciaDatalogger, Void> worker = new SwingWorker<EcuFrequenciaDatalogger, Void>() {
                @Override
                protected EcuFrequenciaDatalogger doInBackground() throws Exception {
                    return comunicadorEcu.consultarFrequenciaDatalogger();
                }

                @Override
                protected void done() {
                    try {
                        EcuFrequenciaDatalogger resp = get();
    
                        // mapa ocupado is checked before operando; in either case the user is told
                        // and the dialog closes without a value, so confirm never gets enabled.
                        if (resp.isMapaOcupado()) {
                            JOptionPane.showMessageDialog(tela, "Módulo em edição por outro dispositivo...", "Atenção!", JOptionPane.INFORMATION_MESSAGE);
                            fechar();
                        } else if (resp.isOperando()) {
                            JOptionPane.showMessageDialog(tela, "Datalogger está em operação...", "Atenção!", JOptionPane.INFORMATION_MESSAGE);
                            fechar();
                        } else {
                            txtFrequencia.setValorInicial(resp.getFrequencia());
                            txtFrequencia.setValue(resp.getFrequencia());
    
                            botaoConfirmar.setEnabled(true);
                        }
                    } catch (Exception execution) {
                        // get wraps any failure from doInBackground, so its cause is inspected. An
                        // EcuException goes to TrataErro on its own, while anything else,
                        // including a null cause, gets a generic read-failure message with the
                        // whole exception. On either path the dialog closes.
                        Exception ex = (Exception) execution.getCause();
    
                        if (ex instanceof EcuException) {
                            TrataErro.tratar(ex);
                            ex.printStackTrace();
                        } else {
                            TrataErro.tratar(tela, "Falha ao ler frequência do Datalogger. Tente novamente...", execution);
                            execution.printStackTrace();
                        }
                        
                        fechar();
                    }
                }
            };
            worker.execute();
        }
    }

    private void confirmar() {
        // Disabled while the write is in flight, so further clicks or Enter presses do not start
        // more writes.
        botaoConfirmar.setEnabled(false);

        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                // The path is chosen again at write time from the IoT connection state, so it can
                // differ from the one used for the read.
                if (ComunicadorRemoto.getCurrentInstance().isIotConectado()) {
                    DataloggerRemotoMonitor.getInstance().setFrequencia(txtFrequencia.getValue());
                } else {
                    comunicadorEcu.configurarFrequenciaDatalogger(txtFrequencia.getValue());
                }
                return null;
            }

            @Override
            protected void done() {
                // Re-enabled before the outcome is checked, so after a failed write the user can
                // retry from the dialog, which stays open.
                botaoConfirmar.setEnabled(true);

                try {
                    get();

                    selecionouConfirmar = true;

                    fechar();
                } catch (Exception execution) {
                    // Errors are reported as on the read path, but here the dialog is not closed
                    // and the flag stays false.
                    Exception ex = (Exception) execution.getCause();

                    if (ex instanceof EcuException) {
                        TrataErro.tratar(ex);
                        ex.printStackTrace();
                    } else {
                        TrataErro.tratar(tela, "Falha ao gravar frequência do Datalogger. Tente novamente...", execution);
                        execution.printStackTrace();
                    }
                }
            }
        };
        worker.execute();
    }

    private void fechar() {
        // Hides instead of disposing, which is enough to let the modal setVisible in abrir return;
        // only the window's own close button disposes it.
        tela.setVisible(false);
    }
}
