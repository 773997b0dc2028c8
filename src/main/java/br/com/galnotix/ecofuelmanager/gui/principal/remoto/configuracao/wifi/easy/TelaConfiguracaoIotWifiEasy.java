/*
 * Builds a modal Swing dialog that shows the Wi-Fi network stored in a WifiConfigRemoto, lets the
 * user pick another network from a discovery dialog and type its password, and then sends the
 * settings through ComunicadorRemoto. The constructor first builds the header, data and button
 * panels. Their factory methods store the labels, password field and buttons in fields as a side
 * effect, and only after that does carregarDados fill them from config. The config object is
 * changed in place: procurarRedes writes the chosen network into it, and salvar and irModoAvancado
 * copy the password into it. After abrir returns, the caller reads its result and
 * isAbrirModoAvancado to learn how the dialog ended.
 */
package br.com.galnotix.ecofuelmanager.gui.principal.remoto.configuracao.wifi.easy;

import br.com.galnotix.ecofuelmanager.ecu.exception.EcuException;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.gui.control.ControlConstantes;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.remoto.ComunicadorRemoto;
import br.com.galnotix.ecofuelmanager.remoto.wifibleconfig.WifiConfigRemoto;
import br.com.galnotix.ecofuelmanager.remoto.wifibleconfig.WifiDiscorevyRemotoItem;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.FocusManager;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class TelaConfiguracaoIotWifiEasy {

    private JDialog tela;

    private JLabel lblWifiSSID;
    private JLabel lblWifiAuth;
    private JPasswordField txtWifiPassword;

    private JButton botaoProcurarRedes;
    private JButton botaoModoAvancado;
    private JButton botaoConfirmar;
    private JButton botaoCancelar;

    /**
     * The caller's configuration object, held by reference and changed directly. Network fields
     * written by procurarRedes stay written even if the user then cancels.
     */
    private WifiConfigRemoto config;
    /**
     * Set to true only in salvar's done() after the remote call finishes without an exception.
     * Every other way of closing leaves it false.
     */
    private boolean sucesso = false;
    /**
     * Set only by irModoAvancado. It lets the caller tell a request for the advanced screen apart
     * from a plain cancel, since both close with sucesso false.
     */
    private boolean abrirModoAvancado;

    /**
     * The order matters here. The criarPanel calls assign lblWifiSSID, lblWifiAuth and
     * txtWifiPassword, so carregarDados must run after them or it would dereference null fields.
     */
    public TelaConfiguracaoIotWifiEasy(Window parent, WifiConfigRemoto config) {
        this.config = config;

        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow"));

        builder.append(criarPanelCabecalho());
        builder.append(criarPanelDados());
        builder.append(criarPanelBotoes());

        tela = new JDialog(parent);
        tela.add(builder.getPanel());
        tela.setTitle("Configuração de WI-FI");
        tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        tela.setModal(true);
        tela.setResizable(false);
        tela.pack();
        tela.setLocationRelativeTo(parent);

        tratarEscFechar();

        carregarDados();
    }

    /**
     * Escape anywhere in the dialog takes the same fechar() path as Cancelar, so the dialog closes
     * with sucesso false.
     */
    private void tratarEscFechar() {
        tela.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Fechar");
        tela.getRootPane().getActionMap().put("Fechar", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fechar();
            }
        });
    }

    public boolean abrir() {
        // The dialog is modal, so this call blocks until fechar() hides it. Callers read
        // isAbrirModoAvancado() only after it returns. The result is true when the settings were
        // saved.
        tela.setVisible(true);
        return sucesso;
    }

    /**
     * The numeric auth code is mapped to text, and any code outside 0 to 7 leaves the label empty.
     * The password field is seeded from the stored config password, not from the connected
     * network.
     */
    private void carregarDados() {
        lblWifiSSID.setText(config.getConnectedWifiSsid());
        String wifiAuth = "";
        // This table is duplicated in procurarRedes, so a new code has to be added in both places.
        switch (config.getConnectedWifiAuth()) {
            case 0: // OPEN
                wifiAuth = "OPEN";
                break;
            case 1: // WEP
                wifiAuth = "WEP";
                break;
            case 2: // WPA PSK
                wifiAuth = "WPA PSK";
                break;
            case 3: // WPA WPA2 PSK
                wifiAuth = "WPA WPA2 PSK";
                break;
            case 4: // WPA2 ENTERPRISE
                wifiAuth = "WPA2 ENTERPRISE";
                break;
            case 5: // WPA2 PSK
                wifiAuth = "WPA2 PSK";
                break;
            case 6: // WPA2 WPA3 PSK
                wifiAuth = "WPA2 WPA3 PSK";
                break;
            case 7: // WAPI PSK
                wifiAuth = "WAPI PSK";
                break;
        }
        lblWifiAuth.setText(wifiAuth);

        txtWifiPassword.setText(config.getConfigWifiPassword());
    }

    private JPanel criarPanelCabecalho() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref"));
        builder.append(new JLabel(new ImageIcon(getClass().getResource("/images/ecu.png"))));
        builder.append(criarLabelCabecalho());
        builder.border(Borders.DLU4);
        JPanel panel = builder.getPanel();
        panel.setBackground(ItemOpcaoCor.CINZA.getValue());
        panel.setOpaque(true);
        return panel;
    }

    private JLabel criarLabelCabecalho() {
        JLabel label = new JLabel("Configuração de WI-FI");
        Font fonte = label.getFont();
        label.setFont(new Font(fonte.getName(), Font.BOLD, 16));
        label.setForeground(Color.WHITE);
        return label;
    }

    private JPanel criarPanelDados() {
        // The value column is at least 60dlu wide and grows to the label's preferred width when a
        // long SSID needs more room.
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, left:[60dlu, pref]"));

        // The assignments inside append fill the fields that carregarDados and procurarRedes later
        // write to.
        builder.append("Nome (SSID)", lblWifiSSID = criarLabelValor());
        builder.append("Autenticaçâo", lblWifiAuth = criarLabelValor());
        builder.append("", criarBotaoProcurarRedes());

        // Two empty labels act as spacing between the network block and the password row.
        builder.append("");
        builder.append("");

        builder.append("Senha", criarPanelWifiPassword());

        Font font = lblWifiSSID.getFont();
        // The SSID is shown 3 points larger than the other bold value labels.
        lblWifiSSID.setFont(font.deriveFont(font.getSize() + 3f));
        builder.border(Borders.DIALOG);

        return builder.getPanel();
    }

    private JLabel criarLabelValor() {
        JLabel lbl = new JLabel("-");
        lbl.setFont(lbl.getFont().deriveFont(Font.BOLD));
        return lbl;
    }
    
    /**
     * Java evaluates arguments left to right, so criarCampoWifiPassword has assigned
     * txtWifiPassword before criarBotaoMostrarWifiPassword receives it. Swapping the two arguments
     * would pass null.
     */
    private JPanel criarPanelWifiPassword() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref"));
        builder.append(criarCampoWifiPassword(), criarBotaoMostrarWifiPassword(txtWifiPassword));
        return builder.getPanel();
    }

    private JPasswordField criarCampoWifiPassword() {
        JPasswordField txt = new JPasswordField();
        txt.setColumns(20);
        txt.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                txt.setBackground(ControlConstantes.COR_FOCO);
                // Selecting everything on focus means that typing replaces the whole previous
                // password.
                txt.selectAll();
            }

            @Override
            public void focusLost(FocusEvent e) {
                txt.setBackground(UIManager.getColor("TextField.background"));
            }
        });
        txt.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    // Enter moves focus to the next component. The move is deferred with
                    // invokeLater until the current key event has been processed.
                    SwingUtilities.invokeLater(() -> FocusManager.getCurrentManager().focusNextComponent());
                }
            }
        });
        // An insertion that would push the text past 64 characters is rejected whole, not
        // truncated. With 60 characters present, a 5-character paste is dropped entirely. This
        // also applies to setText, so a stored password longer than 64 characters shows as empty.
        txt.setDocument(new PlainDocument() {
            @Override
            public void insertString(int offs, String str, AttributeSet attrs) throws BadLocationException {
                if (str != null && (getLength() + str.length()) <= 64) {
                    super.insertString(offs, str, attrs);
                }
            }
        });

        txtWifiPassword = txt;
        return txt;
    }

    /**
     * The password shows as plain text only while the mouse is held down (echo char 0), and
     * releasing restores '*'. The button is not focusable, so clicking it does not take focus from
     * the field.
     */
    private JButton criarBotaoMostrarWifiPassword(JPasswordField txt) {
        JButton botao = new JButton();
        botao.setFocusable(false);
        botao.setToolTipText("Mostrar senha");
        botao.setIcon(new ImageIcon(getClass().getResource("/images/olho.png")));
        botao.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                txt.setEchoChar((char) 0);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                txt.setEchoChar('*');
            }
        });
        return botao;
    }

    private JPanel criarPanelBotoes() {
        // The growing middle column pushes the advanced button to the left edge and Salvar and
        // Cancelar to the right edge.
        FormLayout layout = new FormLayout("pref, fill:min:grow, pref, 4dlu, pref");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);

        builder.append(criarBotaoModoAvancado());
        builder.append(criarBotaoConfirmar());
        builder.append(criarBotaoCancelar());

        builder.border(Borders.DLU4);
        return builder.getPanel();
    }

    private JButton criarBotaoModoAvancado() {
        JButton botao = new JButton("Ir p/ modo avançado...");
        botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/avancar.png")));
        // Enter on this button moves focus onward instead of activating it.
        botao.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    FocusManager.getCurrentManager().focusNextComponent();
                }
            }
        });
        // The action is deferred so the click event finishes before the dialog closes.
        botao.addActionListener((ActionEvent e) -> {
            SwingUtilities.invokeLater(this::irModoAvancado);
        });

        botaoModoAvancado = botao;
        return botao;
    }

    private JButton criarBotaoProcurarRedes() {
        JButton botao = new JButton("Procurar redes disponíveis");
        botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/pesquisar.png")));
        botao.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    FocusManager.getCurrentManager().focusNextComponent();
                }
            }
        });
        // The taller vertical margin makes this button stand out in the data panel.
        botao.setMargin(new Insets(8, 4, 8, 4));
        botao.addActionListener((ActionEvent e) -> {
            SwingUtilities.invokeLater(this::procurarRedes);
        });

        botaoProcurarRedes = botao;
        return botao;
    }

    private JButton criarBotaoConfirmar() {
        JButton botao = new JButton("Salvar");
        botao.setMnemonic('S');
        botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/confirmar.png")));
        // Pressing Enter while Salvar has focus also saves, deferred to after the key event. Alt+S
        // works through the mnemonic.
        botao.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    SwingUtilities.invokeLater(() -> salvar());
                }
            }
        });
        botao.addActionListener((ActionEvent e) -> {
            salvar();
        });

        botaoConfirmar = botao;
        return botao;
    }

    private JButton criarBotaoCancelar() {
        JButton botao = new JButton("Cancelar");
        botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/cancelar.png")));
        botao.addActionListener((ActionEvent e) -> {
            SwingUtilities.invokeLater(this::cancelar);
        });

        botaoCancelar = botao;
        return botao;
    }

    /**
     * The typed password is copied into config so the advanced screen sees it. sucesso stays
     * false, and the caller relies on isAbrirModoAvancado to tell this path from a cancel.
     */
    private void irModoAvancado() {
        config.setConfigWifiPassword(String.valueOf(txtWifiPassword.getPassword()));

        abrirModoAvancado = true;
        
        fechar();
    }
    
    private void procurarRedes() {
        // This opens a nested modal discovery dialog owned by this one. The selection is applied
        // only when abrir returns true.
        TelaConfiguracaoIotWifiDiscoveryEasy telaProcuraRede = new TelaConfiguracaoIotWifiDiscoveryEasy(tela);

        if (telaProcuraRede.abrir()) {
            WifiDiscorevyRemotoItem rede = telaProcuraRede.getRede();

            // Masking with 0xFF turns each signed byte into 0 to 255, so byte -1 prints as FF
            // rather than FFFFFFFF. The array must have at least six elements.
            String bssid = String.format("%02X:%02X:%02X:%02X:%02X:%02X",
                    (rede.getWifiBSSID()[0] & 0xFF),
                    (rede.getWifiBSSID()[1] & 0xFF),
                    (rede.getWifiBSSID()[2] & 0xFF),
                    (rede.getWifiBSSID()[3] & 0xFF),
                    (rede.getWifiBSSID()[4] & 0xFF),
                    (rede.getWifiBSSID()[5] & 0xFF));

            lblWifiSSID.setText(rede.getWifiSSID());

            String wifiAuth = "";
            switch (rede.getWifiAuth()) {
                case 0: // OPEN
                    wifiAuth = "OPEN";
                    break;
                case 1: // WEP
                    wifiAuth = "WEP";
                    break;
                case 2: // WPA PSK
                    wifiAuth = "WPA PSK";
                    break;
                case 3: // WPA WPA2 PSK
                    wifiAuth = "WPA WPA2 PSK";
                    break;
                case 4: // WPA2 ENTERPRISE
                    wifiAuth = "WPA2 ENTERPRISE";
                    break;
                case 5: // WPA2 PSK
                    wifiAuth = "WPA2 PSK";
                    break;
                case 6: // WPA2 WPA3 PSK
                    wifiAuth = "WPA2 WPA3 PSK";
                    break;
                case 7: // WAPI PSK
                    wifiAuth = "WAPI PSK";
                    break;
            }

            lblWifiAuth.setText(wifiAuth);

            // These calls overwrite config with the chosen SSID, BSSID and channel. They set fixed
            // connection, DHCP-mode, roaming, transition and MBO flag characters and replace the
            // IP, mask, router and DNS with new zero-filled 4-byte arrays.
            config.setConfigWifiConnectionMode('S');
            config.setConfigWifiBssid(rede.getWifiBSSID());
            config.setConfigWifiDhcpMode('D');
            config.setConfigWifiSsid(rede.getWifiSSID());
            config.setConfigWifiChannel(rede.getWifiChannel());
            config.setConfigWifiRoaming('T');
            config.setConfigWifiTransitionBss('F');
            config.setConfigWifiMbo('F');
            config.setConfigWifiIp(new byte[4]);
            config.setConfigWifiMask(new byte[4]);
            config.setConfigWifiRouter(new byte[4]);
            config.setConfigWifiDns(new byte[4]);
        }
    }

    /**
     * Salvar is disabled so repeated clicks cannot start a second worker while one is still
     * running.
     */
    private void salvar() {
        botaoConfirmar.setEnabled(false);

        // The password is read on the event thread before the worker starts, so the background
        // thread never touches the Swing field.
        config.setConfigWifiPassword(String.valueOf(txtWifiPassword.getPassword()));

        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                // The blocking remote call runs off the event thread so the dialog stays
                // responsive. Any exception it throws is kept by the worker and rethrown from
                // get() in done().
                ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();
                comunicadorRemoto.wifiConexao(config);
                return null;
            }

            @Override
            protected void done() {
                // done() runs on the event thread. The button is re-enabled on both success and
                // failure, so the user can retry after an error.
                botaoConfirmar.setEnabled(true);

                // get() wraps a failure from doInBackground in an ExecutionException, which is why
                // the handler below looks at getCause().
                try {
                    get();

                    sucesso = true;
                    fechar();
                } catch (Exception ex) {
                    // Only EcuException causes go to TrataErro.tratar(). Every other failure is
                    // printed, logged and reported to the user.
                    if (ex.getCause() instanceof EcuException) {
                        TrataErro.tratar((Exception)ex.getCause());
                    } else {
                        ex.printStackTrace();
                        TrataErro.gravarLog(ex);
                        JOptionPane.showMessageDialog(tela, "Falha ao conectar à rede Wi-Fi.", "Wogen Remote",
                                JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        };
        worker.execute();
    }

    private void cancelar() {
        fechar();
    }

    /**
     * Every close path ends here. Hiding the modal dialog releases the blocked setVisible call in
     * abrir, and dispose frees its native resources.
     */
    private void fechar() {
        tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        tela.setVisible(false);
        tela.dispose();
    }

    /**
     * This value only has meaning after abrir has returned.
     */
    public boolean isAbrirModoAvancado() {
        return abrirModoAvancado;
    }
}
