/*
 * Builds a modal dialog holding four integer fields and two unit-double fields, each set up with a
 * different mix of null handling, focus-on-error behaviour, value filter or format aliases. The
 * fields are laid out as labelled grid rows, and each field's value is printed once the dialog
 * closes with OK. The first two integer fields also print to the console as their values change.
 * All fields are created and configured before the rows are added, and finalizeRows is called
 * after the last addRow.
 */
package melvotra.gui.test;

import java.awt.GridBagConstraints;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;
import java.util.function.Predicate;

import org.jscience.physics.units.NonSI;
import org.jscience.physics.units.SI;

import melvotra.gui.GridBagHelper;
import melvotra.gui.ValueField;
import melvotra.gui.ValueFields;
import melvotra.gui.format.IntFormat;
import melvotra.gui.format.UnitDoubleFormat;
import melvotra.gui.guiDialog;
import melvotra.gui.guiFormattedFld;
import melvotra.units.ConstantUnitSrc;
import melvotra.units.UnitDouble;
import melvotra.util.DoubleVR;
import melvotra.util.IntVR;

public class FieldTest {

  public static void main(String[] args) {
    guiDialog dlg = new guiDialog(null, "guiFormattedFld test", guiDialog.OK_BUTTON | guiDialog.CANCEL_BUTTON);
    GridBagHelper gb = new GridBagHelper(dlg.getDialogPane());
    guiFormattedFld<Integer> iFld1 = newIntFld(false, true, null);
    // iFld1 and iFld2 differ here only in commit-on-valid-edit and yield-focus-on-error, so the
    // two listeners below show when each one reports a change.
    iFld1.setCommitOnValidEdit(false);
    guiFormattedFld<Integer> iFld2 = newIntFld(false, false, null);
    iFld2.setCommitOnValidEdit(true);
    guiFormattedFld<Integer> iFld3 = newIntFld(true, true, null);
    // The row label reads this filter as 3 <= x < 9, taking the first boolean as an inclusive
    // lower bound and the second as an exclusive upper bound.
    guiFormattedFld<Integer> iFld4 = newIntFld(false, false, IntVR.between(3, 9, true, false));
    ValueField<UnitDouble> udFld1 = ValueFields.udFld(DoubleVR.above(0.0, false), SI.METER);
    UnitDoubleFormat udFormat = new UnitDoubleFormat(new ConstantUnitSrc(SI.METER), false);
    // Registers the texts "blah" and "blah2" with the value 3.0 m on udFormat, which only udFld2
    // uses.
    udFormat.alias(new UnitDouble(3.0, SI.METER), "blah", "blah2");
    guiFormattedFld<UnitDouble> udFld2 = new guiFormattedFld<>(udFormat, null);
    iFld1.addValueChangeListener(new PropertyChangeListener() {
      @Override public void propertyChange(PropertyChangeEvent evt) {
        // Objects.equals also treats two nulls as equal, so events whose value did not really
        // change print nothing.
        if(!Objects.equals(evt.getOldValue(), evt.getNewValue()))
          System.out.println("iFld1 changed: " + iFld1.getValue());
      }
    });
    iFld2.addValueChangeListener(new PropertyChangeListener() {
      @Override public void propertyChange(PropertyChangeEvent evt) {
        if(!Objects.equals(evt.getOldValue(), evt.getNewValue()))
          System.out.println("iFld2 changed: " + iFld2.getValue() + " " + evt.getOldValue() + " " +
                             evt.getNewValue());
      }
    });

    // The start value is negative and in feet, while the field was built in metres with an
    // above-0.0 range.
    udFld1.setValue(new UnitDouble(-1.0, NonSI.FOOT));

    gb.addRow("[nullAllowed, yieldOnError, filter]", GridBagConstraints.NONE);
    gb.addRow("Int1 [f,t,null]:", iFld1);
    gb.addRow("Int2 [f,f,null]:", iFld2);
    gb.addRow("Int3 [t,t,null]:", iFld3);
    gb.addRow("Int4 [f,f,3 <= x < 9]:", iFld4);
    gb.addRow("UD1  [f,f,x > 0]:", udFld1);
    gb.addRow("UD2  [f,f,blah,blah2]:", udFld2);
    gb.finalizeRows();

    // Values are printed only on OK. A cancel prints nothing.
    if(dlg.doModal() == guiDialog.RESULT_OK) {
      System.out.println(iFld1.getValue());
      System.out.println(iFld2.getValue());
      System.out.println(iFld3.getValue());
      System.out.println(iFld4.getValue());
      System.out.println(udFld1.getValue());
      System.out.println(udFld2.getValue());
    }
  }

  /**
   * The filter goes straight into the Formatter, and null is passed for the three unfiltered
   * fields.
   */
  private static guiFormattedFld<Integer> newIntFld(boolean nullAllowed,
                                                    boolean yieldFocOnError,
                                                    Predicate<Integer> filter) {
    guiFormattedFld<Integer> fld = new guiFormattedFld<>(new guiFormattedFld.Formatter<>(
        new IntFormat(), filter, nullAllowed), null);
    fld.setYieldFocusOnError(yieldFocOnError);
    return fld;
  }
}
