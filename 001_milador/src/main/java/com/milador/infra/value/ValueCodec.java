/*
 * Encodes values as a one-byte type code followed by a payload that depends on the type, and
 * decodes such streams by pushing each item to ValueListener callbacks instead of building
 * objects. decode reads the type byte and hands off to decodeSpecific, which recurses for the
 * three array kinds, passing nesting depth as level and the position inside the parent as index.
 * notifyValue replays an in-memory Value through the same callbacks. Each encode method writes one
 * item or one array header, so callers must write the array elements in order after the header and
 * end a term array with encodeTerminator.
 */
package com.milador.infra.value;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * This is a static class for encoding and decoding Value objects to and from a binary data stream.
 */
public class ValueCodec 
{      
    /**
     * Type codes written as the leading byte of every encoded item; decodeSpecific and notifyValue
     * switch on them.
     */
    public static final int NULL = 0;   
    public static final int BOOLEAN = 1; 
    public static final int BYTE = 2; 
    public static final int SHORT = 3; 
    public static final int INT = 4; 
    public static final int LONG = 5; 
    public static final int UNICODE = 6; 
    public static final int BINARY = 7; 
    public static final int VALUE_ARRAY = 8; 
    public static final int DATA_ARRAY = 9;
    public static final int TERM_ARRAY = 10;
    public static final int TERMINATOR = 11;
    public static final int N_A = 12;


    public static final int ESCAPED_BINARY = 14;
    
    /**
     * Neither decodeSpecific nor notifyValue has a case for these codes, so an item with one of
     * them reaches onDefault.
     */
    public static final int REF_FILE = 32;
    public static final int TYPE_LAST = 48;
    
    /**
     * Framing bytes for ESCAPED_BINARY: the payload ends at TERM, and a literal TERM or ESC in the
     * data is written as ESC followed by ESC_TERM or ESC_ESC.
     */
    static final int ESC = 0xdb; 
    static final int TERM = 0xc0; 
    static final int ESC_ESC = 0xdd; 
    static final int ESC_TERM = 0xdc; 
    
    /**
     * Starts decoding one top-level item at level 0 and index 0; for an array item, its whole
     * contents are decoded before this returns.
     */
    public static void decode( DataInputStream in, ValueListener l ) throws IOException 
    { 
        decode(in, l, 0, 0);
    }

    public static void decode( DataInputStream in, ValueListener l, int level, int index ) throws IOException 
    { 
        // readByte is signed, so a type byte of 0x80 or above arrives negative and reaches the
        // default branch.
        int type = in.readByte(); 
        decodeSpecific(in, l, type, level, index); 
    }

