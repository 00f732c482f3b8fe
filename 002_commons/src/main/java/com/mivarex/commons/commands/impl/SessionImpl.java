/*
 * Holds the host, port, security token and user id of a session as a mutable bean that JAXB can
 * bind to a "session" XML root element. The no-arg constructor and setters serve that binding, and
 * the other constructors set all four fields at once. Equality, hash code and string form each
 * cover all four fields, using the commons-lang builders.
 */
package com.mivarex.commons.commands.impl;

import com.mivarex.commons.commands.Session;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Represents an MivaRex Session.
 */
@XmlRootElement(name = "session")
@XmlType
public class SessionImpl implements Session {
	private String _host;
	private int _port;
	private String _securityToken;
	private String _userid;

	public SessionImpl() {
	}

	public SessionImpl(String host, int port, String securityToken) {
		// Stores an empty user id rather than null, so this session is not equal to one built by
		// the four-argument constructor with a null user id.
		this(host, port, securityToken, "");
	}

	public SessionImpl(String host, int port, String securityToken, String userid) {
		_host = host;
		_port = port;
		_securityToken = securityToken;
		_userid = userid;
	}
	
	@Override
	public String getHost() {
		return _host;
	}

	public void setHost(String host) {
		_host = host;
	}

	@Override
	public int getPort() {
		return _port;
	}

	public void setPort(int port) {
		_port = port;
	}

	@Override
	public String getSecurityToken() {
		return _securityToken;
	}

	public void setSecurityToken(String securityToken) {
		_securityToken = securityToken;
	}

	@Override
	public String getUserID() {
		return _userid;
	}
	
	public void setUserID(String userid) {
		_userid = userid;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Comparing getClass rather than using instanceof means a subclass instance never equals a
		// SessionImpl, which keeps equals symmetric.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		SessionImpl that = (SessionImpl) o;
		return new EqualsBuilder()
				.append(_host, that._host)
				.append(_port, that._port)
				.append(_securityToken, that._securityToken)
				.append(_userid, that._userid)
				.isEquals();
	}

	@Override
	public int hashCode() {
		// Uses the same four fields as equals, so equal sessions hash alike; a field added to one
		// method must be added to the other.
		return new HashCodeBuilder()
				.append(_host)
				.append(_port)
				.append(_securityToken)
				.append(_userid)
				.toHashCode();
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this)
				.append("host", _host)
				.append("port", _port)
				.append("token", _securityToken)
				.append("user", _userid)
				.toString();
	}
}
