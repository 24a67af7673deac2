/*
 * Defines a tagged binary encoding for typed values: each value writes one type byte followed by a
 * type-specific payload, and reading dispatches on that byte. A static table maps each type code
 * to a prototype instance, filled by the static initializer; Value.parse reads the type byte and
 * asks that prototype's parseSpecific to read the rest and build a fresh value. Nested subclasses
 * implement serializeSpecific, parseSpecific and specificSize for scalars, strings, byte blobs and
 * three list layouts, while the base class supplies accessors that throw unless a subclass
 * overrides them. The serialization methods accept a null stream, writing nothing and only
 * returning the byte count.
 */
package com.milador.infra.value;

import com.milador.java.io.MidpPipe;
import com.milador.java.io.MidpPipedInputStream;
import com.milador.java.io.MidpPipedOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Typed value with binary serialization.
 *
 * Serialization format:
 * 
 * DataOutputStream.writeByte(type)
 * specific serialization
 *
 */
public abstract class Value {
    
    /**
     * Type codes are written as the first byte of every serialized value and double as indexes
     * into the types table, so each must stay below TYPE_LAST.
     */
    public final static int NULL        = 0;
    public final static int BOOLEAN     = 1;
    public final static int BYTE        = 2;
    public final static int SHORT       = 3;
    public final static int INT         = 4;
    public final static int LONG        = 5;
    public final static int UNICODE     = 6;
    public final static int BINARY      = 7;
    public final static int VALUE_ARRAY = 8;
    public final static int DATA_ARRAY  = 9;
    public final static int TERM_ARRAY  = 10;
    public final static int TERMINATOR  = 11;
    public final static int N_A         = 12;
    public final static int ESCAPED_BINARY = 14;

    /**
     * No nested class here reports this code, so parse rejects it until some prototype with this
     * type is passed to register.
     */
    public final static int REF_FILE    = 32;

    // Number of value types
    public final static int TYPE_LAST   = 48;
    
    /**
     * Prototype table indexed by type code; parse and create look up entries here and never change
     * them. The declaration sits above the static block because static initializers run in textual
     * order, so the array exists before register stores into it.
     */
    private static Value types[] = new Value[TYPE_LAST];

    static {
        // One prototype per nested type is registered; their stored values are never read, because
        // each parseSpecific builds a new instance from the stream.
        Value.register(Value.createNull());
        Value.register(Value.createBoolean(false));
        Value.register(Value.createByte(0));
        Value.register(Value.createShort(0));
        Value.register(Value.createInt(0));
        Value.register(Value.createLong(0));
        Value.register(Value.createUnicode(""));
        Value.register(Value.createBinary(new byte[0]));
        Value.register(Value.createValueArray());
        Value.register(Value.createDataArray());
        Value.register(Value.createTermArray());
        Value.register(Value.createTerminator());
        Value.register(Value.createEscapedBinary(new byte[0]));
    }

    /**
     * Stores the prototype under its own getType code, replacing any earlier entry with the same
     * code; a null argument is ignored. A code of TYPE_LAST or more would throw
     * ArrayIndexOutOfBoundsException.
     */
    protected static void register(Value value) {
        if (null != value) {
            types[value.getType()] = value;
        }
    }
    
    protected Value() {}
    
    /**
     * Writes the type byte and then the payload; the returned total is 1 plus the payload size,
     * e.g. an Int writes 5 bytes and returns 5.
     */
    public int serialize(DataOutputStream aDos) throws IOException {
        serializeType(aDos);
        return 1 + serializeSpecific(aDos);
    }

    /**
     * The type argument is not used; the call behaves exactly like serialize(aDos).
     */
    public int serialize(DataOutputStream aDos,int type) throws IOException {
        return serialize(aDos);
    }
    
    /**
     * Serializes the whole value through the pipe's output stream and returns the bytes the pipe
     * then holds; closing the data stream first flushes anything buffered.
     */
    public byte[] toByteArray() throws IOException {
        MidpPipe pip = new MidpPipe();       
        MidpPipedInputStream  pis = new MidpPipedInputStream(pip);
        MidpPipedOutputStream pos = new MidpPipedOutputStream(pis);
        DataOutputStream dos = new DataOutputStream(pos);
        serialize(dos);
        dos.close();
                
        return pip.getAvailableBytes();        
    }
    
