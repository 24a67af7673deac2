/*
 * Receives decoded items as callbacks from ValueCodec.decode and notifyValue, where level is the
 * nesting depth and index is the position inside the enclosing array. Every method is empty, so a
 * subclass overrides only the callbacks it needs. Each array-start callback is paired with a later
 * onArrayEnd that has the same level and index.
 */
package com.milador.infra.value;

public class ValueListener 
{
    public void onNull(int level, int index){}
    public void onBoolean(boolean x, int level, int index){}
    public void onByte( byte x, int level, int index){}
    public void onShort( short x, int level, int index){}
    public void onInt( int x, int level, int index){}
    public void onLong( long x, int level, int index){}
    public void onUnicode(String x, int level, int index){}
    public void onBinary(byte x[], int level, int index){}
    public void onValueArray(int cnt, int level, int index){}
    public void onDataArray(int cnt, int type, int level, int index){}
    public void onTermArray(int level, int index){}
    public void onArrayEnd(int level, int index){}
    public void onTerminator(int level, int index){}
    public void onEscapedBinary(byte x[], int level, int index){}
    public void onDefault(int type, int level, int index) {}
}
