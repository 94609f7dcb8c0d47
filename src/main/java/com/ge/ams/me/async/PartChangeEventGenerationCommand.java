/*
 * Declares an empty class with no members and no Command parent.
 */
package com.ge.ams.me.async;

public class PartChangeEventGenerationCommand {

}
