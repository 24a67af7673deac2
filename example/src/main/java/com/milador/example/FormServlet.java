package com.milador.example;

import com.milador.javax.servlet.http.MiladorMultiImageServlet;

/**
 * The example application: the SDK's multi-image servlet over one PAD.
 */
public class FormServlet extends MiladorMultiImageServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected String[] getPadPaths() {
		return new String[] { "/WEB-INF/form.pad" };
	}
}
