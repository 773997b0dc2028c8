/*
 * Runs a modal Swing dialog where a logged-in user picks a remote IoT device and connects to it or
 * disconnects from it. Devices come from one of three tabs: the server catalog, the
 * recent-connections history, or a UDP broadcast search of the local network. Opening the dialog
 * starts a login check in a SwingWorker, followed by catalog and alarm loading; catalog units are
 * flattened into client title rows and unit rows, then narrowed by a filter field. confirmar reads
 * the selection from the active tab, and its worker tries server-brokered UDP requests, then a
 * broadcast fallback, returning a response character that done() maps to a message. A background
 * thread polls ComunicadorRemoto every 500 ms to refresh the status labels, and each worker sets
 * DO_NOTHING_ON_CLOSE while it runs.
 */
package br.com.galnotix.ecofuelmanager.gui.principal.remoto;

import br.com.galnotix.ecofuelmanager.api.LoginApiManager;
import br.com.galnotix.ecofuelmanager.api.api.app.access_list.data.dto.AppAccessList;
import br.com.galnotix.ecofuelmanager.api.api.app.access_list.data.dto.UserAccessListClient;
import br.com.galnotix.ecofuelmanager.api.api.app.access_list.data.dto.UserAccessListUnit;
import br.com.galnotix.ecofuelmanager.config.catalogo.CatalogoManager;
import br.com.galnotix.ecofuelmanager.config.catalogo.data.Catalogo;
import br.com.galnotix.ecofuelmanager.config.catalogo.data.CatalogoItem;
import br.com.galnotix.ecofuelmanager.config.catalogo.data.ConexaoRecenteItem;
import br.com.galnotix.ecofuelmanager.ecu.ComunicadorEcu;
import br.com.galnotix.ecofuelmanager.erro.TrataErro;
import br.com.galnotix.ecofuelmanager.gui.control.TxtTexto;
import br.com.galnotix.ecofuelmanager.gui.monitoramento.painel.alarme.monitoralarmstring.AlarmStringManager;
import br.com.galnotix.ecofuelmanager.gui.principal.TelaPrincipal;
import br.com.galnotix.ecofuelmanager.gui.principal.email.TelaEnvioErro;
import br.com.galnotix.ecofuelmanager.gui.principal.remoto.configuracao.TelaConfiguracaoIot;
import br.com.galnotix.ecofuelmanager.gui.principal.remoto.login.TelaLogin;
import br.com.galnotix.ecofuelmanager.remoto.ComunicadorRemoto;
import br.com.galnotix.ecofuelmanager.remoto.conexao.ProcuraDispositivoRedeLocal;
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
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Owns the dialog and every widget in it. The criar* factory methods fill in the widget fields
 * while the constructor builds the panels, so every handler below relies on those builders having
 * run first.
 */
@SuppressWarnings({"Convert2Lambda", "Anonymous2MethodRef"})
public class TelaConexaoGradeAccessListIot {

    // The modal dialog. Its default close operation switches between DISPOSE_ON_CLOSE and
    // DO_NOTHING_ON_CLOSE, which blocks the window close button while a background worker is
    // running.
    private final JDialog tela;

    // Holds the recent-connection history shown in the "Recentes" tab. carregarItensConexaoRecente
    // refills it from CatalogoManager and removerConexaoRecente deletes from it.
    private JList<ConexaoRecenteItem> listConexoesRecentes;
    private DefaultListModel<ConexaoRecenteItem> modelConexoesRecentes;

    // Holds the whole flattened catalog, unfiltered. filtrarCatalogo copies a subset of it into
    // modelCatalogo, and carregarItensCatalogo replaces the whole list on each reload.
    private TxtTexto txtFiltroCatalogo;
    private List<ItemCatalogoAccessList> itensCatalogo = new ArrayList<>();
    private JList<ItemCatalogoAccessList> listCatalogo;
    private DefaultListModel<ItemCatalogoAccessList> modelCatalogo;

    // Holds the results of the local-network search. Only procurarRedeLocal's worker fills it,
    // through publish/process on the EDT.
    private JList<ItemProcuraRedeList> listProcuraRede;
    private DefaultListModel<ItemProcuraRedeList> modelProcuraRede;

    private JLabel lblEmailLogado;
    private JButton botaoLogout;
    private JTabbedPane tab;
    private JButton botaoRemoverConexaoRecente;
    private JButton botaoAtualizarCatalogo;
    private JButton botaoProcuraRedeLocal;

    // Set while a broadcast search is running and cleared when it ends. confirmar's worker keeps
    // asking this object to cancel and waits until the field becomes null before it starts
    // connecting.
    private ProcuraDispositivoRedeLocal procRedeLocal;

    private JLabel lblNome;
    private JLabel lblSerialId;
    private JLabel lblStatusConexao;
    private JLabel lblTempoConexao;

    private JButton botaoConectarProxy;

    private JButton botaoConectar;
    private JButton botaoCancelar;
    // Loop flag for the status polling thread. windowClosed clears it, so the thread stops after
    // its current sleep.
    private volatile boolean processaStatus;
    // True while confirmar's worker runs. cancelar reads it to choose between a cancel request and
    // closing, and processarStatus uses it to show "CONECTANDO..." or "DESCONECTANDO...".
    private volatile boolean conectando;
    // Text for the identification label. confirmar sets it from the selected item, and
    // processarStatus sets it from a catalog lookup whenever the device id changes.
    private String nomeConexao;
    // Checked between the steps of the connection worker. Each confirmar call and each worker
    // done() reset it to false.
    private volatile boolean cancelaConexao = false;
    // Device id whose name processarStatus looked up last. Starting at -1 makes the first poll do
    // the lookup unless the communicator itself reports -1.
    private long ultimoIdIot = -1;
    // Holds "D" or "T". After a successful server attempt it records which mode was used, and the
    // next attempt starts with euLento true unless this is "T".
    private String ultimaTentativaConexao = "D";

    // The communicator is captured once, when the dialog is built. Every method here shares this
    // instance.
    private final ComunicadorRemoto comunicadorRemoto = ComunicadorRemoto.getCurrentInstance();


