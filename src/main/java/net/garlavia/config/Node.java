package net.garlavia.config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A node of the configuration tree: a name, attributes, its own text and child elements.
 */
public class Node {
  protected Node parent;
  protected String name;
  protected String content;
  protected Collection children = new ArrayList();
  protected Map attributes = new HashMap();
  
  protected Node(Node parent, String name) {
    this.parent = parent;
    this.name = name;
    if (parent != null) parent.children.add(this);
  }
  
  public Collection getElements() throws ConfigurationException {
    return new ArrayList(children);
  }
  
  public Collection getElements(String name) throws ConfigurationException {
    Collection elements = new ArrayList();
    for (Iterator i = children.iterator(); i.hasNext();) {
      Node child = (Node) i.next();
      if (child.name.equals(name)) elements.add(child);
    }
    return elements;
  }
  
  /**
   * Returns the first child of that name whose attribute has that value, or null.
   */
  public Element getElement(String name, String attribute, String value) throws ConfigurationException {
    for (Iterator i = getElements(name).iterator(); i.hasNext();) {
      Element child = (Element) i.next();
      if (value.equals(child.getAttribute(attribute))) return child;
    }
    return null;
  }
  
  public Collection getAttributes() throws ConfigurationException {
    return attributes.values();
  }
  
  public Collection getAttributeNames() throws ConfigurationException {
    return attributes.keySet();
  }
  
  public String getAttribute(String name) throws ConfigurationException {
    return (String) attributes.get(name);
  }
  
  /**
   * Returns the child of that name declared with that id here or, failing that, at an enclosing
   * level; null when nothing declares it.
   */
  public Node resolve(String name, String id) throws ConfigurationException {
    for (Iterator i = children.iterator(); i.hasNext();) {
      Node child = (Node) i.next();
      if (child.name.equals(name) && id.equals(child.attributes.get(Reference.IDENTIFIER))) return child;
    }
    return parent == null ? null : parent.resolve(name, id);
  }
}
