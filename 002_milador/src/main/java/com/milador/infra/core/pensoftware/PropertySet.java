/*
 * Keeps a static, process-wide catalogue of property descriptors, each giving an id, version, text
 * name, value type, size limits and an initial value. Building each descriptor adds it to one
 * shared map keyed by boxed Short id, under every id in its range, appended to a Vector that holds
 * all versions for that id. The static lookups read only that map: by id, by id and version, by
 * case-insensitive name, or all at once. Because the constants below register themselves while the
 * class initializes, the map is declared before them and filled in their declaration order.
 * getInitialValue turns a descriptor's text payload into a Value, either as literal Unicode text
 * or by parsing a hex string into bytes for ValueFormat.decode.
 */
package com.milador.infra.core.pensoftware;

import com.milador.infra.core.protocol.BadDataFormatException;
import com.milador.infra.core.protocol.Value;
import com.milador.infra.core.protocol.ValueFactory;
import com.milador.infra.core.protocol.protocol_1_0.ValueFormat;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Static registry class; all state lives in the properties map, and its contents are fixed once
 * the class has initialized, since the only code that registers descriptors is the package-private
 * PropertyDescriptor constructor.
 */
public class PropertySet {
	// static hash map with properties keyed by property ID.
	private final static HashMap properties = new HashMap();

    /**
      * Returns an iteration of all of the descriptors in the PropertySet.
      *
      * @return iteration of all descriptors
      */
    public static final Iterator getAll(){
        // Collects distinct descriptors into a new Vector, so callers cannot change the map
        // through the returned iterator.
        Vector res = new Vector();
        // Each map value is the Vector of versions stored under one id, so one ranged descriptor
        // appears under many keys.
        Iterator iter = properties.values().iterator();
        while( iter.hasNext() ){
            // The cast holds because the constructor is the only code shown that puts values into
            // the map, and it always puts a Vector.
            Vector versions = (Vector)(iter.next()) ;
            Iterator versionsIter = versions.iterator();
            while( versionsIter.hasNext() ){
                PropertyDescriptor pd = (PropertyDescriptor)(versionsIter.next());
                // Removes the repeats from ranged descriptors, for example
                // LANGUAGE_RESOURCE_START, which sits under 256 keys and must be returned once;
                // contains uses equals, which PropertyDescriptor does not override, so this
                // compares identity and costs one scan of res per element.
                if( !res.contains( pd ) ){
                    res.add( pd );
                }
            }
        }
        // Order follows HashMap iteration, so it is unspecified and need not match declaration
        // order.
        return res.iterator();
    }

	/**
      * Returns the property with a specific version from the PropertySet.
      *
      * @param id The id for the requested Property
      * @param version The version of the requested Property
      * @return Description of the Property found in the PropertySet. Null if not
      * found.
      */
	public static final PropertyDescriptor get( short id, byte version ){

        // Reuses the id lookup, which returns an empty array for an unknown id, so the loop below
        // simply finds nothing and null is returned.
        PropertyDescriptor[] res = get( id );
        // Scans in registration order and returns the first match; no check stops two descriptors
        // with the same id and version, and then the one declared first wins. Example:
        // get((short)12, (byte)3) walks OUTBOX1 and OUTBOX2 and returns OUTBOX3.
        for( int i = 0; i < res.length; i++ ){
            if( res[i].getVersion() == version ){
                return res[i];
            }
        }
        // Reached both for an unknown id and for a known id with no such version, so callers
        // cannot tell these cases apart from the null.
        return null;
    }

	/**
      * Returns all PropertyDescriptors in the PropertySet by Id
      *
      * @param id The id for the requested Property
      * @return Descriptions of the Property found in the PropertySet. An empty
      * array if not found.
      */
	public static final PropertyDescriptor[] get( short id ){

        // The key is boxed as Short to match the keys the constructor puts in; a lookup with an
        // Integer key would never match. Any id inside a registered range matches, for example
        // 7937 finds LANGUAGE_RESOURCE_START.
        Vector propertyVersions = (Vector)(properties.get(new Short(id)));
        if( propertyVersions != null ){
            // Copies the versions into a new array in the order they were declared, so callers can
            // change the array without touching the map; for id 12 this yields OUTBOX1 to OUTBOX5.
            return (PropertyDescriptor[])propertyVersions.toArray(new PropertyDescriptor[0]);
        }else{
            // Returns an empty array rather than null, so callers can loop over the result without
            // a null check.
            return new PropertyDescriptor[0];
        }

	}

