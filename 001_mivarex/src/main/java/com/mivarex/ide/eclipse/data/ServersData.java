/*
 * Maps a list of servers to and from XML with JAXB, as a servers root that holds server elements.
 * Each Server keeps a name, port and last user as XML elements, plus a default flag and a session.
 * Two servers are equal, and hash alike, by name and port alone, so entries that differ only in
 * last user, flag or session match.
 */
package com.mivarex.ide.eclipse.data;

import com.mivarex.commons.commands.impl.SessionImpl;
import com.mivarex.ide.eclipse.EclipsePlugin;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.log4j.Logger;

@XmlRootElement(name = "servers")
@XmlType
public class ServersData {

    private Logger log = EclipsePlugin.getLogManager().getLogger(this.getClass().toString());
    
	private List<Server> _servers = new ArrayList<Server>();
	
	/**
	 * Returns the list itself, so changes made by callers change this object; setListServers swaps
	 * in the given list.
	 */
	@XmlElement(name = "server") 
	public List<Server> getListServers(){
		return _servers;
	}
	
	public void setListServers(List<Server> servers){
		_servers = servers;
	}	
	
	@XmlRootElement(name = "server")
	public static class Server{
		private boolean isDefault = false;
		private SessionImpl _session = null;
		
		public Server(){		
		}
		
		/**
		 * Splits on colons and keeps the first two parts: "host:8080" gives name host and port
		 * 8080, and text without a colon throws ArrayIndexOutOfBoundsException.
		 */
		public Server(String nameAndport){
			_name = nameAndport.split(":")[0];
			_port = nameAndport.split(":")[1];
		}		
		
		public Server(String name, String port){
			_name = name;
			_port = port;
		}
		
		/**
		 * Field initializers run before any constructor body, whatever their place in the text, so
		 * the values a constructor assigns replace these empty strings.
		 */
		@XmlElement(name = "name", required = true) 
		private String _name = "";
		@XmlElement(name = "port", required = true)
		private String _port = "";
		@XmlElement(name = "last_user", required = false) 
		private String _lastUser = "";
				
		public String getServerName() {
			return _name;
		}

		public void setName(String name) {
			this._name = name;
		}

		public String getServerPort() {
			return _port;
		}

		public void setPort(String port) {
			this._port = port;
		}	
		
		public String getLastUserName() {
			return _lastUser;
		}
		
		public void setLastUser(String lastUser) {
			this._lastUser = lastUser;
		}
				
		/**
		 * Joins name and port with a colon, the same form the single-string constructor splits.
		 */
		public String getServerInfo(){
			return _name + ":" + _port;
		}
		
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (null != o && getClass() == o.getClass()) {
            	Server other = (Server) o;
                return new EqualsBuilder()
                        .append(this._name, other._name)
                        .append(this._port, other._port)
                        .isEquals();
            } else {
                return false;
            }
        }

        public int hashCode() {
            return new HashCodeBuilder().append(_name).append(_port).toHashCode();
        }
     
        public String toString() {
        	String session = "";
        	// the security token is masked so it does not end up in logs
        	if(_session != null)
        		session = "****";
            return new ToStringBuilder(this).append("name", _name).append("port", _port).append("lastUser", _lastUser).append("session", session).toString();
        }

		public boolean isDefault() {
			return isDefault;
		}

		public void setDefault(boolean isDefault) {
			this.isDefault = isDefault;
		}

		public SessionImpl getSession() {
			return _session;
		}

		public void setSession(SessionImpl _session) {
			this._session = _session;
		}
	}

}
