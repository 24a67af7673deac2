package com.milador.api.core;

import com.milador.api.rendering.StrokeRenderer;
import com.milador.patterncore.pad.PadAbstractArea;
import com.milador.patterncore.pad.PadPosition;
import com.milador.util.Log;

import java.awt.Color;
import java.awt.Image;
import java.util.Collections;
import java.util.Iterator;

/**
 * Base for one area of a page. It holds the page's strokes that fall in this area and builds three
 * derived sets on first use: translated, cropped, and cropped plus translated. Each set is cached
 * behind its own flag.
 */
public abstract class AreaImpl implements Renderable
{
    protected PenStrokes penStrokes = null;
    protected PenStrokes translatedPenStrokes = null;
    private PenStrokes croppedPenStrokes = null;
    private PenStrokes translatedCroppedPenStrokes = null;

    protected Bounds bounds;

    protected PadAbstractArea padArea;

    private PadPosition padPosition;
    private String      name;
    private int         type;

    protected boolean penStrokesSet = false;
    protected boolean translatedPenStrokesSet = false;
    private boolean   croppedPenStrokesSet = false;
    private boolean   translatedCroppedPenStrokesSet = false;

    protected PageImpl page;

    /**
     * Decides during setPenStrokes which of the page's strokes belong to this area.
     */
    abstract boolean penStrokeInArea(PenStroke penstroke);

    /**
     * Runs once. While penStrokesSet is true, later calls return at once, so strokesSet(false) is
     * needed to filter again. A null argument counts as no strokes, and any exception is wrapped
     * in PageAreaException.
     */
    void setPenStrokes(PenStrokes penStrokes) throws  PageAreaException
    {
        if (penStrokesSet)
        {
            return;
        }

        try
        {
            Iterator i;
            if (penStrokes == null)
            {
                i =  Collections.EMPTY_LIST.iterator();
            }
            else
            {
                i = penStrokes.getIterator();
            }

            PenStroke penstroke;
            PenStrokes strokes = PenStrokesFactory.create();
            while (i.hasNext())
            {
                penstroke = (PenStroke)i.next();
                if  (penStrokeInArea(penstroke))
                {
                    strokes.addPenStroke(penstroke);
                }
            }
            // If addPenStroke ran before the first filtering, those strokes are kept and the
            // filtered ones are appended after them.
            if (this.penStrokes == null)
            {
                this.penStrokes = strokes;
            }
            else
            {
                this.penStrokes.addPenStrokes(strokes);
            }
            // Set only after filtering succeeds, so a failure leaves the flag false and the next
            // call retries.
            penStrokesSet = true;
            Log.trace(this, "Leaving setPenStrokes");
        }
        catch (Exception e)
        {
            throw new PageAreaException("setPenStrokes: exception " + e.toString() + " caught", e);
        }
    }

    /**
     * The pad area doubles as its own offset area, so the offset terms cancel and the origin is
     * just the pad position.
     */
    protected AreaImpl(PageImpl page, PadAbstractArea padArea, PadPosition pos, int type)
    {
        this(page, padArea, padArea, pos, type);
    }

    protected AreaImpl(PageImpl page, PadAbstractArea padArea, PadAbstractArea offsetArea, PadPosition pos, int type)
    {
        this.page = page;
        this.padArea = padArea;
        padPosition = pos;
        this.type = type;
        name = padArea.getName();

        // Get width and height from PadArea; the width excludes the x offset and both extents are inclusive
        int width = padArea.getWidth() - padPosition.getXOffset() + 1;
        // Example: pad width 100 with x offset 10 gives 91; pad height 50 gives 51.
        int height = padArea.getHeight() + 1;

        // Get X and Y from PadArea
        int x_start = padPosition.getLeft() + padArea.getLeft() - offsetArea.getLeft();
        // Example: position left 200, area left 30, offset area left 10 gives an x origin of 220.
        int y_start = padPosition.getTop() + padArea.getTop() - offsetArea.getTop();

        Log.trace(this, "AreaImpl.<init> with offsetArea named ", offsetArea.getName());

        Log.trace(this, "AreaImpl.<init> with PadArea named ", name);
        bounds = BoundsFactory.create(x_start, y_start, width, height);
        Log.trace("AreaImpl.<init>: bounds == ", bounds.toString());

        Log.trace(this, "Leaving constructor");
    }