    // Builds the three panels before creating the dialog, because the builders assign the widget
    // fields that the listeners and handlers use. A modal dialog's setVisible(true) blocks, so the
    // constructor returns only after the dialog has been disposed.
    public TelaConexaoGradeAccessListIot(Frame parent) {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow"));
        builder.append(criarPanelCabecalho());
        builder.append(criarPanelDados());
        builder.append(criarPanelBotoes());

        tela = new JDialog(parent);
        tela.add(builder.getPanel());
        tela.setTitle("Wogen Remote");
        tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        tela.setModal(true);
        tela.setResizable(false);
        tela.pack();
        tela.setLocationRelativeTo(parent);

        // On close, copies the remote communicator's connected flag into the ECU communicator and
        // stops the polling loop. On open, starts the login check.
        tela.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                ComunicadorEcu.getCurrentInstance().setIotConectado(ComunicadorRemoto.getCurrentInstance().isIotConectado());
                processaStatus = false;
            }
            @Override
            public void windowOpened(WindowEvent e) {
                // invokeLater lets the login check, and any TelaLogin dialog it opens over tela,
                // run after the open event has finished dispatching.
                SwingUtilities.invokeLater(() -> tratamentoLogin());
            }
        });

        tratarEscFechar();
        // Polling must start before setVisible, because setVisible does not return until the modal
        // dialog closes.
        iniciarProcessoStatus();

        listCatalogo.requestFocus();

        tela.setVisible(true);
    }

    // The WHEN_IN_FOCUSED_WINDOW binding fires no matter which child has focus. fechar disposes
    // the dialog even while a worker holds DO_NOTHING_ON_CLOSE, because that setting only affects
    // the window close button.
    private void tratarEscFechar() {
        tela.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Fechar");
        tela.getRootPane().getActionMap().put("Fechar", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fechar();
            }
        });
    }

    private JLabel criarLabelCabecalho() {
        JLabel label = new JLabel("Wogen Remote - EcoFuel Manager");
        Font f = label.getFont();
        label.setFont(new Font(f.getName(), Font.BOLD, 16));
        return label;
    }

    private JPanel criarPanelCabecalho() {
        // Columns are a margin, the icon, a gap, the title, a gap, and a right-aligned growing
        // logo column.
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("8dlu, pref, 8dlu, pref, 4dlu, right:pref:grow"));
        // Skips the leading margin column, so the icon lands in the second column.
        builder.nextColumn();
        builder.append(new JLabel(new ImageIcon(getClass().getResource("/images/conect_iot.png"))));
        builder.append(criarLabelCabecalho());
        builder.append(criarIconeBarra());

        JPanel panel = builder.getPanel();
        panel.setBackground(Color.WHITE);
        panel.setOpaque(true);
        panel.setBorder(new EtchedBorder());
        return panel;
    }

    private JLabel criarIconeBarra() {
        // The logo label carries the popup menu, which is the only place in this dialog that opens
        // the error-log sending screen.
        Icon iconeBarra = new ImageIcon(getClass().getResource("/images/logo_barra.jpg"));
        JLabel label = new JLabel(iconeBarra);
        label.setHorizontalTextPosition(JLabel.RIGHT);
        label.setIconTextGap(8);
        // A single-space text with an 8-pixel icon gap leaves padding to the right of the logo.
        label.setText(" ");
        label.setComponentPopupMenu(criarMenuLogoBarra());
        return label;
    }

    private JPopupMenu criarMenuLogoBarra() {
        JPopupMenu menuPopup = new JPopupMenu();

        JMenuItem menuEnviarErro = new JMenuItem("Enviar logs de erro e diagnóstico");
        // The error-sending dialog is parented to the main application window, not to this dialog.
        menuEnviarErro.addActionListener(e -> new TelaEnvioErro(TelaPrincipal.instance.getTela()));

        menuPopup.add(menuEnviarErro);
        return menuPopup;
    }

    private JPanel criarPanelDados() {
        // Rows are the login strip, a gap, a tab area fixed at 200dlu high, a gap, and the
        // connection data panel.
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(
                "fill:pref:grow",
                "pref, 4dlu, fill:200dlu, 3dlu, pref"));

        builder.append(criarPanelLogin());
        builder.nextRow();
        builder.append(criarTabLista());
        builder.nextRow();
        builder.append(criarPanelDadosConexao());
        builder.border(Borders.DIALOG);
        return builder.getPanel();
    }

    private JPanel criarPanelLogin() {
        // Columns are the label, a gap, the growing email label, a gap, and the logout button.
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(
                "pref, 4dlu, fill:min:grow, 4dlu, pref"));

        builder.append("E-mail logado", criarLabelEmailLogado(), criarBotaoLogout());
        builder.border(new CompoundBorder(new EtchedBorder(), Borders.DLU4));
        JPanel panel = builder.getPanel();
        panel.setOpaque(true);
        panel.setBackground(Color.WHITE);
        return panel;
    }

    private JLabel criarLabelEmailLogado() {
        // "Iniciando..." stays visible until tratamentoLogin's done() writes the logged-in email
        // or "-".
        JLabel lbl = new JLabel("Iniciando...");
        Font f = lbl.getFont();
        lbl.setFont(f.deriveFont(Font.BOLD));
        lblEmailLogado = lbl;
        return lbl;
    }

    private JButton criarBotaoLogout() {
        JButton botao = new JButton("Logout");
        botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/sair.png")));
        botao.addActionListener(e -> logout());
        botaoLogout = botao;
        return botao;
    }


    // Tab order matters. confirmar reads the catalog for index 0, the history for index 1 and the
    // search results for any other index, so reordering the tabs changes which list a connection
    // comes from.
    private JTabbedPane criarTabLista() {
        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.addTab("Catalogo", criarPanelCatalogo());
        tabbedPane.addTab("Recentes", criarPanelConexoesRecentes());
        tabbedPane.addTab("Procurar na Rede Local", criarPanelProcuraRede());

        // Index 0 gives focus to the catalog list; any other index gives focus to the
        // recent-connections list.
        tabbedPane.addChangeListener(e -> {
            if (tabbedPane.getSelectedIndex() == 0) {
                listCatalogo.requestFocus();
            } else {
                listConexoesRecentes.requestFocus();
            }
        });

        tab = tabbedPane;
        return tabbedPane;
    }



    private JPanel criarPanelCatalogo() {
        // The fixed 360dlu column is also used by the other two tab panels, so all three tabs have
        // the same width.
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(
                "fill:360dlu",
                "pref, 4dlu, pref, 2dlu, fill:min:grow"
        ));

        builder.append(criarBarraTarefasCatalogo());
        builder.nextRow();
        builder.append(criarPanelFiltroCatalogo());
        builder.nextRow();
        builder.append(new JScrollPane(
                criarListaCatalogo(),
                ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED));

        builder.border(Borders.DLU4);
        return builder.getPanel();

    }

    private JPanel criarBarraTarefasCatalogo() {

        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(
                "pref, 4dlu, fill:pref:grow, 4dlu, pref"
        ));

        builder.appendTitle("Itens do Catalogo");
        // The empty label lets the middle column grow, which pushes the refresh button to the
        // right.
        builder.append("", criarBotaoAtualizarCatalogo());

        return builder.getPanel();

    }

    private JButton criarBotaoAtualizarCatalogo() {
        JButton botao = new JButton("Atualizar lista");
        botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/restore.png")));
        botao.addActionListener(e -> atualizarCatalogo());
        botaoAtualizarCatalogo = botao;
        return botao;
    }

    private JPanel criarPanelFiltroCatalogo() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(
                "pref, 4dlu, fill:pref:grow"
        ));
        builder.append("Filtro");
        builder.append(criarCampoFiltroCatalogo());
        return builder.getPanel();

    }

    // The filter field is capped at 50 characters. Pressing Down moves focus into the catalog
    // list, and together with Up on the list's first row this lets the keyboard move between the
    // two.
    private TxtTexto criarCampoFiltroCatalogo() {
        TxtTexto txt = new TxtTexto();
        txt.maxLength(50);

        txt.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if(e.getKeyCode() == KeyEvent.VK_DOWN) {
                    listCatalogo.requestFocus();
                }
            }
        });

        ((AbstractDocument) txt.getDocument()).setDocumentFilter(new DocumentFilter() {
            // Typed and pasted text is converted to upper case. filtrarCatalogo lower-cases both
            // the filter and the labels, so this does not affect matching.
            @Override
            public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
                super.insertString(fb, offset, string.toUpperCase(), attr);
            }
            @Override
            public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
                super.replace(fb, offset, length, text.toUpperCase(), attrs);
            }
        });
        // Any insert or removal re-runs the filter, so the list follows the field keystroke by
        // keystroke. changedUpdate reacts only to attribute changes.
        txt.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                filtrarCatalogo();
            }
            @Override
            public void removeUpdate(DocumentEvent e) {
                filtrarCatalogo();
            }
            @Override
            public void changedUpdate(DocumentEvent e) {
                filtrarCatalogo();
            }
        });
        txtFiltroCatalogo = txt;
        return txt;
    }


    // A double-click or Enter on a row connects to it.
    private JList<ItemCatalogoAccessList> criarListaCatalogo() {
        modelCatalogo = new DefaultListModel<>();
        listCatalogo = new JList<>(modelCatalogo);
        listCatalogo.setCellRenderer(new CatalogoListCellRenderer());

        listCatalogo.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    selecionarItemListaCatalogo();
                }
            }
        });
        listCatalogo.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Up on row 0 sends focus back to the filter field, mirroring the Down handling in
                // the field.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    selecionarItemListaCatalogo();
                } else if (e.getKeyCode() == KeyEvent.VK_UP && listCatalogo.isSelectedIndex(0)) {
                    txtFiltroCatalogo.requestFocus();
                }
            };
        });

        return listCatalogo;
    }

    // Acts only while Conectar is enabled, that is, while no connection worker is running. Any
    // existing link is dropped first, so confirmar takes its not-connected branch and connects to
    // the selected row instead of only disconnecting.
    private void selecionarItemListaCatalogo() {
        if(botaoConectar.isEnabled()) {
            if(comunicadorRemoto.isIotConectado()) {
                try {
                    comunicadorRemoto.efetuarDesconexaoIot();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    TrataErro.gravarLog(ex);
                }
            }
            confirmar(null);
        }
    }


    // Clears the list and blocks the refresh button and window close, then downloads the catalog
    // in the background. done() rebuilds both lists whatever the outcome and then restores the
    // button and close behaviour.
    private void atualizarCatalogo() {
        modelCatalogo.clear();
        botaoAtualizarCatalogo.setEnabled(false);
        tela.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
            @Override protected Void doInBackground() throws Exception {
                CatalogoManager.carregarDadosCatalogo();
                return null;
            }
            @Override
            protected void done() {
                try {
                    get();
                    // An empty JWT after loading is treated as a lost session, and the login flow
                    // runs again.
                    if(LoginApiManager.getInstance().getJwtToken().isEmpty()) {
                        tratamentoLogin();
                    }
                } catch (InterruptedException ignore) {

                } catch (java.util.concurrent.ExecutionException e) {
                    // The worker's cause is unwrapped. Network errors are logged and shown as a
                    // retry message; any other error goes to TrataErro.tratar.
                    Exception ex = (Exception) e.getCause();
                    ex.printStackTrace();
                    if(TrataErro.isNetworkError(ex)) {
                        TrataErro.gravarLog(ex);
                        JOptionPane.showMessageDialog(tela, "Não foi possivel se comunicar com o servidor. Tente novamente.", "Atenção!", JOptionPane.INFORMATION_MESSAGE);
                    } else {
                        TrataErro.tratar(ex);
                    }
                } catch (Exception e) {
                    TrataErro.gravarLog(e);
                }

                // Runs after success and after failure, so the lists always show whatever catalog
                // CatalogoManager currently holds.
                carregarItensCatalogo();
                carregarItensConexaoRecente();
                botaoAtualizarCatalogo.setEnabled(true);
                tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            }
        };
        worker.execute();
    }

    // Same worker pattern as atualizarCatalogo, applied to AlarmStringManager.iniciar, including
    // the empty-JWT re-login check. It does not touch any list.
    private void verificarAlarmes() {
        tela.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
            @Override protected Void doInBackground() throws Exception {
                AlarmStringManager.iniciar();
                return null;
            }
            @Override
            protected void done() {
                try {
                    get();
                    if(LoginApiManager.getInstance().getJwtToken().isEmpty()) {
                        tratamentoLogin();
                    }
                } catch (InterruptedException ignore) {

                } catch (java.util.concurrent.ExecutionException e) {
                    Exception ex = (Exception) e.getCause();
                    ex.printStackTrace();
                    if(TrataErro.isNetworkError(ex)) {
                        TrataErro.gravarLog(ex);
                        JOptionPane.showMessageDialog(tela, "Não foi possivel se comunicar com o servidor. Tente novamente.", "Atenção!", JOptionPane.INFORMATION_MESSAGE);
                    } else {
                        TrataErro.tratar(ex);
                    }
                } catch (Exception e) {
                    TrataErro.gravarLog(e);
                }
                tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            }
        };
        worker.execute();
    }

    // Flattens the partner → client → unit tree into rows. Each client that has at least one unit
    // gets one title row before its unit rows; a client with no units produces no rows. If the
    // catalog cannot be read, an empty new Catalogo is used instead.
    private void carregarItensCatalogo() {
        modelCatalogo.clear();

        Catalogo catalogo = new Catalogo();
        try {
            catalogo = CatalogoManager.getCatalogo();
        } catch (Exception e) {
            TrataErro.gravarLog(e);
        }

        List<ItemCatalogoAccessList> itens = new ArrayList<>();
        for (AppAccessList partner : catalogo.getItens()) {
            for (UserAccessListClient client : partner.getClientList()) {
                // primeiro makes the title row appear once per client, and only when the first
                // unit of that client is reached.
                boolean primeiro = true;
                for (UserAccessListUnit unit : client.getUnitList()) {
                    if(primeiro) {
                        ItemCatalogoAccessList clientItem = new ItemCatalogoAccessList();
                        clientItem.setTitulo(true);
                        clientItem.setClientLabel(client.getClientLabel());
                        itens.add(clientItem);
                        primeiro = false;
                    }
                    ItemCatalogoAccessList item = new ItemCatalogoAccessList();
                    item.setUnitUuid(unit.getUnitUuid());
                    item.setUnitLabel(unit.getUnitLabel());
                    // Every unit row gets the fixed access level 230.
                    item.setAccessLevel(230);
                    item.setPartnerLabel(partner.getPartnerLabel());
                    item.setClientLabel(client.getClientLabel());
                    itens.add(item);
                }
            }
        }

        // Ordena lista
        itens.sort((o1, o2) ->
                o1.getClientLabel().compareToIgnoreCase(o2.getClientLabel()) * 1000 +
                Boolean.compare(o2.isTitulo(), o1.isTitulo()) * 100 +
                o1.getUnitLabel().compareToIgnoreCase(o2.getUnitLabel()));

        // The sort above orders rows by a weighted sum: the client-label comparison times 1000,
        // the title flag times 100 with its arguments reversed so titles come before units, plus
        // the unit-label comparison. Example for two rows with equal client labels: title versus
        // unit gives -100 plus the unit term, so the title comes first whenever that term is
        // smaller in magnitude than 100.
        itensCatalogo = itens;
        // The new rows are filtered straight away, so text already typed in the filter still
        // applies after a reload.
        filtrarCatalogo();
    }


    // Rebuilds the visible list from itensCatalogo. Every title row is kept, along with unit rows
    // whose client or unit label contains the filter. An empty filter keeps every row, because
    // contains("") is true.
    private void filtrarCatalogo() {
        modelCatalogo.clear();
        String filtro = txtFiltroCatalogo.getText().trim().toLowerCase();
        List<ItemCatalogoAccessList> itensFiltrados = itensCatalogo.stream()
                .filter(item ->
                        item.isTitulo() ||
                                item.getClientLabel().toLowerCase().contains(filtro) ||
                                item.getUnitLabel().toLowerCase().contains(filtro))
                .collect(Collectors.toList());

        // Remove os títulos sem itens
        List<ItemCatalogoAccessList> titulosRemover = new ArrayList<>();
        // A title row is dropped when it is the last row or when the next row is another title,
        // meaning none of its units passed the filter. Example: [title A, title B, unit B1] loses
        // title A. This relies on the sort placing each client's units right after its title.
        int qtd = itensFiltrados.size();
        for (int i = 0; i < qtd; i++) {
            ItemCatalogoAccessList item = itensFiltrados.get(i);
            if(item.isTitulo()) {
                if(i == qtd-1) {
                    titulosRemover.add(item);
                } else {
                    ItemCatalogoAccessList itemProximo = itensFiltrados.get(i + 1);
                    if (itemProximo.isTitulo()) {
                        titulosRemover.add(item);
                    }
                }
            }
        }

        itensFiltrados.removeAll(titulosRemover);
        for (ItemCatalogoAccessList item : itensFiltrados) {
            modelCatalogo.addElement(item);
        }

        // Seleciona o item filtrado
        if(!modelCatalogo.isEmpty()) {
            // Index 1 skips the leading client title row and selects the first unit.
            int sel = 1;
            // While a device is connected, its serial is looked up in the catalog and the matching
            // unit row is selected instead. Title rows are skipped because they carry no unit
            // uuid.
            if (comunicadorRemoto.isIotConectado()) {
                try {
                    CatalogoItem catalogoItem = CatalogoManager.pesquisarCatalogoItemPorIotId(ValidacaoRemoto.convertDispositivoIdToSerial(comunicadorRemoto.getIdIot()));
                    if(catalogoItem != null) {
                        String unitUuid = catalogoItem.getUnitUuid();
                        int size = modelCatalogo.getSize();
                        for (int i = 0; i < size; i++) {
                            ItemCatalogoAccessList item = modelCatalogo.get(i);
                            if (!item.isTitulo() && (item.getUnitUuid().equals(unitUuid))) {
                                sel = i;
                                break;
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    TrataErro.gravarLog(ex);
                }
            }
            // ensureIndexIsVisible scrolls the list so the chosen row can be seen.
            listCatalogo.setSelectedIndex(sel);
            listCatalogo.ensureIndexIsVisible(sel);
        }
    }



    private JPanel criarPanelConexoesRecentes() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(
                "fill:360dlu",
                "pref, 2dlu, fill:min:grow"
        ));

        builder.append(criarBarraTarefasConexoesRecentes());
        builder.nextRow();
        builder.append(new JScrollPane(
                criarListaConexoesRecentes(),
                ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED));

        // The recents panel repeats the catalog layout without the filter row.
        builder.border(Borders.DLU4);
        return builder.getPanel();
    }

    private JPanel criarBarraTarefasConexoesRecentes() {

        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(
                "pref, 4dlu, fill:pref:grow, 4dlu, pref"
        ));

        builder.appendTitle("Conexões recentes");
        builder.append("", criarBotaoRemoverConexaoRecente());

        return builder.getPanel();
    }

    private JButton criarBotaoRemoverConexaoRecente() {
        JButton botao = new JButton("Remover");
        botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/remover.png")));
        botao.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                removerConexaoRecente();
            }
        });
        botaoRemoverConexaoRecente = botao;
        return botao;
    }

    // Selecting index 0 on the still-empty model has no effect; carregarItensConexaoRecente
    // selects row 0 after it fills the model. A double-click or Enter connects.
    private JList<ConexaoRecenteItem> criarListaConexoesRecentes() {
        modelConexoesRecentes = new DefaultListModel<>();
        listConexoesRecentes = new JList<>(modelConexoesRecentes);
        listConexoesRecentes.setCellRenderer(new ConexoesRecentesListCellRenderer());
        listConexoesRecentes.setSelectedIndex(0);

        listConexoesRecentes.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    selecionarItemListaConexaoRecente();
                }
            }
        });
        listConexoesRecentes.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    selecionarItemListaConexaoRecente();
                }
            };
        });

        return listConexoesRecentes;
    }

    // Same guard and pre-disconnect as the catalog list, so a connected device is replaced by the
    // chosen history entry.
    private void selecionarItemListaConexaoRecente() {
        if(botaoConectar.isEnabled()) {
            if(comunicadorRemoto.isIotConectado()) {
                try {
                    comunicadorRemoto.efetuarDesconexaoIot();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    TrataErro.gravarLog(ex);
                }
            }
            confirmar(null);
        }
    }


    // Replaces the model contents with the stored history. On a read error the empty list stays,
    // leaving the tab blank. Either way the state of the Remove button is updated at the end.
    private void carregarItensConexaoRecente() {
        modelConexoesRecentes.clear();
        List<ConexaoRecenteItem> lista = new ArrayList<>();

        try {
            lista = CatalogoManager.getListaConexoesRecentes();
        } catch (Exception e) {
            TrataErro.gravarLog(e);
        }

        for (ConexaoRecenteItem item : lista) {
            modelConexoesRecentes.addElement(item);
        }

        if(!modelConexoesRecentes.isEmpty()) {
            listConexoesRecentes.setSelectedIndex(0);
            listConexoesRecentes.ensureIndexIsVisible(0);
        }
        atualizaStatusBarraConexoesIot();
    }


    private JPanel criarPanelProcuraRede() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(
                "fill:360dlu",
                "pref, 2dlu, fill:min:grow"
        ));

        builder.append(criarBarraTarefasProcuraRede());
        builder.nextRow();
        builder.append(new JScrollPane(
                criarListaProcuraRede(),
                ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED));

        // The search panel uses the same fixed-width single-column layout as the other tabs.
        builder.border(Borders.DLU4);
        return builder.getPanel();
    }

    private JPanel criarBarraTarefasProcuraRede() {

        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(
                "pref, 4dlu, fill:pref:grow, 4dlu, pref"
        ));

        builder.appendTitle("Procura na Rede Local");
        builder.append("", criarBotaoProcuraRede());

        return builder.getPanel();
    }

    private JButton criarBotaoProcuraRede() {
        JButton botao = new JButton("Procurar");
        botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/pesquisar.png")));
        botao.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                procurarRedeLocal();
            }
        });
        botaoProcuraRedeLocal = botao;
        return botao;
    }

    // The search-result list. A double-click or Enter connects to the highlighted device.
    private JList<ItemProcuraRedeList> criarListaProcuraRede() {
        modelProcuraRede = new DefaultListModel<>();
        listProcuraRede = new JList<>(modelProcuraRede);
        listProcuraRede.setCellRenderer(new ProcuraRedeListCellRenderer());
        listProcuraRede.setSelectedIndex(0);

        listProcuraRede.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    selecionarItemListaProcuraRede();
                }
            }
        });
        listProcuraRede.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    selecionarItemListaProcuraRede();
                }
            };
        });

        return listProcuraRede;
    }

    // Same guard and pre-disconnect as the other two lists.
    private void selecionarItemListaProcuraRede() {
        if(botaoConectar.isEnabled()) {
            if(comunicadorRemoto.isIotConectado()) {
                try {
                    comunicadorRemoto.efetuarDesconexaoIot();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    TrataErro.gravarLog(ex);
                }
            }
            confirmar(null);
        }
    }

    // Refuses to search while a link is up or while a connect worker runs (Conectar disabled).
    // Otherwise it clears the old results and shows "Procurando..." on a disabled button until
    // done().
    private void procurarRedeLocal() {
        if(comunicadorRemoto.isIotConectado() || !botaoConectar.isEnabled()) {
            JOptionPane.showMessageDialog(tela, "Necessário encerrar a conexão atual antes de procurar novamente!", "Atenção!", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        modelProcuraRede.clear();
        botaoProcuraRedeLocal.setEnabled(false);
        botaoProcuraRedeLocal.setText("Procurando...");

        SwingWorker<Void, ItemProcuraRedeList> worker = new SwingWorker<Void, ItemProcuraRedeList>() {
            // Device ids already reported during this search. A repeated answer from the same
            // device is ignored, so each device appears once.
            private final List<String> idUuidsProc = new ArrayList<>();
            // The first row is selected only for the first published batch, so later batches do
            // not reset the user's selection.
            private boolean primeiraVez = true;

            @Override
            protected Void doInBackground() throws Exception {
                // UDP is started before the broadcast. The code after procurarIotBroadcast marks
                // the communicator as not connected and clears procRedeLocal once that call
                // returns.
                comunicadorRemoto.iniciar(TipoConexaoRemotoEnum.UDP);

                // The assignment inside the argument sets procRedeLocal before the search starts,
                // which gives confirmar a handle for cancelling it.
                comunicadorRemoto.procurarIotBroadcast(procRedeLocal = new ProcuraDispositivoRedeLocal() {
                    @Override
                    public void callback(long idIot, long idUnit, byte[] ip, int porta, char attachStatus) {
                        // Ids are formatted as 16-digit upper-case hex, the same form used by
                        // catalog lookups. Example: 255 becomes "00000000000000FF".
                        String unitUuid = String.format("%016X", idUnit);
                        String iotUuid  = String.format("%016X", idIot);

                        if(idUuidsProc.contains(iotUuid)) return;
                        idUuidsProc.add(iotUuid);

                        CatalogoItem catalogoItem = null;

                        // Only an attach status of 'A' triggers a catalog lookup by unit; every
                        // other status keeps the empty CatalogoItem created below.
                        if (attachStatus == 'A') {
                            try {
                                catalogoItem = CatalogoManager.pesquisarCatalogoItemPorUnitId(unitUuid);
                            } catch (IOException e) {
                                TrataErro.gravarLog(e);
                            }
                        }

                        // Guarantees that every result row carries a non-null CatalogoItem, which
                        // confirmar reads from the search tab.
                        if(catalogoItem == null) {
                            catalogoItem = new CatalogoItem();
                        }

                        ItemProcuraRedeList item = new ItemProcuraRedeList();
                        item.setIotUuid(iotUuid);
                        item.setUnitUuid(unitUuid);
                        item.setCatalogoItem(catalogoItem);
                        // publish is called from the search callback thread; process then adds the
                        // items to the model on the EDT.
                        publish(item);
                    }
                });

                comunicadorRemoto.setIotConectado(false);
                procRedeLocal = null;
                return null;
            }
            @Override
            protected void process(List<ItemProcuraRedeList> chunks) {
                chunks.forEach(item -> modelProcuraRede.addElement(item));
                if(primeiraVez) {
                    primeiraVez = false;
                    listProcuraRede.setSelectedIndex(0);
                    listProcuraRede.ensureIndexIsVisible(0);
                }
            }
            @Override
            protected void done() {
                // Cleared here too because doInBackground can throw before its own reset. Without
                // this, confirmar's wait loop would never see null.
                procRedeLocal = null;
                try {
                    get();
                } catch (InterruptedException ignore) {

                } catch (Exception e) {
                    e.printStackTrace();
                    TrataErro.gravarLog(e);
                }
                botaoProcuraRedeLocal.setText("Procurar");
                botaoProcuraRedeLocal.setEnabled(true);
                atualizaStatusBarraConexoesIot();
            }
        };
        worker.execute();
    }

    // The Remove button is enabled only while the history has at least one entry.
    private void atualizaStatusBarraConexoesIot() {
        boolean habilitar = modelConexoesRecentes.getSize() > 0;
        botaoRemoverConexaoRecente.setEnabled(habilitar);
    }


    // The connection data rows start as "-" or blank. processarStatus refreshes them on every
    // poll.
    private JPanel criarPanelDadosConexao() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, left:pref:grow"));

        builder.appendSeparator("Dados da conexão");
        builder.append("Status", criarLabelStatusConexao());
        builder.append("Identificação", criarLabelNome());
        builder.append("Número de série", criarLabelSerialId());
        builder.append("Tempo de conexão", criarLabelTempoConexao());
        return builder.getPanel();
    }

    private JLabel criarLabelNome() {
        JLabel lbl = new JLabel("-");
        lbl.setFont(lbl.getFont().deriveFont(Font.BOLD));
        lblNome = lbl;
        return lbl;
    }

    private JLabel criarLabelSerialId() {
        JLabel lbl = new JLabel("-");
        lbl.setFont(lbl.getFont().deriveFont(Font.BOLD));
        lblSerialId = lbl;
        return lbl;
    }


    // The label is opaque so that the green, red or blue background set by processarStatus is
    // actually painted.
    private JLabel criarLabelStatusConexao() {
        JLabel lbl = new JLabel("");
        lbl.setOpaque(true);
        lbl.setForeground(Color.WHITE);
        lbl.setFont(lbl.getFont().deriveFont(Font.BOLD));
        lbl.setBorder(new BevelBorder(BevelBorder.RAISED));
        lbl.setHorizontalAlignment(SwingConstants.LEFT);
        lblStatusConexao = lbl;
        return lbl;
    }

    private JLabel criarLabelTempoConexao() {
        JLabel lbl = new JLabel("-");
        lbl.setFont(lbl.getFont().deriveFont(Font.BOLD));
        lblTempoConexao = lbl;
        return lbl;
    }

    // The two buttons sit at opposite ends, separated by a growing middle column.
    private JPanel criarPanelBotoes() {
        FormLayout layout = new FormLayout(
                "pref, fill:min:grow, pref",
                "pref, 3dlu");

        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.append(criarBotaoConectar());
        builder.append(criarBotaoCancelar());
        builder.border(Borders.DLU4);
        return builder.getPanel();
    }

    // This button also serves as "Desconectar": processarStatus swaps its text and icon while a
    // link is up, and confirmar then takes the disconnect path.
    private JButton criarBotaoConectar() {
        JButton botao = new JButton("Conectar");
        botao.setMnemonic('S');
        botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/conectar.png")));
        botao.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if(e.getKeyCode() == KeyEvent.VK_ENTER) {
                    // Enter on the focused button runs confirmar after the key event finishes, in
                    // addition to the normal action listener.
                    SwingUtilities.invokeLater(() -> confirmar(null));
                }
            }
        });
        botao.addActionListener(e -> confirmar(null));
        botaoConectar = botao;
        return botao;
    }

    // "Fechar" goes through cancelar, which either asks a running connection to stop or closes the
    // dialog.
    private JButton criarBotaoCancelar() {
        JButton botao = new JButton("Fechar");
        botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/cancelar.png")));
        botao.addActionListener(e -> {
            SwingUtilities.invokeLater(this::cancelar);
        });
        botaoCancelar = botao;
        return botao;
    }




    // After the user confirms, removes the selected entry from the stored history and from the
    // model, then selects the row above it, clamped to 0. Example: removing row 3 selects row 2,
    // and removing row 0 selects the new row 0. Any error goes to TrataErro.tratar.
    private void removerConexaoRecente() {
        try {
            ConexaoRecenteItem item = listConexoesRecentes.getSelectedValue();
            int opcao = JOptionPane.showConfirmDialog(tela, "Deseja remover a conexão selecionada do histórico?", "Atenção!", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (opcao != JOptionPane.YES_OPTION) return;

            int pos = listConexoesRecentes.getSelectedIndex();
            CatalogoManager.removerConexaoRecente(item);
            modelConexoesRecentes.removeElement(item);

            if(modelConexoesRecentes.getSize() > 0) {
                if(--pos < 0) pos = 0;
                listConexoesRecentes.setSelectedIndex(pos);
            }
            atualizaStatusBarraConexoesIot();

        } catch (Exception e) {
            TrataErro.tratar(e);
        }
    }

    // Opens the IoT configuration dialog on top of this one.
    private void configurarIot() {
        new TelaConfiguracaoIot(tela).abrir();
    }

    // Has two paths. When no link is up, it reads the selection from the active tab and stops with
    // a message if there is none. When a link is up, conexao stays null and the worker disconnects
    // and closes the dialog. In both cases it locks the UI and starts the worker.
    private void confirmar(String senhaInformada) {
        CatalogoItem conexao = null;
        if(!comunicadorRemoto.isIotConectado()) {
            if (tab.getSelectedIndex() == 0) {
                if (!modelCatalogo.isEmpty()) {
                    ItemCatalogoAccessList catalogoItem = listCatalogo.getSelectedValue();
                    // Title rows carry no unit, so picking one leaves conexao null and leads to
                    // the "Nenhuma conexão selecionada!" message.
                    if (!catalogoItem.isTitulo()) {
                        try {
                            conexao = CatalogoManager.pesquisarCatalogoItemPorUnitId(catalogoItem.getUnitUuid());
                        } catch (IOException e) {
                            e.printStackTrace();
                            TrataErro.gravarLog(e);
                        }
                    }
                }

            } else if (tab.getSelectedIndex() == 1) {
                if (!modelConexoesRecentes.isEmpty()) {
                    ConexaoRecenteItem conexaoRecente = listConexoesRecentes.getSelectedValue();
                    conexao = conexaoRecente.getCatalogoItem();
                }

            } else {
                if (!modelProcuraRede.isEmpty()) {
                    ItemProcuraRedeList itemProcuraRede = listProcuraRede.getSelectedValue();
                    conexao = itemProcuraRede.getCatalogoItem();
                }
            }
            if (conexao == null && !comunicadorRemoto.isIotConectado()) {
                JOptionPane.showMessageDialog(tela, "Nenhuma conexão selecionada!", "Atenção!", JOptionPane.ERROR_MESSAGE);
                return;
            }
        }

        CatalogoItem conexaoSelecionada = conexao;

        // Blocks the window close button, disables Conectar and the history list, and clears any
        // earlier cancel request. Setting conectando makes the labels show transitional text and
        // turns "Fechar" into a cancel.
        tela.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        botaoConectar.setEnabled(false);
        listConexoesRecentes.setEnabled(false);
        cancelaConexao = false;
        conectando = true;

        // The identification label shows "client - unit" for the selected item.
        if(conexaoSelecionada != null) nomeConexao = String.format("%s - %s",
                conexaoSelecionada.getClientLabel(), conexaoSelecionada.getUnitLabel());


        final String senhaSaida;
        if(senhaInformada != null) {
            senhaSaida = senhaInformada;
        } else senhaSaida = "0000";


        // The attempt is written to the history, with the current time and the UDP_TENTATIVA
        // ordinal, before any network step runs, so it is recorded even if the connection fails.
        if(!comunicadorRemoto.isIotConectado()) {
            if (conexaoSelecionada != null) {
                try {
                    CatalogoManager.adicionarConexaoRecente(new ConexaoRecenteItem(
                            conexaoSelecionada.getUnitUuid(),
                            System.currentTimeMillis(),
                            TipoConexaoRemotoEnum.UDP_TENTATIVA.ordinal()));
                } catch (Exception e) {
                    e.printStackTrace();
                    TrataErro.gravarLog(e);
                }
            }
        }

        SwingWorker<Character, Void> worker = new SwingWorker<Character, Void>() {



            @Override
            protected Character doInBackground() throws Exception {
                // Stops a running broadcast search: the cancel flag is set every 100 ms until the
                // search worker clears procRedeLocal.
                while (procRedeLocal != null) {
                    procRedeLocal.setCancelar(true);
                    Thread.sleep(100);
                }

                // ' ' means no answer has been obtained yet; the later fallback branches test for
                // it.
                Character resposta = ' ';

                // Disconnect path: the link is dropped, the dialog closes, and null is returned,
                // so done() shows no message.
                if (comunicadorRemoto.isIotConectado()) {
                    comunicadorRemoto.efetuarDesconexaoIot();
                    fechar();
                    return null;
                }

                long dispositivoId = 0;

                if (conexaoSelecionada != null) {
                    try {
                        // The IoT uuid is parsed as unsigned hex, for example "00000000000000FF"
                        // gives 255. A value that cannot be parsed leaves 0, which forces the unit
                        // login below.
                        dispositivoId = Long.parseUnsignedLong(conexaoSelecionada.getIotUuid(), 16);
                    } catch (NumberFormatException ignore) { }
                }


                // Validar comunicação com o servidor do catálogo.
                if (conexaoSelecionada != null && !conexaoSelecionada.getUnitUuid().isEmpty()) {
                    // When the device id is unknown or the stored unit token fails
                    // isTokenUnitValid, logs in for the unit, reads the catalog item again and
                    // takes the device id from it. A failed login or a missing item returns '*',
                    // which done() shows as an authentication failure.
                    LoginApiManager loginApiManager = LoginApiManager.getInstance();
                    String jwtUnit = conexaoSelecionada.getJwtUnit();
                    if (dispositivoId == 0 || !loginApiManager.isTokenUnitValid(jwtUnit)) {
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
                        System.out.printf("               ....   %016X%n", dispositivoId);
                    }
                }

                // Set when a failed attempt saw a handshake on the local network. It lets the
                // broadcast fallback run even when the server answered 'A'.
                boolean recebeuConexaoLocal = false;
                // euLento is true unless the last successful attempt used "T". It chooses between
                // the 'D' and 'T' modes sent with the request.
                boolean euLento = !Objects.equals(ultimaTentativaConexao, "T");

                if(conexaoSelecionada != null && !conexaoSelecionada.getUnitUuid().isEmpty()) {
                    // Up to two server attempts. Each restarts UDP, asks for date, time and
                    // external IP, and requests a connection. An exception flips the mode and
                    // tries again; an answer without an exception ends the loop at once.
                    for (int i = 0; i < 2; i++) {
                        try {
                            comunicadorRemoto.setIotConectado(false);
                            comunicadorRemoto.iniciar(TipoConexaoRemotoEnum.UDP);

                            // Each step is skipped after a cancel request, so resposta keeps
                            // whatever value it already had.
                            if (!cancelaConexao)
                                comunicadorRemoto.pedirDataHoraIpExterno();

                            if (!cancelaConexao)
                                resposta = comunicadorRemoto.solicitaConexaoApi(
                                        CUtil.strHexToLong(conexaoSelecionada.getUnitUuid()),
                                        dispositivoId,
                                        euLento ? 'D' : 'T');

                            if (resposta == 'A') {
                                if (!cancelaConexao) {
                                    comunicadorRemoto.executarHandshakeIot(true, true, euLento);
                                    // Records the mode that got 'A', so the next confirmar starts
                                    // with it.
                                    ultimaTentativaConexao = euLento ? "D" : "T";
                                }

                                if (!cancelaConexao) {
                                    comunicadorRemoto.efetuarConexaoIot();
                                }
                                return resposta;
                            }
                        } catch (Exception ex) {
                            System.err.println(ex.toString());
                            euLento = !euLento; // Inverte o método de conexão da unidade.
                            // A local handshake seen during a failed try is remembered for the
                            // broadcast fallback below.
                            if (comunicadorRemoto.isRecebeuHandshakeRedeLocal()) recebeuConexaoLocal = true;
                            continue;
                        }
                        break;
                    }

                    // Sem resposta definitiva do servidor: tenta uma vez pelo modo 'R'.
                    if(resposta == ' ' || resposta == 'A') {
                        // Reached with ' ' when both attempts threw before any answer or were
                        // cancelled. Reached with 'A' only when the server accepted but the
                        // handshake or connect step then threw. One more request is made, in mode
                        // 'R'.
                        try {
                            comunicadorRemoto.setIotConectado(false);
                            comunicadorRemoto.iniciar(TipoConexaoRemotoEnum.UDP);

                            if (!cancelaConexao)
                                comunicadorRemoto.pedirDataHoraIpExterno();

                            if (!cancelaConexao)
                                resposta = comunicadorRemoto.solicitaConexaoApi(
                                        CUtil.strHexToLong(conexaoSelecionada.getUnitUuid()),
                                        dispositivoId,
                                        'R');

                            if (resposta == 'A') {
                                // This handshake uses different flags from the loop above and does
                                // not update ultimaTentativaConexao.
                                if (!cancelaConexao)
                                    comunicadorRemoto.executarHandshakeIot(true, false, false);

                                if (!cancelaConexao) {
                                    comunicadorRemoto.efetuarConexaoIot();
                                }
                                return resposta;
                            }
                        } catch (Exception ex) {
                            System.err.println(ex.toString());
                        }
                    }
                }
                // Final fallback over local broadcast, taken when there is no answer, when the
                // answer is 'O', or when the answer is 'A' and a local handshake was seen. Items
                // whose unit uuid is empty skip the server steps and arrive here with ' '.
                if(resposta == ' ' || resposta == 'O' || (resposta == 'A' && recebeuConexaoLocal)) {
                    try {
                        comunicadorRemoto.setIotConectado(false);
                        comunicadorRemoto.iniciar(TipoConexaoRemotoEnum.UDP);

                        if (!cancelaConexao) {
                            long idParner = 0;
                            long idClient = 0;
                            long idUnit = 0;
                            // The user id comes from the login session's hex uuid. Partner, client
                            // and unit ids stay 0 when nothing is selected.
                            long idUser = CUtil.strHexToLong(LoginApiManager.getInstance().getUserUuid());
                            int accessLevel = 0;
                            long jwtUnitWogentime = 0;
                            long directConnectToken = 0;
                            char attachStatus = ' ';

                            if(conexaoSelecionada != null) {
                                idParner = CUtil.strHexToLong(conexaoSelecionada.getPartnerUuid());
                                idClient = CUtil.strHexToLong(conexaoSelecionada.getClientUuid());
                                idUnit = CUtil.strHexToLong(conexaoSelecionada.getUnitUuid());
                                accessLevel = conexaoSelecionada.getAccessLevel();
                                jwtUnitWogentime = conexaoSelecionada.getJwtUnitWogenTime();
                                directConnectToken = conexaoSelecionada.getDirectconnectToken();
                            }

                            // The first broadcast, 'D', carries the device and catalog ids. An 'F'
                            // answer leads to a second step chosen by attach status: 'A' with a
                            // known unit sends 'U' with the item's access level and tokens; 'A'
                            // with no unit gives '/'; any other status sends 'I' with the fixed
                            // level 200.
                            resposta = comunicadorRemoto.broadcast('D', dispositivoId, idParner, idClient, idUnit, 'X', 0, 0, 0, 0);
                            if (resposta == 'F') {
                                attachStatus = comunicadorRemoto.getAttachStatus();
                                if (attachStatus == 'A') {
                                    if (idUnit != 0) {
                                        resposta = comunicadorRemoto.broadcast('U', 0, 0, 0, 0, ' ', idUser, accessLevel, jwtUnitWogentime, directConnectToken);
                                    } else resposta = '/';
                                } else {
                                    resposta = comunicadorRemoto.broadcast('I', 0, 0, 0, 0, ' ', idUser, 200, jwtUnitWogentime, directConnectToken);
                                }
                            }

                            // A 'T' answer triggers a fresh unit login. The access level and
                            // tokens are then re-read from the catalog and the 'U' broadcast is
                            // sent again.
                            if (resposta == 'T') {
                                String jwtUnit = LoginApiManager.getInstance().loginUnit(conexaoSelecionada.getUnitUuid());
                                if (jwtUnit != null && !jwtUnit.isEmpty()) {
                                    CatalogoItem catalogoItem = CatalogoManager.pesquisarCatalogoItemPorUnitId(conexaoSelecionada.getUnitUuid());
                                    if (catalogoItem != null) {
                                        accessLevel = catalogoItem.getAccessLevel();
                                        jwtUnitWogentime = catalogoItem.getJwtUnitWogenTime();
                                        directConnectToken = catalogoItem.getDirectconnectToken();
                                        resposta = comunicadorRemoto.broadcast('U', 0, 0, 0, 0, ' ', idUser, accessLevel, jwtUnitWogentime, directConnectToken);
                                    }
                                }
                            }
                        }

                        // An 'A' answer from the broadcast path gets its own handshake flags, then
                        // the connect step, each skipped if a cancel was requested.
                        if (resposta == 'A') {
                            if (!cancelaConexao)
                                comunicadorRemoto.executarHandshakeIot(false, true, false);

                            if (!cancelaConexao) {
                                comunicadorRemoto.efetuarConexaoIot();
                            }
                        }

                    } catch (Exception ex) {
                        System.err.println(ex.toString());
                    }
                }
                return resposta;
            }
            @Override
            protected void done() {
                try {
                    tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                    cancelaConexao = false;
                    conectando = false;

                    botaoConectar.setEnabled(true);
                    botaoCancelar.setEnabled(true);
                    listConexoesRecentes.setEnabled(true);
                    processarStatus();

                    boolean sucesso = false;
                    String msg = "";
                    Character resposta = get();
                    if (resposta != null) {
                        // The answer character picks the user message. 'A' is success; any
                        // character not listed gets "Erro de conexão!".
                        switch (resposta) {
                            case 'U':
                                msg = "Dispositivo não encontrado!";
                                break;
                            case 'R':
                                msg = "IOT ocupado!";
                                break;
                            case '-':
                            case 'O':
                                msg = "Offline, servidor não conseguiu contato!";
                                break;
                            case '*':
                                msg = "Não conseguiu autenticar com o servidor!";
                                break;
                            case '/':
                                msg = "Dispositivo vinculado a uma Unidade que seu usuário não tem acesso!";
                                break;
                            case 'A':
                                sucesso = true;
                                break;
                            default:
                                msg = "Erro de conexão!";
                                break;
                        }
                        // On success the buttons stay disabled, and a separate thread closes the
                        // dialog after one second, so the connected status is on screen for that
                        // second.
                        if (sucesso) {
                            botaoConectar.setEnabled(false);
                            botaoCancelar.setEnabled(false);
                            listConexoesRecentes.setEnabled(false);

                            new Thread(() -> {
                                try {
                                    Thread.sleep(1000);
                                    fechar();
                                } catch (InterruptedException e) {
                                    throw new RuntimeException(e);
                                }
                            }).start();

                        } else {
                            // On failure the history is reloaded, and now includes the attempt
                            // recorded before the worker started. Row 0 is selected before the
                            // error is shown.
                            try {
                                carregarItensConexaoRecente();
                                listConexoesRecentes.setSelectedIndex(0);
                                listConexoesRecentes.ensureIndexIsVisible(0);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                TrataErro.gravarLog(ex);
                            }

                            // showConfirmDialog with CLOSED_OPTION works here as a plain error
                            // message box.
                            JOptionPane.showConfirmDialog(tela, msg, "Atenção!", JOptionPane.CLOSED_OPTION, JOptionPane.ERROR_MESSAGE);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    TrataErro.gravarLog(ex);
                    try {
                        carregarItensConexaoRecente();
                        listConexoesRecentes.setSelectedIndex(0);
                    } catch (Exception exx) {
                        exx.printStackTrace();
                        TrataErro.gravarLog(exx);
                    }
                    JOptionPane.showConfirmDialog(tela, "Erro de conexão!", "Atenção!", JOptionPane.CLOSED_OPTION, JOptionPane.ERROR_MESSAGE);
                }
            }
        };
        worker.execute();
    }

    // While a connection is running, this only sets the flag the worker checks between steps, and
    // disables "Fechar" until done() enables it again. Otherwise it closes the dialog.
    private void cancelar() {
        if(conectando) {
            cancelaConexao = true;
            botaoCancelar.setEnabled(false);
        } else {
            fechar();
        }
    }

    // Called every 500 ms by the polling thread and once from the connection worker's done(). The
    // catalog name lookup runs only when the device id changes, and all widget updates are posted
    // to the EDT with invokeLater.
    private void processarStatus() {
        if(ultimoIdIot != comunicadorRemoto.getIdIot()) {
            ultimoIdIot = comunicadorRemoto.getIdIot();
            try {
                CatalogoItem itemCatalogo = CatalogoManager.pesquisarCatalogoItemPorIotId(ValidacaoRemoto.convertDispositivoIdToSerial(comunicadorRemoto.getIdIot()));
                if(itemCatalogo != null) {
                    nomeConexao = String.format("%s - %s", itemCatalogo.getClientLabel(), itemCatalogo.getUnitLabel());
                } else {
                    nomeConexao = "-";
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                TrataErro.gravarLog(ex);
            }
        }

        if(comunicadorRemoto.isIotConectado()) {
            // Elapsed time is measured from the communicator's connection start. Example:
            // 3,723,000 ms is shown as "000 01:02:03".
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            String dataFormatada1 = dateFormat.format(comunicadorRemoto.getDataConexaoInicial());
            long tempoConexao = System.currentTimeMillis() - comunicadorRemoto.getDataConexaoInicial().getTime();
            SwingUtilities.invokeLater(() -> {
                // Text is compared before changing it, so the icon is not reloaded on every poll.
                if(!botaoConectar.getText().equals("Desconectar")) {
                    botaoConectar.setText("Desconectar");
                    botaoConectar.setIcon(new ImageIcon(getClass().getResource("/images/botao/desconectar.png")));
                }

                // conectando while a link is up means the worker is disconnecting; while no link
                // is up it means the worker is connecting.
                if(!conectando) {
                    lblStatusConexao.setBackground(new Color(0, 100, 0));
                    lblStatusConexao.setText(" CONECTADO ");
                } else {
                    lblStatusConexao.setBackground(new Color(54, 112, 148));
                    lblStatusConexao.setText(" DESCONECTANDO... ");
                }
                lblNome.setText(nomeConexao);
                lblSerialId.setText(String.format("%016X", comunicadorRemoto.getIdIot()));
                lblTempoConexao.setText(formatarTempo(tempoConexao));
            });
        } else {
            SwingUtilities.invokeLater(() -> {
                if(!botaoConectar.getText().equals("Conectar")) {
                    botaoConectar.setText("Conectar");
                    botaoConectar.setIcon(new ImageIcon(getClass().getResource("/images/botao/conectar.png")));
                }

                if(!conectando) {
                    lblStatusConexao.setBackground(new Color(178, 34, 34));
                    lblStatusConexao.setText(" DESCONECTADO ");
                } else {
                    lblStatusConexao.setBackground(new Color(54, 112, 148));
                    lblStatusConexao.setText(" CONECTANDO... ");
                }
                lblNome.setText("-");
                lblSerialId.setText("-");
                lblTempoConexao.setText("-");
            });
        }
    }


    // Calling this a second time has no effect while the flag is set. The thread polls every 500
    // ms; after an exception it waits 4 s and carries on, and it stops once windowClosed clears
    // the flag.
    private void iniciarProcessoStatus() {
        if(processaStatus) return;
        processaStatus = true;

        new Thread(() -> {
            while(processaStatus) {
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




    // After confirmation, clears the API token, both lists, the email label and the stored
    // catalog. If a link is up, confirmar("") disconnects it and closes the dialog; otherwise the
    // login flow runs again.
    private void logout() {
        boolean dispostivoConectado = comunicadorRemoto.isIotConectado();

        String msg = "Deseja efetuar o logout do Wogen Remote?";
        if(dispostivoConectado) msg += "\nExiste uma conexão ativa e ela também será descontectada.\n";

        int resp = JOptionPane.showConfirmDialog(tela, msg, "Atenção!", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        if(resp != JOptionPane.YES_OPTION) return;

        LoginApiManager loginApiManager = LoginApiManager.getInstance();

        loginApiManager.limparToken();
        modelCatalogo.clear();
        modelConexoesRecentes.clear();
        lblEmailLogado.setText("-");

        try {
            CatalogoManager.limparCatalogo();
        } catch (IOException ex) {
            TrataErro.gravarLog(ex);
        }

        if (comunicadorRemoto.isIotConectado()) {
            confirmar("");
        } else {
            tratamentoLogin();
        }
    }


    // In the background, a session counts as present only when all five stored values are
    // non-empty. An invalid token gets one login() retry, and only the reply "OK" counts as
    // success. done() then picks between the login screen and loading the catalog.
    private void tratamentoLogin() {
        SwingWorker<Boolean, Void> worker = new SwingWorker<Boolean, Void>() {
            private final LoginApiManager loginApiManager = LoginApiManager.getInstance();

            @Override
            protected Boolean doInBackground() throws Exception {
                boolean tokenPresente = !loginApiManager.getUserUuid().isEmpty()
                        && !loginApiManager.getDeviceUuid().isEmpty()
                        && !loginApiManager.getSessionUuid().isEmpty()
                        && !loginApiManager.getSessionToken().isEmpty()
                        && !loginApiManager.getJwtToken().isEmpty();

                if(tokenPresente) {
                    tokenPresente = loginApiManager.isTokenValid();
                    if(!tokenPresente) {
                        String response = loginApiManager.login();
                        tokenPresente = response.equals("OK");
                    }
                }
                return tokenPresente;
            }
            @Override
            protected void done() {
                boolean tokenPresente = false;
                try {
                    tokenPresente = get();
                } catch (InterruptedException ignore) {

                } catch (Exception e) {
                    TrataErro.gravarLog(e);
                }

                // With no session the login screen opens. If the user cancels it the dialog
                // closes; otherwise the catalog and alarms are refreshed from the server.
                if(!tokenPresente) {
                    lblEmailLogado.setText("-");
                    TelaLogin telaLogin = new TelaLogin(tela);
                    if(!telaLogin.abrir()) {
                        fechar();
                        return;
                    }
                    atualizarCatalogo();
                    verificarAlarmes();

                } else {
                    boolean atualizaCatalogo = false;
                    try {
                        Catalogo catalogo = CatalogoManager.getCatalogo();
                        // The catalog is downloaded again when it has never been updated
                        // (timestamp 0) or is more than 24 h old, that is 86,400,000 ms. Otherwise
                        // the cached copy is shown.
                        if ((catalogo.getUpTimestamp() == 0) ||
                                (System.currentTimeMillis() - catalogo.getUpTimestamp()) > (24L * 60L * 60L * 1000L)) {
                            atualizaCatalogo = true;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        TrataErro.gravarLog(ex);
                        // If the cached catalog cannot be read, a download is forced instead of
                        // showing nothing.
                        atualizaCatalogo = true;
                    }
                    verificarAlarmes();

                    if(atualizaCatalogo) {
                        atualizarCatalogo();
                    } else {
                        carregarItensCatalogo();
                        carregarItensConexaoRecente();
                    }
                }
                // Runs on every path that does not close the dialog, replacing "Iniciando..." or
                // "-" with the session email.
                lblEmailLogado.setText(loginApiManager.getEmailLogado());
            }
        };
        worker.execute();
    }

    // Converts milliseconds into "DDD HH:MM:SS" by successive division. Example: 90,061,000 ms is
    // 90,061 s, which is 1 day, 1 h, 1 min and 1 s, shown as "001 01:01:01".
    private String formatarTempo(long valor) {
        valor = valor / 1000;
        final int parcial = (int) valor;
        final int dias = parcial / 86400;
        int parc = parcial % 86400;
        final int horas = parc / 3600;
        parc = parc % 3600;
        final int minutos = parc / 60;
        parc = parc % 60;
        final int segundos = Math.round(parc);
        return String.format("%03d %02d:%02d:%02d", dias, horas, minutos, segundos);
    }


    // The close operation is reset before dispose. Dispose fires windowClosed, which stops the
    // polling thread and copies the connected flag to the ECU communicator.
    private void fechar() {
        tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        tela.dispose();
    }

}
