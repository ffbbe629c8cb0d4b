/*
 * Shows a dialog listing address strings under a title from string resources. Callers fill the
 * list through setContactAddresses or setVcardAddresses before the view is built. onCreateView
 * then wraps the list in an AddressAdapter on a plain ListView. The list is written to the saved
 * state and read back when the fragment is recreated. The listener is not saved, so it must be set
 * again after recreation.
 */
package com.torvatec.remote.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torvatec.remote.StringRes;
import com.torvatec.remote.common.dao.ContactItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AddressDialogFragment extends DialogFragment {

    private static final String STATE_ADDRESSES = "addresses";

    private List<String> addresses;
    private ListView listView;
    AddressListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(getString(StringRes.SID_MYBMW_SELECT_ADDRESS_TITLE));
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Restores from the bundle only when no list was set on this instance; if nothing was
        // saved, the list stays null.
        if (addresses == null && savedInstanceState != null) {
            addresses = savedInstanceState.getStringArrayList(STATE_ADDRESSES);
        }
        listView = new ListView(getActivity());
        AddressAdapter addressAdapter = new AddressAdapter(this, addresses);
        listView.setAdapter(addressAdapter);

        return listView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (addresses != null) {
            // Copied into an ArrayList because the Bundle only stores ArrayList<String>; a null
            // list writes no key.
            outState.putStringArrayList(STATE_ADDRESSES, new ArrayList<String>(addresses));
        }
    }

    public void setListener(AddressListener listener) {
        this.listener = listener;
    }

    public void setContactAddresses(ContactItem contactItem) {
        List<String> contactsAddresses = new ArrayList<String>();

        // Copies the addresses by index, keeping the contact's order.
        for (int i = 0; i < contactItem.getAddressCount(); i++) {
            contactsAddresses.add(contactItem.getAddress(i));
        }
        setAddresses(contactsAddresses);
    }

    public void setVcardAddresses(List<ezvcard.b.a> addresses) {
        List<String> vcardAdresses = new ArrayList<String>();
        // Adds one entry per item in input order; the value of c() replaces that of b() when the
        // latter is null or whitespace only.
        for (int i = 0; i < addresses.size(); i++) {
            String addr = addresses.get(i).b();
            if (addr == null || addr.trim().length() == 0) {
                addr = addresses.get(i).c();
            }
            Set<ezvcard.a.a> types = addresses.get(i).h();

            ezvcard.a.a type = types != null && types.size() > 0 ? types.iterator().next() : null;

            vcardAdresses.add(addr);
        }
        setAddresses(vcardAdresses);
    }

    private void setAddresses(List<String> addressList) {
        addresses = addressList;
    }

}
