/*
 * Shows one Wi-Fi network item as a read-only modal dialog: name, authentication, channel, signal
 * strength, BSSID and supported standards. The constructor builds the header, data and button
 * panels, wraps them in a dialog owned by the parent configuration window, binds Esc to closing,
 * and then fills the value labels from the item. The label fields are the shared state:
 * criarPanelDados creates them and carregarDados writes their text, so the panels must be built
 * before the data is loaded. abrir shows the dialog, and the Fechar button, Esc or closing the
 * window disposes it.
 */
package br.com.galnotix.ecofuelmanager.gui.principal.remoto.configuracao.wifi;

import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.remoto.wifibleconfig.WifiDiscorevyRemotoItem;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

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
import javax.swing.border.BevelBorder;

public class TelaConfiguracaoWifiStatusRede {

    private JDialog tela;
    private TelaConfiguracaoWifi telaConfig;

    private JLabel lblBleNome, lblBleConnected;
    private JLabel lblWifiBSSID, lblWifiSSID, lblWifiChannel, lblWifiAuth, lblWifiSignal, lblWifiPadrao, lblWifiIpObtidoVia,
            lblWifiIp, lblWifiMask, lblWifiGateway, lblWifiDns, lblWifiIpExterno;

    private JButton botaoEditarBluetooth;
    private JButton botaoBotaoEditarWifi;
    private JButton botaoFechar;

    private WifiDiscorevyRemotoItem rede;

    /*
     * Controles
     */
    private boolean processandoStatus;

    public TelaConfiguracaoWifiStatusRede(TelaConfiguracaoWifi telaConfig,
            WifiDiscorevyRemotoItem rede) {
        this.telaConfig = telaConfig;
        this.rede = rede;

        // A single growing column at least 300 dlu wide stacks the three panels vertically, in the
        // order they are appended.
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:300dlu:grow"));

        builder.append(criarPanelCabecalho());
        builder.append(criarPanelDados());
        builder.append(criarPanelBotoes());

        // Passing the parent window as owner and centring on it keeps the dialog over the
        // configuration screen.
        tela = new JDialog(telaConfig.getTela());
        tela.add(builder.getPanel());
        tela.setTitle("Velmora Link");
        tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        tela.setModal(true);
        tela.setResizable(false);
        tela.pack(); // Ajusta todos componentes
        tela.setLocationRelativeTo(telaConfig.getTela()); // Centraliza tela

        /*
         * Ao pressionar tecla 'ESC' fecha
         */
        tratarEscFechar();

        // Must run after criarPanelDados has assigned the value labels, or the setText calls would
        // hit null fields.
        carregarDados();
    }

