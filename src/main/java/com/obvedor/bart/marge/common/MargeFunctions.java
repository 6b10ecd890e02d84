package com.obvedor.bart.marge.common;

import com.sun.org.apache.xml.internal.serialize.DOMSerializer;
import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.SerializerFactory;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Description: class that supplies a range of generic helper functions
 * 
 */

public class MargeFunctions {
	/**
	 * True only when a TCP connection can be opened; the socket is closed immediately afterwards.
	 */
	public static boolean pingService(String host,int port) {
		boolean status = false;
		Socket sock = null;
		try {
			sock = new Socket(host, port);
		} catch (UnknownHostException e) {
		} catch (IOException e) {
		}
		
		if(sock != null) {
			if(sock.isConnected()) {
				status =  true;
				try {
					sock.close();
				} catch (IOException e) {
				}
			}
		}
		return status;
	}	
	
	/**
	* Returns an arraylist containing the ips used on this host
	* 
	* @return an array with the ip list
	*/
	public static ArrayList<String> getIps() {
		ArrayList<String> list = new ArrayList<String>();
		try {
			for (Enumeration<NetworkInterface> e = NetworkInterface
					.getNetworkInterfaces(); e.hasMoreElements();) {
				NetworkInterface netface = e.nextElement();

				for (Enumeration<InetAddress> e2 = netface.getInetAddresses(); e2
						.hasMoreElements();) {
					InetAddress ip = e2.nextElement();

					if ((!(ip instanceof Inet6Address))
							&& !ip.getHostAddress().equals("127.0.0.1"))
						list.add(ip.getHostAddress());

				}
			}
			return list;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * function to get the first text value of an xml node
	 * 
	 * @method getFirstTextValue
	 * @param parent
	 * @param name
	 * @return
	 */
	public static String getFirstTextValue(Node parent, String name) {
		// A missing child gives "", the same as an empty element.
		Node node = getFirstChild(parent, name);
		if(node != null)
			return node.getTextContent();
		else
			return "";
	}
	
	/**
	 * function to get the first int value of an xml node
	 * 
	 * @method getFirstIntValue
	 * @param parent
	 * @param name
	 * @return
	 */
	public static int getFirstIntValue(Node parent, String name) {
		// A missing child, non-numeric text such as "12 " or a value outside int range all give 0.
		Node node = getFirstChild(parent, name);
		try {
			if(node == null)
				return 0;
			return getInt(node.getTextContent());
		} catch (Exception e) {
			return 0;
		}
	}
	
	/**
	 * Returns the first child of this node which has this name or null
	 * 
	 * @method getFirstChild
	 * @param parent
	 * @param name
	 * @return
	 */
	public static Node getFirstChild(Node parent, String name) {
		if(parent == null)
			return null;
		// Only direct children are compared, by node name, and the first match wins.
		Node el = parent.getFirstChild();
		while (el != null && !el.getNodeName().equals(name))
			el = el.getNextSibling();

		return el;
	}
	
	/**
	 * Takes an Element and serializes its contents into a string
	 * 
	 * @param element The element to serialize 
	 * @return The xml string
	 */
	public static String serializeXml(Element element) {
		String result = "";
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		OutputFormat of = new OutputFormat();
		of.setIndenting(true);
		of.setOmitXMLDeclaration(true);
		try {
			DOMSerializer ser = SerializerFactory.getSerializerFactory("xml").makeSerializer(
				    stream,
				    of).asDOMSerializer();
			ser.serialize(element);
		} catch (UnsupportedEncodingException e) {

		} catch (IOException e) {

		}
		// I/O errors are swallowed, so the result is whatever was written before the failure,
		// possibly "". Bytes are decoded with the platform default charset.
		result = stream.toString();
		return result;
	}

	
	/**
	 * Returns the passed number as an int; other types return 0
	 * 
	 * @method getInt
	 * @param number
	 * @return
	 */
	public static int getInt(Object number) {
		// Only String and Integer are converted; a Long or Double gives 0, as does "12abc" or
		// "3000000000".
		if(number == null)
			return 0;
		try {
			if(number instanceof String) {
				return Integer.parseInt((String)number);
			} else if(number instanceof Integer){
				return (Integer)number;
			} else {
				return 0;
			}
		} catch (NumberFormatException e) {
			return 0;
		}
	}
	
	/**
	 * Returns the passed number to a long 
	 * 
	 * @method getLong
	 * @param number
	 * @return
	 */
	public static long getLong(Object number) {
		// Only String and Long are converted; an Integer gives 0.
		if(number == null)
			return 0;
		try {
			if(number instanceof String) {
				return Long.parseLong((String)number);
			} else if(number instanceof Long){
				return (Long)number;
			} else {
				return 0;
			}
		} catch (NumberFormatException e) {
			return 0;
		}
	}
	
	/**
	 * Returns the passed param to a boolean
	 * 
	 * @method getBool
	 * @param bool
	 * @return
	 */
	public static boolean getBool(Object bool) {
		// Case-sensitive: "on", "true" or a positive integer string give true, "TRUE" gives false;
		// null and other types give false.
		if(bool instanceof String) {
			if(((String)bool).equals("on"))
				return true;
			else if(((String)bool).equals("true"))
				return true;
			else if(getInt(bool) > 0)
				return true;
			else
				return false;
		} else if(bool instanceof Integer) {
			if(((Integer)bool) > 0)
				return true;
			else
				return false;
		} else if(bool instanceof Boolean) {
			return (Boolean)bool;
		} else {
			return false;
		}
	}
	
	/**
	* Removes a trailing slash from a path
	* 
	* @param path The path to remove a slash from
	* @return The path without a slash
	*/
	public static String removeSlash(String path) {
		if (path == null)
			return null;
	
		// Only one slash is removed: "a//" gives "a/".
		if (path.endsWith("/"))
			path = path.substring(0, path.length() - 1);
	
		return path;
	}
	
	/**
	 * Adds a trailing slash to a path if the slash was not already there
	 * 
	 * @param path The path to add a slash to
	 * @return The path with the slash added
	 */
	public static String addSlash(String path) {
		if (path == null)
			return null;
	
		if (!path.endsWith("/"))
			path += "/";
	
		return path;
	}
	
	/**
	 * Returns the amount of parts in a path
	 * 
	 * @param directory
	 * @return
	 */
	public static int amountParts(String directory) {
		// A trailing slash adds no part: "/a/b/c" and "/a/b/c/" give 3, and "" gives 1.
		directory = removeSlash(directory);
		int pos = 0;
		int amt = 0;
		if (directory.startsWith("/")) {
			pos = 1;
		}
	
		while (pos >= 0) {
			pos = directory.indexOf("/", pos + 1);
			amt++;
		}
	
		return amt;
	}
	
	/**
	 * Returns the parts from a directory
	 * 
	 * @param number
	 * @param directory
	 * @return
	 */
	public static String directoryParts(int number, String directory) {
		// Counts from the first part, e.g. directoryParts(2, "a/b/c") gives "/a/b/".
		return directoryParts(0, number, directory);
	}
	
	/**
	 * Returns the specified amount of parts from a directory
	 * 
	 * @param start
	 * @param number
	 * @param directory
	 * @return
	 */
	public static String directoryParts(int start, int number, String directory) {
		// method is called on a directory not on a file
		directory = MargeFunctions.addSlash(directory);
	
		// just to be on the safe side support path with a leading slash and
		// paths without a leading slash
		if (!directory.startsWith("/"))
			directory = "/" + directory;
	
		// support the negative start value. start is always seen from the left
		// but a negative value will move the start value from the right.
		if (start < 0)
			start = amountParts(directory) + start;
	
		// support negative number value. Number indicates the number of parts
		// that will be returned. 0 will return all the parts, -1 will return
		// all parts except the last
		if (number < 0)
			number = amountParts(directory) + number;
	
		// 0 returns all parts
		if (number == 0)
			number = amountParts(directory);
	
		// get the position of the leading slash
		int beginpos = directory.indexOf("/", 0);
	
		// move start times to the next slash to find the begin position
		for (int i = 0; i < start; i++) {
			// For "/a/b/c/" a start of 1 leaves beginpos at index 2, the slash before "b".
			beginpos = directory.indexOf("/", beginpos + 1);
		}
	
		// get position of last slash based on start position and number
		int pos = beginpos;
	
		for (int i = 0; i < number; i++) {
			// With start 1 and number 1 on "/a/b/c/", pos ends at 4, and the result is "/b/".
			pos = directory.indexOf("/", pos + 1);
		}
	
		// pos = -1 then all rest of directory. pos equals end position
		if (pos < 1)
			pos = directory.length();
	
		// start lies beyond the last slash
		if (beginpos < 0)
			beginpos = 0;
	
		if (pos <= beginpos)
			return "";
	
		// cut out the requested parts
		String result = MargeFunctions
				.addSlash(directory.substring(beginpos, pos));
	
		// A non-empty result always begins and ends with a slash.
		return result;
	}
	
	/**
	 * This is a function that returns the md5 hash of a string
	 * @param input
	 * @return String representing the md5 sum of the string parameter.
	 */
	public static String md5(String input) {
		
	    StringBuffer hexString = null;
		try {		
			//Create MessageDigest object for MD5
			MessageDigest md = MessageDigest.getInstance("MD5");
			
			//Update input string in message digest
			md.reset();
			// getBytes uses the platform default charset, so non-ASCII input can hash differently
			// on different platforms.
			md.update(input.getBytes());
				
			//Converts message digest value in base 16 (hex)
			byte[] btDigest = md.digest();
						
			 hexString = new StringBuffer();
			for (int i = 0; i < btDigest.length; i++) {
			  // Each byte is two digits: 0x0A becomes "0a", so the result is 32 characters.
			  hexString.append(String.format("%02x", 0xFF & btDigest[i]));
			}
		
		} catch(NoSuchAlgorithmException ex){ return input;}
		
		return hexString.toString();
	}
	
	
	/**
	 * Parses an xml string and returns the resulting xml Document
	 * 
	 * @method getDocument
	 * @param xml
	 * @return
	 */
	public static Document getDocument(String xml) {
		DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
		// A null string throws here, outside the try blocks; malformed XML instead returns null.
		Reader reader = new CharArrayReader(xml.toCharArray());
		DocumentBuilder builder;
		Document doc = null;
		try {
			// do not resolve external entities
			fact.setFeature("http://xml.org/sax/features/external-general-entities", false);
			fact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			fact.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			builder = fact.newDocumentBuilder();

		} catch (ParserConfigurationException e) {
			System.out.println("Marge parserconfigurationexception");
			return null;
		}
		try {
			doc = builder.parse(new InputSource(reader));
		} catch (Exception e) {
			return null;
		}

		return doc;
	}
	
	/**
	 * Parses an xml file and returns the resulting xml Document
	 * 
	 * @method getDocument
	 * @param xml
	 * @return
	 */
	public static Document getDocument(File xml) {
		DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
		Reader reader;
		try {
			// The file is read as characters in the platform default charset, so the encoding
			// declared in the XML prolog does not affect decoding.
			reader = new FileReader(xml);
		} catch (FileNotFoundException e1) {
			return null;
		}
		DocumentBuilder builder;
		Document doc = null;
		try {
			// do not resolve external entities
			fact.setFeature("http://xml.org/sax/features/external-general-entities", false);
			fact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			fact.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			builder = fact.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			System.out.println("Marge parserconfigurationexception");
			return null;
		}
		try {
			doc = builder.parse(new InputSource(reader));
		} catch (Exception e) {
			return null;
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				// nothing more to do when closing fails
			}
		}

		return doc;
	}
	
	public static String sendRequest(String urlStr,String method, String body) {
		String response = "";
		try{
			// Send data
			URL url = new URL(urlStr);
			URLConnection urlConnection = url.openConnection();
			urlConnection.setDoOutput(true);
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(10000);
			if (urlConnection instanceof HttpURLConnection) {
	            HttpURLConnection httpURLConnection = (HttpURLConnection) urlConnection;
	            httpURLConnection.setRequestMethod(method);
	            
	            
	            if(body != null) {
	            	OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
	            	wr.write(body);
	            	wr.flush();
	            	wr.close();
	            }
	        
	            // Get the response
	            BufferedReader rd = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
	            try {
	            String line;
	            while ((line = rd.readLine()) != null) {
	            // readLine strips line endings, so the lines are joined without separators.
	            response+=line;                
	            }
	            } finally {
	            rd.close();
	            }
			} else {
				// Non-HTTP URLs give null; so does any exception, including the IOException
				// getInputStream throws for error status codes.
				return null;
			}
			
		} catch(Exception e){
			return null;
		}
		
		return response;
	}
}
