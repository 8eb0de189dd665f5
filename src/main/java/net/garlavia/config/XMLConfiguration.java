package net.garlavia.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * A configuration read from an XML file, plain or encrypted with a Cipher. It is the root of its
 * tree, and it tells when its source changed and reads it again.
 */
public class XMLConfiguration extends Node {
  protected URL url;
  protected Cipher cipher;
  protected long modified;
  
  public XMLConfiguration(String path) throws ConfigurationException {
    this(new File(path), null);
  }
  
  public XMLConfiguration(File file) throws ConfigurationException {
    this(file, null);
  }
  
  public XMLConfiguration(URL url) throws ConfigurationException {
    this(url, null);
  }
  
  public XMLConfiguration(String path, Cipher cipher) throws ConfigurationException {
    this(new File(path), cipher);
  }
  
  public XMLConfiguration(File file, Cipher cipher) throws ConfigurationException {
    this(toURL(file), cipher);
  }
  
  /**
   * Reads the configuration, decrypting it with the cipher unless that is null.
   */
  public XMLConfiguration(URL url, Cipher cipher) throws ConfigurationException {
    super(null, null);
    this.url = url;
    this.cipher = cipher;
    update();
  }
  
  private static URL toURL(File file) throws ConfigurationException {
    try {
      return file.toURI().toURL();
    } catch (MalformedURLException e) {
      throw new ConfigurationException(e);
    }
  }
  
  /**
   * Tells whether the source's last-modified time differs from the one recorded at reading.
   */
  public boolean isChanged() throws ConfigurationException {
    try {
      URLConnection connection = url.openConnection();
      long time = connection.getLastModified();
      connection.getInputStream().close();
      return time != modified;
    } catch (IOException e) {
      throw new ConfigurationException(e);
    }
  }
  
  /**
   * Reads the source again, through the cipher if any, and records its last-modified time.
   */
  public void update() throws ConfigurationException {
    try {
      URLConnection connection = url.openConnection();
      long time = connection.getLastModified();
      InputStream in = connection.getInputStream();
      if (cipher != null) in = new CipherInputStream(in, cipher);
      org.w3c.dom.Element root;
      try {
        root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
      } finally {
        in.close();
      }
      name = root.getTagName();
      attributes.clear();
      children.clear();
      read(this, root);
      modified = time;
    } catch (Exception e) {
      throw new ConfigurationException(e);
    }
  }
  
  /**
   * Copies a DOM element's attributes, text and child elements, recursively, into the node.
   */
  private static void read(Node node, org.w3c.dom.Element element) {
    NamedNodeMap map = element.getAttributes();
    for (int i = 0; i < map.getLength(); i++) {
      node.attributes.put(map.item(i).getNodeName(), map.item(i).getNodeValue());
    }
    StringBuffer text = new StringBuffer();
    NodeList list = element.getChildNodes();
    for (int i = 0; i < list.getLength(); i++) {
      if (list.item(i) instanceof Text) text.append(list.item(i).getNodeValue());
      if (!(list.item(i) instanceof org.w3c.dom.Element)) continue;
      org.w3c.dom.Element child = (org.w3c.dom.Element) list.item(i);
      if (child.hasAttribute(Reference.REFERENCE)) {
        new Reference(node, child.getTagName(), child.getAttribute(Reference.REFERENCE));
      } else {
        read(new Element(node, child.getTagName()), child);
      }
    }
    node.content = text.toString().trim();
  }
  
  /**
   * Encrypts source to target under a new key of the algorithm, serialized to keyFile.
   */
  public static void encrypt(File source, File keyFile, File target, String algorithm) throws ConfigurationException {
    try {
      Key key = KeyGenerator.getInstance(algorithm).generateKey();
      ObjectOutputStream keyOut = new ObjectOutputStream(new FileOutputStream(keyFile));
      keyOut.writeObject(key);
      keyOut.close();
      Cipher cipher = Cipher.getInstance(algorithm);
      cipher.init(Cipher.ENCRYPT_MODE, key);
      InputStream in = new FileInputStream(source);
      OutputStream out = new CipherOutputStream(new FileOutputStream(target), cipher);
      byte[] buffer = new byte[4096];
      for (int n; (n = in.read(buffer)) > 0;) out.write(buffer, 0, n);
      in.close();
      out.close();
    } catch (Exception e) {
      throw new ConfigurationException(e);
    }
  }
}
