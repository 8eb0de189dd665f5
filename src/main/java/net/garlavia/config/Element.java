package net.garlavia.config;

/**
 * An element of a configuration below its root.
 */
public class Element extends Node {
  
  protected Element(Node parent, String name) {
    super(parent, name);
  }
  
  /**
   * Returns the element's own text, trimmed.
   */
  public String getContent() throws ConfigurationException {
    return content;
  }
}
