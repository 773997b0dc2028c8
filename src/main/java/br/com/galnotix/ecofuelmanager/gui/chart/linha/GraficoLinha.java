/*
 * Shows a list of items as a category line chart above a one-row table whose columns are the same
 * items, and keeps the two in step with an editor field (txtCampo) and, when a map field is set,
 * with the MotorMapa values. Edits made in the table, with the keys or in the quick-adjust dialog
 * update the item, the dataset row of the current series, the map and, optionally, the
 * interpolation. Several map fields can be shown at once as series "S0", "S1" and so on, and only
 * the current series is edited. The table and side panels exist only after getPanel, and
 * camposMapa must be set before atualizarDataset, series switching or the cylinder buttons are
 * used.
 */
package br.com.galnotix.ecofuelmanager.gui.chart.linha;

import br.com.galnotix.ecofuelmanager.data.MapaEnum;
import br.com.galnotix.ecofuelmanager.data.MotorMapa;
import br.com.galnotix.ecofuelmanager.gui.chart.linha.ajusterapido.TelaAjusteRapido;
import br.com.galnotix.ecofuelmanager.gui.chart.linha.ajusterapido.TipoAjusteRapidoEnum;
import br.com.galnotix.ecofuelmanager.gui.control.CampoMapa;
import br.com.galnotix.ecofuelmanager.gui.control.ControlConstantes;
import br.com.galnotix.ecofuelmanager.gui.control.TxtCampo;
import br.com.galnotix.ecofuelmanager.gui.control.TxtDouble;
import br.com.galnotix.ecofuelmanager.gui.control.TxtInt;
import br.com.galnotix.ecofuelmanager.gui.principal.TelaPrincipal;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.CellEditor;
import javax.swing.FocusManager;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryMarker;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.ui.Layer;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.data.category.DefaultCategoryDataset;

public class GraficoLinha {

  /**
   * Chart panel built by criarChartPanel; it is a ChartPanelMapa, so the map layer can ask it to
   * reload.
   */
  protected ChartPanel chartPanel;
  protected JFreeChart chart;
  /**
   * Column keys are the items' X values in itens order, so a column index here is also the index
   * into itens and into the table columns.
   */
  protected DefaultCategoryDataset dataset;
  protected List<ItemGraficoLinha> itens;
  /**
   * Marker for the main selected category; markerMulti holds one marker for each other selected
   * column.
   */
  protected CategoryMarker marker;
  protected List<CategoryMarker> markerMulti = new ArrayList<CategoryMarker>();
  protected DecimalFormat formatRange = new DecimalFormat();
  /**
   * Column key of the main selected item, or null; the value trigger of txtCampo writes to the
   * item with this key.
   */
  protected String dominioSelecionado = null;
  protected JTable table;
  protected TxtCampo txtCampo;
  private TxtCampo txtCampoInterpolacao;
  /**
   * Y value of the main selected item, shown in the chart title.
   */
  protected double rangeSelecionado;

  private MotorMapa motorMapa;

  private boolean trataMinMaxIndividual;
  private boolean tratarInterpolacao;
  /**
   * Set to true by mouse moves and releases, so that the next drag event starts a new range
   * instead of extending the last one.
   */
  private boolean mouseDragInicioProcesso;

  private double rangeYMin;
  private double rangeYMax;
  private String rotuloDominio;
  private String rotuloRange;
  private boolean exibirUnidadeTitulo;
  private String unidadeDominio;
  private String unidadeRange;
  /**
   * Chooses whether map values are written and read as Integer or Double; motorMapa.get must
   * return that type or the casts fail.
   */
  private boolean isInteiro;
  private boolean tamanhoTableAumentado;
  private TipoAjusteRapidoEnum tipoAjusteRapido;
  private JPanel panelBotaoAlteracaoSerie;
  private JButton botaoAlteracaoSerie;
  private JPanel panelNumeroCilindro;
  private JPanel panelFundoNumeroCilindros;
  private JLabel lblNumCilindrosTitulo;
  private JLabel lblNumCilindro;
  private JButton botaoCilindroAnterior;
  private JButton botaoCilindroProximo;
  /**
   * Index into camposMapa of the series being edited; its dataset row key is "S" plus this index.
   */
  private int serieSelecionada = 0;
  private MapaEnum campoMapa = MapaEnum.VAZIO;
  private boolean habilitarControleBancadas;
  private MapaEnum[] camposMapa;
  /**
   * Indexed by series number, for line colors and the cylinder panel background.
   */
  private Color[] coresSeries = new Color[]{Color.YELLOW, Color.WHITE};
  private boolean habilitarRangeMinMax = false;
  /**
   * Cylinder number to series index; a cylinder with no entry uses series 0.
   */
  private HashMap<Integer, Integer> mapCilindros = new HashMap<Integer, Integer>();
  private int cilindroSelecionado = 1;
  private List<String> rotulos;
  private Runnable gatilhoMudancaSerie;

  /**
   * Same as the full constructor with the normal table height.
   */
  public GraficoLinha(String rotuloDominio, String rotuloRange, TxtCampo txtCampo,
                      List<ItemGraficoLinha> itens, double rangeYMin, double rangeYMax, TipoAjusteRapidoEnum tipoAjusteRapido) {
    this(rotuloDominio, rotuloRange, txtCampo, itens, rangeYMin, rangeYMax, tipoAjusteRapido, false);
  }

  /**
   * Setting up the edit field first registers its value trigger, which reads dataset and itens
   * only when it fires, so the order here is safe. The closing definirRangeY changes the axis only
   * when habilitarRangeMinMax is true; setHabilitarRangeMinMax applies the range again later.
   */
  public GraficoLinha(String rotuloDominio, String rotuloRange, TxtCampo txtCampo,
                      List<ItemGraficoLinha> itens, double rangeYMin, double rangeYMax, TipoAjusteRapidoEnum tipoAjusteRapido,
                      boolean tamanhoTableAumentado) {
    this.rotuloDominio = rotuloDominio;
    this.rotuloRange = rotuloRange;
    this.itens = itens;
    this.rangeYMin = rangeYMin;
    this.rangeYMax = rangeYMax;
    this.tipoAjusteRapido = tipoAjusteRapido;
    this.tamanhoTableAumentado = tamanhoTableAumentado;
    setCampoEdicao(txtCampo);
    dataset = criarDataset();
    chart = criarChart();
    chartPanel = criarChartPanel();
    definirRangeY(rangeYMin, rangeYMax);
  }

  /**
   * Also builds the table and side panels, so calls that use table, panelBotaoAlteracaoSerie or
   * panelNumeroCilindro need this to have run first.
   */
  public JPanel getPanel() {
    DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:min:grow", "fill:pref:grow, 4dlu, pref"));
    builder.append(chartPanel);
    builder.nextRow();
    builder.append(criarPanelTable());
    return builder.getPanel();
  }

