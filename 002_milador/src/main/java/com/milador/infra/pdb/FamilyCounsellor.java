package com.milador.infra.pdb;

import com.milador.util.MiladorException;

/**
 * Maps property ids to family, type and per-type index. Each family occupies a 0x200 block
 * starting at 0x3000. Within a block, templates are 0x3000-0x30FE (255), mappings 0x3100-0x312F
 * (48) and attributes 0x3130-0x315F (48). Offsets 0x30FF and 0x3160-0x31FF belong to no type.
 */
public class FamilyCounsellor {
  
  public static final int MAPPING    = 1;
  public static final int TEMPLATE   = 2;
  public static final int ATTRIBUTE  = 3;
  private static final short LOWEST_PROPERTY_ID  = (short) 0x3000;
  private static final short BETWEEN_FAMILIES    = (short) 0x0200;
  private static final short FIRST_TEMPLATE_ID   = (short) 0x3000;
  private static final short LAST_TEMPLATE_ID    = (short) (FIRST_TEMPLATE_ID + 254);
  private static final short FIRST_MAPPING_ID    = (short) (FIRST_TEMPLATE_ID + 256);
  private static final short LAST_MAPPING_ID     = (short) (FIRST_MAPPING_ID  +  47);
  private static final short FIRST_ATTRIBUTE_ID  = (short) (FIRST_MAPPING_ID  +  48);
  private static final short LAST_ATTRIBUTE_ID   = (short) (FIRST_ATTRIBUTE_ID+  47);

  public static class TemplateFamilyException extends MiladorException {
  	TemplateFamilyException(short id) {
  		super("Invalid id 0x"+Integer.toHexString(id));
  	}
  	
  	TemplateFamilyException(int type) {
  		super("Unknown type 0x"+Integer.toHexString(type));
  	}
  }

  /** Get the physical property id. This is a property id with family id zero. The Pen has only 512 ids do work with, and the
   *  family id infers which group the property belings to. This method returns the property id as the pen "sees" it.
   *  @param virtualPropertyId Property id with family id !=0. It should be at least 0x3000.
   *  @return Property id with family id zero, i.e a "physical id".   
   *  @exception TemplateFamilyException If the input id is invalid.
   */
  public static short getPhysicalId(short virtualPropertyId) throws TemplateFamilyException {
    // Ids are signed shorts, so anything from 0x8000 up is negative and rejected here. The highest
    // family that fits is 39.
    if (virtualPropertyId < LOWEST_PROPERTY_ID) {
    	throw new TemplateFamilyException(virtualPropertyId);
    }
    // Example: 0x3514 is family 2. Subtracting 2 * 0x200 gives physical id 0x3114.
    return (short) (virtualPropertyId - BETWEEN_FAMILIES*getFamily(virtualPropertyId));
  } 


  /** Get the Id part of an (physical or virtual) id. The id part is either
   *  0, 1, 2, 3, 4, 5, 6,... for templates and attributes. Mappings uses a sub-index of ids. The first mapping is 0,1,2,... and
   *  mappings in the next family starts with 0,1,2,...
   * @param physicalOrVirtualId physical or virtual id of a property
   * @return the id part (described above).
   * @throws TemplateFamilyException
   */
  public static short getId(short physicalOrVirtualId) throws TemplateFamilyException {
		if (physicalOrVirtualId < LOWEST_PROPERTY_ID) {
			throw new TemplateFamilyException(physicalOrVirtualId);
		}
		// Example: 0x3514 has physical 0x3114, type MAPPING, id 0x3114 - 0x3100 = 20. Each type
		// counts from 0 in every family.
		short physicalId = getPhysicalId(physicalOrVirtualId);
		int type = getType(physicalId);
		short id;
		switch (type) {
			case MAPPING:
				id = (short) (physicalId - FIRST_MAPPING_ID);
				break;
			case TEMPLATE:
				id = (short) (physicalId - FIRST_TEMPLATE_ID);					
				break;		
			case ATTRIBUTE:
				id = (short) (physicalId - FIRST_ATTRIBUTE_ID);					
				break;		
			default:
				throw new TemplateFamilyException(physicalOrVirtualId);
		}
		return id;
	}

