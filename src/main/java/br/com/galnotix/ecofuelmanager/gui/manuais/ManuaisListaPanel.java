/*
 * Builds a titled panel with a scrolling list of every ManuaisEnum constant, each shown with its
 * display name and one shared icon. Clicks that land on an item are passed to the registered
 * Consumer listeners. The panel does not track which manual is open.
 */
package br.com.galnotix.ecofuelmanager.gui.manuais;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * List of the manuals on the left of the manuals screen. A click on a manual notifies the
 * listeners even when it is already selected, so a manual whose tab was closed can be opened again.
 */
public class ManuaisListaPanel {

    private JPanel panel;
    /**
     * Called in registration order on each click that hits an item. Duplicates are not checked, so
     * a listener added twice runs twice.
     */
    private List<Consumer<ManuaisEnum>> listeners = new ArrayList<>();

    public ManuaisListaPanel() {
        // One column that grows. The rows are the title, a 2dlu gap and the list, which takes the
        // remaining height.
        DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:min:grow", "pref, 2dlu, fill:min:grow"));
        builder.appendTitle("Manuais");
        builder.nextRow();
        builder.append(new JScrollPane(criarLista()));
        panel = builder.getPanel();
    }

    private JList<ManuaisEnum> criarLista() {
        JList<ManuaisEnum> lista = new JList<>(ManuaisEnum.values());
        lista.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Loaded once and shared by every cell. If the image is not on the classpath, getResource
        // returns null and the ImageIcon constructor throws, so the panel is not built.
        ImageIcon icone = new ImageIcon(getClass().getResource("/images/manual_small.png"));
        lista.setCellRenderer(new DefaultListCellRenderer() {

            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // The cell text is getNome rather than the enum's toString, which would be the
                // constant name. The cast relies on the model holding only ManuaisEnum values.
                JLabel lbl = (JLabel) super.getListCellRendererComponent(list, ((ManuaisEnum) value).getNome(), index, isSelected, cellHasFocus);
                lbl.setIcon(icone);
                return lbl;
            }
        });
        lista.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // A click below the last item is not a click on it.
                int indice = lista.locationToIndex(e.getPoint());
                // locationToIndex returns the nearest cell, so with four manuals a click in the
                // empty area below them gives 3, and the bounds test drops it. On an empty list it
                // gives -1.
                if (indice >= 0 && lista.getCellBounds(indice, indice).contains(e.getPoint())) {
                    ManuaisEnum manual = lista.getModel().getElementAt(indice);
                    listeners.forEach(listener -> listener.accept(manual));
                }
            }
        });
        return lista;
    }

    public void addSelecaoListener(Consumer<ManuaisEnum> listener) {
        listeners.add(listener);
    }

    public JPanel getPanel() {
        return panel;
    }

}
