package com.milador.api.core;

import com.milador.infra.core.protocol.ProtocolPage;
import com.milador.patterncore.PageAddress;
import com.milador.patterncore.Pidget;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Implementation of the Page interface, used by empty pages.
 * It contains PadParserPage information but cannot contain any dynamic information.
 */
public class EmptyPageImpl implements Page
{
    private int pageNumber = 0;
    private PageAddress pageAddress = null;
    private PadParserPage padParserPage = null;
    private HashMap drawingAreaMap = null;
    private HashMap userAreaMap = null;
    private HashMap pidgetGroupMap = null;
    private HashMap pidgetMap = null;
    private boolean areasInitiated = false;


    /**
     *  The constructor for the EmptyPageImpl class. Instantiates this object.
     *
     *  @param padParserPage a PadParserPage associated with this Page
     *  @param pageAddress a PageAddress associated with this Page
     *  @param pageNumber an int representing the Page number associated
     *                    with this Page
     */
    public EmptyPageImpl(PadParserPage padParserPage, PageAddress pageAddress, int pageNumber)
    {
        // Only stores references. No parse data is read until areas, attributes or layout are
        // asked for.
        this.pageNumber = pageNumber;
        this.padParserPage = padParserPage;
        this.pageAddress = pageAddress;
    }


    /**
    * Creating a logical page is not supported in EmptyPageImpl, null is always returned
    *
    */
    public Page createLogicalPage(PenStrokes penStrokes) throws PageException, IllegalValueException
    {
        return null;
    }


    /**
    * Creating a logical page is not supported in EmptyPageImpl, null is always returned
    *
    */
    public Page createLogicalPage(PenStrokes penStrokes, boolean isWindowsPage ) throws PageException, IllegalValueException
    {
        return null;
    }



    /**
     *  Method to get the value of an attribute
     *
     *  @param key the attribute key of the value to be fetched attribute
     *             value
     *  @return a String containing the value of the fetched attribute
     */
    public String getAttribute(String key)
    {
        return this.padParserPage.getAttribute(key);
    }


    /**
     *  Method to get this Pages attributes
     *
     *  @return the Pages attributes as a Map
     */
    public Map getAttributes()
    {
        return this.padParserPage.getPageAttributes();
    }


    /**
     *  Method to get this Pages global attributes
     *
     *  @return the Pages global attributes as a Map
     */
    public Map getPagesAttributes()
    {
        return this.padParserPage.getPagesAttributes();
    }


    /**
     *  Method to get this Pages bounds
     *
     *  @return the Pages bounds as a Bounds object
     */
    public Bounds getBounds()
    {
        Bounds bounds = null;
        // A new object on each call, with origin (0, 0) and the layout's width and height.
        bounds = new BoundsImpl(0, 0, getLayoutWidth(), getLayoutHeight());
        return bounds;
    }


    /**
     *  The method to get the value of a recognized pidget entry
     *
     *  @param id the id of the pidget to get value from
     *  @return String the value of the pidget
     */
    public String getICRText(short id) throws NoSuchPidgetException, WrongTypeException
    {
        // Delegates to getValue, so it throws the same exceptions.
        return this.getValue(id);
    }


    /**
     *  Method to get the background image of this Pages layout
     *
     *  @return the background image of the layout of this page
     */
    public String getImage()
    {
        return this.padParserPage.getPadPage().getLayout().getImage();
    }


    /**
     *  Method to get the height of this Pages layout. Does not work for
     *  repeated pattern pads
     *
     *  @return the height of the layout of this page
     */
    public int getLayoutHeight()
    {
        return this.padParserPage.getPadPage().getLayout().getHeight();
    }


    /**
     *  Method to get the width of this Pages layout. Does not work for
     *  repeated pattern pads
     *
     *  @return the width of the layout of this page
     */
    public int getLayoutWidth()
    {
        return this.padParserPage.getPadPage().getLayout().getWidth();
    }


    /**
     *  Method not supported, an empty iterator is always returned
     *
     *  @return an empty Iterator
     */
    public Iterator getLogicalPages() throws PageException, PageAreaException, IllegalValueException
    {
        return Collections.EMPTY_LIST.iterator();
    }