    // ----------
    // Convenience
    // ----------
    public boolean getBooleanItem(int idx,boolean defaultValue) {
       // The convenience getters return the default whenever idx is not below itemCount. Non-array
       // values report -1, so for any non-negative idx they return the default instead of
       // throwing; a negative idx on an array still reaches getItem and throws.
       boolean val = defaultValue;
       if (idx < itemCount()) {
           // The item must support the requested accessor, otherwise NumberFormatException
           // propagates; for example a Long item read with getIntItem throws, since Long only
           // overrides longValue.
           val = getItem(idx).booleanValue();
       }

       return val;
   }
   
   public byte getByteItem(int idx,int defaultValue) {
       // The default is narrowed by a cast, so getByteItem(0, 300) on an empty array returns
       // (byte)300, which is 44.
       byte val = (byte)defaultValue;
       if (idx < itemCount()) {
           val = getItem(idx).byteValue();
       }     
       return val;
   }
   
   public short getShortItem(int idx,int defaultValue) {
       // Same narrowing as for bytes: a default of 70000 becomes (short)70000, which is 4464.
       short val = (short)defaultValue;
       if (idx < itemCount()) {
           val = getItem(idx).shortValue();
       }     
       return val;
   }
   
   public int getIntItem(int idx,int defaultValue) {
       int val = defaultValue;
       if (idx < itemCount()) {
           val = getItem(idx).intValue();
       }     
       return val;
   }
   
   public long getLongItem(int idx,long defaultValue) {
       long val = defaultValue;
       if (idx < itemCount()) {
           val = getItem(idx).longValue();
       }     
       return val;
   }
   /**
    * A Null item yields null here, because Null overrides unicodeValue to return null.
    */
   public String getUnicodeItem(int idx,String defaultValue) {
       String val = defaultValue;
       if (idx < itemCount()) {
           val = getItem(idx).unicodeValue();
       }     
       return val;
   }

    /**
     * Total encoded length: one type byte plus the payload length from specificSize, matching what
     * serialize returns.
     */
    public int size() {
        return 1 + specificSize();
    }
    
    /**
     * The type argument is not used; the result equals size().
     */
    public int size(int type) {
        return 1 + specificSize();
    }
    
    // Factory methods
    public static Value createNull() {
        return new Null();
    }
    
    public static Value createBoolean(boolean val) {
        return new Boolean(val);
    }
    
    public static Value createByte(int val) {
        return new Byte(val);
    }
    
    public static Value createShort(int val) {
        return new Short(val);
    }
    
    public static Value createInt(int val) {
        return new Int(val);
    }
    
    public static Value createLong(long val) {
        return new Long(val);
    }
    
    /**
     * A null string produces a Null value, which encodes as type byte 0 only and answers null from
     * unicodeValue.
     */
    public static Value createUnicode(String val) {
        Value v;
        if (null != val)
            v = new Unicode(val);
        else
            v = new Null();

        return v;
    }
    
    public static Value createBinary(byte[] buf) {
        return new Binary(buf);
    }
    
    public static Value createValueArray() {
        return new ValueArray();
    }
    
    public static Value createDataArray() {
        return new DataArray();
    }
    
    public static Value createTermArray() {
        return new TermArray();
    }
    
    public static Value createTermArray(Vector vector) {
        return new TermArray(vector);
    }

    public static Value createTerminator() {
        return new Terminator();
    }
    
    public static Value createEscapedBinary(byte[] buf) {
        return new EscapedBinary(buf);
    }

    /**
     * Delegates to the prototype's create(String). None of the nested types here override it, so
     * the base version throws ClassCastException; an unregistered code gives a null entry and
     * NullPointerException, and a code outside 0..47 throws ArrayIndexOutOfBoundsException.
     */
    public static Value create(int type,String arg) {
        return types[type].create(arg);
    }

    public static Value parse(DataInputStream dis) throws UnsupportedEncodingException,IOException {
        Value result = null;
        // readByte is signed, so type bytes 0x80 to 0xFF arrive negative and fail the range check
        // below.
        byte type = dis.readByte();
        // Only codes with a registered prototype are accepted; anything else raises
        // UnsupportedEncodingException naming the byte read.
        if (0 <= type && type < types.length && types[type] != null) {
            result = types[type].parseSpecific(dis);
        } else {
            throw new UnsupportedEncodingException("Wrong type: " + type);
        }
        
        return result;
    }//parse
    
