package com.mivarex.commons.commands.setpref;

import com.mivarex.commons.commands.ErrorConsumer;

/**
 * <p><code>SetprefResultConsumer</code> defines an interface for reading MivaRex setpref command's 
 * result and error
 * </p>
 * 
 * <p>MivaRex Equivalent: <code>mivarex setpref</code></p>
 *
 */
public interface SetprefResultConsumer extends ErrorConsumer {

}