    /**
     * Finds a descriptor by its text name, ignoring case, so "pen_id" finds PEN_ID. Alias fields
     * such as PEN_TIME are not names: get("PEN_TIME") throws, because the descriptor's name is
     * PEN_TIME1.
     */
    public static final PropertyDescriptor get( String mnemonic ) throws NotSupportedException {

        PropertyDescriptor property;
        Vector versions;
        // This local iterator hides the static field of the same name, which is why the map is
        // reached below as PropertySet.properties.
        Iterator properties = PropertySet.properties.keySet().iterator();
        while( properties.hasNext() ){
            versions = (Vector)PropertySet.properties.get( properties.next() );
            // Ranged descriptors are visited once per key they cover; that only repeats work,
            // because the first match returns at once.
            for( int i = 0; i < versions.size(); i++ ){
                property = (PropertyDescriptor)versions.elementAt(i);
                if( property.getMnemonic().equalsIgnoreCase( mnemonic ) ){
                    return property;
                }
            }
        }

        // Reached when no name matches, including for a null argument: equalsIgnoreCase returns
        // false for null, so nothing ever matches it.
        throw new NotSupportedException( "No such property '" + mnemonic +"'" );

    }

	/**
      * PropertyDescriptors describes a single PEN Property in the
      * PropertySet properties hash.
      */
	public static class PropertyDescriptor{
		/**
		 * First id of this descriptor's range; public and final, and also returned by getId.
		 */
		public final short id;
		/**
		 * Count of consecutive ids the constructor registers this descriptor under, starting at
		 * id.
		 */
		private short range;		// default range
		/**
		 * Separates descriptors that share an id; get(id, version) compares against it.
		 */
		private byte version;
		private String mnemonic;  // name of the property
		/**
		 * Index returned by ValueFactory.typeFromString for the part of the type text before any
		 * colon.
		 */
		private int type;         // type index of the property
        private int dataArrayType;  // same type format as above but describes the type of data in the array
                                    // If this Property is not of a DataArray type -1 will be found here.
		private int maxLength;	// maximum length
		/**
		 * Stored as given and only returned by getMaxBytes; nothing in this class checks it.
		 */
		private int maxBytes;
		/**
		 * Text that is either empty, a hex string starting with "0x" or "0X", or literal text;
		 * getInitialValue tells these three cases apart.
		 */
		private String payload;   // default value
		/**
          * Method PropertyDescriptor Constructor of PropertyDescriptor.
          *
          * @param id PEN property id
          * @param range Number of PEN properties of a given kind
          * @param version Version of the property
          * @param mnemonic Mnemonic description of the property
          * @param type Data type
          * @param maxLength
          * @param maxBytes
          * @param payload Default value
          */
		PropertyDescriptor(short id, short range, byte version, String mnemonic, String type,
						   int maxLength, int maxBytes, String payload){
			// All fields are set before the registration loop at the end, so no lookup can reach a
			// descriptor that is only half built.
			this.id = id;
			this.range = range;
			this.mnemonic = mnemonic;
			this.maxLength = maxLength;
			this.maxBytes = maxBytes;
            this.version = version;
			this.payload = payload;

            // getType keeps only the part before the first colon, so "DATA_ARRAY:BYTE" is resolved
            // as "DATA_ARRAY".
            this.type = getType( type );

            // 9 is the DATA_ARRAY type
            if( this.type == com.milador.infra.value.Value.DATA_ARRAY ){
                // A type string such as "DATA_ARRAY:SHORT" carries the member type after the
                // colon.
                int separatorPosition = type.indexOf(':');
                if( separatorPosition != -1 ){
                    // The member text goes through getType again, which cuts at any further colon,
                    // so "DATA_ARRAY:A:B" gives the member type of "A".
                    this.dataArrayType = getType( type.substring( separatorPosition + 1 ) );
                }else{
                    // no member type given
                    this.dataArrayType = ValueFactory.ANY;
                }
            }else{
                // Any type other than a data array gets -1 here, which getDataArrayType passes on
                // to callers.
                this.dataArrayType = -1;
            }

			// Registers this descriptor under each id from id to id+range-1; for example
			// SHORTCUT_START (8448, range 32) fills keys 8448 to 8479. A range of zero or less
			// registers nothing, leaving the descriptor unreachable by lookup.
			for(short i=0;i<range;++i){
                // The sum is an int and is cast back to short, so an id past 32767 would wrap to a
                // negative key; the ranges declared here end at most at 12639.
                Vector propertyVersions = (Vector)(properties.get(new Short((short)(id+i))));
                // The first descriptor for an id creates that id's versions Vector; later versions
                // of that id are appended to it.
                if( propertyVersions == null ) {
                    propertyVersions = new Vector();
                    properties.put( new Short((short)(id+i)), propertyVersions );
                }
                // Append order is declaration order, which decides both the order of get(id)
                // results and which duplicate get(id, version) finds first.
                propertyVersions.add(this);
			}
		}

        /**
          * Returns the data type index of a given string representation.
          *
          * @param stringType The string data type
          * @return The type index given as data type in the object factory.
          */
        private int getType( String stringType ){
            // Without a colon the text is used whole, so "LONG" is passed on unchanged.
            int separatorPosition = stringType.indexOf(':');
            if( separatorPosition != -1 ){
                stringType = stringType.substring( 0, separatorPosition );
            }

            // Whatever typeFromString returns for unknown or empty text, as with DEBUG_MASK's
            // empty type, is stored as is, with no check here.
            return ValueFactory.typeFromString( stringType );
        }


