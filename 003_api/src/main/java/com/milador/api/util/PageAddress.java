/*
 * Wraps a patterncore PageAddress built from a long, from section, segment, shelf, book and page,
 * or from text, and forwards every getter, toString, hashCode and isSubsetOf to it. The text
 * constructor turns MalformedPageAddressException into IllegalArgumentException quoting the input.
 * equals compares longValue alone.
 */
package com.milador.api.util;

import com.milador.patterncore.MalformedPageAddressException;

import java.io.Serializable;

public class PageAddress implements Serializable
{
  /**
   * Set in every constructor and never reassigned in this class, so the forwarding methods use it
   * without a null check.
   */
  private com.milador.patterncore.PageAddress wrappedPageAddress = null;

  public PageAddress(long pageAddress)
  {
  	wrappedPageAddress = new com.milador.patterncore.PageAddress(pageAddress);
  }

  public PageAddress(int section, int segment, int shelf, int book, int page)
  {
    wrappedPageAddress = new com.milador.patterncore.PageAddress(section, segment, shelf, book, page);
  }

  public PageAddress(String strPageAddress) throws IllegalArgumentException
  {
  	try
    {
    	wrappedPageAddress = new com.milador.patterncore.PageAddress(strPageAddress);
    }
    catch (MalformedPageAddressException e)
    {
    	throw new IllegalArgumentException("The page address given ("+strPageAddress+")is malformed! Object can not be created!");
    }
  }

  public int getMagnitude()
  {
    return wrappedPageAddress.getMagnitude();
  }

  public long longValue()
  {
  	return wrappedPageAddress.longValue();
  }

  /**
   * Only instances of this wrapper can be equal, including subclasses; a patterncore PageAddress
   * passed in directly is never equal even with the same long value.
   */
  public boolean equals(Object aPageAddress)
  {
    if (!(aPageAddress instanceof PageAddress))
      return false;
    else
      return ( ((PageAddress) aPageAddress).longValue() == longValue());
  }

  public int hashCode()
  {
  	return wrappedPageAddress.hashCode();
  }

  public int getSection()
  {
  	return wrappedPageAddress.getSection();
  }

  public int getSegment()
  {
  	return wrappedPageAddress.getSegment();
  }

  public int getShelf()
  {
  	return wrappedPageAddress.getShelf();
  }
  
  public int getBook()
  {
  	return wrappedPageAddress.getBook();
  }

  public int getPage()
  {
    return wrappedPageAddress.getPage();
  }

  public String toString()
  {
  	return wrappedPageAddress.toString();
  }
  
  public boolean isSubsetOf(long pLongPageAddress)
  {
    return wrappedPageAddress.isSubsetOf(pLongPageAddress);
  }
  
}
