/*
 * Six fluid sensor variants, told apart only by name and ordinal.
 */
package br.com.galnotix.ecofuelmanager.data.enuns;

public enum SensorFluidoEnum {

  SENSOR_10BAR_05_45, SENSOR_10BAR_10_50, SENSOR_17BAR_05_45, SENSOR_12BAR_10_40, SENSOR_11BAR_12_40, SENSOR_12BAR_05_45

}
