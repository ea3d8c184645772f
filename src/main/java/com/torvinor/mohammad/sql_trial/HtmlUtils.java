/*
 * Gathers string helpers for dose display: number formatting with a precision picked from the
 * value's fractional part, dose text with unit conversion, HTML font tags driven by colour markers
 * in stored notes, expansion of reference abbreviations from string resources, JSON loading from a
 * stream and linear interpolation of growth chart rows. formatDose and interpolatePercentile read
 * MainActivity's static drug and age, so those must be set first; the other methods are static and
 * stand alone.
 */
package com.torvinor.mohammad.sql_trial;

import android.content.Context;

import com.torvinor.mohammad.sql_trial.model.TradeInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public final class HtmlUtils {
    public static String openColorTag(String color) {
        return "<font color='" + color + "'>";
    }

    public static String closeFontTag() {
        return "</font>";
    }

    public static String formatNumber(double input) {
        // Locale.ENGLISH fixes '.' as the decimal separator and ',' for grouping whatever the
        // device locale.
        NumberFormat numberFormat = NumberFormat.getInstance(Locale.ENGLISH);
        try {
            // Going through the BigDecimal of the string form gives the exact decimal fraction:
            // 2.05 gives 0.05, where a double remainder would carry binary error.
            BigDecimal data = new BigDecimal(String.valueOf(input));
            data = data.remainder(BigDecimal.ONE);
            double fraction = Double.valueOf(String.valueOf(data));
            // Values above 1 with a fraction under 0.099 print whole, so 2.05 shows "2"; smaller
            // values get more digits, so 0.05 shows "0.05", 0.005 shows "0.005" and 1.5 shows
            // "1.5".
            if (input > 1 && fraction < 0.099) {
                numberFormat.setMaximumFractionDigits(0);
            } else if (fraction < 0.00099) {
                numberFormat.setMaximumFractionDigits(5);
            } else if (fraction < 0.0099) {
                numberFormat.setMaximumFractionDigits(4);
            } else if (fraction < 0.099) {
                numberFormat.setMaximumFractionDigits(3);
            } else if (fraction < 0.99) {
                numberFormat.setMaximumFractionDigits(2);
            } else if (fraction < 1) {
                numberFormat.setMaximumFractionDigits(1);
            }
            if (fraction == 0) {
                numberFormat.setMaximumFractionDigits(0);
            }

        } catch (NumberFormatException e) {
            // NaN and infinite inputs make BigDecimal throw, and they are then formatted with the
            // default digits.
            e.printStackTrace();
        }

        return numberFormat.format(input);

    }

    TradeInfo drug;

    /**
     * Divides amount by 60 and switches to mcg, times 1000, when the result is under 0.99; for a
     * per-kg unit the dose is then divided by weight. Amount 120, unit "mg/kg/dose", drug unit
     * "mg", weight 10 gives 2 mg, then 0.2, shown as "0.2mg/kg", because the mcg choice is made
     * before the weight division.
     */
    public String formatDose(double amount, String unit, double weight) {
        drug = MainActivity.drugData;
        double dose = amount / 60;
        String doseUnit;
        if (dose >= 0.99) {
            doseUnit = drug.getUnit();
        } else {
            doseUnit = "mcg";
            dose *= 1000;
        }
        if (unit.equals(drug.getUnit() + "/kg/dose")) {
            dose /= weight;
            doseUnit += "/kg";
        }
        return formatNumber(dose) + doseUnit;
    }

    /**
     * Hex colours that applyColorTags puts into font tags.
     */
    public static class Colors {
        static String red = "#ff0000";
        static String black = "#000000";
        static String blue = "#0000FF";
        static String green = "#1a8a0a";
    }

    public static class FormLabels {
        String suspension = "susp";
        String syrup = "syrup";
        String ivSolution = "iv solution";
        String imInjection = "im inj";
        String ampoule = "amp";
        static String ivInjection = "iv inj";
        String extendedReleaseTab = "XRtab";
        String capsule = "cap";
        String immediateReleaseTab = "IRtab";
        String chewableTab = "chewableTab";
        String tablet = "tab";
        String rectalInjection = "rec inj";
        static String vial = "vial";
        String sachet = "sachet";
        String drops = "drops";
    }

    public static class DoseFormNames {
        String oral = "po";
        String injection = "inj";
        String ivSolution = "iv solution";
        String ivInjection = "iv inj";
        String imInjection = "im inj";
        String rectalInjection = "rec inj";
        String extendedReleaseTab = "XRtab";
        String immediateReleaseTab = "IRtab";
        String chewableTab = "chewableTab";
        String sachet = "sachet";
    }

    /**
     * Takes column index 4, which is "50th" in every name set below, from the first row at or past
     * MainActivity.ageMonths and the row before it, and interpolates linearly: rows at months 0
     * and 1 with values 3.3 and 4.4 give 3.85 for age 0.5. Returns 0 when none of rows 1 to 239
     * reaches the age; getJSONObject throws JSONException if the array ends first.
     */
    public double interpolatePercentile(JSONArray array, String percentile) throws JSONException {

        String[] percentileNames = new String[8];
        if (percentile.equals("Weight") || percentile.equals("Height")) {
            // Up to 24 months the weight and height columns run 2nd to 98th, after that 3rd to
            // 97th.
            if (MainActivity.ageMonths <= 24) {
                percentileNames = new String[]{"2nd", "5th", "10th", "25th", "50th", "75th", "90th", "95th", "98th"};
            } else {
                percentileNames = new String[]{"3rd", "5th", "10th", "25th", "50th", "75th", "90th", "95th", "97th"};
            }
        }
        else if (percentile.equals("Head Circumference")) {
            percentileNames = new String[]{"3rd", "5th", "10th", "25th", "50th", "75th", "90th", "95th", "97th"};
        }
        for (int i = 1; i < 240; i++ ){
            double lowerBounderyMonth =  array.getJSONObject(i).getDouble("Month");
            if (lowerBounderyMonth >= MainActivity.ageMonths){
                double m1 = array.getJSONObject(i-1).getDouble("Month");
                double y1 = array.getJSONObject(i).getDouble(percentileNames[4]);
                double y0 = array.getJSONObject(i-1).getDouble(percentileNames[4]);
                return (MainActivity.ageMonths - m1)/(lowerBounderyMonth - m1) * (y1 - y0) + y0;
            }
        }

        return 0;
    }

    /**
     * Reads the whole stream as UTF-8 in 1024-char chunks and closes it in every case; an
     * IOException mid-read is printed and the text read so far is still parsed.
     */
    public static JSONArray readJsonArray(InputStream in) throws IOException, JSONException {
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(in, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            in.close();
        }
        String jsonString = writer.toString();
        JSONArray array = new JSONArray(jsonString.toString());
        return array;
    }

    public static String wrapWithColor(String data, String color) {
        data = "<font color='" + color + "'>" + data + "</font>";
        return data;

    }

    public static String applyColorTags(String data) {
        // Markers pair up per colour: "#RRwarnRR#" becomes "<font color='#ff0000'>warn</font>".
        data = data.replace("#RR", openColorTag(Colors.red)).replace("RR#", closeFontTag());
        data = data.replace("#GG", openColorTag(Colors.green)).replace("GG#", closeFontTag());
        data = data.replace("#BB", openColorTag(Colors.blue)).replace("BB#", closeFontTag());
        return data;
    }

    public static String applyReferenceNames(String refText, Context context){
        if (refText == null) refText = "";
        String[]refShortNames = context.getResources().getStringArray(R.array.my_ref_name_keys);
        String[] refFullNames = context.getResources().getStringArray(R.array.my_ref_name_values);
        // Pairs short and full names by index up to the shorter array; the LinkedHashMap applies
        // replacements in resource order, a repeated key keeps its first position but its last
        // value, and text produced by one replacement can be matched by a later key.
        LinkedHashMap<String, String> refMap = new LinkedHashMap<>();
        for (int i = 0; i< Math.min(refShortNames.length, refFullNames.length); i++)
        {refMap.put(refShortNames[i], refFullNames[i]);}
        for (Map.Entry<String, String> entry : refMap.entrySet()) {
            refText = refText.replace(entry.getKey(), entry.getValue());
        }
        return refText;
    }
}
