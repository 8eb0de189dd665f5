package net.garlavia.config;

/**
 * Raised when a configuration cannot be read or a reference cannot be resolved.
 */
public class ConfigurationException extends Exception {
  
  public ConfigurationException(String message) {
    super(message);
  }
  
  public ConfigurationException(Throwable cause) {
    super(cause);
  }
}
