package com.obvedor.bart.marge.server;

import com.obvedor.bart.marge.check.Checker;
import com.obvedor.bart.marge.check.DatabaseChecker;
import com.obvedor.bart.marge.check.TcpChecker;
import com.obvedor.bart.marge.common.MargeFunctions;
import com.obvedor.bart.marge.model.Domain;
import com.obvedor.bart.marge.model.Service;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * MargeServer is the server itself/instance. Within the Marge server all information
 * is kept, and some general settings are held.
 *
 */
public class MargeServer {
	/**
	 * Cached domains with age() below 5 are returned without asking homer; older ones are fetched
	 * again.
	 */
	private int MAX_DOMAIN_AGE = 5;
	/**
	 * The homer scan tries ids 1 through 30, because homerId is incremented before use.
	 */
	private int MAX_HOMER_ID = 30;
	
	private static final String HOMER_DOMAIN = "homer";
	private List hosts;
	private int port;
	private String path;
	
	boolean enableLogging = false;

	/** True when the local variables for host,path,port are set already due to localhost or manual init */
	private boolean localIsSet = false;
	
	/** True when we have a connection with Homer */
	private boolean homerIsSet = false;
	public boolean homerIsSet() {
		return homerIsSet;
	}

	/**
	 * Event codes understood by triggerEvent; any other value is ignored there.
	 */
	public static int EVENT_ADD_DOMAIN = 1;
	public static int EVENT_REMOVE_DOMAIN = 2;
	
	private ArrayList<MargeListener> listeners = new ArrayList<MargeListener>();	

	/**
	 * A list of checkers so we can query the server for it's status.
	 */
	private ArrayList<Checker> checkers;

	/**
	 * The configuration
	 */
	private MargeConfiguration config;

	/**
	 * A unique identifier for the current server instance, itself is generated on startup to
	 * have at least an almost unique generation. It is represented by a md5 hash. It is based on rootPath and
	 * the current system time in milliseconds
	 */
	private String identifier;
	
	// ----------------------------------------------------------------------------------- 
	// Getters 
	// -----------------------------------------------------------------------------------
	
	public MargeConfiguration config() {
		return config;
	}
	
	public String identifier() {
		return identifier;
	}
	
	public List hosts() {
		// Never returns null; an empty list is created if initLocal has not set one.
		if(hosts == null) {
			hosts = new LinkedList();
		}
		return hosts;
	}
	
	public String path() {
		return path;
	}
	
	public int port() {
		return port;
	}
	
	/** Timer for retrying homer */
	private Timer homerRetryer = new Timer(true);
	
	/** Singleton instance */
	private static MargeServer instance = null;

	/** rootPath of the application */
	private String rootPath;

	/** The domains that are known to Marge */
	private HashMap<String,Domain> domains;
	
	/** Getter for rootPath */
	public String getRootPath() {
		return rootPath;
	}

	/** A list of 'own' domains that are known to marge right now */
	private ArrayList<String> ownDomains = new ArrayList<String>();

	public ArrayList<String> getOwnDomains() {
		return ownDomains;
	}
	
	/**
	 * Enable or disable logging
	 * @param enableLogging
	 */
	public void setLogging(boolean enableLogging) {
		this.enableLogging = enableLogging;
	}
	
	/**
	 * Set the identifier. Note that this is basically merely a 'generation' or 'session' identifier. When after
	 * a restart a client will get another identifier from the same Marge instance. 
	 */
	private void setIdentifier() {
		// The current milliseconds are concatenated with the root path and hashed, so every start
		// yields a different identifier.
		String input = System.currentTimeMillis() + getRootPath();
		identifier = MargeFunctions.md5(input);
	}
	
	/**
	 * Initialize a new marge instance
	 */
	public MargeServer() {
		// Assigned first, so getInstance() during loadconfig or initHomer returns this object
		// instead of building another one. A later constructor call replaces the singleton.
		instance = this;
		setRootPath();
		setIdentifier();
		checkers = new ArrayList<Checker>();
		domains = new HashMap<String,Domain>();
		// Must follow setRootPath, because the config path is built from rootPath. initHomer needs
		// domains, because getDomain caches into it.
		loadconfig();
		// look for a homer
		initHomer();
	}
	
