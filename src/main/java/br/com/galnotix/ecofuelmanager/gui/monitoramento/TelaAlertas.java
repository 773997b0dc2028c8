/*
 * Shows the OpcaoMonitoramento_Alertas panel in a modal dialog with a single Fechar button. The
 * constructor builds the content and registers a listener on the shared ComunicadorEcu instance
 * that hides the dialog when the device disconnects. It also binds Esc to the same close step.
 * Callers then call abrir, which blocks while the modal dialog is visible. Once the dialog is
 * hidden or disposed, abrir calls finalizar on the panel and unregisters the listener, so the
 * listener added during construction stays registered until abrir returns.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento;

import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcu;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcuListener;
import br.com.galnotix.ecofuelmanager.ecu.TipoConexaoEcu;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.opcao.OpcaoMonitoramento_Alertas;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class TelaAlertas {
    private JDialog tela;
    private OpcaoMonitoramento_Alertas panel;
    private ComunicadorEcuListener evento;

    public TelaAlertas(Frame parent) {
        FormLayout layout = new FormLayout("fill:pref");
        DefaultFormBuilder constructor = new DefaultFormBuilder(layout);

        // The data panel must be built first: criarPanelDados assigns the panel field that abrir
        // later calls finalizar on.
        constructor.append(criarPanelDados());
        constructor.append(criarPanelBotoes());

        //Cria janela
        tela = new JDialog(parent);
        tela.add(constructor.getPanel());
        tela.setTitle("Alertas");
        tela.setModal(true);
        tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        tela.setResizable(false);
        tela.pack();

        //Posiciona janela
        tela.setLocationRelativeTo(parent);

        //Monitorar conexão com dispositivo
        evento = new ComunicadorEcuListener() {
            @Override
            public void dispositivoConectado(TipoConexaoEcu tipoConexaoEcu) {
            }

            @Override
            public void dispositivoDesconectado(TipoConexaoEcu tipoConexaoEcu) {
                // Hiding the modal dialog makes the blocked setVisible call in abrir return, so a
                // disconnect leads to the same cleanup as pressing Fechar.
                fechar();
            }
        };
        ComunicadorEcu.getCurrentInstance().getListeners().add(evento);

        tratarEscFechar();
    }

    private void tratarEscFechar() {
        // WHEN_IN_FOCUSED_WINDOW makes Esc work whichever component inside the dialog has focus.
        tela.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Fechar");
        tela.getRootPane().getActionMap().put("Fechar", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                fechar();
            }
        });
    }

    //Mostra a tela de forma modal
    public void abrir() {
        tela.setVisible(true);
        // Reached only after the dialog is hidden or disposed, because setVisible(true) on a modal
        // dialog blocks until then.
        panel.finalizar();
        ComunicadorEcu.getCurrentInstance().getListeners().remove(evento);
    }

    private JPanel criarPanelDados() {
        panel = new OpcaoMonitoramento_Alertas();
        panel.carregarDadosDoMapa();
        panel.eventoCarregar();
        return panel.getPanel();
    }

    private JPanel criarPanelBotoes() {
        FormLayout layout = new FormLayout("fill:pref:grow, 4dlu, pref");
        DefaultFormBuilder constructor = new DefaultFormBuilder(layout);

        // The empty label fills the growing first column, pushing the button into the right-hand
        // pref column.
        constructor.append("");
        constructor.append(criarBotaoFechar());

        constructor.border(Borders.DLU4);
        return constructor.getPanel();
    }

    private JButton criarBotaoFechar() {
        JButton botao = new JButton("Fechar");
        botao.setMnemonic('F');
        botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/cancelar.png")));
        botao.addActionListener(e -> SwingUtilities.invokeLater(() -> {
            fechar();
        }));
        return botao;
    }

    //Fecha a tela
    private void fechar() {
        tela.setVisible(false);
    }

}