    public static Value parse(byte[] buf) throws UnsupportedEncodingException, IOException {
        Value result = null;
        // Wraps the buffer as a stream and parses exactly one value from its start; any trailing
        // bytes are left unread.
        MidpPipedInputStream  pis = new MidpPipedInputStream(buf);
        DataInputStream dis = new DataInputStream(pis);
        result = parse(dis);
        dis.close();
        
        return result;
    }
    
    // Local methods
    public boolean   booleanValue()    throws NumberFormatException { throw new NumberFormatException(this.getName()); }
    /**
     * Base accessors throw with the value's name; each subclass overrides only the accessors its
     * type can answer, and numeric types also override the wider ones (Byte answers byte, short,
     * int and long).
     */
    public byte      byteValue()       throws NumberFormatException { throw new NumberFormatException(this.getName()); }
    public short     shortValue()      throws NumberFormatException { throw new NumberFormatException(this.getName()); }
    public int       intValue()        throws NumberFormatException { throw new NumberFormatException(this.getName()); }
    public long      longValue()       throws NumberFormatException { throw new NumberFormatException(this.getName()); }

    public String    unicodeValue()    throws NumberFormatException   { throw new NumberFormatException(this.getName()); }
    public byte[]    binaryValue()     throws NumberFormatException   { throw new NumberFormatException(this.getName()); }
    public String    refFileValue()    throws NumberFormatException   { throw new NumberFormatException(this.getName()); }
    
    public void addItem(Value aName)   throws ArrayStoreException { throw new ArrayStoreException(this.getName()); }
    /**
     * Array operations are only overridden by ArrayValue, so calling them on a scalar throws with
     * the scalar's name.
     */
    public Value getItem(int anIndex) throws ArrayIndexOutOfBoundsException { throw new ArrayIndexOutOfBoundsException(this.getName()); }
    public void setItem(int anIndex,Value newValue) throws ArrayIndexOutOfBoundsException
    { throw new ArrayIndexOutOfBoundsException(this.getName()); }
    /**
     * Returning -1 rather than throwing lets the getXItem helpers treat scalars as having no
     * items.
     */
    public int itemCount()    { return -1; }
    public Enumeration items() throws ArrayIndexOutOfBoundsException   { throw new ArrayIndexOutOfBoundsException(this.getName()); }
    public void addItems(Value aNames) throws ArrayIndexOutOfBoundsException { throw new ArrayIndexOutOfBoundsException(this.getName()); }
    public void removeAllItems() throws ArrayStoreException { throw new ArrayStoreException(this.getName()); }
    public void removeItem(int anIndex) throws ArrayIndexOutOfBoundsException { throw new ArrayIndexOutOfBoundsException(this.getName()); }
    
    abstract public String getName();
    abstract public int getType();
    abstract protected Value parseSpecific(DataInputStream s) throws UnsupportedEncodingException,IOException;
    abstract public int serializeSpecific(DataOutputStream aDos) throws IOException;
    /**
     * Writes the type code as one byte when a stream is given and always returns 1, so size-only
     * passes can pass null.
     */
    public int serializeType(DataOutputStream aDos) throws IOException {
        if (null != aDos)
            aDos.writeByte(this.getType());
        
        return 1;    
    }

    protected abstract int specificSize();
    
    /**
     * Hook for building a value from text, reached through Value.create; the base version refuses
     * with ClassCastException.
     */
    public Value create(String s) {
        throw new ClassCastException(getName()+".create()");
    } 

    /**
     * Does nothing in the base class.
     */
    public void deleteFile() {
        // Nothing to delete by default
    }


    // Nested classes

    /**
     * Internal class for BOOLEAN
     *
     */
    static class Boolean extends Value {
        private boolean value;

        public Boolean(boolean aValue) {
            value = aValue;
        }

        public boolean booleanValue() {
            return value;
        }
        
        protected Value parseSpecific(DataInputStream dis) throws UnsupportedEncodingException, IOException {
            // Payload is one byte from writeBoolean, read back with readBoolean, so any nonzero
            // byte reads as true.
            return Value.createBoolean(dis.readBoolean());
        }
       
        public int serializeSpecific(DataOutputStream aDos) throws IOException {
            if (null != aDos)
                aDos.writeBoolean(value);
            
            return 1;    
        }