  public ChartPanel getChartPanel() {
    return chartPanel;
  }

  /**
   * With no quick adjustment the row holds the series button, cylinder panel and table; otherwise
   * the quick-adjust button comes first, with a 4dlu gap. The row is 50dlu high for the larger
   * table and 38dlu otherwise.
   */
  private JComponent criarPanelTable() {
    JScrollPane panelTable = new JScrollPane(criarTable(), JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
    panelBotaoAlteracaoSerie = criarPanelBotaoAlteracaoSerie();
    panelNumeroCilindro = criarPanelNumCilindro();
    DefaultFormBuilder builder;
    if (tipoAjusteRapido == TipoAjusteRapidoEnum.NENHUM) {
      builder = new DefaultFormBuilder(new FormLayout("pref, 0dlu, pref, 0dlu, fill:pref:grow",
          tamanhoTableAumentado ? "fill:50dlu" : "fill:38dlu"));
      builder.append(panelBotaoAlteracaoSerie, panelNumeroCilindro, panelTable);
    } else {
      builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, pref, 0dlu, pref, 0dlu, fill:pref:grow",
          tamanhoTableAumentado ? "fill:50dlu" : "fill:38dlu"));
      builder.append(criarBotaoAjusteRapido(), panelBotaoAlteracaoSerie);
      builder.append(panelNumeroCilindro, panelTable);
    }
    return builder.getPanel();
  }

  private JPanel criarPanelBotaoAlteracaoSerie() {
    // Hidden until setHabilitarControleBancadas(true).
    DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("fill:86dlu:grow, 4dlu", "fill:38dlu"));
    builder.append(criarBotaoAlteracaoSerie());
    JPanel panel = builder.getPanel();
    panel.setVisible(false);
    return panel;
  }

  private JButton criarBotaoAjusteRapido() {
    JButton botao = new JButton("Ajuste Rápido");
    botao.setMnemonic('R');
    botao.setFocusable(false);
    botao.setIcon(new ImageIcon(this.getClass().getResource("/images/ajuste_rapido.png")));
    botao.setVerticalTextPosition(SwingConstants.BOTTOM);
    botao.setHorizontalTextPosition(SwingConstants.CENTER);
    // Ends any edit first so the typed value reaches the item before the dialog reads itens; the
    // dialog then opens on a later event.
    botao.addActionListener(e -> {
      if (table.getCellEditor() != null)
        table.getCellEditor().stopCellEditing();
      SwingUtilities.invokeLater(this::executarAjusteRapido);
    });
    return botao;
  }

  private JButton criarBotaoAlteracaoSerie() {
    JButton botao = new JButton("Em edição: Bancada A");
    botao.setMnemonic('A');
    botao.setFocusable(false);
    botao.setVerticalTextPosition(SwingConstants.BOTTOM);
    botao.setHorizontalTextPosition(SwingConstants.CENTER);
    botao.setIconTextGap(0);
    // Captures the series at click time and swaps between 0 and 1; alterarSerieGrafico ignores a
    // target with no map field.
    botao.addActionListener(e -> {
      final int serie = serieSelecionada;
      SwingUtilities.invokeLater(() -> {
        if (serie == 0)
          alterarSerieGrafico(1);
        else
          alterarSerieGrafico(0);
      });
    });
    botaoAlteracaoSerie = botao;
    atualizarBotaoSerie(0);
    return botao;
  }

  /**
   * Column groups 1 and 5 give the "-" and "+" buttons equal widths. The panel returned is an
   * outer wrapper with a right margin and stays hidden until setMapCilindros gets a non-null map.
   */
  private JPanel criarPanelNumCilindro() {
    botaoCilindroAnterior = criarBotaoNumCilindro(false);
    botaoCilindroProximo = criarBotaoNumCilindro(true);
    DefaultFormBuilder builder = new DefaultFormBuilder(new FormLayout("pref, 4dlu, 20dlu, 4dlu, pref",
        "pref, 3dlu, fill:pref:grow"));
    builder.append(criarLabelNumCilindroTitulo(), 5);
    builder.nextRow();
    builder.append(botaoCilindroAnterior);
    builder.append(criarLabelNumCilindro());
    builder.append(botaoCilindroProximo);
    builder.getLayout().setColumnGroups(new int[][]{{1, 5}});
    JPanel panel = builder.getPanel();
    panel.setOpaque(true);
    panel.setBackground(coresSeries[0]);
    panel.setBorder(new CompoundBorder(new SoftBevelBorder(SoftBevelBorder.RAISED),
        new EmptyBorder(5, 5, 5, 5)));
    panelFundoNumeroCilindros = panel;

    DefaultFormBuilder builderComMargem = new DefaultFormBuilder(new FormLayout("pref, 4dlu",
        "fill:38dlu"));
    builderComMargem.append(panel);
    JPanel panelComMargim = builderComMargem.getPanel();
    panelComMargim.setVisible(false);
    return panelComMargim;
  }

  private JLabel criarLabelNumCilindroTitulo() {
    JLabel lbl = new JLabel("Cilindro");
    lbl.setHorizontalAlignment(SwingConstants.CENTER);
    lblNumCilindrosTitulo = lbl;
    return lbl;
  }

  private JLabel criarLabelNumCilindro() {
    JLabel lbl = new JLabel();
    lbl.setHorizontalAlignment(SwingConstants.CENTER);
    lbl.setFont(lbl.getFont().deriveFont(lbl.getFont().getSize() * 1.5f));
    lblNumCilindro = lbl;
    return lbl;
  }

  /**
   * Example: with mapCilindros {1→0, 2→1}, cylinder 2 selects series 1, paints the panel with
   * coresSeries[1] and uses black text; only series 2 and up get white text, to contrast with
   * their background colors.
   */
  public void setarNumeroCilindro(int numCilindro) {
    cilindroSelecionado = numCilindro;
    final Integer retornoSerie = mapCilindros.get(numCilindro);
    final int serie;
    if (retornoSerie == null) {
      serie = 0;
    } else {
      serie = retornoSerie.intValue();
    }
    // The UI change is deferred to the event queue, so cylinderSelecionado is already updated when
    // this returns but the chart is not.
    SwingUtilities.invokeLater(() -> {
      alterarSerieGrafico(serie);
      lblNumCilindro.setText(String.format("%d", numCilindro));
      panelFundoNumeroCilindros.setBackground(coresSeries[serie]);
      final Color cor;
      if (serie >= 2)
        cor = Color.WHITE;
      else
        cor = Color.BLACK;
      lblNumCilindrosTitulo.setForeground(cor);
      lblNumCilindro.setForeground(cor);
    });
  }

  private JButton criarBotaoNumCilindro(boolean avancar) {
    JButton botao = new JButton();
    if (avancar) {
      botao.setToolTipText("Avança para o cilindro");
      botao.setText(" + ");
    } else {
      botao.setToolTipText("Move para o cilindro anteior");
      botao.setText(" - ");
    }
    botao.setMargin(new Insets(0, 0, 0, 0));
    botao.setFocusable(false);
    botao.setFont(botao.getFont().deriveFont(Font.BOLD));
    // Steps through 1..camposMapa.length with wraparound: with 4 fields, "+" from 4 goes to 1 and
    // "-" from 1 goes to 4. Focus goes back to the table so its key bindings keep working.
    botao.addActionListener(e -> {
      if (avancar) {
        if (cilindroSelecionado == camposMapa.length) {
          cilindroSelecionado = 1;
        } else {
          cilindroSelecionado++;
        }
      } else {
        if (cilindroSelecionado == 1) {
          cilindroSelecionado = camposMapa.length;
        } else {
          cilindroSelecionado--;
        }
      }
      setarNumeroCilindro(cilindroSelecionado);
      table.requestFocus();
    });
    return botao;
  }

  /**
   * The dialog gets the items, the selected column range and the domain unit. If abrir returns
   * true and a map field is set, each item's current Y is written to the dataset and the map and
   * interpolated up to the last item's map position, then the axis range is recomputed.
   */
  private void executarAjusteRapido() {
    TelaAjusteRapido telaAjuste = new TelaAjusteRapido(TelaPrincipal.instance.getTela(), tipoAjusteRapido,
        txtCampo, itens, table.getSelectedColumn(), table.getSelectedColumnCount(), unidadeDominio);
    if (telaAjuste.abrir()) {
      if (campoMapa != MapaEnum.VAZIO) {
        int posFinal = itens.get(itens.size() - 1).getPosMapa();
        for (ItemGraficoLinha item : itens) {
          dataset.addValue(item.getValorY(), "S" + serieSelecionada, item.getValorX());
          if (isInteiro)
            motorMapa.set(campoMapa, Integer.valueOf((int) item.getValorY()), item.getPosMapa());
          else
            motorMapa.set(campoMapa, Double.valueOf(item.getValorY()), item.getPosMapa());
          processarInterpolacao(motorMapa, item.getValorY(), item.getPosMapa(), posFinal);
        }
        definirRangeY(rangeYMin, rangeYMax);
      }
      alterarTitulo();
    }
    table.requestFocus();
  }

  /**
   * Integer mode makes the axis use whole-number ticks. A non-empty format is built with pt-BR
   * symbols, so the decimal separator is a comma, and fixedSignal adds "+" to positive values. If
   * the table already exists its model gets the new format too; otherwise criarTable picks it up
   * from formatRange.
   */
  public void definirValoresY(boolean isInteiro, String formato, boolean fixedSignal) {
    this.isInteiro = isInteiro;
    CategoryPlot plot = chart.getCategoryPlot();
    NumberAxis yAxis = (NumberAxis) plot.getRangeAxis();
    if (isInteiro) {
      yAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
    } else {
      yAxis.setStandardTickUnits(NumberAxis.createStandardTickUnits());
    }
    if (formato != null && !formato.equals("")) {
      formatRange = new DecimalFormat(formato, new DecimalFormatSymbols(new Locale("pt", "BR")));
      if (fixedSignal)
        formatRange.setPositivePrefix("+");
      yAxis.setNumberFormatOverride(formatRange);
      if (table != null) {
        GraficoTableModel tableModel = (GraficoTableModel) table.getModel();
        tableModel.setFormatValor(formatRange);
      }
    }
  }

  public void definirUnidadesTitulo(String unidadeDominio, String unidadeRange) {
    this.unidadeDominio = unidadeDominio;
    this.unidadeRange = unidadeRange;
    this.exibirUnidadeTitulo = true;
  }

  /**
   * Widens min and max to cover every dataset value, then adds 5% of the span on each side.
   * Example: min 0, max 100 and a value of 120 give max 120, margin 6, range -6 to 126.
   */
  private void definirRangeY(double min, double max) {
    if (habilitarRangeMinMax) {
      CategoryPlot plot = chart.getCategoryPlot();
      NumberAxis yAxis = (NumberAxis) plot.getRangeAxis();
      int totalCol = dataset.getColumnCount();
      int totalRow = dataset.getRowCount();
      for (int row = 0; row < totalRow; row++) {
        for (int col = 0; col < totalCol; col++) {
          double valor = dataset.getValue(row, col).doubleValue();
          if (valor <= min) {
            min = valor;
          }
          if (valor >= max) {
            max = valor;
          }
        }
      }
      double margin = (max - min) * 0.05;
      yAxis.setRange(min - margin, max + margin);
    }
  }

  /**
   * The value trigger is off while the dataset and table model are replaced, so the reset
   * selection does not write back into the items. Adding the same row and column key again
   * replaces the value, so the inner loop leaves one value per item, and with an empty camposMapa
   * nothing is added.
   */
  public void atualizarDataset() {
    try {
      txtCampo.setExecutarGatilhoAlteracaoValores(false);
      dataset.clear();
      for (ItemGraficoLinha item : itens) {
        for (@SuppressWarnings("unused") MapaEnum me : camposMapa)
          dataset.addValue(item.getValorY(), "S" + serieSelecionada, item.getValorX());
      }
      table.setModel(new GraficoTableModel(itens, formatRange, rotulos));
      setColumnSize();
      if (itens.size() > 0) {
        table.setRowSelectionInterval(0, 0);
        table.setColumnSelectionInterval(0, 0);
      }
    } finally {
      txtCampo.setExecutarGatilhoAlteracaoValores(true);
    }
  }

  /**
   * Keeps the existing chart and table and only relabels the axes and reloads the items.
   */
  public void recriarGrafico(String rotuloDominio, String rotuloRange, double rangeYMin, double rangeYMax, TipoAjusteRapidoEnum tipoAjusteRapido) {
    this.rotuloDominio = rotuloDominio;
    this.rotuloRange = rotuloRange;
    this.rangeYMin = rangeYMin;
    this.rangeYMax = rangeYMax;
    this.tipoAjusteRapido = tipoAjusteRapido;
    chart.getCategoryPlot().getDomainAxis().setLabel(this.rotuloDominio);
    chart.getCategoryPlot().getRangeAxis().setLabel(this.rotuloRange);
    atualizarDataset();
  }

  /**
   * Runs in the constructor, when serieSelecionada is still 0, so the chart starts with the single
   * row "S0".
   */
  private DefaultCategoryDataset criarDataset() {
    DefaultCategoryDataset categoryDataset = new DefaultCategoryDataset();
    for (ItemGraficoLinha item : itens) {
      categoryDataset.addValue(item.getValorY(), "S" + serieSelecionada, item.getValorX());
    }
    return categoryDataset;
  }

  /**
   * No legend, with tooltips and URLs on. Sticky zero is off so automatic ranges need not reach
   * down to zero.
   */
  private JFreeChart criarChart() {
    JFreeChart chart = ChartFactory.createLineChart("", rotuloDominio, rotuloRange, dataset, PlotOrientation.VERTICAL,
        false, true, true);
    chart.setBackgroundPaint(UIManager.getColor("Frame.background"));
    CategoryPlot plot = chart.getCategoryPlot();
    plot.getDomainAxis().setCategoryLabelPositions(CategoryLabelPositions.UP_90);
    plot.setBackgroundPaint(Color.BLACK);
    plot.setDomainGridlinesVisible(true);
    plot.setRangeGridlinesVisible(true);
    plot.setDomainGridlinePaint(Color.DARK_GRAY);
    plot.setRangeGridlinePaint(Color.DARK_GRAY);
    NumberAxis yAxis = (NumberAxis) plot.getRangeAxis();
    yAxis.setAutoRangeStickyZero(false);
    LineAndShapeRenderer renderer = (LineAndShapeRenderer) plot.getRenderer();
    renderer.setDefaultLinesVisible(true);
    renderer.setDrawOutlines(true);
    renderer.setUseFillPaint(true);
    renderer.setUseOutlinePaint(true);
    renderer.setDefaultShapesVisible(true);
    renderer.setDefaultOutlinePaint(Color.WHITE);
    renderer.setDefaultFillPaint(Color.BLACK);
    return chart;
  }

  /**
   * Zoom, mouse wheel and popup menu are off so that clicks and drags only select categories. The
   * unbounded draw sizes make the chart render at the panel's real size.
   */
  private ChartPanel criarChartPanel() {
    ChartPanel panel = new ChartPanelMapa(chart);
    panel.setMouseWheelEnabled(false);
    panel.setDomainZoomable(false);
    panel.setRangeZoomable(false);
    panel.setMinimumDrawHeight(0);
    panel.setMinimumDrawWidth(0);
    panel.setMaximumDrawHeight(Integer.MAX_VALUE);
    panel.setMaximumDrawWidth(Integer.MAX_VALUE);
    panel.setPopupMenu(null);

    panel.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseReleased(MouseEvent e) {
        mouseDragInicioProcesso = true;
      }
    });

    panel.addMouseMotionListener(new MouseMotionListener() {
      private int posInicial;

      @Override
      public void mouseMoved(MouseEvent e) {
        mouseDragInicioProcesso = true;
      }

      // The first drag event after a move or release selects the category under the cursor and
      // records it as the anchor on a later event. Later events select the column range from the
      // anchor to the nearest category, whichever side it is on, and mark the leftmost item as the
      // main selection.
      @Override
      public void mouseDragged(MouseEvent e) {
        if (mouseDragInicioProcesso) {
          SwingUtilities.invokeLater(() -> {
            posInicial = selecionarItemPeloClick(e.getX());
          });
          mouseDragInicioProcesso = false;
        } else {
          int posSelecionada = localizarPosItemPeloClick(e.getX());
          int start;
          int end;
          if (posSelecionada >= posInicial) {
            start = posInicial;
            end = posSelecionada;
          } else {
            start = posSelecionada;
            end = posInicial;
          }
          table.setColumnSelectionInterval(start, end);
          ItemGraficoLinha item = itens.get(start);
          selecionarItem(item.getValorX());
        }
      }
    });

    panel.addChartMouseListener(new ChartMouseListener() {
      @Override
      public void chartMouseMoved(ChartMouseEvent event) {
      }

      @Override
      public void chartMouseClicked(ChartMouseEvent event) {
        SwingUtilities.invokeLater(() -> selecionarItemPeloClick(event.getTrigger().getX()));
      }
    });
    // Gives focus to the table after a click on the chart, so the table's key bindings act on what
    // was selected.
    panel.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(java.awt.event.MouseEvent e) {
        table.requestFocus();
      }
    });
    return panel;
  }

  /**
   * Category centers grow along the axis, so the scan stops at the first category whose distance
   * rises. Example: centers 50, 100, 150 and a click at 110 give distances 60, 10, 40, so the scan
   * stops at index 2 and returns 1. With no categories it returns -1.
   */
  private int localizarPosItemPeloClick(int posCliqueX) {
    CategoryPlot plot = chart.getCategoryPlot();
    CategoryAxis xAxis = plot.getDomainAxis();
    Rectangle2D dataArea = chartPanel.getScreenDataArea();
    RectangleEdge domainEdge = Plot.resolveDomainAxisLocation(plot.getDomainAxisLocation(), plot.getOrientation());
    int qtdCategory = dataset.getColumnCount();
    double menorDiferenca = -1;
    int keyMenorDiferenca = -1;
    for (int key = 0; key <= (qtdCategory - 1); key++) {
      double posDomain = xAxis.getCategoryMiddle(key, qtdCategory, dataArea, domainEdge);
      double diferenca = Math.abs(posCliqueX - posDomain);
      boolean armazenarKey = false;
      if (menorDiferenca == -1)
        armazenarKey = true;
      else if (diferenca < menorDiferenca)
        armazenarKey = true;
      if (armazenarKey) {
        menorDiferenca = diferenca;
        keyMenorDiferenca = key;
      } else
        break;
    }
    return keyMenorDiferenca;
  }

  /**
   * Same nearest-category search as localizarPosItemPeloClick, after ending any edit; it then
   * selects the category by key on a later event and returns its index, or -1.
   */
  private int selecionarItemPeloClick(int posCliqueX) {
    CellEditor cellEditor = table.getCellEditor();
    if (cellEditor != null)
      table.getCellEditor().stopCellEditing();
    CategoryPlot plot = chart.getCategoryPlot();
    CategoryAxis xAxis = plot.getDomainAxis();
    Rectangle2D dataArea = chartPanel.getScreenDataArea();
    RectangleEdge domainEdge = Plot.resolveDomainAxisLocation(plot.getDomainAxisLocation(), plot.getOrientation());
    int qtdCategory = dataset.getColumnCount();
    double menorDiferenca = -1;
    int keyMenorDiferenca = -1;
    for (int key = 0; key <= (qtdCategory - 1); key++) {
      double posDomain = xAxis.getCategoryMiddle(key, qtdCategory, dataArea, domainEdge);
      double diferenca = Math.abs(posCliqueX - posDomain);
      boolean armazenarKey = false;
      if (menorDiferenca == -1)
        armazenarKey = true;
      else if (diferenca < menorDiferenca)
        armazenarKey = true;
      if (armazenarKey) {
        menorDiferenca = diferenca;
        keyMenorDiferenca = key;
      } else
        break;
    }
    if (keyMenorDiferenca != -1) {
      Comparable keySelecionada = dataset.getColumnKey(keyMenorDiferenca);
      SwingUtilities.invokeLater(() -> selecionarItem(keySelecionada.toString()));
    }
    return keyMenorDiferenca;
  }

  /**
   * Row indices change whenever lerValorMapa rebuilds the dataset in a new order, so colors, a
   * width-3 stroke and the series-0 shape are set again by looking up each "S" key's row.
   */
  private void aplicarCoresLinhas() {
    CategoryPlot plot = chart.getCategoryPlot();
    LineAndShapeRenderer renderer = (LineAndShapeRenderer) plot.getRenderer();
    for (int i = 0; i < itens.size(); i++) {
      int index = dataset.getRowIndex("S" + i);
      if (index >= 0) {
        renderer.setSeriesPaint(index, coresSeries[i]);
        renderer.setSeriesStroke(index, new BasicStroke(3));
        renderer.setSeriesShape(index, renderer.lookupSeriesShape(0));
      }
    }
  }

  /**
   * Writes one edited value to the current series and, when a map field is set, to the map as
   * Integer or Double to match isInteiro, then runs interpolation from that item's map position to
   * the last item's. Relies on dataset columns being in itens order to find the item.
   */
  private void atualizarValorGrafico(double valor, String dominio) {
    dataset.addValue(valor, "S" + serieSelecionada, dominio);
    if (dominio.equals(dominioSelecionado))
      rangeSelecionado = valor;
    definirRangeY(rangeYMin, rangeYMax);
    if (campoMapa != MapaEnum.VAZIO) {
      int pos = dataset.getColumnIndex(dominio);
      ItemGraficoLinha item = itens.get(pos);
      if (isInteiro)
        motorMapa.set(campoMapa, Integer.valueOf((int) valor), item.getPosMapa());
      else
        motorMapa.set(campoMapa, Double.valueOf(valor), item.getPosMapa());
      int posFinal = itens.get(itens.size() - 1).getPosMapa();
      processarInterpolacao(motorMapa, valor, item.getPosMapa(), posFinal);
    }
  }

  /**
   * Does nothing unless setTratarInterpolacao(true) was called; the interpolation field, when set,
   * is used in place of the edit field.
   */
  private void processarInterpolacao(MotorMapa motorMapa, double valor, int posMapa, int posFinal) {
    if (tratarInterpolacao) {
      TxtCampo txtCampoUtilizado;
      if (txtCampoInterpolacao != null) {
        txtCampoUtilizado = txtCampoInterpolacao;
      } else {
        txtCampoUtilizado = txtCampo;
      }
      InterpolacaoCore interpolacaoCore = new InterpolacaoCore(motorMapa, campoMapa, txtCampoUtilizado, valor, posMapa,
          posFinal);
      interpolacaoCore.processar();
    }
  }

  /**
   * The table has one row, and column i shows itens.get(i). The bindings use
   * WHEN_ANCESTOR_OF_FOCUSED_COMPONENT so they also fire while a child of the table has focus:
   * Up/PageUp and Down/PageDown step the value, A and B pick a series, C moves to the next
   * cylinder, and space, comma or a digit start editing.
   */
  private JTable criarTable() {
    TableModel model = new GraficoTableModel(itens, formatRange, rotulos);
    table = new JTable(model);
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    table.setCellSelectionEnabled(true);
    table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
    table.setDefaultRenderer(String.class, new GraficoTableCellRenderer());
    table.setDefaultEditor(String.class, new GraficoTableCellEditor(txtCampo));
    table.setRowHeight(table.getRowHeight() + 5);
    table.getTableHeader().setReorderingAllowed(false);
    table.getTableHeader().setResizingAllowed(false);
    InputMap im = table.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    ActionMap am = table.getActionMap();

    String actionIncrement = "actionIncrement";
    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), actionIncrement);
    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0), actionIncrement);
    String actionDecrement = "actionDecrement";
    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), actionDecrement);
    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0), actionDecrement);
    String actionAlterSerie1 = "actionAlterSerie1";
    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, 0), actionAlterSerie1);
    String actionAlterSerie2 = "actionAlterSerie2";
    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_B, 0), actionAlterSerie2);
    String actionAlterCilindro = "actionAlterCilindro";
    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, 0), actionAlterCilindro);

    String actionCell = "actionCell";
    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), actionCell);
    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_COMMA, 0), actionCell);
    for (int i = KeyEvent.VK_0; i <= KeyEvent.VK_9; i++) {
      im.put(KeyStroke.getKeyStroke(i, 0), actionCell);
    }
    for (int i = KeyEvent.VK_NUMPAD0; i <= KeyEvent.VK_NUMPAD9; i++) {
      im.put(KeyStroke.getKeyStroke(i, 0), actionCell);
    }

    am.put(actionIncrement, new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        processarIncrementoCelula(true);
      }
    });
    am.put(actionDecrement, new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        processarIncrementoCelula(false);
      }
    });
    am.put(actionAlterSerie1, new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        SwingUtilities.invokeLater(() -> {
          if (habilitarControleBancadas)
            alterarSerieGrafico(0);
        });
      }
    });
    am.put(actionAlterSerie2, new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        SwingUtilities.invokeLater(() -> {
          if (habilitarControleBancadas)
            alterarSerieGrafico(1);
        });
      }
    });
    am.put(actionAlterCilindro, new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        SwingUtilities.invokeLater(() -> {
          if (panelNumeroCilindro.isVisible())
            botaoCilindroProximo.doClick();
        });
      }
    });
    am.put(actionCell, new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        processarAcaoEdicaoCelula();
      }
    });

    // Enter on the last column moves focus to the next component. A digit, minus or comma replaces
    // the editor's text with that character and places the caret after it, so typing starts a new
    // value instead of adding to the old one.
    table.addKeyListener(new KeyAdapter() {
      public void keyPressed(java.awt.event.KeyEvent e) {
        int qtdColunas = table.getColumnCount();
        int colunaCorrente = table.getSelectedColumn();
        int key = e.getKeyCode();
        switch (key) {
          case KeyEvent.VK_ENTER:
            boolean ultimaColuna = colunaCorrente == (qtdColunas - 1);
            if (ultimaColuna) {
              SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                  KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
                  manager.focusNextComponent();
                }
              });
            }
            break;
        }
        if ((key >= KeyEvent.VK_0 && key <= KeyEvent.VK_9) || (key >= KeyEvent.VK_NUMPAD0 && key <= KeyEvent.VK_NUMPAD9) || (key == KeyEvent.VK_SUBTRACT) || (key == KeyEvent.VK_MINUS) || (key == KeyEvent.VK_COMMA)) {
          SwingUtilities.invokeLater(() -> {
            txtCampo.setText(String.valueOf(e.getKeyChar()));
            txtCampo.requestFocusInWindow();
            txtCampo.setCaretPosition(1);
            SwingUtilities.invokeLater(() -> txtCampo.select(1, 1));
          });
        }
      }
    });
    // Runs on a later event so that the selection has settled. With no selected column it falls
    // back to column 0, then applies that item's limits and marks it as the main selection.
    table.getColumnModel().getSelectionModel().addListSelectionListener(e ->
        SwingUtilities.invokeLater(() -> {
          int colunaCorrente = table.getSelectedColumn();
          if (colunaCorrente < 0)
            colunaCorrente = 0;
          ItemGraficoLinha item = itens.get(colunaCorrente);
          tratarMinMaxIndividual(item);
          selecionarItem(item.getValorX());
        })
    );
    table.addFocusListener(new FocusListener() {

      @Override
      public void focusGained(FocusEvent e) {
        table.setBackground(ControlConstantes.COR_FOCO);
      }

      @Override
      public void focusLost(FocusEvent e) {
        table.setBackground(UIManager.getColor("Table.background"));
      }
    });
    setColumnSize();
    return table;
  }

  /**
   * Starts editing row 0 of the selected column and moves focus into the editor, unless the editor
   * already has focus; returns whether editing was started.
   */
  private boolean processarAcaoEdicaoCelula() {
    FocusManager focusManager = FocusManager.getCurrentManager();
    if (focusManager.getFocusOwner() != txtCampo) {
      table.editCellAt(0, table.getSelectedColumn());
      txtCampo.requestFocusInWindow();
      return true;
    }
    return false;
  }

  /**
   * Uses txtCampo to compute the step: it loads the item's value, steps it and reads it back, so
   * its limits and step size apply. The lead column is stepped before the trigger is turned off,
   * so any value-change trigger raised then acts on that column, while the other selected columns
   * are written explicitly. Stepping pauses at zero only when a single column is selected.
   */
  private void processarIncrementoCelula(boolean incremento) {
    FocusManager focusManager = FocusManager.getCurrentManager();
    if (focusManager.getFocusOwner() != txtCampo) {
      ItemGraficoLinha item = itens.get(table.getSelectedColumn());
      double valor = item.getValorY();
      txtCampo.setPausarNoZeroIncremento(table.getSelectedColumnCount() == 1);
      if (txtCampo instanceof TxtInt)
        ((TxtInt) txtCampo).setValue((int) valor);
      else
        ((TxtDouble) txtCampo).setValue(valor);
      txtCampo.processarIncrementarOuDecrementar(incremento);
      if (txtCampo instanceof TxtInt)
        valor = ((TxtInt) txtCampo).getValue();
      else
        valor = ((TxtDouble) txtCampo).getValue();
      item.setValorY(valor);
      // Each other selected column gets its own limits before stepping, so a range of items with
      // different bounds is clamped separately.
      int[] cols = table.getSelectedColumns();
      try {
        txtCampo.setExecutarGatilhoAlteracaoValores(false);
        for (int c : cols) {
          if (c != table.getSelectedColumn()) {
            ItemGraficoLinha itemSel = itens.get(c);
            // caso passe por essa linha, será apenas para atribuir os limites máximos e mínimos
            tratarMinMaxIndividual(itemSel);
            double valorSel = itemSel.getValorY();
            if (txtCampo instanceof TxtInt)
              ((TxtInt) txtCampo).setValue((int) valorSel);
            else
              ((TxtDouble) txtCampo).setValue(valorSel);
            txtCampo.processarIncrementarOuDecrementar(incremento);
            if (txtCampo instanceof TxtInt)
              valorSel = ((TxtInt) txtCampo).getValue();
            else
              valorSel = ((TxtDouble) txtCampo).getValue();
            itemSel.setValorY(valorSel);
            atualizarValorGrafico(valorSel, itemSel.getValorX());
          }
        }
      } finally {
        if (txtCampo instanceof TxtInt)
          ((TxtInt) txtCampo).setValue((int) valor);
        else
          ((TxtDouble) txtCampo).setValue(valor);
        tratarMinMaxIndividual(item);
        txtCampo.setPausarNoZeroIncremento(true);
        txtCampo.setExecutarGatilhoAlteracaoValores(true);
      }
      SwingUtilities.invokeLater(() -> table.repaint());
    }
  }

  /**
   * Runs only when more than one column is selected and the editor has focus. Copies the editor's
   * value into every other selected column, clamped to that item's own limits when per-item limits
   * are on. Example: value 50 with an item max of 40 stores 40.
   */
  private void propagarValorNosItensSelecionados() {
    if (table.getSelectedColumnCount() <= 1)
      return;
    FocusManager focusManager = FocusManager.getCurrentManager();
    if (focusManager.getFocusOwner() == txtCampo) {
      double valor = 0;
      if (txtCampo instanceof TxtInt)
        valor = ((TxtInt) txtCampo).getValue();
      else
        valor = ((TxtDouble) txtCampo).getValue();
      int[] cols = table.getSelectedColumns();
      for (int c : cols) {
        if (c != table.getSelectedColumn()) {
          double valorSel = valor;
          ItemGraficoLinha itemSel = itens.get(c);
          if (trataMinMaxIndividual) {
            if (valorSel > itemSel.getMaxValue())
              valorSel = itemSel.getMaxValue();
            else if (valorSel < itemSel.getMinValue())
              valorSel = itemSel.getMinValue();
          }
          itemSel.setValorY(valorSel);
          atualizarValorGrafico(valorSel, itemSel.getValorX());
        }
      }
    }
  }

  /**
   * Gives the edit field the item's minimum, maximum and step; integer fields get the limits
   * truncated to int.
   */
  private void tratarMinMaxIndividual(ItemGraficoLinha item) {
    if (trataMinMaxIndividual) {
      if (txtCampo instanceof TxtInt) {
        TxtInt txtInt = ((TxtInt) txtCampo);
        txtInt.minMax((int) item.getMinValue(), (int) item.getMaxValue());
        txtInt.setIncrDescr(item.getIncremento());
      } else if (txtCampo instanceof TxtDouble) {
        TxtDouble txtDouble = ((TxtDouble) txtCampo);
        txtDouble.minMax(item.getMinValue(), item.getMaxValue());
        txtDouble.setIncrDescr(item.getIncremento());
      }
    }
  }

  /**
   * Every column gets the width of 12 characters in the larger table, or 7 otherwise, measured in
   * the table font.
   */
  private void setColumnSize() {
    Font f = table.getFont();
    FontMetrics fm = table.getFontMetrics(f);
    int width = fm.stringWidth(tamanhoTableAumentado ? "00000000000." : "0000000");
    int qtdColunas = table.getColumnCount();
    for (int i = 0; i < qtdColunas; i++) {
      TableColumn column = table.getColumnModel().getColumn(i);
      column.setPreferredWidth(width);
    }
  }

  /**
   * Returns at once for an index past camposMapa or a VAZIO field, and does nothing when the
   * series is already current. Any edit is ended before the items are overwritten with the new
   * field's map values. The dataset is then rebuilt, the series callback runs and the title is
   * refreshed, with the value trigger off throughout.
   */
  public void alterarSerieGrafico(int serie) {
    if (camposMapa.length <= serie || camposMapa[serie] == MapaEnum.VAZIO)
      return;
    if (serieSelecionada != serie) {
      try {
        txtCampo.setExecutarGatilhoAlteracaoValores(false);
        TableCellEditor editor = table.getCellEditor();
        if (editor != null) {
          editor.stopCellEditing();
        }
        serieSelecionada = serie;
        campoMapa = camposMapa[serie];
        atualizarBotaoSerie(serieSelecionada);
        for (ItemGraficoLinha item : itens) {
          if (isInteiro)
            item.setValorY(((Integer) motorMapa.get(campoMapa, item.getPosMapa())).intValue());
          else
            item.setValorY(((Double) motorMapa.get(campoMapa, item.getPosMapa())).doubleValue());
          if (item.getValorX().equals(dominioSelecionado))
            rangeSelecionado = item.getValorY();
        }
        lerValorMapa();
        table.updateUI();
        if (gatilhoMudancaSerie != null)
          gatilhoMudancaSerie.run();
        alterarTitulo();
      } finally {
        txtCampo.setExecutarGatilhoAlteracaoValores(true);
      }
    }
  }

  /**
   * Only series 0 and 1 have a look; any other index leaves the button as it was.
   */
  private void atualizarBotaoSerie(int serie) {
    if (serie == 0) {
      botaoAlteracaoSerie.setBackground(Color.YELLOW);
      botaoAlteracaoSerie.setText("<html>Em edição: Bancada <font size=\"+1\">A</font></html>");
      botaoAlteracaoSerie.setMnemonic('A');
      botaoAlteracaoSerie.setIcon(new ImageIcon(this.getClass().getResource("/images/bancadaA.png")));
    } else if (serie == 1) {
      botaoAlteracaoSerie.setBackground(Color.WHITE);
      botaoAlteracaoSerie.setText("<html>Em edição: Bancada <font size=\"+1\">B</font></html>");
      botaoAlteracaoSerie.setMnemonic('B');
      botaoAlteracaoSerie.setIcon(new ImageIcon(this.getClass().getResource("/images/bancadaB.png")));
    }
  }

  /**
   * Column count seen at the last selecionarItem run, so a change of range with the same main item
   * still redraws the markers.
   */
  int qtdSelecionados = 0;

  /**
   * Skips work when the main item and the selection count have not changed. This stops the loop
   * where setColumnSelectionInterval fires the column listener, which calls this again. Otherwise
   * it clears all markers and, for a known key, marks it, selects its cell, scrolls to it and
   * loads its value into the editor, then marks every other selected column. A null value clears
   * the selection.
   */
  public void selecionarItem(String value) {
    int qtdSel = table.getSelectedColumnCount();
    if (value == null || !value.equals(dominioSelecionado) || qtdSel != qtdSelecionados) {
      qtdSelecionados = qtdSel;
      CategoryPlot plot = chart.getCategoryPlot();
      if (marker != null)
        plot.removeDomainMarker(marker, Layer.BACKGROUND);
      for (CategoryMarker markerSel : markerMulti)
        plot.removeDomainMarker(markerSel, Layer.BACKGROUND);
      markerMulti.clear();
      if (value != null) {
        int index = dataset.getColumnIndex(value);
        if (index > -1) {
          marker = new CategoryMarker(value, new Color(255, 99, 71), new BasicStroke(3.0f), new Color(130, 10, 0),
              new BasicStroke(2.0f), 0.5f);
          dominioSelecionado = value;
          for (ItemGraficoLinha item : itens) {
            if (item.getValorX().equals(dominioSelecionado)) {
              rangeSelecionado = item.getValorY();
              break;
            }
          }
          plot.addDomainMarker(marker, Layer.BACKGROUND);
          CellEditor cellEditor = table.getCellEditor();
          if (cellEditor != null)
            table.getCellEditor().stopCellEditing();
          table.setRowSelectionInterval(0, 0);
          if (table.getSelectedColumn() != index) {
            table.setColumnSelectionInterval(index, index);
          }
          table.scrollRectToVisible(new Rectangle(table.getCellRect(0, index, true)));
          if (txtCampo instanceof TxtInt)
            ((TxtInt) txtCampo).setValorInicial((int) itens.get(index).getValorY());
          else if (txtCampo instanceof TxtDouble)
            ((TxtDouble) txtCampo).setValorInicial(itens.get(index).getValorY());
        }
        for (int c : table.getSelectedColumns()) {
          ItemGraficoLinha item = itens.get(c);
          if (item.getValorX().equals(value))
            continue;
          CategoryMarker markerSel = new CategoryMarker(item.getValorX(), new Color(195, 212, 232),
              new BasicStroke(3.0f), new Color(16, 30, 232), new BasicStroke(2.0f), 0.5f);
          markerMulti.add(markerSel);
          plot.addDomainMarker(markerSel, Layer.BACKGROUND);
        }
      } else {
        dominioSelecionado = null;
        qtdSelecionados = 0;
      }
      alterarTitulo();
    }
  }

  /**
   * Does nothing until definirUnidadesTitulo has been called; both units must then be non-null.
   * Example: key "2000", domain unit "rpm", value 12.5 and range unit "ms" give "2000 rpm    12,5
   * ms", and with nothing selected each value becomes "-- ".
   */
  public void alterarTitulo() {
    if (!exibirUnidadeTitulo)
      return;
    boolean naoExisteItemSelecionado = dominioSelecionado == null;
    StringBuilder titulo = new StringBuilder();
    if (naoExisteItemSelecionado) {
      titulo.append("-- ");
    } else {
      titulo.append(dominioSelecionado);
    }
    if (!unidadeDominio.equals("")) {
      titulo.append(" ");
      titulo.append(unidadeDominio);
    }
    titulo.append("    ");
    if (naoExisteItemSelecionado) {
      titulo.append("-- ");
    } else {
      titulo.append(formatRange.format(rangeSelecionado));
    }
    if (!unidadeRange.equals("")) {
      titulo.append(" ");
      titulo.append(unidadeRange);
    }
    chart.setTitle(titulo.toString());
  }

  /**
   * Clears dominioSelecionado first so that selecionarItem cannot skip the first item as already
   * selected.
   */
  public void selecionarPrimeiroItem() {
    if (itens.size() > 0) {
      dominioSelecionado = null;
      table.setColumnSelectionInterval(0, 0);
      selecionarItem(itens.get(0).getValorX());
    }
  }

  /**
   * Any edit is cancelled, not committed, because the values are about to be reloaded. The other
   * series are added first and the current one last, and only the current series' values are
   * copied into itens; colors are then mapped again to the new row order.
   */
  private void lerValorMapa() {
    if (campoMapa != MapaEnum.VAZIO) {
      try {
        txtCampo.setExecutarGatilhoAlteracaoValores(false);
        TableCellEditor editor = table.getCellEditor();
        if (editor != null) {
          editor.cancelCellEditing();
        }
        dataset.clear();
        for (int i = 0; i < camposMapa.length; i++) {
          if (i != serieSelecionada) {
            for (ItemGraficoLinha item : itens) {
              double valor;
              if (!isInteiro)
                valor = ((Double) motorMapa.get(camposMapa[i], item.getPosMapa())).doubleValue();
              else
                valor = ((Integer) motorMapa.get(camposMapa[i], item.getPosMapa())).intValue();
              dataset.addValue(valor, "S" + i, item.getValorX());
            }
          }
        }
        for (ItemGraficoLinha item : itens) {
          double valor;
          if (!isInteiro)
            valor = ((Double) motorMapa.get(camposMapa[serieSelecionada], item.getPosMapa())).doubleValue();
          else
            valor = ((Integer) motorMapa.get(camposMapa[serieSelecionada], item.getPosMapa())).intValue();
          dataset.addValue(valor, "S" + serieSelecionada, item.getValorX());
          item.setValorY(valor);
        }
        aplicarCoresLinhas();
        table.updateUI();
        definirRangeY(rangeYMin, rangeYMax);
      } finally {
        txtCampo.setExecutarGatilhoAlteracaoValores(true);
      }
    }
  }

  /**
   * Scrolls to the last column and then back to the first, leaving the view at the first column.
   */
  private void atualizarHeaderTable() {
    JViewport viewport = (JViewport) table.getParent();
    Rectangle rect = table.getCellRect(0, table.getColumnCount() - 1, true);
    Point pt = viewport.getViewPosition();
    rect.setLocation(rect.x - pt.x, rect.y - pt.y);
    table.scrollRectToVisible(rect);

    rect = table.getCellRect(0, 0, true);
    pt = viewport.getViewPosition();
    rect.setLocation(rect.x - pt.x, rect.y - pt.y);
    table.scrollRectToVisible(rect);
  }

  public String getDominioSelecionado() {
    return dominioSelecionado;
  }

  public void setTrataMinMaxIndividual(boolean trataMinMaxIndividual) {
    this.trataMinMaxIndividual = trataMinMaxIndividual;
  }

  public void setTratarInterpolacao(boolean tratarInterpolacao) {
    this.tratarInterpolacao = tratarInterpolacao;
  }

  /**
   * Sets up a single series, so camposMapa becomes a one-element array.
   */
  public void setCampoMapa(MapaEnum campoMapa, MotorMapa motorMapa) {
    this.motorMapa = motorMapa;
    this.campoMapa = campoMapa;
    camposMapa = new MapaEnum[]{campoMapa};
  }

  /**
   * The first field becomes the current map field; serieSelecionada is left unchanged.
   */
  public void setCamposMapa(MapaEnum[] camposMapa) {
    this.camposMapa = camposMapa;
    this.campoMapa = camposMapa[0];
  }

  public void setCoresSeries(Color[] coresSeries) {
    this.coresSeries = coresSeries;
  }

  /**
   * Needs the panel built by getPanel.
   */
  public void setHabilitarControleBancadas(boolean habilitarControleBancadas) {
    this.habilitarControleBancadas = habilitarControleBancadas;
    panelBotaoAlteracaoSerie.setVisible(habilitarControleBancadas);
  }

  /**
   * Needs the panel built by getPanel; a null map hides the cylinder panel.
   */
  public void setMapCilindros(HashMap<Integer, Integer> mapCilindros) {
    this.mapCilindros = mapCilindros;
    panelNumeroCilindro.setVisible(mapCilindros != null);
  }

  public void setCampoInterpolacao(TxtCampo txtCampo) {
    this.txtCampoInterpolacao = txtCampo;
  }

  /**
   * Can be called again after the table exists: the table then gets a new editor for the new
   * field. The trigger registered here writes the field's value into the item at
   * dominioSelecionado, so a main item must be selected when it fires. It then updates the chart
   * and map, refreshes the title and copies the value to the other selected columns.
   */
  public void setCampoEdicao(TxtCampo txtCampo) {
    this.txtCampo = null;
    this.txtCampo = txtCampo;
    if (table != null) {
      table.setDefaultEditor(String.class, new GraficoTableCellEditor(txtCampo));
    }
    txtCampo.setGatilhoAteracaoValor(() -> {
      double valor = 0;
      if (txtCampo instanceof TxtInt) {
        valor = ((TxtInt) txtCampo).getValue();
      } else if (txtCampo instanceof TxtDouble) {
        valor = ((TxtDouble) txtCampo).getValue();
      }
      itens.get(dataset.getColumnIndex(dominioSelecionado)).setValorY(valor);
      atualizarValorGrafico(valor, dominioSelecionado);
      alterarTitulo();
      propagarValorNosItensSelecionados();
    });
    txtCampo.addFocusListener(new java.awt.event.FocusAdapter() {
      @Override
      public void focusLost(java.awt.event.FocusEvent e) {
        System.out.println(txtCampo.getText());
      }
    });
  }

  public void setGatilhoMudancaSerie(Runnable gatilhoMudancaSerie) {
    this.gatilhoMudancaSerie = gatilhoMudancaSerie;
  }

  public int getSerieSelecionada() {
    return this.serieSelecionada;
  }

  /**
   * Enabling it applies the range from the dataset at once; disabling it leaves the current axis
   * range in place.
   */
  public void setHabilitarRangeMinMax(boolean habilitarRangeMinMax) {
    this.habilitarRangeMinMax = habilitarRangeMinMax;
    if (habilitarRangeMinMax)
      definirRangeY(rangeYMin, rangeYMax);
  }

  public void setRotulos(List<String> rotulos) {
    this.rotulos = rotulos;
  }

  /**
   * Lets the map layer treat the chart as a map field. It takes no field assignment and writes
   * nothing back, but a reload request re-reads every series from the map.
   */
  class ChartPanelMapa extends ChartPanel implements CampoMapa {

    public ChartPanelMapa(JFreeChart chart) {
      super(chart, true);
    }

    @Override
    public Object setCampoMapa(MapaEnum campo) {
      return null;
    }

    @Override
    public Object setCampoMapa(MapaEnum campo, int index) {
      return null;
    }

    /**
     * Reloads all series, brings the table view back to the first column and refreshes the
     * selected value shown in the title.
     */
    @Override
    public void carregarValorMapa() {
      lerValorMapa();
      atualizarHeaderTable();
      for (ItemGraficoLinha item : itens) {
        if (item.getValorX().equals(dominioSelecionado)) {
          rangeSelecionado = item.getValorY();
          break;
        }
      }
      alterarTitulo();
    }

    @Override
    public void gravarValorMapa() {
    }

    @Override
    public Dimension getPreferredSize() {
      return new Dimension(500, 230);
    }

    @Override
    public void setEditavel(boolean editavel) {

    }

  }

}
