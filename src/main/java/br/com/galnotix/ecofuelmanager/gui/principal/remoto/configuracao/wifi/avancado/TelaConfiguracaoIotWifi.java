/*
 * A modal Swing dialog for editing a WifiConfigRemoto and sending it to the device. The
 * constructor builds the header, form and button panels, then fills the form from the config.
 * abrir shows the dialog and blocks until it closes, then reports whether the save went through.
 * procurarRedes lets the user pick a scanned network and copies its BSSID, SSID and channel into
 * the form. salvar writes every field back into the same config object before a SwingWorker sends
 * it through ComunicadorRemoto.wifiConexao, so that object holds the edited values however the
 * send ends.
 */
package br.com.galnotix.ecofuelmanager.gui.principal.remoto.configuracao.wifi.avancado;

import br.com.galnotix.ecofuelmanager.ecu.exception.EcuException;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.gui.control.ControlConstantes;
import br.com.galnotix.ecofuelmanager.gui.control.MaxLengthDocument;
import br.com.galnotix.ecofuelmanager.gui.control.TxtInt;
import br.com.galnotix.ecofuelmanager.gui.control.TxtMskTexto;
import br.com.galnotix.ecofuelmanager.gui.control.TxtTexto;
import br.com.galnotix.ecofuelmanager.gui.control.combo.ComboCampo;
import br.com.galnotix.ecofuelmanager.gui.control.combo.ComboCampoModel;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.remoto.ComunicadorRemoto;
import br.com.galnotix.ecofuelmanager.remoto.wifibleconfig.WifiConfigRemoto;
import br.com.galnotix.ecofuelmanager.remoto.wifibleconfig.WifiDiscorevyRemotoItem;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Font;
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
import javax.swing.text.MaskFormatter;
import javax.swing.text.PlainDocument;

