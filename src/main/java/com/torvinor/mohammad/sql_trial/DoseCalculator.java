/*
 * Turns a dosing record, a body weight and the current drug into colour-marked dose text with <br>
 * breaks, and then opens the result screen. configure is the entry point. It converts the record's
 * lower and upper doses into the drug form's units with calcDoseValue and caps them through
 * parseDoseBasis and capDose. It then appends one line per doses-per-day entry with
 * appendDoseLine. From there control goes to a heparin volume dialog, to a dilution dialog opened
 * by expandDilution for "#Dil:" markers, or straight to finishDoseText, which expands
 * "$"-separated placeholders and starts calculatedDose. The dialogs continue the chain only from
 * their OK buttons, and all steps share the static doseText, dilutionText and doseSettings.
 */
package com.torvinor.mohammad.sql_trial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvinor.mohammad.sql_trial.model.DrugRecord;
import com.torvinor.mohammad.sql_trial.model.TradeInfo;
import com.torvinor.mohammad.sql_trial.util.DatabaseHelper;
import com.torvinor.mohammad.sql_trial.util.PremiumDialog;

/**
 * An instance holds the state of one calculation at a time: configure resets the static builders
 * and settings, and the dialog callbacks later read and write the same instance fields.
 */
public class DoseCalculator {

    static HtmlUtils formatter = new HtmlUtils();
    /**
     * Receives the dose lines; configure replaces it with a new builder, and because it is static
     * it is shared by every instance.
     */
    public static StringBuilder doseText = new StringBuilder();
    /**
     * Filled only by finishDoseText, from the drug note's placeholders, when doseSettings.active
     * is set.
     */
    public static StringBuilder dilutionText = new StringBuilder();
    /**
     * configure replaces this static record with the caller's record, and the calculation writes
     * its intermediate results into that record's fields (weight, age, halfLife, comments and
     * others), so the caller's object is changed in place.
     */
    public static DrugRecord doseSettings = new DrugRecord();
    public Activity activity;
    DrugRecord.IndicationColumns drugInfo = new DrugRecord.IndicationColumns();
    /**
     * Body weight from configure; per-kg doses and per-kg caps are multiplied by it.
     */
    double weight;
    /**
     * Lower dose of the line being built, as a decimal string in the form's units (mL, tablets and
     * so on); appendDoseLine overwrites it with its formatted text.
     */
    String doseValue;
    /**
     * Upper dose of the same line, or an empty string when the record has no upper dose or the
     * lower dose was capped.
     */
    String toDoseValue;
    /**
     * 24 divided by the doses-per-day entry of the line being built, e.g. 3 per day gives 8.
     */
    double hoursBetweenDoses;
    /**
     * Written by the dilution dialogs and read by their OK handlers, so the latest slider position
     * decides the minimum volume that is checked.
     */
    double minVolumePerHour;
    /**
     * Raw number parsed from the divided column, before any conversion to form units.
     */
    double doseAmount;
    /**
     * Cap in form units: the parseDoseBasis result times the form multiplier; it is computed in
     * the lower dose's pass and reused for the upper dose.
     */
    double maxAllowed;
    Context context;
    /**
     * Result of the latest capDose call; capDose resets it at the start of every call.
     */
    boolean capped = false;
    boolean fromCapped = false;
    boolean toCapped = false;
    /**
     * capDose sets this to true when the floor applies and never sets it back to false.
     */
    boolean minApplied = false;
    /**
     * Copy of minApplied taken after the first line's lower dose; the Or: lines do not update it.
     */
    boolean minFlag = false;
    boolean doseAdjusted = false;
    TradeInfo drug;
    HtmlUtils.FormLabels forms = new HtmlUtils.FormLabels();
    HtmlUtils.DoseFormNames formatStrings = new HtmlUtils.DoseFormNames();
    HtmlUtils.Colors spanStyles = new HtmlUtils.Colors();

    /**
     * drug is read from MainActivity here and again in configure, so each calculation uses the
     * drug that is current when configure runs.
     */
    public DoseCalculator(Activity activity) {
        this.activity = activity;
        drug = MainActivity.drugData;
    }

    /**
     * Builds the bracketed dilution line: the drug volume is maxAge times areaUnderCurve (mL per
     * dose or per hour, times hours), diluted to bodyWeightFactor mL at the given rate. For
     * example, 2 mL/hour for 3 hours diluted to 50 mL gives 6 mL, 50 mL and a rate of 50/3
     * mL/hour.
     */
    private String buildRateDescription(double volumePerHour) {
        return formatter.wrapWithColor("<br>(Dilute ", spanStyles.black)
                + formatter.wrapWithColor(formatter.formatNumber(DoseCalculator.doseSettings.maxAge * DoseCalculator.doseSettings.areaUnderCurve) + "mL", spanStyles.green)
                + formatter.wrapWithColor(" to ", spanStyles.black) + formatter.wrapWithColor(formatter.formatNumber(DoseCalculator.doseSettings.bodyWeightFactor) + "mL", spanStyles.green)
                + formatter.wrapWithColor(" and give with rate of ", spanStyles.black) + formatter.wrapWithColor(formatter.formatNumber(volumePerHour) + "mL/hour", spanStyles.green)
                + formatter.wrapWithColor(")", spanStyles.black);
    }