		/**
          * Method getId.
          *
          * @return short The id for this property
          */
		public short getId(){ return this.id; }

        /**
         * Used by get(id, version) to pick one of several descriptors registered under the same
         * id.
         */
        public byte getVersion(){ return this.version; }

		/**
          * Method getMnemonic.
          *
          * @return String The name of this property
          */
		public String getMnemonic(){ return mnemonic; }

		/**
          * Method getMaxLength.
          *
          * @return the max length
          */
		public int getMaxLength(){ return maxLength; }

		/**
          * Method getMaxBytes.
          *
          * @return the max bytes
          */
		public int getMaxBytes(){ return maxBytes; }

		/**
          * Method getType.
          *
          * @return the data type
          */
		public int getType(){ return type; }

		/**
          * Method getRange.
          *
          * @return the range
          */
		public short getRange(){ return range; }

		/**
          * Method getInitialValue.
          *
          * @return the initial value
          * @throws IOException when incorrect value read
          * @throws BadDataFormatException when unknown payload format is obtained
          */
		public Value getInitialValue() throws BadDataFormatException, IOException{
			// initial values are given as hex dumps in a string. we convert them to bytes here.
			// if there is no payload this property is treated as void
			if( payload.length() != 0 ){
				// The prefix check ignores case, so both "0x" and "0X" count as hex; any other
				// non-empty payload, such as the LOCAL_URL text, becomes a Unicode value of that
				// text.
				if( !payload.toUpperCase().startsWith("0X") ){
					return ValueFactory.createUnicode(payload);
				}
				// Drops the two-character prefix; "0xAB12" leaves "AB12".
				String hexString = payload.substring(2);
				// Each byte needs two hex digits, so "0xABC" fails here rather than dropping a
				// digit.
				if( hexString.length() % 2 != 0 ){
					// odd number of hex digits
					throw new BadDataFormatException("Illegal data length for payload of property '"+mnemonic+"'");
				}
				// Two digits make one byte, so "AB12" gives a 2-byte array.
				byte[] data = new byte[hexString.length()/2];
				for( int i=0; i<hexString.length(); i+=2 ){
					// Each pair is parsed as base 16 and narrowed to a byte: "AB" is 171, stored
					// as -85, and "12" is 18. A non-hex pair makes parseInt throw
					// NumberFormatException, which is not one of the declared exceptions.
					data[i/2] = (byte)Integer.parseInt( hexString.substring(i, i+2), 16 );
				}
				// Wraps the bytes in a stream and passes (short)1 as the second argument to
				// ValueFormat.decode; any IOException or BadDataFormatException from decoding
				// passes on to the caller.
				return ValueFormat.decode(new DataInputStream( new ByteArrayInputStream( data )),(short)1);
			}else{
				// An empty payload yields null, which callers must be ready for, for example with
				// PEN_BRAND.
				return null;
			}
		}

        /**
          * Returns DATA_ARRAY member type.
          *
          * <p>If this is not a data array this will return -1.
          *
          * @return int The data array type
          */
        public int getDataArrayType(){
            // Returns the member type index for data-array descriptors, ValueFactory.ANY when no
            // member type was given, and -1 otherwise.
            return dataArrayType;
        }


	}

