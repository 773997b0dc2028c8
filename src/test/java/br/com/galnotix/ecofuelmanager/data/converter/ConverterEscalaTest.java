package br.com.galnotix.ecofuelmanager.data.converter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.galnotix.ecofuelmanager.data.DescricaoItemMapa;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * As escalas dos conversores que os paineis usam para ler e gravar o mapa, uma regra por teste.
 */
public class ConverterEscalaTest {

    private static DescricaoItemMapa descricao(int posicao) {
        DescricaoItemMapa desc = new DescricaoItemMapa();
        desc.setPosicao(posicao);
        return desc;
    }

    static Stream<Arguments> escalasLineares() {
        return Stream.of(
                Arguments.of(new GrausApmsConverter(true), 64, 1.0),
                Arguments.of(new GrausApmsConverter(false), 72, -2.0),
                Arguments.of(new GrausApmsTractionConverter(), 10, 2.5),
                Arguments.of(new BarConverter(), 0, -1.0),
                Arguments.of(new BarEntradasConverter(), 70, 6.0),
                Arguments.of(new BarZeroConverter(), 15, 1.5),
                Arguments.of(new Bar5Converter(), 25, 1.25),
                Arguments.of(new DwellConverter(), 40, 8.0),
                Arguments.of(new Etps05Converter(), 200, 100.0),
                Arguments.of(new EgtConverter(), 70, 700));
    }

    /** Byte -> valor pelo passo e pelo zero da escala, e o valor gravado volta ao mesmo byte. */
    @ParameterizedTest
    @MethodSource("escalasLineares")
    public void passoEZeroDaEscala(Converter conversor, int raw, Object valor) {
        byte[] mapa = new byte[8];
        mapa[4] = (byte) raw;
        DescricaoItemMapa desc = descricao(3);
        Object lido = conversor.get(mapa, desc, 1);
        assertEquals(valor, lido);

        byte[] gravado = new byte[8];
        conversor.set(gravado, desc, valor, 1);
        assertEquals(raw, gravado[4] & 0xff);
        assertTrue(conversor.equals(valor, lido));
    }

    /** Um valor entre dois passos e gravado no passo mais proximo. */
    @Test
    public void valorForaDoPassoVaiParaOPassoMaisProximo() {
        byte[] mapa = new byte[1];
        new GrausApmsConverter(true).set(mapa, descricao(0), 1.3, 0);
        assertEquals(65, mapa[0]);
        new Etps05Converter().set(mapa, descricao(0), 37.3, 0);
        assertEquals(75, mapa[0]);
        new BarConverter().set(mapa, descricao(0), 0.04, 0);
        assertEquals(10, mapa[0]);
    }

    /** Liga/desliga: cada conversor grava o seu par de bytes, e so o byte de ligado le true. */
    @Test
    public void paresDeBytesDosLigaDesliga() {
        Object[][] pares = { { new BooleanConverter(), 1, 0 }, { new Boolean5_10Converter(), 10, 5 },
                { new BooleanDDAAConverter(), 0xDD, 0xAA } };
        for (Object[] par : pares) {
            Converter conversor = (Converter) par[0];
            byte[] mapa = new byte[1];
            conversor.set(mapa, descricao(0), true, 0);
            assertEquals(par[1], mapa[0] & 0xff);
            assertEquals(true, conversor.get(mapa, descricao(0), 0));
            conversor.set(mapa, descricao(0), false, 0);
            assertEquals(par[2], mapa[0] & 0xff);
            mapa[0] = 2;
            assertEquals(false, conversor.get(mapa, descricao(0), 0));
        }
    }

    /** Uma flag e um bit da regiao: o bit 10 e o bit 2 do segundo byte, e os outros bits ficam. */
    @Test
    public void flagMudaSoOSeuBitNaRegiao() {
        DescricaoItemMapa regiao = descricao(5);
        DescricaoItemMapa flag = descricao(10);
        flag.setFlagRegion(regiao);
        byte[] mapa = new byte[8];
        mapa[6] = (byte) 0x81;

        new FlagConverter().set(mapa, flag, true, 0);
        assertEquals(0x85, mapa[6] & 0xff);
        assertEquals(1, new IntFlagConverter().get(mapa, flag, 0));

        new FlagConverter().set(mapa, flag, false, 0);
        assertEquals(0x81, mapa[6] & 0xff);
        assertEquals(false, new FlagConverter().get(mapa, flag, 0));
    }

    /** Int16 em milesimos: o valor gravado e lido de volta com o terceiro decimal, e mudar so ele e uma alteracao. */
    @Test
    public void int16GuardaOsMilesimos() {
        Int16Converter conversor = new Int16Converter();
        byte[] mapa = new byte[2];
        conversor.set(mapa, descricao(0), 1.234, 0);
        assertEquals(1.234, conversor.get(mapa, descricao(0), 0));
        assertFalse(conversor.equals(1.234, 1.235));
    }
}
