/*
 * Mutable holder for one panel's configuration, stored as raw ints rather than enum constants.
 * Mark, model, register format, Modbus and VPN modes and the RS485 fields hold numeric ids of the
 * kind the data enums' getById methods accept. Model can only be resolved together with mark. No
 * setter validates its input, so any int or array is accepted as given.
 */
package br.com.galnotix.ecofuelmanager.gui.monitoramento.painel.data;

public class ResultadoPainelConfig
{
  /**
   * Defaults to false, and every other field keeps its default until its setter runs: ints are 0
   * and the address array is null. A fresh object therefore has mark 0, which
   * PainelMarcaEnum.getById reads as NAO_CONFIGURADO.
   */
  private boolean enabled;
  /**
   * A model id means nothing without this brand id, because model ids repeat across brands.
   */
  private int mark;
  private int model;
  private int deviceId;
  private int registerFormat;
  private int modbusCommMode;
  
  /**
   * When read through the serial enums, data bits and stop bits are codes rather than counts,
   * while baud rate is the rate itself.
   */
  private int rs485Baudrate;
  private int rs485Databits;
  private int rs485Parity;
  private int rs485Stopbits;
  
  /**
   * Stored and returned by reference, so a caller's later changes to the array reach this object;
   * its length is never checked.
   */
  private byte[] tcpIpAddress;
  private int tcpPort;
  
  private int vpnCommMode;
  
  /**
   * Both passwords are plain ints that stay 0 until set.
   */
  private int accessPassword;
  private int commandPassword;

  public boolean isEnabled()
  {
    return enabled;
  }

  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }

  public int getMark()
  {
    return mark;
  }

  public void setMark(int mark)
  {
    this.mark = mark;
  }

  public int getModel()
  {
    return model;
  }

  public void setModel(int model)
  {
    this.model = model;
  }

  public int getDeviceId()
  {
    return deviceId;
  }

  public void setDeviceId(int deviceId)
  {
    this.deviceId = deviceId;
  }

  public int getRegisterFormat()
  {
    return registerFormat;
  }

  public void setRegisterFormat(int registerFormat)
  {
    this.registerFormat = registerFormat;
  }

  public int getModbusCommMode()
  {
    return modbusCommMode;
  }

  public void setModbusCommMode(int modbusCommMode)
  {
    this.modbusCommMode = modbusCommMode;
  }

  public int getRs485Baudrate()
  {
    return rs485Baudrate;
  }

  public void setRs485Baudrate(int rs485Baudrate)
  {
    this.rs485Baudrate = rs485Baudrate;
  }

  public int getRs485Databits()
  {
    return rs485Databits;
  }

  public void setRs485Databits(int rs485Databits)
  {
    this.rs485Databits = rs485Databits;
  }

  public int getRs485Parity()
  {
    return rs485Parity;
  }

  public void setRs485Parity(int rs485Parity)
  {
    this.rs485Parity = rs485Parity;
  }

  public int getRs485Stopbits()
  {
    return rs485Stopbits;
  }

  public void setRs485Stopbits(int rs485Stopbits)
  {
    this.rs485Stopbits = rs485Stopbits;
  }

  public byte[] getTcpIpAddress()
  {
    return tcpIpAddress;
  }

  public void setTcpIpAddress(byte[] tcpIpAddress)
  {
    this.tcpIpAddress = tcpIpAddress;
  }

  public int getTcpPort()
  {
    return tcpPort;
  }

  public void setTcpPort(int tcpPort)
  {
    this.tcpPort = tcpPort;
  }

  public int getVpnCommMode()
  {
    return vpnCommMode;
  }

  public void setVpnCommMode(int vpnCommMode)
  {
    this.vpnCommMode = vpnCommMode;
  }

  public int getAccessPassword()
  {
    return accessPassword;
  }

  public void setAccessPassword(int accessPassword)
  {
    this.accessPassword = accessPassword;
  }

  public int getCommandPassword()
  {
    return commandPassword;
  }

  public void setCommandPassword(int commandPassword)
  {
    this.commandPassword = commandPassword;
  }
}
