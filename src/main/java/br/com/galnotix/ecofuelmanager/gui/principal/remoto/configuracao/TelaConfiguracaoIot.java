/*
 * Builds a modal dialog that polls an IoT device over ComunicadorRemoto about once a second and
 * shows its Wi-Fi connection state in read-only labels. The constructor builds the header, data
 * and button panels, binds Esc and starts a background poller before the dialog is shown; abrir
 * then blocks until the dialog is hidden, stops polling and disposes it. The poller stores each
 * reply in the shared field config and queues label updates on the Swing event thread. The
 * volatile flag processandoStatus and the counter geracaoStatus decide when a poller thread stops,
 * and the edit button pauses polling while the Wi-Fi editors are open and restarts it afterwards.
 */
package br.com.galnotix.ecofuelmanager.gui.principal.remoto.configuracao;

import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.gui.principal.remoto.configuracao.wifi.avancado.TelaConfiguracaoIotWifi;
import br.com.galnotix.ecofuelmanager.gui.principal.remoto.configuracao.wifi.easy.TelaConfiguracaoIotWifiEasy;
import br.com.galnotix.ecofuelmanager.remoto.ComunicadorRemoto;
import br.com.galnotix.ecofuelmanager.remoto.wifibleconfig.WifiConfigRemoto;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;

public class TelaConfiguracaoIot {

    /**
     * Panels are built before iniciarMonitoramento because the builders assign the label fields
     * that the poller's event-thread updates write to. Device polling therefore begins here,
     * before abrir makes the dialog visible.
     */
    public TelaConfiguracaoIot(Window parent) {

        // With a single column, each append on DefaultFormBuilder goes to a new row, so the
        // header, data and button panels stack vertically at a minimum width of 350 dlu.
        FormLayout layout = new FormLayout("fill:350dlu:grow");

        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.append(criarPanelCabecalho());
        builder.append(criarPanelDados());
        builder.append(criarPanelBotoes());

        tela = new JDialog(parent);
        tela.add(builder.getPanel());

        tela.setTitle("Configuração de conectividade do IOT");
        tela.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Being modal, the setVisible(true) call in abrir does not return until fechar hides the
        // dialog.
        tela.setModal(true);
        tela.setResizable(false);
        tela.pack();
        tela.setLocationRelativeTo(parent);

        tratarEscFechar();

        iniciarMonitoramento();
    }

