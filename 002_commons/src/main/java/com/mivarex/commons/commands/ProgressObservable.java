/*
 * Gives implementers a setter for the observer that receives command progress.
 */
package com.mivarex.commons.commands;

public interface ProgressObservable {
void setProgressObserver(CommandProgressObserver dataObserver);
}
