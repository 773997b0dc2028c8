/*
 * Builds the panel for the module's two outputs, one block each with a wire image, a type combo, a
 * configure button and hidden info and warning rows. criarPanelConteudo allocates parallel arrays,
 * builds each block through criarPanelSaida, whose helpers store components at index pos - 1, then
 * locks each combo to the type of the same index. Output 1 ends as the rotation-timed relay,
 * output 2 as the fan, and only output 2's button stays visible. exibirPanelInfo and
 * exibirPanelAviso show or hide a message row.
 */
package br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.violeta;

import br.com.galnotix.ecofuelmanager.gui.control.combo.ComboCampo;
import br.com.galnotix.ecofuelmanager.gui.control.combo.ComboCampoModel;
import br.com.galnotix.ecofuelmanager.gui.opcoes.gas.opcaopanel.violeta.saidasconfig.TelaSaidaConfigVentoinha;
import br.com.galnotix.ecofuelmanager.gui.principal.ItemOpcaoCor;
import br.com.galnotix.ecofuelmanager.gui.principal.TelaPrincipal;
import br.com.galnotix.ecofuelmanager.gui.principal.opcaopanel.PanelOpcao;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.Sizes;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

@SuppressWarnings("serial")
public class OpcaoConfigMod_Saidas extends PanelOpcao {

    /**
     * Odd columns hold content, even ones are 4dlu gaps: a 30dlu indent, the title, the
     * right-aligned wire name, its image, the combo, the button, and a last 100dlu column.
     */
    private final String LAYOUT_POSITION = "30dlu, 4dlu, pref, 4dlu, right:90dlu, 4dlu, pref, 4dlu, 110dlu, 4dlu, 60dlu, 4dlu, 100dlu";

    private JPanel[] panelSaida;
    private ComboCampo[] cboSaida;
    private ComboCampoModel[] model;
    private JButton[] botaoConfigurar;
    private JPanel[] panelInfo;
    private JLabel[] lblInfo;
    private JPanel[] panelAviso;
    private JLabel[] lblAviso;
    private static final int QTD_SAIDAS = 2;
    /**
     * Label order sets the indices setarSaidaFixa uses: 0 is the relay for output 1, 1 is the fan
     * for output 2.
     */
    private String[] saidas;

    public OpcaoConfigMod_Saidas() {
        super("Configurações do Módulo", "Configurar saidas", ItemOpcaoCor.VIOLETA);
    }

    @Override
    protected JPanel criarPanelConteudo() {
        saidas = new String[] {
            "Relé temporizado por rotação",
            "Eletroventilador",
        };

        // Allocated before criarPanelSaida, which stores each created component at index pos -
        // 1.
        panelSaida = new JPanel[QTD_SAIDAS];
        cboSaida = new ComboCampo[QTD_SAIDAS];
        model = new ComboCampoModel[QTD_SAIDAS];
        botaoConfigurar = new JButton[QTD_SAIDAS];
        panelInfo = new JPanel[QTD_SAIDAS];
        lblInfo = new JLabel[QTD_SAIDAS];
        panelAviso = new JPanel[QTD_SAIDAS];
        lblAviso = new JLabel[QTD_SAIDAS];

        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow"));
        builder.border(Borders.DIALOG);
        builder.append(criarPanelSaida(1, "Marrom com tarja preta", "/images/fios/marrom-preto.png"));
        builder.append(criarPanelSaida(2, "Marrom com tarja branca", "/images/fios/marrom-branco.png"));

        // Must follow both criarPanelSaida calls, because setarSaidaFixa reads model and cboSaida
        // entries that only those calls fill.
        setarSaidaFixa(1);
        setarSaidaFixa(2);
        // configurarSaida does nothing for output 1, so its button is hidden.
        botaoConfigurar[0].setVisible(false);

        return builder.getPanel();
    }

    /** Restringe o combo da saída ao tipo de mesmo índice e o seleciona. */
    private void setarSaidaFixa(int pos) {
        // Example: pos 2 gives i = 1, so the model receives only index 1 and the combo starts at
        // and is set to 1, the fan.
        int i = pos - 1;
        model[i].filtrarEOrdenar(new int[] {i});
        cboSaida[i].setValorInicial(i);
        cboSaida[i].setValue(i);
    }

    private JPanel criarPanelSaida(int pos, String nome, String img) {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout(LAYOUT_POSITION));
        // The separator goes only between blocks, never above the first.
        if (pos != 1) {
            builder.appendSeparator();
        }