    private void tratarEscFechar() {
        /*
         * Ao pressionar tecla 'ESC' fecha
         */
        tela.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Fechar");
        // Bound on the root pane with WHEN_IN_FOCUSED_WINDOW, so Esc closes the dialog whichever
        // child component has focus.
        tela.getRootPane().getActionMap().put("Fechar", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fechar();
            }
        });
    }

    /**
     * Because the dialog is modal, this call blocks the caller until the dialog is disposed.
     */
    public void abrir() {
        tela.setVisible(true);
    }

    /**
     * Carregar dados da rede formatando cada valor como texto
     */
    private void carregarDados() {
        lblWifiSSID.setText(rede.getWifiSSID());

        lblWifiChannel.setText(String.valueOf(rede.getWifiChannel()));

        String wifiAuth = "";
        // Any code outside 0 to 7 matches no case and leaves the label empty.
        switch (rede.getWifiAuth()) {
        case 0:
            wifiAuth = "OPEN";
            break;
        case 1:
            wifiAuth = "WEP";
            break;
        case 2:
            wifiAuth = "WPA PSK";
            break;
        case 3:
            wifiAuth = "WPA WPA2 PSK";
            break;
        case 4:
            wifiAuth = "WPA2 ENTERPRISE";
            break;
        case 5:
            wifiAuth = "WPA2 PSK";
            break;
        case 6:
            wifiAuth = "WPA2 WPA3 PSK";
            break;
        case 7:
            wifiAuth = "WAPI PSK";
            break;
        }

        lblWifiAuth.setText(wifiAuth);

        String wifiSignal = "";
        /**
         * Trecho que identifica força do sinal
         */
        if (rede.getWifiSignal() > -50) {
            wifiSignal = "Excelente";
        }
        if (rede.getWifiSignal() <= -50 && rede.getWifiSignal() >= -60) {
            wifiSignal = "Bom";
        }
        if (rede.getWifiSignal() <= -61 && rede.getWifiSignal() >= -70) {
            wifiSignal = "Fraco";
        }
        if (rede.getWifiSignal() <= -71 && rede.getWifiSignal() >= -99) {
            wifiSignal = "Péssimo";
        }
        if (rede.getWifiSignal() <= -100 && rede.getWifiSignal() >= -128) {
            wifiSignal = "Inexistente ou não encontrado";
        }

        lblWifiSignal.setText(String.format("%s (%d dBm)", wifiSignal, rede.getWifiSignal()));

        // The BSSID array needs at least six elements, or the indexing throws. Masking with 0xff
        // turns each signed byte into 0 to 255, so a byte of -92 prints as "A4".
        lblWifiBSSID.setText(String.format("%02X:%02X:%02X:%02X:%02X:%02X",
                rede.getWifiBSSID()[0] & 0xff,
                rede.getWifiBSSID()[1] & 0xff,
                rede.getWifiBSSID()[2] & 0xff,
                rede.getWifiBSSID()[3] & 0xff,
                rede.getWifiBSSID()[4] & 0xff,
                rede.getWifiBSSID()[5] & 0xff));

        /**
         * Padrões suportados pela rede (11B, 11G, 11N)
         */
        List<String> padroes = new ArrayList<>();
        // The flags are joined in fixed B, G, N order, for example "B/G/N", or "B/N" when 11g is
        // off. If none is set, the label becomes an empty string and the initial "-" is
        // overwritten.
        if (rede.isWifi11b())
            padroes.add("B");
        if (rede.isWifi11g())
            padroes.add("G");
        if (rede.isWifi11n())
            padroes.add("N");

        String wifiPadrao = String.join("/", padroes);

        lblWifiPadrao.setText(wifiPadrao);
    }

    /*
     * =====================================================================
     * 
     * Painéis
     * 
     * =====================================================================
     */

    private JPanel criarPanelCabecalho() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref"));

        // getResource returns null when the image is missing from the classpath, and building the
        // ImageIcon from that null fails while the dialog is being constructed.
        builder.append(new JLabel(new ImageIcon(getClass().getResource("/images/ecu.png"))));
        builder.append(criarLabelCabecalho());
        builder.border(Borders.DLU4);
        JPanel panel = builder.getPanel();
        panel.setBackground(ItemOpcaoCor.CINZA.getValue());
        // Opacity is needed for the grey background colour to be painted behind the icon and white
        // title.
        panel.setOpaque(true);
        return panel;
    }

    private JLabel criarLabelCabecalho() {
        JLabel label = new JLabel("Informações da rede Wi-Fi");
        Font f = label.getFont();
        label.setFont(new Font(f.getName(), Font.BOLD, 16));
        label.setForeground(Color.WHITE);
        return label;
    }

    private JPanel criarPanelDados() {
        // Each append with a text and a component fills a caption cell and a value cell, so each
        // call makes one row of the form.
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, left:min:grow"));

        builder.append("Nome (SSID)", lblWifiSSID = criarLabelValor());
        builder.append("Autenticação", lblWifiAuth = criarLabelValor());
        builder.append("Canal", lblWifiChannel = criarLabelValor());
        builder.append("Sinal", lblWifiSignal = criarLabelValor());
        builder.append("BSS ID", lblWifiBSSID = criarLabelValor());
        builder.append("Padrão", lblWifiPadrao = criarLabelValor());

        builder.border(Borders.DIALOG);
        return builder.getPanel();
    }

    private JLabel criarLabelValor() {
        // "-" is the placeholder that carregarDados replaces with each value.
        JLabel lbl = new JLabel("-");
        lbl.setFont(lbl.getFont().deriveFont(Font.BOLD));
        return lbl;
    }

    private JLabel criarLabelStatusConexao() {
        JLabel lbl = new JLabel("");
        lbl.setOpaque(true);
        lbl.setForeground(Color.WHITE);
        lbl.setFont(lbl.getFont().deriveFont(Font.BOLD));
        lbl.setBorder(new BevelBorder(BevelBorder.RAISED));
        lbl.setHorizontalAlignment(SwingConstants.LEFT);
        return lbl;
    }

    /*
     * =====================================================================
     * 
     * Botões
     * 
     * =====================================================================
     */

    private JPanel criarPanelBotoes() {
        // The growing middle column pushes the last column to the right edge.
        FormLayout layout = new FormLayout("pref, fill:min:grow, pref",
                "pref, 3dlu");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);

        // The empty text occupies the first cell ahead of the button.
        builder.append("");
        builder.append(criarBotaoFechar());

        builder.border(Borders.DLU4);
        return builder.getPanel();
    }

    private JButton criarBotaoFechar() {
        JButton botao = new JButton("Fechar");
        botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/cancelar.png")));
        // invokeLater postpones the close until the current button event has finished being
        // handled.
        botao.addActionListener(e -> SwingUtilities.invokeLater(this::cancelar));
        this.botaoFechar = botao;
        return botao;
    }
    
    private void cancelar() {
        fechar();
    }

    private void fechar() {
        // Re-applies the close operation that the constructor also sets before disposing the
        // window.
        tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Disposing the modal dialog hides it, which is what lets abrir() return to its caller.
        tela.dispose();
    }

}
