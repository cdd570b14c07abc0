/*
 * Shared iText Font constants for the reports, all Helvetica, from 18 bold for titles down to 8
 * italic for headers and footers. iText Fonts can be changed through setters, so a change to one
 * of these instances affects every report that uses it.
 */
package com.belrovo.chatapp.others;

import com.itextpdf.text.Font;

/**
 * Fonts of the PDF reports.
 */
public class StaticValue {

    public static final Font FONT_TITLE = new Font(Font.FontFamily.HELVETICA, 18, Font.BOLD);
    public static final Font FONT_SUBTITLE = new Font(Font.FontFamily.HELVETICA, 12, Font.NORMAL);
    public static final Font FONT_BODY = new Font(Font.FontFamily.HELVETICA, 11, Font.NORMAL);
    public static final Font FONT_TABLE_HEADER = new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD);
    /**
     * 11 point bold, one size below FONT_TABLE_HEADER.
     */
    public static final Font FONT_TABLE_HEADERs = new Font(Font.FontFamily.HELVETICA, 11, Font.BOLD);
    public static final Font FONT_HEADER_FOOTER = new Font(Font.FontFamily.HELVETICA, 8, Font.ITALIC);
}
