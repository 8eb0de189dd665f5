/*
 * Tests XMLConfiguration against res/test.xml: construction from a File, a path String and a URL,
 * each with and without a decrypting Cipher, then change detection and reload. setUp builds a
 * fresh configuration before every test and deserializes a Key from res/key to set up a blowfish
 * decrypt cipher, which is used on res/ciphered.xml. The encrypt test writes key and ciphertext
 * files under etc and reads one of them back to check a value survives the round trip.
 */
package net.garlavia.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.security.Key;

import javax.crypto.Cipher;

import junitx.framework.ArrayAssert;

public class XMLConfigurationTest
  extends AbstractConfigurationTest {
  
  private Cipher cipher;
  private String filename = "res/test.xml";
  private String ciphered = "res/ciphered.xml";
  
  
  protected void setUp() throws Exception {
    super.setUp();
    config = new XMLConfiguration(filename);
    // The key file holds a serialized java.security.Key object, read back with ObjectInputStream.
    ObjectInputStream keyFile = new ObjectInputStream(new FileInputStream("res/key"));
    Key key = (Key) keyFile.readObject();
    keyFile.close();
    cipher = Cipher.getInstance("blowfish");
    cipher.init(Cipher.DECRYPT_MODE, key);
  }
  
  
  public void testIsChanged()
    throws ConfigurationException, IOException {
    assertFalse(config.isChanged());
    File file = new File(this.filename);
    System.gc();
    // Touching the file gives it a modification time newer than the one seen at load, so isChanged
    // must now report true.
    file.setLastModified(System.currentTimeMillis());
    assertTrue(config.isChanged());
  }

  public void testUpdate() throws ConfigurationException, IOException {
    
    // Snapshot of the top-level children, used to check that update() rebuilds the same number of
    // them from the unchanged content.
    Object[] children = config.children.toArray();
    ArrayAssert.assertEquals(children, config.children.toArray());
    
    File file = new File(this.filename);
    System.gc();
    file.setLastModified(System.currentTimeMillis());
    assertTrue(config.isChanged());
    
    config.update();
    assertEquals(children.length, config.children.size());
    
    File written = new File("etc/update.xml");
    FileWriter writer = new FileWriter(written);
    writer.write("<a v=\"1\"/>");
    writer.close();
    XMLConfiguration changing = new XMLConfiguration(written);
    writer = new FileWriter(written);
    writer.write("<a v=\"2\"/>");
    writer.close();
    // Moves the timestamp two seconds past the rewrite, so the file is clearly newer than the time
    // recorded when changing was built.
    written.setLastModified(written.lastModified() + 2000);
    assertTrue(changing.isChanged());
    // Before update() the old value is still returned, which shows that a changed file is not
    // reloaded on its own.
    assertEquals("1", changing.getAttribute("v"));
    changing.update();
    assertEquals("2", changing.getAttribute("v"));
    // After reloading, the stored time matches the file again, so no further change is reported.
    assertFalse(changing.isChanged());
  }
  
  public void testXMLConfigurationFile()
      throws Exception {
    new XMLConfiguration(new File(this.filename));
  }
  
  public void testXMLConfigurationString()
      throws Exception {
    new XMLConfiguration(this.filename);
    try {
      // A path to a file that does not exist must fail with ConfigurationException, not with an
      // I/O exception.
      new XMLConfiguration("res/missing.xml");
      fail();
    } catch (ConfigurationException e) {
    }
  }
  
  public void testXMLConfigurationURL()
    throws Exception {
    new XMLConfiguration(new File(this.filename).toURL());
  }
  
  public void testXMLConfigurationFileCipher()
    throws Exception {
    // A null cipher means the file is read as plain XML.
    new XMLConfiguration(new File(this.filename), null);
    new XMLConfiguration(new File(this.ciphered), this.cipher);
  }
  
  public void testXMLConfigurationStringCipher()
    throws Exception {
    new XMLConfiguration(this.filename, null);    
    new XMLConfiguration(this.ciphered, this.cipher);    
  }
  
  public void testXMLConfigurationURLCipher()
    throws Exception {
    new XMLConfiguration(new File(this.filename).toURL(), null);
    new XMLConfiguration(new File(this.ciphered).toURL(), this.cipher);
  }
  
  public void testXMLConfigurationEncrypt()
    throws Exception {
    // Each call writes a key file and an encrypted copy of test.xml using the named algorithm.
    XMLConfiguration.encrypt(new File(this.filename), new File("etc/blowfish.key"), new File("etc/blowfish.xml"), "blowfish");
    XMLConfiguration.encrypt(new File(this.filename), new File("etc/aes.key"), new File("etc/aes.xml"), "AES");
    XMLConfiguration.encrypt(new File(this.filename), new File("etc/desede.key"), new File("etc/desede.xml"), "desede");
    ObjectInputStream keyFile = new ObjectInputStream(new FileInputStream("etc/aes.key"));
    Key key = (Key) keyFile.readObject();
    keyFile.close();
    Cipher aes = Cipher.getInstance("AES");
    aes.init(Cipher.DECRYPT_MODE, key);
    // Round trip: the AES key written by encrypt decrypts etc/aes.xml, and the backup database
    // entry keeps its content.
    assertEquals("jdbc:h2:mem:backup", new XMLConfiguration("etc/aes.xml", aes).getElement("database", "id", "backup").getContent());
    try {
      // Decrypting with the cipher from res/key rather than etc/blowfish.key must be reported as a
      // ConfigurationException.
      new XMLConfiguration("etc/blowfish.xml", this.cipher);
      fail();
    } catch (ConfigurationException e) {
    }
  }

}
