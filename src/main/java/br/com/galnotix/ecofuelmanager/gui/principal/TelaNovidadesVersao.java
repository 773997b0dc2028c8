/*
 * Shows a PDF file in an embedded ICEpdf viewer inside a resizable modal dialog with a single
 * Fechar button. The constructor builds the viewer panel, sizes the dialog to 850 by 530 and then
 * shows it, so creating the object blocks until the dialog is closed. criarPanelPdf first makes
 * sure a configuration folder under the user's home exists. It then builds a viewer with the
 * status bar, toolbars and utility panes switched off and opens the file. Any failure is logged
 * and replaced by an empty panel. fechar disposes the viewer controller, when one was created,
 * together with the dialog.
 */
package br.com.galnotix.ecofuelmanager.gui.principal;

import br.com.galnotix.ecofuelmanager.erro.TrataErro;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.icepdf.ri.common.ComponentKeyBinding;
import org.icepdf.ri.common.MyAnnotationCallback;
import org.icepdf.ri.common.SwingController;
import org.icepdf.ri.common.SwingViewBuilder;
import org.icepdf.ri.util.PropertiesManager;

public class TelaNovidadesVersao {

    private JDialog tela;

    /**
     * The PDF to display; criarPanelPdf passes its absolute path to the controller.
     */
    private File arquivo;

    /**
     * Stays null if criarPanelPdf fails before creating it, which is why fechar checks it before
     * disposing.
     */
    private SwingController controller;

    public TelaNovidadesVersao(JDialog parent, String descricao, File arquivo) {
        this.arquivo = arquivo;

        // One growing column. The PDF row takes the spare height, and the button row keeps its
        // preferred height after a 4dlu gap.
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:min:grow", "fill:min:grow, 4dlu, pref"));

        builder.append(criarPanelPdf());

        builder.nextRow();

        builder.append(criarPanelBotoes());

        builder.border(Borders.DLU4);

        tela = new JDialog(parent);

        tela.setTitle(String.format("Novidades %s", descricao));

        tela.add(builder.getPanel());

        // The window's close button disposes the dialog. Escape and Fechar also dispose the viewer.
        tela.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        tela.setModal(true);

        tela.setResizable(true);

        tela.setSize(new Dimension(850, 530));

        tela.setLocationRelativeTo(parent);

        tratarEscFechar();

        // Shown last, after the Escape binding, because the modal setVisible call does not return
        // until the dialog is closed.
        tela.setVisible(true);
    }

    private void tratarEscFechar() {
        tela.getRootPane().getInputMap(JRootPane.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Fechar");

        tela.getRootPane().getActionMap().put("Fechar", new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                fechar();
            }
        });
    }

    /**
     * Every step sits in one try block. If folder creation, property setup or opening the document
     * throws, the exception is printed and logged, and an empty panel takes the viewer's place so
     * the dialog still opens.
     */
    private JPanel criarPanelPdf() {
        try {
            // The folder is created before PropertiesManager is constructed. An IOException here
            // skips the whole viewer setup.
            criarDirConfigIcePdf();

            ResourceBundle messageBundle = ResourceBundle.getBundle("org.icepdf.ri.resources.MessageBundle");

            // Starts from the system properties and the viewer's message bundle. The lines below
            // switch off the status bar, each toolbar group and each utility pane tab.
            PropertiesManager prop = new PropertiesManager(System.getProperties(), messageBundle);

            prop.setBoolean("application.statusbar", Boolean.FALSE);

            prop.setBoolean("application.toolbar.show.utility", Boolean.FALSE);

            prop.setBoolean("application.toolbar.show.tool", Boolean.FALSE);

            prop.setBoolean("application.toolbar.show.pagenav", Boolean.FALSE);

            prop.setBoolean("application.toolbar.show.forms", Boolean.FALSE);

            prop.setBoolean("application.toolbar.show.annotation", Boolean.FALSE);

            prop.setBoolean("application.toolbar.show.rotate", Boolean.FALSE);

            prop.setBoolean("application.toolbar.show.fit", Boolean.FALSE);

            prop.setBoolean("application.toolbar.show.zoom", Boolean.FALSE);

            prop.setBoolean("application.utilitypane.show.bookmarks", Boolean.FALSE);

            prop.setBoolean("application.utilitypane.show.search", Boolean.FALSE);

            prop.setBoolean("application.utilitypane.show.annotation", Boolean.FALSE);

            prop.setBoolean("application.utilitypane.show.thumbs", Boolean.FALSE);

            prop.setBoolean("application.utilitypane.show.layers", Boolean.FALSE);

            controller = new SwingController();

            SwingViewBuilder factory = new SwingViewBuilder(controller, prop);

            JPanel panel = factory.buildViewerPanel();

            // Installs the viewer's keyboard bindings on the panel returned by the builder.
            ComponentKeyBinding.install(controller, panel);

            controller.getDocumentViewController().setAnnotationCallback(
                    new MyAnnotationCallback(
                            controller.getDocumentViewController()));

            controller.setPageViewMode(2, false);

            // The controller already exists at this point, so a failure while opening the file
            // still leaves it set for fechar to dispose.
            controller.openDocument(arquivo.getAbsolutePath());
            
            controller.setPageFitMode(4, false);

            return panel;
        } catch (Exception e) {
            e.printStackTrace();

            TrataErro.gravarLog(e);

            return new JPanel();
        }
    }

    /**
     * Builds the path .icesoft/icepdf-viewer under user.home and creates any missing folders. It
     * throws an IOException carrying the path only when the folder is absent and mkdirs fails.
     */
    private void criarDirConfigIcePdf() throws IOException {
        File dirHome = new File(System.getProperty("user.home"));

        File dirIcesoft = new File(dirHome, ".icesoft");

        File dirIcepdf = new File(dirIcesoft, "icepdf-viewer");

        if (!dirIcepdf.exists() && !dirIcepdf.mkdirs()) {
            throw new IOException(String.format("Erro ao criar a pasta %s", dirIcepdf.getAbsolutePath()));
        }
    }

    private JPanel criarPanelBotoes() {
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:pref:grow, 4dlu, pref"));

        // The empty label fills the growing first column, which pushes Fechar to the right.
        builder.append("", criarBotaoFechar());

        return builder.getPanel();
    }

    private JButton criarBotaoFechar() {
        JButton botao = new JButton("Fechar");

        botao.setIcon(new ImageIcon(getClass().getResource("/images/botao/cancelar.png")));

        // fechar is deferred with invokeLater so it runs after the button's action event
        // completes.
        botao.addActionListener(e -> {
            SwingUtilities.invokeLater(this::fechar);
        });

        return botao;
    }

    /**
     * Hides the dialog, disposes the viewer controller if one was created, then disposes the
     * dialog. Escape and Fechar both take this path.
     */
    private void fechar() {
        tela.setVisible(false);

        if (controller != null) {
            controller.dispose();
        }

        tela.dispose();
    }

}