    /**
     * Failures report false instead of throwing. After filtering, the stroke set is never null
     * even when no stroke fell inside the area, so true means that set holds a stroke.
     */
    public boolean hasPenStrokes()
    {
        try
        {
            if (!penStrokesSet)
            {
                setPenStrokes(page.getPenStrokes());
            }
            return (penStrokes != null && penStrokes.getIterator().hasNext());
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Limits the untranslated strokes to the area bounds. This is built once. When there are no
     * strokes, the null result is cached as well.
     */
    void setCroppedPenStrokes() throws PageAreaException
    {
        try
        {
            // Do not create the croppedPenStrokes if they already are set
            if (croppedPenStrokesSet)
            {
                return;
            }
            // Untranslated strokes are used because getBounds() is in page coordinates. Translated
            // strokes would not line up with those bounds.
            PenStrokes strokes = getPenStrokes(false);
            if (strokes != null)
            {
                Iterator i;
                i = strokes.getIterator(getBounds());

                PenStroke penstroke;
                Log.trace(this, new StringBuffer().append("setCroppedPenStrokes: area bounds == ").append(getBounds()).toString());
                croppedPenStrokes = PenStrokesFactory.create();
                while (i.hasNext())
                {
                    penstroke = (PenStroke)i.next();
                    croppedPenStrokes.addPenStroke(penstroke);
                }
            }
            // Set even when no strokes exist, so a null result is not recomputed.
            croppedPenStrokesSet = true;
        }
        catch (Exception e)
        {
            throw new PageAreaException("setCroppedPenStrokes: exception " + e.toString() + " caught", e);
        }
        Log.trace(this, "Leaving setCroppedPenStrokes");
    }


    /**
    *  Returns penStroks for this area on page.  Pen strokes are translated to the origin of this area.
    *
    *  @return PenStrokes the penStrokes for this area
    *  @throws PageAreaException
    */
    public PenStrokes getPenStrokes() throws PageAreaException
    {
        return getPenStrokes(true);
    }


    /**
    *  Returns penStroks for this area on page.
    *
    *  @param translate if true pen strokes are translated, is false not.
    */
    public PenStrokes getPenStrokes( boolean translate) throws PageAreaException
    {
        // The translated copy is made once and is not rebuilt when strokes are added later.
        try
        {
            if (!penStrokesSet)
            {
                setPenStrokes(page.getPenStrokes());
            }
            if(penStrokes == null)
            {
                return null;
            }

            if( !translate )
            {
              return penStrokes;
            }
            else if( translatedPenStrokesSet )
            {
              return translatedPenStrokes;
            }
            else
            {
              // create the translated strokes
              int translateX = (int)-bounds.getX(), translateY = (int)-bounds.getY();
              // Copying first keeps the cached untranslated strokes in place. Example: bounds at
              // (220, 40) move every point by (-220, -40), so the area's top-left becomes (0, 0).
              translatedPenStrokes = PenStrokesFactory.copy(penStrokes);
              translatedPenStrokes.move(translateX, translateY);
              translatedPenStrokesSet = true;
              return translatedPenStrokes;
            }
        }
        // Wrap any exceptions with PageAreaException
        catch (Exception e)
        {
            throw new PageAreaException("AreaImpl.getPenStrokes()", e);
        }
    }


    /**
    *  Returns cropped penStroks for this area on page, i.e. the pen strokes limited to the area bounds.
    *  Pen strokes are translated to the origin of this area.
    *
    *  @return PenStrokes the penStrokes for this area
    *  @throws PageAreaException
    */
    public PenStrokes getCroppedPenStrokes() throws PageAreaException
    {
        return getCroppedPenStrokes(true);
    }


    /**
    *  Returns cropped penStroks for this area on page.
    *
    *  @param translate if true pen strokes are translated, is false not.
    */
    public PenStrokes getCroppedPenStrokes( boolean translate) throws PageAreaException
    {
        // setCroppedPenStrokes creates the peenStroke if they are not already set
        if (!croppedPenStrokesSet)
        {
            setCroppedPenStrokes();
        }
        if(croppedPenStrokes == null)
        {
            return null;
        }

        if( !translate )
        {
          return croppedPenStrokes;
        }
        else if( translatedCroppedPenStrokesSet )
        {
          return translatedCroppedPenStrokes;
        }
        else
        {
          // create the translated strokes
          int translateX = (int)-bounds.getX(), translateY = (int)-bounds.getY();
          // Copied for the same reason: moving must not shift the cached cropped strokes.
          translatedCroppedPenStrokes = PenStrokesFactory.copy(croppedPenStrokes);
          translatedCroppedPenStrokes.move(translateX, translateY);

          translatedCroppedPenStrokesSet = true;
          return translatedCroppedPenStrokes;
        }
    }


    /**
     *  Returns the pad area for this area
     *
     *  @return PadArea the pad area for this area
     */
    public PadAbstractArea getPadArea()
    {
        return padArea;
    }



    /**
     *  Returns the name of this area
     *
     *  @return String the name of this area
     */
    public String getName()
    {
        return name;
    }



    /**
     *  Returns the type of this area
     *
     *  @return int the type of this area
     */
    public int getType()
    {
        return type;
    }



    /**
     *  Returns the pidget id.  If the area is not a pidget -1 will be returned.
     *
     *  @return short the pidget id
     */
    public short getPidgetId()
    {
        // Any area that is not a PidgetAreaImpl reports -1.
        return (this instanceof PidgetAreaImpl) ? ((PidgetAreaImpl)this).getId() : -1;
    }



    public short getId()
	{
        return -1;
    }


    /**
     *  Returns the bounds of this area
     *
     *  @return Bounds the bounds for this area
     */
    public Bounds getBounds()
    {
        return bounds;
    }



    /**
     *  Returns true if pen strokes is completely in this area
     *
     *  @param penStrokes the pen strokes to be tested
     */
    public boolean contains(PenStrokes penStrokes)
    {
        Log.trace(this, "Entering contains");
        // Strokes that are null or have no bounds never count as contained. Otherwise the area
        // bounds must fully enclose the stroke bounds.
        if (penStrokes == null)
            return false;

        Bounds bounds = getBounds();
        Bounds strokeBounds = penStrokes.getBounds();
        if (strokeBounds == null)
            return false;
        return bounds.contains(strokeBounds);
    }


    /**
     *  Returns true if the pen strokes intersects this area
     *
     *  @param penStrokes the pen strokes to be tested
     */
    public boolean intersects(PenStrokes penStrokes)
    {
        Log.trace(this, "Entering intersects");
        // Null strokes or strokes without bounds never intersect. A partial overlap is enough.
        if (penStrokes == null)
            return false;

        Bounds bounds = getBounds();
        Bounds strokeBounds = penStrokes.getBounds();
        if (strokeBounds == null)
            return false;

        return bounds.intersects(strokeBounds);
    }


    /**
     *  Adds the pen strokes to this area
     *
     *  @param strokes the pen strokes to add
     *  @throws PageAreaException
     */
    public void addPenStrokes(PenStrokes strokes) throws PageAreaException
    {
        // The page's strokes are pulled in first, so the added strokes are appended to the
        // filtered set rather than being displaced when filtering runs later. Added strokes are
        // not tested against the area.
        try
        {
            Log.trace(this, "Entering addPenStrokes");
            if( !penStrokesSet )
            {
                setPenStrokes( page.getPenStrokes() );
            }
            if (penStrokes == null)
            {
                penStrokes = strokes;
            }
            else
            {
                penStrokes.addPenStrokes(strokes);
            }
        }
        catch (Exception e)
        {
            throw new PageAreaException("AreaImpl.addPenStrokes: exception " + e.toString() + " caught", e);
        }
    }


    /**
     *  Adds the pen stroke to this area
     *
     *  @param penStroke the pen stroke to add
     *  @throws PageAreaException
     */
    public void addPenStroke( PenStroke penStroke) throws PageAreaException
    {
        // Does not trigger filtering. If called first, setPenStrokes later appends the filtered
        // page strokes to this set. The stroke is not tested against the area.
        try
        {
            Log.trace(this, "Entering addPenStroke");
            if( penStrokes == null )
            {
                penStrokes = PenStrokesFactory.create();
            }
            penStrokes.addPenStroke(penStroke);
        }
        catch (Exception e)
        {
            throw new PageAreaException("AreaImpl.addPenStrokes: exception " + e.toString() + " caught", e);
        }
    }

    /**
     * Clearing the flag makes the next access filter the page strokes again and append them to the
     * existing set. The translated and cropped caches are not reset.
     */
    public void strokesSet( boolean set )
    {
        penStrokesSet = set;
    }


    /**
     *  Returns the pad position for this area
     *
     *  @return the position for this area
     */
    PadPosition getPadPosition()
    {
        return padPosition;
    }



    /**
     *  Set new pad position for this Area
     *
     *  @param pos the position for this area
     */
    void setPadPosition(PadPosition pos)
    {
        padPosition = pos;
    }


    /**
    *  Returns the image of this area with strokes.
    *  Only strokes belonging to this area are rendered.
    *
    *  @return Image the image of this area
    */
    public Image render()
    {
        // Renders the untranslated strokes and shifts the renderer by the area origin, so the
        // image spans exactly the area bounds. Returns null when strokes cannot be obtained or
        // none exist.
        PenStrokes strokes = null;
        try
        {
            strokes = getPenStrokes(false);
        }
        catch (PageAreaException e)
        {
            // PenStrokes are null
        }

        if (strokes == null)
        {
            return null;
        }
        else
        {
        Log.trace(this, new StringBuffer().append(" area    bounds == ").append(this.getBounds()).toString());
        Log.trace(this, new StringBuffer().append(" strokes bounds == ").append(strokes.getBounds()).toString());

        Bounds bb = strokes.getBounds();
        Bounds bounds = this.getBounds();

        StrokeRenderer renderer = StrokeRenderer.createStrokeRenderer((int)bounds.getWidth(), (int)bounds.getHeight(), Color.white, strokes.isNonDefaultColor());
        // Example: with origin (220, 40), a point at (230, 45) lands on pixel (10, 5). Points
        // outside the bounds fall off the image.
        renderer.translate((int)-bounds.getX(), (int)-bounds.getY());
        renderer.drawStrokes(strokes);
        return renderer.getImage();
        }
    }

    /**
     * toString method
     * @return a string representation of this object
     */
    public String toString()
    {
        StringBuffer tmpString = new StringBuffer();
        tmpString.append(" bounds: ");
        tmpString.append(bounds.toString());

        tmpString.append(" pad area: ");
        tmpString.append(padArea.toString());

        tmpString.append(" pad position: ");
        tmpString.append(padPosition.toString());

        tmpString.append(" name: ");
        tmpString.append(name);

        tmpString.append(" type: ");
        tmpString.append(type);

        return tmpString.toString();
    }
}
