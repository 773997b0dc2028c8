/*
 * Computes which teeth of a trigger wheel can serve as the sync tooth for a wheel type, reading
 * mode and cylinder count, and a degrees-per-tooth factor. Both public methods first build a
 * RodaFonicaStruct through retornaFonica. retornarDentesDisponiveis then tests each candidate
 * tooth against that struct with checkDenteSincronismo. A new struct is built on every call, so no
 * state is shared between calls.
 */
package br.com.galnotix.ecofuelmanager.data;

import br.com.galnotix.ecofuelmanager.data.enuns.LeituraRotacaoEnum;
import br.com.galnotix.ecofuelmanager.data.enuns.RodaFonicaEnum;

import java.util.ArrayList;
import java.util.List;

public class DenteSincronismoRodaFonica {

    /**
     * Returns the valid teeth in ascending order, or a single fallback tooth when none pass.
     * Example: a 60-2 wheel with 4 cylinders gives max 28 and the list 2 to 28.
     */
    public List<Integer> retornarDentesDisponiveis(RodaFonicaEnum rodaFonica, LeituraRotacaoEnum leituraRotacao,
                                                   int numCilindros) {
        List<Integer> lista = new ArrayList<>();

        RodaFonicaStruct fonica = retornaFonica(rodaFonica, numCilindros);
        if (leituraRotacao == LeituraRotacaoEnum.LEITURA_COMANDO) {
            // Camshaft reading halves the range, so the 60-2, 4-cylinder case keeps only teeth up
            // to 14.
            fonica.maxDenteSincronismo = fonica.maxDenteSincronismo >> 1;
        }

        for (int i = 1; i <= fonica.maxDenteSincronismo; i++) {
            if (checkDenteSincronismo(fonica, i)) {
                lista.add(i);
            }
        }
        // PMS_SINC, PMS_SINC_ATRASADO and CREMALHEIRA wheels reject every tooth, so they end here
        // with tooth 2, or tooth 1 when read on the camshaft.
        if (lista.size() == 0) {
            int novoValor = fonica.maxDenteSincronismo;
            if (fonica.maxDenteSincronismo < 1) {
                novoValor = 1;
            }
            lista.add(novoValor);
        }
        return lista;
    }

    /**
     * Any wheel not named in the switch, CREMALHEIRA included, is treated as 2 teeth with no gap.
     */
    private RodaFonicaStruct retornaFonica(RodaFonicaEnum rodaFonica, int numCilindros) {
        RodaFonicaStruct fonica = new RodaFonicaStruct();

        fonica.numCilindros = numCilindros;
        fonica.rodaFonica = rodaFonica;
        switch (rodaFonica) {
            case FONICA_36__1:
                fonica.dentesNaFalha = 1;
                fonica.dentesNaFonica = 36;
                break;
            case FONICA_36__2:
                fonica.dentesNaFalha = 2;
                fonica.dentesNaFonica = 36;
                break;
            case FONICA_60__2:
                fonica.dentesNaFalha = 2;
                fonica.dentesNaFonica = 60;
                break;
            case FONICA_PMS_SINC:
                fonica.dentesNaFonica = numCilindros;
                break;
            case FONICA_PMS_SINC_ATRASADO:
                fonica.dentesNaFonica = numCilindros;
                break;
            default:
                fonica.dentesNaFalha = 0;
                fonica.dentesNaFonica = 2;
                break;
        }

        if (rodaFonica == RodaFonicaEnum.FONICA_PMS_SINC ||
                rodaFonica == RodaFonicaEnum.FONICA_PMS_SINC_ATRASADO ||
                rodaFonica == RodaFonicaEnum.FONICA_CREMALHEIRA) {
            fonica.dentesToPms = 1;
            fonica.maxDenteSincronismo = 2;
        } else {
            // Two wheel turns are shared among the cylinders. Example: 36-1 with 4 cylinders gives
            // 72/4 = 18, 35 countable teeth and max 35 + 18 - 36 = 17.
            fonica.dentesToPms = ((fonica.dentesNaFonica << 1) / fonica.numCilindros);
            fonica.dentesContaveis = fonica.dentesNaFonica - fonica.dentesNaFalha;
            fonica.maxDenteSincronismo = fonica.dentesContaveis + fonica.dentesToPms - ((fonica.dentesToPms * fonica.numCilindros) >> 1);
            // One or two cylinders halve the spacing. Example: 36-1 with 1 cylinder gives spacing
            // 36 and max 35.
            if (fonica.numCilindros == 1) {
                fonica.dentesToPms = fonica.dentesToPms >> 1;
                fonica.maxDenteSincronismo = fonica.dentesContaveis;
            } else if (fonica.numCilindros == 2) {
                fonica.dentesToPms = fonica.dentesToPms >> 1;
                fonica.maxDenteSincronismo = fonica.dentesContaveis - fonica.dentesToPms;
            }
            if (fonica.maxDenteSincronismo < 2) {
                fonica.maxDenteSincronismo = 2;
            }
        }
        return fonica;
    }

    private boolean checkDenteSincronismo(RodaFonicaStruct fonica, int fonicaSincronismo) {
        if (fonica.rodaFonica == RodaFonicaEnum.FONICA_PMS_SINC ||
                fonica.rodaFonica == RodaFonicaEnum.FONICA_PMS_SINC_ATRASADO ||
                fonica.rodaFonica == RodaFonicaEnum.FONICA_CREMALHEIRA) {
            return false;
        }
        // o dente não pode cair no primeiro dente nem na falha da roda para nenhum cilindro
        int denteAtual = fonicaSincronismo;
        boolean denteValido = true;
        // Steps forward by the spacing once per cylinder, wrapping past the wheel total, and
        // rejects the tooth if any step lands on tooth 1 or in the gap. Example, 60-2 with 4
        // cylinders: tooth 29 passes, then 59 falls in the gap.
        for (int x = 0; x < fonica.numCilindros; x++) {
            if (denteAtual == 1 || (denteAtual > fonica.dentesContaveis && denteAtual <= fonica.dentesNaFonica)) {
                denteValido = false;
            }
            denteAtual += fonica.dentesToPms;
            if (denteAtual > fonica.dentesNaFonica) {
                denteAtual -= fonica.dentesNaFonica;
            }
        }
        return denteValido;
    }

    public float calcularFatorCalibracao(RodaFonicaEnum rodaFonica, int numCilindros) {
        RodaFonicaStruct fonica = retornaFonica(rodaFonica, numCilindros);
        // Half the angle between teeth, with the gap teeth counted. Example: 60 teeth give 3.0, 36
        // give 5.0, and a PMS wheel with 4 cylinders gives 45.0.
        return (360.0f / fonica.dentesNaFonica) / 2.0f;
    }

    static class RodaFonicaStruct {

        RodaFonicaEnum rodaFonica;
        int numCilindros;
        int dentesNaFalha;
        int dentesNaFonica;
        int dentesToPms;
        int dentesContaveis;
        int maxDenteSincronismo;
    }
}