	/**
	 * Each constant is registered in the shared map as it is built, during class initialization;
	 * that works only because the properties field is declared above and so is created first.
	 */
	public static final PropertyDescriptor PEN_ID =
		new PropertyDescriptor( (short)0, (short)1, (byte) 1, "PEN_ID", "LONG", 0, 0, "0x050000000000000000");
	public static final PropertyDescriptor PEN_SOFTWARE_VERSION =
		new PropertyDescriptor( (short)1, (short)1, (byte) 1, "PEN_SOFTWARE_VERSION", "SHORT", 0, 0, "0x030000");
	public static final PropertyDescriptor MODEM =
		new PropertyDescriptor( (short)2, (short)1, (byte) 1, "MODEM", "UNICODE", 0, 64, "0x06000100");
	public static final PropertyDescriptor PEN_FREE_MEMORY =
		new PropertyDescriptor( (short)3, (short)1, (byte) 1, "PEN_FREE_MEMORY", "LONG", 0, 0, "0x050000000000000000");
	public static final PropertyDescriptor PEN_LOCAL_ERRORS =
		new PropertyDescriptor( (short)4, (short)1, (byte) 1, "PEN_LOCAL_ERRORS", "DATA_ARRAY:BYTE", 10, 0, "0x09000a0200000000000000000000");
	public static final PropertyDescriptor PEN_BATTERY_LEVEL =
		new PropertyDescriptor( (short)5, (short)1, (byte) 1, "PEN_BATTERY_LEVEL", "BYTE", 0, 0, "0x0264");
	public static final PropertyDescriptor TRANSACTION_DATA =
		new PropertyDescriptor( (short)6, (short)1, (byte) 1, "TRANSACTION_DATA", "VALUE_ARRAY", 0, 0, "0x0800060500000000000000000200060001000500000000000000000900000306000100");
	public static final PropertyDescriptor RESULT_CONFIRM =
		new PropertyDescriptor( (short)7, (short)1, (byte) 1, "RESULT_CONFIRM", "BOOLEAN", 0, 0, "0x0100");
	public static final PropertyDescriptor RESULT_AUTHENTICATE =
		new PropertyDescriptor( (short)8, (short)1, (byte) 1, "RESULT_AUTHENTICATE", "BOOLEAN", 0, 0, "0x0100");
	public static final PropertyDescriptor MILADOR_KEY_ID =
		new PropertyDescriptor( (short)10, (short)1, (byte) 1, "MILADOR_KEY_ID", "INT", 0, 0, "0x0400000000");
	public static final PropertyDescriptor PREDEFINED_LANGUAGES =
		new PropertyDescriptor( (short)11, (short)1, (byte) 1, "PREDEFINED_LANGUAGES", "DATA_ARRAY:UNICODE", 0, 0, "0x09000000");
	public static final PropertyDescriptor OUTBOX1 =
		new PropertyDescriptor( (short)12, (short)1, (byte) 1, "OUTBOX1", "VALUE_ARRAY", 0,0, "0x080000");
	/**
	 * Same id as OUTBOX1 with a higher version, so get((short)12) returns all five OUTBOX
	 * descriptors in the order they appear here.
	 */
	public static final PropertyDescriptor OUTBOX2 =
		new PropertyDescriptor( (short)12, (short)1, (byte) 2, "OUTBOX2", "VALUE_ARRAY", 0,0, "0x080000");
	public static final PropertyDescriptor OUTBOX3 =
		new PropertyDescriptor( (short)12, (short)1, (byte) 3, "OUTBOX3", "VALUE_ARRAY", 0,0, "0x080000");
	public static final PropertyDescriptor OUTBOX4 =
		new PropertyDescriptor( (short)12, (short)1, (byte) 4, "OUTBOX4", "VALUE_ARRAY", 0,0, "0x080000");
	public static final PropertyDescriptor OUTBOX5 =
		new PropertyDescriptor( (short)12, (short)1, (byte) 5, "OUTBOX5", "VALUE_ARRAY", 0,0, "0x080000");
	public static final PropertyDescriptor CAPABILITIES =
		new PropertyDescriptor( (short)13, (short)1, (byte) 1, "CAPABILITIES", "INT", 0, 0, "0x0400000000");
	/**
	 * maxLength here is stored only; the payload is not checked against it.
	 */
	public static final PropertyDescriptor BATTERY_LEVEL_VERBOSE =
		new PropertyDescriptor( (short)14, (short)1, (byte) 1, "BATTERY_LEVEL_VERBOSE", "DATA_ARRAY:SHORT", 5, 0, "0x0900040300640001000000020000");
	public static final PropertyDescriptor BT_PAIRED_DEVICES =
		new PropertyDescriptor( (short)15, (short)1, (byte) 1, "BT_PAIRED_DEVICES", "DATA_ARRAY:VALUE_ARRAY", 0, 0, "0x09000000");
	/**
	 * Shares id 15 with BT_PAIRED_DEVICES and BT_PAIRED_DEVICES3; the member type text after the
	 * colon is "VALUE_ARRAY".
	 */
	public static final PropertyDescriptor BT_PAIRED_DEVICES2 =
		new PropertyDescriptor( (short)15, (short)1, (byte) 2, "BT_PAIRED_DEVICES2", "DATA_ARRAY:VALUE_ARRAY", 0, 0, "0x09000000");
	public static final PropertyDescriptor BT_PAIRED_DEVICES3 =
		new PropertyDescriptor((short)15, (short)1, (byte) 3, "BT_PAIRED_DEVICES3", "DATA_ARRAY:VALUE_ARRAY", 0, 0, "0x09000000");
	public static final PropertyDescriptor PEN_REVISIONS =
		new PropertyDescriptor( (short)16, (short)1, (byte) 1, "PEN_REVISIONS", "VALUE_ARRAY", 0, 0, "0x080006060001000600010006000100060001000600010006000100");
	public static final PropertyDescriptor PEN_REVISIONS2 =
		new PropertyDescriptor( (short)16, (short)1, (byte) 2, "PEN_REVISIONS2", "VALUE_ARRAY", 0, 0, "0x080007060001000600010006000100060001000600010006000100033801");
	public static final PropertyDescriptor CLOCK_SET =
		new PropertyDescriptor( (short)17, (short)1, (byte) 1, "CLOCK_SET", "INT", 0, 0, "0x0400000000");
	public static final PropertyDescriptor FEATURE_SET =
		new PropertyDescriptor( (short)18, (short)1, (byte) 1, "FEATURE_SET", "BINARY", 0, 0, "0x070000000100");
	public static final PropertyDescriptor DEBUG_RAM =
		new PropertyDescriptor( (short)19, (short)1, (byte) 1, "DEBUG_RAM", "BINARY", 0, 0, "0x0700000000");
	public static final PropertyDescriptor PEN_PARAMETER_MEMORY =
		new PropertyDescriptor( (short)20, (short)1, (byte) 1, "PEN_PARAMETER_MEMORY", "DATA_ARRAY:INT", 0, 0, "0x0900030400000000000000000000000000000000");
	public static final PropertyDescriptor OUTBOX_IDS =
		new PropertyDescriptor( (short)21, (short)1, (byte) 1, "OUTBOX_IDS", "DATA_ARRAY:SHORT", 0, 0, "0x09000000");
	public static final PropertyDescriptor STYLO_SETTINGS =
		new PropertyDescriptor( (short)22, (short)1, (byte) 1, "STYLO_SETTINGS", "BINARY", 0, 0, "0x0700000000");
	public static final PropertyDescriptor CHARGING_STATUS =
		new PropertyDescriptor( (short)23, (short)1, (byte) 1, "CHARGING_STATUS", "VALUE_ARRAY", 6, 0, "0x080006000000000300000300000200030000");
	public static final PropertyDescriptor MMI_MEMORY_PERCENT =
		new PropertyDescriptor( (short)24, (short)1, (byte) 1, "MMI_MEMORY_PERCENT", "BYTE", 0, 0, "0x0200");
	public static final PropertyDescriptor PEN_TIME_VERBOSE1 =
		new PropertyDescriptor( (short)25, (short)1, (byte) 1, "PEN_TIME_VERBOSE1", "DATA_ARRAY:LONG", 3, 0, "0x09000305000000000000000000000000000000000000000000000000");
	public static final PropertyDescriptor PEN_TIME_VERBOSE2 =
		new PropertyDescriptor( (short)25, (short)1, (byte) 2, "PEN_TIME_VERBOSE2", "DATA_ARRAY:LONG", 5, 0, "0x0900050500000000000000000000000000000000000000000000000000000000000000000000000000000000");
	public static final PropertyDescriptor PEN_PROPERTIES_RANGE =
		new PropertyDescriptor( (short)26, (short)1, (byte) 1, "PEN_PROPERTIES_RANGE", "VALUE_ARRAY", 10, 0, "0x08000A0300000300000200020002000200040000000004000000000400000000030000");
	public static final PropertyDescriptor POSITIONING_STATS =
		new PropertyDescriptor( (short)27, (short)1, (byte) 1, "POSITIONING_STATS", "DATA_ARRAY:INT", 4, 0, "0x0900040400000000000000000000000000000000");
	public static final PropertyDescriptor MANUFACTURING_RESULT_FLAG =
		new PropertyDescriptor( (short)28, (short)1, (byte) 1, "MANUFACTURING_RESULT_FLAG", "BYTE", 0, 0, "0x0200");
	public static final PropertyDescriptor OUTBOX_FREE_ITEMS =
		new PropertyDescriptor( (short)29, (short)1, (byte) 1, "OUTBOX_FREE_ITEMS", "SHORT", 0, 0, "0x030000");
	public static final PropertyDescriptor DAS_DIFF =
		new PropertyDescriptor( (short)31, (short)1, (byte) 1, "DAS_DIFF", "LONG", 0, 0, "0x050000000000000000");
	public static final PropertyDescriptor NBOS_DIFF =
		new PropertyDescriptor( (short)32, (short)1, (byte) 1, "NBOS_DIFF", "LONG", 0, 0, "0x050000000000000000");
	public static final PropertyDescriptor SYSTEM_TIME =
		new PropertyDescriptor( (short)33, (short)1, (byte) 1, "SYSTEM_TIME", "LONG", 0, 0, "0x050000000000000000");
	public static final PropertyDescriptor PGC_VERSION =
		new PropertyDescriptor( (short)34, (short)1, (byte) 1, "PGC_VERSION", "SHORT", 0, 0, "0x030101");
	public static final PropertyDescriptor MANUFACTURER_DATA =
		new PropertyDescriptor( (short)35, (short)1, (byte) 1, "MANUFACTURER_DATA", "BINARY", 0, 0, "0x0700000000");
	/**
	 * An empty payload makes getInitialValue return null instead of a decoded value.
	 */
	public static final PropertyDescriptor PEN_BRAND =
		new PropertyDescriptor( (short)36, (short)1, (byte) 1, "PEN_BRAND", "UNICODE", 0, 0, "");
	public static final PropertyDescriptor STARTUP_TIME =
		new PropertyDescriptor( (short)37, (short)1, (byte) 1, "STARTUP_TIME", "INT", 0, 0, "");
	public static final PropertyDescriptor COMM_STATE =
		new PropertyDescriptor( (short)38, (short)1, (byte) 1, "COMM_STATE", "INT", 0, 0, "");
	public static final PropertyDescriptor LAST_ERROR =
		new PropertyDescriptor( (short)39, (short)1, (byte) 1, "LAST_ERROR", "INT", 0, 0, "");
	public static final PropertyDescriptor PEN_TYPE =
		new PropertyDescriptor( (short)40, (short)1, (byte) 1, "PEN_TYPE", "BYTE", 0, 0, "");


