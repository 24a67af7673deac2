package com.milador.api.core;

import com.milador.patterncore.Pidget;
import com.milador.patterncore.pad.PadAbstractArea;
import com.milador.patterncore.pad.PadCompactPenPidget;
import com.milador.patterncore.pad.PadDrawingArea;
import com.milador.patterncore.pad.PadPidget;
import com.milador.patterncore.pad.PadPidgetGroup;
import com.milador.patterncore.pad.PadPosition;
import com.milador.patterncore.pad.PadUserArea;

import java.awt.Image;
import java.util.Iterator;
import java.util.Map;

/**
 * Implementation of the PageArea interface, used by empty pages.
 * It contains PadParserPage information but cannot contain any dynamic information.
 */
public class EmptyAreaImpl implements PageArea
{
    private PadParserArea padParserArea;
    private int type = 0;
    private short id = 0;
    private Bounds bounds;
    private boolean boundsInitiated = false;


    /**
     *  The constructor for the EmptyAreaImpl class. Instantiates the object.
     *
     *  @param padParserArea the padParserArea this area is based on
     */
    public EmptyAreaImpl(PadParserArea padParserArea)
    {
        // The pad area's class decides id and type. An area matching none of the listed classes
        // keeps id 0 and type 0. The id is cast to short, so values above 32767 wrap.
        this.padParserArea = padParserArea;
        PadAbstractArea  area = this.padParserArea.getPadArea();

        if(area instanceof PadPidget)
        {
            id = (short)((PadPidget)area).getId();
            type = Pidget.getType(id);
        }
        else if (area instanceof PadCompactPenPidget)
        {
            id = (short)((PadCompactPenPidget)area).getId();
            type = Pidget.getType(id);
        }
        else if(area instanceof PadDrawingArea)
        {
            // Drawing areas get type 0, the same as an area of no listed class, so type alone
            // cannot tell them apart.
            id = -1;
            type = 0;
        }
        else if (area instanceof PadPidgetGroup)
        {
            id = -1;
            type = 512;
        }
        else if (area instanceof PadUserArea)
        {
            id = -1;
            type = 256;
        }
    }


    /**
     *  Method to add pen strokes to an EmptyAreaImpl object. This method is not
     *  supported and a PageAreaException will always be thrown
     *
     *  @param penStrokes the pen strokes to add to this empty area
     *
     *  @exception IllegalValueException declared by the interface
     *  @exception PageAreaException thrown if this method is used
     */
    public void addPenStrokes(PenStrokes penStrokes) throws IllegalValueException, PageAreaException
    {
        throw new PageAreaException("not allowed to add strokes to an empty area");
    }


    /**
     *  Method to get the value of an attribute
     *
     *  @param key the attribute key of the value to be fetched attribute value
     *  @return a String containing the value of the fetched attribute
     */
    public String getAttribute(String key)
    {
        return this.padParserArea.getAttribute(key);
    }


    /**
     *  Method to get this area's attributes
     *
     *  @return the area's attributes as a Map
     */
    public Map getAttributes()
    {
        return this.padParserArea.getAttributes();
    }


    /**
     *  Method to get the layout area bounds of this page area area
     *
     *  @return the bounds of this page areas area as a Bounds object
     */
    public Bounds getBounds()
    {
        // Computed on first call and cached. It uses the same arithmetic as AreaImpl's
        // constructor, but width and height come from the layout area bounds. Example: width 100
        // with x offset 10 gives 91.
        if ( !boundsInitiated )
        {
            Bounds layoutAreaBounds = this.padParserArea.getBounds();
            PadPosition padPosition = this.padParserArea.getPadPosition();
            PadAbstractArea offsetArea = this.padParserArea.getOffsetArea();
            PadAbstractArea padArea = this.padParserArea.getPadArea();
            int x = padPosition.getLeft() + padArea.getLeft() - offsetArea.getLeft();
            int y = padPosition.getTop() + padArea.getTop() - offsetArea.getTop();
            float width = layoutAreaBounds.getWidth() - padPosition.getXOffset() + 1;
            float height = layoutAreaBounds.getHeight() + 1;

            this.bounds = BoundsFactory.create(x, y, width, height);
            boundsInitiated = true;
        }
        return this.bounds;
    }


    /**
     *  Method not supported, null is always returned
     *
     *  @return null
     */
    public PenStrokes getCroppedPenStrokes() throws PageAreaException
    {
        return null;
    }


    /**
     *  Method to get this area's ID, which is the same as the attached pidget ID
     *
     *  @return the area's ID, which is the same as the attached pidget ID
     */
    public short getId()
    {
        return this.id;
    }



    /**
     *  Method to get this area's ID, which is the same as the attached pidget ID
     *
     *  @return the area's ID, which is the same as the attached pidget ID
     */
    public short getPidgetId()
    {
        return this.id;
    }



    /**
     *  Method to get this area's name
     *
     *  @return the area's name, which is identical to its pad area name
     */
    public String getName()
    {
        return this.padParserArea.getPadArea().getName();
    }


    /**
     *  Method not supported, null is always returned
     *
     *  @return null
     */
    public PenStrokes getPenStrokes() throws PageAreaException
    {
        return null;
    }



    /**
     *  Method not supported, null is always returned
     *
     *  @return null
     */
    public PenStrokes getPenStrokes(boolean translate) throws PageAreaException
    {
        return null;
    }



    /**
     *  Method to get this area's type
     *
     *  @return the area's type
     */
    public int getType()
    {
        return this.type;
    }


    /**
     *  Method not supported, false is always returned
     *
     *  @return false
     */
    public boolean hasPenStrokes()
    {
        return false;
    }


    /**
     *  Method not supported, null is always returned
     *
     *  @return null
     */
    public Image render()
    {
        return null;
    }


    /**
     *  Method to get a String representation of this EmptyAreaImpl object
     *
     *  @return a String representation of this EmptyAreaImpl object
     */
    public String toString()
    {
        StringBuffer tmpString = new StringBuffer();
        StringBuffer tmpAttributesString = new StringBuffer();
        // Attributes appear in the map's iteration order, each followed by a space.
        Iterator i = this.getAttributes().entrySet().iterator();

        while (i.hasNext())
        {
            tmpAttributesString.append((i.next()).toString() + " ");
        }
        tmpString.append("name: " + this.getName() + ", id: " + this.getId() +
            ", bounds: " + this.getBounds() + ", attributes: " + tmpAttributesString);
        return tmpString.toString();
    }

    public int getDefaultRenderingHeight()
    {
        // The float sizes and origin are truncated toward zero when cast to int.
        return (int)this.getBounds().getHeight();
    }

    public int getDefaultRenderingWidth()
    {
        return (int)this.getBounds().getWidth();
    }

  public int getOffsetX()
  {
    return (int) this.getBounds().getX();
  }


  public int getOffsetY()
  {
    return (int) this.getBounds().getY();
  }

  public long getNumberOfPenStrokes()
  {
    return 0;
  }
}
