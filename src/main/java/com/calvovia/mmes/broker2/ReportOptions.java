/*
 * Holds print or export report settings as public fields: one copy, no sorting, type 'R' and
 * output file report.pdf by default.
 */
package com.calvovia.mmes.broker2;

public class ReportOptions
{
    public  int            copies = 1;
    public  boolean        sortEnabled = false;
    public  char           reportType = AppConstants.CHAR_REPORT_R;
    public  String         reportFileName = "report.pdf";

    public ReportOptions()
    {
    }
}
