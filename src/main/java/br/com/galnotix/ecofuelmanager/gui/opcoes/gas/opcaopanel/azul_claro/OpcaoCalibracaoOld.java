/*
 * Offers three calibration actions for the BIOGAS device (TBI trim valve, internal MAP sensor and
 * ignition), each started from a button that is enabled or disabled by an ECU connection listener.
 * A click stops monitoring and, in a background worker, reads the map from the module into
 * mapaBackup. That map is compared byte for byte with the map open on the PC, and the calibration
 * screen opens only if they match. After the screen closes, the module map is read back, or the
 * backup is resent after a failed ignition calibration. Every path ends by restarting monitoring.
 */
package br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.azul_claro;

import br.com.galnotix.ecofuelmanager.data.MapaEnum;
import br.com.galnotix.ecofuelmanager.data.MotorMapa;
import br.com.galnotix.ecofuelmanager.data.MotorMapaGasFactory;
import br.com.galnotix.ecofuelmanager.data.enuns.EcoFuelDispositivoEnum;
import br.com.galnotix.ecofuelmanager.data.enuns.LeituraRotacaoEnum;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcu;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcuListener;
import br.com.galnotix.ecofuelmanager.ecu.TipoConexaoEcu;
import br.com.galnotix.ecofuelmanager.ecu.exception.EcuException;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.gui.calibracao.TelaCalibrarBorboleta;
import br.com.galnotix.ecofuelmanager.gui.calibracao.TelaCalibrarIgnicao;
import br.com.galnotix.ecofuelmanager.gui.calibracao.TelaCalibrarMap;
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

public class OpcaoCalibracaoOld extends PanelOpcao {

    private JButton botaoCalibrarBorboleta;
    private JButton botaoCalibrarMap;
    private JButton botaoCalibrarIgnicao;

    /**
     * Map bytes read from the module just before a calibration starts; enviarBackup writes this
     * same array back to the PC maps and the module. It is cleared whenever the panel is loaded or
     * closed.
     */
    private byte[] mapaBackup;
    private ComunicadorEcu comunicadorEcu;

    public OpcaoCalibracaoOld() {
        super("Calibrações", "Calibrações", ItemOpcaoCor.AZUL_CLARO);
    }

    @Override
    protected JPanel criarPanelConteudo() {

        // The communicator is only assigned here, so eventoCarregar and the listener below depend
        // on this method having run first.
        this.comunicadorEcu = ComunicadorEcu.getCurrentInstance();

        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref"));

        builder.appendSeparator("TBI Trim Valve");
        builder.append(criarBotaoCalibrarBorboleta());

        builder.appendSeparator("Sensor MAP Interno");
        builder.append(criarBotaoCalibrarMap());

        builder.appendSeparator("Ignição");
        builder.append(criarBotaoCalibrarIgnicao());


        builder.border(Borders.DIALOG);

        // Each call to this method adds a new listener to the communicator's list. Connecting
        // enables the buttons and disconnecting disables them, which keeps them in step with the
        // link, since they start disabled.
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
        final JButton botao = new JButton("<html><big>Calibrar <u>T</u>BI Trim Valve</big><br/>Calibra o TBI Trim Valve</html>");
        botao.setMnemonic('B');
        botao.setIcon(new ImageIcon(getClass().getResource("/images/calibrar_borboleta.png")));
        botao.setIconTextGap(10);
        botao.setHorizontalAlignment(SwingConstants.LEFT);
        botao.setMargin(new Insets(10, 10, 10, 30));
        botao.setEnabled(false);
        // The click is posted back to the event queue, so the calibration begins only after the
        // current action event finishes dispatching.
        botao.addActionListener(e -> SwingUtilities.invokeLater(this::calibrarBorboleta));
        this.botaoCalibrarBorboleta = botao;
        return botao;
    }

    private JButton criarBotaoCalibrarMap() {
        final JButton botao = new JButton("<html><big>Calibrar <u>M</u>AP Interno</big><br/>Define pressão atmosférica atual como 0 bar</html>");
        botao.setMnemonic('M');
        botao.setIcon(new ImageIcon(getClass().getResource("/images/calibrar_map.png")));
        botao.setIconTextGap(10);
        botao.setHorizontalAlignment(SwingConstants.LEFT);
        botao.setMargin(new Insets(10, 10, 10, 30));
        botao.setEnabled(false);
        botao.addActionListener(e -> SwingUtilities.invokeLater(this::calibrarMap));
        this.botaoCalibrarMap = botao;
        return botao;
    }

