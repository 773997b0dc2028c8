package br.com.galnotix.ecofuelmanager.datalogger.tables.tableinfocanal;

/**
 * Classe utilziado para fins de renderizar a coluna de descrição dos canais, pois, a mesma deve ter o
 * tipo de dado String, mas deve ser utilizado um tipo único específico para esta coluna para que o
 * objeto utilizado para o renderização da coluna seja customizado especialmente para essa classe.
 */
public class CanalInfoDescricaoColumnType
{
	// classe sem atributos, esta especializada para utilização dentro do aplicativo

}
