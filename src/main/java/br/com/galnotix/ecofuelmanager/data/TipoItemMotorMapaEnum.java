/*
 * Enumerates six item kinds: 8/16-bit values, matrices, flags and flag regions.
 */
package br.com.galnotix.ecofuelmanager.data;

public enum TipoItemMotorMapaEnum
{
    INT8,
    INT16,
    MATRIZ8,
    MATRIZ16,
    FLAG,
    FLAG_REGION,
}