    /**
     * Finds each "#"-separated segment that starts with "Dil:", parses its three "-" fields into
     * doseSettings, opens a dilution dialog for it, and swaps the segment for "$Dil:$" so that
     * appendDoseParts later sees "Dil:" as a part of its own. The "#" separators are dropped:
     * "A#Dil:2-0-30#B" returns "A$Dil:$B".
     */
    private String expandDilution(String noteText) {
        // doseText is emptied before the dialog opens, so after OK, finishDoseText writes into an
        // empty builder and not after the lines configure appended.
        doseText.setLength(0);
        StringBuilder expandedNote = new StringBuilder();
        for (String part : noteText.split("#")) {
            if (part.startsWith("Dil:")) {
                String[] segments = part.substring("Dil:".length()).split("-");
                try {
                    // A first field containing R is a multiple of the lower dose: "R2" with
                    // doseValue "1.5" gives a volume of 3.
                    if (segments[0].contains("R")) {
                        doseSettings.bodyWeightFactor = Double.valueOf(segments[0].replace("R", "")) * Double.valueOf(doseValue);
                    } else {
                        doseSettings.bodyWeightFactor = Double.valueOf(segments[0]);
                    }
                    // The second field becomes the divisor for the minimum volume per hour in both
                    // dialogs; a zero there is replaced by the drug concentration below.
                    doseSettings.minAge = Double.valueOf(segments[1]);
                    // The third field fills the dialog's hours box: directly when it is marked F,
                    // and as doseSettings.weight divided by it when it is marked R (done in
                    // showRateDilutionDialog).
                    if (segments[2].contains("F")) {
                        doseSettings.dosageForm = "fixed";
                        doseSettings.areaUnderCurve = Double.valueOf(segments[2].replace("F", ""));
                    } else if (segments[2].contains("R")) {
                        doseSettings.dosageForm = "rate";
                        doseSettings.areaUnderCurve = Double.valueOf(segments[2].replace("R", ""));
                    } else {
                        doseSettings.areaUnderCurve = Double.valueOf(segments[2]);
                    }
                    if (doseSettings.minAge == 0) {
                        doseSettings.minAge = Double.valueOf(drug.getConcentration());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An F or R marker selects the rate dialog with its locked hours; without one, the
                // plain dialog lets the user type the hours.
                if (!doseSettings.dosageForm.equals("")) {
                    showRateDilutionDialog();
                } else {
                    showDilutionDialog();
                }
                part = "$Dil:$";
            }
            expandedNote.append(part);
        }
        return expandedNote.toString();
    }

    /**
     * Turns a dose from the record into one dose in the form's units. It first scales by the basis
     * in doseTo (matched with or without the unit prefix, case ignored) to get the drug amount per
     * dose, then divides by the concentration. Example: 30 per kg per day, 10 kg, every 8 hours
     * gives 300 / 3 = 100; for a syrup with concentration 250 that is 100 / 250 × 5 = 2 mL.
     */
    private String calcDoseValue(String dose, double hours, String noteFlag) {
        // Reset first, so a form without its own multiplier leaves 1 for parseDoseBasis and
        // formatPart.
        doseSettings.setMultiplier(1.0);
        // An empty dose counts as zero rather than failing to parse.
        if (dose.equals("")) {
            dose = "0";
        }
        double perDose = Double.parseDouble(dose);
        // A doseTo that matches no branch leaves the number unchanged, the same as a flat dose.
        if (doseSettings.doseTo.equalsIgnoreCase("dose")
                || doseSettings.doseTo.equalsIgnoreCase(TradeInfo.getUnit() + "/dose")) {
            // flat dose, used as given
        } else if (doseSettings.doseTo.equalsIgnoreCase("kg/dose") || doseSettings.doseTo.equalsIgnoreCase(TradeInfo.getUnit() + "/kg/dose")) {
            perDose = perDose * weight;
        } else if (doseSettings.doseTo.equalsIgnoreCase("kg/day") || doseSettings.doseTo.equalsIgnoreCase(TradeInfo.getUnit() + "/kg/day")) {
            perDose = perDose * weight;
            // Dividing by 24/hours is the same as multiplying by hours/24, which splits a daily
            // total into doses at this interval.
            perDose = perDose / (24.0 / hours);
        } else if (doseSettings.doseTo.equalsIgnoreCase(TradeInfo.getUnit() + "/day") || doseSettings.doseTo.equalsIgnoreCase("day")) {
            perDose = perDose / (24.0 / hours);

        } else if (doseSettings.doseTo.equalsIgnoreCase(TradeInfo.getUnit() + "/m2/dose")
                || doseSettings.doseTo.equalsIgnoreCase("m2/dose")) {
            perDose = perDose * doseSettings.scaleFactor;
        } else if (doseSettings.doseTo.equalsIgnoreCase(TradeInfo.getUnit() + "/m2/day")
                || doseSettings.doseTo.equalsIgnoreCase("m2/day")) {
            perDose = perDose * doseSettings.scaleFactor;
            perDose = perDose / (24.0 / hours);
        }
        // Only the first line's passes store the amount before form conversion: "from" stores it
        // in weight (lower) and "to" stores it in age (upper); the "from2" and "to2" passes of the
        // Or: lines leave both alone. The dilution dialogs and formatPart read these values.
        if (noteFlag.equals("from")) {
            doseSettings.weight = perDose;
        } else if (noteFlag.equals("to")) {
            doseSettings.age = perDose;
        }
        // Branches are tried in order and the first match wins; all of them use contains except
        // the capsule check, which needs an exact match. Syrups and suspensions multiply by 5
        // after dividing by the concentration.
        if (drug.getForm().contains(forms.syrup) || drug.getForm().contains(forms.suspension)) {
            doseSettings.setMultiplier(5.0);
            perDose = (double) (perDose / Double.parseDouble(drug.getConcentration())) * doseSettings.multiplier;
            doseSettings.setTrialName("mL");
        } else if (drug.getForm().contains(forms.tablet)) {
            doseSettings.setTrialName(forms.tablet);
            perDose = perDose / Double.parseDouble(drug.getConcentration());
        } else if (drug.getForm().equals(forms.capsule)) {
            doseSettings.setTrialName(drug.getForm());
            perDose = perDose / Double.parseDouble(drug.getConcentration());
        } else if (drug.getForm().contains(forms.ivSolution)) {
            doseSettings.setTrialName("mL");
            perDose = perDose / Double.parseDouble(drug.getConcentration());
        } else if (drug.getForm().contains(HtmlUtils.FormLabels.ivInjection)) {
            // For IV injections, vials and sachets, drug.schemaVersion is the multiplier; it is
            // also kept in doseSettings.multiplier for the caps and for FD: parts.
            doseSettings.setMultiplier(drug.schemaVersion);
            perDose = (double) (perDose / Double.parseDouble(drug.getConcentration())) * drug.schemaVersion;
            doseSettings.setTrialName("mL");
        } else if (drug.getForm().contains(forms.imInjection)) {
            doseSettings.setTrialName("mL");
            perDose = perDose / Double.parseDouble(drug.getConcentration());
        } else if (drug.getForm().contains(forms.ampoule)) {
            doseSettings.setTrialName("mL");
            if (drug.getVolume() == null || drug.getVolume().equals("")) {
                drug.setVolume("0");
            }
            perDose = perDose / Double.parseDouble(drug.getConcentration());
        } else if (drug.getForm().contains(HtmlUtils.FormLabels.vial) || drug.getForm().contains(forms.sachet)) {
            doseSettings.setTrialName("mL");
            doseSettings.setMultiplier(drug.schemaVersion);
            perDose = (double) (perDose / Double.parseDouble(drug.getConcentration())) * drug.schemaVersion;
        } else if (drug.getForm().contains(forms.rectalInjection)) {
            doseSettings.setTrialName("mL");
            if (drug.getVolume() == null || drug.getVolume().equals("")) {
                drug.setVolume("0");
            }
            perDose = perDose / Double.parseDouble(drug.getConcentration());
        } else if (drug.getForm().contains(forms.drops)) {
            // Unlike the other branches, the drops label starts with a space.
            doseSettings.setTrialName(" mL");
            perDose = perDose / Double.parseDouble(drug.getConcentration());
        } else {
            doseSettings.setTrialName("mL");
            perDose = perDose / Double.parseDouble(drug.getConcentration());
        }
        // Returned unrounded; appendDoseLine formats it only when it is displayed.
        return String.valueOf(perDose);
    }

    /**
     * Splits on "$" (escaped, since split takes a regex) and appends each part to target. A part
     * that begins with a known prefix is replaced by the coloured amount from formatPart; other
     * parts go in unchanged. Testing "D:" before "DD:" does not shadow it, because "DD:" does not
     * start with "D:".
     */
    private StringBuilder appendDoseParts(String noteText, StringBuilder target) {
        for (String part : noteText.split("\\$")) {
            String prefix = null;
            if (part.startsWith("D:")) {
                prefix = "D:";
            } else if (part.startsWith("DD:")) {
                prefix = "DD:";
            } else if (part.startsWith("Dml:")) {
                prefix = "Dml:";
            } else if (part.startsWith("DR:")) {
                prefix = "DR:";
            } else if (part.startsWith("FD:")) {
                prefix = "FD:";
            } else if (part.startsWith("Con:")) {
                prefix = "Con:";
            } else if (part.startsWith("Dil:")) {
                // A "Dil:" part, as left by expandDilution, adds nothing to target. Instead it
                // puts the reconstitution text (without " give") followed by the dilution comments
                // at the front of doseText, whichever builder target is.
                String rConSetting = reconstitutionNote().toString();
                rConSetting = rConSetting.replace(" give", "");
                doseText.insert(0, doseSettings.comments).insert(0, rConSetting);
                continue;
            } else if (part.startsWith("convTS:")) {
                prefix = "convTS:";
            }
            if (prefix != null) {
                part = formatPart(part, prefix);
            }
            target.append(part);
        }
        return target;
    }

    /**
     * Caps a per-dose value against maxAllowed in the basis that parseDoseBasis chose. factor is
     * the doses-per-day entry from dosePer.
     */
    private String capDose(String dose, String factor) {
        double value = Double.parseDouble(dose);
        capped = false;
        // capDose is only called after parseDoseBasis returned a non-zero value, so unit has been
        // set for the current basis.
        if (doseSettings.unit.equals("dose")) {
            if (value > maxAllowed) {
                capped = true;
                dose = formatter.formatNumber(maxAllowed);
            }
        } else if (doseSettings.unit.equals("day")) {
            // Example: a cap of 12 mL/day at 3 doses per day; a 5 mL dose makes 15 a day, so it
            // becomes 12 / 3 = 4.
            double timesPerDay = Double.parseDouble(factor);
            if (value * timesPerDay > maxAllowed) {
                capped = true;
                dose = formatter.formatNumber(maxAllowed / timesPerDay);
            }
        } else if (doseSettings.unit.equals("hour")) {
            // minDose is the number after "hour" in the divided column. With 6 the divisor is 4,
            // and at 4 doses per day the check is 4 / 4 × value against maxAllowed, with a cap of
            // maxAllowed / 4.
            double divisor = 24.0 / doseSettings.minDose;
            if (Double.parseDouble(factor) / divisor * value > maxAllowed) {
                capped = true;
                dose = formatter.formatNumber(maxAllowed / divisor);
            }
        }
        // The floor check uses the original value rather than the capped one, and it runs last. It
        // therefore replaces a cap whenever the floor is above maxAllowed. halfLife is in
        // the dose's units (mL for a syrup), set by parseDoseBasis.
        if (value < doseSettings.halfLife) {
            minApplied = true;
            dose = formatter.formatNumber(doseSettings.halfLife);
        }
        // Only a capped or floored value is reformatted; any other dose is returned exactly as
        // passed in.
        return dose;
    }

    private void openCalculatedDose() {
        DatabaseHelper dbHelper = MainActivity.dbHelper;
        // pageMode is fixed at "full", so the result screen always starts directly and the access
        // check with its PremiumDialog branch does not run.
        String pageMode = "full";
        // only the trial build checks access before showing the result
        if (pageMode.equals("trial")) {
            if (dbHelper.countryExists(drug.getScientificName())) {
                activity.startActivity(new Intent(activity, calculatedDose.class));
            } else {
                new PremiumDialog(context);
            }
        } else {
            activity.startActivity(new Intent(activity, calculatedDose.class));
        }
    }

    /**
     * Reads the cap from doseSettings.divided and returns it in form units before the form
     * multiplier, or 0 when there is none. It also records the basis in doseSettings.unit ("dose",
     * "day" or "hour") for capDose. Example: "60mg/kg/day" with unit mg, 10 kg and concentration
     * 250 gives 60 / 250 × 10 = 2.4.
     */
    private double parseDoseBasis() {
        // clearance, when set, becomes the floor that capDose applies, converted into the same
        // form units as the dose string it is compared with.
        if (doseSettings.clearance != 0.0) {
            doseSettings.halfLife = doseSettings.clearance / Double.parseDouble(drug.getConcentration()) * doseSettings.multiplier;
        }
        // Returning 0 makes configure skip capping for this pass.
        if (doseSettings.divided == null || doseSettings.divided.equals("0")) {
            doseAmount = 0.0;
            return doseAmount;
        }
        // Of alternatives such as "4mg/doseOR0.15mg/kg/dose", the first is the cap.
        if (doseSettings.divided.contains("OR")) {
            // The split is written back to doseSettings.divided, so every later call sees only the
            // first alternative.
            doseSettings.divided = doseSettings.divided.split("OR")[0];
        }
        // Matches use contains with the drug's unit; "mg/kg/day" does not match the "mg/day" test,
        // because in its text "mg/" is followed by "kg/day".
        if (doseSettings.divided.contains(TradeInfo.getUnit() + "/day")
                || doseSettings.divided.contains(TradeInfo.getUnit() + "/24hr")) {
            doseSettings.unit = "day";
            String trimmed = doseSettings.divided.replace(TradeInfo.getUnit() + "/day", "");
            trimmed = trimmed.replace(TradeInfo.getUnit() + "/24hr", "");
            doseAmount = Double.parseDouble(trimmed);
            return doseAmount / Double.parseDouble(drug.getConcentration());

        } else if (doseSettings.divided.contains(TradeInfo.getUnit() + "/kg/day")
                || doseSettings.divided.contains(TradeInfo.getUnit() + "/kg/24hr")) {
            doseSettings.unit = "day";
            String trimmed = doseSettings.divided.replace(TradeInfo.getUnit() + "/kg/24hr", "");
            trimmed = trimmed.replace(TradeInfo.getUnit() + "/kg/day", "");
            doseAmount = Double.parseDouble(trimmed);
            return doseAmount / Double.parseDouble(drug.getConcentration()) * weight;

        } else if (doseSettings.divided.contains(TradeInfo.getUnit() + "/dose")) {
            doseSettings.unit = "dose";
            String trimmed = doseSettings.divided.replace(TradeInfo.getUnit() + "/dose", "");
            doseAmount = Double.parseDouble(trimmed);
            return doseAmount / Double.parseDouble(drug.getConcentration());

        } else if (doseSettings.divided.contains(TradeInfo.getUnit() + "/kg/dose")) {
            doseSettings.unit = "dose";
            String trimmed = doseSettings.divided.replace(TradeInfo.getUnit() + "/kg/dose", "");
            doseAmount = Double.parseDouble(trimmed);
            return (doseAmount / Double.parseDouble(drug.getConcentration())) * weight;

        } else if (doseSettings.divided.contains(TradeInfo.getUnit() + "/hour")) {
            doseSettings.unit = "hour";
            // An hourly cap carries a number after "hour": "2mg/hour6" with unit mg splits into
            // "2mg/" and "6", sets minDose to 6 and leaves "2" as the amount.
            String[] parts = doseSettings.divided.split("hour");
            doseSettings.minDose = Double.parseDouble(parts[1]);
            String trimmed = doseSettings.divided.replace(TradeInfo.getUnit() + "/hour" + parts[1], "");
            doseAmount = Double.parseDouble(trimmed);
            return doseAmount / Double.parseDouble(drug.getConcentration());

        } else if (doseSettings.divided.contains(TradeInfo.getUnit() + "/kg/hour")) {
            doseSettings.unit = "hour";
            String[] parts = doseSettings.divided.split("hour");
            doseSettings.minDose = Double.parseDouble(parts[1]);
            String trimmed = doseSettings.divided.replace(TradeInfo.getUnit() + "/kg/hour" + parts[1], "");
            doseAmount = Double.parseDouble(trimmed);
            return (doseAmount / Double.parseDouble(drug.getConcentration())) * weight;

        }
        // An unrecognised basis returns 0 and leaves doseSettings.unit as it was.
        doseAmount = 0;
        return doseAmount;
    }

    /**
     * Dialog for a dilution marked F or R. The hours are locked, and the slider moves the dose
     * between the lower and upper values and updates the minimum volume per hour. OK accepts the
     * volume only when it is at least hours × minVolumePerHour; it then writes the dilution
     * comment and continues with finishDoseText.
     */
    private void showRateDilutionDialog() {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dil_volume);
        dialog.setTitle("Dilution");
        // peakLevel and maxAge start at the lower dose in form units; buildRateDescription
        // multiplies maxAge by the hours.
        doseSettings.peakLevel = Double.valueOf(doseValue);
        final TextView note = (TextView) dialog.findViewById(R.id.dilNote);
        final EditText dilVolumeET = (EditText) dialog.findViewById(R.id.dilVolumeET);
        final TextView to = (TextView) dialog.findViewById(R.id.toTXT);
        final TextView hour = (TextView) dialog.findViewById(R.id.mgHour);
        final TextView min = (TextView) dialog.findViewById(R.id.mgMin);
        to.setText(doseValue + "mL/dose");
        hour.setText(doseSettings.weight + TradeInfo.getUnit() + "/dose");
        min.setText("");
        final EditText hours = (EditText) dialog.findViewById(R.id.hoursET);
        hours.setEnabled(false);
        if (doseSettings.dosageForm.equals("fixed")) {
            hours.setText(String.valueOf(doseSettings.areaUnderCurve));
        } else if (doseSettings.dosageForm.equals("rate")) {
            // An R field is a rate: dividing the lower amount by it gives hours, e.g. 100 per dose
            // at 50 per hour is 2 hours.
            doseSettings.areaUnderCurve = doseSettings.weight / doseSettings.areaUnderCurve;
            hours.setText(String.valueOf(doseSettings.areaUnderCurve));
        }
        // minAge divides the drug amount to give the least volume per hour; a minAge of 0 in the
        // spec was replaced by the concentration.
        minVolumePerHour = doseSettings.weight / doseSettings.minAge;
        note.setText("Minimum volume allowed is: " + formatter.formatNumber(minVolumePerHour) + "mL/hour");
        // 50 mL is offered when the spec gives no volume.
        double volume = doseSettings.bodyWeightFactor == 0 ? 50 : doseSettings.bodyWeightFactor;
        dilVolumeET.setText(formatter.formatNumber(volume));
        SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
        // The number of slider steps is the distance from param to doseFrom times 10000, so 10 to
        // 15 gives 50000 steps; the cast drops any fraction.
        final int max = (int) ((Double.valueOf(doseSettings.doseFrom) - Double.valueOf(doseSettings.param)) * 10000);
        seekBar.setMax(max);
        doseSettings.maxAge = Double.valueOf(doseValue);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // A capped lower dose has no upper dose, so there is no range to move through.
                if (toDoseValue.isEmpty()) return;
                // selectedDose lies the fraction i/max of the way from the lower amount (weight)
                // to the upper amount (age); halfway from 100 to 150 gives 125.
                double selectedDose = (double) i / max * (doseSettings.age - doseSettings.weight) + doseSettings.weight;
                minVolumePerHour = selectedDose / doseSettings.minAge;
                note.setText("Minimum volume allowed is: " + formatter.formatNumber(minVolumePerHour) + "mL/hour");
                // The same fraction applied to the form-unit doses gives the mL per dose shown in
                // the dialog and later used as maxAge.
                doseSettings.peakLevel = (double) i / max * (Double.valueOf(toDoseValue) - Double.valueOf(doseValue));
                doseSettings.maxAge = doseSettings.peakLevel + Double.valueOf(doseValue);
                to.setText(formatter.formatNumber(doseSettings.maxAge) + "mL/dose");
                hour.setText(formatter.formatNumber(selectedDose) + TradeInfo.getUnit() + "/dose");
                min.setText("");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The dismiss listener does nothing, so closing the dialog without OK never reaches
        // finishDoseText or the result screen.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        final Button button = (Button) dialog.findViewById(R.id.dialogButtonOK);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty volume counts as 0, which the volume check below refuses.
                doseSettings.bodyWeightFactor = dilVolumeET.getText().toString().isEmpty() ? 0 : Double.valueOf(dilVolumeET.getText().toString());
                if (hours.getText().toString().isEmpty()) {
                    Toast.makeText(context, "Enter Valid Hours", Toast.LENGTH_SHORT).show();
                } else {
                    doseSettings.areaUnderCurve = Double.valueOf(hours.getText().toString());
                    // minimumVolume is the least total volume for these hours at the current
                    // minVolumePerHour.
                    double minimumVolume = doseSettings.areaUnderCurve * minVolumePerHour;
                    double volumePerHour = doseSettings.bodyWeightFactor / doseSettings.areaUnderCurve;
                    // Both sides are truncated to int before the comparison, so a minimum of 50.9
                    // mL accepts 50 mL.
                    if ((int) minimumVolume <= (int) doseSettings.bodyWeightFactor && doseSettings.bodyWeightFactor != 0) {
                        // When the dose or the hours is zero no comment is written, and comments
                        // keeps the value from configure or from an earlier OK.
                        if ((doseSettings.maxAge * doseSettings.areaUnderCurve) != 0) {
                            doseSettings.comments = buildRateDescription(volumePerHour);
                        }
                        dialog.dismiss();
                        finishDoseText();
                    } else {
                        Toast.makeText(context, "Dilution volume not less than: " + formatter.formatNumber(minimumVolume) + "mL", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Dialog for a dilution without F or R. Amounts are per hour, the hours can be typed
     * (prefilled when the spec gave them), and the per-minute line and the mL/hour label are shown
     * only when the drug unit is "mg". Its OK handler stores the volume per hour in totalDose,
     * which DR: parts of the text use later.
     */
    private void showDilutionDialog() {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dil_volume);
        dialog.setTitle(R.string.dilution);
        doseSettings.peakLevel = Double.valueOf(doseValue);
        // troughLevel follows the chosen amount; formatPart divides by it for DR: parts.
        doseSettings.troughLevel = doseSettings.weight;
        final TextView note = (TextView) dialog.findViewById(R.id.dilNote);
        final EditText dilVolumeET = (EditText) dialog.findViewById(R.id.dilVolumeET);
        final TextView to = (TextView) dialog.findViewById(R.id.toTXT);
        final TextView hour = (TextView) dialog.findViewById(R.id.mgHour);
        final TextView min = (TextView) dialog.findViewById(R.id.mgMin);
        int visibility = TradeInfo.getUnit().equals("mg") ? View.VISIBLE : View.INVISIBLE;
        to.setVisibility(visibility);
        min.setVisibility(visibility);
        to.setText(doseValue + "mL/hour");
        hour.setText(formatter.formatNumber(doseSettings.weight) + TradeInfo.getUnit() + "/hour");
        min.setText(formatter.formatDose(doseSettings.weight, doseSettings.doseTo, weight) + "/min");
        final EditText hours = (EditText) dialog.findViewById(R.id.hoursET);
        if (doseSettings.areaUnderCurve != 0) {
            hours.setText(String.valueOf(doseSettings.areaUnderCurve));
        }
        minVolumePerHour = doseSettings.weight / doseSettings.minAge;
        note.setText("Minimum volume allowed is: " + formatter.formatNumber(minVolumePerHour) + "mL/hour");
        double volume = doseSettings.bodyWeightFactor == 0 ? 50 : doseSettings.bodyWeightFactor;
        dilVolumeET.setText(formatter.formatNumber(volume));
        SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
        final int max = (int) ((Double.valueOf(doseSettings.doseFrom) - Double.valueOf(doseSettings.param)) * 10000);
        seekBar.setMax(max);
        doseSettings.maxAge = Double.valueOf(doseValue);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // A capped lower dose has no upper dose, so there is no range to move through.
                if (toDoseValue.isEmpty()) return;
                double selectedDose = (double) i / max * (doseSettings.age - doseSettings.weight) + doseSettings.weight;
                doseSettings.troughLevel = selectedDose;
                // frequency is the lower amount divided by the chosen one, so it is 1 when the
                // slider is at its start.
                doseSettings.frequency = doseSettings.weight / selectedDose;
                minVolumePerHour = selectedDose / doseSettings.minAge;
                note.setText("Minimum volume allowed is: " + formatter.formatNumber(minVolumePerHour) + "mL/hour");
                doseSettings.peakLevel = (double) i / max * (Double.valueOf(toDoseValue) - Double.valueOf(doseValue));
                doseSettings.maxAge = doseSettings.peakLevel + Double.valueOf(doseValue);
                to.setText(formatter.formatNumber(doseSettings.maxAge) + "mL/hour");
                hour.setText(formatter.formatNumber(selectedDose) + TradeInfo.getUnit() + "/hour");
                min.setText(formatter.formatDose(selectedDose, doseSettings.doseTo, weight) + "/min");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        final Button button = (Button) dialog.findViewById(R.id.dialogButtonOK);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty volume counts as 0, which the volume check below refuses.
                doseSettings.bodyWeightFactor = dilVolumeET.getText().toString().isEmpty() ? 0 : Double.valueOf(dilVolumeET.getText().toString());
                if (hours.getText().toString().isEmpty()) {
                    Toast.makeText(context, "Enter Valid Hours", Toast.LENGTH_SHORT).show();
                } else {
                    doseSettings.areaUnderCurve = Double.valueOf(hours.getText().toString());
                    double minimumVolume = doseSettings.areaUnderCurve * minVolumePerHour;
                    // totalDose is mL per hour: the volume over the hours, e.g. 50 mL over 4 hours
                    // is 12.5.
                    doseSettings.totalDose = doseSettings.bodyWeightFactor / doseSettings.areaUnderCurve;
                    if ((int) minimumVolume <= (int) doseSettings.bodyWeightFactor && doseSettings.bodyWeightFactor != 0) {
                        if ((doseSettings.maxAge * doseSettings.areaUnderCurve) != 0) {
                            doseSettings.comments = buildRateDescription(doseSettings.totalDose);
                        }
                        dialog.dismiss();
                        finishDoseText();
                    } else {
                        Toast.makeText(context, "Dilution volume not less than: " + formatter.formatNumber(minimumVolume) + "mL", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Only a form exactly equal to the vial or IV injection label gets this text; calcDoseValue
     * matches those forms with contains, so a longer form name gets the multiplier but not this
     * note.
     */
    private StringBuilder reconstitutionNote() {
        StringBuilder result = new StringBuilder();
        if (drug.getForm().equals(HtmlUtils.FormLabels.vial) || drug.getForm().equals(HtmlUtils.FormLabels.ivInjection)) {
            result.append("Reconstitute to ");
            result.append(drug.schemaVersion);
            result.append(" mL and give ");
        }
        return result;
    }

    /**
     * Computes the amount a placeholder stands for from the number after its prefix and colours it
     * blue with a unit label. Dml: and convTS: parts use " mL" as the label; the other prefixes
     * use trialName.
     */
    public String formatPart(String part, String prefix) {
        double amount = 0;
        StringBuilder sb = new StringBuilder();
        boolean isVolume = true;
        switch (prefix) {
            case "D:":
                // conversionFactor is the first line's lower dose times its doses per day, set in
                // configure, so "D:7" with 2 mL three times a day gives 42.
                amount = Double.parseDouble(part.substring(prefix.length())) * DrugRecord.conversionFactor;
                break;
            case "DD:":
                amount = Double.parseDouble(part.substring(prefix.length())) * Double.parseDouble(doseValue);
                break;
            case "Dml:":
                amount = (doseSettings.weight * 1) / Double.parseDouble(part.substring(prefix.length()));
                isVolume = false;
                break;
            case "DR:":
                // DR: uses totalDose and troughLevel as set by the plain dilution dialog, together
                // with the body weight.
                amount = doseSettings.totalDose * Double.parseDouble(part.substring(prefix.length())) * weight / doseSettings.troughLevel;
                break;
            case "FD:":
                amount = Double.parseDouble(part.substring(prefix.length())) / Double.parseDouble(drug.getConcentration()) * doseSettings.multiplier;
                break;
            case "Con:":
                amount = doseSettings.weight / Double.parseDouble(part.substring(prefix.length()));
                break;
            case "convTS:":
                amount = doseSettings.weight / Double.parseDouble(part.substring(prefix.length()));
                isVolume = false;
                break;
        }
        // Number parsing in the switch is outside this try, so a bad number there propagates; a
        // failure inside the try is printed and the part becomes an empty string.
        try {
            String displayNote;
            // For drops with a lower dose under 2, the label ignores amount and shows
            // floor(doseValue × defaultLimit) drops, e.g. 0.5 × 20 = 10.
            if (drug.getForm().contains("drops") && Double.parseDouble(doseValue) < 2) {
                int dropCount = (int) Math.floor(Double.parseDouble(doseValue) * drug.defaultLimit);
                displayNote = formatter.wrapWithColor(String.valueOf(dropCount) + "  drops", spanStyles.blue);
            } else if (isVolume) {
                displayNote = formatter.wrapWithColor(formatter.formatNumber(amount) + " " + doseSettings.trialName, spanStyles.blue);
            } else {
                displayNote = formatter.wrapWithColor(formatter.formatNumber(amount) + " mL", spanStyles.blue);
            }
            sb.append(displayNote);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Asks for a count for the archived heparin catheter entry. An empty entry or "0" shows a
     * toast and keeps the dialog open. Otherwise the count and the lower dose go to
     * FluidDoseFormatter, its text is appended, and the chain resumes at expandDilutionText.
     */
    void showHeparinDailyDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.how_ml_day);
        dialog.setTitle("Heparin");
        final EditText volume = (EditText) dialog.findViewById(R.id.ml_volumeET);
        volume.setText("");
        final Button button = (Button) dialog.findViewById(R.id.ml_volumeOkBtn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (volume.getText().toString().equals("") || volume.getText().toString().equals("0")) {
                    Toast.makeText(activity, "Pls enter valid Number!!", Toast.LENGTH_SHORT).show();
                } else {
                    // Text that is not a whole number makes parseInt throw here.
                    int flushes = Integer.parseInt(volume.getText().toString());
                    doseText.append(FluidDoseFormatter.describeFluid(flushes, doseValue));
                    dialog.dismiss();
                    expandDilutionText();
                }
            }
        });
        dialog.show();
    }

    /**
     * Entry point. It resets the shared text and settings, builds the first line from the first
     * dosePer entry and one "Or:" line for each further entry, then hands over to a heparin dialog
     * or to expandDilutionText. For each line the lower dose is computed and capped, and the upper
     * dose is computed and capped only when the lower dose was not capped.
     */
    public void configure(double bodyWeight, DrugRecord source, DrugRecord.IndicationColumns rec, Context c) {
        this.context = c;
        drugInfo = rec;
        drug = MainActivity.drugData;
        doseSettings = source;
        doseText = new StringBuilder();
        dilutionText = new StringBuilder();
        this.weight = bodyWeight;
        doseSettings.comments = "";
        doseSettings.frequency = 1;
        // peakLevel starts at the raw lower dose, so param must parse as a number.
        doseSettings.peakLevel = Double.parseDouble(doseSettings.param);
        // dosePer holds the divided column, a ";" list of doses per day; "3;4" gives 8 hours for
        // the main line and 6 hours for the "Or:" line.
        String[] routeParts = doseSettings.dosePer.split(";");
        double baseDaily = Double.parseDouble(routeParts[0]);
        hoursBetweenDoses = 24.0 / baseDaily;
        // brand and manufacturer are working copies of the record's maxDose and of the drug note,
        // which the later steps rewrite.
        doseSettings.brand = doseSettings.maxDose;
        doseSettings.manufacturer = drug.getNote();
        // Zeroed so that the "from" and "to" passes of calcDoseValue set them afresh for this
        // calculation.
        doseSettings.weight = 0.0;
        doseSettings.age = 0.0;
        doseValue = calcDoseValue(doseSettings.param, hoursBetweenDoses, "from");
        // parseDoseBasis runs twice; the first call also trims an "OR" list in divided, so the
        // second call reads the trimmed text and returns the same value.
        if (parseDoseBasis() != 0.0) {
            maxAllowed = parseDoseBasis() * doseSettings.multiplier;
            doseValue = capDose(doseValue, routeParts[0]);
            fromCapped = capped;
            minFlag = minApplied;
        }
        // Per-day amount of the first line in form units after any cap, e.g. 2 mL × 3 = 6;
        // formatPart multiplies D: parts by it. It is a static field of DrugRecord, so it is
        // shared.
        DrugRecord.conversionFactor = (Double.parseDouble(doseValue) * Double.parseDouble(routeParts[0]));
        toDoseValue = "";
        if (!fromCapped) {
            if (doseSettings.doseFrom != null && !doseSettings.doseFrom.equalsIgnoreCase("0")) {
                toDoseValue = calcDoseValue(doseSettings.doseFrom, hoursBetweenDoses, "to");
                if (parseDoseBasis() != 0.0) {
                    // The upper dose is checked against the maxAllowed computed in the lower
                    // dose's pass.
                    toDoseValue = capDose(toDoseValue, routeParts[0]);
                    toCapped = capped;
                }
            }
        }
        doseText.append("Dose: ").append(reconstitutionNote());
        appendDoseLine();
        if (routeParts.length > 1) {
            for (int idx = 1; idx < routeParts.length; idx++) {
                // Each Or: line resets the cap flags, but minFlag keeps the first line's value.
                fromCapped = false;
                toCapped = false;
                hoursBetweenDoses = 24.0 / Double.parseDouble(routeParts[idx]);
                doseValue = calcDoseValue(doseSettings.param, hoursBetweenDoses, "from2");
                if (parseDoseBasis() != 0.0) {
                    maxAllowed = parseDoseBasis() * doseSettings.multiplier;
                    doseValue = capDose(doseValue, routeParts[idx]);
                    fromCapped = capped;
                }
                toDoseValue = "";
                if (!fromCapped) {
                    if (doseSettings.doseFrom != null && !doseSettings.doseFrom.equalsIgnoreCase("0")) {
                        toDoseValue = calcDoseValue(doseSettings.doseFrom, hoursBetweenDoses, "to2");
                        if (parseDoseBasis() != 0.0) {
                            toDoseValue = capDose(toDoseValue, routeParts[idx]);
                            toCapped = capped;
                        }
                    }
                }
                doseText.append("<br>Or: ");
                appendDoseLine();
            }
        }
        // Archived heparin entries get their amounts from a dialog rather than from dose lines,
        // since appendDoseLine returns early for archived records; the route text picks the weight
        // band.
        if (doseSettings.archived) {
            if (doseSettings.indication.equals("heparin sodium") && doseSettings.id.equals("Maintaining patency of peripheral vascular catheters")) {
                showHeparinDailyDialog();
                return;
            } else if (doseSettings.indication.equals("heparin sodium") && doseSettings.id.equals("Catheter Patency (Off-label)") && doseSettings.rout.contains("kg0-10")) {
                showHeparinPatencyDialog(0);
                return;
            } else if (doseSettings.indication.equals("heparin sodium") && doseSettings.id.equals("Catheter Patency (Off-label)") && doseSettings.rout.contains("kg10-200")) {
                showHeparinPatencyDialog(1);
                return;
            }
        }
        expandDilutionText();
    }

    /**
     * Uses the same input rules as showHeparinDailyDialog. weightBand 0 appends
     * describeFluidTimesTen, 1 appends describeFluidRange, and any other value appends nothing
     * before the chain continues.
     */
    void showHeparinPatencyDialog(final int weightBand) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.how_ml_day);
        dialog.setTitle("Heparin");
        final EditText volume = (EditText) dialog.findViewById(R.id.ml_volumeET);
        volume.setText("");
        final Button button = (Button) dialog.findViewById(R.id.ml_volumeOkBtn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (volume.getText().toString().equals("") || volume.getText().toString().equals("0")) {
                    Toast.makeText(activity, "Pls enter valid Number!!", Toast.LENGTH_SHORT).show();
                } else {
                    int flushes = Integer.parseInt(volume.getText().toString());
                    if (weightBand == 0) {
                        doseText.append(FluidDoseFormatter.describeFluidTimesTen(flushes, doseValue));
                    } else if (weightBand == 1) {
                        doseText.append(FluidDoseFormatter.describeFluidRange(flushes, doseValue));
                    }
                    dialog.dismiss();
                    expandDilutionText();
                }
            }
        });
        dialog.show();
    }

    /**
     * Looks for a "#Dil:" marker in maxDose first and, only if there is none, in the drug note;
     * the note is checked only when maxDose is non-empty. When a marker is found a dialog takes
     * over and its OK button calls finishDoseText; otherwise finishDoseText runs now.
     */
    public void expandDilutionText() {
        boolean hasDil = false;
        if (doseSettings.maxDose != null && !doseSettings.maxDose.equals("")) {
            if (doseSettings.maxDose.contains("#Dil:")) {
                doseSettings.brand = expandDilution(doseSettings.brand);
                hasDil = true;
            } else if (drug.getNote() != null && !drug.getNote().equals("")) {
                if (drug.getNote().contains("#Dil:")) {
                    doseSettings.manufacturer = expandDilution(doseSettings.manufacturer);
                    hasDil = true;
                }
            }
        }
        if (!hasDil) {
            finishDoseText();
        }
    }

    /**
     * Appends one line: the lower dose with its unit, then "(MIN)", a range to the upper dose or
     * "(MAX)", and then the interval. A capped lower dose prints "(MAX)" and no range.
     */
    public void appendDoseLine() {
        if (doseSettings.archived) {
            return;
        }
        String toPrint;
        if (drug.getForm().contains(forms.drops) && Double.parseDouble(doseValue) < 2) {
            // The cast applies to Math.ceil, so the division by 100 is integer division: 0.53 with
            // defaultLimit 20 gives 1060, then 10 drops.
            int dropCount = (int) Math.ceil(Double.parseDouble(doseValue) * drug.defaultLimit * 100) / 100;
            toPrint = formatter.wrapWithColor(dropCount + " drops", spanStyles.blue);
        } else {
            // doseValue is replaced by its formatted text, which formatPart and the dialogs parse
            // later.
            doseValue = formatter.formatNumber(Double.parseDouble(doseValue));
            toPrint = formatter.wrapWithColor(doseValue + doseSettings.trialName, spanStyles.blue);
        }
        doseText.append(toPrint);
        if (!fromCapped) {
            // "(MIN)" takes the place of the range, so a floored dose shows no upper dose.
            if (minFlag) {
                toPrint = formatter.wrapWithColor("(MIN)", spanStyles.red);
                doseText.append(toPrint);
            } else if (doseSettings.doseFrom != null && !doseSettings.doseFrom.equalsIgnoreCase("0")) {
                doseText.append(formatter.wrapWithColor(" to ", spanStyles.black));
                // This test uses the lower dose to pick the drops format for the upper dose as
                // well.
                if (drug.getForm().contains("drops") && Double.parseDouble(doseValue) < 2) {
                    int dropCount = (int) Math.floor(Double.parseDouble(toDoseValue) * drug.defaultLimit);
                    toPrint = formatter.wrapWithColor(dropCount + " drops", spanStyles.blue);
                    doseText.append(toPrint);
                } else {
                    toDoseValue = formatter.formatNumber(Double.parseDouble(toDoseValue));
                    toPrint = formatter.wrapWithColor(toDoseValue + doseSettings.trialName, spanStyles.blue);
                    doseText.append(toPrint);
                }
                if (toCapped) {
                    toPrint = formatter.wrapWithColor("(MAX)", spanStyles.red);
                    doseText.append(toPrint);
                }
            }
        } else {
            toPrint = formatter.wrapWithColor("(MAX)", spanStyles.red);
            doseText.append(toPrint);
        }
        // A brand text that begins with ":E:" suppresses the interval; the marker is then replaced
        // with a space in brand, so later lines print the interval.
        if (doseSettings.brand == null || !doseSettings.brand.startsWith(":E:")) {
            doseText.append(formatter.wrapWithColor(" every ", spanStyles.black));
            doseText.append(formatter.formatNumber(hoursBetweenDoses));
            doseText.append(" hours ");
        } else {
            doseSettings.brand = doseSettings.brand.replace(":E:", " ");
        }
    }

    /**
     * Last step before the result screen. It expands brand's placeholders into doseText (after "
     * for " when brand starts with a digit). When doseSettings.active is set and the drug has a
     * note, it also expands manufacturer's placeholders into dilutionText, and then opens the
     * result.
     */
    public void finishDoseText() {
        String dilParts = drug.getNote();
        if (doseSettings.maxDose != null && !doseSettings.maxDose.equals("")) {
            if (Character.isDigit(doseSettings.brand.charAt(0))) {
                doseText.append(" for ");
            }
            doseText = appendDoseParts(doseSettings.brand, doseText);
        }
        if (dilParts != null && !dilParts.equals("")) {
            if (doseSettings.active) {
                dilutionText = appendDoseParts(doseSettings.manufacturer, dilutionText);
            }
        }

        openCalculatedDose();
    }
}
