/*
 * IOException subtype raised for an HTTP 403, letting callers tell it apart from other I/O
 * failures.
 */
package ru.dordaria.webcatalog;

import java.io.IOException;

public class ForbidenException extends IOException {

}
