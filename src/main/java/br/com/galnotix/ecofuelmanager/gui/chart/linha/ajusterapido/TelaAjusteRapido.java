/*
 * Shows a modal dialog that applies one bulk change to the Y values of a list of line-chart items
 * and writes the results back into that same list. The constructor stores its inputs and creates
 * three input fields with limits chosen by the adjustment type. It then builds the header, options
 * and button panels and sets up the dialog, and the caller must then call abrir, which blocks
 * until the dialog is disposed. On confirm, the selected option's 1-based position in grupoOpcao
 * picks a processing method. The radio buttons or the selection count pick the index range. Each
 * processing method clamps every new value through campoGrafico before storing it. The toggle
 * buttons, their fields and the shared flags (selecionouPrimeiraOpcao, selecionouConfirmar) are
 * linked by listeners, so selecting one option locks the fields of the others.
 */
package br.com.galnotix.ecofuelmanager.gui.chart.linha.ajusterapido;

import br.com.galnotix.ecofuelmanager.gui.chart.linha.ItemGraficoLinha;
import br.com.galnotix.ecofuelmanager.gui.control.TxtCampo;
import br.com.galnotix.ecofuelmanager.gui.control.TxtDouble;
import br.com.galnotix.ecofuelmanager.gui.control.TxtInt;
import br.com.galnotix.ecofuelmanager.gui.control.TxtPorcentagem;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.looks.plastic.PlasticToggleButtonUI;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.FocusManager;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Used once per adjustment: build it with the data, then call abrir and read its boolean result.
 */
public class TelaAjusteRapido {

    /**
     * Disposed by both confirmar and fechar; disposal is what releases the blocked setVisible call
     * in abrir.
     */
    private JDialog tela;

    /**
     * Chooses both the field limits in criarInstanciaDosCampos and which options panel
     * criarPanelDados shows.
     */
    private TipoAjusteRapidoEnum tipoAjuste;
    /**
     * Only its runtime type is used: a TxtInt makes every result truncate to int before clamping,
     * and anything else is cast to TxtDouble and clamped as a double.
     */
    private TxtCampo campoGrafico;

    /**
     * Index into itens of the reference item, used as the split point for the direction radios and
     * as the start of a multi-item selection.
     */
    private int posicao;
    /**
     * Above 1, the range is fixed to the selected run starting at posicao, the direction radios
     * are left out and an Interpolar option is added.
     */
    private int qtdSelecionados;
    private String unidadeMedida;

    private JRadioButton radParaTras;
    private JRadioButton radTodoMapa;
    private JRadioButton radParaFrente;

    /**
     * Holds the three direction radios so that only one can be selected.
     */
    private ButtonGroup grupoRad = new ButtonGroup();
    /**
     * Set by the first queued Runnable in criarToggleOpcao, so only the first toggle created
     * starts out selected.
     */
    private boolean selecionouPrimeiraOpcao;
    /**
     * Its insertion order is the option numbering that pesquisarOpcaoSelecionada returns and
     * confirmar branches on.
     */
    private ButtonGroup grupoOpcao = new ButtonGroup();

    /**
     * All three fields are always created, because the clear-others listeners and confirmar read
     * every one of them, even when a panel does not show it.
     */
    private TxtInt txtCorrigir;
    private TxtDouble txtCorrigirFixo;
    private TxtDouble txtSobreporValor;

    /**
     * Stays false unless confirmar runs to its end; abrir returns it.
     */
    private boolean selecionouConfirmar = false;
    /**
     * The same list object the caller passed in; the processing methods change its items in place.
     */
    private List<ItemGraficoLinha> itens;

    public TelaAjusteRapido(Frame parent, TipoAjusteRapidoEnum tipoAjuste, TxtCampo campoGrafico,
            List<ItemGraficoLinha> itens, int posicao, int qtdSelecionados, String unidadeMedida) {
        this.tipoAjuste = tipoAjuste;
        this.campoGrafico = campoGrafico;
        this.itens = itens;
        this.posicao = posicao;
        this.qtdSelecionados = qtdSelecionados;
        this.unidadeMedida = unidadeMedida;

        // Must run before the panels are built, because criarToggleOpcao embeds these fields and
        // attaches listeners that refer to them.
        criarInstanciaDosCampos();

        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow"));
        builder.append(criarPanelCabecalho());
        builder.append(criarPanelDados());
        builder.append(criarPanelBotoes());

        tela = new JDialog(parent);
        tela.setTitle("Ajuste rápido");
        tela.add(builder.getPanel());
        // Modal, so the setVisible call in abrir blocks the caller until the dialog is disposed.
        tela.setModal(true);
        tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        tela.setResizable(false);
        tela.pack();
        tela.setLocationRelativeTo(parent);
        // Called after pack so the key binding is added to the finished root pane.
        tratarEscFechar();
    }

