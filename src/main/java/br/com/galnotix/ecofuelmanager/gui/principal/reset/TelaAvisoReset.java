/*
 * Shows a red modal warning before a module reset and requires the user to type the word CONFIRMAR
 * to continue. The entry field's document uppercases input, strips everything but A–Z and caps the
 * text at nine characters, the length of that word. abrir blocks until the dialog closes and
 * returns true only when confirmar found an exact match; cancel, ESC or the close button leave it
 * false. fechar both hides and disposes the dialog.
 */
package br.com.galnotix.ecofuelmanager.gui.principal.reset;

import br.com.galnotix.ecofuelmanager.ecu.DispositivoRedeCan;
import br.com.galnotix.ecofuelmanager.gui.control.ControlConstantes;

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

import javax.swing.AbstractAction;
import javax.swing.FocusManager;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class TelaAvisoReset {

    private DispositivoRedeCan dispositivo;

    private JDialog tela;

    // Painel
    private JTextField txtConfirmar;

    // Painel - Botões
    private JButton botaoConfirmar;
    private JButton botaoCancelar;

    /**
     * Defaults to false; only confirmar sets it to true, on an exact match.
     */
    private boolean sucesso;

    public TelaAvisoReset(Window parent, DispositivoRedeCan dispositivo) {
        this.dispositivo = dispositivo;

        // Single column, with the warning panel above the buttons.
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow"));
        builder.append(criarPanelDados());
        builder.append(criarPanelBotoes());

        tela = new JDialog(parent);
        tela.add(builder.getPanel());
        tela.setTitle("Reset de módulos EcoFuel - Aviso");
        tela.setModal(true);
        tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Fixed size, packed to fit the warning text.
        tela.setResizable(false);
        tela.pack();
        tela.setLocationRelativeTo(parent);

        tratarEscFechar();
    }

    /**
     * Adiciona o tratamento para fechar a tela no
     * KeyStroke ESC
     */
    private void tratarEscFechar() {
        tela.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Fechar");

        tela.getRootPane().getActionMap().put("Fechar", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // ESC closes the dialog at any time and leaves sucesso unchanged.
                fechar();
            }
        });
    }

    /**
     * Abrir aviso
     * @return
     */
    public boolean abrir() {
        tela.setVisible(true);
        return sucesso;
    }

    /**
     * Criar o p2
     * @return
     */
    private JPanel criarPanelDados() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref"));

        builder.append(criarLabelTitulo());

        // Blank label rows act as spacers between the title and the two blocks of text.
        builder.append(" ");

        builder.append(criarLabelMsg("O procedimento de reset apaga todas as configurações"));
        builder.append(criarLabelMsg("existentes no módulo e retorna ao padrão de fábrica."));

        builder.append(" ");

        builder.append(criarLabelMsg("Para continuar o procedimento é necessário digitar a"));
        builder.append(criarLabelMsg("palavra CONFIRMAR no campo abaixo:"));

        builder.append("");
        builder.append(criarCampoConfirmar());

        builder.border(Borders.DIALOG);

        JPanel panel = builder.getPanel();
        panel.setOpaque(true);
        // Opaque red background; all labels are white so they stay readable on it.
        panel.setBackground(Color.RED);

        return panel;
    }

    /**
     * Criar label - Titulo
     * @return
     */
    private JLabel criarLabelTitulo() {
        JLabel lbl = new JLabel("Atenção!");
        lbl.setForeground(Color.WHITE);
        lbl.setHorizontalAlignment(SwingConstants.CENTER);

        Font f = lbl.getFont();
        // The title is bold and 8 points larger than the default label font; the message lines are
        // 2 points larger.
        lbl.setFont(f.deriveFont(Font.BOLD, f.getSize() + 8f));
        return lbl;
    }

    /**
     * Criar label - Mensagem
     * @param msg
     * @return
     */
    private JLabel criarLabelMsg(String msg) {
        JLabel lbl = new JLabel(msg);
        lbl.setForeground(Color.WHITE);
        Font f = lbl.getFont();
        lbl.setFont(f.deriveFont(f.getSize() + 2f));
        return lbl;
    }

    /**
     * Criar o txt que serve para confirmar a operação de reset
     * @return
     */
    private JTextField criarCampoConfirmar() {
        final JTextField txt = new JTextField();

        // Stored in txtConfirmar so confirmar can read the typed text.
        txtConfirmar = txt;

        Font f = txtConfirmar.getFont();
        txtConfirmar.setFont(f.deriveFont(22f));

        txtConfirmar.setHorizontalAlignment(SwingConstants.CENTER);

        txtConfirmar.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                txt.setBackground(ControlConstantes.COR_FOCO);
                // Selecting all on focus lets a wrong entry be typed over.
                txt.selectAll();
            }

            @Override
            public void focusLost(FocusEvent e) {
                txt.setBackground(UIManager.getColor("TextField.background"));
            }
        });

        txtConfirmar.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    // Deferred so the Enter event completes before focus moves on.
                    SwingUtilities.invokeLater(() -> FocusManager.getCurrentManager().focusNextComponent());
                }
            }
        });

        txtConfirmar.setDocument(new PlainDocument() {
            @Override
            public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
                if (str != null) {
                    // For example, pasting "confirmar 1" into an empty field becomes "CONFIRMAR"
                    // (9 characters) and is inserted. An insert that would push the total past 9
                    // is dropped whole, not truncated.
                    str = str.toUpperCase();
                    str = str.replaceAll("[^A-Z]+", "");
                    // Nine is the length of CONFIRMAR.
                    if (getLength() + str.length() <= 9) {
                        super.insertString(offs, str, a);
                    }
                }
            }

            @Override
            public void replace(int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
                if (text != null) {
                    text = text.toUpperCase();
                    text = text.replaceAll("[^A-Z]+", "");
                    // No length check here: AbstractDocument.replace removes the range and then
                    // calls the insertString above, which applies the nine-character cap.
                    super.replace(offset, length, text, attrs);
                }
            }
        });

        return txtConfirmar;
    }

    /**
     * Cria o p3
     * @return
     */
    private JPanel criarPanelBotoes() {
        // The growing first column, at least 15dlu wide, is left empty by nextColumn and pushes
        // the buttons right. Grouping columns 2 and 4 gives both buttons the same width.
        FormLayout layout = new FormLayout("fill:15dlu:grow, pref, 4dlu, pref");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);

        builder.nextColumn();
        builder.append(criarBotaoConfirmar());
        builder.append(criarBotaoCancelar());

        layout.setColumnGroups(new int[][]{{2, 4}});

        builder.border(Borders.DLU4);

        return builder.getPanel();
    }

    /**
     * criar o botao de confirmar
     * @return
     */
    private JButton criarBotaoConfirmar() {
        JButton botao = new JButton("Confirmar");
        botao.setMnemonic('C');
        botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/confirmar.png")));
        botao.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    // Pressing Enter on the focused Confirm button also triggers confirmar, after
                    // the key event has been handled.
                    SwingUtilities.invokeLater(() -> confirmar());
                }
            }
        });
        botao.addActionListener(e -> confirmar());
        return (botaoConfirmar = botao);
    }

    /**
     * Criar o botao de cancelar
     * @return
     */
    private JButton criarBotaoCancelar() {
        JButton botao = new JButton("Cancelar");
        botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/cancelar.png")));
        botao.addActionListener(e -> SwingUtilities.invokeLater(() -> fechar()));
        return (botaoCancelar = botao);
    }

    /**
     * Se o usuário confirmar a operação como sucesso
     */
    private void confirmar() {
        final String textoDitado = txtConfirmar.getText();
        // Exact, case-sensitive match. The document already uppercases input, so typing confirmar
        // in lowercase passes.
        if (textoDitado.equals("CONFIRMAR")) {
            sucesso = true;
            fechar();
        } else {
            // Wrong text keeps the dialog open and sucesso false.
            JOptionPane.showMessageDialog(tela, "É necessário digitar CONFIRMAR no campo para continuar a operaçao!", "Atenção!", JOptionPane.ERROR_MESSAGE);
            txtConfirmar.requestFocus();
        }
    }

    /**
     * Fechar reset
     */
    private void fechar() {
        // Hiding ends the modal wait in abrir; dispose then releases the window's native
        // resources.
        tela.setVisible(false);
        tela.dispose();
    }
}