	/**
	 * Get the MargeServer instance
	 * @return
	 */
	public static MargeServer getInstance() {
		// Construction reads the config and scans for homer over HTTP, so the first call can
		// block.
		if(instance == null) {
			instance = new MargeServer();
		}
		
		return instance;
	}
	
	/**
	 * Load up the configuration and fill the settings
	 */
	private void loadconfig() {
		config = new MargeConfiguration();
		// If rootPath is empty, this path is resolved against the working directory.
		config.setConfigPath(getRootPath() + "META-INF/config/margeconfig.xml");
		config.read();
		
		/** Read out checkers that we should load */
		Node elCheckers = config.getElement("/marge/checkers");
		if(elCheckers == null) {
			return;
		}
		NodeList lsCheckers = elCheckers.getChildNodes();
		for(int i = 0; i < lsCheckers.getLength(); i++) {
			Node elChecker = lsCheckers.item(i);
			
			// Child nodes include whitespace text nodes; only <checker> elements are used.
			if(!elChecker.getNodeName().equals("checker")) { continue; }

			Checker checker = null;
			
			// get type and name
			Node elType = MargeFunctions.getFirstChild(elChecker, "type");
			Node elName = MargeFunctions.getFirstChild(elChecker, "name");
			
			// Entries without a type are skipped; a type other than mysql or tcp yields no
			// checker.
			if(elType == null || elType.getTextContent() == null) { continue; }
			
			if(elType.getTextContent().equals("mysql")) {
				
				// get connection info for mysql
				Node elHost = MargeFunctions.getFirstChild(elChecker, "host");
				Node elPort = MargeFunctions.getFirstChild(elChecker, "port");
				Node elUser = MargeFunctions.getFirstChild(elChecker, "user");
				Node elPass = MargeFunctions.getFirstChild(elChecker, "password");
				// A mysql checker needs host, port, user and password, or the entry is skipped.
				// <name> is not checked and must be present.
				if(elHost == null || elPort == null || elUser == null || elPass == null) { continue; }
				checker = new DatabaseChecker(elName.getTextContent() ,
						elHost.getTextContent(),
						MargeFunctions.getInt(elPort.getTextContent()),
						elUser.getTextContent(),
						elPass.getTextContent());
				
			} else if(elType.getTextContent().equals("tcp")) {
				
				// get connection info for tcp
				Node elHost = MargeFunctions.getFirstChild(elChecker, "host");
				Node elPort = MargeFunctions.getFirstChild(elChecker, "port");
				// As with mysql, <name> must be present because it is read without a check.
				if(elHost == null || elPort == null) { continue; }
				checker = new TcpChecker(elName.getTextContent() ,
						elHost.getTextContent(),
						MargeFunctions.getInt(elPort.getTextContent()));
			}
			
			if(checker != null) {
				addChecker(checker);
			}
		}
	}
	
	/** Sets the rootPath, which is the location all files and resources are relative to */
	private void setRootPath() {
		
		// get URL to location of class
		URL url = MargeServer.class.getResource("/../../");
		// getResource returns null when the location does not exist. The empty root path then
		// makes files resolve relative to the working directory.
		if(url == null) { 
			rootPath = "";
			return;
		}
		
		// determine rootpath
		URI uri;
		try {
			uri = url.toURI();
			// normalize() collapses the ".." segments in the resource URI.
			uri = uri.normalize();
		} catch (URISyntaxException e) {
			e.printStackTrace();
			System.err.println("Could not find rootpath.");
			// An unparseable location ends the whole JVM.
			System.exit(1);
			return;
		}
		rootPath = uri.getPath();
		rootPath = rootPath.replaceAll("%20", " ");
	}
	
	/**
	 * Add a Checker to the list of checkers
	 * @param check the checker to add
	 */
	public void addChecker(Checker check) {
		checkers.add(check);
	}
	
	/**
	 * Get the checkers that are available
	 * @return
	 */
	public ArrayList<Checker> getCheckers() {
		return checkers;
	}
	
	/**
	 * Initialize marge with static information (locations etc) of itself.
	 * In case we can not determine it in any other way.
	 * @param hosts
	 * @param port
	 * @param path
	 */
	public void initLocal(List hosts, int port, String path) {
		this.hosts = hosts;
		this.port = port;
		this.path = path;
		localIsSet = true;
	}
	
