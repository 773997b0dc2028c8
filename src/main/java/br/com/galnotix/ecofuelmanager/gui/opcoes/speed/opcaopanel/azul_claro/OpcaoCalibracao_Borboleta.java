/*
 * Builds an option panel whose button starts the TBI Speed calibration dialog, shown above two
 * notice panels. The button starts disabled. A listener on the ECU communicator toggles it on
 * connect and disconnect events, and eventoCarregar re-evaluates it. A click stops monitoring and
 * reads the SPEED module's map in a background worker, over the remote IoT link when connected and
 * otherwise over the ECU link. The dialog opens only if that map equals the one held by
 * MotorMapaSpeedFactory. After tela.abrir() returns, the map is read again into both the current
 * and the base map objects if a link is still up; otherwise monitoring restarts directly.
 */
package br.com.galnotix.ecofuelmanager.gui.opcoes.speed.opcaopanel.azul_claro;

import br.com.galnotix.ecofuelmanager.data.ModuloCan;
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
import br.com.galnotix.ecofuelmanager.remoto.ComunicadorRemoto;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Insets;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class OpcaoCalibracao_Borboleta extends PanelOpcao {

    private JButton botaoCalibrarBorboleta;
    /**
     * Holds the map bytes from the most recent comparison read in lerMapaExecutarBackup. Each such
     * read overwrites it, and eventoFechar and eventoCarregar reset it to null.
     */
    private byte[] mapaBackup;
    private ComunicadorRemoto comunicadorRemoto;
    private ComunicadorEcu comunicadorEcu;

    public OpcaoCalibracao_Borboleta() {
        super("Calibrações", "TBI Speed (velocidade)", ItemOpcaoCor.AZUL_CLARO);
    }

    @Override
    protected JPanel criarPanelConteudo() {
        // Both communicators are captured once, here, and every later method dereferences these
        // fields. criarPanelConteudo must therefore run before eventoCarregar or any click.
        comunicadorEcu = ComunicadorEcu.getCurrentInstance();
        comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();

        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref"));
        builder.append(criarPanelDados());
        builder.append(criarPanelAvisoInfo());
        builder.append(criarPanelAvisoEmErro());
        builder.border(Borders.DIALOG);

        // This listener reacts to any ECU connection or disconnection regardless of
        // TipoConexaoEcu. The IoT link's state is consulted only in eventoCarregar and when the
        // workers finish.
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

    private JPanel criarPanelDados() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("200dlu"));
        builder.appendSeparator();
        builder.append(criarBotaoCalibrarBorboleta());
        return builder.getPanel();
    }

    private JPanel criarPanelAvisoInfo() {
        ImageIcon img = new ImageIcon(getClass().getResource("/images/info.png"));
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("10dlu, pref, 4dlu, pref"));
        builder.nextColumn();
        builder.append(new JLabel(img));
        builder.appendTitle(
                "<html>" +
                        "A calibração da TBI Speed é necessária para que o módulo<br/>" +
                        "identifique e teste o TBI instalado.<br/>" +
                        "<br/>" +
                        "É possível executar a calibração por duas maneiras:<br/>" +
                        " - MANUAL POR DESCONEXÃO: como o módulo ligado, desconecte a<br/>" +
                        "o TBI Speed, aguarde 5 segundos e volte a conectar.<br/>" +
                        " - MANUAL POR ORDEM: com o módulo ligado e a TBI Speed<br/>" +
                        "conectada, clique no botão acima (CALIBRAR TBI Speed).<br/>" +
                        "<br/>" +
                        "Em ambas as possibilidades o módulo executa todo o processo de calibração<br/>" +
                        "e indica pelo monitoramento se houve erro ou sucesso na calibração." +
                        "</html>"
        );
        return builder.getPanel();
    }

    private JPanel criarPanelAvisoEmErro() {
        ImageIcon img = new ImageIcon(getClass().getResource("/images/info.png"));
        DefaultFormBuilder builder = new DefaultFormBuilder(
                new FormLayout("10dlu, pref, 4dlu, pref", "20dlu, pref"));
        builder.nextLine();
        builder.nextColumn();
        builder.append(new JLabel(img));
        builder.appendTitle(
                "<html>" +
                        "Caso ocorram erros no funcionamento ou calibração do TBI Speed,<br/>" +
                        "serão contabilizados:<br/>" +
                        " - Erro de corrente: quando a corrente elétrica do motor do TBI Speed<br/>" +
                        "permanece acima de 3,5A por mais que 2 segundos.<br/>" +
                        " - Erro de objetivo: quanto o TBI Speed não consegue atingir a<br/>" +
                        "posição objetivo, indicando dano mecânico." +
                        "</html>"
        );
        return builder.getPanel();
    }

    private JButton criarBotaoCalibrarBorboleta() {
        final JButton botao = new JButton(
                "<html>" +
                        "<big>Calibrar <u>T</u>BI Speed</big><br/>" +
                        "Calibra o TBI Speed (velocidade)" +
                        "</html>");
        botao.setMnemonic('B');
        botao.setIcon(new ImageIcon(getClass().getResource("/images/calibrar_borboleta.png")));
        botao.setIconTextGap(10);
        botao.setHorizontalAlignment(JButton.LEFT);
        botao.setMargin(new Insets(10, 10, 10, 30));
        // Disabled until the connection listener or eventoCarregar sees a live link.
        botao.setEnabled(false);

        // invokeLater defers the calibration to a later event-dispatch turn, so the click's action
        // event completes before the loading dialog and worker start.
        botao.addActionListener(e -> SwingUtilities.invokeLater(this::calibrarBorboleta));

        // Kept in a field so habilitarBotoes can reach it; habilitarBotoes therefore needs this
        // method to have run first.
        botaoCalibrarBorboleta = botao;
        return botao;
    }

    private void habilitarBotoes(boolean enable) {
        botaoCalibrarBorboleta.setEnabled(enable);
    }

    private void calibrarBorboleta() {
        // This runnable is invoked only from the worker's done() when the maps match. The extra
        // invokeLater opens the dialog after done() has returned rather than inside it.
        Runnable atividade = () -> SwingUtilities.invokeLater(() -> {
            TelaCalibrarBorboleta tela = new TelaCalibrarBorboleta(
                    TelaPrincipal.instance.getTela(),
                    EcoFuelDispositivoEnum.SPEED);
            tela.abrir();
            // With neither link up there is nothing to read back, so only monitoring is restarted.
            // Otherwise lerMapa reloads the map and restarts monitoring itself in its finally
            // block.
            if (!comunicadorEcu.isEcuConectada() && !comunicadorRemoto.isIotConectado()) {
                TelaPrincipal.instance.iniciarMonitoramento();
            } else {
                lerMapa();
            }
        });
        lerMapaExecutarBackup(atividade);
    }

    /**
     * Monitoring is stopped before the read and stays stopped until the activity path, a map
     * mismatch or a failed read restarts it.
     */
    private void lerMapaExecutarBackup(final Runnable atividade) {
        // Disabling the button first prevents a second click from starting another read while this
        // one is in flight.
        this.habilitarBotoes(false);
        TelaPrincipal.instance.finalizarrMonitoramento();

        final TelaCarregandoEcu telaCarregandoEcu = new TelaCarregandoEcu(TelaPrincipal.instance.getTela(), true);
        telaCarregandoEcu.abrir();

        SwingWorker<Boolean, Void> worker = new SwingWorker<Boolean, Void>() {
            protected Boolean doInBackground() throws Exception {
                MotorMapa motorMapa = MotorMapaSpeedFactory.getInstance();
                // The IoT link takes priority when both links are up. The remote read is keyed by
                // the ModuloCan id, while the ECU read uses the device enum's code.
                if (comunicadorRemoto.isIotConectado()) {
                    mapaBackup = comunicadorRemoto.lerMapaEcoFuel(ModuloCan.SPEED.getId());
                } else {
                    mapaBackup = comunicadorEcu.lerMapaEcoFuel(EcoFuelDispositivoEnum.SPEED.getCodigo());
                }
                byte[] mapaAtual = motorMapa.getMapa();
                // Arrays.equals is true only for equal lengths and equal bytes, or when both are
                // null. For example, two 256-byte maps differing in one byte give false, which
                // blocks the calibration.
                return Arrays.equals(mapaBackup, mapaAtual);
            }

            @Override
            protected void done() {
                telaCarregandoEcu.fechar();
                try {
                    // get() rethrows any exception from doInBackground wrapped in an
                    // ExecutionException, so read failures land in the catch below.
                    boolean iguais = get();
                    if (!iguais) {
                        String msg = "Mapa aberto PC é DIFERENTE do mapa do módulo!\n" +
                                "Leia ou Envie o mapa para liberar a calibração!";
                        JOptionPane.showMessageDialog(TelaPrincipal.instance.getTela(), msg, "Atenção!",
                                JOptionPane.INFORMATION_MESSAGE);
                        // After a mismatch the button comes back only if one of the links is still
                        // connected, and monitoring is resumed because the activity will not run.
                        habilitarBotoes(comunicadorEcu.isEcuConectada() || comunicadorRemoto.isIotConectado());
                        TelaPrincipal.instance.iniciarMonitoramento();
                    } else if (atividade != null) {
                        atividade.run();
                    }
                } catch (Exception erroExecucao) {
                    habilitarBotoes(comunicadorEcu.isEcuConectada() || comunicadorRemoto.isIotConectado());
                    TelaPrincipal.instance.iniciarMonitoramento();
                    // The cause is the exception thrown by the read. An EcuException is passed to
                    // TrataErro.tratar; anything else is logged together with its wrapper.
                    Exception ex = (Exception) erroExecucao.getCause();
                    if (ex instanceof EcuException) {
                        TrataErro.tratar(ex);
                        ex.printStackTrace();
                    } else {
                        erroExecucao.printStackTrace();
                        TrataErro.gravarLog(erroExecucao);
                    }
                }
            }
        };
        worker.execute();
    }

    private void lerMapa() {
        this.habilitarBotoes(false);

        final TelaCarregandoEcu telaCarregandoEcu = new TelaCarregandoEcu(TelaPrincipal.instance.getTela(), true);
        telaCarregandoEcu.abrir();
        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
            protected Void doInBackground() throws Exception {
                byte[] mapa;

                if (comunicadorRemoto.isIotConectado()) {
                    // Here the remote id is reached through
                    // EcoFuelDispositivoEnum.SPEED.getModuloCan() instead of ModuloCan.SPEED
                    // directly.
                    mapa = comunicadorRemoto.lerMapaEcoFuel(EcoFuelDispositivoEnum.SPEED.getModuloCan().getId());
                } else {
                    mapa = comunicadorEcu.lerMapaEcoFuel(EcoFuelDispositivoEnum.SPEED.getCodigo());
                }

                MotorMapa motorMapa = MotorMapaSpeedFactory.getInstance();
                MotorMapa motorBasedMapa = MotorMapaSpeedFactory.getBasedMapa();
                // The same freshly read array goes into both the base and the current map, so both
                // reflect what the module reported after calibration.
                motorBasedMapa.setMapa(mapa);
                motorMapa.setMapa(mapa);
                return null;
            }

            @Override
            protected void done() {
                telaCarregandoEcu.fechar();
                // The button state is recomputed before the result is inspected, so it is restored
                // whether the read succeeded or failed.
                habilitarBotoes(comunicadorEcu.isEcuConectada() || comunicadorRemoto.isIotConectado());
                try {
                    get();
                } catch (Exception erroExecucao) {
                    Exception ex = (Exception) erroExecucao.getCause();
                    if (ex instanceof EcuException) {
                        TrataErro.tratar(ex);
                        ex.printStackTrace();
                    } else {
                        erroExecucao.printStackTrace();
                        TrataErro.gravarLog(erroExecucao);
                        // Even with this return, the finally block still runs, so monitoring
                        // restarts on success, on an EcuException and on any other failure.
                        return;
                    }
                } finally {
                    TelaPrincipal.instance.iniciarMonitoramento();
                }
            }
        };
        worker.execute();
    }

    @Override
    public void eventoFechar() {
        // Dropping the backup on close means a reopened panel never compares against a stale read.
        mapaBackup = null;
    }

    @Override
    public void eventoCarregar() {
        // Re-evaluates the button on load because connection events may have arrived while the
        // panel was not shown.
        this.habilitarBotoes(comunicadorEcu.isEcuConectada() || comunicadorRemoto.isIotConectado());
        mapaBackup = null;
    }
}
