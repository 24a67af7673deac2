/*
 * Gives static lookups over pad files, either by file path or from an InputStream, for page
 * addresses, license page counts, application info, user areas, pidget info, background images,
 * page dimensions and license addresses. Each method makes one call to the core method of the same
 * name and adds no logic of its own. Methods given a page address quote that address when it is
 * malformed, while the stream methods that catch MalformedPageAddressException pass its message
 * through. PadException is mapped only by the stream methods and getPadLicenseAddress.
 */
package com.milador.api.util;

import com.milador.api.core.IllegalValueException;
import com.milador.patterncore.MalformedPageAddressException;
import com.milador.patterncore.pad.PadException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Static wrappers over com.milador.api.core.PadFileUtility. They return its results unchanged and
 * turn its checked exceptions into IllegalArgumentException, so callers need not declare them.
 */
public class PadFileUtility 
{
  private PadFileUtility()
  {
    // Forbid instantiation
  }
  
  /**
   * A malformed strFirstPage is quoted in the message, and an illegal value gets the core message
   * with a prefix.
   */
  public static String[] getPageAddresses(String strFirstPage, String padFilePath)
  {
  	try
    {
    	return com.milador.api.core.PadFileUtility.getPageAddresses(strFirstPage, padFilePath);
    }
  	catch (IllegalValueException e)
  	{
      // Only the message is kept; the caught exception is not attached as the cause.
      throw new IllegalArgumentException("Illegal value! "+e.getMessage());
    }
  	catch (MalformedPageAddressException e)
    {
    	throw new IllegalArgumentException("The page address given ("+strFirstPage+")is malformed!");
    }
  }
  
  /**
   * Stream variant: it also maps PadException with a prefix, and it passes a malformed-address
   * message through unchanged because there is no address argument to quote.
   */
  public static String[] getPageAddresses(InputStream in)
  {
  	String[] returnValue = null;
  	try
    {
    	return com.milador.api.core.PadFileUtility.getPageAddresses(in);
    }
    catch (IllegalValueException e)
    {
      throw new IllegalArgumentException("Illegal value! "+e.getMessage());
    }
    catch (MalformedPageAddressException e)
    {
    	throw new IllegalArgumentException(e.getMessage());
    }
    catch (PadException e)
    {
    	throw new IllegalArgumentException("PAD Exception: "+e.getMessage());
    }
  }
  
  /**
   * Returns the core license page count for strFirstPage and padFilePath with no adjustment.
   */
  public static int getNumberOfLicensePages(String strFirstPage, String padFilePath)
  {
  	try
    {
    	return com.milador.api.core.PadFileUtility.getNumberOfLicensePages(strFirstPage, padFilePath);
    }
    catch (IllegalValueException e)
    {
      throw new IllegalArgumentException("Illegal value! "+e.getMessage());
    }
    catch (MalformedPageAddressException e)
    {
    	throw new IllegalArgumentException("The page address given ("+strFirstPage+")is malformed!");
    }
  }
  
  /**
   * Same count read from a stream, with the three stream exception mappings.
   */
  public static int getNumberOfLicensePages(InputStream in)
  {
    try
    {
    	return com.milador.api.core.PadFileUtility.getNumberOfLicensePages(in);
    }
    catch (IllegalValueException e)
    {
      throw new IllegalArgumentException("Illegal value! "+e.getMessage());
    }
    catch (MalformedPageAddressException e)
    {
    	throw new IllegalArgumentException(e.getMessage());
    }
    catch (PadException e)
    {
    	throw new IllegalArgumentException("PAD Exception: "+e.getMessage());
    }
  }

  /**
   * Returns the page's application info array as the core method gives it, with a malformed
   * strPageAddress quoted in the error.
   */
  public static String[] getPageApplicationInfo(String strPageAddress, String strPadFile)
  {
  	String[] returnValue = null;
  	try
    {
    	return com.milador.api.core.PadFileUtility.getPageApplicationInfo(strPageAddress, strPadFile);
    }
    catch (IllegalValueException e)
    {
      throw new IllegalArgumentException("Illegal value! "+e.getMessage());
    }
  	catch (MalformedPageAddressException e)
    {
    	throw new IllegalArgumentException("The page address given ("+strPageAddress+")is malformed!");
    }
  }

  /**
   * Same mapping as getPageApplicationInfo, but for the application info of the page's user area.
   */
  public static String[] getPageUserAreaApplicationInfo(String strPageAddress, String strPadFile)
  {
  	try
    {
    	return com.milador.api.core.PadFileUtility.getPageUserAreaApplicationInfo(strPageAddress, strPadFile);
    }
    catch (IllegalValueException e)
    {
      throw new IllegalArgumentException("Illegal value! "+e.getMessage());
    }
    catch (MalformedPageAddressException e)
    {
    	throw new IllegalArgumentException("The page address given ("+strPageAddress+")is malformed!");
    }
  }
  
  /**
   * Returns the core int array for the user area that strApplication has on the page; the meaning
   * of each element is set by the core method.
   */
  public static int[] getUserAreaPosition(String strPageAddress, String strPadFile, String strApplication)
  {
    try
    {
    	return com.milador.api.core.PadFileUtility.getUserAreaPosition(strPageAddress, strPadFile, strApplication);
    }
    catch (IllegalValueException e)
    {
      throw new IllegalArgumentException("Illegal value! "+e.getMessage());
    }
    catch (MalformedPageAddressException e)
    {
    	throw new IllegalArgumentException("The page address given ("+strPageAddress+")is malformed!");
    }
  }
  