    /**
     *  Method not supported, an empty iterator is always returned
     *
     *  @param anlPage 0-based segment id to use
     *
     *  @return an empty Iterator
     */
    public Iterator getLogicalPages( int anlPage) throws PageException, PageAreaException, IllegalValueException
    {
        return Collections.EMPTY_LIST.iterator();
    }


    /**
     *  Method not supported, an empty iterator is always returned
     *
     *  @param sheetName the name of the logical sheet
     *  @return an empty Iterator
     *
     */
    public Iterator getLogicalPages(String sheetName) throws PageException, PageAreaException, NoSuchAreaException
    {
        return Collections.EMPTY_LIST.iterator();
    }

   /**
    *  Method not supported, an empty iterator is always returned
    *
    *  @param pidgetIds the pidget id's of the logical sheet
    *  @return an empty Iterator
    *
    */
    public Iterator getLogicalPages(int[] pidgetIds) throws PageException, PageAreaException, NoSuchAreaException
    {
        return Collections.EMPTY_LIST.iterator();
    }


    /**
     *  The getPageAddress method
     *
     *  @return A String representation of the first page addresses page
     *          address
     */
    public String getPageAddress()
    {
        return this.pageAddress.toString();
    }

    /**
     *  Method to get a specific page area from this Page
     *
     *  @param name the name of the page area to return
     *
     *  @return the page area with the name specified as a PageArea object
     */
    public PageArea getPageArea(String name) throws NoSuchAreaException
    {
        if (!this.areasInitiated)
        {
            this.initiateAreas();
        }

        // Maps are checked in the order pidgets, pidget groups, drawing areas, user areas, so a
        // name present in several maps resolves to the first.
        if (this.pidgetMap.containsKey(name))
        {
            return (EmptyAreaImpl)this.pidgetMap.get(name);
        }
        else if (this.pidgetGroupMap.containsKey(name))
        {
            return (EmptyAreaImpl)this.pidgetGroupMap.get(name);
        }
        else if (this.drawingAreaMap.containsKey(name))
        {
            return (EmptyAreaImpl)this.drawingAreaMap.get(name);
        }
        else if (this.userAreaMap.containsKey(name))
        {
            return (EmptyAreaImpl)this.userAreaMap.get(name);
        }
        else
        {
            throw new NoSuchAreaException("No area named " + name + " in page");
        }
    }


    /**
     *  Method to get all page areas from this Page
     *
     *  @return an Iterator of PageArea objects with all page areas
     *          from this page
     */
    public Iterator getPageAreas()
    {
        if ( !this.areasInitiated )
        {
            this.initiateAreas();
        }
        // A fresh list on each call, so changing it does not affect the maps. Within each kind the
        // order is the unspecified HashMap order.
        ArrayList list = new ArrayList();
        list.addAll(this.pidgetMap.values());
        list.addAll(this.pidgetGroupMap.values());
        list.addAll(this.drawingAreaMap.values());
        list.addAll(this.userAreaMap.values());

        return list.iterator();
    }



    /**
     *  Retrieves all PageAreas of a special type from this page.
     *  See class PageArea for possible values
     *
     *  @param type the type of the area to return
     *  @return a list of all PageAreas
     */
    public Iterator getPageAreas(int type) throws IllegalValueException
    {
        // Linear filter over all areas. A type that no area has yields an empty iterator, and
        // nothing is thrown here.
        Iterator i = getPageAreas();
        ArrayList al = new ArrayList();

        while ( i.hasNext() )
        {
            PageArea pa = (PageArea)i.next();
            if ( pa.getType() == type )
            {
                al.add(pa);
            }
        }
        return al.iterator();
    }


    /**
     *  returns the page number associated with this page in a book or shelf
     *
     *  @return an int representing the page number
     */
    public int getPageNumber()
    {
        return this.pageNumber;
    }



    /**
     *  Method not supported, null is always returned
     *
     *  @return null
     */
    public PenStrokes getPenStrokes() throws PageException
    {
        return null;
    }


    /**
     *  Method not supported, null is always returned
     *
     *  @return null
     *
     */
    public PenStrokes getPenStrokesAsLayout()
    {
        return null;
    }