        public String getName() { return "Boolean"; }
        public int getType() { return BOOLEAN; }
 
        public String toString() { return this.getName()+" "+this.value; }
    
        protected int specificSize() { return 1; }
    }



    /**
     * Internal class for BYTE
     *
     */
    static class Byte extends Value {
        private byte value;
 
        public Byte(int aValue) {
            // The int argument is narrowed, so createByte(200) stores -56.
            value = (byte)aValue;
        }
 
        public byte byteValue() {
            return value;
        }
        
        public short shortValue() {
            // Byte widens to every larger integer accessor, keeping the sign: a stored -56 gives
            // -56 from intValue and longValue.
            return (short)value;
        }       

        public int intValue() {
            return value;
        }
        
        public long longValue() {
            return value;
        }

        protected Value parseSpecific(DataInputStream dis)  throws UnsupportedEncodingException,IOException {
            return Value.createByte(dis.readByte());
        }
 
        public int serializeSpecific(DataOutputStream aDos) throws IOException {
            if (null != aDos)
                aDos.writeByte(value);
            
            return 1;    
        }
 
        public String getName() { return "Byte"; }
        public int getType() { return BYTE; }
 
        /**
         * Integer.toHexString sees the sign-extended int, so a stored -1 prints as "Byte
         * 0xffffffff -1".
         */
        public String toString() { return this.getName()+" 0x"+Integer.toHexString(value)+" "+value; }
         
        protected int specificSize() { return 1; }
    }



    /**
     * Internal class for SHORT
     *
     */
    static class Short extends Value {
        private short value;

        public Short(int aValue) {
            // Narrowing cast: createShort(40000) stores -25536.
            value = (short)aValue;
        }

        public short shortValue() {
            return value;
        }
        
        public int intValue() {
            return value;
        }

        public long longValue() {
            return value;
        }
       
        protected Value parseSpecific(DataInputStream dis) throws UnsupportedEncodingException, IOException {
                // Two bytes, big-endian as DataInputStream defines, matching writeShort in
                // serializeSpecific.
                return Value.createShort(dis.readShort());
        }
   
        public int serializeSpecific(DataOutputStream aDos) throws IOException {
            if (null != aDos)
                aDos.writeShort(value);
            
            return 2;    
        }

        public String getName() { return "Short"; }
        public int getType() { return SHORT; }

        
        public String toString() { return this.getName()+" 0x"+Integer.toHexString(value)+" "+value; }
    
        protected int specificSize() { return 2; }        
    }



    /**
     * Internal class for INT
     *
     */
    static class Int extends Value {
        private int value;

        public Int(int aValue) {
            value = aValue;
        }

        public int intValue() {
            return value;
        }
        
        public long longValue() {
            return value;
        }

        /**
         * Four bytes, big-endian; the returned 4 must stay equal to specificSize.
         */
        public int serializeSpecific(DataOutputStream aDos) throws IOException {
            if (null != aDos)
                aDos.writeInt(value);
            
            return 4;    
        }    
        
        protected Value parseSpecific(DataInputStream dis) throws UnsupportedEncodingException, IOException {
            return Value.createInt(dis.readInt());
        }
            
        public String getName() { return "Int"; }
        public int getType() { return INT; }
          
        protected int specificSize() { return 4; }        
    }



    /**
     * Internal class for LONG
     *
     */
    static class Long extends Value {
        private long value;

        public Long(long aValue) {
            value = aValue;
        }

        public long longValue() {
            return value;
        }
        
        /**
         * Eight bytes, big-endian; booleanValue and intValue are not overridden, so narrowing a
         * Long throws NumberFormatException.
         */
        public int serializeSpecific(DataOutputStream aDos) throws IOException {
            if (null != aDos)
                aDos.writeLong(value);
            
            return 8;    
        }
        
        protected Value parseSpecific(DataInputStream dis) throws UnsupportedEncodingException, IOException {
            return Value.createLong(dis.readLong());
        }
  
        public String getName() { 
             return "Long"; 
        }
        
        public int getType() { return LONG; }
             
        /**
         * Prints the high and low 32-bit halves separately in hex, so 0x100000002 shows as "Long
         * 0x1 2" with leading zeros of the low half dropped.
         */
        public String toString() { return this.getName()+" 0x"+Integer.toHexString((int)(value>>32))+" "
                                          +Integer.toHexString((int)(value&0xFFFFFFFF)); }
      
