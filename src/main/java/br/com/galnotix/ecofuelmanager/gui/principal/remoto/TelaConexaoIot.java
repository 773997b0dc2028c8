/*
 * Shows a modal dialog with the state of the remote IoT link and lets the user connect or
 * disconnect it. The constructor builds the header, data and button panels, then starts a polling
 * thread that every 500 ms reads ids, timestamps and counters from the shared ComunicadorRemoto
 * and pushes them to the labels on the event thread. It then blocks in setVisible until the dialog
 * is disposed. The Conectar button runs confirmar, which either drops an existing link or tries an
 * API-mediated UDP connection with a direct broadcast fallback, all inside a SwingWorker whose
 * done() re-enables the buttons and reports the outcome. The volatile flags conectando,
 * cancelaConexao and processaStatus are shared by the event thread, the worker and the poller.
 */
package br.com.galnotix.ecofuelmanager.gui.principal.remoto;

import br.com.galnotix.ecofuelmanager.api.LoginApiManager;
import br.com.galnotix.ecofuelmanager.config.catalogo.CatalogoManager;
import br.com.galnotix.ecofuelmanager.config.catalogo.data.CatalogoItem;
import br.com.galnotix.ecofuelmanager.config.catalogo.data.ConexaoRecenteItem;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcu;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.remoto.ComunicadorRemoto;
import br.com.galnotix.ecofuelmanager.remoto.conexao.TipoConexaoRemotoEnum;
import br.com.galnotix.ecofuelmanager.remoto.util.ValidacaoRemoto;
import br.com.galnotix.ecofuelmanager.util.CUtil;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;

public class TelaConexaoIot {
    /**
     * The dialog itself; confirmar switches its close operation to DO_NOTHING_ON_CLOSE while a
     * connection runs, and done() and fechar switch it back to DISPOSE_ON_CLOSE.
     */
    private final JDialog tela;
    private JLabel lblPcId;
    private JLabel lblNome;
    private JLabel lblSerialId;
    private JLabel lblStatusConexao;
    private JLabel lblInicioConexao;
    private JLabel lblTempoConexao;
    private JLabel lblLatencia;
    private JLabel lblTipoRede;
    private JLabel lblQtdTentativasTimeout;
    private JLabel lblQtdMensagensInvalidas;
    private JLabel lblQtdErrosDecode;
    /**
     * Display name in the form "client - unit", resolved from the catalog only when the IoT id
     * changes; it is "-" when no catalog entry matches, and null until the first poll sets it.
     */
    private String nomeConexao;
    private JButton botaoConectar;
    private JButton botaoCancelar;
    /**
     * Keeps the polling loop alive; iniciarProcessoStatus sets it and windowClosed clears it, and
     * volatile lets the poller thread see the change.
     */
    private volatile boolean processaStatus;
    /**
     * True from confirmar until the worker's done(); while it is set, processarStatus shows "-"
     * for the session metrics and a transitional status, and cancelar requests cancellation
     * instead of closing.
     */
    private volatile boolean conectando;
    /**
     * Checked before each network step in the worker; once set, the remaining steps are skipped,
     * but a step already in progress is not interrupted.
     */
    private volatile boolean cancelaConexao = false;
    /**
     * Records the mode ("D" or "T") of the last successful API handshake; the next attempt starts
     * in the fast 'T' mode only when this is "T", so the first attempt uses 'D'.
     */
    private String ultimaTentativaConexao = "D";
    /**
     * IoT id for which nomeConexao was last resolved; -1 forces a catalog lookup on the first poll
     * unless the communicator itself reports -1.
     */
    private long ultimoIdIot = -1;
    /**
     * Captured once at construction; windowClosed reads ComunicadorRemoto.getCurrentInstance()
     * again instead of this field.
     */
    private final ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();