    /**
    *  Method not supported, null is always returned
    *
    * @return null
    */
    public PenStrokes getPenStrokesAsLayout(String[] layoutName) throws IllegalValueException
    {
        return null;
    }


    /**
     *  Method to get this Pages iterator over page areas of type pidget
     *
     *  @return an Iterator of PageArea objects of pidget type
     */
    public Iterator getPidgetAreas()
    {
        if (!this.areasInitiated)
        {
            this.initiateAreas();
        }
        // This iterates the map's live values, so calling remove through it deletes the area from
        // the page.
        return this.pidgetMap.values().iterator();
    }



    /**
     *  The method to get the value of a recognized pidget entry
     *
     *  @param id the id of the pidget to get value from
     *  @return String the value of the pidget
     */
    public String getValue(short id) throws NoSuchPidgetException, WrongTypeException
    {
        // Only ICR field pidgets (type 3) carry a value
        if( Pidget.getType(id) != 3)
        {
            throw new WrongTypeException("Area not an ICR Field");
        }
        if( !containsPidget(id) )
        {
            throw new NoSuchPidgetException("Area not in Page");
        }

        return "";
    }


    /**
     *  Method to check if this page contains an area with a certain name
     *
     *  @return true if page contains page area with this name,
     *          false otherwise
     */
    public boolean hasPageArea(String name)
    {
        if (containsArea(name))
            return true;
        else
            return false;
    }



    /**
     *  Method to check if this Page contains Pen strokes
     *
     *  @return true if this page contains Pen strokes, false otherwise
     */
    public boolean hasPenStrokes() throws PageException
    {
        return false;
    }



    /**
     *  Method to check if the pidget with the supplied id is selected or not
     *
     *  @param id the id of the pidget to query for status
     *  @return true if pidget is selected ("checked"), false if not
     */
    public boolean isChecked(short id) throws NoSuchPidgetException
    {
        // An id not on the page throws; any pidget that is present is always reported as
        // unchecked.
        if (!containsPidget(id))
            throw new NoSuchPidgetException("Pidget " + id + " not present on page " + getPageAddress() );
        else
            return false;
    }



    /**
     *  Method to check if empty
     *
     *  @return true if empty, false otherwise
     */
    public boolean isEmpty()
    {
        return true;
    }

    /**
    *  Method to check is PenStrokes for this page could be stored in database
    *
    *  @return true if it could be stored
    */
    public boolean mayBePersistedOnCommit()
    {
        return false;
    }

    /**
     *  Method not supported, null is always returned
     *
     *  @return null
     */
    public Image render() throws Exception
    {
        return null;
    }



    /**
     *  Method not supported, null is always returned
     *
     *  @return null
     */
    public Image renderAsLayout() throws IllegalValueException
    {
        return null;
    }



    /**
     *  Method not supported, null is always returned
     *
     *  @return null
     */
    public Image renderAsLayout(String[] layoutName)
                                    throws IllegalValueException
    {
        return null;
    }



    /**
     *  Method not supported, null is always returned
     *
     *  @return null
     */
    public Image renderAsLayout(Image backGroundImage)
                                    throws IllegalValueException
    {
        return null;
    }



    /**
     *  Method not supported, null is always returned
     *
     *  @return null
     */
    public Image renderAsLayout(String[] layoutName, Image backgroundImage)
                                    throws IllegalValueException
    {
        return null;
    }



    /**
     *  Method not supported, null is always returned
     *
     *  @return null
     */
    public Image renderAsLayout(BufferedImage backgroundImage)
                                    throws IllegalValueException
    {
        return null;
    }



    /**
     *  Method not supported, null is always returned
     *
     *  @return null
     */
    public Image renderAsLayout(String[] layoutName,
                                    BufferedImage backgroundImage)
                                        throws IllegalValueException
    {
        return null;
    }