        protected int specificSize() { return 8; }        
    }




    /**
     * Internal class for UNICODE
     *
     */
    static class Unicode extends Value {
        private String text = null;

        public Unicode(String aText) {
            text = aText;
        }

        public String getName() { return "Unicode"; }

        public int getType() { return UNICODE; }

        protected Value parseSpecific(DataInputStream dis) throws UnsupportedEncodingException, IOException {
            // The length is read signed, so prefixes above 32767 arrive negative and are rejected
            // along with zero; the prefix counts the trailing pad byte.
            int strLen = dis.readShort();
            if (strLen < 1)
                throw new IOException("Invalid length: " + strLen);
            // All strLen bytes are consumed to keep the stream aligned, but only the first
            // strLen-1 are decoded, so the final pad byte is dropped. For 00 04 'a' 'b' 'c' 00 the
            // result is "abc".
            byte buf[] = new byte[strLen];
            dis.readFully(buf);
            return Value.createUnicode(new String(buf,0, strLen-1,"UTF-8"));
        }
        
        public String unicodeValue() throws NumberFormatException { return text; }
 
        public int serializeSpecific(DataOutputStream aDos) throws IOException {
            // The string is encoded once so the prefix, data and returned count agree; "abc"
            // encodes as 00 04 61 62 63 00, returning 2 + 3 + 1 = 6.
            byte[] data = text.getBytes("UTF-8");
            if (null != aDos) {
                aDos.writeShort(data.length+1);
                aDos.write(data);
            
                // Utökat med en fyllbyte
                aDos.writeByte(0);           
            }
            
            return 2 + data.length + 1;    
        }
        
        public String toString() { return this.getName()+" '"+text+"'"; }
 
        /**
         * Recomputes the same 2 + UTF-8 length + 1 as serializeSpecific without a stream; UTF-8 is
         * a charset every Java platform must support, so the catch leaves len at 0 only in theory.
         */
        protected int specificSize() {
            int len = 0;       
            try {len =  text.getBytes("UTF-8").length;} catch (UnsupportedEncodingException e) {};
            
            return 2 + len + 1;
        }
    }



    /**
     * Base class for values holding a list of values
     *
     */
    abstract static class ArrayValue extends Value { 
        /**
         * Backing list of Value elements shared by ValueArray, DataArray and TermArray; the
         * subclasses only differ in how they frame it on the wire.
         */
        private Vector items;
        
        protected ArrayValue() {
            items = new Vector();
        }

        /**
         * The given Vector becomes the backing store itself, so later changes through either
         * reference are seen by both.
         */
        protected ArrayValue(Vector aArray) {
            items = aArray;
        }

        /**
         * Parses one value from buf and copies its items into this array; if the parsed value is
         * not an array, its items() call throws ArrayIndexOutOfBoundsException.
         */
        protected ArrayValue(byte[] buf) throws IOException {
            this();
            this.addItems(Value.parse(buf));
        }
        
        public void addItem(Value aName) {
            items.addElement(aName);
        }

        public int itemCount() {
            return items.size();
        }

        public Value getItem(int anIndex) {
            // Out-of-range indexes throw ArrayIndexOutOfBoundsException from Vector.elementAt.
            return (Value)items.elementAt(anIndex);
        }

        public void setItem(int anIndex,Value newValue) throws ArrayIndexOutOfBoundsException {
            items.setElementAt(newValue,anIndex);
        }

        public Enumeration items() {
            return items.elements();
        }

        /**
         * Appends the other value's items in order, so the source must be an array; each element
         * is added by reference, not copied.
         */
        public void addItems(Value aNames) {
            Value temp;
            Enumeration en = aNames.items();
            while (en.hasMoreElements()) {
                temp = (Value)en.nextElement();
                this.addItem(temp);
            }//while
        }

        public void removeAllItems() {
            items.removeAllElements();
        }

        public void removeItem(int anIndex) {
            items.removeElementAt(anIndex);
        }
    }




    /**
     * Internal class for BINARY
     *
     */
    static class Binary extends Value {
        private byte buf[] = null;
 
        public Binary(byte[] b) {
            buf = b;
        }
 
        public String getName() { return "Binary"; }
        public int getType() { return BINARY; }
 
