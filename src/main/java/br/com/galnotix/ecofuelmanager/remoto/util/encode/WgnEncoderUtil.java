/*
 * Wraps a byte payload in a framed character packet and recovers it. encodeMessage appends a
 * little-endian CRC32, packs each 3 bytes into four 6-bit values written as 122 minus the value,
 * pads a short last group with 124, and frames the result with 123 and 125 around a four-character
 * header holding protocol version and character count. decodeMsg checks braces, version and
 * declared length, reverses the packing up to the first pad, then compares the last four bytes
 * with a fresh CRC32 of the rest. Only a call that passes every check returns MSG_OK with data.
 */
package br.com.galnotix.ecofuelmanager.remoto.util.encode;

import java.nio.ByteBuffer;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

public class WgnEncoderUtil {

    /**
     * Working buffer capacity for one encoded packet; the largest accepted packet is
     * ENCODED_MSG_SIZE_MAX, 1494.
     */
    public static final int ENCODED_MSG_SIZE = 1496;
    /**
     * Decode buffer capacity; it holds the 1116 bytes (payload plus CRC) that a maximum-size
     * packet unpacks to.
     */
    public static final int DECODED_MSG_SIZE = 1120;

    /**
     * The limits agree: a 2-byte payload plus 4 CRC bytes is 6 bytes, which packs into 8
     * characters, plus 4 header characters and 2 braces gives 14; the 1112-byte maximum gives 1116
     * bytes, 372 groups, 1488 characters and 1494 in all.
     */
    public static final int ENCODED_MSG_SIZE_MIN = 14;
    public static final int ENCODED_MSG_SIZE_MAX = 1494;
    public static final int DECODED_MSG_SIZE_MIN = 2;
    public static final int DECODED_MSG_SIZE_MAX = 1112;
    public static final int PROTOCOL_VERSION = 1;

    /**
     * Encode message
     *
     * @param decoded buffer to encode
     * @return status and data if result is OK
     */
    public static WgnEncoderRetorno encodeMessage(byte[] decoded) {
        ByteBuffer encoded = ByteBuffer.allocate(ENCODED_MSG_SIZE);
        long message_crc = 0;
        int encoded_bytes = 0;
        int[] char_array_4 = new int[4];
        // Holds up to three raw bytes per group; only indexes 0 to 2 are used.
        int[] char_array_3 = new int[4];
        int i = 0;
        int j = 0;

        // Limits apply to the raw payload; the encoded limits already allow for the 4 CRC bytes
        // added below.
        if (decoded.length > DECODED_MSG_SIZE_MAX) {
            return new WgnEncoderRetorno(WgnEncoderStatusEnum.MSG_ERROR_MAX_LENGTH);                                                  // Error: Maximum size command exceeded
        }

        if (decoded.length < DECODED_MSG_SIZE_MIN) {
            return new WgnEncoderRetorno(WgnEncoderStatusEnum.MSG_ERROR_MIN_LENGTH);                                                  // Error: Minimum size command
        }

        // Calcula CRC da mensagem de saida
        Checksum crc32 = new CRC32();
        crc32.update(decoded, 0, decoded.length);
        message_crc = crc32.getValue();

        // Cria um novo buffer e copia o conteudo
        int p = decoded.length;
        byte[] decodedWhithCrc = new byte[decoded.length + 4]; // Aloca espaco para o crc
        System.arraycopy(decoded, 0, decodedWhithCrc, 0, decoded.length);

        // The CRC is stored least significant byte first, the order decodeMsg reassembles.
        decodedWhithCrc[p++] = (byte) (message_crc & 0xff);
        decodedWhithCrc[p++] = (byte) ((message_crc >> 8) & 0xff);
        decodedWhithCrc[p++] = (byte) ((message_crc >> 16) & 0xff);
        decodedWhithCrc[p] = (byte) ((message_crc >> 24) & 0xff);

        // Opening brace 123; the four placeholder bytes after it are overwritten with the header
        // once the length is known.
        encoded.put((byte) 123);

        for (int n = 0; n < 4; ++n) {
            encoded.put((byte) 0);
        } // reserva espaco para o cabecalho (versao de protocolo e tamanho)

        // encoded_bytes counts header and body characters but not the two braces; decodeMsg adds 2
        // back before comparing with the packet size.
        encoded_bytes = 4;

        for (byte data : decodedWhithCrc) {
            char_array_3[i++] = data & 0xff;

            if (i == 3) {
                // Each 3 bytes become four 6-bit values 0 to 63, written as 122 minus the value,
                // so every data character lies in 59 to 122, below the brace and pad codes 123 to
                // 125.
                encoded.put((byte) (122 - ((char_array_3[0] & 0xfc) >> 2)));
                encoded.put((byte) ((122 - (((char_array_3[0] & 0x03) << 4) + ((char_array_3[1] & 0xf0) >> 4))) & 0xff));
                encoded.put((byte) ((122 - (((char_array_3[1] & 0x0f) << 2) + ((char_array_3[2] & 0xc0) >> 6))) & 0xff));
                encoded.put((byte) ((122 - (char_array_3[2] & 0x3f)) & 0xff));

                encoded_bytes += 4;

                i = 0;
            }
        }

        // A final group of 1 or 2 bytes is zero-filled, emitted as i+1 characters, then padded
        // with 124 to four: two pads for 1 leftover byte, one for 2. Example: a 3-byte payload
        // plus CRC is 7 bytes, so two full groups and one leftover byte give 8+2+2 = 12 body
        // characters.
        if (i > 0) {
            for (j = i; j < 3; j++) {
                char_array_3[j] = 0;
            }

            char_array_4[0] = (char_array_3[0] & 0xfc) >> 2;
            char_array_4[1] = ((char_array_3[0] & 0x03) << 4) + ((char_array_3[1] & 0xf0) >> 4);
            char_array_4[2] = ((char_array_3[1] & 0x0f) << 2) + ((char_array_3[2] & 0xc0) >> 6);

            for (j = 0; j < (i + 1); j++) {
                encoded.put((byte) ((122 - char_array_4[j]) & 0xff));
                encoded_bytes++;
            }

            while ((i++ < 3)) {
                encoded.put((byte) (124));
                encoded_bytes++;
            }
        }
        //+------------------------ Header ----------------------------+
        char_array_3[0] = PROTOCOL_VERSION;
        char_array_3[1] = encoded_bytes & 0xff;    // uint8_t LSB
        char_array_3[2] = (encoded_bytes >> 8) & 0xff;    // uint8_t MSB

        encoded.put(1, (byte) (122 - ((char_array_3[0] & 0xfc) >> 2)));
        encoded.put(2, (byte) ((122 - (((char_array_3[0] & 0x03) << 4) + ((char_array_3[1] & 0xf0) >> 4))) & 0xff));
        encoded.put(3, (byte) ((122 - (((char_array_3[1] & 0x0f) << 2) + ((char_array_3[2] & 0xc0) >> 6))) & 0xff));
        encoded.put(4, (byte) ((122 - (char_array_3[2] & 0x3f)) & 0xff));

        // Closing brace 125; flip then limits the copy below to the bytes actually written.
        encoded.put((byte) 125);

        encoded.flip();

        byte[] retorno = new byte[encoded.limit()];
        encoded.get(retorno);
        return new WgnEncoderRetorno(WgnEncoderStatusEnum.MSG_OK, retorno);
    }

