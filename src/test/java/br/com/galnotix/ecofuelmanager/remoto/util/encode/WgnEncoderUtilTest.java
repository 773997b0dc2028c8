/*
 * Checks that WgnEncoderUtil.encodeMessage wraps a payload in a frame between '{' and '}' that
 * decodeMsg turns back into the same bytes with MSG_OK. It also checks that decodeMsg rejects a
 * changed body byte with MSG_ERROR_CRC and a lost closing brace with MSG_ERROR_CLOSE_KEY, and that
 * encodeMessage refuses 1113 bytes.
 */
package br.com.galnotix.ecofuelmanager.remoto.util.encode;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Todo pacote do link remoto (ComunicadorRemoto.enviar/receber) passa por WgnEncoderUtil.
 */
public class WgnEncoderUtilTest {

    /**
     * Each byte is (i * 37 + 200) cut to 8 bits, so two calls with the same size give equal
     * arrays, which the round-trip compare relies on.
     */
    private static byte[] dados(int tamanho) {
        byte[] dados = new byte[tamanho];
        for (int i = 0; i < tamanho; i++) {
            dados[i] = (byte) (i * 37 + 200);
        }
        return dados;
    }

    @Test
    public void quadroVaiEVoltaIgual() {
        // 2 (minimo), 7 (sobra de 1 byte com o CRC) e 1112 (maximo)
        for (int tamanho : new int[] {2, 7, 30, 1112}) {
            WgnEncoderRetorno codificado = WgnEncoderUtil.encodeMessage(dados(tamanho));
            assertEquals(WgnEncoderStatusEnum.MSG_OK, codificado.getStatus());
            byte[] quadro = codificado.getData();
            assertEquals('{', quadro[0]);
            assertEquals('}', quadro[quadro.length - 1]);

            WgnEncoderRetorno decodificado = WgnEncoderUtil.decodeMsg(quadro);
            assertEquals(WgnEncoderStatusEnum.MSG_OK, decodificado.getStatus());
            assertArrayEquals(dados(tamanho), decodificado.getData());
        }
    }

    @Test
    public void quadroCorrompidoERecusado() {
        byte[] quadro = WgnEncoderUtil.encodeMessage(dados(30)).getData();

        byte[] corpoAlterado = quadro.clone();
        // Adds one to byte 10, except that 122 goes down to 121, so the new byte is never 123, the
        // '{' character.
        corpoAlterado[10] = (byte) (corpoAlterado[10] == 122 ? 121 : corpoAlterado[10] + 1);
        assertEquals(WgnEncoderStatusEnum.MSG_ERROR_CRC, WgnEncoderUtil.decodeMsg(corpoAlterado).getStatus());

        byte[] semFechamento = quadro.clone();
        semFechamento[quadro.length - 1] = 'x';
        assertEquals(WgnEncoderStatusEnum.MSG_ERROR_CLOSE_KEY, WgnEncoderUtil.decodeMsg(semFechamento).getStatus());

        // 1113 is one byte more than the largest size in the round-trip loop.
        assertEquals(WgnEncoderStatusEnum.MSG_ERROR_MAX_LENGTH, WgnEncoderUtil.encodeMessage(new byte[1113]).getStatus());
    }
}