    /**
     * Takes the type as a parameter so that DATA_ARRAY elements, which are stored without their
     * own type byte, can be decoded with the shared element type.
     */
    protected static void decodeSpecific( DataInputStream in, ValueListener l, int type, int level, int index  ) throws IOException 
    { 
        int cnt; 
        switch ( type ) 
        { 
            case NULL:
                if (null != l) {
                    l.onNull(level, index);
                }
                break;
                
            case BOOLEAN:
                if (null != l) {
                    l.onBoolean(in.readBoolean(), level, index);
                } else {
                    // With no listener, the payload is skipped by its fixed width so the stream
                    // stays positioned at the next item.
                    in.skipBytes(1);
                }
                break; 
                
            case BYTE: 
                if (null != l) {
                    l.onByte(in.readByte(), level, index);
                } else {
                    in.skipBytes(1);
                }
                break; 
                
            case SHORT: 
                if (null != l) {
                    l.onShort(in.readShort(), level, index);
                } else {
                    in.skipBytes(2);
                }
                break; 
            case INT: 
                if (null != l) {
                    l.onInt(in.readInt(), level, index);
                } else {
                    in.skipBytes(4);
                }
                break; 
                
            case LONG: 
                if (null != l) {
                    l.onLong(in.readLong(), level, index);
                } else {
                    in.skipBytes(8);
                }
                break; 
                
            case UNICODE: 
                // The length counts the trailing zero byte that encodeUnicode appends. For "hi"
                // the stream holds 3, then 'h', 'i', 0, and the string is built from the first cnt
                // - 1 = 2 bytes.
                cnt = in.readUnsignedShort(); 
                if (null != l) {
                    // A length of 0 leaves no room for the trailing byte, so it is rejected; this
                    // check runs only when a listener is present.
                    if (cnt < 1) {
                        throw new IOException("Invalid string length: " + cnt);
                    }
                    byte[] buf = new byte[cnt]; 
                    in.readFully(buf); 
                    String s = new String(buf, 0, cnt - 1, "UTF-8"); 
                    buf = null; 
                    l.onUnicode(s, level, index); 
                    s = null; 
                } else {
                    in.skipBytes(cnt);
                }
                break; 
                    
            case BINARY: 
                cnt = in.readInt(); 
                if (cnt < 0) {
                    throw new IOException("Invalid binary length: " + cnt);
                }
                if (null != l) {
                    // readBytes is used instead of allocating cnt bytes at once, so a large
                    // declared length grows the buffer only as data actually arrives.
                    byte[] buf = readBytes(in, cnt); 
                    l.onBinary(buf, level, index); 
                    buf = null; 
                } else {
                    in.skipBytes(cnt);
                }
                break; 
                
            case VALUE_ARRAY: 
                // Each of the cnt elements carries its own type byte, so decode is called for each
                // one at level + 1. onArrayEnd follows the last element, and is still sent when
                // cnt is 0.
                cnt = in.readUnsignedShort(); 
                if (null != l) {
                    l.onValueArray(cnt, level, index); 
                }
                for ( int i = 0; i < cnt; i++ ) { 
                    decode( in, l, level + 1, i); 
                    } 
                if (null != l) { 
                    l.onArrayEnd(level, index); 
                } 
                break; 
                
            case DATA_ARRAY: 
                cnt = in.readUnsignedShort(); 
                // One type byte follows the count and applies to every element; the element
                // payloads follow with no type byte of their own.
                int t = in.readByte(); 
                if (null != l) {
                    l.onDataArray(cnt, t, level, index); 
                    }
                for ( int i = 0; i < cnt; i++ ) { 
                    decodeSpecific( in, l, t, level + 1, i); 
                    } 
                if (null != l) { 
                    l.onArrayEnd(level, index); 
                    } 
                break; 
                
            case TERM_ARRAY: 
                if (null != l) { 
                    l.onTermArray(level, index); 
                } 
                // No count is stored. Each iteration reads a type byte and decodes that item, and
                // the loop stops after the TERMINATOR item. That item is itself reported through
                // onTerminator at level + 1, before onArrayEnd.
                for ( int i = 0, tt = -1; tt != TERMINATOR; i++) { 
                    tt = in.readByte();
                    decodeSpecific( in, l, tt, level + 1, i); 
                } 
                if (null != l) { 
                    l.onArrayEnd(level, index); 
                } 
                break; 
                
            case ESCAPED_BINARY:
                ByteArrayOutputStream bbos = new ByteArrayOutputStream();
                // Reads until TERM or the end of the stream. An ESC pair becomes ESC when the
                // second byte is ESC_ESC and TERM otherwise. Without a listener the bytes are
                // consumed but not collected.
                for (int b = in.read();-1 != b && TERM != b; b = in.read()) {
                    if (null != l) {
                        if (ESC == b) {
                            int eb = in.read();
                            b = (ESC_ESC == eb)?ESC:TERM;
                        }
                        bbos.write(b);
                    }
                    
                }
                if (null != l) {
                    l.onEscapedBinary(bbos.toByteArray(), level, index);
                }
                bbos = null;
                break;
                    
            case TERMINATOR:
                if (null != l) {
                    l.onTerminator(level, index);
                }
                break; 


            // An unknown code has no known payload length, so nothing more is read here and any
            // bytes belonging to that item stay in the stream.
            default:
                if (null != l) {
                    l.onDefault(type, level, index); 
                }
        } 
    } 