    private JButton criarBotaoCalibrarIgnicao() {
        final JButton botao = new JButton("<html><big>Calibrar <u>I</u>gnição</big><br/>Sincronismo com a posição angular do motor</html>");
        botao.setMnemonic('I');
        botao.setIcon(new ImageIcon(getClass().getResource("/images/calibrar_ignicao.png")));
        botao.setIconTextGap(10);
        botao.setHorizontalAlignment(SwingConstants.LEFT);
        botao.setMargin(new Insets(10, 10, 10, 30));
        botao.setEnabled(false);
        botao.addActionListener(e -> SwingUtilities.invokeLater(this::calibrarIgnicao));
        this.botaoCalibrarIgnicao = botao;
        return botao;
    }

    private void habilitarBotoes(boolean enable) {
        // The rotation-reading setting is stored in the gas map as an Integer and used as an
        // ordinal into LeituraRotacaoEnum.values(). For example, with enable true and that setting
        // at LEITURA_CREMALHEIRA, the throttle and MAP buttons are enabled but ignition stays
        // disabled. A stored index outside the enum's range throws ArrayIndexOutOfBoundsException.
        final LeituraRotacaoEnum leituraRotacao = LeituraRotacaoEnum.values()[(Integer) MotorMapaGasFactory.getInstance().get(MapaEnum.GAS_CONFIG_LEITURA_ROTACAO)];
        this.botaoCalibrarBorboleta.setEnabled(enable);
        this.botaoCalibrarMap.setEnabled(enable);
        this.botaoCalibrarIgnicao.setEnabled(enable && leituraRotacao != LeituraRotacaoEnum.LEITURA_CREMALHEIRA);
    }

    private void calibrarBorboleta() {
        // The activity is run from the worker's done(), which is already on the event thread, so
        // this posts the screen to open after done() returns. If the ECU is still connected
        // afterwards, lerMapa pulls the module map back into the PC copies and restarts monitoring
        // itself. Otherwise monitoring is restarted directly.
        Runnable atividade = () -> SwingUtilities.invokeLater(() -> {
            final TelaCalibrarBorboleta tela = new TelaCalibrarBorboleta(TelaPrincipal.instance.getTela(), EcoFuelDispositivoEnum.BIOGAS);
            tela.abrir();
            if (comunicadorEcu.isEcuConectada()) {
                lerMapa();
            } else {
                TelaPrincipal.instance.iniciarMonitoramento();
            }

        });
        lerMapaExecutarBackup(atividade);
    }

    private void calibrarMap() {
        Runnable atividade = () -> SwingUtilities.invokeLater(() -> {
            final TelaCalibrarMap tela = new TelaCalibrarMap(TelaPrincipal.instance.getTela());
            tela.abrir();
            if (comunicadorEcu.isEcuConectada()) {
                lerMapa();
            } else {
                TelaPrincipal.instance.iniciarMonitoramento();
            }
        });
        lerMapaExecutarBackup(atividade);
    }

    private void calibrarIgnicao() {
        Runnable atividade = () -> SwingUtilities.invokeLater(() -> {
            final TelaCalibrarIgnicao tela = new TelaCalibrarIgnicao(TelaPrincipal.instance.getTela());
            // Unlike the other two, ignition acts on the screen's result: on failure the map saved
            // before calibrating is resent, so the module returns to its prior state.
            final boolean sucesso = tela.abrir();

            if (comunicadorEcu.isEcuConectada()) {
                if (sucesso) {
                    lerMapa();
                } else {
                    enviarBackup();
                }
            } else {
                TelaPrincipal.instance.iniciarMonitoramento();
            }
        });
        lerMapaExecutarBackup(atividade);
    }