        protected Value parseSpecific(DataInputStream dis) throws UnsupportedEncodingException,IOException {
            // A negative length is rejected before any allocation; zero yields an empty array.
            int len = dis.readInt();
            if (len < 0)
                throw new IOException("Invalid length: " + len);
            byte b[] = readBytes(dis, len);
            return Value.createBinary(b);
        }

        /**
         * Lengths up to 8192 are read straight into an exact buffer. Larger ones are read in
         * 8192-byte pieces into a growing stream, so a short stream ends in EOFException before a
         * full len-sized array is allocated. For len 20000 the loop reads 8192, 8192 and 3616
         * bytes.
         */
        private static byte[] readBytes(DataInputStream dis, int len) throws IOException {
            final int chunk = 8192;
            if (len <= chunk) {
                byte b[] = new byte[len];
                dis.readFully(b);
                return b;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream(chunk);
            byte tmp[] = new byte[chunk];
            int remaining = len;
            while (remaining > 0) {
                int n = Math.min(remaining, chunk);
                dis.readFully(tmp, 0, n);
                baos.write(tmp, 0, n);
                remaining -= n;
            }
            return baos.toByteArray();
        }
       
        public byte[] binaryValue() throws NumberFormatException {
            return buf;
        }
 
        public int serializeSpecific(DataOutputStream aDos) throws IOException {
            if (null != aDos) {
                // Payload is a four-byte length then the raw bytes, so an empty array costs 4
                // bytes and a 10-byte array 14.
                aDos.writeInt(buf.length);
                 aDos.write(buf);
            }    
            return 4 + buf.length;    
        }

        /**
         * Replaces the held buffer without copying.
         */
        protected void setBinary(byte[] aBuf) {
            buf = aBuf;
        }
    
        public String toString() { return this.getName()+" ("+buf.length+" bytes)"; }
 
        protected int specificSize() { return 4 + buf.length; }
    }


    /**
     * Internal class, use base class to generate EscapedBinary
     * 
     * All bytes are considered significant.
     * Special sequence ESC TYPE is special
     * Next value is the type. The type can be one of the following:
     * 0xDC(ESC_TERM) ESC_ will be skipped, and TERM will be considered as a binary value.
     * 0xDD(ESC_ESC): ESC and ESC will be removed.
     *
     */
    static class EscapedBinary extends Binary {
        /**
         * TERM ends the payload on the wire; ESC starts a two-byte escape whose second byte,
         * ESC_ESC or ESC_TERM, stands for a literal ESC or TERM.
         */
        static final int ESC      = 0xdb;
        static final int TERM     = 0xc0;
        static final int ESC_ESC  = 0xdd;
        static final int ESC_TERM = 0xdc;
 
        public EscapedBinary(byte[] b) {
            super(b);
        }
 
        public String getName() { return "EscBin"; }
        public int getType() { return ESCAPED_BINARY; }
 
        protected Value parseSpecific(DataInputStream dis) throws UnsupportedEncodingException,IOException {
            int b;              
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // dis.read returns the byte as 0 to 255, or -1 at end of stream, so it compares
            // directly with the int constants; end of stream without a TERM is accepted as the end
            // of the data.
            b = dis.read();
            while (-1 != b && TERM != b) {
                if (ESC == b) {
                    // Only ESC_ESC after ESC gives a literal ESC; any other following byte,
                    // including ESC_TERM, is decoded as a literal TERM.
                    b = dis.read();
                    if (ESC_ESC == b)
                        baos.write(ESC);
                    else
                        baos.write(TERM);
                } else {
                    baos.write(b);
                }                              
                b = dis.read();
            }

            return Value.createEscapedBinary(baos.toByteArray());
        }
 
        public int serializeSpecific(DataOutputStream aDos) throws IOException {
            // The buffer comes from Binary through binaryValue; masking with 0xFF makes signed
            // bytes match the unsigned constants. Example: bytes 01 C0 DB are written as 01 DB DC
            // DB DD C0 and the count is 6.
            byte[] buf = binaryValue();
            int count = 0;
            // TERM and ESC bytes are escaped; a TERM ends the data
            for (int i=0;i<buf.length;i++) {
                switch (buf[i] & 0xFF) {
                case TERM:
                    if (null != aDos) {
                        aDos.write(ESC);
                        aDos.write(ESC_TERM);
                    }
                    count += 2;
                    break;
                case ESC:
                    if (null != aDos) {
                        aDos.write(ESC);
                        aDos.write(ESC_ESC);
                    }
                    count += 2;
                    break;
                default:
                    if (null != aDos)
                        aDos.write(buf[i] & 0xFF);
                    count++;
                    break;
                }
            }
            
            if (null != aDos) {
                aDos.write(TERM);
            }
            // The closing TERM is counted even when no stream is given, so a null-stream call
            // returns the exact encoded length.
            count++;

            return count;
        }

