package br.com.galnotix.ecofuelmanager.gui.chart.linha;

/**
 * One point of a GraficoLinha: the category label, the value shown and edited, and the index of
 * the point in its map table. The individual limits are read only when GraficoLinha treats limits
 * per point; they stay at 0 here.
 */
public class ItemGraficoLinha {

  private final String valorX;
  private double valorY;
  private final int posMapa;
  private double minValue;
  private double maxValue;
  private int incremento;

  public ItemGraficoLinha(String valorX, double valorY, int posMapa) {
    this.valorX = valorX;
    this.valorY = valorY;
    this.posMapa = posMapa;
  }

  public String getValorX() {
    return valorX;
  }

  public double getValorY() {
    return valorY;
  }

  public void setValorY(double valorY) {
    this.valorY = valorY;
  }

  public int getPosMapa() {
    return posMapa;
  }

  public double getMinValue() {
    return minValue;
  }

  public double getMaxValue() {
    return maxValue;
  }

  public int getIncremento() {
    return incremento;
  }
}