    /**
     *  Method to initiate this Pages page areas as EmptyAreaImpl objects
     */
    private void initiateAreas()
    {
        // The maps are recreated on each run. Within one kind, a later area with the same name
        // replaces an earlier one. The flag is set last, so if an iterator throws partway, the
        // next call rebuilds from scratch.
        this.drawingAreaMap = new HashMap();
        this.userAreaMap = new HashMap();
        this.pidgetGroupMap = new HashMap();
        this.pidgetMap = new HashMap();
        Iterator areas = null;

        areas = padParserPage.getDrawingAreas();
        while (areas.hasNext())
        {
            PadParserArea padParserArea = (PadParserArea)areas.next();
            EmptyAreaImpl area = new EmptyAreaImpl(padParserArea);
            this.drawingAreaMap.put(area.getName(), area);
        }

        areas = this.padParserPage.getUserAreas();
        while (areas.hasNext())
        {
            PadParserArea padParserArea = (PadParserArea)areas.next();
            EmptyAreaImpl area = new EmptyAreaImpl(padParserArea);
            this.userAreaMap.put(area.getName(), area);
        }

        areas = this.padParserPage.getPidgetGroups();
        while (areas.hasNext())
        {
            PadParserArea padParserArea = (PadParserArea)areas.next();
            EmptyAreaImpl area = new EmptyAreaImpl(padParserArea);
            this.pidgetGroupMap.put(area.getName(), area);
        }


        areas = this.padParserPage.getPidgets();
        while (areas.hasNext())
        {
            PadParserArea padParserArea = (PadParserArea)areas.next();
            // Pidgets are wrapped as EmptyPidgetImpl, the other kinds as EmptyAreaImpl.
            // containsPidget relies on this for its cast.
            EmptyPidgetImpl pidgetImpl = new EmptyPidgetImpl(padParserArea);
            this.pidgetMap.put(pidgetImpl.getName(), pidgetImpl);
        }

        this.areasInitiated = true;
    }


    /**
     *  Method to check if a pidget with specific ID is on this Page
     *
     *  @return true if the pidget is on the page, false otherwise
     */
    private boolean containsPidget(short id)
    {
        EmptyPidgetImpl area;

        if (!this.areasInitiated)
        {
            initiateAreas();
        }
        // Linear scan by id, since the map is keyed by name. The first match wins.
        Iterator i = this.pidgetMap.values().iterator();
        while (i.hasNext())
        {
            area = (EmptyPidgetImpl)i.next();
            if (area.getId() == id)
            {
                return true;
            }
        }
        return false;
    }


    /**
     *  Method to check if a pidget area with specific name is on this Page
     *
     *  @return true if the pidget area is on the page, false otherwise
     */
    private boolean containsArea(String name)
    {
        if (!this.areasInitiated)
        {
            this.initiateAreas();
        }

        // Every stored value is a newly built object, so a non-null result means the name is
        // present.
        if (this.pidgetMap.get(name) != null || this.pidgetGroupMap.get(name) != null ||
            this.drawingAreaMap.get(name) != null || this.userAreaMap.get(name) != null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public int getDefaultRenderingHeight()
    {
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

  public int getBook()
  {
    return pageAddress.getBook();
  }

  public int getSegment()
  {
    return pageAddress.getSegment();
  }

  public int getShelf()
  {
    return pageAddress.getShelf();
  }

  public Iterator getAttachments() throws PageException
  {
    return Collections.EMPTY_LIST.iterator();
  }

  public boolean hasAttachments() throws PageException
  {
    return false;
  }

  public String getPageName()
  {
    return padParserPage.getPadPage().getName();
  }

  public PenStrokes getPenStrokesAndAttachmentStrokes() throws PageException
  {
    // No attachment strokes exist, so this is the same null that getPenStrokes returns.
    return getPenStrokes();
  }

  public PenStrokes getAttachmentStrokes() throws PageException
  {
    return null;

  }

  public ProtocolPage getProtocolPage()
  {
    return null;
  }

  /**
   * Nothing is written to the stream.
   */
  public void encodePenStrokes(OutputStream os)
  {
  }

  /**
   * Input is ignored, so the page stays without strokes and getPenStrokes still returns null.
   */
  public void setPenStrokes(PenStrokes penStrokes)
  {
    // nothing to be done
  }

  public void setAttachmentStrokes(PenStrokes penStrokes)
  {
    // nothing to be done
  }

  public long getNumberOfPenStrokes()
  {
    return 0;
  }

}
