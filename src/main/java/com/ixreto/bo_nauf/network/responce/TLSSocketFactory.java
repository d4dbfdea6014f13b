/*
 * Every createSocket overload gets its socket from a delegate factory of a fresh TLS SSLContext
 * and passes it through enableTLSOnSocket before returning it. Cipher suite queries go straight to
 * the delegate. Because the no-argument createSocket is wrapped too, a socket that connects later
 * still carries the widened protocol list.
 */
package com.ixreto.bo_nauf.network.responce;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps the default TLS socket factory and turns TLS 1.1 and 1.2 on for every socket, since old
 * devices (API 16-19) support them but leave them off.
 */
public class TLSSocketFactory extends SSLSocketFactory {

	private final SSLSocketFactory delegate;

	public TLSSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
		SSLContext context = SSLContext.getInstance("TLS");
		// The three nulls select the platform's default key managers, trust managers and
		// SecureRandom.
		context.init(null, null, null);
		delegate = context.getSocketFactory();
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return delegate.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return delegate.getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket() throws IOException {
		return enableTLSOnSocket(delegate.createSocket());
	}

	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		return enableTLSOnSocket(delegate.createSocket(s, host, port, autoClose));
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return enableTLSOnSocket(delegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return enableTLSOnSocket(delegate.createSocket(host, port, localHost, localPort));
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return enableTLSOnSocket(delegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return enableTLSOnSocket(delegate.createSocket(address, port, localAddress, localPort));
	}

	/**
	 * Adds TLSv1.1 and TLSv1.2 to the protocols already enabled, keeping only those the socket
	 * supports.
	 */
	private Socket enableTLSOnSocket(Socket socket) {
		// Any socket that is not an SSLSocket is returned unchanged.
		if (socket instanceof SSLSocket) {
			SSLSocket sslSocket = (SSLSocket) socket;
			// The LinkedHashSet keeps the current order and drops duplicates when TLSv1.1 or
			// TLSv1.2 is already enabled.
			Set<String> protocols = new LinkedHashSet<>(Arrays.asList(sslSocket.getEnabledProtocols()));
			protocols.addAll(Arrays.asList("TLSv1.1", "TLSv1.2"));
			// setEnabledProtocols throws IllegalArgumentException on a name the socket does not
			// support, so unsupported ones are removed first. For example, enabled [SSLv3, TLSv1]
			// with all four supported becomes [SSLv3, TLSv1, TLSv1.1, TLSv1.2].
			protocols.retainAll(Arrays.asList(sslSocket.getSupportedProtocols()));
			sslSocket.setEnabledProtocols(protocols.toArray(new String[0]));
		}
		return socket;
	}
}
