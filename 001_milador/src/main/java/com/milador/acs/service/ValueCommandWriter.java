package com.milador.acs.service;

import com.milador.infra.value.Value;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ValueCommandWriter {
	public static final short VERSION = 0x0101;
	public static final int CMD_BASE = 0x100000;
	public static final int CMD_NOOP = CMD_BASE + 0x00;
	public static final int CMD_ACTIVATE = CMD_BASE + 0x01;
	public static final int CMD_COMMIT = CMD_BASE + 0x02;
	public static final int CMD_SET_PROPERTY = CMD_BASE + 0x03;
	public static final int CMD_QUERY_PROPERTY = CMD_BASE + 0x04;
	public static final int CMD_FORCE_UPDATE = CMD_BASE + 0x05;
	public static final int CMD_SET_ACTIVITY = CMD_BASE + 0x06;
	public static final int CMD_DELETE_ACTIVITY = CMD_BASE + 0x07;

	protected Value commands;
	protected Value resValue;

	/**
	 * Appends a new command with the given id to the command list.
	 *
	 * @param id Command id
	 * @return The command array
	 */
	private Value addCmd( int id ) {
		Value v = Value.createTermArray();

		v.addItem( Value.createInt( id ) );
		commands.addItem( v );
		return v;
	}

	private Value addCmdWithParams( int id ) {
		Value cmd = addCmd( id );
		Value params = Value.createTermArray();

		cmd.addItem( params );
		return params;
	}

	// deleteActivity(unicode,long) - Delete an activity data
	public String deleteActivity ( String baseURL, long key ) {

		Value p = addCmdWithParams( CMD_DELETE_ACTIVITY );
		p.addItem( Value.createUnicode( baseURL ) );
		p.addItem( Value.createLong( key ) );
		return "   deleteActivity("+key+')';
	}

	// forceUpdate() - Send request to ACS to contact update URL.
	public String forceUpdate () {

		addCmd( CMD_FORCE_UPDATE );
		return "   forceUpdate()";
	}

	/**
	 * Initialize the response value and the command list.
	 *
	 * @return Log text
	 * @throws IOException
	 */
	public String init() throws IOException {
		System.out.println( "ValueCommandWriter init "+VERSION );
		this.resValue = Value.createTermArray();
		this.resValue.addItem( Value.createShort( VERSION ) );
		this.commands = Value.createTermArray();
		this.resValue.addItem( commands );
		return "init(0x"+Integer.toHexString( VERSION )+')';
	}

	// map(Value) - Request ACS activation from pen with new data
	public String map( Value v ) {

		Value p = addCmd( CMD_ACTIVATE );
		p.addItem( v );
		return "   activate("+v+")";
	}

	// noOp() - Do nothing, useful for keep alive when there is no other data to transport.
	public String noOp() {

		addCmd( CMD_NOOP );
		return "   NOOP()";
	}

	// queryProperty(short,unicode,unicode) - Request value for property prop with default value default.
	public String queryProperty ( int prop, String label, String _default ) {

		Value p = addCmdWithParams( CMD_QUERY_PROPERTY );
		p.addItem( Value.createShort( prop ) );
		p.addItem( Value.createUnicode( label ) );
		p.addItem( Value.createUnicode( _default ) );
		return "   queryProperty("+prop+")";
	}

	// setActivity(unicode,long,unicode,unicode,int,unicode,int,unicode,unicode,unicode,unicode,unicode,int,long) - Updates or adds an activity.
	public String setActivity ( String baseURL, long key, String name, String browserURL, Integer autoURL, String message, Integer autoMessage, String instruction, String actions, String imagePath, String constraints, String defaultValue, Integer status, Long timestamp ) {

		Value p = addCmdWithParams( CMD_SET_ACTIVITY );
		p.addItem( Value.createUnicode( baseURL ) );
		p.addItem( Value.createLong( key ) );
		p.addItem( Value.createUnicode( name ) );
		p.addItem( Value.createUnicode( browserURL ) );
		if( null == autoURL ) {
			p.addItem( Value.createNull() );
		} else {
			p.addItem( Value.createInt( autoURL ) );
		}
		p.addItem( Value.createUnicode( message ) );
		if( null == autoMessage ) {
			p.addItem( Value.createNull() );
		} else {
			p.addItem( Value.createInt( autoMessage ) );
		}
		p.addItem( Value.createUnicode( instruction ) );
		p.addItem( Value.createUnicode( actions ) );
		p.addItem( Value.createUnicode( imagePath ) );
		p.addItem( Value.createUnicode( constraints ) );
		p.addItem( Value.createUnicode( defaultValue ) );
		if( null == status ) {
			p.addItem( Value.createNull() );
		} else {
			p.addItem( Value.createInt( status ) );
		}
		if ( null == timestamp ) {
			p.addItem( Value.createNull() );
		} else {
			p.addItem( Value.createLong( timestamp ) );
		}
		return "   setActivity("+baseURL+','+key+") "+name;
	}

	// setProperty(short,unicode) - Sets property propId to value value
	public String setProperty( int propId, String value ) {

		Value p = addCmdWithParams( CMD_SET_PROPERTY );
		p.addItem( Value.createShort( propId ) );
		p.addItem( Value.createUnicode( value ) );
		return "   setProperty("+propId+")";
	}

	// setProperty(unicode,unicode) - Sets unicode property to value value
	public String setProperty( String key, String value ) {

		Value p = addCmdWithParams( CMD_SET_PROPERTY );
		p.addItem( Value.createUnicode( key ) );
		p.addItem( Value.createUnicode( value ) );
		return "   setProperty("+key+")";
	}

	// Get the number of commands
	public int size() {

		return this.commands.itemCount();
	}

	/**
	 * Write response to specified stream.
	 *
	 * @param result Output stream
	 * @return Log text
	 * @throws IOException
	 */
	public String writeResponse( OutputStream result ) throws IOException {
		DataOutputStream o = new DataOutputStream( result );

		this.resValue.serialize( o );
		return "writeResponse("+this.commands.itemCount()+" commands)";
	}
}
