/*
 * Calibration option panel for the speed device, with a single button that opens the throttle body
 * calibration dialog. A ComunicadorEcu listener enables the button on connect and disables it on
 * disconnect. A click stops monitoring and reads the module's map in a SwingWorker, then compares
 * it with the map open on the PC. Only if they match does the calibration dialog open, after which
 * the map is read again into both map models. Every path, whether match, mismatch or error, ends
 * by restarting monitoring on TelaPrincipal.
 */
package br.com.galnotix.ecofuelmanager.gui.opcoes.speed.opcaopanel.azul_claro;

import br.com.galnotix.ecofuelmanager.data.MotorMapa;
import br.com.galnotix.ecofuelmanager.data.MotorMapaSpeedFactory;
import br.com.galnotix.ecofuelmanager.data.enuns.EcoFuelDispositivoEnum;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcu;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcuListener;
import br.com.galnotix.ecofuelmanager.ecu.TipoConexaoEcu;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuException;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.gui.calibracao.TelaCalibrarBorboleta;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.gui.principal.TelaCarregandoEcu;
import br.com.galnotix.ecofuelmanager.gui.principal.TelaPrincipal;
import br.com.galnotix.ecofuelmanager.gui.principal.opcaopanel.PanelOpcao;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Insets;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class OpcaoCalibracao extends PanelOpcao {

    private JButton botaoCalibrarBorboleta;

    /**
     * Last map read from the module for the comparison, cleared when the panel loads or closes.
     */
    private byte[] mapaBackup;


    private ComunicadorEcu comunicadorEcu;

    public OpcaoCalibracao() {
        super("Calibrações", "Calibrações", ItemOpcaoCor.AZUL_CLARO);
    }

    @Override
    protected JPanel criarPanelConteudo() {
        // Fetched here, so the listener below and both workers use the instance that is current
        // when the content is built.
        comunicadorEcu = ComunicadorEcu.getCurrentInstance();

        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref"));

        builder.appendSeparator("TBI Speed");
        builder.append(criarBotaoCalibrarBorboleta());

        builder.border(Borders.DIALOG);

        // Each call registers a new listener with the communicator. The button, created disabled,
        // stays disabled until a connect event arrives.
        comunicadorEcu.getListeners().add(new ComunicadorEcuListener() {
            @Override
            public void dispositivoConectado(TipoConexaoEcu tipoConexaoEcu) {
                habilitarBotoes(true);
            }

            @Override
            public void dispositivoDesconectado(TipoConexaoEcu tipoConexaoEcu) {
                habilitarBotoes(false);
            }
        });

        return builder.getPanel();
    }

    private JButton criarBotaoCalibrarBorboleta() {
        JButton botao = new JButton("<html><big>Calibrar <u>T</u>BI Speed</big><br/>Calibra o TBI Speed (velocidade)</html>");
        botao.setMnemonic('B');
        botao.setIcon(new ImageIcon(getClass().getResource("/images/calibrar_borboleta.png")));
        botao.setIconTextGap(10);
        botao.setHorizontalAlignment(SwingConstants.LEFT);
        botao.setMargin(new Insets(10, 10, 10, 30));
        botao.setEnabled(false);
        // Deferred so that the click's event handling finishes before the monitoring stop and the
        // loading dialog begin.
        botao.addActionListener(e -> SwingUtilities.invokeLater(this::calibrarBorboleta));

        botaoCalibrarBorboleta = botao;
        return botao;
    }

    private void habilitarBotoes(boolean enable) {
        botaoCalibrarBorboleta.setEnabled(enable);
    }

    private void calibrarBorboleta() {
        // Runs only when the maps match. It queues itself again on the event thread, so the dialog
        // opens after done() returns. If the module is still connected, lerMapa reloads the map
        // and its finally restarts monitoring; otherwise monitoring is restarted here.
        Runnable atividade = () -> SwingUtilities.invokeLater(() -> {
            TelaCalibrarBorboleta tela = new TelaCalibrarBorboleta(TelaPrincipal.instance.getTela(), EcoFuelDispositivoEnum.SPEED);
            tela.abrir();

            if (comunicadorEcu.isEcuConectada())
                lerMapa();
            else
                TelaPrincipal.instance.iniciarMonitoramento();
        });

        lerMapaExecutarBackup(atividade);
    }

    private void lerMapaExecutarBackup(Runnable atividade) {
        // The button is disabled and monitoring stopped before the read starts, and each later
        // branch restarts monitoring.
        habilitarBotoes(false);
        TelaPrincipal.instance.finalizarrMonitoramento();

        TelaCarregandoEcu telaCarregandoEcu = new TelaCarregandoEcu(TelaPrincipal.instance.getTela(), true);
        telaCarregandoEcu.abrir();

        SwingWorker<Boolean, Void> worker = new SwingWorker<Boolean, Void>() {
            @Override
            protected Boolean doInBackground() throws Exception {
                MotorMapa motorMapa = MotorMapaSpeedFactory.getInstance();
                mapaBackup = comunicadorEcu.lerMapaEcoFuel(EcoFuelDispositivoEnum.SPEED.getCodigo());
                byte[] mapaAtual = motorMapa.getMapa();

                // Arrays.equals compares the length and every byte, and a null on either side
                // matches only another null.
                return Arrays.equals(mapaBackup, mapaAtual);
            }

            @Override
            protected void done() {
                telaCarregandoEcu.fechar();

                try {
                    boolean iguais = get();
                    // On a mismatch the user must read or send the map first. The button is
                    // re-enabled only if the module is connected.
                    if (!iguais) {
                        String msg = "Mapa aberto PC é DIFERENTE do mapa do módulo!\nLeia ou Envie o mapa para liberar a calibração!";
                        JOptionPane.showMessageDialog(TelaPrincipal.instance.getTela(), msg, "Atenção!", JOptionPane.INFORMATION_MESSAGE);

                        habilitarBotoes(comunicadorEcu.isEcuConectada());
                        TelaPrincipal.instance.iniciarMonitoramento();
                    } else {
                        if (atividade != null)
                            atividade.run();
                    }
                } catch (Exception execution) {
                    habilitarBotoes(comunicadorEcu.isEcuConectada());
                    TelaPrincipal.instance.iniciarMonitoramento();
                    // get() wraps background failures in an ExecutionException, so the cause
                    // decides the handling: an EcuException goes to TrataErro.tratar, and anything
                    // else is logged.
                    Exception ex = (Exception) execution.getCause();

                    if(ex instanceof EcuException){
                        TrataErro.tratar(ex);
                        ex.printStackTrace();

                    }else {
                        execution.printStackTrace();
                        TrataErro.gravarLog(execution);
                    }
                }
            }
        };
        worker.execute();
    }

    /**
     * Reads the module's map and stores the same bytes in both the current and the based speed map
     * models.
     */
    private void lerMapa() {
        habilitarBotoes(false);
        TelaCarregandoEcu telaCarregandoEcu = new TelaCarregandoEcu(TelaPrincipal.instance.getTela(), true);
        telaCarregandoEcu.abrir();

        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                byte[] mapa = comunicadorEcu.lerMapaEcoFuel(EcoFuelDispositivoEnum.SPEED.getCodigo());
                MotorMapa motorMapa = MotorMapaSpeedFactory.getInstance();
                MotorMapa motorBasedMapa = MotorMapaSpeedFactory.getBasedMapa();

                motorBasedMapa.setMapa(mapa);
                motorMapa.setMapa(mapa);
                return null;
            }

            @Override
            protected void done() {
                telaCarregandoEcu.fechar();

                // Re-enabled before the result is checked, so the button state follows the
                // connection even when the read failed.
                habilitarBotoes(comunicadorEcu.isEcuConectada());

                try {
                    get();
                } catch (Exception execution) {
                    Exception ex = (Exception) execution.getCause();

                    if (ex instanceof EcuException) {
                        TrataErro.tratar(ex);
                        ex.printStackTrace();

                    } else {
                        execution.printStackTrace();
                        TrataErro.gravarLog(execution);
                    }
                } finally {
                    // Placed in finally so that monitoring restarts whether the read succeeded or
                    // failed.
                    TelaPrincipal.instance.iniciarMonitoramento();
                }
            }
        };
        worker.execute();
    }

    @Override
    public void eventoFechar() {
        // Dropping the backup makes each visit start without a stale read.
        mapaBackup = null;
    }

    @Override
    public void eventoCarregar() {
        mapaBackup = null;
    }

}