        public String toString() { 
                int len = binaryValue().length;
                return this.getName()+" ("+len+" bytes)"; 
        }
        
        /**
         * Size is found by running the encoder in counting mode with a null stream, since the
         * escaped length depends on how many TERM and ESC bytes the data holds.
         */
        protected int specificSize() {
            int size = 0;
            try {
                size = serializeSpecific(null);
            } catch (IOException ioe) {};
            
            return size;
        }
    }




    /**
     * Array of values, each serialized with its type.
     * The number of items is stored in a SHORT at the beginning of the array.
     * 
     */
    static class ValueArray extends ArrayValue {    
        public ValueArray() {
            super();
        }
        
        /**
         * Writes a two-byte count followed by each item with its own type byte; the count starts
         * at 2 for that prefix. For an Int 5 and a Boolean true the payload is 00 02, 04 00 00 00
         * 05, 01 01, returning 9.
         */
        public int serializeSpecific(DataOutputStream aDos) throws IOException {   
            Value temp;
            int count = 2;
            
            if (null != aDos)
                aDos.writeShort(itemCount());        
            // Use Enumeration
            Enumeration en = items();
            while (en.hasMoreElements()) {
                temp = (Value)en.nextElement();
                count+=temp.serialize(aDos);
            }//while
            
            return count;
        }//serialize

        /**
         * Items are read with Value.parse, so each may be any registered type, including nested
         * arrays.
         */
        protected Value parseSpecific(DataInputStream dis) throws UnsupportedEncodingException, IOException {
            int count;
            Value resArr,temp;
            
            // The count is an unsigned short, so up to 65535 items are read.
            count = dis.readUnsignedShort();
            resArr = Value.createValueArray();
            for (int i=0;i<count;i++) {
                temp = Value.parse(dis);       
                resArr.addItem(temp);
            }//for
     
            return resArr;
        }
    
        public String getName() { 
             return "Value[]"; 
        }
        
        public int getType() { return VALUE_ARRAY; }
               
        /**
         * Sums full item sizes (type byte included) plus the 2-byte count, matching
         * serializeSpecific.
         */
        protected int specificSize() {
            Enumeration en = items();
            int size = 2;
            while (en.hasMoreElements()) {
                Value temp = (Value)en.nextElement();
                size += temp.size();
                temp = null;
            }
            
            return size;
        }      
    }




    /**
     * Array of values of one type.
     * The number of items is stored in a SHORT, followed by the type byte
     * once and then the specific data of each item.
     * 
     */
    static class DataArray extends ArrayValue {   
        public DataArray() {
            super();
        }

        /**
         * Writes the count, then the first item's type byte once, then only the payload of every
         * item; count starts at 3 for those two fields. Items should all share the first item's
         * type, because the reader parses every later item with the previous item's parseSpecific.
         * Two Shorts 1 and 2 give 00 02 03 00 01 00 02, seven bytes.
         */
        public int serializeSpecific(DataOutputStream aDos) throws IOException {  
            Value temp;
            int count = 3;
            boolean first = true;
            if (null != aDos)
                aDos.writeShort(itemCount());
        
            // Use Enumeration
            Enumeration en = items();
            while (en.hasMoreElements()) {
                temp = (Value)en.nextElement();
                if (first) {
                    first = false;
                    temp.serializeType(aDos);
                }
                count += temp.serializeSpecific(aDos);
            }//while

            // An empty array still writes a zero placeholder for the type byte, keeping the 3-byte
            // header the size counts and that the parser skips.
            if (first && (null != aDos))
                aDos.writeByte(0);

            return count;
        }//serialize

