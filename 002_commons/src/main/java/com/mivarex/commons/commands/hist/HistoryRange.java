/*
 * Base for hist ranges; the package-private constructor keeps subclasses in this package.
 */
package com.mivarex.commons.commands.hist;

public abstract class HistoryRange
{
    
    HistoryRange()
    {
    }
    
    public abstract String getRangeAsString();

}
