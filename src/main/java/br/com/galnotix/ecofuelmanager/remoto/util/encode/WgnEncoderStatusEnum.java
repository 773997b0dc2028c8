package br.com.galnotix.ecofuelmanager.remoto.util.encode;

/**
 * Status returned by WgnEncoderUtil. decodeMsg reports the first failed check, in this order:
 * size, braces, version, header range, exact length, decoded minimum, CRC.
 */
public enum WgnEncoderStatusEnum {
    MSG_OK,                 // Mensagem Ok! 	
    MSG_ERROR_ARG,          // Error: Id de requisicao nao pode ser um comando/requisicao.
    MSG_ERROR_MAX_LENGTH,   // Error: Tamanho maximo de mensagem excedido
    MSG_ERROR_START,        // Error: Inicio de mensagem invalido    	
    MSG_ERROR_STOP,         // Error: Fim de mensagem invalida    	
    MSG_ERROR_INVALID_DATA, // Error: Mensagem apresenta conteudo invalido 	
    MSG_ERROR_VERSION,      // Error: Versao de protocolo incompativel     	
    MSG_ERROR_HEADER,       // Error: Cabecalho de mensagem invalida
    MSG_ERROR_LENGTH,       // Error: Tamanho de mensagem invalida  
    MSG_ERROR_CRC,          // Error: CRC invalido
    /**
     * Used both for the raw frame being too short and for a decoded body under six bytes.
     */
    MSG_ERROR_MIN_LENGTH,   // Error: Tamanho minimo de mensagem
    MSG_ERROR_OPEN_KEY,     // Error: Bloco codigo inicial invalido
    MSG_ERROR_CLOSE_KEY,     // Error: Bloco codigo final invalido
}
