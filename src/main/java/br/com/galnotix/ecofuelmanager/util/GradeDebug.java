/*
 * Opens a debug window over the shared MotorMapa: a 64-column grid of its bytes above a log of
 * field changes. Each view registers its own listener in the map's global listener list. On every
 * change, a new thread posts a refresh to the Swing event thread, which repaints the grid or
 * appends a log line. The table model never fires events, so repainting depends on those updateUI
 * calls.
 */
package br.com.galnotix.ecofuelmanager.util;

import br.com.galnotix.ecofuelmanager.data.MotorMapa;
import br.com.galnotix.ecofuelmanager.data.MotorMapaGasFactory;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class GradeDebug {

    /**
     * Assigned in criarTable and read by both the focus listener and the map listener, so
     * criarTable must run before either of them can fire.
     */
    private JTable table;

    private MotorMapa motorMapa;

    public GradeDebug() {
        motorMapa = MotorMapaGasFactory.getInstance();

        // One growing column. The rows are the grid (which grows), a 4dlu gap, and the event list
        // fixed at 250dlu.
        FormLayout layout = new FormLayout("fill:pref:grow", "fill:pref:grow, 4dlu, fill:250dlu");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        builder.append(new JScrollPane(criarTable()));
        builder.nextRow();
        builder.append(new JScrollPane(criarListaEvento()));
        builder.border(Borders.DIALOG);

        JFrame tela = new JFrame();
        tela.setTitle("DEBUG do Mapa");
        tela.getContentPane().add(builder.getPanel());
        tela.setExtendedState(JFrame.MAXIMIZED_BOTH);
        // Clicking the window's close button leaves it open.
        tela.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        alterarTamanhoDaTela(tela);

        // posiciona a tela no primeiro monitor secundário à direita, se houver
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] gs = ge.getScreenDevices();

        for (GraphicsDevice g : gs) {
            Rectangle rect = g.getDefaultConfiguration().getBounds();

            // Only a screen that starts to the right of x = 0 qualifies. The screen at 0 and any
            // screen to its left with negative x are skipped, and the frame keeps its y.
            if (rect.x > 0) {
                tela.setLocation(rect.x, tela.getY());
                break;
            }
        }

        tela.addWindowFocusListener(new WindowFocusListener() {

            @Override
            public void windowGainedFocus(WindowEvent e) {
                // Regaining focus forces a repaint, so the grid shows the current bytes.
                table.updateUI();
            }

            @Override
            public void windowLostFocus(WindowEvent e) {
            }
        });

        tela.setVisible(true);
    }

    private void alterarTamanhoDaTela(JFrame tela) {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        // The frame is the screen size minus a margin: on 1920x1080 it becomes 1910x1030.
        int height = screenSize.height - 50;
        int width = screenSize.width - 10;

        tela.setSize(width, height);
    }

    private JTable criarTable() {
        final int QTDCOLUNAS = 64;

        table = new JTable(new TableModel() {

            @Override
            public int getRowCount() {
                // Integer division drops a partial last row, so 130 bytes give 2 rows and the last
                // 2 bytes are hidden. getMapa is called on every query, so the grid reads live
                // contents.
                return motorMapa.getMapa().length / QTDCOLUNAS;
            }

            @Override
            public int getColumnCount() {
                return QTDCOLUNAS;
            }

            @Override
            public String getColumnName(int columnIndex) {
                return String.valueOf(columnIndex + 1);
            }

            @Override
            public Class<?> getColumnClass(int columnIndex) {
                return String.class;
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }

            @Override
            public Object getValueAt(int rowIndex, int columnIndex) {
                // Row-major index: row 2, column 5 reads byte 133, and & 0xFF shows it as a value
                // from 0 to 255.
                return motorMapa.getMapa()[(QTDCOLUNAS * rowIndex) + columnIndex] & 0xFF;
            }

            @Override
            public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            }

            // Listeners are discarded, so the table is never notified of changes and depends on
            // updateUI instead.
            @Override
            public void addTableModelListener(TableModelListener l) {
            }

            @Override
            public void removeTableModelListener(TableModelListener l) {
            }

        }  //model
        );  //fim - table =

        // Each notification starts a fresh thread whose only job is to schedule updateUI on the
        // event thread. The lambda returns true without inspecting its arguments.
        motorMapa.getListenersGlobais().add(
                (campo, oldValue, newValue, index) -> {

                    Thread processo = new Thread(
                            () -> {
                                SwingUtilities.invokeLater(() -> {
                                    table.updateUI();
                                });
                            }   //run
                    );
                    processo.start();

                    return true;
                }   //listenersGlobais - lambda
        );  //fim - listenersGlobais
        return table;
    }   //criarTable

    private JList criarListaEvento() {
        final DefaultListModel<String> model = new DefaultListModel<>();
        final JList<String> lista = new JList<>(model);

        Font font = lista.getFont();
        // A monospaced font keeps the padded columns of each log line aligned.
        lista.setFont(new Font("Monospaced", font.getStyle(), font.getSize() + 0));

        lista.addMouseListener(
                new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double right-click clears the log.
                if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON3) {
                    model.clear();
                }
            }
        }
        );

        motorMapa.getListenersGlobais().add(
                (campo, oldValue, newValue, index) -> {

                    Thread processo = new Thread(
                            () -> {
                                SwingUtilities.invokeLater(() -> {
                                    // The size read before adding equals the new line's index,
                                    // which is then used to select that line and scroll it into
                                    // view.
                                    int tamanho = model.size();
                                    // The field name is left-aligned in 30 characters, the index
                                    // is right-aligned in 2, and the old and new values are each
                                    // right-aligned in 5, so entries line up.
                                    model.addElement(String.format("%-30s   %2d   %5s   %5s", campo.name(), index, oldValue, newValue));
                                    lista.setSelectedIndex(tamanho);
                                    lista.ensureIndexIsVisible(tamanho);
                                });
                            }   //run
                    );
                    processo.start();

                    return true;
                }   //listenersGlobais - lambda
        );  //fim - listenersGlobais
        return lista;
    }   //criarListaEvento

}
