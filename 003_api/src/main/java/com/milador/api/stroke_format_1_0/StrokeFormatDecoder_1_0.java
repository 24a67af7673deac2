/*
 * Decodes a stroke stream into a PenStrokes collection. It checks a 16-byte text header, then
 * reads a time-unit byte and a chain of stroke header bytes; each header carries an optional cap
 * counter change and a time change, then an absolute start point and a run of samples whose
 * positions, times and forces are Huffman-coded deltas. BitStreamInputStream supplies fixed-width
 * fields and Huffman decodes against named trees, and after each Huffman decode the decoder goes
 * on reading from the stream that getBitStream returns. A decoded time delta of zero ends a
 * header's samples, and a header byte with its top bit set ends the chain.
 */
package com.milador.api.stroke_format_1_0;

import com.milador.api.core.PenStroke;
import com.milador.api.core.PenStrokeFactory;
import com.milador.api.core.PenStrokes;
import com.milador.api.core.PenStrokesFactory;
import com.milador.api.core.StrokeFormatDecoder;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes one "Milador STF v1.0" stream into PenStrokes. The bit stream reads 8-bit fields by
 * default, so every wider read must set the size back to 8, because the reads that follow expect
 * bytes.
 */
public class StrokeFormatDecoder_1_0 implements StrokeFormatDecoder, StrokeFormatConstants_1_0
{
  /**
   * Returns an empty PenStrokes when the header text does not match, and throws
   * IllegalArgumentException when bytes remain in pIn after the end marker.
   */
  public PenStrokes decode(InputStream pIn) throws IOException
  {
    BitStreamInputStream fBitStreamInputStream = new BitStreamInputStream(pIn);
    Huffman fHuffman = new Huffman();
    
    // Read header
    PenStrokes fForm = PenStrokesFactory.create();
    // 16 is the length of "Milador STF v1.0".
    byte[] stf_header = new byte[16];
    for (int i = 0; i < 16; i++)
    {
      // The cast keeps the low 8 bits of each field as one header character.
      stf_header[i]   = (byte) fBitStreamInputStream.readBitField();
    }
    
    // Version byte, read but not used
    fBitStreamInputStream.readBitField();
    // Built with the platform default charset; any mismatch returns the still empty result rather
    // than failing.
    String header_text = new String(stf_header);
    if (!header_text.equals("Milador STF v1.0"))
      return fForm;
    
    // Raw 16-bit coordinates of the previous sample, used as the base when an absolute position is
    // read and the velocity must be rebuilt from it.
    int last_x = 0;
    int last_y = 0;
    // Velocities in 1/256 units per tick: a step of 6 over delta_t 3 stores (6<<8)/3 = 512, and
    // the next step with delta_t 3 predicts (512*3)>>8 = 6.
    int last_dx = 0x0000;
    int last_dy = 0x0000;
    int delta_t = 0;
    
    // last_delta_t is the time of the current stroke's header, compared with each new header;
    // penstroke_t sums all sample ticks of the stroke; penstroke_dt sums ticks since the latest
    // header only.
    long last_delta_t = 0;
    long penstroke_dt = 0;
    long penstroke_t = 0;
    
    PenStroke fPenStroke = null;
    
    // Decode each stroke, until a byte with the high bit set has been read
    int fTime_Unit = (byte) fBitStreamInputStream.readBitField() & 0x00FF;
    
    // A first header byte with bit 7 set skips the loop, so no strokes are decoded.
    byte tByte = (byte) fBitStreamInputStream.readBitField();
    long tTime = 0;
    int cap_counter = 0;
    
    while ((tByte & 0x80) == 0)
    {
      // Bits 5-6 choose the cap counter field: 0x20 adds a signed byte, 0x40 adds a signed 16-bit
      // value, 0x60 replaces it with a 32-bit value, and 0 leaves it as it was; e.g. header 0x28
      // gives 0x20 here and 0x08 below.
      switch (tByte & 0x60)
      {
       case 32: 
         cap_counter += (byte) fBitStreamInputStream.readBitField(); 
         break;
       case 64: 
         fBitStreamInputStream.setBitFieldSize(16); 
         cap_counter += (short) fBitStreamInputStream.readBitField();
         fBitStreamInputStream.setBitFieldSize(8); 
         break;
       case 96: 
         fBitStreamInputStream.setBitFieldSize(32);
         cap_counter = (int) fBitStreamInputStream.readBitField(); 
         fBitStreamInputStream.setBitFieldSize(8); 
         break;
      }
      // Bits 3-4 choose the time field: 0, 8 and 16 add a signed 8, 16 or 32-bit delta, while 24
      // loads tTime from two 32-bit reads, the second masked to an unsigned low word.
      switch (tByte & 0x18)
      {
        case 0      : tTime += (long) (byte) fBitStreamInputStream.readBitField(); break;
        case 8      : fBitStreamInputStream.setBitFieldSize(16); 
                       tTime += (long) (short) fBitStreamInputStream.readBitField();
                       fBitStreamInputStream.setBitFieldSize(8); 
                       break;
        case 16     : fBitStreamInputStream.setBitFieldSize(32); 
                       tTime += (long) (int) fBitStreamInputStream.readBitField();
                       fBitStreamInputStream.setBitFieldSize(8); 
                       break;
        case 24     : fBitStreamInputStream.setBitFieldSize(32);
                      tTime  = fBitStreamInputStream.readBitField() << 32;
                      tTime |= fBitStreamInputStream.readBitField() & 0xFFFFFFFFL;
                      fBitStreamInputStream.setBitFieldSize(8);
                      break;
      }

      // A changed time, or the first header, starts a new stroke. An equal time keeps appending
      // segments to the current stroke.
      if (tTime != last_delta_t || fPenStroke == null)
      {
        // Shift the penstrokes absolute sample times if the sample times are longer or shorter the expected 
        if (penstroke_t != penstroke_dt)
        {
          // Moves the new header's time on by the stroke's ticks from before the latest header, in
          // milliseconds; e.g. penstroke_t 80, penstroke_dt 30 and fTime_Unit 100 add
          // (50*1000)/100 = 500.
          tTime += ((penstroke_t-penstroke_dt) * 1000L) / fTime_Unit;
        }
        // Hands over the previous stroke before it is replaced; on the first header this passes
        // the initial null.
        fForm.addPenStroke(fPenStroke);
        
        fPenStroke = PenStrokeFactory.create();
        penstroke_t = 0;
        // The adjusted time is stored, so later headers are compared against it, not against the
        // raw decoded value.
        last_delta_t = tTime;
        fPenStroke.setCapCounter(cap_counter);
      }
      // Reset for every header, while penstroke_t keeps running across headers that share one
      // time.
      penstroke_dt = 0;
      fBitStreamInputStream.setBitFieldSize(16);
      // The first point of each header is absolute: two 16-bit fields whose low 3 bits are a
      // sub-unit fraction, split off when the sample is added.
      int tNext0_x = (int) fBitStreamInputStream.readBitField();
      int tNext0_y = (int) fBitStreamInputStream.readBitField();
      // The decoded force is shifted left one bit and cut to a byte, so a decoded 70 becomes 140
      // and the cast makes it -116.
      int tNext0_force = (byte) (fHuffman.cmHuffmanDecode(fBitStreamInputStream, "gaubFFirstDecodeTree") << 1);
 
      last_dx = 0x0000;
      last_dy = 0x0000;

      // Keeps this header's start time; tTime is put back to it after the sample loop.
      long samp_time = tTime;
      fBitStreamInputStream = fHuffman.getBitStream();
      
      do {
        // Coordinates split as value>>3 and value&7, so 1234 gives 154 and 2; the time is the
        // header time plus elapsed ticks times 1000 over fTime_Unit, so a time-unit byte of 0
        // throws ArithmeticException here.
        fPenStroke.addSample(tNext0_x >> 3, (byte) (tNext0_x & 7), 
                             tNext0_y >> 3, (byte) (tNext0_y & 7), 
                             (byte) tNext0_force, tTime + (penstroke_t * 1000L) / fTime_Unit);
        // Results 0 and 1 take the time delta from the time tree; any other result decodes a width
        // selector instead.
        byte tDecodeResult = fHuffman.cmHuffmanDecode(fBitStreamInputStream, "gaubHeaderDecodeTree");
        fBitStreamInputStream = fHuffman.getBitStream();
        
        if (tDecodeResult == 0)
        {
          delta_t = (fHuffman.cmHuffmanDecode(fBitStreamInputStream, "gaubTimeDecodeTree") & 255);          
          fBitStreamInputStream = fHuffman.getBitStream();
        }
        else if (tDecodeResult == 1)
        {
          delta_t = (fHuffman.cmHuffmanDecode(fBitStreamInputStream, "gaubTimeDecodeTree") & 255);     
          fBitStreamInputStream = fHuffman.getBitStream();
        }
        else
        {
          // Selector 0 reads an 8-bit field, 1 a 16-bit value masked to unsigned, and 3 a 32-bit
          // field; any other value keeps delta_t from the previous sample.
          switch (fHuffman.cmHuffmanDecode(fBitStreamInputStream, "gaubCNHeaderDecodeTree"))
          {
            case 0:
              fBitStreamInputStream = fHuffman.getBitStream();
              delta_t = (int) fBitStreamInputStream.readBitField();
              break;
            case 1:
              fBitStreamInputStream = fHuffman.getBitStream();
              fBitStreamInputStream.setBitFieldSize(16);
              delta_t = ((short) fBitStreamInputStream.readBitField()) & 0xFFFF;
              fBitStreamInputStream.setBitFieldSize(8);
              break;
            case 3:
              fBitStreamInputStream = fHuffman.getBitStream();
              fBitStreamInputStream.setBitFieldSize(32);
              delta_t = (int) fBitStreamInputStream.readBitField();
              fBitStreamInputStream.setBitFieldSize(8);
              break;
          }
          last_x = tNext0_x;
          last_y = tNext0_y;
        }
        // A zero delta_t ends this header's samples: the point just added is the last, and
        // skipBits runs before the next header byte is read.
        if (delta_t != 0)
        {
          penstroke_dt += delta_t;
          penstroke_t += delta_t;
          // Header 0 takes both deltas from the X and Y trees; other headers decode one more
          // selector that chooses 8-bit deltas or absolute 16-bit positions.
          if (tDecodeResult == 0)
          {
            // Each step is the decoded residual plus the velocity prediction, and the new velocity
            // is the whole step over delta_t.
            int tEx = fHuffman.cmHuffmanDecode(fBitStreamInputStream, "gaubXDecodeTree") + ((last_dx*delta_t) >> 8);
            fBitStreamInputStream = fHuffman.getBitStream();
            tNext0_x += tEx;
            last_dx = (tEx << 8) / delta_t;
          
            int tEy = fHuffman.cmHuffmanDecode(fBitStreamInputStream, "gaubYDecodeTree") + ((last_dy*delta_t) >> 8);
            fBitStreamInputStream = fHuffman.getBitStream();
            tNext0_y += tEy;
            last_dy = (tEy << 8) / delta_t;
          }
          else
          {
           tDecodeResult = fHuffman.cmHuffmanDecode(fBitStreamInputStream, "gaubXYHeaderDecodeTree");
           fBitStreamInputStream = fHuffman.getBitStream();
           
           if (tDecodeResult == 0)
           {
            fBitStreamInputStream.setBitFieldSize(8);
            int tEx = (byte) (int) fBitStreamInputStream.readBitField() + ((last_dx*delta_t) >> 8);
            tNext0_x += tEx;
            last_dx = (tEx << 8) / delta_t;
          
            int tEy = (byte) (int) fBitStreamInputStream.readBitField() + ((last_dy*delta_t) >> 8);
            tNext0_y += tEy;
            last_dy = (tEy << 8) / delta_t;
           }
           else
           {
            fBitStreamInputStream.setBitFieldSize(16);
            // For an absolute position the velocity is rebuilt from the distance to the previous
            // point, e.g. moving 40 in 4 ticks gives (40<<8)/4 = 2560.
            tNext0_x = (int) fBitStreamInputStream.readBitField();
            tNext0_y = (int) fBitStreamInputStream.readBitField();
            last_dx = ((tNext0_x - last_x) << 8) / delta_t;
            last_dy = ((tNext0_y - last_y) << 8) / delta_t;
            fBitStreamInputStream.setBitFieldSize(8);
           }
          }
          last_x = tNext0_x;
          last_y = tNext0_y;
          // The force change is doubled by the shift and kept in an int, which is cut to a byte
          // only when the sample is added.
          tNext0_force += (fHuffman.cmHuffmanDecode(fBitStreamInputStream, "gaubForceDecodeTree") << 1);
        }
        else
          fBitStreamInputStream.skipBits();
      } while (delta_t != 0);
      
      tByte = (byte) fBitStreamInputStream.readBitField();
      tTime = samp_time;
    }

    // Bytes still available in pIn are reported as corrupt data; otherwise the last stroke, which
    // the loop never adds, is added here.
    if (pIn.available() > 0)
      throw new IllegalArgumentException ("Severe Error! Stroke data corrupt!");
    else if (fPenStroke != null)
      fForm.addPenStroke(fPenStroke);

    return fForm;
  }

}
