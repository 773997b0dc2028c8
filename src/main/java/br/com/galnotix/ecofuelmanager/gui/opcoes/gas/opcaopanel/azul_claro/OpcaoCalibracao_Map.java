/*
 * Shows a Swing option panel with one button that calibrates the internal MAP sensor of the gas
 * module. Clicking the button disables it and opens a loading dialog. A background SwingWorker
 * then reads the module's map, keeps it in mapaBackup and compares it with the map held by
 * MotorMapaGasFactory. The calibration dialog opens only when the two match; afterwards the map is
 * read again into the in-memory map objects. A listener on the ECU communicator enables or
 * disables the button as the device connects or disconnects. The communicator fields are set in
 * criarPanelConteudo, and every later method relies on that having run first.
 */
package br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.azul_claro;

import br.com.galnotix.ecofuelmanager.data.ModuloCan;
import br.com.galnotix.ecofuelmanager.data.MotorMapa;
import br.com.galnotix.ecofuelmanager.data.MotorMapaGasFactory;
import br.com.galnotix.ecofuelmanager.data.enuns.EcoFuelDispositivoEnum;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcu;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcuListener;
import br.com.galnotix.ecofuelmanager.ecu.TipoConexaoEcu;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuException;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.gui.calibracao.TelaCalibrarIgnicao;
import br.com.galnotix.ecofuelmanager.gui.calibracao.TelaCalibrarMap;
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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class OpcaoCalibracao_Map extends PanelOpcao {

    private JButton botaoCalibrarMap;
    /**
     * Raw bytes of the module's map as last read by lerMapaExecutarBackup. enviarBackup writes
     * them back to the module. eventoFechar and eventoCarregar reset this to null.
     */
    private byte[] mapaBackup;
    private ComunicadorEcu comunicadorEcu;
    private ComunicadorRemoto comunicadorRemoto;

    public OpcaoCalibracao_Map() {
        super("Calibrações", "Sensor MAP interno", ItemOpcaoCor.AZUL_CLARO);
    }

    @Override
    protected JPanel criarPanelConteudo() {
        // The communicators are fetched when the content is built rather than in the constructor,
        // so the listener below and all the workers use whatever instances are current at that
        // moment.
        comunicadorEcu = ComunicadorEcu.getCurrentInstance();
        comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();

        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref"));
        builder.append(criarPanelDados());
        builder.append(criarPanelAvisoInfo());
        builder.border(Borders.DIALOG);

        // Keeps the button in step with the direct ECU link. Changes in the IoT connection are not
        // seen here; they are only picked up by eventoCarregar and by the done() handlers.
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
        builder.append(criarBotaoCalibrarMap());
        return builder.getPanel();
    }

    private JPanel criarPanelAvisoInfo() {
        ImageIcon img = new ImageIcon(getClass().getResource("/images/info.png"));
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("10dlu, pref, 4dlu, pref"));
        builder.nextColumn();
        builder.append(new JLabel(img));
        builder.appendTitle(
                "<html>A calibração do sensor MAP interno é necessária para corrigir<br/>" +
                        "diferenças de altitude entre o local de fabricação do sensor e<br/>" +
                        "o local de instalação do grupo gerador.</html>"
        );
        return builder.getPanel();
    }

    private JButton criarBotaoCalibrarMap() {
        JButton botao = new JButton(
                "<html><big>Calibrar <u>M</u>AP Interno</big><br/>Define pressão atmosférica atual como 0 bar</html>"
        );
        // The button starts disabled and becomes usable only through the listener, eventoCarregar
        // or the end of a worker. The click is re-posted with invokeLater, so calibrarMap runs
        // after the current event has finished.
        botao.setMnemonic('M');
        botao.setIcon(new ImageIcon(getClass().getResource("/images/calibrar_map.png")));
        botao.setIconTextGap(10);
        botao.setHorizontalAlignment(SwingConstants.LEFT);
        botao.setMargin(new Insets(10, 10, 10, 30));
        botao.setEnabled(false);
        botao.addActionListener(e -> SwingUtilities.invokeLater(this::calibrarMap));
        botaoCalibrarMap = botao;
        return botao;
    }

    private void habilitarBotoes(boolean enable) {
        botaoCalibrarMap.setEnabled(enable);
    }

    /**
     * Passes lerMapaExecutarBackup a task that it runs only if the module map equals the map open
     * on the PC. The task opens TelaCalibrarMap. If a link is still up, it then re-reads the map
     * so the in-memory copies reflect the calibrated module. Otherwise it only restarts
     * monitoring, because lerMapa's own done() would have done that.
     */
    private void calibrarMap() {
        Runnable atividade = () -> SwingUtilities.invokeLater(() -> {
            TelaCalibrarMap tela = new TelaCalibrarMap(TelaPrincipal.instance.getTela());
            tela.abrir();

            if (comunicadorEcu.isEcuConectada() || comunicadorRemoto.isIotConectado()) {
                lerMapa();
            } else {
                TelaPrincipal.instance.iniciarMonitoramento();
            }
        });
        lerMapaExecutarBackup(atividade);
    }

    /**
     * Uses the same backup check as calibrarMap. TelaCalibrarIgnicao.abrir returns a success flag.
     * On success the map is re-read; on failure the saved mapaBackup is sent back to the module.
     * With no link up, neither happens and monitoring is not restarted here.
     */
    private void calibrarIgnicao() {
        Runnable atividade = () -> SwingUtilities.invokeLater(() -> {
            TelaCalibrarIgnicao tela = new TelaCalibrarIgnicao(TelaPrincipal.instance.getTela());
            boolean sucesso = tela.abrir();

            if (comunicadorEcu.isEcuConectada() || comunicadorRemoto.isIotConectado()) {
                if (sucesso) lerMapa();
                else enviarBackup();
            }
        });
        lerMapaExecutarBackup(atividade);
    }

    /**
     * Must be called on the event thread, since it opens a dialog before starting the worker.
     * Monitoring is stopped only for a direct ECU connection; the IoT path leaves it running.
     */
    private void lerMapaExecutarBackup(Runnable atividade) {
        habilitarBotoes(false);

        if (comunicadorEcu.isEcuConectada())
            TelaPrincipal.instance.finalizarrMonitoramento();

        TelaCarregandoEcu telaCarregandoEcu = new TelaCarregandoEcu(TelaPrincipal.instance.getTela(), true);
        telaCarregandoEcu.abrir();

        SwingWorker<Boolean, Void> worker = new SwingWorker<Boolean, Void>() {
            @Override
            protected Boolean doInBackground() throws Exception {
                MotorMapa motorMapa = MotorMapaGasFactory.getInstance();

                // The IoT link takes priority. The remote read is addressed by the ModuloCan.GAS
                // id, while the ECU read uses the BIOGAS device code.
                if (comunicadorRemoto.isIotConectado())
                    mapaBackup = comunicadorRemoto.lerMapaEcoFuel(ModuloCan.GAS.getId());
                else
                    mapaBackup = comunicadorEcu.lerMapaEcoFuel(EcoFuelDispositivoEnum.BIOGAS.getCodigo());

                byte[] mapaAtual = motorMapa.getMapa();
                // Arrays.equals is true only for the same length and identical bytes, or when both
                // are null. Any single differing byte therefore blocks the calibration.
                return Arrays.equals(mapaBackup, mapaAtual);
            }

            @Override
            protected void done() {
                telaCarregandoEcu.fechar();

                // get() rethrows a failure from doInBackground wrapped in an ExecutionException.
                // The cause is unwrapped so that an EcuException goes to TrataErro.tratar and
                // anything else is logged whole.
                try {
                    boolean iguais = get();
                    // On a mismatch the task is dropped. The user is told to read or send the map
                    // first, the button is re-enabled from the current link state and monitoring
                    // resumes.
                    if (!iguais) {
                        String msg = "Mapa aberto PC é DIFERENTE do mapa do módulo!\nLeia ou Envie o mapa para liberar a calibração!";
                        JOptionPane.showMessageDialog(TelaPrincipal.instance.getTela(), msg, "Atenção!", JOptionPane.INFORMATION_MESSAGE);
                        habilitarBotoes(comunicadorEcu.isEcuConectada() || comunicadorRemoto.isIotConectado());
                        TelaPrincipal.instance.iniciarMonitoramento();
                    } else if (atividade != null) {
                        atividade.run();
                    }
                } catch (Exception execution) {
                    // A failed read also drops the task. It restores the button and monitoring the
                    // same way as a mismatch.
                    habilitarBotoes(comunicadorEcu.isEcuConectada() || comunicadorRemoto.isIotConectado());
                    TelaPrincipal.instance.iniciarMonitoramento();
                    Exception ex = (Exception) execution.getCause();
                    if (ex instanceof EcuException) {
                        TrataErro.tratar(ex);
                        ex.printStackTrace();
                    } else {
                        execution.printStackTrace();
                        TrataErro.gravarLog(execution);
                    }
                }
            }
        };

        worker.execute();
    }

    /**
     * Restores the module from mapaBackup. The same array is set into both the base map and the
     * working map, and is then sent through the ECU communicator only, even when the backup was
     * read over IoT.
     */
    private void enviarBackup() {
        habilitarBotoes(false);

        TelaCarregandoEcu telaCarregandoEcu = new TelaCarregandoEcu(TelaPrincipal.instance.getTela(), false);
        telaCarregandoEcu.abrir();

        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                MotorMapa motorMapa = MotorMapaGasFactory.getInstance();
                MotorMapa motorBasedMapa = MotorMapaGasFactory.getBasedMapa();

                motorBasedMapa.setMapa(mapaBackup);
                motorMapa.setMapa(mapaBackup);
                comunicadorEcu.enviarMapaEcoFuel(mapaBackup, EcoFuelDispositivoEnum.BIOGAS.getCodigo());
                return null;
            }

            @Override
            protected void done() {
                // The screen data is reloaded from the map objects before get() is checked, so
                // this happens even when sending failed.
                carregarDadosDoMapa();
                telaCarregandoEcu.fechar();
                habilitarBotoes(comunicadorEcu.isEcuConectada() || comunicadorRemoto.isIotConectado());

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
                    // In the finally block, monitoring restarts whether the send succeeded or
                    // failed.
                    TelaPrincipal.instance.iniciarMonitoramento();
                }
            }
        };

        worker.execute();
    }

    /**
     * Reads the module map into both the base map and the working map. Afterwards they equal what
     * the module holds, which is exactly what the next comparison in lerMapaExecutarBackup tests.
     */
    private void lerMapa() {
        habilitarBotoes(false);

        TelaCarregandoEcu telaCarregandoEcu = new TelaCarregandoEcu(TelaPrincipal.instance.getTela(), true);
        telaCarregandoEcu.abrir();

        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                byte[] mapa;
                // The remote id comes from the BIOGAS device's ModuloCan here, while
                // lerMapaExecutarBackup uses ModuloCan.GAS directly.
                if (comunicadorRemoto.isIotConectado())
                    mapa = comunicadorRemoto.lerMapaEcoFuel(EcoFuelDispositivoEnum.BIOGAS.getModuloCan().getId());
                else
                    mapa = comunicadorEcu.lerMapaEcoFuel(EcoFuelDispositivoEnum.BIOGAS.getCodigo());

                MotorMapa motorMapa = MotorMapaGasFactory.getInstance();
                MotorMapa motorBasedMapa = MotorMapaGasFactory.getBasedMapa();

                motorBasedMapa.setMapa(mapa);
                motorMapa.setMapa(mapa);
                return null;
            }

            @Override
            protected void done() {
                // As in enviarBackup, the panel data is refreshed and the button re-enabled before
                // any error from the read is reported. Monitoring resumes in finally.
                carregarDadosDoMapa();
                telaCarregandoEcu.fechar();
                habilitarBotoes(comunicadorEcu.isEcuConectada() || comunicadorRemoto.isIotConectado());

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
                    TelaPrincipal.instance.iniciarMonitoramento();
                }
            }
        };
        worker.execute();
    }

    @Override
    public void eventoFechar() {
        // Discards the saved map when the panel closes, so enviarBackup cannot later send a map
        // read during an earlier visit.
        mapaBackup = null;
    }

    @Override
    public void eventoCarregar() {
        // Sets the button from both links, because the listener only tracks the ECU. It also drops
        // any backup left from before.
        habilitarBotoes(comunicadorEcu.isEcuConectada() || comunicadorRemoto.isIotConectado());
        mapaBackup = null;
    }
}