    private void lerMapaExecutarBackup(Runnable atividade) {

        // Disabling every button first means no second calibration can be started while this read
        // is in progress. The buttons are re-enabled only in done() or after the chosen activity
        // ends.
        habilitarBotoes(false);

        TelaPrincipal.instance.finalizarrMonitoramento();

        TelaCarregandoEcu telaCarregandoEcu = new TelaCarregandoEcu(TelaPrincipal.instance.getTela(), true);
        telaCarregandoEcu.abrir();

        SwingWorker<Boolean, Void> worker = new SwingWorker<Boolean, Void>() {

            @Override
            protected Boolean doInBackground() throws Exception {
                final MotorMapa motorMapa = MotorMapaGasFactory.getInstance();
                mapaBackup = comunicadorEcu.lerMapaEcoFuel(EcoFuelDispositivoEnum.BIOGAS.getCodigo());
                byte[] mapaAtual = motorMapa.getMapa();
                return Arrays.equals(mapaBackup, mapaAtual);
            }

            @Override
            protected void done() {

                telaCarregandoEcu.fechar();

                try {
                    // get() rethrows any exception from doInBackground wrapped in an
                    // ExecutionException. On a mismatch the activity is skipped, the buttons
                    // follow the connection state again and monitoring resumes. The user must read
                    // or send the map before calibration is allowed.
                    boolean iguais = get();
                    if (!iguais) {
                        String msg = "Mapa aberto PC é DIFERENTE do mapa do módulo!\nLeia ou Envie o mapa para liberar a calibração!";
                        JOptionPane.showMessageDialog(TelaPrincipal.instance.getTela(), msg, "Atenção!", JOptionPane.INFORMATION_MESSAGE);
                        habilitarBotoes(comunicadorEcu.isEcuConectada());
                        TelaPrincipal.instance.iniciarMonitoramento();
                    } else {
                        if (atividade != null) {
                            atividade.run();
                        }
                    }
                } catch (final Exception execution) {
                    habilitarBotoes(comunicadorEcu.isEcuConectada());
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
     * Restores the module to mapaBackup and is only called after a failed ignition calibration,
     * when lerMapaExecutarBackup has just filled that field.
     */
    private void enviarBackup() {

        habilitarBotoes(false);

        TelaCarregandoEcu telaCarregandoEcu = new TelaCarregandoEcu(TelaPrincipal.instance.getTela(), false);
        telaCarregandoEcu.abrir();

        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {

            @Override
            protected Void doInBackground() throws Exception {
                final MotorMapa motorMapa = MotorMapaGasFactory.getInstance();
                final MotorMapa motorBasedMapa = MotorMapaGasFactory.getBasedMapa();
                // Both the base map and the working map are set to the backup before sending, so
                // the PC side holds the backup even if the send then fails.
                motorBasedMapa.setMapa(mapaBackup);
                motorMapa.setMapa(mapaBackup);
                comunicadorEcu.enviarMapaEcoFuel(mapaBackup, EcoFuelDispositivoEnum.BIOGAS.getCodigo());
                return null;
            }

            @Override
            protected void done() {

                // The map data is reloaded and the dialog closed before get() is checked, so this
                // happens on success and on error alike. The finally block restarts monitoring in
                // every case.
                carregarDadosDoMapa();

                telaCarregandoEcu.fechar();

                habilitarBotoes(comunicadorEcu.isEcuConectada());

                try {
                    get();
                } catch (final Exception execution) {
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

    /**
     * Replaces both PC maps with a fresh read from the module, so the PC copy reflects whatever
     * the calibration screen changed. mapaBackup is left untouched.
     */
    private void lerMapa() {

        habilitarBotoes(false);

        TelaCarregandoEcu telaCarregandoEcu = new TelaCarregandoEcu(TelaPrincipal.instance.getTela(), true);
        telaCarregandoEcu.abrir();

        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {

            @Override
            protected Void doInBackground() throws Exception {
                byte[] mapa = comunicadorEcu.lerMapaEcoFuel(EcoFuelDispositivoEnum.BIOGAS.getCodigo());
                final MotorMapa motorMapa = MotorMapaGasFactory.getInstance();
                final MotorMapa motorBasedMapa = MotorMapaGasFactory.getBasedMapa();
                // The same array is given to both the base map and the working map, as in
                // enviarBackup.
                motorBasedMapa.setMapa(mapa);
                motorMapa.setMapa(mapa);
                return null;
            }

            @Override
            protected void done() {

                // The same completion order as in enviarBackup applies: reload the data, close the
                // dialog, restore the buttons and report any error, then restart monitoring in
                // finally.
                carregarDadosDoMapa();

                telaCarregandoEcu.fechar();

                habilitarBotoes(comunicadorEcu.isEcuConectada());

                try {
                    get();
                } catch (final Exception execution) {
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
        // Dropping the backup on close means a later calibration always compares against a fresh
        // read rather than a stale array.
        this.mapaBackup = null;
    }

    @Override
    public void eventoCarregar() {
        // Loading re-syncs the buttons with the current connection state, covering connect or
        // disconnect events that happened while the panel was not shown.
        habilitarBotoes(comunicadorEcu.isEcuConectada());
        this.mapaBackup = null;
    }

}
