package br.com.galnotix.ecofuelmanager.gui.manuais;

import br.com.galnotix.ecofuelmanager.gui.manuais.loader.ManuaisLoader;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ResourceBundle;

import javax.swing.JPanel;

import org.icepdf.ri.common.ComponentKeyBinding;
import org.icepdf.ri.common.MyAnnotationCallback;
import org.icepdf.ri.common.SwingController;
import org.icepdf.ri.common.SwingViewBuilder;
import org.icepdf.ri.util.PropertiesManager;

/**
 * Tab of the manuals screen with one PDF manual in an embedded ICEpdf viewer, with its page, zoom
 * and fit tools and side pane. The file tools and annotation tools are hidden: the screen has its
 * own Save button.
 */
@SuppressWarnings("serial")
public class TabManuaisPanel extends JPanel {

    private ManuaisEnum manual;
    private String enderecoArquivo;

    public TabManuaisPanel(ManuaisEnum manual) throws IOException {
        super(new BorderLayout());
        this.manual = manual;
        this.enderecoArquivo = ManuaisLoader.getInstance().getArquivo(manual).getAbsolutePath();

        criarDirConfigIcePdf();

        ResourceBundle messageBundle = ResourceBundle.getBundle("org.icepdf.ri.resources.MessageBundle");
        PropertiesManager prop = new PropertiesManager(System.getProperties(), messageBundle);
        prop.setBoolean("application.statusbar", Boolean.FALSE);
        prop.setBoolean("application.toolbar.show.utility", Boolean.FALSE);
        prop.setBoolean("application.toolbar.show.forms", Boolean.FALSE);
        prop.setBoolean("application.toolbar.show.annotation", Boolean.FALSE);
        prop.setBoolean("application.utilitypane.show.annotation", Boolean.FALSE);
        prop.setBoolean("application.utilitypane.show.layers", Boolean.FALSE);

        SwingController controller = new SwingController();
        SwingViewBuilder factory = new SwingViewBuilder(controller, prop);
        JPanel viewer = factory.buildViewerPanel();
        ComponentKeyBinding.install(controller, viewer);
        controller.getDocumentViewController().setAnnotationCallback(
                new MyAnnotationCallback(controller.getDocumentViewController()));
        // Opened from memory: no file handle stays open, so an update of the manuals can replace
        // the file while the tab is open.
        byte[] conteudo = Files.readAllBytes(Paths.get(enderecoArquivo));
        controller.openDocument(conteudo, 0, conteudo.length, manual.getNome(), enderecoArquivo);

        add(viewer, BorderLayout.CENTER);
    }

    /**
     * The viewer keeps its settings under the user's home and needs that folder to exist.
     */
    private void criarDirConfigIcePdf() throws IOException {
        File dirIcepdf = new File(new File(System.getProperty("user.home"), ".icesoft"), "icepdf-viewer");
        if (!dirIcepdf.exists() && !dirIcepdf.mkdirs()) {
            throw new IOException(String.format("Erro ao criar a pasta %s", dirIcepdf.getAbsolutePath()));
        }
    }

    public ManuaisEnum getManual() {
        return manual;
    }

    public String getEnderecoArquivo() {
        return enderecoArquivo;
    }

}