	/**
	 * Initialize marge with the static information (locations etc) of Homer
	 */
	public void initHomer() {
		int homerId = 0;
		Domain homerDomain = null;
		
		//Values for by ip initialisation
		int homerport =  8080;
		String homerpath = "/homer";
		String homerhost = "";

		// scan the homers and select the first one
		while(homerDomain == null && homerId < MAX_HOMER_ID) {
			homerId++;
			// The first homer uses the unnumbered host name; for example, id 2 gives
			// "homer2.cluster.example".
			if(homerId == 1) {
				homerhost = "homer.cluster.example";
			} else {
				homerhost = HOMER_DOMAIN + homerId + ".cluster.example";
			}
			
			// Each attempt is a blocking HTTP request. The scan stops at the first host that
			// returns a domain, and that domain is cached under "homer".
			homerDomain = getDomain(HOMER_DOMAIN,homerhost,homerport,homerpath);
		}
		
		if(homerDomain != null) {
			log("Marge found homer at " + homerhost);
			homerIsSet = true;
		} else {
			log("Marge could not find a homer. Waiting for a homer to contact me");
		}
	}

	/**
	 * Log a message to the console output
	 * @param msg
	 */
	public void log(String msg) {
		if(enableLogging) {
			System.out.println(msg);
		}
	}
	
	/**
	 * Request XML from a homer servicemanager.
	 * @return the response document, or null if no homer is available or the request failed
	 */
	public Document doHomerXmlRequest(String url, String method, String body) {
		
		// Until a homer is found, every homer-backed lookup returns null.
		if(!homerIsSet) {
			return null;
		}
		
		// get the service with servicemanager
		Service homer = getService("servicemanager", HOMER_DOMAIN);
		if(homer == null) {
			return null;
		}
		return doHomerXmlRequest(url,method,body,homer.app_host(),homer.app_port(),homer.app_path());
	}
	
	/**
	 * Request XML from homer.
	 */
	public Document doHomerXmlRequest(String url, String method, String body,String homerhost, int homerport,String homerpath) {
		// build the full homer url
		url = "http://" + homerhost + ":" + homerport + homerpath + "/xml/" + url;
		
		// do request
		String xml = MargeFunctions.sendRequest(url, method, body);
		if(xml == null) {
			return null;
		}
		return MargeFunctions.getDocument(xml);
	}
	
	/**
	 * Get a random active servicemanager for domain homer
	 */
	public Service getHomer() {
		
		if(!homerIsSet) {
			return null;
		}
		
		HashMap<Integer,Service> services = new HashMap<Integer,Service>();
		HashMap<Integer,Service> result = new HashMap<Integer,Service>();
		Domain domain = domains.get(HOMER_DOMAIN);
		if(domain == null) {
			return null;
		}
		
		services = domain.services();
		
		// remove non-servicemanager or inactive instances
		for(Integer i : services.keySet()) {
			Service service = services.get(i);
			if(service == null || service.type() == null || !service.type().equals("servicemanager")) { continue; }
			// Services with iStatus below STATUS_OK count as inactive.
			if(service.iStatus() < Service.STATUS_OK) { continue; }
			result.put(i, service);
		}
		
		if(result == null || result.isEmpty()) {
			return null;
		}
		
		// select a random instance
		int index = (int)(Math.random() * result.size());
		Integer i = (Integer)result.keySet().toArray()[index];
		return result.get(i);
	}
	
	/**
	 * Search for a domain on homer. 
	 * 
	 * @param strDomain the domain you are looking for
	 * @return the Domain which homer knows about or null if not found
	 */
	public Domain getDomain(String strDomain) {
		
		if(!homerIsSet) {
			return null;
		}
		
		// get the service to interact with
		Service homer = getHomer();
		if(homer == null) {
			return null;
		}
		
		return getDomain(strDomain,homer.app_host(),homer.app_port(),homer.app_path());
	}
	