        protected Value parseSpecific(DataInputStream dis) throws UnsupportedEncodingException, IOException { 
            Value  temp = null;
            int i,count;
              
            Value resArr;
            
            // A count of zero, from an unsigned short, consumes only the placeholder type
            // byte. Otherwise the first item is read with its type byte, and each later item is
            // parsed using the previous item as the prototype.
            count  = dis.readUnsignedShort();

            resArr = createDataArray();            
            if (count > 0){
                for (i=0;i<count;i++) {               
                    if (null == temp)
                        temp = Value.parse(dis);  // Read type
                    else
                        temp = temp.parseSpecific(dis); // Use already found type
                    resArr.addItem(temp);
                }//for
            } else { // Read type
                  dis.readByte(); // Read type
            }
            
            return resArr;
        }
    
        public String getName() {
             return "Data[]"; 
        }

        public int getType() { return DATA_ARRAY; }
             
        /**
         * Header of 3 bytes plus each item's payload only, since the shared type byte is already
         * in the header.
         */
        protected int specificSize() {
            Enumeration en = items();
            int size = 3;
            while (en.hasMoreElements()) {
                Value temp = (Value)en.nextElement();
                size += temp.specificSize();
                temp = null;
            }
            
            return size;
        }      
    }




    /**
     * Array of values, each serialized with its type, ended by a TERMINATOR.
     * 
     */
    public static class TermArray extends ArrayValue  {
        public TermArray() {
            super();
        }
        

        public TermArray(Vector aArray) {
            super(aArray);
         }


        public TermArray(byte[] buf) throws IOException {
            super(buf);
        }


        /**
         * Each item is written with its type byte, then the registered Terminator prototype writes
         * its lone type byte, so one Byte 7 gives 02 07 0B and returns 3.
         */
        public int serializeSpecific(DataOutputStream aDos) throws IOException {  
            Value temp;
            int count = 0;
            Enumeration en = this.items();
            while (en.hasMoreElements()) {
                temp = (Value)en.nextElement();

                count += temp.serialize(aDos);
            }//while
            
            count += types[TERMINATOR].serialize(aDos);
            
            return count;
        }//serialize

        /**
         * Reads typed values until one whose type is TERMINATOR; a nested TermArray consumes its
         * own terminator, so nesting works, while a stream that ends first makes readByte throw
         * EOFException.
         */
        protected Value parseSpecific(DataInputStream dis) throws UnsupportedEncodingException, IOException { 
            Value temp;
            Value resArr = Value.createTermArray();

            temp = Value.parse(dis);
            while (TERMINATOR != temp.getType()) {
                resArr.addItem(temp);
                temp = Value.parse(dis);
            }
            
            return resArr;
        }
   
        public String getName() { 
             return "Term[]"; 
        }
        
        public int getType() { return TERM_ARRAY; }

             
        /**
         * Adds one byte for the terminator's type code, which has no payload.
         */
        protected int specificSize() {
            Enumeration en = items();
            int size = 0;
            while (en.hasMoreElements()) {
                Value temp = (Value)en.nextElement();
                size += temp.size();
                temp = null;
            }
            
            size++; // Terminator
            
            return size;
        }       
    }




    /**
     * Internal class for TERMINATOR
     *
     */
    static class Terminator extends Value {
        public Terminator() {
        }
 
        /**
         * Terminator carries no payload, so nothing is read after its type byte.
         */
        public Value parseSpecific(DataInputStream dis) throws UnsupportedEncodingException,IOException {
            return Value.createTerminator();
        }
       
        public String getName() { return "TERM"; }
        public int getType() { return TERMINATOR; }
 
        /**
         * Writes nothing; serialize still emits the type byte, making a terminator one byte long.
         */
        public int serializeSpecific(DataOutputStream aDos) throws IOException {
            return 0;    
        }
 
        protected int specificSize() { return 0; }        
    }


    /**
     * Internal class for NULL
     *
     */
    static class Null extends Value {
        public Null() {
        }

        public Value parseSpecific(DataInputStream dis)  throws UnsupportedEncodingException,IOException{
            return Value.createNull();
        }

        public String getName() { return "Null"; }
        public int getType() { return NULL; }

        /**
         * Null is encoded as its type byte alone.
         */
        public int serializeSpecific(DataOutputStream aDos) throws IOException {
            return 0;    
        }
   
        protected int specificSize() { return 0; }
    
        /**
         * Lets a Null stand in for a missing string, pairing with createUnicode(null) returning a
         * Null.
         */
        public String unicodeValue() throws NumberFormatException { return null; }        
    }
}