    /**
     * Copies exactly cnt bytes through a chunk of at most 8192 bytes; for cnt = 20000 the chunk is
     * 8192 long and at least three reads are needed. A stream that ends early raises EOFException
     * rather than returning partial data.
     */
    private static byte[] readBytes(DataInputStream in, int cnt) throws IOException {
        byte[] chunk = new byte[Math.min(cnt, 8192)];
        ByteArrayOutputStream bos = new ByteArrayOutputStream(chunk.length);
        int remaining = cnt;
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0) {
                throw new EOFException();
            }
            bos.write(chunk, 0, n);
            remaining -= n;
        }
        return bos.toByteArray();
    }

    /**
     * Replays an already built Value through the listener, using the callback order that decode
     * uses for nested arrays. Nothing happens if either argument is null.
     */
    public static void notifyValue(Value value, ValueListener l, int level, int index){
        if (null != value && null != l) {
            switch (value.getType()) {
                case BOOLEAN: 
                    l.onBoolean(value.booleanValue(), level, index);
                    break;
                    
                case NULL:
                    l.onNull(level, index);
                    break;
                    
                case BYTE: 
                    l.onByte(value.byteValue(), level, index);
                    break;
                    
                case SHORT: 
                    l.onShort(value.shortValue(), level, index);
                    break; 
                    
                case INT: 
                    l.onInt(value.intValue(), level, index);
                    break; 
                    
                case LONG: 
                    l.onLong(value.longValue(), level, index);
                    break;

                case UNICODE: 
                    l.onUnicode(value.unicodeValue(), level, index);
                    break; 
                    
                case BINARY: 
                    l.onBinary(value.binaryValue(), level, index);
                    break;
                
                case VALUE_ARRAY: 
                    int cnt = value.itemCount(); 
                    l.onValueArray(cnt, level, index); 
                    notifyArray(value, cnt, l, level, index);
                    break; 
                
                case DATA_ARRAY: 
                    cnt = value.itemCount(); 
                    // The element type is taken from the first item, or NULL (0) when the array is
                    // empty.
                    int t = (0 < cnt)?value.getItem(0).getType():0; 
                    l.onDataArray(cnt, t, level, index); 
                    notifyArray(value, cnt, l, level, index);
                    break; 
                    
                case TERM_ARRAY:
                    cnt = value.itemCount();
                    l.onTermArray(level, index);
                    notifyArray(value, cnt, l, level, index); 
                    break; 
                    
                case TERMINATOR:
                    l.onTerminator(level, index);
                    break;

                case ESCAPED_BINARY:
                    l.onEscapedBinary(value.binaryValue(), level, index);
                    break;

                default:
                    l.onDefault(value.getType(), level, index);
            }
        }
    }
    
    /**
     * Reports each item at level + 1 with its position as index, then closes the array with
     * onArrayEnd at the array's own level and index.
     */
    protected static void notifyArray(Value value, int cnt, ValueListener l, int level, int index) {
        for (int i = 0; i < cnt; i++) { 
            notifyValue(value.getItem(i), l, level+1, i); 
            }
        l.onArrayEnd(level, index); 
    }
    
    protected static void encodeType(DataOutputStream out, int type) throws IOException {
        out.writeByte(type);
    }
    
    public static void encodeNull(DataOutputStream out) throws IOException {
        encodeType(out, NULL);
    }

    public static void encodeBoolean(DataOutputStream out, boolean xVal) throws IOException {
        encodeType(out, BOOLEAN); 
        // Written as 1 or 0; decoding through readBoolean treats any nonzero byte as true.
        out.writeByte(xVal?1:0); 
    }

    public static void encodeByte(DataOutputStream out, int xVal) throws IOException { 
        encodeType(out, BYTE); 
        out.writeByte(xVal); 
    } 

    public static void encodeShort(DataOutputStream out, int xVal) throws IOException { 
        encodeType(out, SHORT);
        out.writeShort(xVal); 
    }

    public static void encodeInt(DataOutputStream out, int xVal) throws IOException { 
        encodeType(out, INT); 
        out.writeInt(xVal); 
    } 

    public static void encodeLong(DataOutputStream out, long xVal) throws IOException { 
        encodeType(out, LONG); 
        out.writeLong(xVal); 
    } 

    public static void encodeUnicode(DataOutputStream out, String xVal) throws IOException {
        encodeType(out, UNICODE); 
        byte[] buf = xVal.getBytes("UTF-8"); 
        if (null != out) {
            // The 16-bit length includes the zero byte written after the UTF-8 bytes, which
            // matches the cnt - 1 decode in decodeSpecific.
            out.writeShort(buf.length + 1);
            out.write(buf);
            out.writeByte(0);
        }
    } 

    public static void encodeBinary(DataOutputStream out, byte[] xVal) throws IOException {
        encodeType(out, BINARY); 
        if (null != out) {
            out.writeInt(xVal.length);
            out.write(xVal);
        }
    }

    /**
     * Writes only the header; the caller must then encode exactly cnt items, each with its own
     * type byte.
     */
    public static void encodeValueArrayHeader(DataOutputStream out, int cnt) throws IOException {
        encodeType(out, VALUE_ARRAY); 
        out.writeShort(cnt); 
    } 

    /**
     * The element type byte is written once here; decodeSpecific then reads cnt payloads of that
     * type with no type byte for each element.
     */
    public static void encodeDataArrayHeader(DataOutputStream out, int cnt, int type) throws IOException {
        encodeType(out, DATA_ARRAY); 
        out.writeShort(cnt); 
        encodeType(out, type); 
    } 

    /**
     * Elements follow with their own type bytes, and encodeTerminator closes the array.
     */
    public static void encodeTermArrayHeader(DataOutputStream out) throws IOException {
        encodeType(out, TERM_ARRAY); 
    } 
    public static void encodeTerminator(DataOutputStream out) throws IOException {
        encodeType(out, TERMINATOR); 
    } 
    /**
     * For the bytes 0x41, 0xc0, 0xdb the output is type 14, then 0x41, ESC ESC_TERM, ESC ESC_ESC,
     * and a closing TERM, so TERM appears only at the end of the payload.
     */
    public static void encodeEscapedBinary(DataOutputStream out, byte xVal[]) throws IOException {
        encodeType(out, ESCAPED_BINARY);
        for (int i = 0; i < xVal.length; i++) {
                switch(xVal[i] & 0xff) {
                    case TERM:
                        if (null != out) {
                            out.write(ESC);
                            out.write(ESC_TERM);
                        }
                        break;
                    case ESC:
                        if (null != out) {
                            out.write(ESC);
                            out.write(ESC_ESC);
                        }
                        break;
                    default:
                        out.write(xVal[i] & 0xff);
                }
        }
        if (null != out) {
            out.write(TERM);
        }
    } 

}
