/*
 * Picks the ExtendedPadParser implementation that wraps a PadParser. A default-pad variant is used
 * when asked for; otherwise the one matching PadParserType.classify is used.
 */
package com.milador.api.core;

import com.milador.patterncore.pad.PadParser;

public class ExtendedPadParserFactory
{

  private ExtendedPadParserFactory()
  {
  }


  public static ExtendedPadParser create(PadParser padParser) throws IllegalValueException
  {
    // Same as requesting no default file, so the choice rests on classification alone.
    return ExtendedPadParserFactory.create(padParser, false);
  }


  public static ExtendedPadParser create(PadParser padParser, boolean useDefaultFile) throws IllegalValueException
  {
    // The flag wins over classification, which then is never consulted.
    if( useDefaultFile )
    {
      return new ExtendedPadParserImpl_DefaultPad(padParser);
    }

    switch (PadParserType.classify(padParser))
    {
      case PadParserType.REPEATED:
        return new ExtendedPadParserImpl_Repeated(padParser);

      case PadParserType.CONTINUOUS:
        return new ExtendedPadParserImpl_Continuous(padParser);

      // These three kinds share the general implementation.
      case PadParserType.SINGLE_PAGE:
      case PadParserType.MULTIPLE_PAGES:
      case PadParserType.PRINT_ON_DEMAND:
        return new ExtendedPadParserImpl(padParser);

      // Any other classification is rejected as an invalid pad file.
      default:
        throw new IllegalValueException("Invalid Pad File");
    }
  }
}
