package com.obvitor.storeapp.utilities;

/**
 * Builds the HTML documents shown in WebViews.
 */
public class FormatHelper {

    /**
     * Wraps an HTML body (for example a product's long description) in a complete right-to-left
     * UTF-8 document. Images are scaled down to the page width.
     */
    public static String MakeHtmlFile(String body) {
        return "<!DOCTYPE html>"
                + "<html dir=\"rtl\" lang=\"fa\">"
                + "<head>"
                + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>"
                + "<style>"
                + "body{direction:rtl;text-align:justify;margin:8px;line-height:1.8;}"
                + "img{max-width:100%;height:auto;}"
                + "table{max-width:100%;}"
                + "</style>"
                + "</head>"
                + "<body>"
                + (body == null ? "" : body)
                + "</body>"
                + "</html>";
    }
}