        // The empty label fills the 30dlu indent, so the title lands in column 3, the wire name in
        // 5, its image in 7, the combo in 9 and the button in 11.
        builder.append("");
        builder.appendTitle("Saída " + pos + ":");

        builder.append(nome, criarImagemEntrada(img));
        builder.append(criarComboTipo(pos));
        builder.append(criarBotaoConfigurar(pos));
        builder.nextRow();
        // Zero gap keeps the info and warning rows tight under the type row; DLUX3 is restored
        // afterwards for any later rows.
        builder.lineGapSize(Sizes.ZERO);
        builder.append(criarPanelSaidaInfo(pos), 12);
        builder.append(criarPanelSaidaAviso(pos), 12);
        builder.lineGapSize(Sizes.DLUX3);

        JPanel panel = builder.getPanel();
        panelSaida[pos - 1] = panel;
        return panel;
    }

    private JLabel criarImagemEntrada(String img) {
        JLabel lbl = new JLabel(new ImageIcon(getClass().getResource(img)));
        lbl.setHorizontalAlignment(SwingConstants.LEFT);
        return lbl;
    }

    private ComboCampo criarComboTipo(int pos) {
        int i = pos - 1;

        ComboCampo cbo = new ComboCampo();
        cbo.setNaoGravaNoMapa();
        ComboCampoModel model = new ComboCampoModel(saidas);
        cbo.setModel(model);

        // Stored at pos - 1 so setarSaidaFixa can later reach both the combo and its model.
        cboSaida[i] = cbo;
        this.model[i] = model;
        return cbo;
    }

    private JButton criarBotaoConfigurar(int pos) {
        JButton botao = new JButton("Configurar");
        botao.setIcon(new ImageIcon(getClass().getResource("/images/configurarentrada.png")));
        // The lambda captures pos, so each button reports its own output.
        botao.addActionListener(e -> configurarSaida(pos));
        botaoConfigurar[pos - 1] = botao;
        return botao;
    }

    private JPanel criarPanelSaidaInfo(int pos) {
        ImageIcon img = new ImageIcon(getClass().getResource("/images/info.png"));

        // nextRow skips the 3dlu top row and nextColumn skips the 105dlu indent, so the icon lands
        // in column 2 and the title label in column 4 of the middle row.
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("105dlu, pref, 4dlu, pref", "3dlu, pref, 5dlu"));
        builder.nextRow();
        builder.nextColumn();

        builder.append(new JLabel(img));
        JLabel lbl = builder.appendTitle("");

        JPanel panel = builder.getPanel();
        // Hidden until exibirPanelInfo receives non-null text.
        panel.setVisible(false);
        panelInfo[pos - 1] = panel;
        lblInfo[pos - 1] = lbl;
        return panel;
    }

    private JPanel criarPanelSaidaAviso(int pos) {
        ImageIcon img = new ImageIcon(getClass().getResource("/images/aviso.png"));

        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("105dlu, pref, 4dlu, pref", "3dlu, pref, 5dlu"));
        builder.nextRow();
        builder.nextColumn();

        builder.append(new JLabel(img));
        JLabel lbl = builder.appendTitle("");

        JPanel panel = builder.getPanel();
        panel.setVisible(false);
        panelAviso[pos - 1] = panel;
        lblAviso[pos - 1] = lbl;
        return panel;
    }

    private void configurarSaida(int pos) {
        // Opens the fan dialog, parented to the main window and given pos; any other pos does
        // nothing.
        if (pos == 2) {
            new TelaSaidaConfigVentoinha(TelaPrincipal.instance.getTela(), pos).abrir();
        }
    }

    private void exibirPanelInfo(int pos, String texto) {
        int i = pos - 1;

        String valor;
        boolean visivel;
        // Null empties the label and hides the row; any other text, even empty, is shown. Example:
        // exibirPanelInfo(2, null) clears lblInfo[1] and hides panelInfo[1].
        if (texto == null) {
            valor = "";
            visivel = false;
        }
        else {
            valor = texto;
            visivel = true;
        }

        lblInfo[i].setText(valor);
        panelInfo[i].setVisible(visivel);
    }

    private void exibirPanelAviso(int pos, String texto) {
        int i = pos - 1;

        String valor;
        boolean visivel;
        if (texto == null) {
            valor = "";
            visivel = false;
        }
        else {
            valor = texto;
            visivel = true;
        }

        lblAviso[i].setText(valor);
        panelAviso[i].setVisible(visivel);
    }

    /**
     * Nothing is loaded here; both combos get their values in criarPanelConteudo.
     */
    @Override
    public void eventoCarregar() {
    }

}