    public TelaConexaoIot(Frame parent) {
        // A single growing column stacks header, data and buttons vertically.
        var configFrm = new DefaultFormBuilder(new FormLayout("fill:pref:grow"));
        configFrm.append(criarPanelCabecalho());
        configFrm.append(criarPanelDados());
        configFrm.append(criarPanelBotoes());

        // The dialog is modal, so setVisible(true) below does not return until it is disposed;
        // everything it needs must therefore be set up before that call.
        tela = new JDialog(parent);
        tela.add(configFrm.getPanel());

        tela.setTitle("Wogen Remote");
        tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        tela.setModal(true);
        tela.setResizable(false);
        tela.pack();
        tela.setLocationRelativeTo(parent);

        tela.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                // windowClosed runs after dispose; it copies the remote IoT connected flag into
                // the ECU communicator and lets the poller stop at its next loop check, within 500
                // ms, or 4 s if it is in its error back-off.
                ComunicadorEcu.getCurrentInstance().setIotConectado(ComunicadorRemoto.getCurrentInstance().isIotConectado());
                processaStatus = false;
            }
        });

        // Both must come before setVisible: the key binding so Esc works at once, and the poller
        // so the labels fill in while the modal call blocks.
        tratarEscFechar();
        iniciarProcessoStatus();
        tela.setVisible(true);
    }

    private void tratarEscFechar() {
        // WHEN_IN_FOCUSED_WINDOW makes Esc work whichever child has focus; it calls fechar
        // directly, so it closes the dialog even while conectando is true, bypassing cancelar.
        tela.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Fechar");
        tela.getRootPane().getActionMap().put("Fechar", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fechar();
            }
        });
    }

    private JPanel criarPanelCabecalho() {
        var configFrm = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref"));
        configFrm.append(new JLabel(new ImageIcon(getClass().getResource("/images/ecu.png"))));
        configFrm.append(criarLabelCabecalho());
        configFrm.border(Borders.DLU4);

        JPanel panel = configFrm.getPanel();
        // Opaque plus the CINZA background gives the header a filled band behind the white bold
        // title.
        panel.setBackground(ItemOpcaoCor.CINZA.getValue());
        panel.setOpaque(true);
        return panel;
    }

    private JLabel criarLabelCabecalho() {
        var label = new JLabel("Informações da conexão");
        Font f = label.getFont();
        label.setFont(new Font(f.getName(), Font.BOLD, 16));
        label.setForeground(Color.WHITE);
        return label;
    }

    private JPanel criarPanelDados() {
        // Two columns, caption and value; each append(String, component) fills one row, and the
        // value column is fixed at 180dlu so changing texts don't resize the dialog.
        var configFrm = new DefaultFormBuilder(
                new FormLayout("pref, 4dlu, left:180dlu")
        );

        configFrm.append("ID do PC", criarLabelPcId());
        configFrm.append("Identificação", criarLabelNome());
        configFrm.append("Número de série", criarLabelSerialId());

        configFrm.appendSeparator("Dados da conexão");

        configFrm.append("Status", criarLabelStatusConexao());
        configFrm.append("Inicio da conexão", criarLabelInicioConexao());
        configFrm.append("Tempo de conexão", criarLabelTempoConexao());
        configFrm.append("Latencia", criarLabelLatencia());
        configFrm.append("Tipo de rede", criarLabelTipoRede());
        configFrm.append("Tentativas por timeout", criarLabelQtdTentativasTimeout());
        configFrm.append("Mensagens inválidas", criarLabelQtdMensagensInvalidas());
        configFrm.append("Erros por decode", criarLabelQtdErrosDecode());

        configFrm.border(Borders.DIALOG);

        return configFrm.getPanel();
    }

    /**
     * Each label factory creates a bold "-" placeholder and stores it in its field so
     * processarStatus can update it later; all of them run in the constructor before the poller
     * starts.
     */
    private JLabel criarLabelPcId() {
        var lbl = new JLabel("-");
        lbl.setFont(lbl.getFont().deriveFont(Font.BOLD));
        this.lblPcId = lbl;
        return lbl;
    }

    private JLabel criarLabelNome() {
        var lbl = new JLabel("-");
        lbl.setFont(lbl.getFont().deriveFont(Font.BOLD));
        this.lblNome = lbl;
        return lbl;
    }

    private JLabel criarLabelSerialId() {
        var lbl = new JLabel("-");
        lbl.setFont(lbl.getFont().deriveFont(Font.BOLD));
        this.lblSerialId = lbl;
        return lbl;
    }

    private JLabel criarLabelStatusConexao() {
        // Starts empty and opaque so the background colour set by processarStatus (green, red or
        // blue) is actually painted behind the white text.
        var lbl = new JLabel("");
        lbl.setOpaque(true);
        lbl.setForeground(Color.WHITE);
        lbl.setFont(lbl.getFont().deriveFont(Font.BOLD));
        lbl.setBorder(new BevelBorder(BevelBorder.RAISED));
        lbl.setHorizontalAlignment(SwingConstants.LEFT);
        this.lblStatusConexao = lbl;
        return lbl;
    }

    private JLabel criarLabelInicioConexao() {
        var lbl = new JLabel("-");
        lbl.setFont(lbl.getFont().deriveFont(Font.BOLD));
        this.lblInicioConexao = lbl;
        return lbl;
    }

    private JLabel criarLabelTempoConexao() {
        var lbl = new JLabel("-");
        lbl.setFont(lbl.getFont().deriveFont(Font.BOLD));
        this.lblTempoConexao = lbl;
        return lbl;
    }

    private JLabel criarLabelLatencia() {
        var lbl = new JLabel("-");
        lbl.setFont(lbl.getFont().deriveFont(Font.BOLD));
        this.lblLatencia = lbl;
        return lbl;
    }

    private JLabel criarLabelTipoRede() {
        var lbl = new JLabel("-");
        lbl.setFont(lbl.getFont().deriveFont(Font.BOLD));
        this.lblTipoRede = lbl;
        return lbl;
    }

    private JLabel criarLabelQtdTentativasTimeout() {
        var lbl = new JLabel("-");
        lbl.setFont(lbl.getFont().deriveFont(Font.BOLD));
        this.lblQtdTentativasTimeout = lbl;
        return lbl;
    }

    private JLabel criarLabelQtdMensagensInvalidas() {
        var lbl = new JLabel("-");
        lbl.setFont(lbl.getFont().deriveFont(Font.BOLD));
        this.lblQtdMensagensInvalidas = lbl;
        return lbl;
    }

    private JLabel criarLabelQtdErrosDecode() {
        var lbl = new JLabel("-");
        lbl.setFont(lbl.getFont().deriveFont(Font.BOLD));
        this.lblQtdErrosDecode = lbl;
        return lbl;
    }

    private JPanel criarPanelBotoes() {
        // Columns are pref, a growing filler and pref; rows are the button row and a 3dlu bottom
        // gap.
        var layout = new FormLayout(
                "pref, fill:min:grow, pref",
                "pref, 3dlu"
        );
        var configFrm = new DefaultFormBuilder(layout);
        configFrm.append(criarBotaoConectar());
        configFrm.append(criarBotaoCancelar());
        configFrm.border(Borders.DLU4);
        return configFrm.getPanel();
    }

    private JButton criarBotaoConectar() {
        var botao = new JButton("Conectar");
        botao.setMnemonic('S');
        botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/conectar.png")));

        // Enter on the focused button is handled separately and queued with invokeLater; clicks
        // arrive through the action listener below, and both call confirmar with a null password.
        botao.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    SwingUtilities.invokeLater(() -> confirmar(null));
                }
            }
        });

        botao.addActionListener(e -> confirmar(null));
        this.botaoConectar = botao;

        return botao;
    }

    private JButton criarBotaoCancelar() {
        var botao = new JButton("Fechar");
        botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/cancelar.png")));

        // Fechar goes through cancelar, so during a connection it only requests cancellation
        // rather than closing.
        botao.addActionListener(e -> SwingUtilities.invokeLater(this::cancelar));

        this.botaoCancelar = botao;

        return botao;
    }

    /**
     * Runs on the event thread; the catalog lookup and the recent-connection record happen here,
     * and all network work happens in the worker.
     */
    private void confirmar(String senhaInformada) {

        // Blocks the window's close button while the worker runs so the dialog isn't disposed
        // mid-connection; cancelaConexao is reset so an earlier cancel doesn't abort this attempt.
        this.tela.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        this.botaoConectar.setEnabled(false);
        this.cancelaConexao = false;
        this.conectando = true;

        String senha = "0000";
        if (senhaInformada != null) {
            senha = senhaInformada;
        }

        CatalogoItem catalogoItem = null;
        // Only for a new connection: converts the communicator's unit id to a serial, looks it up
        // in the catalog and records a UDP_TENTATIVA recent connection. On a miss or an exception
        // catalogoItem stays null, and the worker skips the API path and broadcasts with zero ids.
        if (!this.comunicadorRemoto.isIotConectado()) {
            try {
                String unitUuid = ValidacaoRemoto.convertDispositivoIdToSerial(this.comunicadorRemoto.getIdUnit());
                catalogoItem = CatalogoManager.pesquisarCatalogoItemPorUnitId(unitUuid);
                if (catalogoItem != null) {
                    CatalogoManager.adicionarConexaoRecente(new ConexaoRecenteItem(catalogoItem.getUnitUuid(), System.currentTimeMillis(), TipoConexaoRemotoEnum.UDP_TENTATIVA.ordinal()));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                TrataErro.gravarLog(ex);
            }
        }

        // Effectively final copy so the anonymous worker can read it.
        CatalogoItem conexaoSelecionada = catalogoItem;

        // The worker yields a reply character that done() maps to a message; null means the
        // disconnect path, which closes silently.
        SwingWorker<Character, Void> worker = new SwingWorker<>() {
            @Override
            protected Character doInBackground() throws Exception {
                var resposta = ' ';
                int i;
                boolean euLento;

                // When already connected the button acts as Desconectar: drop the link, close the
                // dialog and return null.
                if (TelaConexaoIot.this.comunicadorRemoto.isIotConectado()) {
                    TelaConexaoIot.this.comunicadorRemoto.efetuarDesconexaoIot();
                    fechar();
                    return null;
                }

                // Defaults to the communicator's IoT id; it is replaced by the catalog's IoT uuid,
                // parsed as unsigned hex (for example "00000000000000FF" becomes 255), only when
                // the unit token had to be renewed.
                long dispositivoId = TelaConexaoIot.this.comunicadorRemoto.getIdIot();
                if (conexaoSelecionada != null && !conexaoSelecionada.getUnitUuid().isEmpty()) {
                    LoginApiManager loginApiManager = LoginApiManager.getInstance();

                    String jwtUnit = conexaoSelecionada.getJwtUnit();
                    // An invalid unit token triggers a new loginUnit; an empty result, or a
                    // catalog entry missing on the re-read, ends the attempt with '*', shown as a
                    // server communication failure.
                    if (!loginApiManager.isTokenUnitValid(jwtUnit)) {
                        jwtUnit = loginApiManager.loginUnit(conexaoSelecionada.getUnitUuid());
                        if (jwtUnit == null || jwtUnit.isEmpty()) {
                            resposta = '*';
                            return resposta;
                        }
                        CatalogoItem catalogoItem = CatalogoManager.pesquisarCatalogoItemPorUnitId(conexaoSelecionada.getUnitUuid());
                        if (catalogoItem == null) {
                            resposta = '*';
                            return resposta;
                        }
                        dispositivoId = Long.parseUnsignedLong(catalogoItem.getIotUuid(), 16);
                    }
                }

                boolean recebeuConexaoLocal = false;

                // ---------------------------------------------
                // >>> API
                euLento = !Objects.equals(ultimaTentativaConexao, "T");
                if (conexaoSelecionada != null && !conexaoSelecionada.getUnitUuid().isEmpty()) {
                    // At most two API attempts, and the second happens only after an exception,
                    // because any completed non-'A' reply hits the break. An exception flips
                    // euLento, so a first failure in 'D' mode retries in 'T', and notes whether a
                    // local-network handshake was seen.
                    for (i = 0; i < 2; i++) {
                        try {
                            TelaConexaoIot.this.comunicadorRemoto.setIotConectado(false);
                            TelaConexaoIot.this.comunicadorRemoto.iniciar(TipoConexaoRemotoEnum.UDP);
                            if (!cancelaConexao) {
                                TelaConexaoIot.this.comunicadorRemoto.pedirDataHoraIpExterno();
                            }
                            if (!cancelaConexao) {
                                resposta = TelaConexaoIot.this.comunicadorRemoto.solicitaConexaoApi(CUtil.strHexToLong(conexaoSelecionada.getUnitUuid()), dispositivoId, euLento ? 'D' : 'T');
                            }

                            // On 'A' the handshake and the connect run unless cancelled, and 'A'
                            // is returned even if cancellation skipped them;
                            // ultimaTentativaConexao is set only when the handshake returned
                            // without throwing.
                            if (resposta == 'A') {
                                if (!cancelaConexao) {
                                    TelaConexaoIot.this.comunicadorRemoto.executarHandshakeIot(true, true, euLento);
                                    ultimaTentativaConexao = euLento ? "D" : "T";
                                }
                                if (!cancelaConexao) {
                                    TelaConexaoIot.this.comunicadorRemoto.efetuarConexaoIot();
                                }
                                return resposta;
                            }
                            // so tenta novamente quando houve excecao
                            break;
                        } catch (Exception ex1) {
                            System.err.println(ex1.toString());
                            euLento = !euLento;
                            if (TelaConexaoIot.this.comunicadorRemoto.isRecebeuHandshakeRedeLocal()) {
                                recebeuConexaoLocal = true;
                            }
                        }

                        // After an exception resposta may already hold a reply from
                        // solicitaConexaoApi; if it is anything other than no reply or 'A',
                        // retrying stops.
                        if (resposta != ' ' && resposta != 'A') {
                            break;
                        }
                    }

                    // One fallback attempt in 'R' mode, run only when there was still no reply or
                    // when 'A' was received but a later step threw.
                    for (i = 0; i < 1; i++) {
                        if (resposta == ' ' || resposta == 'A') {
                            try {
                                TelaConexaoIot.this.comunicadorRemoto.setIotConectado(false);
                                TelaConexaoIot.this.comunicadorRemoto.iniciar(TipoConexaoRemotoEnum.UDP);
                                if (!cancelaConexao) {
                                    TelaConexaoIot.this.comunicadorRemoto.pedirDataHoraIpExterno();
                                }
                                if (!cancelaConexao) {
                                    resposta = TelaConexaoIot.this.comunicadorRemoto.solicitaConexaoApi(CUtil.strHexToLong(conexaoSelecionada.getUnitUuid()), dispositivoId, 'R');
                                }
                                if (resposta == 'A') {
                                    if (!cancelaConexao) {
                                        TelaConexaoIot.this.comunicadorRemoto.executarHandshakeIot(true, false, false);
                                    }
                                    if (!cancelaConexao) {
                                        TelaConexaoIot.this.comunicadorRemoto.efetuarConexaoIot();
                                    }
                                    return resposta;
                                }
                            } catch (Exception ex1) {
                                System.err.println(ex1.toString());
                            }
                        }
                    }

                }

                // ---------------------------------------------
                // >>> Direto
                if (resposta == ' ' || resposta == 'O' || (resposta == 'A' && recebeuConexaoLocal)) {
                    for (i = 0; i < 1; i++) {
                        try {
                            TelaConexaoIot.this.comunicadorRemoto.setIotConectado(false);
                            TelaConexaoIot.this.comunicadorRemoto.iniciar(TipoConexaoRemotoEnum.UDP);

                            if (!cancelaConexao) {
                                // With no catalog entry the ownership ids, access level and tokens
                                // stay zero; the user id always comes from the logged-in user's
                                // hex uuid.
                                long idParner = 0, idClient = 0, idUnit = 0;
                                long idUser = CUtil.strHexToLong(LoginApiManager.getInstance().getUserUuid());
                                int accessLevel = 0;
                                long jwtUnitWogentime = 0, directConnectToken = 0;
                                char attachStatus = ' ';

                                if (conexaoSelecionada != null) {
                                    idParner = CUtil.strHexToLong(conexaoSelecionada.getPartnerUuid());
                                    idClient = CUtil.strHexToLong(conexaoSelecionada.getClientUuid());
                                    idUnit = CUtil.strHexToLong(conexaoSelecionada.getUnitUuid());
                                    accessLevel = conexaoSelecionada.getAccessLevel();
                                    jwtUnitWogentime = conexaoSelecionada.getJwtUnitWogenTime();
                                    directConnectToken = conexaoSelecionada.getDirectconnectToken();
                                }

                                // The first 'D' broadcast carries device and ownership ids. On 'F'
                                // the attach status decides: 'A' with a known unit sends a 'U'
                                // broadcast with the user's credentials, 'A' without a unit yields
                                // '/', and any other status sends an 'I' broadcast with access
                                // level 200.
                                resposta = TelaConexaoIot.this.comunicadorRemoto.broadcast('D', dispositivoId, idParner, idClient, idUnit, 'X', 0, 0, 0, 0);
                                if (resposta == 'F') {
                                    attachStatus = TelaConexaoIot.this.comunicadorRemoto.getAttachStatus();
                                    if (attachStatus == 'A') {
                                        if (idUnit != 0) {
                                            resposta = TelaConexaoIot.this.comunicadorRemoto.broadcast('U', 0, 0, 0, 0, ' ', idUser, accessLevel, jwtUnitWogentime, directConnectToken);
                                        } else {
                                            resposta = '/';
                                        }
                                    } else {
                                        resposta = TelaConexaoIot.this.comunicadorRemoto.broadcast('I', 0, 0, 0, 0, ' ', idUser, 200, jwtUnitWogentime, directConnectToken);
                                    }
                                }

                                // On 'T' with a catalog entry the unit is logged in again and the
                                // catalog re-read for a fresh access level and tokens before
                                // retrying the 'U' broadcast; if login or lookup fails, resposta
                                // stays 'T' and done() shows the generic error.
                                if (resposta == 'T' && conexaoSelecionada != null) {
                                    String jwtUnit = LoginApiManager.getInstance().loginUnit(conexaoSelecionada.getUnitUuid());
                                    if (jwtUnit != null && !jwtUnit.isEmpty()) {
                                        var catalogoItem = CatalogoManager.pesquisarCatalogoItemPorUnitId(conexaoSelecionada.getUnitUuid());
                                        if (catalogoItem != null) {
                                            accessLevel = catalogoItem.getAccessLevel();
                                            jwtUnitWogentime = catalogoItem.getJwtUnitWogenTime();
                                            directConnectToken = catalogoItem.getDirectconnectToken();
                                            resposta = TelaConexaoIot.this.comunicadorRemoto.broadcast('U', 0, 0, 0, 0, ' ', idUser, accessLevel, jwtUnitWogentime, directConnectToken);
                                        }
                                    }
                                }

                            }

                            // Only 'A' leads to the direct handshake (no API, local flag true) and
                            // the connect step.
                            if (resposta == 'A') {
                                if (!cancelaConexao) {
                                    TelaConexaoIot.this.comunicadorRemoto.executarHandshakeIot(false, true, false);
                                }
                                if (!cancelaConexao) {
                                    TelaConexaoIot.this.comunicadorRemoto.efetuarConexaoIot();
                                }
                                return resposta;
                            }
                        } catch (Exception ex1) {
                            System.err.println(ex1.toString());
                        }
                    }
                }

                // Returns the last reply assigned; an exception in the direct path leaves the
                // value set before it was thrown.
                return resposta;
            }

            @Override
            protected void done() {
                try {
                    TelaConexaoIot.this.tela.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                    cancelaConexao = false;
                    conectando = false;
                    botaoConectar.setEnabled(true);
                    botaoCancelar.setEnabled(true);
                    try {
                        processarStatus();
                    } catch (Exception ex) {
                        TrataErro.gravarLog(ex);
                    }
                    boolean sucesso = false;
                    String msg = "";
                    // get() rethrows an exception escaping doInBackground (for example from
                    // loginUnit or parseUnsignedLong, which sit outside the try blocks) as
                    // ExecutionException, which the outer catch reports as a generic connection
                    // error.
                    Character resposta = get();
                    // Null comes from the disconnect path, where fechar was already called from
                    // the worker.
                    if (resposta == null) {
                        return;
                    }
                    switch (resposta) {
                        case 'A':
                            sucesso = true;
                            break;
                        case 'R':
                            msg = "IOT ocupado!";
                            break;
                        case 'U':
                            msg = "Dispositivo não encontrado!";
                            break;
                        case '/':
                            msg = "Dispositivo vinculado a uma Unidade que seu usuário não tem acesso!";
                            break;
                        case '-':
                        case 'O':
                            msg = "Offline, servidor não conseguiu contato!";
                            break;
                        case '*':
                            msg = "Não conseguiu comunicação com o servidor!";
                            break;
                        default:
                            msg = "Erro de conexão!";
                            break;
                    }
                    // On success both buttons are disabled and a separate thread closes the dialog
                    // after one second, so the user sees the CONECTADO status first.
                    if (sucesso) {
                        botaoConectar.setEnabled(false);
                        botaoCancelar.setEnabled(false);
                        var th = new Thread(() -> {
                            try {
                                Thread.sleep(1000);
                                fechar();
                            } catch (InterruptedException e) {
                                throw new RuntimeException(e);
                            }
                        });
                        th.start();
                    } else {
                        // showConfirmDialog with DEFAULT_OPTION serves as a plain error box with a
                        // single button.
                        JOptionPane.showConfirmDialog(TelaConexaoIot.this.tela, msg, "Atenção!", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    TrataErro.gravarLog(ex);
                    JOptionPane.showConfirmDialog(TelaConexaoIot.this.tela, "Erro de conexão!", "Atenção!", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
                }
            }
        };
        worker.execute();
    }

    /**
     * During a connection this only raises the cancel flag and disables Fechar so it can't be
     * pressed again; done() re-enables it. Otherwise it closes the dialog.
     */
    private void cancelar() {
        if (conectando) {
            this.cancelaConexao = true;
            this.botaoCancelar.setEnabled(false);
        } else {
            fechar();
        }
    }

    /**
     * Called every 500 ms from the poller thread and once from done() on the event thread; it
     * reads the communicator on the calling thread and hands only the label updates to
     * invokeLater.
     */
    private void processarStatus() {
        // The catalog lookup runs only when the IoT id changes. Because ultimoIdIot is updated
        // before the lookup, a failed lookup is not retried until the id changes again, and
        // nomeConexao keeps its previous value.
        if (ultimoIdIot != this.comunicadorRemoto.getIdIot()) {
            ultimoIdIot = this.comunicadorRemoto.getIdIot();
            try {
                var itemCatalogo = CatalogoManager.pesquisarCatalogoItemPorIotId(ValidacaoRemoto.convertDispositivoIdToSerial(comunicadorRemoto.getIdIot()));
                if (itemCatalogo != null) {
                    nomeConexao = String.format("%s - %s", itemCatalogo.getClientLabel(), itemCatalogo.getUnitLabel());
                } else {
                    nomeConexao = "-";
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                TrataErro.gravarLog(ex);
            }
        }
        // A new SimpleDateFormat per call, because that class is not thread-safe and this method
        // runs on two threads.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        // A null start date makes format throw; in the poller that leads to the 4-second back-off,
        // and in done() the exception is logged.
        String dataInicio = dateFormat.format(comunicadorRemoto.getDataConexaoInicial());
        long tempoInicio = comunicadorRemoto.getDataConexaoInicial().getTime();
        long tempoFim;
        // No end date means the session is still open, so elapsed time runs up to now; a start at
        // 10:00:00 polled at 10:01:05 gives 65000 ms, shown as "000 00:01:05".
        if (comunicadorRemoto.getDataConexaoFinal() == null) {
            tempoFim = System.currentTimeMillis();
        } else {
            tempoFim = comunicadorRemoto.getDataConexaoFinal().getTime();
        }
        long tempoConexao = tempoFim - tempoInicio;
        String latencia = String.format("%d ms", comunicadorRemoto.getMediaLatencia());
        String tipoRede;
        // Maps the communicator's address kind to a caption; any constant not listed shows "-".
        switch (comunicadorRemoto.getTipoIp()) {
            case IP_SERVIDOR:
                tipoRede = "Servidor";
                break;
            case IP_INTERNO_IOT:
                tipoRede = "Interna (LAN)";
                break;
            case IP_EXTERNO_IOT:
                tipoRede = "Externa (WAN)";
                break;
            case IP_ROUTER_IOT:
                tipoRede = "Router (WAN)";
                break;
            case USB_SERIAL:
                tipoRede = "Cabo (USB)";
                break;
            default:
                tipoRede = "-";
                break;
        }

        // Counters are read here, off the event thread, and captured in the runnable below.
        int qtdTentativasTimeout = comunicadorRemoto.getQtdTentiativasTimeout();
        int qtdMensagensInvalidas = comunicadorRemoto.getQtdMensagensInvalidas();
        int qtdErrosDecode = comunicadorRemoto.getQtdErrosDecode();

        SwingUtilities.invokeLater(() -> {
            // conectando is read when the runnable runs, not when it was queued; during a
            // connection the ids and name stay visible while the session metrics show "-".
            if (!conectando) {
                lblPcId.setText(String.format("%016X", comunicadorRemoto.getIdChamandor()));
                lblNome.setText(nomeConexao);
                lblSerialId.setText(String.format("%016X", comunicadorRemoto.getIdIot()));
                lblInicioConexao.setText(dataInicio);
                lblTempoConexao.setText(formatarTempo(tempoConexao));
                lblLatencia.setText(latencia);
                lblTipoRede.setText(tipoRede);
                lblQtdTentativasTimeout.setText(String.valueOf(qtdTentativasTimeout));
                lblQtdMensagensInvalidas.setText(String.valueOf(qtdMensagensInvalidas));
                lblQtdErrosDecode.setText(String.valueOf(qtdErrosDecode));
            } else {
                lblPcId.setText(String.format("%016X", comunicadorRemoto.getIdChamandor()));
                lblNome.setText(nomeConexao);
                lblSerialId.setText(String.format("%016X", comunicadorRemoto.getIdIot()));
                lblInicioConexao.setText("-");
                lblTempoConexao.setText("-");
                lblLatencia.setText("-");
                lblTipoRede.setText("-");
                lblQtdTentativasTimeout.setText("-");
                lblQtdMensagensInvalidas.setText("-");
                lblQtdErrosDecode.setText("-");
            }
        });

        // The connected state picks the button's role and the status colour: Desconectar with
        // green CONECTADO, or Conectar with red DESCONECTADO, and blue while conectando. Comparing
        // the text first avoids reloading the icon every 500 ms. For a USB link the button is
        // enabled only while connected.
        if (this.comunicadorRemoto.isIotConectado()) {
            SwingUtilities.invokeLater(() -> {
                if (comunicadorRemoto.isConexaoUsb()) {
                    botaoConectar.setEnabled(true);
                }
                if (!botaoConectar.getText().equals("Desconectar")) {
                    botaoConectar.setText("Desconectar");
                    botaoConectar.setIcon(new ImageIcon(getClass().getResource("/images/botao/desconectar.png")));
                }
                if (!conectando) {
                    lblStatusConexao.setBackground(new Color(0, 100, 0));
                    lblStatusConexao.setText(" CONECTADO ");
                } else {
                    lblStatusConexao.setBackground(new Color(54, 112, 148));
                    lblStatusConexao.setText(" DESCONECTANDO... ");
                }
            });
        } else {
            SwingUtilities.invokeLater(() -> {
                if (comunicadorRemoto.isConexaoUsb()) {
                    botaoConectar.setEnabled(false);
                }
                if (!botaoConectar.getText().equals("Conectar")) {
                    botaoConectar.setText("Conectar");
                    botaoConectar.setIcon(new ImageIcon(getClass().getResource("/images/botao/conectar.png")));
                }
                if (!conectando) {
                    lblStatusConexao.setBackground(new Color(178, 34, 34));
                    lblStatusConexao.setText(" DESCONECTADO ");
                } else {
                    lblStatusConexao.setBackground(new Color(54, 112, 148));
                    lblStatusConexao.setText(" CONECTANDO... ");
                }
            });
        }
    }

    /**
     * The guard prevents a second poller; the loop ends once processaStatus is false. An exception
     * triggers a 4-second back-off, and an interrupt during that back-off ends the thread with a
     * RuntimeException.
     */
    private void iniciarProcessoStatus() {
        if (processaStatus) {
            return;
        }
        processaStatus = true;
        new Thread(() -> {
            while (processaStatus) {
                try {
                    processarStatus();
                    Thread.sleep(500);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    try {
                        Thread.sleep(4000);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }).start();
    }

    /**
     * Converts milliseconds to "DDD HH:MM:SS", truncating to whole seconds first; 90061000 ms is
     * 90061 s, which is 1 day, 1 hour, 1 minute and 1 second, giving "001 01:01:01". Dividing by 1
     * and rounding leaves the seconds unchanged.
     */
    private String formatarTempo(long valor) {
        int dias;
        int horas;
        int minutos;
        int segundos;
        int parcial;

        valor /= 1000;
        parcial = (int) valor;

        dias = parcial / (60 * 60 * 24);
        parcial %= (60 * 60 * 24);

        horas = parcial / (60 * 60);
        parcial %= (60 * 60);

        minutos = parcial / (60);
        parcial %= (60);

        segundos = Math.round((float) parcial / (float) (1));


        return String.format("%03d %02d:%02d:%02d", dias, horas, minutos, segundos);
    }

    /**
     * Restores DISPOSE_ON_CLOSE in case confirmar switched it off. Disposing the dialog ends the
     * blocking setVisible(true) call made in the constructor and fires windowClosed.
     */
    private void fechar() {
        // Reached from the event thread (Esc, cancelar), from the worker thread on disconnect and
        // from the delayed thread after success.
        this.tela.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.tela.dispose();
    }
}
