/*
 * Runs the OpcaoMonitoramento_TesteBorboleta test for a given EcoFuelDispositivoEnum device inside
 * a modal dialog. The constructor stores the device and builds the panel, which starts monitoring
 * and receives a callback that closes the dialog. It then registers a listener on the shared
 * ComunicadorEcu instance that closes the dialog on disconnect, and binds Up, Down and Esc. abrir
 * blocks while the dialog is shown, then ends monitoring and unregisters the listener.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento;

import br.com.galnotix.ecofuelmanager.data.enuns.EcoFuelDispositivoEnum;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcu;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcuListener;
import br.com.galnotix.ecofuelmanager.ecu.TipoConexaoEcu;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.opcao.OpcaoMonitoramento_TesteBorboleta;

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

public class TelaTesteBorboleta {
    private JDialog tela;
    private OpcaoMonitoramento_TesteBorboleta panel;
    private EcoFuelDispositivoEnum dispositivo;
    private ComunicadorEcuListener evento;

    public TelaTesteBorboleta(Frame parent, EcoFuelDispositivoEnum dispositivo) {
        // Must be set before criarPanelDados runs, since that method passes the device to the
        // panel constructor and to iniciarMonitoramento.
        this.dispositivo = dispositivo;

        FormLayout layout = new FormLayout("fill:pref");
        DefaultFormBuilder constructor = new DefaultFormBuilder(layout);

        constructor.append(criarPanelDados());
        constructor.append(criarPanelBotoes());

        //Cria janela
        tela = new JDialog(parent);
        tela.add(constructor.getPanel());
        // The device picks the title suffix: BIOGAS gives "Teste do TBI Trim Valve", and every
        // other value gives "Teste do TBI Speed".
        tela.setTitle("Teste do TBI " + (dispositivo == EcoFuelDispositivoEnum.BIOGAS ? "Trim Valve" : "Speed"));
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
                fechar();
            }
        };
        ComunicadorEcu.getCurrentInstance().getListeners().add(evento);

        tratarUpDown();
        tratarEscFechar();
    }

    private void tratarEscFechar() {
        tela.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Fechar");
        tela.getRootPane().getActionMap().put("Fechar", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                fechar();
            }
        });
    }

    private void tratarUpDown() {
        tela.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "SubirObjetivo");
        tela.getRootPane().getActionMap().put("SubirObjetivo", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // Up calls incrementarOuDecrementar(true) and Down calls it with false. Because
                // the binding is at window level, the arrows act regardless of which child has
                // focus.
                panel.incrementarOuDecrementar(true);
            }
        });
        tela.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "DescerObjetivo");
        tela.getRootPane().getActionMap().put("DescerObjetivo", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                panel.incrementarOuDecrementar(false);
            }
        });
    }

    //Mostra a tela de forma modal
    public void abrir() {
        tela.setVisible(true);
        // Runs again after fechar has already called it. It is the only monitoring stop when the
        // window's close button disposes the dialog, since that path skips fechar.
        panel.finarlizarMonitoramento();
        ComunicadorEcu.getCurrentInstance().getListeners().remove(evento);
    }

    private JPanel criarPanelDados() {
        panel = new OpcaoMonitoramento_TesteBorboleta(dispositivo);
        // The panel can ask the dialog to close; invokeLater queues fechar on the event thread
        // rather than running it inside the panel's own call.
        panel.setCallbackFecharTela(() -> SwingUtilities.invokeLater(() -> {
            fechar();
        }));
        // Monitoring starts before the map data is loaded and before the load event fires.
        panel.iniciarMonitoramento(dispositivo);
        panel.carregarDadosDoMapa();
        panel.eventoCarregar();
        return panel.getPanel();
    }

    private JPanel criarPanelBotoes() {
        FormLayout layout = new FormLayout("fill:pref:grow, 4dlu, pref");
        DefaultFormBuilder constructor = new DefaultFormBuilder(layout);

        // The empty cell fills the growing column, so the close button sits at the right.
        constructor.append("");
        constructor.append(criarBotaoCancelar());

        constructor.border(Borders.DLU4);
        return constructor.getPanel();
    }

    private JButton criarBotaoCancelar() {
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
        // Stops monitoring before hiding, because hiding releases abrir, which then calls
        // finarlizarMonitoramento a second time.
        panel.finarlizarMonitoramento();
        tela.setVisible(false);
    }

}