public class TelaConfiguracaoIotWifi {
    
    
    /**
     * Created in the constructor; fechar hides and disposes it, which ends the blocking call in
     * abrir.
     */
    private JDialog tela;
    
    
    /**
     * The criar* factories assign these fields while the constructor builds the panels, so they
     * stay null until criarPanelDados has run.
     */
    private ComboCampo cboWifiSelectBSSID_SSID;
    private TxtMskTexto mskWifiBSSID;
    private TxtTexto txtWifiSSID;
    private JPasswordField txtWifiPassword;
    private ComboCampo cboWifiChannel;
    private ComboCampo cboWifiRoaming;
    private ComboCampo cboWifiTransitionBss;
    private ComboCampo cboWifiMbo;
    private ComboCampo cboWifiIpObtidoVia;
    /**
     * Each array holds four octet fields, left to right. The constructor sizes the arrays and
     * criarPanelIp fills them.
     */
    private TxtInt txtWifiIp[];
    private TxtInt txtWifiMask[];
    private TxtInt txtWifiGateway[];
    private TxtInt txtWifiDns[];
    
    
    private JButton botaoProcurarRedes;
    private JButton botaoConfirmar;
    private JButton botaoCancelar;
    
    
    private WifiConfigRemoto config;
    /**
     * Set to true only in the worker's done callback after a successful send, and read by abrir
     * once the modal dialog closes.
     */
    private boolean sucesso = false;
    
    
    public TelaConfiguracaoIotWifi(Window parent, WifiConfigRemoto config) {
        
        
        this.config = config;
        
        
        // The arrays must exist before criarPanelDados runs, because criarPanelIp stores the new
        // fields into them.
        txtWifiIp = new TxtInt[4];
        txtWifiMask = new TxtInt[4];
        txtWifiGateway = new TxtInt[4];
        txtWifiDns = new TxtInt[4];
        
        
        // A single growing column, so each appended panel takes its own full-width row.
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow"));
        
        builder.append(criarPanelCabecalho());
        builder.append(criarPanelDados());
        builder.append(criarPanelBotoes());
        
        
        tela = new JDialog(parent);
        tela.add(builder.getPanel());
        tela.setTitle("Configuração de WI-FI (Modo avançado)");
        tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        tela.setModal(true);
        tela.setResizable(false);
        // pack runs after all panels are added so the dialog takes their preferred size;
        // setLocationRelativeTo then centers that size over the parent.
        tela.pack();
        tela.setLocationRelativeTo(parent);
        
        
        // Binds Esc to fechar. Because the binding uses WHEN_IN_FOCUSED_WINDOW, it works whichever
        // child of the dialog has focus.
        tratarEscFechar();
        
        
        // Must come after the panels are built, since it writes into the fields created by the
        // criar* factories.
        carregarDados();
        
        
    }
    
    
    private void tratarEscFechar() {
        tela.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0),"Fechar");
        tela.getRootPane().getActionMap().put("Fechar", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fechar();
            }
        });
    }
    
    
    /**
     * The dialog is modal, so this call blocks until fechar hides it. Returns true when the
     * settings were saved.
     */
    public boolean abrir() {
        tela.setVisible(true);
        return sucesso;
    }
    
    
    private void carregarDados() {
        
        
        // Any mode other than 'B' or 'S' falls through and keeps 0, which shows BSSID mode.
        int wifiSelectBSSID_SSID = 0;
        switch (config.getConfigWifiConnectionMode()) {
            case 'B':
                wifiSelectBSSID_SSID = 0;
                break;
            case 'S':
                wifiSelectBSSID_SSID = 1;
                break;
        }
        // Each byte is masked with 0xFF so %02X gets a value in 0..255. For example, byte -1
        // becomes 255 and prints "FF"; without the mask the sign-extended int would print
        // "FFFFFFFF". The code assumes the array has at least six entries.
        String wifiBSSID = String.format("%02X:%02X:%02X:%02X:%02X:%02X",
                config.getConfigWifiBssid()[0]&0xFF,
                config.getConfigWifiBssid()[1]&0xFF,
                config.getConfigWifiBssid()[2]&0xFF,
                config.getConfigWifiBssid()[3]&0xFF,
                config.getConfigWifiBssid()[4]&0xFF,
                config.getConfigWifiBssid()[5]&0xFF);
        cboWifiSelectBSSID_SSID.setValorInicial(wifiSelectBSSID_SSID);
        cboWifiSelectBSSID_SSID.setValue(wifiSelectBSSID_SSID);
        mskWifiBSSID.setValorInicial(wifiBSSID);
        mskWifiBSSID.setValue(wifiBSSID);
        
        
        txtWifiSSID.setValorInicial(config.getConfigWifiSsid());
        txtWifiSSID.setValue(config.getConfigWifiSsid());
        
        
        txtWifiPassword.setText(config.getConfigWifiPassword());
        
        
        // The channel number is used directly as the combo index, because item 0 is "Automático"
        // and item i is channel i. A stored 0 therefore shows as automatic.
        cboWifiChannel.setValorInicial(config.getConfigWifiChannel());
        cboWifiChannel.setValue(config.getConfigWifiChannel());
        
        
        // Only 'T' maps to index 1 ("Ativado"); any other char shows index 0. The same rule
        // applies to Transition BSS and MBO below.
        cboWifiRoaming.setValorInicial((config.getConfigWifiRoaming()=='T'?1:0));
        cboWifiRoaming.setValue((config.getConfigWifiRoaming()=='T'?1:0));
        
        
        cboWifiTransitionBss.setValorInicial((config.getConfigWifiTransitionBss()=='T'?1:0));
        cboWifiTransitionBss.setValue((config.getConfigWifiTransitionBss()=='T'?1:0));
        
        
        cboWifiMbo.setValorInicial((config.getConfigWifiMbo()=='T'?1:0));
        cboWifiMbo.setValue((config.getConfigWifiMbo()=='T'?1:0));
        
        
        int wifiIpObtidoVia = 0;
        // 'D' and any unknown value give index 0 (DHCP); only 'M' gives index 1 (manual IP).
        switch (config.getConfigWifiDhcpMode()) {
            case 'D':
                wifiIpObtidoVia = 0;
                break;
            case 'M':
                wifiIpObtidoVia = 1;
                break;                
        }
        cboWifiIpObtidoVia.setValorInicial(wifiIpObtidoVia);
        cboWifiIpObtidoVia.setValue(wifiIpObtidoVia);
        
        
        // Each call reads the first four bytes of the config array into the four octet fields.
        popularIp(txtWifiIp, config.getConfigWifiIp());
        popularIp(txtWifiMask, config.getConfigWifiMask());
        popularIp(txtWifiGateway, config.getConfigWifiRouter());
        popularIp(txtWifiDns, config.getConfigWifiDns());
        
        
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
        Font f = label.getFont();
        label.setFont(new Font(f.getName(), Font.BOLD, 16));
        label.setForeground(Color.WHITE);
        return label;
    }
    
    
    private JPanel criarPanelDados() {
        // The field column is left-aligned and at least 60dlu wide, or wider if a component's
        // preferred width is larger.
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, left:[60dlu, pref]"));
        builder.append("Select Mode", criarComboWifiSelectBSSID_SSID());
        builder.append("BSSID", criarCampoWifiBSSID());
        builder.append("Nome (SSID)", criarCampoWifiSSID());
        builder.append("Senha", criarPanelWifiPassword());
        builder.append("Canal", criarComboWifiChannel());
        builder.append("Roaming", criarComboWifiRoaming());
        builder.append("Transition BSS", criarComboWifiTransitionBss());
        builder.append("MBO", criarComboWifiMbo());
        builder.append("DHCP", criarComboWifiIpObtidoVia());
        builder.append("IP", criarPanelIp(txtWifiIp));
        builder.append("Máscara", criarPanelIp(txtWifiMask));
        builder.append("Gateway", criarPanelIp(txtWifiGateway));
        builder.append("DNS", criarPanelIp(txtWifiDns));
        builder.border(Borders.DIALOG);
        return builder.getPanel();
    }
    
    
    private ComboCampo criarComboWifiSelectBSSID_SSID() {
        ComboCampo cbo = new ComboCampo();
        // Index 0 is BSSID mode and index 1 is SSID mode, matching the 'B'/'S' mapping in
        // carregarDados and salvar.
        cbo.setModel(new ComboCampoModel(new String[]{"BDSID Mode", "SSID Mode"}));
        cbo.setGatilhoAteracaoValor(() -> {
            // The BSSID field is editable only while index 0 is selected.
            mskWifiBSSID.setEnabled(cbo.getValue() == 0);
        });
        
        cboWifiSelectBSSID_SSID = cbo;
        return cbo;
    }
    
    
    private TxtMskTexto criarCampoWifiBSSID() {
        TxtMskTexto txt = new TxtMskTexto();
        txt.setColumns(14);
        txt.executarTratamentoAlteracaoValor();
        try {
            // H accepts one hex digit, so the mask allows six two-digit groups separated by
            // colons, 17 characters in all. If the mask cannot be created or installed, the
            // exception is printed and the field stays without a mask.
            MaskFormatter mask = new MaskFormatter("HH:HH:HH:HH:HH:HH");
            mask.install(txt);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        mskWifiBSSID = txt;
        return txt;
    }
    
    
    private TxtTexto criarCampoWifiSSID() {
        TxtTexto txt = new TxtTexto();
        txt.setColumns(32);
        txt.executarTratamentoAlteracaoValor();
        // Replaces the field's document with a MaxLengthDocument built with 32.
        txt.setDocument(new MaxLengthDocument(32));
        
        txtWifiSSID = txt;
        return txt;
    }
    
    
    private ComboCampo criarComboWifiRoaming() {
        ComboCampo cbo = new ComboCampo();
        cbo.setModel(new ComboCampoModel(new String[]{"Desativado", "Ativado"}));
        
        cboWifiRoaming = cbo;
        return cbo;
    }
    
    
    private ComboCampo criarComboWifiTransitionBss() {
        ComboCampo cbo = new ComboCampo();
        cbo.setModel(new ComboCampoModel(new String[]{"Desativado", "Ativado"}));
        
        cboWifiTransitionBss = cbo;
        return cbo;
    }
    
    
    private ComboCampo criarComboWifiMbo() {
        ComboCampo cbo = new ComboCampo();
        cbo.setModel(new ComboCampoModel(new String[]{"Desativado", "Ativado"}));
        
        cboWifiMbo = cbo;
        return cbo;
    }
    
    
    private ComboCampo criarComboWifiIpObtidoVia() {
        ComboCampo cbo = new ComboCampo();
        cbo.setModel(new ComboCampoModel(new String[]{"DHCP (Automático)", "IP Manual"}));
        cbo.setGatilhoAteracaoValor(() -> {
            // Index 1 (manual IP) enables all sixteen octet fields and index 0 disables them. The
            // loop bound comes from txtWifiIp because all four arrays have length 4.
            boolean habilitar = cbo.getValue() == 1;
            for (int i = 0; i < txtWifiIp.length; i++) {
                txtWifiIp[i].setEnabled(habilitar);
                txtWifiMask[i].setEnabled(habilitar);
                txtWifiGateway[i].setEnabled(habilitar);
                txtWifiDns[i].setEnabled(habilitar);
            }
        });
        
        cboWifiIpObtidoVia = cbo;
        return cbo;
    }
    
    
    private JPanel criarPanelWifiPassword() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref"));
        JPasswordField txt = criarCampoWifiPassword();
        JButton botao = criarBotaoMostrarWifiPassword(txt);
        // Places the password field and the show-password button side by side in one row.
        builder.append(txt, botao);
        return builder.getPanel();
    }
    
    
    private JPasswordField criarCampoWifiPassword() {
        JPasswordField txt = new JPasswordField();
        txt.setColumns(20);
        txt.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                // Highlights the field and selects its text on focus, so typing replaces the
                // stored password.
                txt.setBackground(ControlConstantes.COR_FOCO);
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
                    // Enter moves focus to the next component. invokeLater lets the current key
                    // event finish before focus changes.
                    SwingUtilities.invokeLater(() -> FocusManager.getCurrentManager().focusNextComponent());
                }
            }
        });
        txt.setDocument(new PlainDocument() {
            @Override
            public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
                // The whole insertion is rejected, not truncated, when the result would exceed 64
                // characters. For example, with 60 characters present, pasting 5 more gives 65 >
                // 64 and nothing is inserted. Null text is ignored.
                if ((text != null) && ((getLength() + text.length()) <= 64)) {
                    super.insertString(offset, text, attributes);                            
                }
            }
        });
        
        txtWifiPassword = txt;
        return txt;
    }
    
    
    private JButton criarBotaoMostrarWifiPassword(JPasswordField txt) {
        JButton botao = new JButton();
        // Not focusable, so pressing the button does not take focus away from the password field.
        botao.setFocusable(false);
        botao.setToolTipText("Mostrar senha");
        botao.setIcon(new ImageIcon(getClass().getResource("/images/olho.png")));
        botao.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Echo char 0 shows the password in plain text while the mouse button is held;
                // releasing it restores '*' masking.
                txt.setEchoChar((char) 0);
            }
            @Override
            public void mouseReleased(MouseEvent e) {
                txt.setEchoChar('*');
            }
        });
        
        return botao;
    }
    
    
    private ComboCampo criarComboWifiChannel() {
        // Fifteen entries: index 0 is "Automático" and indexes 1 to 14 are the channel numbers, so
        // each index equals its channel.
        String[] canais = new String[15];
        canais[0] = "Automático";
        for (int i = 1; i < canais.length; i++) {
            canais[i] = String.valueOf(i);
        }
        ComboCampo cbo = new ComboCampo();
        cbo.setModel(new ComboCampoModel(canais));
        
        cboWifiChannel = cbo;
        return cbo;
    }
    
    
    private JPanel criarPanelIp(TxtInt[] campos) {
        // Seven pref columns with 2dlu gaps between them hold the four octet fields and the three
        // dot labels between them.
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref, 2dlu, pref"));
        
        for (int i = 0; i < 4; i++) {
            TxtInt txt = new TxtInt(3).minMax(0, 255).setIncrDescr(1);
            txt.setColumns(2);
            campos[i] = txt;
            if (i < 3) {
                txt.addKeyListener(new KeyAdapter() {
                    @Override
                    public void keyPressed(KeyEvent e) {
                        if (e.getKeyChar() == '.') {
                            FocusManager.getCurrentManager().focusNextComponent();
                        }
                    }
                });
            }
        }
        builder.append(campos[0], new JLabel("."));
        builder.append(campos[1], new JLabel("."));
        builder.append(campos[2], new JLabel("."));
        builder.append(campos[3]);
        
        return builder.getPanel();
    }
    
    
    /**
     * valor must have at least as many entries as campos (four). The 0xFF mask reads bytes as
     * unsigned, so byte -64 shows as 192.
     */
    private void popularIp(TxtInt[] campos, byte[] valor) {
        for (int i = 0; i < campos.length; i++) {
            campos[i].setValorInicial(valor[i]&0xFF);
            campos[i].setValue(valor[i]&0xFF);
        }
    }
    
    
    private JPanel criarPanelBotoes() {
        // The growing middle column pushes Salvar and Cancelar to the right, with the network
        // search button alone on the left.
        FormLayout layout = new FormLayout("pref, fill:min:grow, pref, 4dlu, pref");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.append(criarBotaoProcurarRedes());
        builder.append(criarBotaoConfirmar());
        builder.append(criarBotaoCancelar());
        builder.border(Borders.DLU4);
        return builder.getPanel();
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
        botao.addActionListener((e) -> {
            // Opening the discovery dialog is deferred until after the action event has finished.
            SwingUtilities.invokeLater(this::procurarRedes);
        });
        
        botaoProcurarRedes = botao;
        return botao;
    }
    
    
    private JButton criarBotaoConfirmar() {
        JButton botao = new JButton("Salvar");
        botao.setMnemonic('S');
        botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/confirmar.png")));
        botao.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    // Enter on the focused button saves through invokeLater; mouse clicks and the
                    // S mnemonic save through the action listener below.
                    SwingUtilities.invokeLater(() -> salvar());
                }
            }
        });
        botao.addActionListener((e) -> {
            salvar();
        });
        
        botaoConfirmar = botao;
        return botao;
    }
    
    
    private JButton criarBotaoCancelar() {
        JButton botao = new JButton("Cancelar");
        botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/cancelar.png")));
        botao.addActionListener((e) -> {
            SwingUtilities.invokeLater(this::cancelar);
        });
        
        botaoCancelar = botao;
        return botao;
    }
    
    
    private void procurarRedes() {
        
        
        // The discovery dialog is parented to this dialog. The form changes only when its abrir
        // returns true.
        TelaConfiguracaoIotWifiDiscovery telaProcuraRede = new TelaConfiguracaoIotWifiDiscovery(tela);
        if (telaProcuraRede.abrir()) {
            WifiDiscorevyRemotoItem rede = telaProcuraRede.getRede();
            // Formatted in the same way as carregarDados, so the chosen network's BSSID must have
            // at least six bytes.
            String wifiBSSID = String.format("%02X:%02X:%02X:%02X:%02X:%02X",
                rede.getWifiBSSID()[0]&0xFF,
                rede.getWifiBSSID()[1]&0xFF,
                rede.getWifiBSSID()[2]&0xFF,
                rede.getWifiBSSID()[3]&0xFF,
                rede.getWifiBSSID()[4]&0xFF,
                rede.getWifiBSSID()[5]&0xFF);
            mskWifiBSSID.setValorInicial(wifiBSSID);
            mskWifiBSSID.setValue(wifiBSSID);
            txtWifiSSID.setValorInicial(rede.getWifiSSID());
            txtWifiSSID.setValue(rede.getWifiSSID());
            // The discovered channel number is used as the combo index, using the same
            // index-equals-channel rule as carregarDados.
            cboWifiChannel.setValorInicial(rede.getWifiChannel());
            cboWifiChannel.setValue(rede.getWifiChannel());
        }
        
        
    }
    
    
    private void salvar() {
        
        
        // Disabled so a second save cannot start while the send is running; the worker's done
        // callback enables it again.
        botaoConfirmar.setEnabled(false);
        
        
        // The reverse of the mapping in carregarDados: index 0 gives 'B' and index 1 gives 'S'.
        // Any other index leaves the mode as it was.
        int wifiSelectBSSID_SSID = cboWifiSelectBSSID_SSID.getValue();
        switch (wifiSelectBSSID_SSID) {
            case 0:
                config.setConfigWifiConnectionMode('B');
                break;
            case 1:
                config.setConfigWifiConnectionMode('S');
                break;
        }
        
        
        // Each colon-separated group is parsed as base 16 and cast to byte. For example, "FF"
        // parses to 255 and stores as -1. Groups that are missing or blank after trim leave 0 in
        // that byte. A group that fails to parse is printed and its byte also stays 0.
        byte[] wifiBSSIDBytes = new byte[6];
        String wifiBSSID = mskWifiBSSID.getText();
        String[] wifiBSSIDItens = wifiBSSID.split(":");
        for (int i = 0; i < wifiBSSIDBytes.length; i++) {
            if (wifiBSSIDItens.length == i) {
                break;
            }
            try {
                String val = wifiBSSIDItens[i].trim();
                if (!val.equals("")) {
                    wifiBSSIDBytes[i] = (byte) Integer.parseInt(val, 16);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        config.setConfigWifiBssid(wifiBSSIDBytes);
        
        
        // Index 0 gives 'D' and index 1 gives 'M', the reverse of the mapping in carregarDados.
        int wifiIpObtidoVia = cboWifiIpObtidoVia.getValue();
        switch (wifiIpObtidoVia) {
            case 0:
                config.setConfigWifiDhcpMode('D');
                break;
            case 1:
                config.setConfigWifiDhcpMode('M');
                break;                
        }
        
        
        config.setConfigWifiSsid(txtWifiSSID.getText());
        // getPassword returns a char array, which is turned into a String for the config.
        config.setConfigWifiPassword(String.valueOf(txtWifiPassword.getPassword()));
        // The combo index is stored as the channel number, so "Automático" is saved as 0.
        config.setConfigWifiChannel(cboWifiChannel.getValue());
        // Index 1 is saved as 'T' and anything else as 'F', for each of the three toggles.
        config.setConfigWifiRoaming(cboWifiRoaming.getValue() == 1 ? 'T' : 'F');
        config.setConfigWifiTransitionBss(cboWifiTransitionBss.getValue() == 1 ? 'T' : 'F');
        config.setConfigWifiMbo(cboWifiMbo.getValue() == 1 ? 'T' : 'F');
        
        
        byte[] ip = new byte[4];
        for (int i = 0; i < ip.length; i++) {
            // The int is cast to byte, so 255 is stored as -1. This is the same bit pattern that
            // popularIp reads back with 0xFF. The octets are saved even in DHCP mode, when the
            // fields are disabled but still hold values.
            ip[i] = (byte) txtWifiIp[i].getValue();
        }
        config.setConfigWifiIp(ip);
        
        
        byte[] mask = new byte[4];
        for (int i = 0; i < mask.length; i++) {
            mask[i] = (byte) txtWifiMask[i].getValue();
        }
        config.setConfigWifiMask(mask);
        
        
        byte[] gateway = new byte[4];
        for (int i = 0; i < gateway.length; i++) {
            gateway[i] = (byte) txtWifiGateway[i].getValue();
        }
        config.setConfigWifiRouter(gateway);
        
        
        byte[] dns = new byte[4];
        for (int i = 0; i < dns.length; i++) {
            dns[i] = (byte) txtWifiDns[i].getValue();
        }
        config.setConfigWifiDns(dns);
        
        
        // The send runs off the event thread so the dialog stays responsive. done runs back on the
        // event thread, where touching Swing components is allowed.
        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                
                // The send uses whatever communicator ComunicadorRemoto.getCurrentInstance returns
                // at the moment the worker runs.
                ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();
                comunicadorRemoto.wifiConexao(config);
                
                return null;
            };
            @Override
            protected void done() {
                botaoConfirmar.setEnabled(true);
                // get() rethrows any failure from doInBackground wrapped in an exception. The
                // wrapped cause decides the path: EcuException goes to TrataErro.tratar, and
                // anything else is printed, logged and reported to the user. The dialog is closed
                // only on success.
                try {
                    get();
                    sucesso = true;
                    fechar();
                } catch (Exception ex) {
                    if (ex.getCause() instanceof EcuException) {
                        TrataErro.tratar((Exception) ex.getCause());
                    } else {
                        ex.printStackTrace();
                        TrataErro.gravarLog(ex);
                        JOptionPane.showMessageDialog(tela, "Falha ao conectar à rede Wi-Fi.", "Wogen Remote",
                                JOptionPane.ERROR_MESSAGE);
                    }
                }
            };
        };
        worker.execute();
        
        
    }
    
    
    /**
     * Closes without touching sucesso, so abrir returns false unless a save already succeeded.
     */
    private void cancelar() {
        fechar();
    }
    
    
    private void fechar() {
        // Hiding the modal dialog makes setVisible(true) in abrir return; dispose then releases
        // the dialog's native resources.
        tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        tela.setVisible(false);
        tela.dispose();
    }
    
    
    
    
}