	/**
	 * Range 256 makes this one object answer for every id from 7936 to 8191, and getAll returns it
	 * once.
	 */
	public static final PropertyDescriptor LANGUAGE_RESOURCE_START =
		new PropertyDescriptor( (short)7936, (short)256, (byte) 1, "LANGUAGE_RESOURCE_START", "BINARY", 0, 0, "0x0700000000");
	public static final PropertyDescriptor START_INTERNET =
		new PropertyDescriptor( (short)8192, (short)1, (byte) 1, "START_INTERNET", "BINARY", 0, 0, "0x0700000000");
	public static final PropertyDescriptor START_LOCAL =
		new PropertyDescriptor( (short)8193, (short)1, (byte) 1, "START_LOCAL", "BINARY", 0, 0, "0x0700000000");
	/**
	 * The payload has no hex prefix, so getInitialValue returns it as a Unicode value of that
	 * text.
	 */
	public static final PropertyDescriptor LOCAL_URL =
		new PropertyDescriptor( (short)8194, (short)1, (byte) 1, "LOCAL_URL", "UNICODE", 0, 0, "http://localhost:1267/");
	public static final PropertyDescriptor PLS_URL =
		new PropertyDescriptor( (short)8195, (short)1, (byte) 1, "PLS_URL", "UNICODE", 0, 0, "http://pls.vendor.example/1/");
	public static final PropertyDescriptor CONFIRM_FLAGS_NBSS =
		new PropertyDescriptor( (short)8196, (short)1, (byte) 1, "CONFIRM_FLAGS_NBSS", "LONG", 0, 0, "0x050015016000296595");
	public static final PropertyDescriptor LAST_PROPERTY_UPDATE =
		new PropertyDescriptor( (short)8197, (short)1, (byte) 1, "LAST_PROPERTY_UPDATE", "INT", 0, 0, "0x0400000000");
	public static final PropertyDescriptor LAST_GLOBAL_PROPERTY_UPDATE =
		new PropertyDescriptor( (short)8198, (short)1, (byte) 1, "LAST_GLOBAL_PROPERTY_UPDATE", "INT", 0, 0, "0x0400000000");
	public static final PropertyDescriptor LOCALLY_ENABLED1 =
		new PropertyDescriptor( (short)8199, (short)1, (byte) 1, "LOCALLY_ENABLED1", "BOOLEAN", 0, 0, "0x0100");
	public static final PropertyDescriptor LOCALLY_ENABLED2 =
		new PropertyDescriptor( (short)8199, (short)1, (byte) 2, "LOCALLY_ENABLED2", "BOOLEAN", 0, 0, "0x0101");
	public static final PropertyDescriptor CSSP_ID =
		new PropertyDescriptor( (short)8200, (short)1, (byte) 1, "CSSP_ID", "INT", 0, 0, "0x0400000000");
	public static final PropertyDescriptor PEN_OWNER_LOCALE =
		new PropertyDescriptor( (short)8201, (short)1, (byte) 1, "PEN_OWNER_LOCALE", "VALUE_ARRAY", 4, 0, "0x080004060003474200060003656e00030000030001");
	public static final PropertyDescriptor PEN_OWNER_VCARD =
		new PropertyDescriptor( (short)8202, (short)1, (byte) 1, "PEN_OWNER_VCARD", "DATA_ARRAY:UNICODE", 0, 0, "0x09001206000100000100000100000100000100000100000100000100000100000100000100000100000100000100000100000100000100000100");
	public static final PropertyDescriptor PEN_OWNER_EMAIL =
		new PropertyDescriptor( (short)8203, (short)1, (byte) 1, "PEN_OWNER_EMAIL", "UNICODE", 0, 0, "0x06000100");
	public static final PropertyDescriptor PEN_OWNER_CELL_PHONE =
		new PropertyDescriptor( (short)8204, (short)1, (byte) 1, "PEN_OWNER_CELL_PHONE", "UNICODE", 0, 0, "0x06000100");
	public static final PropertyDescriptor CONFIRM_PEN_OWNER_VCARD =
		new PropertyDescriptor( (short)8205, (short)1, (byte) 1, "CONFIRM_PEN_OWNER_VCARD", "BYTE", 0, 0, "0x0200");
	public static final PropertyDescriptor CONFIRM_PEN_OWNER_EMAIL =
		new PropertyDescriptor( (short)8206, (short)1, (byte) 1, "CONFIRM_PEN_OWNER_EMAIL", "BYTE", 0, 0, "0x0200");
	public static final PropertyDescriptor CONFIRM_PEN_OWNER_CELL_PHONE =
		new PropertyDescriptor( (short)8207, (short)1, (byte) 1, "CONFIRM_PEN_OWNER_CELL_PHONE", "BYTE", 0, 0, "0x0200");
	public static final PropertyDescriptor LANGUAGE_RESOURCE =
		new PropertyDescriptor( (short)8208, (short)1, (byte) 1, "LANGUAGE_RESOURCE", "BINARY", 0, 0, "0x0700000000");
	public static final PropertyDescriptor CURRENT_LANGUAGE_RESOURCE =
		new PropertyDescriptor( (short)8216, (short)1, (byte) 1, "CURRENT_LANGUAGE_RESOURCE", "SHORT", 0, 0, "0x031F00");
	public static final PropertyDescriptor MODE_CONNECT =
		new PropertyDescriptor( (short)8217, (short)1, (byte) 1, "MODE_CONNECT", "SHORT", 0, 0, "0x030010");
	public static final PropertyDescriptor PUBLIC_PROPERTIES1 =
		new PropertyDescriptor( (short)8218, (short)1, (byte) 1, "PUBLIC_PROPERTIES1", "DATA_ARRAY:SHORT", 0, 0, "0x09000803200920182019200A200B200C2010201B");
	/**
	 * Versions 1 to 4 of id 8218 are separate objects; get((short)8218, (byte)2) returns this one.
	 */
	public static final PropertyDescriptor PUBLIC_PROPERTIES2 =
		new PropertyDescriptor( (short)8218, (short)1, (byte) 2, "PUBLIC_PROPERTIES2", "DATA_ARRAY:SHORT", 0, 0, "0x09000C032006200920182019200A200B200C2010201B201C201D201F");
	public static final PropertyDescriptor PUBLIC_PROPERTIES3 =
		new PropertyDescriptor( (short)8218, (short)1, (byte) 3, "PUBLIC_PROPERTIES3", "DATA_ARRAY:SHORT", 0, 0, "0x09000D032006200920182019200A200B200C2010201B201C201D201F2021");
	public static final PropertyDescriptor PUBLIC_PROPERTIES4 =
		new PropertyDescriptor( (short)8218, (short)1, (byte) 4, "PUBLIC_PROPERTIES4", "DATA_ARRAY:SHORT", 0, 0, "0x090011032006200920182019200A200B200C2010201B201C201D201F2021202A202B202C2029");
	public static final PropertyDescriptor LAST_PUBLIC_PROPERTY_UPDATE =
		new PropertyDescriptor( (short)8219, (short)1, (byte) 1, "LAST_PUBLIC_PROPERTY_UPDATE", "INT", 0, 0, "0x0400000000");
	public static final PropertyDescriptor SYNC_NUMBER =
		new PropertyDescriptor( (short)8220, (short)1, (byte) 1, "SYNC_NUMBER", "LONG", 0, 0, "0x050000000000000000");
	/**
	 * The type text "ANY" has no colon, so it is passed to typeFromString whole.
	 */
	public static final PropertyDescriptor LOCAL_COOKIE =
		new PropertyDescriptor( (short)8221, (short)1, (byte) 1, "LOCAL_COOKIE", "ANY", 0, 0, "0x0700000000");
	public static final PropertyDescriptor UNMAPPED_SEGMENT =
		new PropertyDescriptor( (short)8222, (short)1, (byte) 1, "UNMAPPED_SEGMENT", "DATA_ARRAY:SHORT", 0, 0, "0x09000000");
	public static final PropertyDescriptor LAST_SYNC_TIME =
		new PropertyDescriptor( (short)8223, (short)1, (byte) 1, "LAST_SYNC_TIME", "LONG", 0, 0, "0x050000000000000000");
	public static final PropertyDescriptor PUSH_DATA =
		new PropertyDescriptor( (short)8224, (short)1, (byte) 1, "PUSH_DATA", "ANY", 0, 0, "0x0700000000");
	public static final PropertyDescriptor PEN_TIME1 =
		new PropertyDescriptor( (short)8225, (short)1, (byte) 1, "PEN_TIME1", "LONG", 0, 0, "0x050000000000000000");
	public static final PropertyDescriptor PEN_TIME2 =
		new PropertyDescriptor( (short)8225, (short)1, (byte) 2, "PEN_TIME2", "LONG", 0, 0, "0x050000000000000000");
	public static final PropertyDescriptor CONFIRM_FLAGS_NBOS =
		new PropertyDescriptor( (short)8227, (short)1, (byte) 1, "CONFIRM_FLAGS_NBOS", "LONG", 0, 0, "0x050015016000296595");
	public static final PropertyDescriptor CONFIRM_FLAGS_LSS =
		new PropertyDescriptor( (short)8228, (short)1, (byte) 1, "CONFIRM_FLAGS_LSS", "LONG", 0, 0, "0x050000000000000000");
	public static final PropertyDescriptor CONFIRM_FLAGS_LOS =
		new PropertyDescriptor( (short)8229, (short)1, (byte) 1, "CONFIRM_FLAGS_LOS", "LONG", 0, 0, "0x050000000000000000");
	public static final PropertyDescriptor LOCALLY_READABLE_PROPERTIES =
		new PropertyDescriptor( (short)8231, (short)1, (byte) 1, "LOCALLY_READABLE_PROPERTIES", "DATA_ARRAY:SHORT", 0, 0, "0x09000000");
	public static final PropertyDescriptor KEYBOARD =
		new PropertyDescriptor( (short)8232, (short)1, (byte) 1, "KEYBOARD", "UNICODE", 0, 0, "");
	public static final PropertyDescriptor GLOBAL_PROPERTY_FAMILY =
		new PropertyDescriptor( (short)8233, (short)1, (byte) 1, "GLOBAL_PROPERTY_FAMILY", "INT", 0, 0, "");
	public static final PropertyDescriptor AUTO_POWER_OFF =
		new PropertyDescriptor( (short)8234, (short)1, (byte) 1, "AUTO_POWER_OFF", "SHORT", 0, 0, "0x030000");
	public static final PropertyDescriptor CONFIGURATION_VIBRATOR =
		new PropertyDescriptor( (short)8235, (short)1, (byte) 1, "CONFIGURATION_VIBRATOR", "BOOLEAN", 0, 0, "0x0101");
	public static final PropertyDescriptor TIP_STATE =
		new PropertyDescriptor( (short)8236, (short)1, (byte) 1, "TIP_STATE", "BOOLEAN", 0, 0, "");
	public static final PropertyDescriptor PLS_ID =
		new PropertyDescriptor( (short)8237, (short)1, (byte) 1, "PLS_ID", "UNICODE", 0, 0, "0x06000100");
	public static final PropertyDescriptor BT_ENABLED =
		new PropertyDescriptor( (short)8238, (short)1, (byte) 1, "BT_ENABLED", "BOOLEAN", 0, 0, "0x0101");
	/**
	 * Range 32 covers ids 8448 to 8479, each of which resolves to this descriptor.
	 */
	public static final PropertyDescriptor SHORTCUT_START =
		new PropertyDescriptor( (short)8448, (short)32, (byte) 1, "SHORTCUT_START", "DATA_ARRAY:UNICODE", 0, 0, "0x09000000");
	/**
	 * An empty type string goes straight to ValueFactory.typeFromString, and the empty payload
	 * gives a null initial value.
	 */
	public static final PropertyDescriptor DEBUG_MASK =
		new PropertyDescriptor( (short)8704, (short)1, (byte) 1, "DEBUG_MASK", "", 0, 0, "");
	public static final PropertyDescriptor UNDOCK_BT =
		new PropertyDescriptor( (short)8705, (short)1, (byte) 1, "UNDOCK_BT", "SHORT", 0, 0, "0x030001");
	public static final PropertyDescriptor ALLOW_WRITE =
		new PropertyDescriptor( (short)8706, (short)1, (byte) 1, "ALLOW_WRITE", "BOOLEAN", 0, 0, "0x0101");
	public static final PropertyDescriptor BT_PIN =
		new PropertyDescriptor( (short)8707, (short)1, (byte) 1, "BT_PIN", "SHORT", 0, 0, "0x030000");
	public static final PropertyDescriptor DISCOVERABLE_ALLOWED =
		new PropertyDescriptor( (short)8708, (short)1, (byte) 1, "DISCOVERABLE_ALLOWED", "BOOLEAN", 0, 0, "0x0101");
	public static final PropertyDescriptor DISABLE_USBDOCK =
		new PropertyDescriptor( (short)8709, (short)1, (byte) 1, "DISABLE_USBDOCK", "INT", 0, 0, "");
	/**
	 * Range 255 covers ids 12288 to 12542.
	 */
	public static final PropertyDescriptor TEMPLATE_DEFINITION_START =
		new PropertyDescriptor( (short)12288, (short)255, (byte) 1, "TEMPLATE_DEFINITION_START", "DATA_ARRAY:SHORT", 0, 0, "0x09000000");
	/**
	 * Range 48 covers ids 12544 to 12591, ending just before SEGMENT_ATTRIBUTE_START, so the two
	 * ranges do not overlap.
	 */
	public static final PropertyDescriptor SEGMENT_TEMPLATE_MAPPING_START =
		new PropertyDescriptor( (short)12544, (short)48, (byte) 1, "SEGMENT_TEMPLATE_MAPPING_START", "BINARY", 0, 0, "0x0700000000");
	/**
	 * Covers ids 12592 to 12639; with an empty payload the initial value is null.
	 */
	public static final PropertyDescriptor SEGMENT_ATTRIBUTE_START =
		new PropertyDescriptor( (short)12592, (short)48, (byte) 1, "SEGMENT_ATTRIBUTE_START", "VALUE_ARRAY", 48, 0, "");

	// alias names
	public static final PropertyDescriptor RESULT_AUTHENTICATION = RESULT_AUTHENTICATE;
	/**
	 * An alias points at an existing object and does not call the constructor, so nothing is
	 * registered a second time and name lookups still need the text PEN_TIME1.
	 */
	public static final PropertyDescriptor PEN_TIME =
		PEN_TIME1;
	/**
	 * Same object as PEN_TIME_VERBOSE1 (id 25, version 1); version 2 is reached only through
	 * PEN_TIME_VERBOSE2 or get((short)25, (byte)2).
	 */
	public static final PropertyDescriptor PEN_TIME_VERBOSE =
		PEN_TIME_VERBOSE1;

}
