/*
 * Checks a MySQL server by opening a JDBC connection to host and port, running "select 1" and
 * writing the outcome into a new status child of the response node. check calls connect first; a
 * connection failure records the exception message and returns false before any query runs. The
 * result is true only when the first column of the first row is 1, with status "ok"; otherwise
 * status holds the failure text.
 */
package com.obvedor.bart.marge.check;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Description: database ping checker
 * 
 */

public class DatabaseChecker extends Checker {
	
	String user;
	String host;
	String pass;
	int port;
	private String error = "";
	
	public DatabaseChecker(String name,String host, int port,String user, String pass) {
		super(name);
		this.host = host;
		this.port = port;
		this.user = user;
		this.pass = pass;
	}
	
	public String tagName() {
		return "database";
	}
	/**
	 * check by connecting to the database and running 'select 1'
	 */
	public boolean check(Node response){
		boolean status = false;
		Document doc = response.getOwnerDocument();
		Node ndStatus = doc.createElement("status");
		response.appendChild(ndStatus);
		
		ResultSet rs = null;
		Connection con = null;
		try {
			con = connect();
		}
		catch(Exception e){
			ndStatus.setTextContent(e.getMessage());
			return false;
		}
		try {
			Statement stmt = con.createStatement();
			// execute returns false when no result set is produced, which leads to the "not 1"
			// message.
			status = stmt.execute("select 1");
			if(status){
				rs = stmt.getResultSet();
				rs.next();
				status = rs.getInt(1)==1;
			}
			
			if(!status) {
				ndStatus.setTextContent("result of 'select 1' was not 1");
				return false;
			} else {
				ndStatus.setTextContent("ok");
			}
		} catch(Exception e) {
			// Query failures record toString (class name plus message); connection failures record
			// only getMessage.
			ndStatus.setTextContent(e.toString());
			return false;
		} finally {
			try{con.close();
			rs.close();
			rs.getStatement().close();}catch(Exception e){}
		}
		
		return true;
	}
	
	public Connection connect() throws Exception{
		String jdbcDriver = "com.mysql.jdbc.Driver";
		String jdbcString = "jdbc:mysql://"+host+":"+port+"/";
		
		try { 
			 Class.forName(jdbcDriver).newInstance();
		 } catch (ClassNotFoundException cnfe) {
		  	 throw new Exception("Could not find jdbc driver: "+jdbcDriver);
		 } catch (InstantiationException ie) {
		  	 throw new Exception("Could not instantiate hsql jdbc driver");
		 } catch (IllegalAccessException iae) {
		 	 throw new Exception("Error while instantiating hsql jdbc driver");
		 }
		 
		 try {
		 	return DriverManager.getConnection(jdbcString,user,pass);
		 } catch(SQLException sqle) {
		 	throw new Exception("Error while connecting to '"+jdbcString+"':"+sqle.getMessage());
		 }
	}
}
