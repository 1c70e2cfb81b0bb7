/*
 * Declares a checked exception with no fields or constructors of its own.
 */
package com.telravio.directcontrol.samsung;

public class CustomerIdNotSetException extends Exception {

}
