/*
 * JAXB model for Ws-Server.xml: a servers root holding workspace elements, each tying a project
 * name to an ip, a port and an optional last user. SecurityUtils reads and writes it and finds
 * entries with equals, which compares name, ip and port.
 */
package com.mivarex.common.utils;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

@XmlRootElement( name = "servers" )
@XmlType
public class WServersData
{
	/**
	 * The getter returns this list itself, and setListServers stores the caller's list without
	 * copying.
	 */
	private List< Workspace > _servers = new ArrayList< Workspace >();

	public WServersData()
	{ }

	@XmlElement( name = "workspace" )
	public List< Workspace > getListServers()
	{
		return _servers;
	}

	public void setListServers( List< Workspace > servers )
	{
		_servers = servers;
	}

	@XmlRootElement( name = "workspace" )
	public static class Workspace
	{
		@XmlElement( name = "name", required = true )
		private String _name = "";
		@XmlElement( name = "ip", required = true )
		private String _ip = "";
		@XmlElement( name = "port", required = true )
		private String _port = "";
		@XmlElement( name = "last_user", required = false )
		private String _lastUser = "";

		public Workspace()
		{}
		/**
		 * Parses "name:ip:port" with an optional ":lastUser". Split with limit -1 keeps empty
		 * fields, so "ws1:hostA:5050:" gives an empty last user. Fewer than three fields throw
		 * ArrayIndexOutOfBoundsException, and fields past the fourth are ignored.
		 */
		public Workspace(String nameAndport) 
		{
			String[] parts = nameAndport.split(":", -1);
			_name = parts[0];
			_ip = parts[1];
			_port = parts[2];
			if (parts.length > 3)
			{
				_lastUser = parts[3];
			}
		}
		public Workspace(String name, String ip, String port) 
		{
			_name = name;
			_ip = ip;
			_port = port;
		}
		
		public Workspace(String name, String ip, String port, String user) 
		{
			_name = name;
			_ip = ip;
			_port = port;
			_lastUser = user;
		}

		public String getWorkspaceName()
		{
			return _name;
		}
		public void setName(String name)
		{
			_name = name;
		}

		public String getServerIP()
		{
			return _ip;
		}

		public void setIP(String ip)
		{
			_ip = ip;
		}

		public String getServerPort()
		{
			return _port;
		}

		public void setPort(String port)
		{
			_port = port;
		}

		public String getLastUserName()
		{
			return _lastUser;
		}

		public void setLastUser(String lastUser)
		{
			_lastUser = lastUser;
		}

		

		/**
		 * Joins name and port only, e.g. "ws1:5050"; the ip is left out.
		 */
		public String getServerInfo()
		{
			return _name + ":" + _port;
		}

		

		/**
		 * Compares name, ip and port but not the last user, so entries differing only in user are
		 * equal. hashCode uses the same three fields.
		 */
		@Override
		public boolean equals( Object o )
		{
			if ( this == o )
			{
				return true;
			}
			if ( o == null || getClass() != o.getClass() )
			{
				return false;
			}

			Workspace other = ( Workspace ) o;

			return new EqualsBuilder().append( _name, other._name ).append( _ip,
					other._ip ).append( _port, other._port ).isEquals();
		}

		@Override
		public int hashCode()
		{
			return new HashCodeBuilder().append( _name ).append( _ip ).append(
					_port ).toHashCode();
		}

		@Override
		public String toString()
		{
			return new ToStringBuilder( this ).append( "name", _name ).append(
					"ip", _ip ).append( "port", _port ).append( "lastUser",
					_lastUser ).toString();
		}

		
	}
}