    private void tratarEscFechar() {
        // WHEN_IN_FOCUSED_WINDOW makes Esc work whichever child component has focus; the "Fechar"
        // key links this input binding to the action registered below.
        tela.getRootPane()
                .getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Fechar");

        tela.getRootPane().getActionMap().put("Fechar", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fechar();
            }
        });
    }

    /**
     * Blocks on the modal dialog until it is hidden, whether by Esc, Cancelar, the window close
     * button or a lost connection.
     */
    public void abrir() {
        tela.setVisible(true);
        // Polling stops only after the dialog closes; the worker sees the cleared flag at its next
        // loop check and exits.
        finalziarMonitoramento();
        tela.dispose();
    }

    // region MONITORAMENTO DE STATUS
    private void iniciarMonitoramento() {
        // Prevents a second poller thread while one is still flagged as running.
        if (processandoStatus)
            return;

        processandoStatus = true;
        // Each start gets a new generation number, so a thread from an earlier start exits even if
        // processandoStatus is set back to true before it wakes. Example: editarWifi stops
        // generation 1 and restarts as 2, and the sleeping generation-1 thread fails geracao ==
        // geracaoStatus and leaves.
        final int geracao = ++geracaoStatus;
        new Thread(new Runnable() {
            // Looked up once when the thread object is created, so the whole polling run uses the
            // same communicator instance.
            private final ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();

            @Override
            public void run() {
                try {

                    while (processandoStatus && geracao == geracaoStatus) {

                        // A lost IoT connection stops polling and closes the dialog.
                        if (!comunicadorRemoto.isIotConectado()) {
                            processandoStatus = false;
                            SwingUtilities.invokeLater(() -> fechar());
                            break;
                        }

                        // Runs on the worker thread and may block for the device reply; the result
                        // is kept in the shared field so editarWifi can pass it to the editors.
                        config = comunicadorRemoto.wifiSolicitarConfig();

                        // The lambda reads the field config when it runs on the event thread, not
                        // a captured value, so it shows whatever the latest poll stored at that
                        // moment.
                        SwingUtilities.invokeLater(() -> {

                            //region WIFI - CONTROLE DE CONEXAO
                            String wifiSelectBSSID_SSID = "-";
                            // Only 'B' and 'S' are mapped; any other mode character leaves the
                            // label showing "-".
                            switch (config.getConnectedWifiConnectionMode()) {
                                case 'B':
                                    wifiSelectBSSID_SSID = "BSSID Mode";
                                    break;
                                case 'S':
                                    wifiSelectBSSID_SSID = "SSID Mode";
                                    break;
                            }
                            lblWifiSelectBSSID_SSID.setText(wifiSelectBSSID_SSID);

                            // Each byte is masked to 0–255 and printed as two uppercase hex
                            // digits, so a value of 10 becomes "0A"; the BSSID and MAC arrays must
                            // hold at least six elements or this update throws on the event
                            // thread.
                            lblWifiBSSID.setText(String.format("%02X:%02X:%02X:%02X:%02X:%02X",
                                    config.getConnectedWifiBssid()[0] & 0xFF,
                                    config.getConnectedWifiBssid()[1] & 0xFF,
                                    config.getConnectedWifiBssid()[2] & 0xFF,
                                    config.getConnectedWifiBssid()[3] & 0xFF,
                                    config.getConnectedWifiBssid()[4] & 0xFF,
                                    config.getConnectedWifiBssid()[5] & 0xFF));

                            lblWifiSSID.setText(config.getConnectedWifiSsid());
                            lblWifiChannel.setText(String.valueOf(config.getConnectedWifiChannel()));

                            lblWifiMac.setText(String.format("%02X:%02X:%02X:%02X:%02X:%02X",
                                    config.getMacWfifSta()[0] & 0xFF,
                                    config.getMacWfifSta()[1] & 0xFF,
                                    config.getMacWfifSta()[2] & 0xFF,
                                    config.getMacWfifSta()[3] & 0xFF,
                                    config.getMacWfifSta()[4] & 0xFF,
                                    config.getMacWfifSta()[5] & 0xFF));

                            String wifiAuth = "";
                            // Codes 0 to 7 are mapped; any other code leaves the label blank.
                            switch (config.getConnectedWifiAuth()) {
                                case 0: wifiAuth = "OPEN"; break;
                                case 1: wifiAuth = "WEP"; break;
                                case 2: wifiAuth = "WPA PSK"; break;
                                case 3: wifiAuth = "WPA WPA2 PSK"; break;
                                case 4: wifiAuth = "WPA2 ENTERPRISE"; break;
                                case 5: wifiAuth = "WPA2 PSK"; break;
                                case 6: wifiAuth = "WPA2 WPA3 PSK"; break;
                                case 7: wifiAuth = "WAPI PSK"; break;
                            }
                            lblWifiAuth.setText(wifiAuth);

                            // Only the character 'T' counts as enabled; any other value shows
                            // "Desativado".
                            lblWifiRoaming.setText(config.getConnectedWifiSetRoaming() == 'T' ? "Ativado" : "Desativado");
                            lblWifiTransitionBss.setText(config.getConnectedWifiSetTransitionBss() == 'T' ? "Ativado" : "Desativado");
                            lblWifiMbo.setText(config.getConnectedWifiSetMbo() == 'T' ? "Ativado" : "Desativado");

                            // The checks split RSSI into bands down to -128 dBm. For example, -55
                            // matches only the -50 to -60 test, giving "Bom (-55 dBm)", while -72
                            // gives "Péssimo (-72 dBm)".
                            String wifiSignal = "";
                            if (config.getConnectedWifiRssiSignal() >-50 )
                                wifiSignal = "Excelente";

                            if (config.getConnectedWifiRssiSignal() <=-50 && config.getConnectedWifiRssiSignal() >=-60 )
                                wifiSignal = "Bom";

                            if (config.getConnectedWifiRssiSignal() <=-61 && config.getConnectedWifiRssiSignal() >=-70 )
                                wifiSignal = "Fraco";

                            if (config.getConnectedWifiRssiSignal() <=-71 && config.getConnectedWifiRssiSignal() >=-99 )
                                wifiSignal = "Péssimo";

                            if (config.getConnectedWifiRssiSignal() <=-100 && config.getConnectedWifiRssiSignal() >=-128 )
                                wifiSignal = "Inexistente ou não encontrado";

                            lblWifiSignal.setText(String.format("%s (%d dBm)", wifiSignal, (config.getConnectedWifiRssiSignal())));
                            //endregion

                            switch (config.getWifiStatus()) {
                                // Status codes outside C, D, O and T fall through with no default,
                                // so the label keeps its previous color and text, which starts
                                // empty.
                                case 'C':
                                    lblWifiConnected.setBackground(new Color(0, 100, 0));
                                    lblWifiConnected.setText(" CONECTADO ");
                                    break;
                                case 'D':
                                    lblWifiConnected.setBackground(new Color(178, 34, 34));
                                    lblWifiConnected.setText(" DESCONECTADO ");
                                    break;
                                case 'O':
                                    lblWifiConnected.setBackground(Color.BLACK);
                                    lblWifiConnected.setText(" DESLIGADO ");
                                    break;
                                case 'T':
                                    lblWifiConnected.setBackground(new Color(54, 112, 148));
                                    lblWifiConnected.setText(" CONECTANDO... ");
                                    break;
                            }

                            String wifiIpObtidoVia = "";
                            // 'D' and 'M' are the only mapped modes; any other value blanks the
                            // label.
                            switch (config.getConnectedWifiDhcpMode()) {
                                case 'D':
                                    wifiIpObtidoVia = "DHCP (Automático)";
                                    break;
                                case 'M':
                                    wifiIpObtidoVia = "IP Manual";
                                    break;
                            }

                            lblWifiIpObtidoVia.setText(wifiIpObtidoVia);
                            lblWifiIp.setText(String.format("%01d.%01d.%01d.%01d", config.getConnectedWifiIp()[0] & 0xFF, config.getConnectedWifiIp()[1] & 0xFF, config.getConnectedWifiIp()[2] & 0xFF, config.getConnectedWifiIp()[3] & 0xFF));
                            lblWifiMask.setText(String.format("%01d.%01d.%01d.%01d", config.getConnectedWifiMask()[0] & 0xFF, config.getConnectedWifiMask()[1] & 0xFF, config.getConnectedWifiMask()[2] & 0xFF, config.getConnectedWifiMask()[3] & 0xFF));
                            lblWifiGateway.setText(String.format("%01d.%01d.%01d.%01d", config.getConnectedWifiGateway()[0] & 0xFF, config.getConnectedWifiGateway()[1] & 0xFF, config.getConnectedWifiGateway()[2] & 0xFF, config.getConnectedWifiGateway()[3] & 0xFF));
                            lblWifiDns.setText(String.format("%01d.%01d.%01d.%01d", config.getConnectedWifiDns()[0] & 0xFF, config.getConnectedWifiDns()[1] & 0xFF, config.getConnectedWifiDns()[2] & 0xFF, config.getConnectedWifiDns()[3] & 0xFF));
                            lblWifiIpExterno.setText(String.format("%01d.%01d.%01d.%01d", config.getConnectedWifiExternalIp()[0] & 0xFF, config.getConnectedWifiExternalIp()[1] & 0xFF, config.getConnectedWifiExternalIp()[2] & 0xFF, config.getConnectedWifiExternalIp()[3] & 0xFF));
                        });

                        // Skipping the one-second sleep when the flag was cleared during this pass
                        // lets the loop end sooner.
                        if (processandoStatus) {
                            Thread.sleep(1000);
                        }
                    }
                } catch (Exception ex) {
                    // Any exception ends this polling run, but the dialog is closed only when the
                    // device also reports that it is no longer connected; otherwise it stays open
                    // showing the last values.
                    ex.printStackTrace();
                    processandoStatus = false;
                    if (!comunicadorRemoto.isIotConectado()) {
                        processandoStatus = false;
                        SwingUtilities.invokeLater(() -> fechar());
                    }
                }
            }
        }, "StatusConfig").start();
    }

    /**
     * Only clears the flag and does not wait; the running thread exits at its next check, which
     * may come after a poll in progress and up to one sleep.
     */
    private void finalziarMonitoramento() {
        processandoStatus = false;
    }
    //endregion

    //region INTERFACE
    private JPanel criarPanelCabecalho() {
        // Icon, a 4 dlu gap, then the title label, in a single row.
        FormLayout layout = new FormLayout("pref, 4dlu, pref");

        DefaultFormBuilder builder = new DefaultFormBuilder(layout);

        builder.append(new JLabel(new ImageIcon(getClass().getResource("/images/ecu.png"))));
        builder.append(criarLabelCabecalho());

        builder.border(Borders.DLU4);

        JPanel panel = builder.getPanel();
        panel.setBackground(ItemOpcaoCor.CINZA.getValue());
        // Without setOpaque the panel would not paint the gray background.
        panel.setOpaque(true);
        return panel;
    }

    private JLabel criarLabelCabecalho() {
        JLabel label = new JLabel("Configuração de conectividade do IOT");

        Font f = label.getFont();
        // Keeps the default font family but forces bold at 16 points, in white for contrast on the
        // gray header.
        label.setFont(new Font(f.getName(), Font.BOLD, 16));
        label.setForeground(Color.WHITE);
        return label;
    }

    private JPanel criarPanelDados() {
        // Caption column, gap, then a left-aligned value column that takes the remaining width.
        FormLayout layout = new FormLayout("pref, 4dlu, left:min:grow");

        DefaultFormBuilder builder = new DefaultFormBuilder(layout);

        //region PARTE 1 - WI-FI
        builder.appendSeparator("WI-FI");

        // Each assignment inside append stores the created label in the field that the poller
        // updates later, so these fields are non-null before monitoring starts.
        builder.append("Select Mode", lblWifiSelectBSSID_SSID = criarLabelValor());
        builder.append("BSS ID", lblWifiBSSID = criarLabelValor());
        builder.append("Nome (SSID)", lblWifiSSID = criarLabelValor());

        builder.append("Status", lblWifiConnected = criarLabelStatusConexao());
        builder.append("Autenticação", lblWifiAuth = criarLabelValor());
        builder.append("Canal", lblWifiChannel = criarLabelValor());
        builder.append("Sinal", lblWifiSignal = criarLabelValor());
        builder.append("MAC", lblWifiMac = criarLabelValor());

        builder.append("DHCP", lblWifiIpObtidoVia = criarLabelValor());
        builder.append("IP", lblWifiIp = criarLabelValor());
        builder.append("Máscara", lblWifiMask = criarLabelValor());
        builder.append("Gateway", lblWifiGateway = criarLabelValor());
        builder.append("DNS", lblWifiDns = criarLabelValor());
        builder.append("IP Externo", lblWifiIpExterno = criarLabelValor());

        builder.append("Roaming", lblWifiRoaming = criarLabelValor());
        builder.append("Transmition BSS", lblWifiTransitionBss = criarLabelValor());
        builder.append("MBO", lblWifiMbo = criarLabelValor());

        // The empty row adds spacing, and the edit button then sits in the value column under the
        // data.
        builder.append("", new JLabel(""));
        builder.append("", criarBotaoBotaoEditarWifi());
        //endregion

        builder.border(Borders.DIALOG);

        return builder.getPanel();
    }

    private JLabel criarLabelValor() {
        // "-" stays visible until the first poll result reaches the event thread.
        JLabel lbl = new JLabel("-");
        lbl.setFont(lbl.getFont().deriveFont(Font.BOLD));

        return lbl;
    }

    private JLabel criarLabelStatusConexao() {
        JLabel lbl = new JLabel("");
        // An opaque label paints its background, which the poller sets to a color per connection
        // status behind the white text.
        lbl.setOpaque(true);
        lbl.setForeground(Color.WHITE);
        lbl.setFont(lbl.getFont().deriveFont(Font.BOLD));
        lbl.setBorder(new BevelBorder(BevelBorder.RAISED));
        lbl.setHorizontalAlignment(SwingConstants.LEFT);

        return lbl;
    }

    private JPanel criarPanelBotoes() {
        // The empty first cell grows to absorb spare width, pushing the Cancelar button to the
        // right edge.
        FormLayout layout = new FormLayout("fill:min:grow, 4dlu, pref",
                "pref, 3dlu");

        DefaultFormBuilder builder = new DefaultFormBuilder(layout);

        builder.append("");
        builder.append(criarBotaoFechar());

        builder.border(Borders.DLU4);

        return builder.getPanel();
    }

    private JButton criarBotaoBotaoEditarBluetooth() {
        JButton botao = new JButton("Editar...");
        botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/editar.png")));
        botaoEditarBluetooth = botao;
        return botao;
    }

    private JButton criarBotaoBotaoEditarWifi() {
        JButton botao = new JButton("Editar...");
        botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/editar.png")));
        // The listener defers editarWifi through invokeLater, so the edit flow runs as a separate
        // event-thread task after the click handling returns.
        botao.addActionListener(e -> SwingUtilities.invokeLater(() -> editarWifi()));
        botaoBotaoEditarWifi = botao;
        return botao;
    }

    private JButton criarBotaoFechar() {
        JButton botao = new JButton("Cancelar");
        botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/cancelar.png")));
        // Cancelar goes through cancelar to fechar, so it hides the dialog the same way as Esc.
        botao.addActionListener(e -> SwingUtilities.invokeLater(() -> cancelar()));
        botaoFechar = botao;
        return botao;
    }
    //endregion

    //region AÇÕES
    private void editarWifi() {
        // Polling is paused while the editors are open and restarted afterwards with a new
        // generation.
        finalziarMonitoramento();
        // Takes one snapshot of config so both editors receive the same object; if no poll has
        // finished yet, this is null.
        WifiConfigRemoto configAtual = config;
        TelaConfiguracaoIotWifiEasy telaEdicao = new TelaConfiguracaoIotWifiEasy(tela, configAtual);
        telaEdicao.abrir();
        // The advanced editor opens only when the easy editor reports, after its abrir returns,
        // that the user chose the advanced mode.
        if (telaEdicao.isAbrirModoAvancado()) {
            TelaConfiguracaoIotWifi telaEdicaoModoAvancado = new TelaConfiguracaoIotWifi(tela, configAtual);
            telaEdicaoModoAvancado.abrir();
        }
        iniciarMonitoramento();
    }

    private void cancelar() {
        fechar();
    }
    /**
     * Only hides the dialog, which lets the modal setVisible call in abrir return; abrir then
     * stops polling and disposes the dialog.
     */
    private void fechar() {
        tela.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        tela.setVisible(false);
    }
    //endregion

    //region ATRIBUTOS
    private JDialog tela;

    private JLabel lblBleNome;
    private JLabel lblBleConnected;
    private JLabel lblBleAdvTime;

    private JLabel lblWifiSelectBSSID_SSID;
    private JLabel lblWifiBSSID;
    private JLabel lblWifiSSID;
    private JLabel lblWifiChannel;
    private JLabel lblWifiMac;
    private JLabel lblWifiPassword;
    private JLabel lblWifiAuth;
    private JLabel lblWifiRoaming;
    private JLabel lblWifiTransitionBss;
    private JLabel lblWifiMbo;
    private JLabel lblWifiSignal;
    private JLabel lblWifiConnected;
    private JLabel lblWifiIpObtidoVia;
    private JLabel lblWifiIp;
    private JLabel lblWifiMask;
    private JLabel lblWifiGateway;
    private JLabel lblWifiDns;
    private JLabel lblWifiIpExterno;

    private JButton botaoEditarBluetooth;
    private JButton botaoBotaoEditarWifi;
    private JButton botaoFechar;

    private WifiConfigRemoto config;

    /**
     * Both fields are read by the poller thread and written from other threads; volatile makes
     * each write visible to the other thread without locking.
     */
    private volatile boolean processandoStatus;
    private volatile int geracaoStatus;
    //endregion
}
