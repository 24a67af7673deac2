/*
 * Serves as test doubles for a servlet's request, response and config, each a dynamic proxy backed
 * by this one handler. All of them share its public fields. A test sets params, headers, body and
 * method, hands the proxies to the servlet, then reads status, headers and out. invoke picks its
 * answer by method name alone, ignoring parameter types.
 */
package com.milador.javax.servlet.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ReadListener;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Doubles of a request, a response and a servlet configuration (with its context), as proxies
 * that answer what the servlets call from the fields below; other calls give null, false or 0.
 */
public class ServletDoubles implements InvocationHandler {

	/** Request parameters, or the context's init parameters. */
	public Map<String, String> params = new HashMap<String, String>();
	/** Request headers, or the headers the response was given. */
	public Map<String, String> headers = new HashMap<String, String>();
	/**
	 * Shared by getAttribute and setAttribute on the request and on the context, since both are
	 * the same proxy.
	 */
	public Map<String, Object> attributes = new HashMap<String, Object>();
	public String method = "POST";
	public byte[] body = new byte[0];
	/**
	 * Once sendError sets 400 or more, setStatus and setHeader are ignored: sendError(404) then
	 * setStatus(200) leaves 404.
	 */
	public int status = 200;
	/**
	 * Collects every byte the servlet writes to any stream from getOutputStream.
	 */
	public ByteArrayOutputStream out = new ByteArrayOutputStream();
	/** Context: where getRealPath points, and where resources are read. */
	public File realPath, resources;

	/**
	 * Builds a POST double whose Host header is always localhost:8080.
	 */
	public static ServletDoubles post(byte[] body, String contentType) {
		ServletDoubles d = new ServletDoubles();
		d.body = body;
		d.headers.put("Content-Type", contentType);
		d.headers.put("Host", "localhost:8080");
		return d;
	}

	public HttpServletRequest request() {
		return (HttpServletRequest) proxy(HttpServletRequest.class);
	}

	public HttpServletResponse response() {
		return (HttpServletResponse) proxy(HttpServletResponse.class);
	}

	public ServletConfig config() {
		return (ServletConfig) proxy(ServletConfig.class);
	}

	private Object proxy(Class<?> type) {
		// Every proxy also implements ServletContext, which lets getServletContext return the
		// proxy itself.
		return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { type, ServletContext.class }, this);
	}

	public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
		String n = m.getName();
		if (n.equals("getMethod")) return method;
		if (n.equals("getHeader")) return headers.get(a[0]);
		if (n.equals("getHeaderNames") || n.equals("getParameterNames")) return Collections.enumeration((n.equals("getHeaderNames") ? headers : params).keySet());
		if (n.equals("getContentType")) return headers.get("Content-Type");
		if (n.equals("getContentLength")) return body.length;
		if (n.equals("getParameter") || n.equals("getInitParameter")) return params.get(a[0]);
		if (n.equals("getAttribute")) return attributes.get(a[0]);
		// setAttribute is void, so the proxy discards the previous value returned here.
		if (n.equals("setAttribute")) return attributes.put((String) a[0], a[1]);
		if (n.equals("setHeader") && status < 400) return headers.put((String) a[0], (String) a[1]);
		if (n.equals("sendError")) return status = (Integer) a[0];
		if (n.equals("setStatus") && status < 400) return status = (Integer) a[0];
		if (n.equals("getServletContext")) return proxy;
		if (n.equals("getServletContextName") || n.equals("getServletName")) return "example";
		if (n.equals("getContextPath")) return "/pens";
		// With realPath null, the result is the given path alone.
		if (n.equals("getRealPath")) return new File(realPath, (String) a[0]).getPath();
		if (n.equals("getResourceAsStream")) return new FileInputStream(new File(resources, (String) a[0]));
		if (n.equals("getInputStream")) {
			// Each getInputStream call reads the body again from its first byte.
			final ByteArrayInputStream in = new ByteArrayInputStream(body);
			return new ServletInputStream() {
				public int read() { return in.read(); }
				// For an empty body this is true before any read.
				public boolean isFinished() { return in.available() == 0; }
				public boolean isReady() { return true; }
				public void setReadListener(ReadListener l) { }
			};
		}
		if (n.equals("getOutputStream")) {
			return new ServletOutputStream() {
				public void write(int b) { out.write(b); }
				public boolean isReady() { return true; }
				public void setWriteListener(WriteListener l) { }
			};
		}
		if (n.equals("toString")) return "double";
		// Identity-based hashCode and equals let proxies serve as map keys and compare equal only
		// to themselves.
		if (n.equals("hashCode")) return System.identityHashCode(proxy);
		if (n.equals("equals")) return proxy == a[0];
		Class<?> r = m.getReturnType();
		// Methods with boolean, int or long results need a non-null default, because the proxy
		// unboxes the returned value.
		return r == boolean.class ? (Object) false : r == int.class ? (Object) 0 : r == long.class ? (Object) 0L : null;
	}
}