	/**
	 * Get a domain from the cache, or from the given homer when it is missing or too old.
	 */
	private Domain getDomain(String strDomain,String homerhost, int homerport,String homerpath) {
		Domain domain = domains.get(strDomain);
		// The cache serves entries younger than MAX_DOMAIN_AGE without a request.
		if(domain != null && domain.age() < MAX_DOMAIN_AGE) {
			return domain;
		}
		Document doc = doHomerXmlRequest("domain/" + strDomain + "/?include=services","GET",null,homerhost,homerport,homerpath);
		if(doc == null) {
			// When the request or the XML fails, the stale cached domain is returned, or null if
			// none was cached.
			return domain;
		}
		Node ndHomer = MargeFunctions.getFirstChild(doc, "homer");
		if(ndHomer == null) {
			return domain;
		}
		Node ndDomain = MargeFunctions.getFirstChild(ndHomer, "domain");
		if(ndDomain == null) {
			return domain;
		}
		
		domain = new Domain();
		domain.loadFromHomerXml(ndDomain);
		// Cached under the requested name, while cacheDomain keys by domain.name().
		domains.put(strDomain,domain);
		return domain;
	}
	
	/**
	 * Add a domain object to cache
	 * @param domain
	 */
	public void cacheDomain(Domain domain) {
		domains.put(domain.name(),domain);
	}
	
	/**
	 * Get the active services of a domain on homer.
	 */
	public HashMap<Integer,Service> getServices(String strDomain) {

		HashMap<Integer,Service> services = new HashMap<Integer,Service>();
		HashMap<Integer,Service> result = new HashMap<Integer,Service>();
		Domain domain = getDomain(strDomain);
		if(domain == null) {
			// Null means the domain is unknown; an empty map means it has no active services.
			return null;
		}
		
		services = domain.services();
		
		// remove inactive instances
		for(Integer i : services.keySet()) {
			Service service = services.get(i);
			if(service == null) { continue; }
			// Only services with iStatus of STATUS_OK or more are returned.
			if(service.iStatus() < Service.STATUS_OK) { continue; }
			result.put(i, service);
		}
		
		return result;
	}

	/**
	 * Get the services of a given type of a domain on homer
	 */
	public HashMap<Integer,Service> getServices(String type,String strDomain) {

		HashMap<Integer,Service> services = new HashMap<Integer,Service>();
		HashMap<Integer,Service> result = new HashMap<Integer,Service>();
		services = getServices(strDomain);
		if(services == null) {
			return null;
		}
		
		// keep only instances of the given type
		for(Integer i : services.keySet()) {
			Service service = services.get(i);
			if(service == null || service.type() == null || !service.type().equals(type)) { continue; }
			result.put(i, service);
		}
		
		return result;
	}
	
	/*
	 * Return a list with the ip whitelist for a domain 
	 */
	public List<String> getWhitelist(String strDomain) {
		List<String> result = new ArrayList<String>();
		Domain domain = getDomain(strDomain);
		if(domain == null) {
			return result;
		}
		String[] list = domain.ipwhitelist();
		// An unknown domain gives an empty list; ipwhitelist() must not return null.
		for(String item : list)
            result.add(item);
		return result;
	}
	
	/**
	 * Get a random service of a domain
	 */
	public Service getService(String type, String strDomain) {
		HashMap<Integer,Service> result = getServices(type,strDomain);
		if(result == null || result.isEmpty()) {
			return null;
		}
		
		int index = (int)(Math.random() * result.size());
		Integer i = (Integer)result.keySet().toArray()[index];
		return result.get(i);
	}
	
	/**
	 * Set a state for a service.
	 *
	 */
	public void serviceState(int serviceid, int state) {
		if(domains == null) {
			return;
		}
		for(Domain domain : domains.values()) {
			// Every cached domain receives the call with the same serviceid.
			domain.serviceState(serviceid,state);
		}
	}
	
	/**
	 * Flush the domain cache
	 */
	public void flushDomainCache() {
		// Afterwards getHomer() returns null until the "homer" domain is cached again, e.g.
		// through cacheDomain. getDomain(String) then also returns null.
		domains = new HashMap<String,Domain>();
	}
	
	/**
	 * Add a listener that will receive MargeEvents
	 * @param listener
	 */
	public void addListener(MargeListener listener) {
		listeners.add(listener);
	}

	/**
	 * Remove a registered listener
	 * @param listener
	 */
	public void removeListener(MargeListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Trigger all MargeListener's with a MargeEvent
	 * @param event
	 */
	public void triggerEvent(int event, Domain domain) {
		// Listeners are called synchronously, in registration order, on the caller's thread.
		for(MargeListener listener : listeners) {
			if(event == EVENT_ADD_DOMAIN) {
				listener.addDomain(domain);
			} else if(event == EVENT_REMOVE_DOMAIN) {
				listener.removeDomain(domain);
			}
		}
	}
}
