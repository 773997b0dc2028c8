/*
 * Builds a Swing panel for a throttle-body (TBI) test on one of two modules, chosen by the device
 * passed in: biogas uses the trim valve, any other device uses the speed module. The operator sets
 * a target opening, and the panel shows the live opening, current, track voltages and calibration
 * values. iniciarMonitoramento starts two worker threads that share the volatile flags monitorar
 * and objetivo. One thread polls MotorMonitor and posts label changes to the event thread. The
 * other sends the target, every 150 ms, either to the remote link or to the ECU.
 * finarlizarMonitoramento clears monitorar, and both loops end on their next check.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.opcao;

import br.com.galnotix.ecofuelmanager.data.enuns.EcoFuelDispositivoEnum;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcu;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuException;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuOcupadaException;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.gui.control.TxtDouble;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.MonitoramentoEnum;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.data.MotorMonitor;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.gui.principal.TelaPrincipal;
import br.com.galnotix.ecofuelmanager.gui.principal.opcaopanel.PanelOpcao;
import br.com.galnotix.ecofuelmanager.remoto.ComunicadorRemoto;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.FocusManager;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

@SuppressWarnings("Duplicates")
public class OpcaoMonitoramento_TesteBorboleta extends PanelOpcao
{
    /**
     * Device under test, assigned by iniciarMonitoramento and not by the constructor; the sender
     * thread reads it for the CAN module id.
     */
    private EcoFuelDispositivoEnum dispositivo;

    /** Campos */
    private TxtDouble txtObjetivo;

    /**
     * Labels below are created and assigned inside criarPanelDados, so they are null until the
     * content panel has been built, and the monitoring thread writes to them through invokeLater.
     */
    private JLabel lblAbertura;

    private JLabel lblPistaA;

    private JLabel lblPistaB;

    private JLabel lblCorrente;

    private JLabel lblPistaUtilizada;

    private JLabel lblTipoBorboleta;

    private JLabel lblMotorInvertido;

    private JLabel lblPistaACalibracao100;

    private JLabel lblPistaACalibracao0;

    private JLabel lblPistaACalibracaoOffset;

    private JLabel lblPistaBCalibracao100;

    private JLabel lblPistaBCalibracao0;

    private JLabel lblPistaBCalibracaoOffset;

    /**
     * Target opening in percent, written on the event thread by the field's change trigger and
     * read by the sender thread; volatile so the sender sees each new value.
     */
    private volatile double objetivo;

    /**
     * Optional hook run when the sender thread stops on an error; it is checked for null before
     * each use.
     */
    private Runnable callbackFecharTela;

    /**
     * Shared run flag for both worker threads; it also makes a second iniciarMonitoramento call
     * return at once while a test is active.
     */
    private volatile boolean monitorar = false;

    public OpcaoMonitoramento_TesteBorboleta(EcoFuelDispositivoEnum dispositivo)
    {
        // The device argument only picks the titles ("Trim Valve" for biogas, "Speed" otherwise);
        // it is not stored here.
        super("Monitoramento - TBI " + (dispositivo == EcoFuelDispositivoEnum.BIOGAS ? "Trim Valve" : "Speed"), "Teste do TBI " + (dispositivo == EcoFuelDispositivoEnum.BIOGAS ? "Trim Valve  " : "Speed   "), ItemOpcaoCor.VIOLETA);
    }

    /*
     * Métodos Construtores (JPanel)
     */

    @Override
    protected JPanel criarPanelConteudo()
    {
        // Three columns: the data form goes in column 1 and the up/down buttons in column 3
        // (column 2 is a 10dlu gap), then the calibration notice spans all three columns on the
        // next row.
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 10dlu, pref", "fill:pref"));
        builder.append(criarPanelDados());
        builder.append(criarPanelBotoesObjetivo());
        builder.append(criarPanelAvisoCalibrar(), 3);
        builder.border(Borders.DIALOG);

        // Deferred with invokeLater so the focus move runs after the current event has finished
        // building and showing the panel.
        SwingUtilities.invokeLater(() -> FocusManager.getCurrentManager().focusNextComponent());

        return builder.getPanel();
    }

    private JPanel criarPanelDados()
    {
        // Each row is label, bold value, unit, so every append passes exactly three components or
        // a text plus two components.
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref, 4dlu, pref"));

        builder.append("Objetivo", criarCampoObjetivo(), new JLabel("%"));
        builder.appendSeparator();

        // Value labels are assigned inline while appending, so the append order alone ties each
        // field to its caption and unit.
        builder.append("Abertura", lblAbertura = criarLabelValor(), new JLabel("%"));
        builder.append("Corrente", lblCorrente = criarLabelValor(), new JLabel("A"));
        builder.append("Tipo de TBI", lblTipoBorboleta = criarLabelValor(), new JLabel(""));
        builder.append("Motor invertido", lblMotorInvertido = criarLabelValor(), new JLabel(""));
        builder.append("Pista utilizada (referência)", lblPistaUtilizada = criarLabelValor(), new JLabel(""));
        builder.appendSeparator("Pista A - Azul com tarja preta");
        // The two track rows use a wire-colour image instead of a text caption.
        builder.append(criarImagemEntrada("/images/fios/azul-preto.png"), lblPistaA = criarLabelValor(), new JLabel("V"));
        builder.append("Calibração 100 %", lblPistaACalibracao100 = criarLabelValor(), new JLabel("V"));
        builder.append("Calibração 0 %", lblPistaACalibracao0 = criarLabelValor(), new JLabel("V"));
        builder.append("Calibração Offset", lblPistaACalibracaoOffset = criarLabelValor(), new JLabel("V"));
        builder.appendSeparator("Pista B - Azul com tarja branca");
        builder.append(criarImagemEntrada("/images/fios/azul-branco.png"), lblPistaB = criarLabelValor(), new JLabel("V"));
        builder.append("Calibração 100 %", lblPistaBCalibracao100 = criarLabelValor(), new JLabel("V"));
        builder.append("Calibração 0 %", lblPistaBCalibracao0 = criarLabelValor(), new JLabel("V"));
        builder.append("Calibração Offset", lblPistaBCalibracaoOffset = criarLabelValor(), new JLabel("V"));

        return builder.getPanel();
    }

    private JPanel criarPanelAvisoCalibrar()
    {
        ImageIcon img = new ImageIcon(this.getClass().getResource("/images/aviso.png"));
        // The first 10dlu row is left empty by nextLine, which puts space between the notice and
        // the form above it.
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref", "10dlu, pref"));

        builder.nextLine();
        builder.append(new JLabel(img));
        builder.appendTitle("<html>Calibração do TBI está disponível no menu<br/>de Calibrações do Mapa.</html>");

        return builder.getPanel();
    }

    private JLabel criarImagemEntrada(String img)
    {
        // getResource returns null for a missing path, so the image paths must exist on the
        // classpath.
        JLabel lbl = new JLabel(new ImageIcon(getClass().getResource(img)));
        lbl.setHorizontalAlignment(SwingConstants.LEFT);
        return lbl;
    }

    private JPanel criarPanelBotoesObjetivo()
    {
        // Rows 1 and 3 hold the buttons and row 2 is a 4dlu gap; nextRow skips that gap row.
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("60dlu", "fill:min:grow, 4dlu, fill:min:grow"));

        builder.append(criarBotaoSubirObjetivo());
        builder.nextRow();
        builder.append(criarBotaoDescerObjetivo());
        // Grouping rows 1 and 3 gives both buttons the same height.
        builder.getLayout().setRowGroups(new int[][]{{1, 3}});

        return builder.getPanel();
    }

    private JButton criarBotaoSubirObjetivo()
    {
        JButton botao = new JButton(new ImageIcon(this.getClass().getResource("/images/seta_acima.png")));
        botao.setToolTipText("Incrementar objetivo");

        botao.addMouseListener(new MouseAdapter()
        {
            // Hold state for this button; volatile because the repeat thread reads it while the
            // event thread sets it.
            private volatile boolean pressionado = false;

            @Override
            public void mousePressed(MouseEvent e)
            {
                pressionado = true;

                // Each press starts a thread that steps the field up once at once and then every
                // 100 ms until release clears pressionado. The step itself is posted to the event
                // thread because TxtDouble is a Swing component.
                new Thread(() -> {
                    while (pressionado)
                        try
                        {
                            SwingUtilities.invokeLater(() -> txtObjetivo.incrementarOuDecrementar(true));
                            Thread.sleep(100);
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                }, "TesteBorbObjInc").start();
            }

            @Override
            public void mouseReleased(MouseEvent e)
            {
                // Ends the repeat loop; the thread exits after its current 100 ms sleep.
                pressionado = false;
            }
        });

        return botao;
    }

    private JButton criarBotaoDescerObjetivo()
    {
        JButton botao = new JButton(new ImageIcon(this.getClass().getResource("/images/seta_abaixo.png")));
        botao.setToolTipText("Decrementar");

        botao.addMouseListener(new MouseAdapter()
        {
            private volatile boolean pressionado = false;

            @Override
            public void mousePressed(MouseEvent e)
            {
                pressionado = true;

                // Mirror of the up button: posts a decrement every 100 ms while the button stays
                // pressed.
                new Thread(() -> {
                    while (pressionado)
                        try
                        {
                            SwingUtilities.invokeLater(() -> txtObjetivo.incrementarOuDecrementar(false));
                            Thread.sleep(100);
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                }, "TesteBorbObjDec").start();
            }

            @Override
            public void mouseReleased(MouseEvent e)
            {
                pressionado = false;
            }
        });

        return botao;
    }

    private TxtDouble criarCampoObjetivo()
    {
        // Target field configured for the 0.5 to 99.5 range, 0.5 steps and one decimal place,
        // which matches the 0.5 % units the sender thread uses.
        TxtDouble txt = new TxtDouble(3, 1)
                .minMax(0.5, 99.5)
                .setIncrDescr(0.5)
                .format("#0.0");

        // This trigger is the only path from the UI to objetivo, so a target that does not go
        // through the field never reaches the ECU.
        txt.setGatilhoAteracaoValor(() -> objetivo = txt.getValue());

        // Stored so the buttons, incrementarOuDecrementar and the monitoring thread can reach the
        // same field.
        txtObjetivo = txt;
        return txt;
    }

    private JLabel criarLabelValor()
    {
        JLabel lbl = new JLabel();
        lbl.setFont(lbl.getFont().deriveFont(Font.BOLD));
        lbl.setHorizontalAlignment(SwingConstants.RIGHT);
        return lbl;
    }

    /*
     * Métodos Públicos
     */

    public void iniciarMonitoramento(EcoFuelDispositivoEnum dispositivo)
    {
        // Guard against a second start while monitorar is still true; the threads are created only
        // after the flag is set.
        if (monitorar)
            return;

        this.dispositivo = dispositivo;
        monitorar = true;

        // Polling thread: it picks the MonitoramentoEnum keys for the device and then redraws a
        // label only when its reading changes.
        Thread procMonitoramento = new Thread(() -> {

            MonitoramentoEnum campoAbertura;
            MonitoramentoEnum campoPistaA;
            MonitoramentoEnum campoPistaB;
            MonitoramentoEnum campoCorrente;
            MonitoramentoEnum campoTipoBorboleta;
            MonitoramentoEnum campoPistaUtilizada;
            MonitoramentoEnum campoMotorInvertido;
            MonitoramentoEnum campoPistaA_Calibracao100;
            MonitoramentoEnum campoPistaA_Calibracao0;
            MonitoramentoEnum campoPistaA_CalibracaoOffset;
            MonitoramentoEnum campoPistaB_Calibracao100;
            MonitoramentoEnum campoPistaB_Calibracao0;
            MonitoramentoEnum campoPistaB_CalibracaoOffset;

            // Biogas reads the F1/C1/S1 keys and any other device reads the F3/C3/S3 keys; both
            // branches set all thirteen keys.
            if (dispositivo == EcoFuelDispositivoEnum.BIOGAS)
            {
                campoAbertura = MonitoramentoEnum.F1_GAS_BORB_ABERTURA;
                campoPistaA = MonitoramentoEnum.C1_GAS_AD_PISTA_A;
                campoPistaB = MonitoramentoEnum.C1_GAS_AD_PISTA_B;
                campoCorrente = MonitoramentoEnum.F1_GAS_BORB_CORRENTE;
                campoTipoBorboleta = MonitoramentoEnum.S1_GAS_ETPS_BORBOLETA;
                campoPistaUtilizada = MonitoramentoEnum.S1_GAS_PISTA_UTILIZADA;
                campoMotorInvertido = MonitoramentoEnum.S1_GAS_CALIB_BORB_INVERTIDA;
                campoPistaA_Calibracao100 = MonitoramentoEnum.S1_GAS_PISTA_A_100;
                campoPistaA_Calibracao0 = MonitoramentoEnum.S1_GAS_PISTA_A_0;
                campoPistaA_CalibracaoOffset = MonitoramentoEnum.S1_GAS_PISTA_A_OFFSET;
                campoPistaB_Calibracao100 = MonitoramentoEnum.S1_GAS_PISTA_B_100;
                campoPistaB_Calibracao0 = MonitoramentoEnum.S1_GAS_PISTA_B_0;
                campoPistaB_CalibracaoOffset = MonitoramentoEnum.S1_GAS_PISTA_B_OFFSET;
            }
            else
            {
                campoAbertura = MonitoramentoEnum.F3_SPEED_BORB_ABERTURA;
                campoPistaA = MonitoramentoEnum.C3_SPEED_AD_PISTA_A;
                campoPistaB = MonitoramentoEnum.C3_SPEED_AD_PISTA_B;
                campoCorrente = MonitoramentoEnum.F3_SPEED_BORB_CORRENTE;
                campoTipoBorboleta = MonitoramentoEnum.S3_SPEED_ETPS_BORBOLETA;
                campoPistaUtilizada = MonitoramentoEnum.S3_SPEED_PISTA_UTILIZADA;
                campoMotorInvertido = MonitoramentoEnum.S3_SPEED_CALIB_BORB_INVERTIDA;
                campoPistaA_Calibracao100 = MonitoramentoEnum.S3_SPEED_PISTA_A_100;
                campoPistaA_Calibracao0 = MonitoramentoEnum.S3_SPEED_PISTA_A_0;
                campoPistaA_CalibracaoOffset = MonitoramentoEnum.S3_SPEED_PISTA_A_OFFSET;
                campoPistaB_Calibracao100 = MonitoramentoEnum.S3_SPEED_PISTA_B_100;
                campoPistaB_Calibracao0 = MonitoramentoEnum.S3_SPEED_PISTA_B_0;
                campoPistaB_CalibracaoOffset = MonitoramentoEnum.S3_SPEED_PISTA_B_OFFSET;
            }

            MotorMonitor motorMonitor = MotorMonitor.getInstance();
            motorMonitor.iniciarMonitoramento();

            // Read once before the loop to seed the field, so the target starts at the opening the
            // throttle reports. This statement and the posted update run outside the try, so an
            // exception here ends the thread.
            float aberturaInicial = (float) motorMonitor.get(campoAbertura);

            SwingUtilities.invokeLater(() -> {
                txtObjetivo.setValorInicial(aberturaInicial);
                txtObjetivo.setValue(aberturaInicial);
            });

            // Last-shown caches start at -1, so the first reading (unless it is exactly -1) always
            // paints its label. Later passes post an update only when a value differs from its
            // cache, which keeps the event queue light at about 30 passes a second.
            float aberturaAtual = -1;
            float correnteAtual = -1;
            int tipoBorboletaAtual = -1;
            int pistaUtilizadaAtual = -1;
            int motorInvertidoAtual = -1;
            float pistaAAtual = -1;
            float pistaA_Calibracao100Atual = -1;
            float pistaA_Calibracao0Atual = -1;
            float pistaA_CalibracaoOffsetAtual = -1;
            float pistaBAtual = -1;
            float pistaB_Calibracao100Atual = -1;
            float pistaB_Calibracao0Atual = -1;
            float pistaB_CalibracaoOffsetAtual = -1;

            while (monitorar)
            {
                try
                {
                    float abertura = (float) motorMonitor.get(campoAbertura);
                    float pistaA = (float) motorMonitor.get(campoPistaA);
                    float pistaB = (float) motorMonitor.get(campoPistaB);
                    float corrente = (float) motorMonitor.get(campoCorrente);
                    // Discrete readings are cast to float and then truncated to int before
                    // comparing.
                    int tipoBorboleta = (int) (float) motorMonitor.get(campoTipoBorboleta);
                    int pistaUtilizada = (int) (float) motorMonitor.get(campoPistaUtilizada);
                    int motorInvertido = (int) (float) motorMonitor.get(campoMotorInvertido);
                    float pistaA_Calibracao100 = (float) motorMonitor.get(campoPistaA_Calibracao100);
                    float pistaA_Calibracao0 = (float) motorMonitor.get(campoPistaA_Calibracao0);
                    float pistaA_CalibracaoOffset = (float) motorMonitor.get(campoPistaA_CalibracaoOffset);
                    float pistaB_Calibracao100 = (float) motorMonitor.get(campoPistaB_Calibracao100);
                    float pistaB_Calibracao0 = (float) motorMonitor.get(campoPistaB_Calibracao0);
                    float pistaB_CalibracaoOffset = (float) motorMonitor.get(campoPistaB_CalibracaoOffset);
                    // Raw readings are taken so the sentinel check below uses the raw value rather
                    // than the scaled one.
                    int aberturaRaw = (int) (float) motorMonitor.getRaw(campoAbertura);
                    int correnteRaw = (int) (float) motorMonitor.getRaw(campoCorrente);

                    if (abertura != aberturaAtual)
                    {
                        aberturaAtual = abertura;
                        // A raw value of 65535 shows "---" instead of the scaled number; the cache
                        // still takes the scaled value, so the label is redrawn once the scaled
                        // value changes.
                        if (aberturaRaw == 65535)
                            SwingUtilities.invokeLater(() -> lblAbertura.setText("---"));
                        else
                            SwingUtilities.invokeLater(() -> lblAbertura.setText(String.format("%.01f", abertura)));
                    }

                    if (corrente != correnteAtual)
                    {
                        correnteAtual = corrente;
                        if (correnteRaw == 65535)
                            SwingUtilities.invokeLater(() -> lblCorrente.setText("---"));
                        else
                            SwingUtilities.invokeLater(() -> lblCorrente.setText(String.format("%.02f", corrente)));
                    }

                    if (tipoBorboleta != tipoBorboletaAtual)
                    {
                        tipoBorboletaAtual = tipoBorboleta;
                        // Type 0 shows "---". Any other type becomes a letter counted from 'A': 1
                        // gives "Padrão A", 2 gives "Padrão B".
                        if (tipoBorboleta == 0)
                            SwingUtilities.invokeLater(() -> lblTipoBorboleta.setText("---"));
                        else
                            SwingUtilities.invokeLater(() -> lblTipoBorboleta.setText(String.format("Padrão %c", (char) (0x41 + (tipoBorboleta - 1)))));
                    }

                    // When the active track changes, the calibration rows of the track not in use
                    // are cleared to "---" and their caches reset to -1. Example: going from 1 to
                    // 2 blanks track A and resets its caches, so if the track later returns to 1,
                    // the A values differ from -1 and are shown again. Because invokeLater runs
                    // tasks in posting order, each blanking lands before any later redraw.
                    if (pistaUtilizada != pistaUtilizadaAtual)
                    {
                        if (pistaUtilizada != 1)
                        {
                            pistaA_Calibracao100Atual = -1;
                            pistaA_Calibracao0Atual = -1;
                            pistaA_CalibracaoOffsetAtual = -1;
                            SwingUtilities.invokeLater(() -> {
                                lblPistaACalibracao100.setText("---");
                                lblPistaACalibracao0.setText("---");
                                lblPistaACalibracaoOffset.setText("---");
                            });
                        }
                        if (pistaUtilizada != 2)
                        {
                            pistaB_Calibracao100Atual = -1;
                            pistaB_Calibracao0Atual = -1;
                            pistaB_CalibracaoOffsetAtual = -1;
                            SwingUtilities.invokeLater(() -> {
                                lblPistaBCalibracao100.setText("---");
                                lblPistaBCalibracao0.setText("---");
                                lblPistaBCalibracaoOffset.setText("---");
                            });
                        }

                        pistaUtilizadaAtual = pistaUtilizada;
                        String pista;
                        // Only 1 and 2 name a track; any other value, 0 included, shows "---" and
                        // leaves both calibration blocks blank.
                        switch (pistaUtilizada)
                        {
                            case 1: pista = "Pista A"; break;
                            case 2: pista = "Pista B"; break;
                            default: pista = "---"; break;
                        }
                        SwingUtilities.invokeLater(() -> lblPistaUtilizada.setText(pista));
                    }

                    if (motorInvertido != motorInvertidoAtual)
                    {
                        motorInvertidoAtual = motorInvertido;
                        // Zero shows "Não"; any non-zero value shows "Sim".
                        SwingUtilities.invokeLater(() -> lblMotorInvertido.setText((motorInvertido == 0) ? "Não" : "Sim"));
                    }

                    // Track voltages are always shown, whichever track is active; only the
                    // calibration rows depend on pistaUtilizada.
                    if (pistaA != pistaAAtual)
                    {
                        pistaAAtual = pistaA;
                        SwingUtilities.invokeLater(() -> lblPistaA.setText(String.format("%.02f", pistaA)));
                    }

                    // Calibration values of track A are drawn only while track A is the reference.
                    if (pistaUtilizada == 1)
                    {
                        if (pistaA_Calibracao100 != pistaA_Calibracao100Atual)
                        {
                            pistaA_Calibracao100Atual = pistaA_Calibracao100;
                            SwingUtilities.invokeLater(() -> lblPistaACalibracao100.setText(String.format("%.02f", pistaA_Calibracao100)));
                        }

                        if (pistaA_Calibracao0 != pistaA_Calibracao0Atual)
                        {
                            pistaA_Calibracao0Atual = pistaA_Calibracao0;
                            SwingUtilities.invokeLater(() -> lblPistaACalibracao0.setText(String.format("%.02f", pistaA_Calibracao0)));
                        }

                        if (pistaA_CalibracaoOffset != pistaA_CalibracaoOffsetAtual)
                        {
                            pistaA_CalibracaoOffsetAtual = pistaA_CalibracaoOffset;
                            SwingUtilities.invokeLater(() -> lblPistaACalibracaoOffset.setText(String.format("%.02f", pistaA_CalibracaoOffset)));
                        }
                    }

                    if (pistaB != pistaBAtual)
                    {
                        pistaBAtual = pistaB;
                        SwingUtilities.invokeLater(() -> lblPistaB.setText(String.format("%.02f", pistaB)));
                    }

                    // Same rule for track B: its calibration rows update only while pistaUtilizada
                    // is 2.
                    if (pistaUtilizada == 2)
                    {
                        if (pistaB_Calibracao100 != pistaB_Calibracao100Atual)
                        {
                            pistaB_Calibracao100Atual = pistaB_Calibracao100;
                            SwingUtilities.invokeLater(() -> lblPistaBCalibracao100.setText(String.format("%.02f", pistaB_Calibracao100)));
                        }

                        if (pistaB_Calibracao0 != pistaB_Calibracao0Atual)
                        {
                            pistaB_Calibracao0Atual = pistaB_Calibracao0;
                            SwingUtilities.invokeLater(() -> lblPistaBCalibracao0.setText(String.format("%.02f", pistaB_Calibracao0)));
                        }

                        if (pistaB_CalibracaoOffset != pistaB_CalibracaoOffsetAtual)
                        {
                            pistaB_CalibracaoOffsetAtual = pistaB_CalibracaoOffset;
                            SwingUtilities.invokeLater(() -> lblPistaBCalibracaoOffset.setText(String.format("%.02f", pistaB_CalibracaoOffset)));
                        }
                    }
                }
                catch (Exception ex)
                {
                    // A failed pass is logged and followed by a 1000 ms pause on top of the normal
                    // 34 ms, and then polling resumes; the caches keep their old values.
                    ex.printStackTrace();
                    try { Thread.sleep(1000); } catch (InterruptedException e) { e.printStackTrace(); }
                }

                // About 34 ms between passes; an interrupt is only printed, and the loop keeps
                // running while monitorar is true.
                try { Thread.sleep(34); } catch (InterruptedException e) { e.printStackTrace(); }
            }

        }, "TestarBorbMonitoramento");
        procMonitoramento.start();

        // Sender thread: it repeats the current target so the ECU keeps driving the throttle while
        // the test is open.
        Thread procEnvio = new Thread(() -> {

            ComunicadorEcu comunicadorEcu = ComunicadorEcu.getCurrentInstance();
            ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();

            // Module index for the direct ECU path: 0 for biogas, 1 for any other device.
            int modulo = dispositivo == EcoFuelDispositivoEnum.BIOGAS ? 0 : 1;

            while (monitorar)
            {
                // Objetivo enviado em passos de 0,5 %
                int objetivoInt = (int) (objetivo / 0.5);
                // The link is checked on each pass, so a remote connection made or lost mid-test
                // switches the route on the next send. The remote path uses the device's CAN
                // module id, and the direct path uses the module index.
                try
                {
                    if (comunicadorRemoto.isIotConectado())
                        comunicadorRemoto.testarTbi(dispositivo.getModuloCan().getId(), objetivoInt);
                    else
                        comunicadorEcu.testarBorbolela(modulo, objetivoInt);
                }
                catch (EcuOcupadaException e)
                {
                    // Busy ECU: it waits 500 ms and then the normal 150 ms, and retries with
                    // whatever target is current then.
                    System.out.println("TBI #0");
                    try { Thread.sleep(500); } catch (InterruptedException ex) { ex.printStackTrace(); }
                }
                catch (EcuException e)
                {
                    // An ECU error is shown in a dialog and the close hook is run, both on the
                    // event thread; the thread then ends. monitorar is not changed here, so the
                    // polling thread keeps running until finarlizarMonitoramento is called.
                    SwingUtilities.invokeLater(() -> {
                        JOptionPane.showMessageDialog(TelaPrincipal.instance.getTela(), e.getMessage(), "Atenção!", JOptionPane.INFORMATION_MESSAGE);
                        if (callbackFecharTela != null)
                            callbackFecharTela.run();
                    });
                    return;
                }
                catch (Exception e)
                {
                    // Any other failure is logged and the close hook runs directly on this worker
                    // thread, not through invokeLater, before the thread ends.
                    TrataErro.gravarLog(e);
                    if (callbackFecharTela != null)
                        callbackFecharTela.run();
                    return;
                }

                // The target is resent every 150 ms, so a change made in the field reaches the
                // module within about one period.
                try { Thread.sleep(150); } catch (InterruptedException e) { e.printStackTrace(); }
            }

        }, "TestarBorbEnvio");
        procEnvio.start();
    }

    /**
     * Steps the target from outside the field. When the field itself owns focus nothing is done
     * here, so only one step is applied in that case.
     */
    public void incrementarOuDecrementar(boolean incrementar)
    {
        Component donoFoco = FocusManager.getCurrentManager().getFocusOwner();
        if (donoFoco != txtObjetivo)
            txtObjetivo.incrementarOuDecrementar(incrementar);
    }

    /**
     * Only clears the flag; the threads are not joined. The polling loop exits within about 34 ms
     * (or after a pending 1000 ms error pause), and the sender exits after its current sleep.
     */
    public void finarlizarMonitoramento()
    {
        monitorar = false;
    }

    public void setCallbackFecharTela(Runnable callbackFecharTela)
    {
        // Can be set before or after starting; the sender thread reads the field when it fails, so
        // the latest value set is the one used.
        this.callbackFecharTela = callbackFecharTela;
    }
}
