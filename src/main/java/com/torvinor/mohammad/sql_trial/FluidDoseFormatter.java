/*
 * Builds HTML-colored text describing a fluid volume as weight multiplied by a dose rate parsed
 * from a string, followed by "for every <weight> mL of fluids." All three methods share this
 * pattern and differ only in the volume shown: the product, ten times the product, or a range
 * between the two.
 */
package com.torvinor.mohammad.sql_trial;

public class FluidDoseFormatter {
    /**
     * A rate that cannot be parsed throws NumberFormatException, and a null rate throws
     * NullPointerException; weight 5 with rate "0.2" gives 1.0 before formatNumber, and the
     * trailing weight is appended with no color wrapper.
     */
    public static String describeFluid(int weight, String doseRate) {
        return HtmlUtils.wrapWithColor(HtmlUtils.formatNumber(weight * Double.parseDouble(doseRate)), HtmlUtils.Colors.blue) + HtmlUtils.wrapWithColor(" mL", HtmlUtils.Colors.blue) + HtmlUtils.wrapWithColor(" for every ", HtmlUtils.Colors.black) + weight + " mL of fluids.";
    }

    public static String describeFluidTimesTen(int weight, String doseRate) {
        // The factor 10 is applied after the product, so weight 5 with rate "0.2" yields 10.0
        // before formatting.
        return HtmlUtils.wrapWithColor(HtmlUtils.formatNumber(weight * Double.parseDouble(doseRate) * 10), HtmlUtils.Colors.blue) + HtmlUtils.wrapWithColor(" mL", HtmlUtils.Colors.blue) + HtmlUtils.wrapWithColor(" for every ", HtmlUtils.Colors.black) + weight + " mL of fluids.";
    }

    public static String describeFluidRange(int weight, String doseRate) {
        // The rate string is parsed twice, once for each end of the range; weight 5 with rate
        // "0.2" shows 1.0 as the low end and 10.0 as the high end.
        return HtmlUtils.wrapWithColor(HtmlUtils.formatNumber(weight * Double.parseDouble(doseRate)), HtmlUtils.Colors.blue) + HtmlUtils.wrapWithColor(" mL - ", HtmlUtils.Colors.blue) + HtmlUtils.wrapWithColor(HtmlUtils.formatNumber(weight * Double.parseDouble(doseRate) * 10), HtmlUtils.Colors.blue)
                + HtmlUtils.wrapWithColor(" mL ", HtmlUtils.Colors.blue) + HtmlUtils.wrapWithColor(" for every ", HtmlUtils.Colors.black) + weight + " mL of fluids.";
    }
}
