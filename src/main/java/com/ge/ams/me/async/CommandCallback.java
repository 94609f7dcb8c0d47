/*
 * Declares the one method that runs a command of type T.
 */
package com.ge.ams.me.async;

public interface CommandCallback<T extends Command> {

    void executeCommand(T command);

}