  /** Get type of the (physical or virtual) property id.
   * @param physicalOrVirtualId the physical or virtual property id..
   * @return One of MAPPING, TEMPLATE and ATTRIBUTE
   * @throws TemplateFamilyException When physicalOrVirtualId is not a valid id
   */
  public static int getType(short physicalOrVirtualId) throws TemplateFamilyException {
		if (physicalOrVirtualId < LOWEST_PROPERTY_ID) {
			throw new TemplateFamilyException(physicalOrVirtualId);
		}
		short pid = getPhysicalId(physicalOrVirtualId);
		// Ids falling in the gaps between or after the type ranges throw.
		if (pid >= FIRST_TEMPLATE_ID && pid <= LAST_TEMPLATE_ID) {
			return TEMPLATE;
		}
		if (pid >= FIRST_MAPPING_ID && pid <= LAST_MAPPING_ID) {
			return MAPPING;
		}
		if (pid >= FIRST_ATTRIBUTE_ID && pid <= LAST_ATTRIBUTE_ID) {
			return ATTRIBUTE;
		}
		throw new TemplateFamilyException(physicalOrVirtualId);
	}

  /** Get the family id part of the (physical or virtual) property id. 
   * @param virtualPropertyId The (physical or virtual) property id
   * @return  the family part. Family 0 indicates a physical id.
   * @throws TemplateFamilyException For invalid ids.
   */
  public static byte getFamily(short virtualPropertyId) throws TemplateFamilyException {
    if (virtualPropertyId < LOWEST_PROPERTY_ID) {
      throw new TemplateFamilyException(virtualPropertyId);
    }
    // Integer division: (0x3514 - 0x3000) / 0x200 = 0x514 / 0x200 = 2. Physical ids give 0.
    return (byte) ((virtualPropertyId - FIRST_TEMPLATE_ID)/BETWEEN_FAMILIES);
  } 

  /** Construct a property id given physical id and family
   * @param physicalId The physical (i.e family=0) id, at least 0x3000
   * @param family the family to put into the id
   * @return a full property id
   * @throws TemplateFamilyException if physicalId is illegal
   */
  public static short getVirtualId(short physicalId, byte family)  throws TemplateFamilyException {
		if (physicalId < LOWEST_PROPERTY_ID) {
			throw new TemplateFamilyException(physicalId);
		}
		// Only the offset inside a 0x200 block is kept, so any family already in physicalId is
		// replaced. Example: 0x3114 % 0x200 = 0x114, and family 2 gives 0x3000 + 0x400 + 0x114 =
		// 0x3514. Families above 39 overflow the short and come out negative.
		return (short) (LOWEST_PROPERTY_ID+family*BETWEEN_FAMILIES+physicalId%BETWEEN_FAMILIES);
  }

  /** Construct a property id given the id part, type and family
   * @param id the id part of the property with specified type
   * @param type type of id. TEMPLATE 0 is the first template, MAPPING 0 is the first mapping, ATTRIBUTE 0 
   * is the first attribute.  
   * @param family the family to put into the id
   * @return a full property id
   * @throws TemplateFamilyException if type is unknown or the resulting id is illegal
   */
  public static short getVirtualId( short id, int type, byte family)  throws TemplateFamilyException {
		int base;
		switch (type) {
			case MAPPING:
				base = FIRST_MAPPING_ID;
				break;
			case TEMPLATE:
				base = FIRST_TEMPLATE_ID;					
				break;		
			case ATTRIBUTE:
				base = FIRST_ATTRIBUTE_ID;					
				break;		
			default:
				throw new FamilyCounsellor.TemplateFamilyException(type);					
		}
		// Example: MAPPING 20 in family 2 gives 0x3100 + 20 = 0x3114, then 0x3514.
		return FamilyCounsellor.getVirtualId((short) (base + id) , family);		
  }

  

  /** Get in readable form, for debug purpose */
  public static String toString(short virtualId) throws TemplateFamilyException {
    StringBuffer res = new StringBuffer();
    switch (getType(virtualId)) {
      case MAPPING:
        res.append("Mapping");
        break;
      case TEMPLATE:
        res.append("Template");
        break;
      case ATTRIBUTE:
        res.append("Attribute");
        break;
      default:
        res.append("Undefined");
        break;
    }
    res.append(" from family ");
    res.append(getFamily(virtualId));
    res.append(", id=");
    res.append(getId(virtualId));
    res.append(" (id in pen=0x");
    res.append(Integer.toHexString(getPhysicalId(virtualId)));

    res.append(")");
    return res.toString();
  }

  /**
   * Prints "Mapping from family 2, id=20 (id in pen=0x3114)".
   */
  public static final void main(String[] args) {
  	try {
  		System.out.println(toString((short) 0x3514));
  	} catch (Exception e) {
  		e.printStackTrace();
  	}
  }
   
}
