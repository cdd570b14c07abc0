/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.belrovo.chatapp.getset_package;

public class PDFGetSet {
}
