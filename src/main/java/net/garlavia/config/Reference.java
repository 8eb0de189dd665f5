/*
 * Reference is a configuration element that stands in for another node, found by its own name and
 * id through the parent's resolve call. Each accessor resolves the target on first use and caches
 * it in node, so later calls reuse the same node without a second lookup. If resolution yields
 * null, the resulting NullPointerException is turned into a ConfigurationException naming the
 * missing id. Calling resolve() forces the lookup early, so an undefined reference can be reported
 * before any data is read.
 */
package net.garlavia.config;

import java.util.Collection;

public class Reference extends Element {
  protected static final String REFERENCE = "refid";
  protected static final String IDENTIFIER = "id";
  
  /**
   * Target node, null until the first accessor or resolve() runs; it is never cleared afterwards.
   */
  protected Node node;
  protected String id;
  
  protected Reference(Node parent, String name, String id) {
    super(parent, name);
    this.id = id;
  }
  
  public String getId() {
    return id;
  }
  
  @Override
  public Collection getElements() throws ConfigurationException {
    // Lazy lookup: the first call fills node, and later calls skip resolve entirely.
    if (node == null) node = parent.resolve(name, id);
    try {
      return node.getElements();
    } catch (NullPointerException npe) {
      throw new ConfigurationException("Undefined reference to node " + id);
    }
  }
  
  @Override
  public Collection getElements(String name) throws ConfigurationException {
    // Uses this.name because the parameter name shadows the field; passing the parameter would
    // resolve the wrong node.
    if (node == null) node = parent.resolve(this.name, id);
    try {
      return node.getElements(name);
    } catch (NullPointerException npe) {
      throw new ConfigurationException("Undefined reference to node " + id);
    }
  }
  
  @Override
  public Element getElement(String name, String attribute, String value) throws ConfigurationException {
    if (node == null) node = parent.resolve(this.name, id);
    try {
      return node.getElement(name, attribute, value);
    } catch (NullPointerException npe) {
      throw new ConfigurationException("Undefined reference to node " + id);
    }
  }
  
  @Override
  public Collection getAttributes() throws ConfigurationException {
    if (node == null) node = parent.resolve(name, id);
    try {
      return node.getAttributes();
    } catch (NullPointerException npe) {
      throw new ConfigurationException("Undefined reference to node " + id);
    }
  }
  
  @Override
  public Collection getAttributeNames() throws ConfigurationException {
    if (node == null) node = parent.resolve(name, id);
    try {
      return node.getAttributeNames();
    } catch (NullPointerException npe) {
      throw new ConfigurationException("Undefined reference to node " + id);
    }
  }
  
  @Override
  public String getAttribute(String name) throws ConfigurationException {
    // Answers the reference attribute from the stored id, matched case-insensitively, so it works
    // even when the target is undefined.
    if (name.equalsIgnoreCase(REFERENCE)) return id;
    if (node == null) node = parent.resolve(this.name, id);
    try {
      return node.getAttribute(name);
    } catch (NullPointerException npe) {
      throw new ConfigurationException("Undefined reference to node " + id);
    }
  }
  
  public String getContent() throws ConfigurationException {
    if (node == null) node = parent.resolve(name, id);
    try {
      // Reads the content field directly rather than through an accessor.
      return node.content;
    } catch (NullPointerException npe) {
      throw new ConfigurationException("Undefined reference to node " + id);
    }
  }
  
  public void resolve() throws ConfigurationException {
    if (node == null) node = parent.resolve(name, id); 
  }
}