    /**
     * Decode message
     *
     * @param encoded buffer to decode
     * @return status e data if result is OK
     */
    public static WgnEncoderRetorno decodeMsg(byte[] encoded) {
        ByteBuffer decoded = ByteBuffer.allocate(DECODED_MSG_SIZE);
        long message_crc = 0;
        long calculated_crc = 0;
        int encoded_bytes = 0;
        int decoded_bytes = 0;
        int[] char_array = new int[4];
        int protocol_version = 0;
        int data = 0;
        byte i = 0;
        byte j = 0;
        int p = 0;

        // Cheap shape checks run before any unpacking: overall size, then the opening and closing
        // braces.
        if (encoded.length > ENCODED_MSG_SIZE_MAX) {
            return new WgnEncoderRetorno(WgnEncoderStatusEnum.MSG_ERROR_MAX_LENGTH); // Error: Maximum size command exceeded
        }

        if (encoded.length < ENCODED_MSG_SIZE_MIN) {
            return new WgnEncoderRetorno(WgnEncoderStatusEnum.MSG_ERROR_MIN_LENGTH);    // Error: Minimum size command
        }

        if (encoded[0] != 0x7B) {                                           // -> 0x7B = 123
            return new WgnEncoderRetorno(WgnEncoderStatusEnum.MSG_ERROR_OPEN_KEY); // Error: Invalid begin block {
        }

        if (encoded[encoded.length - 1] != 0x7D) {                          // -> 0x7D = 125
            return new WgnEncoderRetorno(WgnEncoderStatusEnum.MSG_ERROR_CLOSE_KEY); // Error: Invalid end block }
        }

        // Skips the opening brace and turns the four header characters back into 6-bit values by
        // subtracting each from 122.
        p++;
        char_array[0] = 122 - (encoded[p++] & 0xff);
        char_array[1] = 122 - (encoded[p++] & 0xff);
        char_array[2] = 122 - (encoded[p++] & 0xff);
        char_array[3] = 122 - (encoded[p++] & 0xff);

        // Rebuilds the three header bytes in encoder order: version, then the character count from
        // its low and high bytes.
        data = (((char_array[0]) << 2) + ((char_array[1] & 0x30) >> 4));
        protocol_version = (data);

        data = (((char_array[1] & 0xf) << 4) + ((char_array[2] & 0x3c) >> 2));
        encoded_bytes = (data);

        data = (((char_array[2] & 0x3) << 6) + char_array[3]);
        encoded_bytes += (data << 8);

        encoded_bytes += 2;    // Soma as chaves de abertura e fechamento

        if (protocol_version != PROTOCOL_VERSION) {
            return new WgnEncoderRetorno(WgnEncoderStatusEnum.MSG_ERROR_VERSION);  // Error: Invalid protocol version
        }

        if (encoded_bytes < ENCODED_MSG_SIZE_MIN || encoded_bytes > ENCODED_MSG_SIZE_MAX) {
            return new WgnEncoderRetorno(WgnEncoderStatusEnum.MSG_ERROR_HEADER); // Error: Invalid header size
        }

        // The declared count must equal the received length exactly, so a buffer with extra
        // trailing bytes or a second packet is rejected.
        if (encoded_bytes != encoded.length) {
            return new WgnEncoderRetorno(WgnEncoderStatusEnum.MSG_ERROR_LENGTH); // Error: Invalid size (string removida). Invalida multimensagem.
        }

        calculated_crc = 0;
        decoded_bytes = 0;
        // What remains is the body length between the header and the closing brace.
        encoded_bytes = (encoded_bytes - 4) - 2;        // Tamanho total menos o cabecalho e as chaves
        i = 0;

        // Consumes body characters until the count runs out or the first pad 124 appears; every
        // four values yield three bytes.
        while (encoded_bytes-- > 0 && encoded[p] != 0x7C) {
            char_array[i++] = 122 - (encoded[p++] & 0xff);
            if (i == 4) {
                data = (((char_array[0]) << 2) + ((char_array[1] & 0x30) >> 4));
                decoded.put((byte) (data));

                data = (((char_array[1] & 0xf) << 4) + ((char_array[2] & 0x3c) >> 2));
                decoded.put((byte) (data));

                data = (((char_array[2] & 0x3) << 6) + char_array[3]);
                decoded.put((byte) (data));

                decoded_bytes += 3;

                i = 0;
            }
        }

        // A partial group of i characters carries i-1 bytes: 2 characters give 1 byte, 3 give 2,
        // matching the encoder's i+1 characters for i leftover bytes.
        if (i > 0) {
            char_array[0] = (((char_array[0]) << 2) + ((char_array[1] & 0x30) >> 4));
            char_array[1] = (((char_array[1] & 0xf) << 4) + ((char_array[2] & 0x3c) >> 2));

            for (j = 0; j < (i - 1); ++j) {
                data = char_array[j];
                decoded.put((byte) (data));
                decoded_bytes++;
            }
        }

        // Six bytes is the smallest valid content: a 2-byte payload plus the 4-byte CRC.
        if (decoded_bytes < 6) {
            return new WgnEncoderRetorno(WgnEncoderStatusEnum.MSG_ERROR_MIN_LENGTH);                                                  // Error: Minimum size command
        }

        decoded_bytes -= 4;            // Desconta o CRC
        decoded.flip();

        // The last four decoded bytes are the CRC; the bytes before them are the payload returned
        // to the caller.
        int limit = decoded.limit();
        byte[] decodedData = new byte[limit - 4];
        byte[] decodedCrc = new byte[4];

        decoded.get(decodedData);
        decoded.get(decodedCrc);

        p = 0;
        int lo = decodedCrc[p++] & 0xff;
        int hi = decodedCrc[p++] & 0xff;
        int up = decodedCrc[p++] & 0xff;
        int up_hi = decodedCrc[p] & 0xff;

        // Reassembles the little-endian CRC; the top byte is widened to long so shifting it by 24
        // cannot produce a negative value.
        message_crc = ((long) up_hi << 24) | (up << 16) | (hi << 8) | (lo);

        Checksum crc32 = new CRC32();
        crc32.update(decodedData, 0, decodedData.length);
        calculated_crc = crc32.getValue();

        // The result carries data only when the CRC32 recomputed over the payload matches the one
        // sent.
        if (calculated_crc != message_crc) {
            return new WgnEncoderRetorno(WgnEncoderStatusEnum.MSG_ERROR_CRC); // Error: Invalid CRC
        }
        return new WgnEncoderRetorno(WgnEncoderStatusEnum.MSG_OK, decodedData);
    }
}
