package com.milador.infra.core.pensoftware;

import com.milador.infra.core.protocol.RequestDecoder;
import com.milador.infra.core.protocol.ResponseEncoder;
import com.milador.infra.value.Value;

import java.util.Iterator;
import java.util.Set;

/**
 * Fills a response encoder with a response to the pen's "ASH" (the service the pen runs):
 * a redirect, a commit or an abort. The fields of each response, after the response code and
 * the service name:
 * <ul>
 * <li>redirect (codes 0 redirect, 1 user confirm, 2 user authenticate): the redirect page
 * addresses (data array of long), the property access (value array of three data arrays of
 * short: mandatory, optional, forbidden ids), the text, the exposed properties;</li>
 * <li>commit (code 3): the page addresses whose strokes may be persisted (data array of long,
 * null when none), the log message, the developer message;</li>
 * <li>abort (code 4): the log message, the developer message.</li>
 * </ul>
 * Texts that are null are written as null values.
 */
public class PenResponseFactory {

	public static final short ASH_COMMIT = 3;
	public static final short ASH_ABORT = 4;

	private PenResponseFactory() {
	}

	/**
	 * @param software The pen software of the request.
	 * @param reqDec The request.
	 * @param respEnc The encoder to fill.
	 * @param redirectCode 0 redirect, 1 user confirm or 2 user authenticate.
	 * @param serviceName The service name.
	 * @param props The properties asked for.
	 * @param redirectPages The page addresses to redirect to.
	 * @param reserved Not sent (the one caller passes -1).
	 * @param text The text shown to the user.
	 * @param exposedProperties The exposed properties.
	 */
	public static void createAshRedirectResponse(PenSoftware software, RequestDecoder reqDec, ResponseEncoder respEnc, int redirectCode, String serviceName, PropertyAccess props, long[] redirectPages, int reserved, String text, String exposedProperties) {
		respEnc.setResponse((short) redirectCode, serviceName);
		respEnc.addField(longs(redirectPages));
		Value access = Value.createValueArray();
		access.addItem(shorts(props.getMandatory()));
		access.addItem(shorts(props.getOptional()));
		access.addItem(shorts(props.getForbidden()));
		respEnc.addField(access);
		respEnc.addField(Value.createUnicode(text));
		respEnc.addField(Value.createUnicode(exposedProperties));
	}

	/**
	 * @param software The pen software of the request.
	 * @param respEnc The encoder to fill.
	 * @param reqDec The request.
	 * @param serviceName The service name.
	 * @param persist The page addresses whose strokes may be persisted, or null.
	 * @param logMessage The log message.
	 * @param developerMessage The developer message.
	 */
	public static void createAshCommitResponse(PenSoftware software, ResponseEncoder respEnc, RequestDecoder reqDec, String serviceName, long[] persist, String logMessage, String developerMessage) {
		respEnc.setResponse(ASH_COMMIT, serviceName);
		respEnc.addField(persist != null ? longs(persist) : Value.createNull());
		respEnc.addField(Value.createUnicode(logMessage));
		respEnc.addField(Value.createUnicode(developerMessage));
	}

	/**
	 * @param software The pen software of the request.
	 * @param respEnc The encoder to fill.
	 * @param reqDec The request.
	 * @param serviceName The service name.
	 * @param logMessage The log message.
	 * @param developerMessage The developer message.
	 */
	public static void createAshAbortResponse(PenSoftware software, ResponseEncoder respEnc, RequestDecoder reqDec, String serviceName, String logMessage, String developerMessage) {
		respEnc.setResponse(ASH_ABORT, serviceName);
		respEnc.addField(Value.createUnicode(logMessage));
		respEnc.addField(Value.createUnicode(developerMessage));
	}

	private static Value longs(long[] values) {
		Value array = Value.createDataArray();
		for (int i = 0; i < values.length; i++) {
			array.addItem(Value.createLong(values[i]));
		}
		return array;
	}

	private static Value shorts(Set ids) {
		Value array = Value.createDataArray();
		for (Iterator it = ids.iterator(); it.hasNext();) {
			array.addItem(Value.createShort(((Short) it.next()).shortValue()));
		}
		return array;
	}
}
