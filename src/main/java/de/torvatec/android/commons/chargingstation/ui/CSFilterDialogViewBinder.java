/*
 * Binds filter-dialog list rows from a cursor. A name column goes into the label TextView. An id
 * column is stored as the checkbox's tag, and the checkbox is checked when the row's name appears
 * in the comma-separated selection that the shared SelectionStore holds for this binder's filter
 * kind. A new CheckedChangeListener that holds this binder is attached after the state is set.
 * toggleInList rebuilds such a comma-separated list when one name is added or removed.
 */
package de.torvatec.android.commons.chargingstation.ui;

import android.database.Cursor;
import android.support.v4.widget.y;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import de.torvatec.android.common.util.L;
import de.torvatec.android.commons.Ids;
import de.torvatec.android.commons.Strings;
import de.torvatec.android.communicate.filter.SelectionStore;
import de.torvatec.android.communicate.sqlite.AuthCollectRecord;
import de.torvatec.android.communicate.sqlite.OperatorCollectRecord;
import de.torvatec.android.communicate.sqlite.PaymentCollectRecord;
import de.torvatec.android.communicate.sqlite.PlugCollectRecord;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CSFilterDialogViewBinder implements y {

    /**
     * The selection strings are read again on every bind, so each row shows the current selection.
     */
    final SelectionStore selection = SelectionStore.getInstance();
    final CSFilterDialogFragment$FilterKind filterKind;

    public CSFilterDialogViewBinder( CSFilterDialogFragment$FilterKind filterKind) {
        this.filterKind = filterKind;
    }

    /**
     * Returns true for every view, including ids other than the two handled, so no view is left
     * for default binding.
     */
    @Override
    public boolean a(View view, Cursor cursor, int columnIndex)
    {
        if (view.getId() == Ids.filter_Name)
        {
            String text = cursor.getString(columnIndex);
            TextView labelText = (TextView) view;
            labelText.setText(text);
        } else if (view.getId() == Ids.filter_CheckBox) {
            // The id is stored as a Long under the tag key Strings.FILTER_ID.
            long id = cursor.getLong(columnIndex);
            view.setTag(Strings.FILTER_ID, id);
            // detach the listener so that setChecked below does not trigger it
            ((CheckBox) view).setOnCheckedChangeListener(null);
            switch (filterKind) {
                case CONNECTOR:
                    PlugCollectRecord p = PlugCollectRecord.fromCursor(cursor);
                    // Commas are added around both sides so a name matches only a whole list
                    // entry between commas; for list "AC,DC", ",DC," is found in ",AC,DC,".
                    if (("," + selection.getSelectedConnectors() + ",").contains("," + p.getName() + ",")) {
                        ((CheckBox)view).setChecked(true);
                    } else {
                        ((CheckBox)view).setChecked(false);
                    }
                    L.debug(p.getName()+" "+((CheckBox)view).isChecked()+" ges:"+selection.getSelectedConnectors());
                    break;
                // Same whole-entry match as the connector case, run against the auth method
                // selection.
                case AUTHMETHOD:
                    AuthCollectRecord a = AuthCollectRecord.fromCursor(cursor);
                    if (("," + selection.getSelectedAuthMethods() + ",").contains("," + a.getName() + ",")) {
                        ((CheckBox)view).setChecked(true);
                    } else {
                        ((CheckBox)view).setChecked(false);
                    }
                    L.debug(id+" "+a.getName()+" "+((CheckBox)view).isChecked()+" ges:"+selection.getSelectedAuthMethods());
                    break;
                // Same whole-entry match, run against the payment selection.
                case PAYMENT:
                    PaymentCollectRecord c = PaymentCollectRecord.fromCursor(cursor);
                    if (("," + selection.getSelectedPayments() + ",").contains("," + c.getName() + ",")) {
                        ((CheckBox)view).setChecked(true);
                    } else {
                        ((CheckBox)view).setChecked(false);
                    }
                    L.debug(c.getName()+" "+((CheckBox)view).isChecked()+" ges:"+selection.getSelectedPayments());
                    break;
                // Same whole-entry match, run against the operator selection.
                case OPERATOR:
                    OperatorCollectRecord o = OperatorCollectRecord.fromCursor(cursor);
                    if (("," + selection.getSelectedOperators() + ",").contains("," + o.getName() + ",")) {
                        ((CheckBox)view).setChecked(true);
                    } else {
                        ((CheckBox)view).setChecked(false);
                    }
                    L.debug(o.getName()+" "+((CheckBox)view).isChecked()+" ges:"+selection.getSelectedOperators());
                    break;
            }
            ((CheckBox)view).setOnCheckedChangeListener(new CheckedChangeListener(this));
        }
        return true;
    }

    /**
     * Adds or removes a name in a comma-separated list.
     */
    protected String toggleInList(String oldValues,String name,boolean selected) {
        // The list is copied into a LinkedList because the list from Arrays.asList has a fixed
        // size and its iterator cannot remove. oldValues must not be null.
        List<String> x= new LinkedList<>(Arrays.asList(oldValues.split(",")));
        Iterator<String> xi = x.iterator();
        // Each entry equal to name after trimming is dropped, so duplicates go too. Blank entries
        // from inputs like "" or "A,,B" are dropped as well.
        while (xi.hasNext()) {
            String elem=xi.next().trim();
            if (elem.equals(name) || elem.equals("")) {
                xi.remove();
            }
        }
        // A selected name is always placed last, even if it was already in the list; a deselected
        // name is simply left out.
        if (selected) x.add(name);
        String newlist="";
        // Example: oldValues "AC, DC", name "CCS", selected true gives ",AC,DC,CCS". The next line
        // strips the leading comma to give "AC,DC,CCS". An empty result stays "".
        for (String elem:x) newlist+=","+elem.trim();
        newlist = newlist.substring(newlist.length()==0 ? 0 : 1);
        return newlist;
    }

}
