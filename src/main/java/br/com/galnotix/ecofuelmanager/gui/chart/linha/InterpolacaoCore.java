package br.com.galnotix.ecofuelmanager.gui.chart.linha;

import br.com.galnotix.ecofuelmanager.data.MapaEnum;
import br.com.galnotix.ecofuelmanager.data.MotorMapa;
import br.com.galnotix.ecofuelmanager.gui.control.TxtCampo;
import br.com.galnotix.ecofuelmanager.gui.control.TxtDouble;
import br.com.galnotix.ecofuelmanager.gui.control.TxtInt;

/**
 * Fills the map cells strictly between posInicial and posFinal with a straight line from valor,
 * the value just written at posInicial, to the value stored at posFinal. Each value passes through
 * the field's limits and is written as Integer for a TxtInt and as Double otherwise. Example:
 * valor 10 at 2 and 40 stored at 5 write 20 at 3 and 30 at 4.
 */
public class InterpolacaoCore {

  private final MotorMapa motorMapa;
  private final MapaEnum campo;
  private final TxtCampo txtCampo;
  private final double valor;
  private final int posInicial;
  private final int posFinal;

  public InterpolacaoCore(MotorMapa motorMapa, MapaEnum campo, TxtCampo txtCampo, double valor, int posInicial,
                          int posFinal) {
    this.motorMapa = motorMapa;
    this.campo = campo;
    this.txtCampo = txtCampo;
    this.valor = valor;
    this.posInicial = posInicial;
    this.posFinal = posFinal;
  }

  public void processar() {
    if (posFinal - posInicial < 2)
      return;
    double valorFinal = ((Number) motorMapa.get(campo, posFinal)).doubleValue();
    for (int pos = posInicial + 1; pos < posFinal; pos++) {
      double valorPos = valor + (valorFinal - valor) * (pos - posInicial) / (posFinal - posInicial);
      if (txtCampo instanceof TxtInt)
        motorMapa.set(campo, Integer.valueOf(((TxtInt) txtCampo).tratarMinMax((int) Math.round(valorPos))), pos);
      else
        motorMapa.set(campo, Double.valueOf(((TxtDouble) txtCampo).tratarMinMax(valorPos)), pos);
    }
  }
}
