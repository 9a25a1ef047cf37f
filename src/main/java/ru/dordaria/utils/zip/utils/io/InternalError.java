/*
 * VirtualMachineError subclass with a no-message constructor and a message constructor.
 */
package ru.dordaria.utils.zip.utils.io;

public class InternalError extends VirtualMachineError {

  public InternalError() {
    super();
  }

  public InternalError(String message) {
    super(message);
  }

}
