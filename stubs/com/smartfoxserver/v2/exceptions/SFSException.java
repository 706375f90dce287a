/*
 * Replacement for the SmartFox client library's SFSException (not served by any registry here).
 */
package com.smartfoxserver.v2.exceptions;

public class SFSException extends Exception {
}
