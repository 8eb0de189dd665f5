/*
 * Checks that the tree keeps the root's attributes, children and attribute lookups, and that
 * references resolve or fail. A subclass must load config before the tests run.
 */
package net.garlavia.config;

import junit.framework.TestCase;

/**
 * Tests of the configuration tree and its references, on the configuration that a subclass loads.
 */
public abstract class AbstractConfigurationTest extends TestCase {
  
  protected XMLConfiguration config;
  
  public void testTree() throws ConfigurationException {
    assertEquals("1", config.getAttribute("version"));
    // This counts every child of the root, five in all, of which two are servers.
    assertEquals(5, config.getElements().size());
    assertEquals(2, config.getElements("server").size());
    Element database = config.getElement("database", "id", "main");
    assertEquals("jdbc:h2:mem:main", database.getContent());
    assertTrue(database.getAttributeNames().contains("driver"));
    assertTrue(database.getAttributes().contains("h2"));
    assertNull(config.getElement("database", "id", "other"));
  }
  
  public void testReferences() throws ConfigurationException {
    Element server = config.getElement("server", "name", "beta");
    // Beta's database child is expected to be a Reference rather than a plain Element.
    Reference reference = (Reference) server.getElements("database").iterator().next();
    assertEquals("jdbc:h2:mem:backup", reference.getContent());
    assertEquals("backup", reference.getAttribute("id"));
    assertEquals("backup", reference.getAttribute("REFID"));
    assertEquals("backup", reference.getId());
    // The first log child is expected to reference a node that nothing declares. The error is
    // expected only when its content is read.
    Reference missing = (Reference) config.getElements("log").iterator().next();
    try {
      missing.getContent();
      fail();
    } catch (ConfigurationException e) {
      assertEquals("Undefined reference to node nowhere", e.getMessage());
    }
  }
}