  /**
   * Takes the same three inputs as getUserAreaPosition and returns the core user-area info array.
   */
  public static int[] getUserAreaInfo(String strPageAddress, String strPadFile, String strApplication)
  {
	  try
	  {
      	return com.milador.api.core.PadFileUtility.getUserAreaInfo(strPageAddress, strPadFile, strApplication);
      }
	  catch (IllegalValueException e)
	  {
	      throw new IllegalArgumentException("Illegal value! "+e.getMessage());
	  }
	  catch (MalformedPageAddressException e)
	  {
	    	throw new IllegalArgumentException("The page address given ("+strPageAddress+")is malformed!");
	  }
  }

  /**
   * Returns the core method's untyped List of pidget info for the page.
   */
  public static List getPagePidgetInfo(String strPageAddress,
      String strPadFile)
  {
	  List returnValue = new ArrayList();
        	
	  try
	  {
		  return com.milador.api.core.PadFileUtility.getPagePidgetInfo(strPageAddress, strPadFile);
      }
      catch (IllegalValueException e)
      {
    	  throw new IllegalArgumentException("Illegal value! "+e.getMessage());
      }    
      catch (MalformedPageAddressException e)
      {
      	throw new IllegalArgumentException("The page address given ("+strPageAddress+")is malformed!");
      }
  }
  
  /**
   * The result is stored and then returned after the try; because every catch throws, the value
   * returned is always the core result.
   */
  public static String[] getFormApplicationInfo(String strPageAddress, String strPadFile)
  {
    String[] returnValue = null;
    try
    {
      returnValue = com.milador.api.core.PadFileUtility.getFormApplicationInfo(strPageAddress, strPadFile);
    }
    catch (IllegalValueException e)
    {
      throw new IllegalArgumentException("Illegal value! "+e.getMessage());
    }
    catch (MalformedPageAddressException e)
    {
      throw new IllegalArgumentException("The page address given ("+strPageAddress+")is malformed!");
    }
    
    return returnValue;
  }

  /**
   * Returns the core background image name; a failure throws instead of returning the empty
   * initial value.
   */
  public static String getBackgroundImageForPage(String strPageAddress, 
      String strPadFile)
  {
    String backgroundImageName = "";
    try
    {
    	backgroundImageName = com.milador.api.core.PadFileUtility.getBackgroundImageForPage(strPageAddress, strPadFile);
    }
    catch (IllegalValueException e)
    {
      throw new IllegalArgumentException("Illegal value! "+e.getMessage());
    }
    catch (MalformedPageAddressException e)
    {
    	throw new IllegalArgumentException("The page address given ("+strPageAddress+")is malformed!");
    }
    
    return backgroundImageName;
  }

  /**
   * Page dimensions as an int array from the core method, whose element order is set there.
   */
  public static int[] getPageDimensions(String strPageAddress, String strPadFile)
  {
    int[] returnValue = null;
    try
    {
    	returnValue = com.milador.api.core.PadFileUtility.getPageDimensions(strPageAddress, strPadFile);
    }
    catch (IllegalValueException e)
    {
      throw new IllegalArgumentException("Illegal value! "+e.getMessage());
    }
    catch (MalformedPageAddressException e)
    {
    	throw new IllegalArgumentException("The page address given ("+strPageAddress+")is malformed!");
    }
    return returnValue;
  }

  /**
   * Lists the background image names of the pad read from padIn, with the same mappings as the
   * other stream methods.
   */
  public static String[] getBackgroundImageNamesFromPad(InputStream padIn)
  {
    String[] returnValue = null;
    try
    {
    	returnValue = com.milador.api.core.PadFileUtility.getBackgroundImageNamesFromPad(padIn);
    }
    catch (IllegalValueException e)
    {
      throw new IllegalArgumentException("Illegal value! "+e.getMessage());
    }
    catch (MalformedPageAddressException e)
    {
    	throw new IllegalArgumentException(e.getMessage());
    }
    catch (PadException e)
    {
    	throw new IllegalArgumentException("PAD Exception: "+e.getMessage());
    }
    
    return returnValue;
  }

  /**
   * The one path-based method that also maps PadException.
   */
  public static String getPadLicenseAddress(String strPageAddress, String strPadFile)
  {
	  try
	  {
		  return com.milador.api.core.PadFileUtility.getPadLicenseAddress(strPageAddress, strPadFile);
	  }
	  catch (IllegalValueException e)
	  {
		  throw new IllegalArgumentException("Illegal value! "+e.getMessage());
	  }
	  catch (MalformedPageAddressException e)
	  {
		  throw new IllegalArgumentException("The page address given ("+strPageAddress+")is malformed!");
	  }
    catch (PadException e)
    {
    	throw new IllegalArgumentException("PAD Exception: "+e.getMessage());
    }
  }

  /**
   * Catches only PadException, so any other exception from the core call propagates unchanged.
   */
  public static String getLicenseAddressFromPad(InputStream padIn)
  {
    String returnValue = "";
    try
    {
    	returnValue = com.milador.api.core.PadFileUtility.getLicenseAddressFromPad(padIn);
    }
    catch (PadException e)
    {
      throw new IllegalArgumentException("PAD Exception: "+e.getMessage());
    }
    return returnValue;
  }
	
  /**
   * Stream counterpart of getFormApplicationInfo that also maps PadException.
   */
  public static String[] getFormApplicationInfoFromPad (InputStream in)
  {
    String[] returnValue = null;
    try
    {
     	returnValue = com.milador.api.core.PadFileUtility.getFormApplicationInfoFromPad(in);
    }
    catch (IllegalValueException e)
    {
      throw new IllegalArgumentException("Illegal value! "+e.getMessage());
    }
    catch (MalformedPageAddressException e)
    {
    	throw new IllegalArgumentException(e.getMessage());
    }
    catch (PadException e)
    {
    	throw new IllegalArgumentException("PAD Exception: "+e.getMessage());
    }
    
    return returnValue;
  }
}