    private void tratarEscFechar() {
        // WHEN_IN_FOCUSED_WINDOW makes Esc close the dialog whichever child has focus, including a
        // text field.
        tela.getRootPane().getInputMap(JRootPane.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Fechar");
        tela.getRootPane().getActionMap().put("Fechar", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fechar();
            }
        });
    }

    /**
     * Returns true only after confirmar; Esc, Cancelar or the window close button dispose the
     * dialog without setting the flag, so the result is false.
     */
    public boolean abrir() {
        tela.setVisible(true);
        return selecionouConfirmar;
    }

    /**
     * Painel de cabeçalho.
     *
     */
    private JPanel criarPanelCabecalho() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref"));
        builder.append(new JLabel(new ImageIcon(getClass().getResource("/images/ajuste_rapido.png"))));
        builder.append(criarLabelCabecalho());
        builder.border(Borders.DLU4);

        JPanel panel = builder.getPanel();
        panel.setBackground(ItemOpcaoCor.CINZA.getValue());
        panel.setOpaque(true);

        return panel;
    }

    /**
     * Painel de dados.
     *
     */
    private JPanel criarPanelDados() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow"));

        // The direction radios exist only for a single selection; confirmar reads them only in the
        // same case, so the radio fields stay null otherwise and are never touched.
        if (qtdSelecionados <= 1) {
            builder.appendSeparator("Tipo de ajuste");
            builder.append(criarPanelOpcaoTipoAjuste());
        }

        builder.appendSeparator("Opções");

        DefaultFormBuilder builderPanels = new DefaultFormBuilder(new FormLayout("center:pref:grow"));
        // Each adjustment type maps to one options panel; the three APMS types share one builder,
        // and the four probe types share another.
        switch (tipoAjuste) {
            case TEMPOS_INJ:
                builderPanels.append(criarPanelTemposInjecao());
                break;

            case PORCENTAGEM:
                builderPanels.append(criarPanelPorcentagem());
                break;

            case GRAUS_APMS:
            case GRAUS_APMS_CORRECAO:
            case GRAUS_APMS_AVANCO_INJ:
                builderPanels.append(criarPanelGrausApms());
                break;

            case SONDA_NARROW:
            case SONDA_WIDE:
            case SONDA_NARROW_CORRECAO:
            case SONDA_WIDE_CORRECAO:
                builderPanels.append(criarPanelSonda());
                break;
        }

        builder.append(builderPanels.getPanel());
        builder.border(Borders.DIALOG);

        return builder.getPanel();
    }

    /**
     * Cria a opção dos tipos de ajustes (Para trás/Todo mapa/Para frente).
     *
     */
    private JPanel criarPanelOpcaoTipoAjuste() {
        DefaultFormBuilder builder = new DefaultFormBuilder(
                new FormLayout("fill:pref:grow, 10dlu, fill:pref:grow, 10dlu, fill:pref:grow"));
        // Left-to-right order: backward, whole map, forward.
        builder.append(criarRadParaTras(), criarRadTodoMapa(), criarRadParaFrente());
        return builder.getPanel();
    }

    /**
     * Painel de botões.
     *
     */
    private JPanel criarPanelBotoes() {
        FormLayout layout = new FormLayout("fill:pref:grow, 4dlu, pref, 4dlu, pref");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);

        // An empty label fills the growing first column, which pushes both buttons to the right
        // edge.
        builder.append("");
        builder.append(criarBotaoConfirmar());
        builder.append(criarBotaoCancelar());

        // Grouping columns 3 and 5 gives both buttons the same width.
        layout.setColumnGroups(new int[][] { { 3, 5 } });
        builder.border(Borders.DLU4);

        return builder.getPanel();
    }

    /**
     * Cria o botão confirmar.
     *
     */
    private JButton criarBotaoConfirmar() {
        JButton botao = new JButton("Confirmar");
        botao.setMnemonic('C');
        botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/confirmar.png")));
        // Enter on the focused button also confirms; invokeLater runs confirmar after the key
        // event has finished.
        botao.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    SwingUtilities.invokeLater(() -> confirmar());
                }
            }
        });
        // Covers mouse clicks, the Alt+C mnemonic and the space bar.
        botao.addActionListener((a) -> confirmar());
        return botao;
    }

    /**
     * Cria o botão cancelar.
     *
     */
    private JButton criarBotaoCancelar() {
        JButton botao = new JButton("Cancelar");
        botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/cancelar.png")));
        // Only disposes the dialog, leaving selecionouConfirmar false.
        botao.addActionListener((a) -> SwingUtilities.invokeLater(this::fechar));
        return botao;
    }

    /**
     * Cria a label de cabeçalho.
     *
     */
    private JLabel criarLabelCabecalho() {
        JLabel label = new JLabel("Ajuste rápido");

        Font f = label.getFont();
        label.setFont(new Font(f.getName(), Font.BOLD, 16));
        label.setForeground(Color.WHITE);

        return label;
    }

    /**
     * Opção para trás do ajuste.
     *
     */
    private JRadioButton criarRadParaTras() {
        radParaTras = new JRadioButton();
        // The label shows the X values of the first item and of the item at posicao, which are the
        // ends of the range confirmar uses for this choice.
        radParaTras.setText(String.format("Para trás (%s %s até %s %s)", itens.get(0).getValorX(), unidadeMedida,
                itens.get(posicao).getValorX(), unidadeMedida));
        radParaTras.setOpaque(false);
        tratarEnterRadio(radParaTras);
        grupoRad.add(radParaTras);
        return radParaTras;
    }

    /**
     * Opção todo mapa do ajuste.
     *
     */
    private JRadioButton criarRadTodoMapa() {
        radTodoMapa = new JRadioButton();
        radTodoMapa.setText(String.format("Tudo (%s %s até %s %s)", itens.get(0).getValorX(), unidadeMedida,
                itens.get(itens.size() - 1).getValorX(), unidadeMedida));
        radTodoMapa.setOpaque(false);
        tratarEnterRadio(radTodoMapa);
        grupoRad.add(radTodoMapa);
        // Selected by default, so confirming without touching the radios adjusts every item from
        // index 0 to the last one.
        radTodoMapa.setSelected(true);
        return radTodoMapa;
    }

    /**
     * Opção para frente do ajuste.
     *
     */
    private JRadioButton criarRadParaFrente() {
        radParaFrente = new JRadioButton();
        // Covers the item at posicao through the last item, which is the range confirmar uses for
        // this choice.
        radParaFrente.setText(String.format("Para frente (%s %s até %s %s)", itens.get(posicao).getValorX(),
                unidadeMedida, itens.get(itens.size() - 1).getValorX(), unidadeMedida));
        radParaFrente.setOpaque(false);
        tratarEnterRadio(radParaFrente);
        grupoRad.add(radParaFrente);
        return radParaFrente;
    }

    /**
     * Trata a tecla ENTER na seleção de forma que ele seja trocado pela tecla TAB.
     *
     */
    private void tratarEnterRadio(JRadioButton radio) {
        // Enter moves focus to the next component instead of changing the selection, the same way
        // Tab does.
        radio.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    FocusManager focusManager = FocusManager.getCurrentManager();
                    focusManager.focusNextComponent();
                }
            }
        });
    }

    /**
     * Cria o painel de opções para os dados dos campos de tempos de injeção.
     *
     */
    private JPanel criarPanelTemposInjecao() {
        String colSpec;
        // Each toggle takes a pref column with 4dlu gaps between them; four toggles need seven
        // columns and three toggles need five.
        if (qtdSelecionados > 1) {
            colSpec = "pref, 4dlu, pref, 4dlu, pref, 4dlu, pref";
        } else {
            colSpec = "pref, 4dlu, pref, 4dlu, pref";
        }

        FormLayout layout = new FormLayout(colSpec, "fill:pref");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        // The append order sets the option numbers confirmar expects for injection times: Corrigir
        // 1, Corrigir fixo 2, Sobrepor valor 3, Interpolar 4.
        builder.append(criarToggleOpcao("Corrigir", txtCorrigir, "%"));
        builder.append(criarToggleOpcao("Corrigir fixo", txtCorrigirFixo, "ms"));
        builder.append(criarToggleOpcao("Sobrepor valor", txtSobreporValor, "ms"));

        if (qtdSelecionados > 1) {
            builder.append(criarToggleOpcao("Interpolar", null, ""));
        }

        if (qtdSelecionados > 1) {
            // Equal-width groups keep every option tile the same size.
            layout.setColumnGroups(new int[][] { { 1, 3, 5, 7 } });
        } else {
            layout.setColumnGroups(new int[][] { { 1, 3, 5 } });
        }

        return builder.getPanel();
    }

    /**
     * Cria o painel de opções para os dados dos campos de porcentagem.
     *
     */
    private JPanel criarPanelPorcentagem() {
        String colSpec;
        if (qtdSelecionados > 1) {
            colSpec = "pref, 4dlu, pref, 4dlu, pref";
        } else {
            colSpec = "pref, 4dlu, pref";
        }

        FormLayout layout = new FormLayout(colSpec, "fill:pref");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        // The toggle labelled fixed correction is bound to the integer percent field txtCorrigir;
        // confirmar moves a nonzero percent into the fixed-correction value, so option 1 adds it
        // directly. The options are numbered 1 fixed, 2 override, 3 interpolate.
        builder.append(criarToggleOpcao("Corrigir fixo", txtCorrigir, "%"));
        builder.append(criarToggleOpcao("Sobrepor valor", txtSobreporValor, "%"));

        if (qtdSelecionados > 1) {
            builder.append(criarToggleOpcao("Interpolar", null, ""));
        }

        if (qtdSelecionados > 1) {
            layout.setColumnGroups(new int[][] { { 1, 3, 5 } });
        } else {
            layout.setColumnGroups(new int[][] { { 1, 3 } });
        }

        return builder.getPanel();
    }

    /**
     * Cria o painel de opções para os dados dos campos de graus de APMS.
     *
     */
    private JPanel criarPanelGrausApms() {
        String colSpec;
        if (qtdSelecionados > 1) {
            colSpec = "pref, 4dlu, pref, 4dlu, pref";
        } else {
            colSpec = "pref, 4dlu, pref";
        }

        FormLayout layout = new FormLayout(colSpec, "fill:pref");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        // Option numbers here are 1 fixed correction, 2 override and 3 interpolate; txtCorrigir is
        // not shown.
        builder.append(criarToggleOpcao("Corrigir fixo", txtCorrigirFixo, "ºAPMS"));
        builder.append(criarToggleOpcao("Sobrepor valor", txtSobreporValor, "ºAPMS"));

        if (qtdSelecionados > 1) {
            builder.append(criarToggleOpcao("Interpolar", null, ""));
        }

        if (qtdSelecionados > 1) {
            layout.setColumnGroups(new int[][] { { 1, 3, 5 } });
        } else {
            layout.setColumnGroups(new int[][] { { 1, 3 } });
        }

        return builder.getPanel();
    }

    /**
     * Cria o painel de opções para os dados dos campos das sondas.
     *
     */
    private JPanel criarPanelSonda() {
        String colSpec;
        if (qtdSelecionados > 1) {
            colSpec = "pref, 4dlu, pref, 4dlu, pref";
        } else {
            colSpec = "pref, 4dlu, pref";
        }

        FormLayout layout = new FormLayout(colSpec, "fill:pref");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);

        String unidade;
        // Both wide-probe types use the lambda unit; the narrow-probe types use millivolts.
        if (tipoAjuste == TipoAjusteRapidoEnum.SONDA_WIDE || tipoAjuste == TipoAjusteRapidoEnum.SONDA_WIDE_CORRECAO) {
            unidade = "λ";
        } else {
            unidade = "mV";
        }

        builder.append(criarToggleOpcao("Corrigir fixo", txtCorrigirFixo, unidade));
        builder.append(criarToggleOpcao("Sobrepor valor", txtSobreporValor, unidade));

        if (qtdSelecionados > 1) {
            builder.append(criarToggleOpcao("Interpolar", null, ""));
        }

        if (qtdSelecionados > 1) {
            layout.setColumnGroups(new int[][] { { 1, 3, 5 } });
        } else {
            layout.setColumnGroups(new int[][] { { 1, 3 } });
        }

        return builder.getPanel();
    }

    /**
     * Cria o botão (controle) com os dados da opção.
     *
     */
    private JToggleButton criarToggleOpcao(String titulo, TxtCampo componente, String un) {
        JLabel lblTitulo = criarLabelTituloOpcao(titulo);
        JLabel lblUnidadeMedida = new JLabel(un);

        DefaultFormBuilder builder = new DefaultFormBuilder(
                new FormLayout("center:pref:grow", "pref, 10dlu, pref, 3dlu"));
        builder.append(lblTitulo);
        builder.nextRow();

        // A null component marks the Interpolar option, which has no value to enter and shows an
        // image instead.
        if (componente != null) {
            DefaultFormBuilder builderControle = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref"));
            builderControle.append(componente, lblUnidadeMedida);
            builder.append(builderControle.getPanel());

            // Controle não fica focusable até que o botão seja selecionado
            componente.setFocusable(false);
            componente.setEditable(false);
        } else {
            builder.append(new JLabel(new ImageIcon(getClass().getResource("/images/interpolar.png"))));
        }

        builder.border(Borders.DLU14);

        JToggleButton tbotao = new JToggleButton();
        // The whole tile is placed inside the toggle button, so a click anywhere on it toggles the
        // option.
        tbotao.add(builder.getPanel());

        // Only the selected colour is overridden; the rest of the look comes from
        // PlasticToggleButtonUI.
        tbotao.setUI(new PlasticToggleButtonUI() {
            @Override
            protected Color getSelectColor() {
                return new Color(100, 149, 237);
            }
        });

        // Adding the toggle to the group makes the options mutually exclusive and records its
        // number for pesquisarOpcaoSelecionada.
        grupoOpcao.add(tbotao);

        if (componente != null) {
            // Selecting an option moves focus straight into its field so the value can be typed at
            // once.
            tbotao.addActionListener((e) -> componente.requestFocus());
        }

        tbotao.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    // Enter on an unselected option moves focus on without selecting it; on a
                    // selected option the key does nothing here.
                    if (!tbotao.isSelected()) {
                        FocusManager focusManager = FocusManager.getCurrentManager();
                        focusManager.focusNextComponent();
                    }
                }
            }
        });

        if (componente != null) {
            // Tabbing onto a selected option passes focus through to its field; this works because
            // the item listener makes the field focusable when the option is selected.
            tbotao.addFocusListener(new FocusAdapter() {
                @Override
                public void focusGained(FocusEvent e) {
                    if (tbotao.isSelected()) {
                        componente.requestFocus();
                    }
                }
            });
        }

        // Fires for both selection and deselection; the button group deselects the previous option
        // when another one is selected, which locks that option's field again.
        tbotao.addItemListener((e) -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                lblTitulo.setForeground(Color.WHITE);
                lblUnidadeMedida.setForeground(Color.WHITE);
                if (componente != null) {
                    componente.setFocusable(true);
                    componente.setEditable(true);
                }
            } else {
                tbotao.setBackground(UIManager.getColor("ToggleButton.background"));
                lblTitulo.setForeground(Color.DARK_GRAY);
                lblUnidadeMedida.setForeground(UIManager.getColor("Label.foreground"));
                if (componente != null) {
                    componente.setFocusable(false);
                    componente.setEditable(false);
                    // The inactive background is set later on the event thread, after this
                    // listener and the setEditable call above have run.
                    SwingUtilities.invokeLater(() -> {
                        componente.setBackground(UIManager.getColor("TextField.inactiveBackground"));
                    });
                }
            }
        });

        if (componente != null) {
            // The field is not focusable while its option is off, so a mouse click on it is what
            // selects the option and then focuses the field.
            componente.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (!tbotao.isSelected()) {
                        SwingUtilities.invokeLater(() -> {
                            tbotao.setSelected(true);
                            componente.requestFocus();
                        });
                    }
                }
            });
        }

        // Queued for each toggle but run only after the dialog has been built; the first Runnable
        // sets the flag, so only the first toggle created (Corrigir or Corrigir fixo) becomes
        // selected, and that selection fires the item listener and unlocks its field.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (!selecionouPrimeiraOpcao) {
                    tbotao.setSelected(true);
                    selecionouPrimeiraOpcao = true;
                }
            }
        });

        return tbotao;
    }

    /**
     * Cria a label com o título das opções.
     *
     */
    private JLabel criarLabelTituloOpcao(String titulo) {
        JLabel label = new JLabel(titulo);
        Font f = label.getFont();
        // Bold and two points larger than the default label font.
        label.setFont(new Font(f.getName(), Font.BOLD, f.getSize() + 2));
        label.setForeground(Color.DARK_GRAY);
        label.setHorizontalTextPosition(JLabel.CENTER);
        return label;
    }

    /**
     * Cria as instâncias dos campos para ajuste rápido, dependendo do tipo de ajuste definido.
     *
     */
    private void criarInstanciaDosCampos() {
        // Sets each field's digits, limits, step and start value for the adjustment type; where a
        // field is created bare, only its constructor sets it up.
        switch (tipoAjuste) {
            case TEMPOS_INJ:
                // Injection times: percent -100..100 in steps of 1, fixed ms -10..10 in steps of
                // 0.04, override ms 0..30.
                txtCorrigir = new TxtInt(3).minMax(-100, 100).setIncrDescr(1).setValorInicial(0).setValue(0);

                txtCorrigirFixo = new TxtDouble(2, 2).minMax(-10.0, 10.0).setIncrDescr(0.04).format("0.00")
                        .setValorInicial(0d).setValue(0d);

                txtSobreporValor = new TxtDouble(2, 2).minMax(0.0, 30.0).setIncrDescr(0.04).format("0.00").setValorInicial(0d)
                        .setValue(0d);
                break;

            case PORCENTAGEM:
                // In percent mode txtCorrigir allows -100..155 and is the field bound to the
                // fixed-correction option.
                txtCorrigir = new TxtInt(3).minMax(-100, 155).setIncrDescr(1).setValorInicial(0).setValue(0);

                txtCorrigirFixo = new TxtDouble(2, 2);

                txtSobreporValor = new TxtPorcentagem().setValorInicial(0d).setValue(0d);
                break;

            case GRAUS_APMS:
                txtCorrigir = new TxtInt(3);

                txtCorrigirFixo = new TxtDouble(2, 2).minMax(-20.0, 43.75).setIncrDescr(0.25).format("0.00").setValorInicial(0d)
                        .setValue(0d);

                txtSobreporValor = new TxtDouble(2, 2).minMax(-15.0, 48.75).setIncrDescr(0.25).format("0.00").setValorInicial(0d)
                        .setValue(0d);
                break;

            case GRAUS_APMS_CORRECAO:
                txtCorrigir = new TxtInt(3);

                txtCorrigirFixo = new TxtDouble(2, 2).minMax(-19.75, 19.75).setIncrDescr(0.25).format("0.00").setValorInicial(0d)
                        .setValue(0d);

                txtSobreporValor = new TxtDouble(2, 2).minMax(-15.0, 15.0).setIncrDescr(0.25).format("0.00").setValorInicial(0d)
                        .setValue(0d);
                break;

            case GRAUS_APMS_AVANCO_INJ:
                txtCorrigir = new TxtInt(3);

                txtCorrigirFixo = new TxtDouble(4, 0).minMax(-200.0, 200.0).setIncrDescr(1.0).format("#,##0").setValorInicial(0d)
                        .setValue(0d);

                // The override starts at 330, inside its 200..600 range.
                txtSobreporValor = new TxtDouble(4, 0).minMax(200.0, 600.0).setIncrDescr(1.0).format("#,##0").setValorInicial(330d)
                        .setValue(330d);
                break;

            case SONDA_NARROW:
                txtCorrigir = new TxtInt(3);

                txtCorrigirFixo = new TxtDouble(3, 0).minMax(0.0, 1100.0).setIncrDescr(5.0).format("#0").setValorInicial(0d)
                        .setValue(0d);

                // The override starts at 700, inside its 200..1100 range.
                txtSobreporValor = new TxtDouble(3, 0).minMax(200.0, 1100.0).setIncrDescr(5.0).format("#0").setValorInicial(700d)
                        .setValue(700d);
                break;

            case SONDA_WIDE:
                txtCorrigir = new TxtInt(3);

                txtCorrigirFixo = new TxtDouble(1, 2).minMax(0.0, 2.40).setIncrDescr(0.01).format("#0.00").setValorInicial(0d)
                        .setValue(0d);

                // The override starts at 1.00, inside its 0.75..2.40 range.
                txtSobreporValor = new TxtDouble(1, 2).minMax(0.75, 2.40).setIncrDescr(0.01).format("#0.00").setValorInicial(1d)
                        .setValue(1d);
                break;

            case SONDA_NARROW_CORRECAO:
                txtCorrigir = new TxtInt(3);

                txtCorrigirFixo = new TxtDouble(3, 0).minMax(-495.0, 495.0).setIncrDescr(5.0).format("#0").setValorInicial(0d)
                        .setValue(0d);

                txtSobreporValor = new TxtDouble(3, 0).minMax(-495.0, 495.0).setIncrDescr(5.0).format("#0").setValorInicial(0d)
                        .setValue(0d);
                break;

            case SONDA_WIDE_CORRECAO:
                txtCorrigir = new TxtInt(3);

                txtCorrigirFixo = new TxtDouble(1, 2).minMax(-0.99, 0.99).setIncrDescr(0.01).format("#0.00").setValorInicial(0d)
                        .setValue(0d);

                txtSobreporValor = new TxtDouble(1, 2).minMax(-0.99, 0.99).setIncrDescr(0.01).format("#0.00").setValorInicial(0d)
                        .setValue(0d);
                break;
        }

        // Called after the switch, because each listener refers to all three fields.
        adicionarEventoDeLimparOutros();
    }

    /**
     * Cria o evento de limpar controles anteriores quando outro controle é alterado manualmente.
     *
     */
    private void adicionarEventoDeLimparOutros() {
        // A nonzero value in one field resets the other two, so only the field just edited keeps a
        // value. The nonzero check means that resetting a field to zero does not go on to clear
        // the others in turn.
        txtCorrigir.setGatilhoAteracaoValor(() -> {
            if (txtCorrigir.getValue() != 0) {
                txtCorrigirFixo.setValue(0d);
                txtSobreporValor.setValue(0d);
            }
        });

        txtCorrigirFixo.setGatilhoAteracaoValor(() -> {
            if (txtCorrigirFixo.getValue() != 0) {
                txtCorrigir.setValue(0);
                txtSobreporValor.setValue(0d);
            }
        });

        txtSobreporValor.setGatilhoAteracaoValor(() -> {
            if (txtSobreporValor.getValue() != 0) {
                txtCorrigir.setValue(0);
                txtCorrigirFixo.setValue(0d);
            }
        });
    }

    /**
     * Confirma a alteração e processa os dados.
     *
     */
    private void confirmar() {
        // Seleciona a opção
        int opcao = pesquisarOpcaoSelecionada();

        // All three values are read whichever option is selected; only the one the chosen branch
        // passes on is used.
        double valorCorrigir = txtCorrigir.getValue();
        double valorCorrigirFixo = txtCorrigirFixo.getValue();
        double valorSobrepor = txtSobreporValor.getValue();

        // converte a porcentagem em valor fixo
        if (valorCorrigir != 0 && tipoAjuste == TipoAjusteRapidoEnum.PORCENTAGEM) {
            // Percent mode has no separate percent option, so a nonzero percent is treated as an
            // absolute amount. For example, 5 becomes a fixed correction of +5 added to each Y.
            valorCorrigirFixo = valorCorrigir;
            valorCorrigir = 0;
        }

        // Inicia o processamento
        int posInicial = 0;
        // The default range is the whole list, which is what the whole-map radio leaves in place.
        int posFinal = itens.size() - 1;

        if (qtdSelecionados > 1) {
            posInicial = posicao;
            // A selection is contiguous from posicao; for example, posicao 3 and 4 selected items
            // give indices 3 to 6.
            posFinal = posInicial + (qtdSelecionados - 1);
        } else {
            // The forward range moves only the start and the backward range moves only the end;
            // the whole-map choice keeps both defaults.
            if (radParaFrente.isSelected()) {
                posInicial = posicao;
            } else if (radParaTras.isSelected()) {
                posFinal = posicao;
            }
        }

        // Injection times have the extra percent option first, so their option numbers are one
        // higher than for the other types.
        if (tipoAjuste == TipoAjusteRapidoEnum.TEMPOS_INJ) {
            if (opcao == 1) {
                processarPorcentagem(valorCorrigir, posInicial, posFinal);
            } else if (opcao == 2) {
                processarCorrecaoFixa(valorCorrigirFixo, posInicial, posFinal);
            } else if (opcao == 3) {
                processarSobreporValor(valorSobrepor, posInicial, posFinal);
            } else {
                // Also reached when no option is selected, because pesquisarOpcaoSelecionada then
                // returns one more than the number of options.
                processarInterpolacao(posInicial, posFinal);
            }
        } else {
            if (opcao == 1) {
                processarCorrecaoFixa(valorCorrigirFixo, posInicial, posFinal);
            } else if (opcao == 2) {
                processarSobreporValor(valorSobrepor, posInicial, posFinal);
            } else {
                processarInterpolacao(posInicial, posFinal);
            }
        }

        // Set before disposing, because disposing releases the modal setVisible in abrir, which
        // then returns this flag.
        selecionouConfirmar = true;
        tela.dispose();
    }

    /**
     * Pesquisa uma opção selecionada entre os controles.
     *
     */
    private int pesquisarOpcaoSelecionada() {
        // Counts the buttons before the first selected one, giving a 1-based position. For
        // example, if the third button is selected the result is 3; if none is selected it is the
        // group size plus 1.
        int opcao = 1;
        Enumeration<AbstractButton> opcoes = grupoOpcao.getElements();
        while (opcoes.hasMoreElements()) {
            if (opcoes.nextElement().isSelected()) {
                break;
            }
            opcao++;
        }

        return opcao;
    }

    /**
     * Processa a opção de porcentagem.
     *
     */
    private void processarPorcentagem(double valor, int posInicial, int posFinal) {
        for (int i = posInicial; i <= posFinal; i++) {
            ItemGraficoLinha item = itens.get(i);

            // Adds valor percent of the current value; for example, Y 10 with valor 20 gives 10 +
            // 10 × 0.2 = 12.
            double valorCalculado = item.getValorY() + (item.getValorY() * (valor / 100));

            if (campoGrafico instanceof TxtInt) {
                // The int cast truncates toward zero before clamping, so 12.9 becomes 12 and -0.5
                // becomes 0.
                item.setValorY(((TxtInt) campoGrafico).tratarMinMax((int) valorCalculado));
            } else {
                item.setValorY(((TxtDouble) campoGrafico).tratarMinMax(valorCalculado));
            }
        }
    }

    /**
     * Processa a opção de correção fixa.
     *
     */
    private void processarCorrecaoFixa(double valor, int posInicial, int posFinal) {
        for (int i = posInicial; i <= posFinal; i++) {
            ItemGraficoLinha item = itens.get(i);

            // Adds the same amount to each item; for example, Y 4.00 with valor -0.04 gives 3.96
            // before clamping.
            double valorCalculado = item.getValorY() + valor;

            if (campoGrafico instanceof TxtInt) {
                item.setValorY(((TxtInt) campoGrafico).tratarMinMax((int) valorCalculado));
            } else {
                item.setValorY(((TxtDouble) campoGrafico).tratarMinMax(valorCalculado));
            }
        }
    }

    /**
     * Processa a opção de sobrepor um valor fixo em todos os itens do intervalo.
     *
     */
    private void processarSobreporValor(double valor, int posInicial, int posFinal) {
        for (int i = posInicial; i <= posFinal; i++) {
            ItemGraficoLinha item = itens.get(i);

            // Every item in the range gets the same value, clamped to the chart field's limits.
            if (campoGrafico instanceof TxtInt) {
                item.setValorY(((TxtInt) campoGrafico).tratarMinMax((int) valor));
            } else {
                item.setValorY(((TxtDouble) campoGrafico).tratarMinMax(valor));
            }
        }
    }

    /**
     * Processa a opção de interpolação.
     *
     */
    private void processarInterpolacao(int posInicial, int posFinal) {
        // The two end items keep their current Y values, since the formula returns y0 at x0 and y1
        // at x1; only the items between them change.
        ItemGraficoLinha itemInicial = itens.get(posInicial);
        ItemGraficoLinha itemFinal = itens.get(posFinal);

        // Pega as posições
        double x0 = itemInicial.getPosMapa();
        // The x axis is each item's map position, not its X value, so the interpolation follows
        // item order in the map.
        double x1 = itemFinal.getPosMapa();

        // Pega os valores
        double y0 = itemInicial.getValorY();
        double y1 = itemFinal.getValorY();

        // Interpola
        for (int i = posInicial; i <= posFinal; i++) {
            ItemGraficoLinha itemAtual = itens.get(i);

            // Pega a posição
            double x = itemAtual.getPosMapa();

            // Calcula o valor interpolado
            double valor = y0 + ((y1 - y0) * ((x - x0) / (x1 - x0)));

            if (campoGrafico instanceof TxtInt) {
                itemAtual.setValorY(((TxtInt) campoGrafico).tratarMinMax((int) valor));
            } else {
                itemAtual.setValorY(((TxtDouble) campoGrafico).tratarMinMax(valor));
            }
        }
    }

    /**
     * Fecha a tela.
     */
    private void fechar() {
        // Does not set selecionouConfirmar, so abrir reports that nothing was confirmed.
        tela.dispose();
    }

}
