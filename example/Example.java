/*
 * Reads an XML configuration, first decrypting it when a key file is given, and prints each
 * root-level server's name attribute with the text of its first database child.
 */
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.security.Key;
import java.util.Iterator;

import javax.crypto.Cipher;

import net.garlavia.config.Element;
import net.garlavia.config.XMLConfiguration;

/**
 * Prints each server's name and database text. Arguments: the XML file and, if encrypted, its key.
 */
public class Example {
  public static void main(String[] args) throws Exception {
    Cipher cipher = null;
    if (args.length > 1) {
      // The key file must hold a serialized Key, such as the one XMLConfiguration.encrypt writes.
      ObjectInputStream keyFile = new ObjectInputStream(new FileInputStream(args[1]));
      Key key = (Key) keyFile.readObject();
      keyFile.close();
      // The cipher takes its transformation from the key's algorithm name.
      cipher = Cipher.getInstance(key.getAlgorithm());
      cipher.init(Cipher.DECRYPT_MODE, key);
    }
    // A null cipher, when only one argument is given, reads the file as plain XML.
    XMLConfiguration config = new XMLConfiguration(args[0], cipher);
    for (Iterator i = config.getElements("server").iterator(); i.hasNext();) {
      Element server = (Element) i.next();
      // This throws NoSuchElementException when a server has no database child.
      Element database = (Element) server.getElements("database").iterator().next();
      System.out.println(server.getAttribute("name") + ": " + database.getContent());
    }
  }
}
