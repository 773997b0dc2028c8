/*
 * Builds a form listing the controller's output wires, one row each with a wire image, a
 * single-entry combo naming the output and an "Acionar" button that tests that output while it is
 * held down. A mouse press sets continuarTestando and queues executarTesteSaida on the event
 * thread. That method disables the button, decides whether the test repeats, and starts a
 * background thread. The thread calls testarSaida on the remote channel when IoT is connected, or
 * on the local ECU communicator otherwise, every 75 ms until the flag clears. Mouse release clears
 * the flag, processandoTeste keeps one test running at a time across all buttons, and
 * habilitarBotoes switches every button together.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.opcao;

import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcu;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuException;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuOcupadaException;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.gui.control.combo.ComboCampo;
import br.com.galnotix.ecofuelmanager.gui.control.combo.ComboCampoModel;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.gui.principal.opcaopanel.PanelOpcao;
import br.com.galnotix.ecofuelmanager.remoto.ComunicadorRemoto;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
public class OpcaoMonitoramento_TesteSaidas extends PanelOpcao
{
    /**
     * Set true on mouse press and false on release, on a single-shot test or on error; volatile
     * because the background loop reads it in its condition while the event thread writes it.
     */
    private volatile boolean continuarTestando;
    /**
     * True from the start of executarTesteSaida until the background loop ends; while set, presses
     * on any button start nothing.
     */
    private boolean processandoTeste;
    /**
     * Filled by criarBotaoAcionarSaida while criarPanelConteudo runs, so habilitarBotoes reaches
     * buttons only after the content panel has been built.
     */
    private List<JButton> botoesAcionaSaida;

    public OpcaoMonitoramento_TesteSaidas()
    {
        super("Monitoramento - Teste de Saídas", "Teste de saídas", ItemOpcaoCor.VIOLETA);

    }

    @Override
    protected JPanel criarPanelConteudo()
    {
        // A fresh list on each build, so buttons from an earlier build are not switched by
        // habilitarBotoes.
        this.botoesAcionaSaida = new ArrayList<>();
        // Seven columns with 4dlu gaps: the wire image, then the right-aligned wire name, the
        // combo and the button, so each output fills one row.
        String pos = "pref, 4dlu, right:pref, 4dlu, pref, 4dlu, pref";
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(pos));
        builder.appendSeparator("Saídas EcoFuel ECU");
        builder.append(criarImagemFio("/images/fios/marrom-preto.png"));
        // Button arguments are the module (0 in this section, 1 in the next), the output number
        // for the local call and the character code for the remote call; numbers from 101 up make
        // the test fire only once.
        builder.append("Marrom / Preto", criarComboSaida("Relé temporizado por rotação"),
                criarBotaoAcionarSaida(0, 1, 'H'));
        builder.append(criarImagemFio("/images/fios/marrom-branco.png"));
        builder.append("Marrom / Branco", criarComboSaida("Eletroventilador"), criarBotaoAcionarSaida(0, 2, 'I'));
        builder.append(criarImagemFio("/images/fios/branco.png"));
        builder.append("Branco", criarComboSaida("Aquecedor Narrowband"), criarBotaoAcionarSaida(0, 3, 'G'));
        builder.append(criarImagemFio("/images/fios/marrom.png"));
        builder.append("Marrom", criarComboSaida("Ignicao A"), criarBotaoAcionarSaida(0, 101, 'A'));
        builder.append(criarImagemFio("/images/fios/azul.png"));
        builder.append("Azul", criarComboSaida("Ignicao B"), criarBotaoAcionarSaida(0, 102, 'B'));
        builder.append(criarImagemFio("/images/fios/rosa.png"));
        builder.append("Rosa", criarComboSaida("Ignicao C"), criarBotaoAcionarSaida(0, 103, 'C'));
        builder.append(criarImagemFio("/images/fios/amarelo.png"));
        builder.append("Amarelo", criarComboSaida("Ignicao D"), criarBotaoAcionarSaida(0, 104, 'D'));
        builder.append(criarImagemFio("/images/fios/lilas.png"));
        builder.append("Lilás", criarComboSaida("Ignicao E"), criarBotaoAcionarSaida(0, 105, 'E'));
        builder.append(criarImagemFio("/images/fios/verde.png"));
        builder.append("Verde", criarComboSaida("Ignicao F"), criarBotaoAcionarSaida(0, 106, 'F'));
        // This section reuses output numbers 1 and 2, and only the module value 1 tells them apart
        // in the local call.
        builder.appendSeparator("Saídas EcoFuel SPEED");
        builder.append(criarImagemFio("/images/fios/marrom-preto.png"));
        builder.append("Marrom / Preto", criarComboSaida("Relé temporizado por rotação"),
                criarBotaoAcionarSaida(1, 1, 'J'));
        builder.append(criarImagemFio("/images/fios/marrom-branco.png"));
        builder.append("Marrom / Branco", criarComboSaida("Saída de rotação estável"),
                criarBotaoAcionarSaida(1, 2, 'K'));

        builder.border(Borders.DIALOG);
        return builder.getPanel();
    }

    private JLabel criarImagemFio(String path)
    {
        // The leading slash makes the path resolve from the classpath root, not from this class's
        // package.
        Icon icon = new ImageIcon(getClass().getResource(path));
        return new JLabel(icon);
    }

    private ComboCampo criarComboSaida(String nomeSaida)
    {
        ComboCampo cbo = new ComboCampo();
        // The model holds just this one name, so the combo shows fixed text with no other choice.
        cbo.setModel(new ComboCampoModel(new String[] { nomeSaida }));
        return cbo;
    }

    private JButton criarBotaoAcionarSaida(int modulo, int numSaida, char codigoSaidaIot)
    {
        JButton botao = new JButton();
        botao.setIcon(new ImageIcon(getClass().getResource("/images/acionar.png")));
        botao.setText("Acionar");
        // Clicking the button does not pull keyboard focus away from other components.
        botao.setFocusable(false);
        botao.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                // Deferred to the event thread, so the press handler returns before the test
                // starts. The flag is set here, so a release handled before the deferred call
                // still stops the test.
                continuarTestando = true;
                SwingUtilities.invokeLater(() -> executarTesteSaida(botao, modulo, numSaida, codigoSaidaIot));
            }

            @Override
            public void mouseReleased(MouseEvent e)
            {
                // The loop checks the flag only after each 75 ms pause, so one more call may still
                // go out after release.
                continuarTestando = false;
            }
        });

        // Kept in the list so habilitarBotoes can reach it.
        botoesAcionaSaida.add(botao);
        return botao;
    }

    private void executarTesteSaida(JButton botao, int modulo, int numSaida, char codigoSaidaIot)
    {
        // Both communicators are read once on the event thread and captured by the background
        // thread, so the whole loop uses these two objects.
        ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();
        ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();
        // The check and the set both run on the event thread, so a second press while a test is
        // running is dropped.
        if (this.processandoTeste)
        {
            return;
        }
        this.processandoTeste = true;

        if (botao != null)
        {
            botao.setEnabled(false);
        }

        // The local call always receives function 0.
        int funcao = 0;
        // Via IoT e nas saidas de ignicao o teste e disparado uma unica vez
        if (comunicadorRemoto.isIotConectado())
        {
            this.continuarTestando = false;
        }
        else if (numSaida >= 100)
        {
            this.continuarTestando = false;
        }
        else if (codigoSaidaIot >= 'A' && codigoSaidaIot <= 'F')
        {
            // In the rows shown, codes 'A' to 'F' go with outputs 101 to 106, so this covers the
            // same buttons as the check above.
            this.continuarTestando = false;
        }

        // The loop runs off the event thread so its sleeps don't freeze the screen; as a do-while
        // it sends at least one call even when the flag is already false.
        new Thread(() ->
        {
            boolean ecuOcupada;
            do
            {
                // Reset on each pass, so only a busy reply in this pass forces another pass.
                ecuOcupada = false;
                try
                {
                    if (comunicadorRemoto.isIotConectado())
                    {
                        // The remote path uses only the character code; the module and output
                        // number are ignored.
                        comunicadorRemoto.testarSaida(codigoSaidaIot);
                    }
                    else
                    {
                        comunicadorEcu.testarSaida(modulo, funcao, numSaida);
                    }
                }
                catch (EcuOcupadaException e)
                {
                    // A busy ECU waits 1 s and retries regardless of the flag, so even a
                    // single-shot test is sent again until it is accepted; for example one busy
                    // reply then release means 1000 + 75 ms of waiting and one more call.
                    ecuOcupada = true;
                    System.out.println("Saida #" + 0);
                    try
                    {
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException ex)
                    {
                        ex.printStackTrace();
                    }
                }
                catch (Exception e)
                {
                    // Any other failure ends the test: EcuException goes to TrataErro, other
                    // exceptions are printed, and break skips the pause and the loop condition.
                    this.continuarTestando = false;
                    if (e instanceof EcuException)
                    {
                        TrataErro.tratar(e);
                    }
                    else
                    {
                        e.printStackTrace();
                    }
                    break;
                }

                try
                {
                    // While the button is held, calls go out about 13 times a second (1000 / 75 ≈
                    // 13.3), minus the time each call takes.
                    Thread.sleep(75);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            } while (this.continuarTestando || ecuOcupada);

            // Cleared on the background thread before the button is re-enabled on the event
            // thread.
            this.processandoTeste = false;
            SwingUtilities.invokeLater(() ->
            {
                if (botao != null)
                {
                    // The button comes back only if the ECU or the IoT link is still connected, so
                    // losing the connection during a test leaves it disabled.
                    botao.setEnabled(comunicadorEcu.isEcuConectada() || comunicadorRemoto.isIotConectado());
                }
            });
        }).start();
    }

    /**
     * Sets the enabled state of every button created by criarBotaoAcionarSaida, including ones
     * disabled by a running test.
     */
    public void habilitarBotoes(boolean habilitar)
    {
        this.botoesAcionaSaida.forEach(b -> b.setEnabled(habilitar));
    }
}
