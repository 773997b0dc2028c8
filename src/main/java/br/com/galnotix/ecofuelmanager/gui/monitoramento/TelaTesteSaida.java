/*
 * Shows the OpcaoMonitoramento_TesteSaidas panel in a modal dialog with a Fechar button. The
 * listener registered on the shared ComunicadorEcu instance does not close this dialog. Instead,
 * it enables the panel's buttons on connect and disables them on disconnect. abrir blocks while
 * the dialog is visible and afterwards only unregisters the listener; no stop call is made on the
 * panel.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento;

import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcu;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcuListener;
import br.com.galnotix.ecofuelmanager.ecu.TipoConexaoEcu;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.opcao.OpcaoMonitoramento_TesteSaidas;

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

public class TelaTesteSaida {
    private JDialog tela;
    private OpcaoMonitoramento_TesteSaidas panel;
    private ComunicadorEcuListener evento;

    public TelaTesteSaida(Frame parent) {
        FormLayout layout = new FormLayout("fill:pref");
        DefaultFormBuilder constructor = new DefaultFormBuilder(layout);

        // criarPanelDados assigns the panel field that the listener built below calls
        // habilitarBotoes on.
        constructor.append(criarPanelDados());
        constructor.append(criarPanelBotoes());

        //Cria janela
        tela = new JDialog(parent);
        tela.add(constructor.getPanel());
        tela.setTitle("Teste de saídas");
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
                // The buttons are re-enabled when a connection comes back, so the dialog stays
                // usable across reconnects instead of closing.
                panel.habilitarBotoes(true);
            }

            @Override
            public void dispositivoDesconectado(TipoConexaoEcu tipoConexaoEcu) {
                panel.habilitarBotoes(false);
            }
        };
        ComunicadorEcu.getCurrentInstance().getListeners().add(evento);

        tratarEscFechar();
    }

    private void tratarEscFechar() {
        // The window-level binding lets Esc close the dialog whichever child has focus.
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
        // Runs once setVisible returns, after fechar hides the dialog or the window's close button
        // disposes it; nothing on the panel is stopped here.
        ComunicadorEcu.getCurrentInstance().getListeners().remove(evento);
    }

    private JPanel criarPanelDados() {
        panel = new OpcaoMonitoramento_TesteSaidas();
        panel.carregarDadosDoMapa();
        panel.eventoCarregar();
        return panel.getPanel();
    }

    private JPanel criarPanelBotoes() {
        FormLayout layout = new FormLayout("fill:pref:grow, 4dlu, pref");
        DefaultFormBuilder constructor = new DefaultFormBuilder(layout);

        // The empty cell takes the growing column, so the button aligns right.
        constructor.append("");
        constructor.append(criarBotaoFechar());

        constructor.border(Borders.DLU4);
        return constructor.getPanel();
    }

    private JButton criarBotaoFechar() {
        JButton botao = new JButton("Fechar");
        botao.setMnemonic('F');
        botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/cancelar.png")));
        // invokeLater defers closing to a later event-thread pass, after the click handling
        // finishes.
        botao.addActionListener(e -> SwingUtilities.invokeLater(() -> {
            fechar();
        }));
        return botao;
    }

    //Fecha a tela
    private void fechar() {
        // Hiding rather than disposing ends the modal wait in abrir while keeping the dialog
        // object.
        tela.setVisible(false);
    }

}
